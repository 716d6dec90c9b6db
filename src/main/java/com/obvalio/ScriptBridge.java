/*
 * The page's script calls onScriptResult with its result, which is stored in the web window's
 * shared one-slot array.
 */
package com.obvalio;

import android.webkit.JavascriptInterface;

/** The "KDWebWindow" object of the web window's scripts: hands a script's result to runScript. */
final class ScriptBridge {
    private final ObvaLioWebWindow m_Window;

    ScriptBridge(ObvaLioWebWindow window) {
        m_Window = window;
    }

    @JavascriptInterface
    public void onScriptResult(String result) {
        // Writing under the array's lock and calling notifyAll wakes any thread waiting on that
        // array for the result.
        synchronized (m_Window.m_ScriptResult) {
            m_Window.m_ScriptResult[0] = result;
            m_Window.m_ScriptResult.notifyAll();
        }
    }
}
