/* Part of the stand-in downloads provider (see DownloadsProvider): the URI that new downloads are inserted at. */
package com.g5e.downloads;

import android.net.Uri;

public final class DownloadsUris {
    public static final Uri INSERT_URI = DownloadsContract.CONTENT_URI;

    private DownloadsUris() {
    }
}
