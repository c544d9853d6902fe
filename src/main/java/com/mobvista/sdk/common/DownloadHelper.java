/*
 * startDownload decides from the URL and content type of an already checked link whether to hand
 * it to the browser or to DownloadServiceUtil, keyed by campaign id. The progress listener it
 * passes wraps the caller's own listener. It forwards every state first and starts the install
 * once the state is STATE_FINISHED.
 */
package com.mobvista.sdk.common;

import android.content.Context;

import com.framework.download.DownloadServiceUtil;
import com.kugou.download.DownloadFile;
import com.kugou.download.IProgressListener;
import com.mobvista.framework.utils.PackageUtil;
import com.mobvista.framework.utils.SDCardUtil;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.http.UrlCheckResponser;
import com.mobvista.sdk.utils.Constant;
import com.mobvista.sdk.utils.SDKUtils;

/**
 * Acts on an ad's checked download link: store links and pages open in the browser, an .apk is
 * downloaded into SDCardUtil.APK_FOLDER and installed when it is done.
 */
public class DownloadHelper {

	/**
	 * The key of the ad's download row: its campaign id, which stays the same while its link is
	 * redirected.
	 */
	public static String getDownloadKey(ApkAdEntity entity) {
		return String.valueOf(entity.getCampaignid());
	}

	/**
	 * True when an .apk download was started; false when the link was opened in the browser or
	 * the download is already running.
	 */
	public static boolean startDownload(final Context context, ApkAdEntity entity,
			final IProgressListener listener, UrlCheckResponser checked) {
		String url = checked.getUrl();
		if (url == null) {
			return false;
		}
		// Store links, found by scheme or by the Constant.GOOLGE_PLAY_URL prefix, go to the
		// browser, and so does anything not judged an .apk.
		if (url.startsWith("market:") || url.startsWith(Constant.GOOLGE_PLAY_URL)
				|| !isApk(url, checked.getContentType())) {
			SDKUtils.openBrowserUrl(context, url);
			return false;
		}
		String key = getDownloadKey(entity);
		// One file per campaign: campaign 1234 downloads to APK_FOLDER + "1234.apk", so a
		// redirected link still lands in the same file.
		String path = SDCardUtil.APK_FOLDER + key + ".apk";
		return DownloadServiceUtil.startDownload(context, key, url, path,
				new IProgressListener() {

					@Override
					public void onProgressChanged(DownloadFile file, int state) {
						if (listener != null) {
							listener.onProgressChanged(file, state);
						}
						if (state == DownloadFile.STATE_FINISHED) {
							PackageUtil.installNormal(context, file.getFilePath());
						}
					}
				});
	}

	/**
	 * An .apk is served with its own content type, or as a file whose path ends in ".apk".
	 */
	private static boolean isApk(String url, String contentType) {
		if (contentType != null && contentType.startsWith(PackageUtil.APK_MIME_TYPE)) {
			return true;
		}
		int end = url.indexOf('?');
		String path = end < 0 ? url : url.substring(0, end);
		return path.toLowerCase().endsWith(".apk");
	}
}
