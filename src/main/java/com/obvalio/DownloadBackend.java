package com.obvalio;

/**
 * The download operations that the game uses, whichever service carries them out.
 */
public abstract class DownloadBackend
{
	/**
	 * Enqueues a download.
	 * 
	 * @param request what to download, and where to.
	 * @return the ID of the new download.
	 */
	public abstract long enqueue(DownloadRequest request);

	/**
	 * Cancels downloads and deletes their rows and local files.
	 * 
	 * @param ids the IDs of the downloads to remove.
	 * @return the number of downloads removed.
	 */
	public abstract int remove(long... ids);

	/**
	 * Finds downloads.
	 * 
	 * @param status a combination of android.app.DownloadManager's STATUS_* flags, or 0 for any status.
	 * @param ids the IDs of the downloads to find; none for all.
	 * @return the downloads found.
	 */
	public abstract Iterable<DownloadInfo> query(int status, long... ids);
}
