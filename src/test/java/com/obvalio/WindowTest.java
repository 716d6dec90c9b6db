/*
 * Checks the main window against the engine log. Creating and destroying the surface hands the
 * engine the surface, then null. setSize(480, 320) succeeds only once surfaceChanged reports that
 * size. measure keeps the 3:2 ratio, touches are scaled back to surface coordinates, keys and
 * committed text become char events, and the keyboard state follows only the input method's
 * reported result.
 */
package com.obvalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View.MeasureSpec;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class WindowTest extends Launched {
    @Test
    public void handsTheEngineItsSurfaceAndScalesToIt() throws Exception {
        ObvaLioWindow window = launch().kdMainWindow();
        final Surface surface = new Surface(new SurfaceTexture(0));
        // The proxy answers getSurface with the real Surface and null for every other method,
        // enough for these callbacks.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SurfaceHolder.class },
            (proxy, method, args) -> method.getName().equals("getSurface") ? surface : null);
        window.surfaceCreated(holder);
        window.surfaceDestroyed(holder);
        // Released only after surfaceDestroyed has handed the engine null.
        surface.release();
        assertLogEndsWith("kdHandleSurfaceReadyNative 1 surface", "kdHandleSurfaceReadyNative 1 null");

        // false before the surface has this size, true after surfaceChanged reports 480x320.
        assertFalse(window.setSize(480, 320));
        window.surfaceChanged(holder, 0, 480, 320);
        assertTrue(window.setSize(480, 320));
        window.measure(MeasureSpec.makeMeasureSpec(800, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(480, MeasureSpec.AT_MOST));
        // Within 800x480 the height limits: 480 high times 1.5 gives 720 wide.
        assertEquals(720, window.getMeasuredWidth());
        assertEquals(480, window.getMeasuredHeight());
        window.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(340, MeasureSpec.AT_MOST));
        // Within 500x340 the expected size is the surface size itself.
        assertEquals(480, window.getMeasuredWidth());
        assertEquals(320, window.getMeasuredHeight());

        window.layout(0, 0, 720, 480);
        // On the 720x480 layout, touch (360, 240) divided by 1.5 gives surface point (240, 160).
        assertTrue(window.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 360, 240, 0)));
        assertLogEndsWith("kdHandlePointerEventNative 1 0 0 240 160");
    }

    @Test
    public void turnsKeysAndTextIntoCharEvents() throws Exception {
        ObvaLioWindow window = launch().kdMainWindow();
        window.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Enter, key code 66, gives char 13, then char 10.
        assertLogEndsWith("kdHandleKeyEventNative 1 0 66", "kdHandleCharEventNative 1 13", "kdHandleCharEventNative 1 10");
        window.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        // Delete, 67, gives char 8.
        assertLogEndsWith("kdHandleKeyEventNative 1 0 67", "kdHandleCharEventNative 1 8");
        window.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // A, 29, gives lowercase 'a', 97, with no shift.
        assertLogEndsWith("kdHandleKeyEventNative 1 0 29", "kdHandleCharEventNative 1 97");
        // A multiple event carrying "hé" gives one char event per character: 104 and 233.
        window.onKeyMultiple(KeyEvent.KEYCODE_UNKNOWN, 1, new KeyEvent(0, "h\u00e9", 0, 0));
        assertLogEndsWith("kdHandleCharEventNative 1 104", "kdHandleCharEventNative 1 233");
        // Text committed through the input connection gives char events too: 111 and 107 for "ok".
        assertTrue(window.onCreateInputConnection(new EditorInfo()).commitText("ok", 1));
        assertLogEndsWith("kdHandleCharEventNative 1 111", "kdHandleCharEventNative 1 107");
    }

    @Test
    public void followsTheKeyboardThatTheInputMethodReports() {
        ObvaLioWindow window = launch().kdMainWindow();
        InputMethodManager imm = (InputMethodManager) m_Activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        window.showKeyboard(true);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // isKeyboardShown follows the result sent to m_KeyboardResultReceiver, read after step(3),
        // not the showKeyboard request itself.
        window.m_KeyboardResultReceiver.send(InputMethodManager.RESULT_SHOWN, null);
        step(3);
        assertTrue(window.isKeyboardShown());
        window.showKeyboard(false);
        window.m_KeyboardResultReceiver.send(InputMethodManager.RESULT_HIDDEN, null);
        step(3);
        assertFalse(window.isKeyboardShown());
    }
}
