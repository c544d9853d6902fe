// Replacement for the outside library class com.kugou.download.DownloadFile, which no registry
// serves: a small working version with the members this project calls.
package com.kugou.download;

/**
 * One download: its key, URL, target file, state and progress.
 */
public class DownloadFile {
	public static final int STATE_DOWNLOADING = 2;
	public static final int STATE_FAILED = 4;
	public static final int STATE_FINISHED = 5;

	private String key;
	private String url;
	private String filePath;
	private int state;
	private long fileSize = -1;
	private long downloadSize;

	public DownloadFile(String key, String url, String filePath, int state) {
		this.key = key;
		this.url = url;
		this.filePath = filePath;
		this.state = state;
	}

	public String getKey() {
		return key;
	}

	public String getUrl() {
		return url;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/** -1 while the size is unknown. */
	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}
}
