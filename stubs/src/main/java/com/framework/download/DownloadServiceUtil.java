// Replacement for the outside library class com.framework.download.DownloadServiceUtil, which no
// registry serves: a small working version that downloads through java.net.HttpURLConnection.
package com.framework.download;

import android.content.Context;

import com.kugou.download.DownloadFile;
import com.kugou.download.IProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Starts downloads, each on its own thread, and knows which keys are downloading.
 */
public class DownloadServiceUtil {
	private static final Set<String> sDownloading = new HashSet<String>();

	public static boolean isDownloading(String key) {
		synchronized (sDownloading) {
			return sDownloading.contains(key);
		}
	}

	/**
	 * Downloads url to filePath on a new thread, keeping the row of key in DownloadOperator's
	 * table and telling the listener (may be null) of the progress. Returns false, starting
	 * nothing, when key is already downloading.
	 */
	public static boolean startDownload(Context context, final String key, String url,
			String filePath, final IProgressListener listener) {
		synchronized (sDownloading) {
			if (!sDownloading.add(key)) {
				return false;
			}
		}
		final DownloadOperator operator = new DownloadOperator(context.getApplicationContext());
		final DownloadFile file = new DownloadFile(key, url, filePath, DownloadFile.STATE_DOWNLOADING);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					operator.save(file);
					file.setState(download(file, listener) ? DownloadFile.STATE_FINISHED
							: DownloadFile.STATE_FAILED);
					operator.save(file);
				} catch (Exception e) {
					e.printStackTrace();
					file.setState(DownloadFile.STATE_FAILED);
				} finally {
					synchronized (sDownloading) {
						sDownloading.remove(key);
					}
				}
				if (listener != null) {
					listener.onProgressChanged(file, file.getState());
				}
			}
		}).start();
		return true;
	}

	private static boolean download(DownloadFile file, IProgressListener listener) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(file.getUrl()).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			file.setFileSize(conn.getContentLength());
			File target = new File(file.getFilePath());
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(target);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				long lastReport = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					file.setDownloadSize(done);
					long now = System.currentTimeMillis();
					if (listener != null && now - lastReport >= 300) {
						lastReport = now;
						listener.onProgressChanged(file, DownloadFile.STATE_DOWNLOADING);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return file.getFileSize() < 0 || file.getDownloadSize() == file.getFileSize();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
