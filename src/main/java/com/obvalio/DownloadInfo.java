package com.obvalio;

import android.net.Uri;

/**
 * Info about a download.
 */
public final class DownloadInfo
{
	/**
	 * Local ID of the download.
	 */
	public long id;

	/**
	 * Title of the download.
	 */
	public String title;

	/**
	 * Description of the download.
	 */
	public String description;

	/**
	 * Source URL of the download.
	 */
	public Uri uri;

	/**
	 * Size of the resource to download or -1 if not determined.
	 */
	public long totalSizeBytes = -1l;

	/**
	 * Destination URL of the download.
	 */
	public Uri localUri;

	/**
	 * Status of the download (see android.app.DownloadManager download status codes).
	 */
	public int status;

	/**
	 * Reason for the current download status (see android.app.DownloadManager download error codes).
	 */
	public int reason;

	/**
	 * Bytes of the resource that were downloaded so far.
	 */
	public long bytesDownloadedSoFar;

	/**
	 * Timestamp of the last modification.
	 */
	public long lastModifiedTimestamp;

	/**
	 * Leaves out title, description and lastModifiedTimestamp. totalSizeBytes starts at -1, but
	 * both backends overwrite it with the cursor value.
	 */
	@Override
	public final String toString()
	{
		return "Download [id=" + id + ", " //
				+ "status=" + status + ", " //
				+ "reason=" + reason + ", " //
				+ "totalSizeBytes=" + totalSizeBytes + ", " //
				+ "bytesDownloadedSoFar=" + bytesDownloadedSoFar + ", " //
				+ "uri=" + uri + ", " //
				+ "localUri=" + localUri + "]";
	}
}
