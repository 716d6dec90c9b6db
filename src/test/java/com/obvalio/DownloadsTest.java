/*
 * Exercises both download backends. The activity's backend should be a DownloadManagerAdapter that
 * hands requests to the system DownloadManager. ContentProviderDownloadManager is driven directly
 * to check enqueue, filtered queries, removal and a provider that returns no cursor. The helpers
 * build requests and drain the returned Iterables into lists.
 */
package com.obvalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DownloadsTest extends Launched {
    @Test
    public void enqueuesWithTheSystemDownloadManager() {
        launch();
        DownloadBackend manager = m_Activity.getDownloadManager();
        assertTrue(manager instanceof DownloadManagerAdapter);
        long id = manager.enqueue(request(new File(m_Activity.getFilesDir(), "a.zip"), "a.zip"));
        DownloadManager system = (DownloadManager) m_Activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadowed system manager keeps the request under the returned ID, so its URI shows
        // the request reached it.
        assertEquals(Uri.parse("http://example.com/a.zip"), shadowOf(shadowOf(system).getRequest(id)).getUri());
    }

    @Test
    public void keepsDownloadsInTheProvider() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentProviderDownloadManager manager = new ContentProviderDownloadManager(context);
        File first = new File(context.getFilesDir(), "first.zip");
        long firstId = manager.enqueue(request(first, "first.zip"));
        long secondId = manager.enqueue(request(new File(context.getFilesDir(), "second.zip"), "second.zip"));

        // Results come newest first, so second.zip, enqueued later, is at index 0 and first.zip at
        // index 1.
        List<DownloadInfo> found = list(manager.query(0, firstId, secondId));
        assertEquals(2, found.size());
        // New rows carry pending code 190, so filtering by STATUS_PENDING must find the same two
        // downloads.
        assertEquals(list(manager.query(DownloadManager.STATUS_PENDING)).toString(), found.toString());
        assertEquals("second.zip", found.get(0).title);
        assertEquals(Uri.parse("http://example.com/second.zip"), found.get(0).uri);
        // localUri comes from the destination hint, and totalSizeBytes reads -1 before anything
        // was downloaded.
        assertEquals(Uri.fromFile(first), found.get(1).localUri);
        assertEquals(-1, found.get(1).totalSizeBytes);
        assertEquals(DownloadManager.STATUS_PENDING, found.get(1).status);
        assertTrue(list(manager.query(DownloadManager.STATUS_SUCCESSFUL)).isEmpty());

        // The file must exist beforehand, so the next checks prove that remove deleted it along
        // with its row.
        assertTrue(first.createNewFile());
        assertEquals(1, manager.remove(firstId));
        assertFalse(first.exists());
        assertEquals(secondId, list(manager.query(0)).get(0).id);
        assertEquals(1, list(manager.query(0)).size());
    }

    @Test(expected = IllegalArgumentException.class)
    public void removeWantsIds() {
        // The varargs call passes an empty ID array.
        new ContentProviderDownloadManager(RuntimeEnvironment.getApplication()).remove();
    }

    @Test
    public void findsNothingWithoutAProviderCursor() throws Exception {
        // Reflection reaches the non-public constructor that takes a provider and a package name,
        // so a provider whose query returns null can be injected.
        Constructor<ContentProviderDownloadManager> constructor =
            ContentProviderDownloadManager.class.getDeclaredConstructor(ContentProvider.class, String.class);
        constructor.setAccessible(true);
        ContentProvider provider = new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] arguments, String order) { return null; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] arguments) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] arguments) { return 0; }
        };
        // A null cursor from the provider must give an empty result rather than an exception.
        assertTrue(list(constructor.newInstance(provider, "com.obvalio").query(0)).isEmpty());
    }

    private static DownloadRequest request(File destination, String name) {
        DownloadRequest request = new DownloadRequest();
        request.uri = Uri.parse("http://example.com/" + name);
        request.destinationUri = Uri.fromFile(destination);
        request.title = name;
        // The Accept header exercises the header path of whichever backend takes the request.
        request.headers.add(new Pair<String, String>("Accept", "*/*"));
        return request;
    }

    /**
     * Iterables have no size or index, so results are copied into a list for the assertions.
     */
    private static List<DownloadInfo> list(Iterable<DownloadInfo> downloads) {
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        for (DownloadInfo download : downloads) {
            list.add(download);
        }
        return list;
    }
}
