/*
 * Runs a native main loop on the UI thread. The activity is a Runnable that the handler posts
 * again after every kdMainNative call that returns true, and the activity finishes once that call
 * returns false. The first run loads the library and initializes the native side, and a non-null
 * m_CommandLine marks that this has happened. Lifecycle callbacks pause and resume the native side
 * and stop or restart the loop. Native code calls back into the kdCreate and kdShow methods to
 * build windows, web views, stores and dialogs.
 */
package com.obvalio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings.Secure;

import java.util.ArrayList;
import java.util.List;

public class ObvaLioActivity extends KDActivity implements Runnable {
    /**
     * True between onResume and onPause. resumeNative acts only when this flag and window focus
     * are both true, so whichever of the two arrives last triggers the resume.
     */
    protected boolean m_IsActive = false;

    protected String[] m_CommandLine;

    protected void destroyNative() {
        if (kdMainWindow() != null) {
            kdMainWindow().onDestroy();
        }
		while (kdMainNative(m_CommandLine));
        kdShutdownNative();
    }

    protected void initCommandLine() {
        List<String> commandLine = new ArrayList<String>();
        commandLine.add(getPackageName());
        // The metrics are already in landscape order, so 800 by 480 qualifies for -2x and 480 by
        // 320 does not.
        if (m_DisplayMetrics.widthPixels >= 720 && m_DisplayMetrics.heightPixels >= 480) {
            commandLine.add("-2x");
            // Drop the 2x flag when the default size is below the iphone4 size.
            DeviceSizes deviceSizes = new DeviceSizes();
            Integer defaultSize = deviceSizes.get(DeviceSizes.KEY_DEFAULT);
            Integer iphone4Size = deviceSizes.get("iphone4");
            if (defaultSize != null && iphone4Size != null && defaultSize < iphone4Size) {
                commandLine.remove("-2x");
            }
        }
        // Setting this array is what makes isNativeInitialized return true, and it is set before
        // the library is loaded.
        m_CommandLine = commandLine.toArray(new String[commandLine.size()]);
    }

    protected void initNative() {
        initCommandLine();
    	System.loadLibrary("main");
        kdInitNative(
        		m_DisplayMetrics.widthPixels, 
        		m_DisplayMetrics.heightPixels, 
        		m_DisplayMetrics.densityDpi, 
        		kdGetInternalDataPath(), 
        		kdGetInternalCachePath(),
        		kdGetExternalDataPath(),
                Secure.getString(getContentResolver(), Secure.ANDROID_ID));
    }

    protected boolean isNativeInitialized() {
        return m_CommandLine != null;
    }

    ObvaLioFacebook kdCreateFacebook(int nativeHandle, String apiKey) {
        return new ObvaLioFacebook(this, nativeHandle, apiKey);
    }   

    ObvaLioStore kdCreateStore(int nativeHandle) {
        return ObvaLioStore.create(this, nativeHandle);
    }

    ObvaLioWebWindow kdCreateWebWindow(int nativeHandle) {
        return new ObvaLioWebWindow(this, nativeHandle);
    }

    ObvaLioWindow kdCreateWindow(int nativeHandle) {
        ObvaLioWindow window = new ObvaLioWindow(this, nativeHandle);
        // kdMainWindow finds the window again through this id with findViewById.
        window.setId(MAIN_VIEW_ID);
        return window;
    }

    native int kdEventsPendingNative();

    native void kdInitNative(int screenWidth, int screenHeight, int screenDPI, String internalDataPath, String internalCachePath, String externalCachePath, String androidID);

    native boolean kdMainNative(String[] argv);

    ObvaLioWindow kdMainWindow() {
        return (ObvaLioWindow)findViewById(MAIN_VIEW_ID);
    }

    native void kdPauseNative();

    native void kdResumeNative();

    void kdShowMessage(String title, String msg, String[] buttons) {
        MessageDialogClickListener listener = new MessageDialogClickListener(this);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        // Buttons map by index to positive, negative and neutral, and entries past the third are
        // ignored. The dialog cannot be cancelled, so it closes only through a button.
        if(buttons != null) {
            if (buttons.length > 0) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, buttons[0], listener);
            }
            if (buttons.length > 1) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttons[1], listener);
            }
            if (buttons.length > 2) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, buttons[2], listener);
            }
        }
        dialog.show();
    }

    native void kdShowMessageNative(int result);    

    native void kdShutdownNative();

    void kdWebWindowFlushCache() {
        ObvaLioWebWindow.flushCache(this);
    }

    @Override
    protected void onDestroy() {
        if (isNativeInitialized()) {
            destroyNative();
        }
        super.onDestroy();
        // Exiting ends the process after teardown, so a later launch starts with fresh native
        // state.
        System.runFinalization();
        System.exit(0);
    }

    @Override
    protected void onPause() {
        m_IsActive = false;
        if (isNativeInitialized()) {
            pauseNative();
            // Removes every pending post of this Runnable, which stops the loop until onResume
            // posts it again.
            m_Handler.removeCallbacks(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        m_IsActive = true;
        if (isNativeInitialized()) {
            resumeNative();
            m_Handler.post(this);
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        // On the first start native code is not yet initialized, so onResume posts nothing, and
        // this delayed post is what performs initialization.
        m_Handler.postDelayed(this, 1000);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && isNativeInitialized()) {
            resumeNative();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    protected void pauseNative() {
        if (kdMainWindow() != null) {
            kdMainWindow().onFocusChanged(false);
        }
        kdPauseNative();
        // The pending count is read once, so the loop steps exactly that many times, for example
        // three times when three events are queued. This lets native code handle them before the
        // app pauses.
        for(int events = kdEventsPendingNative(); events > 0; events -= 1) {
            kdMainNative(m_CommandLine);
        }
    }

    protected void resumeNative() {
        if (hasWindowFocus() && m_IsActive) {
            kdResumeNative();
            if (kdMainWindow() != null) {
                kdMainWindow().onFocusChanged(true);
            }
        }
    }
    
    public void run() {
        boolean initializing = !isNativeInitialized();
        if (initializing) {
            initNative();
        }
		if (kdMainNative(m_CommandLine)) {
            // Resuming here covers the first run, since onResume ran before native code existed.
            if (initializing && m_IsActive) {
                resumeNative();
            }
			m_Handler.post(this);
		}
		else {
			finish();
		}
    }
}
