/*
 * Holds an optional ID filter and an optional status filter. runQuery ANDs them into one selection
 * with ? placeholders, builds the matching argument list in the same order, and queries the
 * provider sorted by lastmod, newest first.
 */
package com.obvalio;

import android.content.ContentProvider;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Turns ID and status filters into the selection of a query to the downloads provider.
 */
final class DownloadQueryBuilder
{
	private long[] ids;

	private int statusFlags;

	void setFilterById(long[] ids)
	{
		this.ids = ids;
	}

	/**
	 * @param flags a combination of android.app.DownloadManager's STATUS_* flags.
	 */
	void setFilterByStatus(int flags)
	{
		this.statusFlags = flags;
	}

	/**
	 * Queries the provider for the downloads that pass both filters, newest first.
	 */
	Cursor runQuery(ContentProvider provider, String[] projection, Uri uri)
	{
		List<String> selection = new ArrayList<String>();
		List<String> arguments = new ArrayList<String>();
		if(ids != null)
		{
			// The ID clause and its arguments go first, so its placeholders line up with the first
			// arguments and the status placeholders with the rest.
			selection.add(ContentProviderDownloadManager.buildIdSelection(ids));
			arguments.addAll(Arrays.asList(ContentProviderDownloadManager.idsToStrings(ids)));
		}
		if(statusFlags != 0)
		{
			List<String> statuses = new ArrayList<String>();
			// Each chosen DownloadManager status becomes a provider code range; for STATUS_PENDING
			// | STATUS_FAILED the arguments gain "190", "190", "400", "599" and the clause reads
			// ((status >= ? AND status <= ?) OR (status >= ? AND status <= ?)).
			for(int[] range : UriRewritingCursor.STATUS_RANGES)
			{
				if((statusFlags & range[0]) != 0)
				{
					statuses.add("(status >= ? AND status <= ?)");
					arguments.add(Integer.toString(range[1]));
					arguments.add(Integer.toString(range[2]));
				}
			}
			selection.add("(" + TextUtils.join(" OR ", statuses) + ")");
		}
		// With neither filter set, the selection is null and every row comes back.
		return provider.query(uri, projection, selection.isEmpty() ? null : TextUtils.join(" AND ", selection),
				arguments.toArray(new String[arguments.size()]), "lastmod DESC");
	}
}
