/*
 * Prints the engine log after a run; nothing is asserted.
 */
package com.obvalio;

import org.junit.Test;

/** The app's start (see README): KDLauncherActivity runs three seconds of its game loop, then the engine's log is printed. */
public class LaunchApp extends Launched {
    @Test
    public void run() throws Exception {
        launch();
        // launch's 12 steps plus these 18 make 30 steps of 100 ms.
        step(18);
        System.out.println(log());
    }
}
