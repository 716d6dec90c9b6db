/*
 * Checks launcher start-up against the engine log: the screen-size arguments, the handoff from
 * splash to game window, the order of pause, resume and shutdown, the once-per-version cleaning
 * with its dialog, and collectCleanableFiles on a missing directory.
 */
package com.obvalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;


import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class LauncherTest extends Launched {
    @Test
    @Config(qualifiers = "w800dp-h480dp")
    public void startsTheEngineUnderTheSplashAndShutsItDown() throws Exception {
        // Built here instead of through launch(), so the splash can be checked before any looper
        // step.
        m_Controller = Robolectric.buildActivity(KDLauncherActivity.class).setup().windowFocusChanged(true);
        m_Activity = m_Controller.get();
        assertTrue(m_Activity.findViewById(KDActivity.SPLASH_VIEW_ID) instanceof ImageView);
        step(5);
        String log = log();
        // The 800x480 qualifier gives kdInitNative 800 480 and the -2x argument to kdMainNative,
        // which the small default screen in the next test leaves out.
        assertTrue(log, log.startsWith("kdInitNative 800 480 "));
        assertTrue(log, log.contains("\nkdMainNative [com.obvalio, -2x]\nkdResumeNative\nkdHandleFocusChangeNative 1 true\n"));
        View window = m_Activity.kdMainWindow();
        View splash = m_Activity.findViewById(KDActivity.SPLASH_VIEW_ID);
        assertNotNull(window);
        assertNotNull(splash);
        // After 5 steps the game window and the splash share a parent; 10 more steps remove the
        // splash.
        assertEquals(window.getParent(), splash.getParent());
        step(10);
        assertNull(m_Activity.findViewById(KDActivity.SPLASH_VIEW_ID));

        m_Controller.pause();
        // Pausing takes focus away before kdPauseNative, and two kdMainNative calls follow
        // kdEventsPendingNative 2.
        assertLogEndsWith("kdHandleFocusChangeNative 1 false", "kdPauseNative", "kdEventsPendingNative 2",
            "kdMainNative [com.obvalio, -2x]", "kdMainNative [com.obvalio, -2x]");
        m_Controller.resume();
        assertLogEndsWith("kdResumeNative", "kdHandleFocusChangeNative 1 true");
        m_Activity.destroyNative();
        // destroyNative closes window 1, makes one more kdMainNative call, then shuts down.
        assertLogEndsWith("kdHandleCloseNative 1", "kdMainNative [com.obvalio, -2x]", "kdShutdownNative");
    }

    @Test
    public void leavesTheDoubleSizeOutOnASmallScreen() throws Exception {
        launch();
        // Robolectric's default screen starts the engine at 470 by 320.
        assertTrue(log(), log().startsWith("kdInitNative 470 320 "));
        assertTrue(log(), log().contains("\nkdMainNative [com.obvalio]\n"));
    }

    @Test
    public void cleansWhatAnEarlierVersionLeftOnce() throws Exception {
        File external = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File a = create(external, "a.dat"), b = create(external, "sub/b.dat");
        // c sits under Downloads and d ends in .origin; both must survive, while a and the nested
        // b are deleted.
        File c = create(external, "Downloads/c.zip"), d = create(external, "d.origin");
        KDLauncherActivity activity = Robolectric.buildActivity(KDLauncherActivity.class).setup().get();
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertTrue(c.exists() && d.exists());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper lets the posted dismissal run before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.dialogDismissTime > 0);

        File e = create(external, "e.dat");
        // A second start with the same versionCode cleans nothing and shows no new dialog, so e
        // stays and the latest dialog is still the first one.
        Robolectric.buildActivity(KDLauncherActivity.class).setup();
        assertTrue(e.exists());
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test(expected = IOException.class)
    public void cannotCollectFromAMissingDirectory() throws Exception {
        // listFiles gives null for a missing directory, which must surface as IOException.
        KDLauncherActivity.collectCleanableFiles(new ArrayList<File>(), new File("/no/such/directory"));
    }

    private static File create(File dir, String name) throws IOException {
        File file = new File(dir, name);
        // mkdirs creates sub and Downloads for the nested names; createNewFile fails the test if
        // the file already exists.
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        return file;
    }
}
