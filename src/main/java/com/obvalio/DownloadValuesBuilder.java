/*
 * Collects the columns of a new download row as its setters are called, and keeps header lines in
 * a separate buffer. toContentValues merges both with the notification package into a new
 * ContentValues.
 */
package com.obvalio;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.net.Uri;

/**
 * Builds the {@link ContentValues} of a new download row for the downloads provider.
 */
final class DownloadValuesBuilder
{
	/**
	 * The provider's destination type for a download saved to a file URI (the row's hint).
	 */
	private static final int DESTINATION_FILE_URI = 4;

	private final ContentValues values = new ContentValues();

	/**
	 * The request headers, one "name: value" line each.
	 */
	private final StringBuilder headers = new StringBuilder();

	/**
	 * @param uri source URL of the download.
	 */
	DownloadValuesBuilder(Uri uri)
	{
		values.put("uri", uri.toString());
	}

	void setDestinationUri(Uri uri)
	{
		// A null URI leaves both hint and destination out of the row.
		if(uri != null)
		{
			values.put("hint", uri.toString());
			values.put("destination", DESTINATION_FILE_URI);
		}
	}

	void setTitle(CharSequence title)
	{
		values.put("title", title != null ? title.toString() : null);
	}

	void setDescription(CharSequence description)
	{
		values.put("description", description != null ? description.toString() : null);
	}

	void setShowRunningNotification(boolean show)
	{
		values.put("visibility", show ? DownloadManager.Request.VISIBILITY_VISIBLE : DownloadManager.Request.VISIBILITY_HIDDEN);
	}

	void setVisibleInDownloadsUi()
	{
		values.put("is_visible_in_downloads_ui", true);
	}

	void addRequestHeader(String header, String value)
	{
		headers.append(header).append(": ").append(value).append('\n');
	}

	/**
	 * @param packageName the package that the download's notifications go to.
	 * @return the values of the new row.
	 */
	ContentValues toContentValues(String packageName)
	{
		// Works on a copy of values, so calling this again, or after more setters, doesn't change
		// rows already built.
		ContentValues result = new ContentValues(values);
		result.put("notificationpackage", packageName);
		// With no headers added, the column holds an empty string.
		result.put("headers", headers.toString());
		return result;
	}
}
