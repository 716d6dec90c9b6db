/* Part of the stand-in downloads provider (see DownloadsProvider): the URI of its downloads. */
package com.g5e.downloads;

import android.net.Uri;

public final class DownloadsContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.g5e.downloads/my_downloads");

    private DownloadsContract() {
    }
}
