/*
 * Full-screen dialog for the returned ad; it differs from FullScreenDialog only in its
 * constructors.
 */
package com.mobvista.sdk.ad.dialog;

import android.content.Context;

import com.mobvista.sdk.Manager.Interface.AdListener;
import com.mobvista.sdk.Manager.SDKManager;
import com.mobvista.sdk.ad.common.SDKHelper;

/**
 * @Description 归来的广告
 */
public class ReturnedDialog extends FullScreenDialog{

	public ReturnedDialog(Context context,AdListener adListener,SDKHelper helper,
						  String from) {
		super(context,adListener,helper, from);
	}

	public ReturnedDialog(Context context,SDKManager manager){
		// Uses the manager's helper, no ad listener and the source name back_fullscreen.
		this(context,null,manager.getHelper(),"back_fullscreen");
	}
}
