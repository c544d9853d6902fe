/*
 * For each http or https request the web view makes, shouldInterceptRequest looks up the cache
 * file named from the URL, downloads it with loadFileFromUrl when it is missing, and answers with
 * a stream over that file. Navigation, finished pages and load errors are passed on to the
 * IWebViewListener set through setWebViewListener. With no listener set, they are only dropped or
 * handled by the base class.
 */
package com.mobvista.sdk.ad.webview;

import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mobvista.framework.utils.LogUtil;
import com.mobvista.framework.utils.SDCardUtil;
import com.mobvista.sdk.utils.SDKUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Serves the ad page and its images from the SDK's image cache folder, where the dialogs store them
 * under the name SDKUtils.getFileNameFromUrl gives; a file not cached yet is downloaded there first.
 * A link the page opens counts as a click on the ad.
 */
public class AdWebViewClient extends WebViewClient {
	private IWebViewListener mListener;

	public void setWebViewListener(IWebViewListener listener) {
		mListener = listener;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		// Other schemes, such as about:blank or data:, are left to the web view's own loading.
		if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
			return null;
		}
		String path = SDCardUtil.IMAGE_CACHE_FOLDER + SDKUtils.getFileNameFromUrl(url);
		File file = new File(path);
		// When neither the cache nor the download has the file, returning null lets the web view
		// fetch the URL itself.
		if (!file.isFile() && !loadFileFromUrl(url, path)) {
			return null;
		}
		// The MIME type comes from the URL's extension, so .png gives image/png. With no known
		// extension, the answer is labelled text/html.
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				MimeTypeMap.getFileExtensionFromUrl(url));
		try {
			return new WebResourceResponse(mime == null ? "text/html" : mime, "UTF-8",
					new FileInputStream(file));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (mListener != null) {
			mListener.onWebViewClick();
		}
		// Returning true keeps the web view on the current page, so a link never navigates, with
		// or without a listener.
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (mListener != null) {
			mListener.onPageFinished(view, url);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		if (mListener != null) {
			mListener.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	/**
	 * Downloads url to path (through a temporary file, so a broken download leaves no file behind).
	 * True when the whole file was saved.
	 */
	public static boolean loadFileFromUrl(String url, String path) {
		if (url == null || path == null) {
			return false;
		}
		File file = new File(path);
		File tmp = new File(path + ".tmp");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			// Any status other than 200 counts as a failure, and it is caught before a temporary
			// file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			File parent = file.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.close();
			out = null;
			// The rename puts the complete file in place in one step. The tmp.delete() in finally
			// then finds nothing, or removes a partial download after a failure.
			return tmp.renameTo(file);
		} catch (IOException e) {
			LogUtil.d("load file", url + " failed: " + e);
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			tmp.delete();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
