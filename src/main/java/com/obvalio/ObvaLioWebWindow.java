/*
 * A WebView that native code places and drives. realize adds it once to an AbsoluteLayout,
 * frameChanged moves and sizes it, and destroy detaches it. Pages can call the object exposed to
 * JavaScript as KDWebWindow, and runScript uses it to return the value of an expression, blocking
 * for up to two seconds. The static natives take m_NativeHandle so page events and URL loads reach
 * the native side, and destroy resets the handle to 0.
 */
package com.obvalio;

import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public class ObvaLioWebWindow extends WebView {
    protected boolean m_IsRealized;
    protected ProgressBar m_LoadingIndicator;
    protected int m_NativeHandle;
    protected View m_ParentWindow;
    /**
     * A one-element array that is both the monitor runScript waits on and the slot that holds the
     * returned value.
     */
    protected String[] m_ScriptResult = new String[1];

    public ObvaLioWebWindow(Context context, int nativeHandle) {
        super(context);
        m_NativeHandle = nativeHandle;
        setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 0, 0));
        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        setBackgroundColor(0xFF003366);
        setWebViewClient(new ViewClient(this));
        setWebChromeClient(new ChromeClient(this));
        WebSettings settings = getSettings();
        settings.setDomStorageEnabled(true);
        settings.setDatabasePath(context.getDatabasePath("web").getParent());
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The screen size classes are small 1, normal 2, large 3 and xlarge 4, so masking with
        // xlarge is non-zero only for xlarge screens: 3 & 4 is 0 and 4 & 4 is 4.
        if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) != 0) {
            // Inserts a tablet marker just before the first closing parenthesis of the default
            // user agent.
            settings.setUserAgentString(settings.getUserAgentString().replaceFirst("\\)", " like Xoom\\)"));
        }
        addJavascriptInterface(new ScriptBridge(this), "KDWebWindow");
    }

    /**
     * The WebView cache is shared across the whole app, so a throwaway view is enough to clear it,
     * and that view is destroyed right after.
     */
    public static void flushCache(Context context) {
        WebView webView = new WebView(context);
        webView.clearCache(true);
        webView.destroy();
    }
    
    static native void kdHandlePageFinished(int nativeHandle);

    static native void kdHandlePageStarted(int nativeHandle);

    static native void kdHandleReceivedError(int nativeHandle);

    static native boolean kdHandleUrlLoad(int nativeHandle, String url);

    @Override
    public void destroy() {
        // Only a realized view is removed from its parent, and realizing again afterwards adds it
        // anew.
        if(m_IsRealized) {
            ((ViewGroup)getParent()).removeView(this);
            m_IsRealized = false;
            m_ParentWindow = null;
        }
        m_NativeHandle = 0;
        super.destroy();
    }

    /**
     * Returns true when the frame already matched and nothing changed, and false after applying a
     * new frame and requesting layout. Example: passing the same x, y, width and height twice
     * returns false, then true.
     */
    public boolean frameChanged(int x, int y, int width, int height) {
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)getLayoutParams();
        boolean changed = x != layoutParams.x || y != layoutParams.y || width != layoutParams.width || height != layoutParams.height;
        if(changed) {
            layoutParams.x = x;
            layoutParams.y = y;
            layoutParams.width = width;
            layoutParams.height = height;
            requestLayout();
        }
        return !changed;
    }

    public void loadHtml(String data) {
        if(m_LoadingIndicator != null) {
            m_LoadingIndicator.setVisibility(View.VISIBLE);
        }
        loadData(data, "text/html", "utf-8");
    }

    @Override
    public void loadUrl(String url) {
        if(m_LoadingIndicator != null) {
            m_LoadingIndicator.setVisibility(View.VISIBLE);
        }
        super.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the view was realized through a game window, the back key goes to that window
        // instead of to the WebView's own handling. The same routing applies to key multiple and
        // key up.
        if(keyCode == KeyEvent.KEYCODE_BACK && m_ParentWindow != null) {
            return m_ParentWindow.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && m_ParentWindow != null) {
            return m_ParentWindow.onKeyMultiple(keyCode, repeatCount, event);
        }
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && m_ParentWindow != null) {
            return m_ParentWindow.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    public boolean realize(AbsoluteLayout container) {
        if(!m_IsRealized) {
            container.addView(this);
            requestFocus();
            m_IsRealized = true;
        }
        return m_IsRealized;
    }

    public boolean realize(ObvaLioWindow window) {
        m_ParentWindow = window;
        return realize(window.getAbsoluteLayout());
    }

    public String runScript(String expression) throws InterruptedException {
        // Newlines become spaces and single quotes are escaped so the expression fits inside
        // eval('...'); for example a'b becomes eval('a\'b'). An exception in the page reports
        // null.
        String script = "javascript:try{"
            + "KDWebWindow.onScriptResult(eval('" + expression.replace('\n', ' ').replace("'", "\\'") + "'));"
            + "}catch(e){"
            + "console.log(e);"
            + "KDWebWindow.onScriptResult(null);"
            + "}";
        // wait releases this lock and ends when another thread notifies this array or after 2000
        // ms. If no result has been stored by then, the null set just before is returned.
        synchronized(m_ScriptResult) {
            m_ScriptResult[0] = null;
            loadUrl(script);
            m_ScriptResult.wait(2000);
        }
        return m_ScriptResult[0];
    }

    /**
     * The indicator is a hidden child of this view that loadUrl and loadHtml make visible, and
     * disabling it removes it. The return value is simply the requested state.
     */
    public boolean setLoadingIndicatorEnabled(boolean state) {
        if(state) {
            if(m_LoadingIndicator == null) {
                m_LoadingIndicator = new LoadingIndicator(this, getContext());
                m_LoadingIndicator.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0));
                m_LoadingIndicator.setIndeterminate(true);
                m_LoadingIndicator.setVisibility(View.INVISIBLE);
                addView(m_LoadingIndicator);
            }
        }
        else if(m_LoadingIndicator != null) {
            removeView(m_LoadingIndicator);
            m_LoadingIndicator = null;
        }
        return state;
    }
}
