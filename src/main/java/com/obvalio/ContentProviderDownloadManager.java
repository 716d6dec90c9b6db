package com.obvalio;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import com.g5e.downloads.DownloadProviderHelper;
import com.g5e.downloads.DownloadsContract;
import com.g5e.downloads.DownloadsUris;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Provides download operations by delegating them to a {@link ContentProvider}.
 */
public class ContentProviderDownloadManager extends DownloadBackend
{
	/**
	 * The columns of the query results.
	 */
	static final String[] BASE_PROJECTION =
	{
		"_id",
		"mediaprovider_uri",
		"title",
		"description",
		"uri",
		"media_type",
		"total_size",
		"local_uri",
		"status",
		"reason",
		"bytes_so_far",
		"last_modified_timestamp"
	};

	/**
	 * The projection used for all queries to the provider.
	 */
	private static final String[] FULL_PROJECTION =
	{
		"_id",
		"mediaprovider_uri",
		"title",
		"description",
		"uri",
		"mimetype",
		"total_bytes",
		"status",
		"current_bytes",
		"lastmod",
		"destination",
		"hint",
		"_data",
	};

	/**
	 * Columns which values are used to query the database.
	 */
	static final Set<String> QUERYABLE_COLUMNS = new HashSet<String>(Arrays.asList(new String[]
	{
		"_id", 
		"total_size",
		"status",
		"reason",
		"bytes_so_far",
		"last_modified_timestamp",
	}));

	/**
	 * Provider where the download operations are delegated to.
	 */
	private ContentProvider provider;

	/**
	 * The URI passed to {@link ContentProvider} methods to access the downloads.
	 */
	private Uri downloadsUri = DownloadsContract.CONTENT_URI;

	/**
	 * Default value for the target field of a download.
	 */
	private String packageName;

	/**
	 * Private constructor used when the provider is already known.
	 * 
	 * @param provider the provider where the download operations are delegated to.
	 * @param packageName default value for the target field of a download.
	 */
	private ContentProviderDownloadManager(ContentProvider provider, String packageName)
	{
		this.provider = provider;
		this.packageName = packageName;
	}

	/**
	 * Obtains the provider via {@link DownloadProviderHelper} and uses the package name from the given {@link Context} as default value for the
	 * target field of a download.
	 * 
	 * @param context holds the default for the target field of a download.
	 */
	public ContentProviderDownloadManager(Context context)
	{
		// The provider is looked up once, here, and used for every later operation.
		this(DownloadProviderHelper.getProvider(context), context.getPackageName());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int remove(long... ids)
	{
		// The query runs before the delete so that local file URIs are still available afterwards.
		// Null or empty ids throw before anything is deleted.
		Iterable<DownloadInfo> downloads = query(0, ids);
		if(ids == null || ids.length == 0)
			throw new IllegalArgumentException("input param 'ids' can't be null");
		// Selection and arguments come from the same array, so the placeholders match. ids {5, 9}
		// give "(_id = ? OR _id = ? )" with {"5", "9"}.
		int rc = provider.delete(downloadsUri, buildIdSelection(ids), idsToStrings(ids));
		for (DownloadInfo di : downloads)
		{
			try
			{
				new File(new URI(di.localUri.toString())).delete();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return rc;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final long enqueue(DownloadRequest request)
	{
		DownloadValuesBuilder downloadCreator = new DownloadValuesBuilder(request.uri);
		downloadCreator.setDestinationUri(request.destinationUri);
		downloadCreator.setTitle(request.title);
		downloadCreator.setDescription(request.description);
		downloadCreator.setShowRunningNotification(request.showRunningNotification);
		downloadCreator.setVisibleInDownloadsUi();
		for(Pair<String, String> p : request.headers)
		{
			downloadCreator.addRequestHeader(p.first, p.second);
		}
		// packageName supplies the default target for the new row.
		ContentValues values = downloadCreator.toContentValues(packageName);
		// The new id is the last path segment of the returned row URI; a non-numeric segment
		// throws NumberFormatException.
		return Long.parseLong(provider.insert(DownloadsUris.INSERT_URI, values).getLastPathSegment());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Iterable<DownloadInfo> query(int status, long... ids)
	{
		DownloadQueryBuilder queryBuilder = new DownloadQueryBuilder();
		if(ids != null && ids.length != 0) queryBuilder.setFilterById(ids);
		if(status != 0)
		{
			queryBuilder.setFilterByStatus(status);
		}
		// total_size, local_uri, reason, bytes_so_far and last_modified_timestamp are not in
		// FULL_PROJECTION. They must come from the UriRewritingCursor, or getColumnIndexOrThrow
		// throws IllegalArgumentException.
		Cursor providerCursor = queryBuilder.runQuery(provider, FULL_PROJECTION, downloadsUri);
		if (providerCursor == null)
		{
			return new ArrayList<DownloadInfo>();
		}
		Cursor c = new UriRewritingCursor(providerCursor, downloadsUri);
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
		// On an empty cursor the loop body never runs and the list is empty.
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

	/**
	 * Creates a selection string using the _id column to match one of the IDs passed in the supplied array.
	 */
	static String buildIdSelection(long[] ids)
	{
		// Never called with an empty array from remove(), which throws first; an empty array would
		// produce "()".
		StringBuilder where = new StringBuilder();
		where.append("(");
		for(int parameterIndex = 0; parameterIndex < ids.length; parameterIndex++)
		{
			if(parameterIndex > 0) where.append("OR ");
			where.append("_id");
			where.append(" = ?");
			where.append(" ");
		}
		where.append(")");
		return where.toString();
	}

	/**
	 * Returns an array with the string representation of the given array of long numbers.
	 */
	static String[] idsToStrings(long[] ids)
	{
		// Keeps the order of ids, so argument i matches the i-th "?" of buildIdSelection.
		String[] idStrings = new String[ids.length];
		for(int idIndex = 0; idIndex < ids.length; idIndex++)
		{
			idStrings[idIndex] = Long.toString(ids[idIndex]);
		}
		return idStrings;
	}
}
