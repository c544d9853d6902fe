// Replacement for the outside library interface com.framework.http.IDownloadListener, which no
// registry serves: a small working version with the members this project calls.
package com.framework.http;

/**
 * Receives a download chunk by chunk: count bytes of data from offset, current bytes so far.
 */
public interface IDownloadListener {
	void onProgressChanged(byte[] data, int offset, int count, int current);
}
