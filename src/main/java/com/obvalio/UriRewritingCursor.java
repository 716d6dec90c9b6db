/*
 * Copies every provider row into a MatrixCursor at construction, then serves that copy through
 * CursorWrapper. While copying it turns provider status codes into DownloadManager statuses and
 * reasons, and picks the local file URI. DownloadQueryBuilder uses STATUS_RANGES to translate in
 * the other direction, so both agree on which codes belong to each status.
 */
package com.obvalio;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;

/**
 * Shows the downloads provider's rows under {@link ContentProviderDownloadManager#BASE_PROJECTION}'s
 * columns, with the values that {@link DownloadManager} reports.
 */
final class UriRewritingCursor extends CursorWrapper
{
	/**
	 * Each DownloadManager status with the range of provider status codes that it stands for.
	 */
	static final int[][] STATUS_RANGES =
	{
		{ DownloadManager.STATUS_PENDING, 190, 190 },
		{ DownloadManager.STATUS_RUNNING, 192, 192 },
		{ DownloadManager.STATUS_PAUSED, 193, 196 },
		{ DownloadManager.STATUS_SUCCESSFUL, 200, 200 },
		{ DownloadManager.STATUS_FAILED, 400, 599 },
	};

	/**
	 * Provider status codes that stand for a failure of DownloadManager's own, and are not HTTP codes.
	 */
	private static final int FIRST_INTERNAL_ERROR = 488, LAST_INTERNAL_ERROR = 499;

	/**
	 * Reads all the rows of cursor, and closes it.
	 * 
	 * @param baseUri the URI that local_uri names a download under when it has no file.
	 */
	UriRewritingCursor(Cursor cursor, Uri baseUri)
	{
		// The provider cursor is fully read and closed here, so later use of this object never
		// touches it.
		super(rewrite(cursor, baseUri));
	}

	private static Cursor rewrite(Cursor c, Uri baseUri)
	{
		MatrixCursor rows = new MatrixCursor(ContentProviderDownloadManager.BASE_PROJECTION, c.getCount());
		while(c.moveToNext())
		{
			long id = c.getLong(c.getColumnIndexOrThrow("_id"));
			int providerStatus = c.getInt(c.getColumnIndexOrThrow("status"));
			int status = 0;
			// The ranges don't overlap, so at most one matches; a code outside all of them, such
			// as 191, leaves status 0 and reason 0.
			for(int[] range : STATUS_RANGES)
			{
				if(providerStatus >= range[1] && providerStatus <= range[2])
					status = range[0];
			}
			// addRow fills columns by position, so this order must follow BASE_PROJECTION's column
			// order.
			rows.addRow(new Object[]
			{
				id,
				text(c, "mediaprovider_uri"),
				text(c, "title"),
				text(c, "description"),
				text(c, "uri"),
				text(c, "mimetype"),
				c.getLong(c.getColumnIndexOrThrow("total_bytes")),
				localUri(c, baseUri, id),
				(long) status,
				(long) reason(status, providerStatus),
				c.getLong(c.getColumnIndexOrThrow("current_bytes")),
				c.getLong(c.getColumnIndexOrThrow("lastmod")),
			});
		}
		c.close();
		return rows;
	}

	private static String text(Cursor c, String column)
	{
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	/**
	 * The file's URI: the hint that the download was asked to go to, else the file the provider
	 * wrote, else baseUri/_id.
	 */
	private static String localUri(Cursor c, Uri baseUri, long id)
	{
		String hint = text(c, "hint");
		String data = text(c, "_data");
		// The hint wins even when the provider also recorded a file in _data.
		if(hint != null)
			return hint;
		if(data != null)
			return Uri.fromFile(new File(data)).toString();
		return Uri.withAppendedPath(baseUri, Long.toString(id)).toString();
	}

	/**
	 * The reason that DownloadManager gives with a paused or failed status: the paused cause, the
	 * HTTP code, or ERROR_UNKNOWN for the provider's own failures.
	 */
	private static int reason(int status, int providerStatus)
	{
		// Pause codes 194 to 196 give reasons 1 to 3, and 193 gives PAUSED_UNKNOWN.
		if(status == DownloadManager.STATUS_PAUSED)
			return providerStatus == 193 ? DownloadManager.PAUSED_UNKNOWN : providerStatus - 193;
		// A failure code such as 404 is reported as the reason itself, while a code from 488 to
		// 499 gives ERROR_UNKNOWN.
		if(status == DownloadManager.STATUS_FAILED)
			return providerStatus >= FIRST_INTERNAL_ERROR && providerStatus <= LAST_INTERNAL_ERROR ? DownloadManager.ERROR_UNKNOWN : providerStatus;
		return 0;
	}
}
