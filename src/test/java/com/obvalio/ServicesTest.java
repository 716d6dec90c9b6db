/*
 * Checks the services that the launched activity offers. kdOpenURL starts a view intent for web
 * links and plain mailto links, but a chooser around an HTML send intent when a mailto body is
 * HTML. kdShowMessage sends each dialog button's index to the engine. The path getters match the
 * context's own directories. Each test calls launch() first, which gives m_Activity.
 */
package com.obvalio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ServicesTest extends Launched {
    @Test
    public void opensUrlsAndHtmlMail() {
        launch();
        // 0 marks success; Robolectric's shadow records started activities in order, so each
        // getNextStartedActivity reads the intent of the call just made.
        assertEquals(0, m_Activity.kdOpenURL("http://example.com/news"));
        Intent view = shadowOf(m_Activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/news", view.getDataString());

        assertEquals(0, m_Activity.kdOpenURL("mailto:a@b.c?to=a@b.c&subject=Hi%20there&cc=c@d.e&bcc=f@g.h"
            + "&body=%3Chtml%3E%3Cb%3Ehello%3C%2Fb%3E%3C%2Fhtml%3E"));
        Intent chooser = shadowOf(m_Activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/html", send.getType());
        assertArrayEquals(new String[] { "a@b.c" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi there", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[] { "c@d.e" }, send.getStringArrayExtra(Intent.EXTRA_CC));
        assertArrayEquals(new String[] { "f@g.h" }, send.getStringArrayExtra(Intent.EXTRA_BCC));
        assertEquals("hello", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

        // A body without HTML keeps the plain view intent.
        assertEquals(0, m_Activity.kdOpenURL("mailto:a@b.c?body=plain"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(m_Activity).getNextStartedActivity().getAction());
        assertEquals(-1, m_Activity.kdOpenURL("no scheme"));
        assertNull(StringUtil.getUrlParameter("mailto:a@b.c", "body"));
    }

    @Test
    public void sendsTheChosenButtonToTheEngine() throws Exception {
        launch();
        m_Activity.kdShowMessage("Title", "Message", new String[] { "Yes", "No", "Later" });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        step(12);
        String log = log();
        // Three calls split the log into four pieces; the piece after the last name holds its
        // index, so split drops no trailing piece.
        assertEquals(log, 3, log.split("kdShowMessageNative").length - 1);
        // With exactly three calls, finding each index means each button reported once.
        for (String call : new String[] { "kdShowMessageNative 0\n", "kdShowMessageNative 1\n", "kdShowMessageNative 2\n" }) {
            assertTrue(log, log.contains(call));
        }
    }

    @Test
    public void namesTheAppsOwnPlaces() {
        launch();
        // The getters must give absolute paths of the files, cache and external files directories.
        assertEquals(m_Activity.getFilesDir().getAbsolutePath(), m_Activity.kdGetInternalDataPath());
        assertEquals(m_Activity.getCacheDir().getAbsolutePath(), m_Activity.kdGetInternalCachePath());
        assertEquals(m_Activity.getExternalFilesDir(null).getAbsolutePath(), m_Activity.kdGetExternalDataPath());
        assertEquals("true", m_Activity.getMetaDataString("KD_SPLASH_FILL"));
    }
}
