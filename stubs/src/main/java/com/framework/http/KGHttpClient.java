// Replacement for the outside library class com.framework.http.KGHttpClient, which no registry
// serves: a small working version that does the request through java.net.HttpURLConnection.
package com.framework.http;

import com.framework.common.base.AppException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class KGHttpClient {
	private static final int TIMEOUT = 15 * 1000;

	/**
	 * Sends the request (type 1 GET with getGetRequestParams() as query, type 2 POST of
	 * getPostRequestEntity()) and hands the body to resp.setContext. Any failure, a status outside
	 * 2xx included, is thrown as an AppException and setContext is not called.
	 */
	public static void request(RequestPackage req, ResponsePackage<?> resp)
			throws AppException {
		HttpURLConnection conn = null;
		try {
			String url = req.getUrl();
			boolean post = req.getRequestType() == 2;
			if (!post) {
				String query = req.getGetRequestParams();
				if (query != null && query.length() > 0) {
					url += (url.indexOf('?') < 0 ? "?" : "&") + query;
				}
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			Hashtable<String, String> headers = req.getRequestHeaders();
			if (headers != null) {
				for (Map.Entry<String, String> e : headers.entrySet()) {
					conn.setRequestProperty(e.getKey(), e.getValue());
				}
			}
			if (post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				HttpEntity entity = req.getPostRequestEntity();
				if (entity != null) {
					Header type = entity.getContentType();
					if (type != null) {
						conn.setRequestProperty("Content-Type", type.getValue());
					}
				}
				OutputStream out = conn.getOutputStream();
				if (entity != null) {
					entity.writeTo(out);
				}
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code > 299) {
				throw new AppException(AppException.TYPE_HTTP, "HTTP " + code + " from " + url, null);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			resp.setContext(body.toByteArray());
		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			throw new AppException(AppException.TYPE_NETWORK, String.valueOf(e), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
