/*
 * Adapts the platform DownloadManager to the DownloadBackend operations. enqueue copies a
 * DownloadRequest into a DownloadManager.Request, query reads the manager's cursor into
 * DownloadInfo objects, and remove queries the downloads first so it still knows their local
 * files, then removes the rows and deletes those files.
 */
package com.obvalio;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the {@link android.app.DownloadManager} as a {@link DownloadBackend}.
 */
public final class DownloadManagerAdapter extends DownloadBackend
{
	private DownloadManager manager;

	/**
	 * The argument is cast here, so an object that is not a DownloadManager fails with
	 * ClassCastException at construction, not at first use.
	 */
	public DownloadManagerAdapter(Object downloadManager)
	{
		this.manager = (DownloadManager) downloadManager;
	}

	@Override
	public final long enqueue(DownloadRequest request)
	{
		DownloadManager.Request r = new DownloadManager.Request(request.uri);
		r.setDestinationUri(request.destinationUri);
		r.setTitle(request.title);
		r.setDescription(request.description);
		r.setShowRunningNotification(request.showRunningNotification);
		// Downloads are always shown in the system downloads UI, because the request carries no
		// setting for this.
		r.setVisibleInDownloadsUi(true);
		for (Pair<String, String> p : request.headers)
		{
			r.addRequestHeader(p.first, p.second);
		}
		return manager.enqueue(r);
	}

	@Override
	public final int remove(long... ids)
	{
		// The query has to come before manager.remove, because removed rows no longer give their
		// local URIs. A status of 0 means no status filter.
		Iterable<DownloadInfo> downloads = query(0, ids);
		int rc = manager.remove(ids);
		for (DownloadInfo di : downloads)
		{
			try
			{
				// A failure for one download, including one with no local URI, is only logged. It
				// neither stops the loop nor changes the returned count.
				new File(new URI(di.localUri.toString())).delete();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return rc;
	}

	@Override
	public final Iterable<DownloadInfo> query(int status, long... downloadIds)
	{
		DownloadManager.Query q = new DownloadManager.Query();
		// Null or empty IDs and a status of 0 add no filter, so query(0) lists every download the
		// manager reports.
		if (downloadIds != null && downloadIds.length != 0)
		{
			q.setFilterById(downloadIds);
		}
		if (status != 0)
		{
			q.setFilterByStatus(status);
		}
		Cursor c = manager.query(q);
		if (c == null)
		{
			return new ArrayList<DownloadInfo>();
		}
		List<DownloadInfo> downloads = new ArrayList<DownloadInfo>(c.getCount());
		int idIndex = c.getColumnIndexOrThrow("_id");
		int titleIndex = c.getColumnIndexOrThrow("title");
		int descriptionIndex = c.getColumnIndexOrThrow("description");
		int uriIndex = c.getColumnIndexOrThrow("uri");
		int totalSizeBytesIndex = c.getColumnIndexOrThrow("total_size");
		int localUriIndex = c.getColumnIndexOrThrow("local_uri");
		int statusIndex = c.getColumnIndexOrThrow("status");
		int reasonIndex = c.getColumnIndexOrThrow("reason");
		int bytesDownloadedSoFarIndex = c.getColumnIndexOrThrow("bytes_so_far");
		int lastModifiedTimestampIndex = c.getColumnIndexOrThrow("last_modified_timestamp");
		// On an empty cursor, moveToFirst leaves it after the last row, so the loop adds nothing
		// and an empty list is returned.
		c.moveToFirst();
		while (!c.isAfterLast())
		{
			DownloadInfo download = new DownloadInfo();
			download.id = c.getLong(idIndex);
			download.title = c.getString(titleIndex);
			download.description = c.getString(descriptionIndex);
			String uri = c.getString(uriIndex);
			download.uri = uri != null ? Uri.parse(uri) : null;
			download.totalSizeBytes = c.getLong(totalSizeBytesIndex);
			uri = c.getString(localUriIndex);
			download.localUri = uri != null ? Uri.parse(uri) : null;
			download.status = c.getInt(statusIndex);
			download.reason = c.getInt(reasonIndex);
			download.bytesDownloadedSoFar = c.getLong(bytesDownloadedSoFarIndex);
			download.lastModifiedTimestamp = c.getLong(lastModifiedTimestampIndex);
			downloads.add(download);
			c.moveToNext();
		}
		c.close();
		return downloads;
	}
}
