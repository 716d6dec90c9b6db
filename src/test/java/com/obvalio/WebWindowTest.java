/*
 * Checks the web window from kdCreateWebWindow. realize puts it into the activity's absolute
 * layout. The loading indicator follows page progress. Page callbacks and the back key reach the
 * engine log, and destroy detaches the window. The second test checks that runScript waits for the
 * KDWebWindow bridge's answer from another thread, and gives null when none comes.
 */
package com.obvalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class WebWindowTest extends Launched {
    @Test
    public void showsPagesOverTheGameAndTellsTheEngine() throws Exception {
        launch();
        ObvaLioWebWindow web = m_Activity.kdCreateWebWindow(5);
        assertTrue(web.realize(m_Activity.kdMainWindow()));
        assertSame(m_Activity.getAbsoluteLayout(), web.getParent());

        web.setLoadingIndicatorEnabled(true);
        web.loadUrl("http://example.com/");
        assertEquals(View.VISIBLE, web.m_LoadingIndicator.getVisibility());
        ShadowWebView shadow = shadowOf(web);
        // Progress 100 hides the indicator as INVISIBLE, not GONE.
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.INVISIBLE, web.m_LoadingIndicator.getVisibility());

        WebViewClient client = shadow.getWebViewClient();
        client.onPageStarted(web, "http://example.com/", null);
        client.onPageFinished(web, "http://example.com/");
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://example.com/");
        // false lets the WebView load the link itself, though the engine still hears
        // kdHandleUrlLoad.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://example.com/next"));
        assertLogEndsWith("kdHandlePageStarted 5", "kdHandlePageFinished 5", "kdHandleReceivedError 5",
            "kdHandleUrlLoad 5 http://example.com/next");

        // A new frame gives false; the same frame again gives true. The layout y then takes the
        // second argument, 20.
        assertFalse(web.frameChanged(10, 20, 300, 200));
        assertTrue(web.frameChanged(10, 20, 300, 200));
        assertEquals(20, ((AbsoluteLayout.LayoutParams) web.getLayoutParams()).y);

        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back, key code 4, is logged with 1, not the web handle 5.
        assertLogEndsWith("kdHandleKeyEventNative 1 0 4");

        web.destroy();
        assertNull(web.getParent());
        m_Activity.kdWebWindowFlushCache();
    }

    @Test
    public void runScriptWaitsForTheBridge() throws Exception {
        launch();
        ObvaLioWebWindow web = m_Activity.kdCreateWebWindow(6);
        // The bridge is the object registered under "KDWebWindow", read back from the shadow.
        final ScriptBridge bridge = (ScriptBridge) shadowOf(web).getJavascriptInterface("KDWebWindow");
        // The answer comes 300 ms later on its own thread, so runScript must wait for it; an
        // interrupt ends without answering.
        Thread page = new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            bridge.onScriptResult("42");
        });
        page.start();
        assertEquals("42", web.runScript("6 * 7"));
        // join ensures the late answer can't be taken for the next script.
        page.join();
        assertNull(web.runScript("nobody answers"));
    }
}
