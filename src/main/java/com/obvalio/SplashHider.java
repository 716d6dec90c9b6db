/*
 * Once the game window is up, detaches the splash view from its parent.
 */
package com.obvalio;

import android.view.View;
import android.view.ViewGroup;

/** Takes the splash out of the activity's view tree once the game's window is up. */
final class SplashHider implements Runnable {
    private final View m_Splash;

    SplashHider(KDActivity activity, View splash) {
        m_Splash = splash;
    }

    public void run() {
        ViewGroup parent = (ViewGroup) m_Splash.getParent();
        // A splash that was already removed has no parent, so running again does nothing.
        if (parent != null) {
            parent.removeView(m_Splash);
        }
    }
}
