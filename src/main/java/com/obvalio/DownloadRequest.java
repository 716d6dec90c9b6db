package com.obvalio;

import android.net.Uri;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * A download to enqueue with a {@link DownloadBackend}.
 */
public final class DownloadRequest
{
	/**
	 * Source URL of the download.
	 */
	public Uri uri;

	/**
	 * File URI that the download is saved to.
	 */
	public Uri destinationUri;

	/**
	 * Title shown for the download.
	 */
	public CharSequence title;

	/**
	 * Description shown for the download.
	 */
	public CharSequence description;

	/**
	 * Whether a notification is shown while the download runs.
	 */
	public boolean showRunningNotification;

	/**
	 * HTTP headers sent with the download, each a {@link Pair} of name and value.
	 */
	public List<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
}
