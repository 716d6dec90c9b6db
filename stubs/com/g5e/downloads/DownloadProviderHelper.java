/* Part of the stand-in downloads provider (see DownloadsProvider): hands the app its provider. */
package com.g5e.downloads;

import android.content.ContentProvider;
import android.content.Context;

public final class DownloadProviderHelper {
    private DownloadProviderHelper() {
    }

    public static ContentProvider getProvider(Context context) {
        ContentProvider provider = new DownloadsProvider();
        provider.attachInfo(context.getApplicationContext(), null);
        return provider;
    }
}
