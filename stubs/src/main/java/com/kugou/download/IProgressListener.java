// Replacement for the outside library interface com.kugou.download.IProgressListener, which no
// registry serves: a small working version with the members this project calls.
package com.kugou.download;

/**
 * Told of a download's progress on the download thread: state is DownloadFile.STATE_DOWNLOADING
 * as bytes arrive, then STATE_FINISHED or STATE_FAILED.
 */
public interface IProgressListener {
	void onProgressChanged(DownloadFile file, int state);
}
