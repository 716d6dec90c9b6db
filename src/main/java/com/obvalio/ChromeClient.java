/*
 * Hides the owning web window's loading indicator when WebView progress reaches 100; nothing here
 * ever shows it again.
 */
package com.obvalio;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Hides the web window's loading indicator once its page has loaded. */
final class ChromeClient extends WebChromeClient {
    private final ObvaLioWebWindow m_Window;

    ChromeClient(ObvaLioWebWindow window) {
        m_Window = window;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The null check lets a window without an indicator get progress callbacks without
        // failing.
        if (newProgress >= 100 && m_Window.m_LoadingIndicator != null) {
            m_Window.m_LoadingIndicator.setVisibility(View.INVISIBLE);
        }
    }
}
