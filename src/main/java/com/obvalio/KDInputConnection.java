/*
 * Forwards committed soft-keyboard text to the game window one char at a time.
 */
package com.obvalio;

import android.view.View;
import android.view.inputmethod.BaseInputConnection;

/** The game window's input connection: text that a soft keyboard commits reaches the native window as char events. */
final class KDInputConnection extends BaseInputConnection {
    private final ObvaLioWindow m_Window;

    KDInputConnection(View targetView, ObvaLioWindow window, boolean fullEditor) {
        super(targetView, fullEditor);
        m_Window = window;
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        // Each UTF-16 unit goes as its own event, so a character outside the Basic Multilingual
        // Plane arrives as two; returning true tells the keyboard the commit was taken.
        for (int i = 0; i < text.length(); ++i) {
            m_Window.sendCharEvent(text.charAt(i));
        }
        return true;
    }
}
