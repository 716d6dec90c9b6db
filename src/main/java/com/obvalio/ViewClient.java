/*
 * Forwards each WebView page event as a native call with the owning web window's handle. Only URL
 * loads pass the URL on; other URLs and error details are dropped.
 */
package com.obvalio;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Tells the engine of its web window's page loads, and lets it decide which URLs to load. */
final class ViewClient extends WebViewClient {
    private final ObvaLioWebWindow m_Window;

    ViewClient(ObvaLioWebWindow window) {
        m_Window = window;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        ObvaLioWebWindow.kdHandlePageStarted(m_Window.m_NativeHandle);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        ObvaLioWebWindow.kdHandlePageFinished(m_Window.m_NativeHandle);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        ObvaLioWebWindow.kdHandleReceivedError(m_Window.m_NativeHandle);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The engine's answer is returned as is: true keeps the WebView from loading the URL
        // itself, false lets it load.
        return ObvaLioWebWindow.kdHandleUrlLoad(m_Window.m_NativeHandle, url);
    }
}
