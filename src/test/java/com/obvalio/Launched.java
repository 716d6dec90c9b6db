/*
 * Base class for app-level tests. launch builds KDLauncherActivity through Robolectric and steps
 * the main looper; step moves the fake clock and runs one looper task per step; log reads
 * engine.log from the activity's internal data path.
 */
package com.obvalio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Assert;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/** Starts the app as a person would, and reads what the engine stand-in received. */
@RunWith(RobolectricTestRunner.class)
public abstract class Launched {
    protected ActivityController<KDLauncherActivity> m_Controller;
    protected KDLauncherActivity m_Activity;

    /** Launches KDLauncherActivity and runs it until the engine's main window is up. */
    protected KDLauncherActivity launch() {
        // windowFocusChanged(true) gives the window focus, which the engine log records as
        // kdHandleFocusChangeNative 1 true.
        m_Controller = Robolectric.buildActivity(KDLauncherActivity.class).setup().windowFocusChanged(true);
        m_Activity = m_Controller.get();
        // 12 steps are 1.2 s of simulated time.
        step(12);
        return m_Activity;
    }

    /** Runs count tasks of the main looper (the game loop re-posts itself), a tenth of a second apart. */
    protected static void step(int count) {
        for (int i = 0; i < count; i++) {
            // The clock moves before each task, so every step counts as 100 ms of simulated time.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** The engine's log: one line per call that it received. */
    protected String log() throws IOException {
        File file = new File(m_Activity.kdGetInternalDataPath(), "engine.log");
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Asserts that the engine's last calls were these, one per line. */
    protected void assertLogEndsWith(String... calls) throws IOException {
        String log = log();
        // For ("a", "b") the log must end with "a\nb\n"; the first call only has to end a line,
        // and the whole log becomes the failure message.
        Assert.assertTrue(log, log.endsWith(String.join("\n", calls) + "\n"));
    }
}
