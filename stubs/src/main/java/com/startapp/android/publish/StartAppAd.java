// Stand-in for an outside ad SDK: plain stand-in for its interstitial ad. init keeps the ids, a load
// succeeds when both were given, and an ad shows as a plain placeholder saying "ad".
package com.startapp.android.publish;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class StartAppAd extends Ad {

	private static String devId;
	private static String appId;

	private Context context;
	private Dialog dialog;

	public StartAppAd(Context context) {
		this.context = context;
	}

	public static void init(Context context, String devId, String appId) {
		StartAppAd.devId = devId;
		StartAppAd.appId = appId;
	}

	/**
	 * Reports onReceiveAd when init was given both ids, else onFailedToReceiveAd.
	 */
	public void loadAd(AdEventListener listener) {
		// Unlike the StartApp SDK, which fetches an ad over the network and reports back later,
		// this stub calls the listener at once on the calling thread, judging only whether init
		// got both ids.
		if (devId != null && devId.length() > 0 && appId != null && appId.length() > 0) {
			listener.onReceiveAd(this);
		} else {
			listener.onFailedToReceiveAd(this);
		}
	}

	/**
	 * Shows the placeholder ad in a dialog that a tap or back closes.
	 */
	public void showAd() {
		TextView text = new TextView(context);
		text.setText("ad");
		text.setTextSize(32);
		text.setTextColor(Color.WHITE);
		text.setBackgroundColor(Color.rgb(0x1E, 0x5A, 0xA0));
		text.setGravity(Gravity.CENTER);
		text.setPadding(80, 80, 80, 80);
		dialog = new Dialog(context);
		dialog.setContentView(text);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * The exit ad: a toast, since the activity is about to close.
	 */
	public void onBackPressed() {
		Toast.makeText(context, "ad", Toast.LENGTH_SHORT).show();
	}

	public void onResume() {
		// Nothing to restart: the placeholder keeps no running state.
	}

	/**
	 * Closes a shown placeholder so that it does not outlive the activity.
	 */
	public void onPause() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
