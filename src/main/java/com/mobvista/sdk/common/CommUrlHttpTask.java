/*
 * Opens a connection with 15 s timeouts, reads the body to its end and disconnects. Every failure,
 * an error status included, is printed and swallowed, so the caller learns nothing of the outcome.
 */
package com.mobvista.sdk.common;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs a tracking or impression URL; the answer is read and dropped.
 */
public class CommUrlHttpTask {

	public void request(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(1000 * 15);
			conn.setReadTimeout(1000 * 15);
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[1024];
			while (in.read(buf) != -1) {
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
