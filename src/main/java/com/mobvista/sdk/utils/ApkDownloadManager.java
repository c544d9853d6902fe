/*
 * Downloads an APK through the system DownloadManager into an mvdl folder under the public
 * Downloads directory, then installs it when the download succeeds. downloadApk builds and
 * enqueues each request and records its id in mDownloadIds. CompleteReceiver is registered only
 * while that set is non-empty; it removes each finished id and passes successful files to
 * ApkTool.install. One receiver and one id set serve every download of an instance, so
 * registration follows the first enqueue and unregistration follows the last completion.
 */
package com.mobvista.sdk.utils;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@SuppressLint("NewApi")
public class ApkDownloadManager {
	private DownloadManager downloadManager;
	private Context mContext;
	private String mAppName;
	
	public static final int MSG_UNDOWN = 0;
	public static final int MSG_DOWNING = 1;
	public static final int MSG_FINISH = 2;
	public static final int MSG_FAILURE = 3;
	public static final int NF_ID = 100;

	/**
	 * 实例化一个下载管理器
	 * @param context
	 */
	public ApkDownloadManager(Context context) {
		mContext = context;
		downloadManager = (DownloadManager) mContext
				.getSystemService(Context.DOWNLOAD_SERVICE);
		// Created once so that the same object is registered and later unregistered.
		completeReceiver = new CompleteReceiver();
	}

	/**
	 * 开始下载Apk
	 * @param url :下载链接
	 * @param appName :应用名称(如果为空，将使用下载链接中的名称)
	 */
	public void downloadApk(String url, String appName) {
		// An empty or null url fails at once with NullPointerException rather than inside
		// DownloadManager.
		if (TextUtils.isEmpty(url)) {
			throw new NullPointerException("url is empty");
		}

		// If the mvdl folder neither exists nor can be created, the call returns with no toast and
		// no download.
		if (isFolderExist()) {
			mAppName = appName;
			if(TextUtils.isEmpty(mAppName)){
				mAppName = getApkName(url);
			}
			
			Toast.makeText(this.mContext, "Downloading ... ", Toast.LENGTH_LONG).show();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				Uri uri = Uri.parse(url);
				DownloadManager.Request request = new DownloadManager.Request(
						uri);
				// The title is set before the extension is added, so "Game" gives the title "Game"
				// and the file "Game.apk".
				request.setTitle(mAppName);
				request.setDescription("Downlonging... ");
				if(!mAppName.toLowerCase().endsWith(".apk")){
					mAppName = mAppName + ".apk";
				}
				// API 29+ takes only the standard public folders: mvdl goes under Downloads.
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
						Constant.APK_DOWNLOAD_DIR + "/" + mAppName);
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				}
				request.setMimeType("application/vnd.android.package-archive");
				// 检查下载的状态
				if (mDownloadIds.isEmpty()) {
					// Registering only when no id is pending keeps one registration of the same
					// receiver object across concurrent downloads.
					mContext.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
				}
				// enqueue returns the id that the completion broadcast carries back to the
				// receiver.
				mDownloadIds.add(downloadManager.enqueue(request));

			}
		}
	}
	private String getApkName(String url){
		String apkName = "noname.apk";
		if(url!=null&&(url.startsWith("http://")||url.startsWith("https://"))){
			apkName =  url.substring(url.lastIndexOf("/")+1, url.length());
		}
		return apkName;
		
	}
	

	private CompleteReceiver completeReceiver;
	/**
	 * Ids enqueued by this instance whose completion has not arrived; whether it is empty decides
	 * registration.
	 */
	private final Set<Long> mDownloadIds = new HashSet<Long>();
	

	class CompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra gives -1, which matches no row, and the remove below
			// then changes nothing.
			long downId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downId);
			Cursor c = downloadManager.query(query);
			// Only a row with STATUS_SUCCESSFUL leads to an install; a failed download just gives
			// up its id.
			if (c.moveToFirst()) {
				int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
				if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
					int fileUriIdx = c
							.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
					String fileUri = c.getString(fileUriIdx);
					ApkTool.install(mContext, fileUri);
				}
			}
			c.close();
			// Stays registered while another of these downloads is still running.
			mDownloadIds.remove(downId);
			if (!mDownloadIds.isEmpty()) {
				return;
			}
			try {
				// Uses the broadcast's context; a failure to unregister is printed and ignored.
				context.unregisterReceiver(completeReceiver);
			}catch(Exception e){
				e.printStackTrace();
			}

		}
	}


	/**
	 * True when the public mvdl directory already exists or mkdirs creates it; a plain file with
	 * that name makes mkdirs fail.
	 */
	private boolean isFolderExist() {
		File folder = Environment
				.getExternalStoragePublicDirectory(Constant.APK_DOWNLOAD_DIR);
		if (folder.exists() && folder.isDirectory()) {
			return true;
		} else {
			return folder.mkdirs();
		}
	}

}
