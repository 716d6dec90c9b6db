/*
 * A SurfaceView that stands in for a native window. It passes surface lifecycle, keys, typed
 * characters, touches, focus and close events to static native methods, each keyed by
 * m_NativeHandle. realize() installs the view as the activity's content, and setSize asks for a
 * fixed surface size. surfaceChanged then records that size, and both onMeasure and onTouchEvent
 * scale by it. Soft-keyboard visibility is tracked from the results of showKeyboard through a
 * ResultReceiver.
 */
package com.obvalio;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

public class ObvaLioWindow extends SurfaceView implements SurfaceHolder.Callback
{
    /**
     * Passed to every native call. destroy() resets it to 0, and later calls still pass that 0.
     */
    protected int m_NativeHandle;
    /**
     * Width and height come only from surfaceChanged. While either one is 0, onMeasure and
     * onTouchEvent do no scaling.
     */
    protected int m_NativeWidth;
    protected int m_NativeHeight;
    /**
     * Guards realize() and destroy() so that the content view is set or cleared only once per
     * transition.
     */
    protected boolean m_IsRealized;
    protected boolean m_IsKeyboardShown;
    protected Surface m_Surface;
    protected boolean m_DoHTCKeyboardWorkaround;
    protected ResultReceiver m_KeyboardResultReceiver;
    
	public ObvaLioWindow(Context context, int nativeWindowHandle)
    {
        super(context);
        
        setFocusableInTouchMode(true);
        
        m_NativeHandle = nativeWindowHandle;
        // The Handler is created on the constructing thread, so results arrive there. Result codes
        // other than shown or hidden leave the flag as it is.
        m_KeyboardResultReceiver = new ResultReceiver(new Handler())
        {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData)
            {
                switch (resultCode)
                {
                    case InputMethodManager.RESULT_SHOWN:
                        m_IsKeyboardShown = true;
                        break;
                    case InputMethodManager.RESULT_HIDDEN:
                        m_IsKeyboardShown = false;
                        break;
                }
            }
        };
        
        SurfaceHolder holder = getHolder();
        
        // Registering this view as the callback is what makes surfaceCreated, surfaceChanged and
        // surfaceDestroyed run.
        holder.addCallback(this);
        holder.setFormat(PixelFormat.RGB_565);
        holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
    }
    
    public void destroy()
    {
        if (m_IsRealized)
        {
            Activity activity = (Activity) getContext();
            
            // Any Throwable from clearing the content view is swallowed, and the view still counts
            // as unrealized afterwards.
            try
            {
                activity.setContentView((View) null);
            }
            catch (Throwable ex)
            { }
            
            m_IsRealized = false;
        }
        
        m_NativeHandle = 0;
    }
    
    public AbsoluteLayout getAbsoluteLayout()
    {
    	return ((KDActivity) getContext()).getAbsoluteLayout();
    }
    
    public boolean isKeyboardShown()
    {
        return m_IsKeyboardShown;
    }
    
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        // Asks the IME for a Done action and no fullscreen extract UI.
        outAttrs.actionId = EditorInfo.IME_ACTION_DONE;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        return new KDInputConnection(this, this, false);
    }
    
    public void onDestroy()
    {
        kdHandleCloseNative(m_NativeHandle);
    }
    
    public void onFocusChanged(boolean gainFocus)
    {
        // Only a focus gain on one of these three board names sets the flag. A focus loss never
        // clears it here.
        if (gainFocus &&
           (Build.BOARD.equals("mecha") ||
            Build.BOARD.equals("shooteru") ||
            Build.BOARD.equals("supersonic")))
        {
            m_DoHTCKeyboardWorkaround = true;
        }
        
        kdHandleFocusChangeNative(m_NativeHandle, gainFocus);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
        // HW keys (must be send before standard processing)
        boolean result = kdHandleKeyEventNative(m_NativeHandle, msg.getAction(), msg.getKeyCode());

        // Special keys
        switch (msg.getKeyCode())
        {
            // Enter sends CR then LF, and Delete sends a backspace. Other keys send a character
            // only if it is nonzero, so keys such as arrows send none. The returned value always
            // comes from the native key call alone.
            case KeyEvent.KEYCODE_ENTER:
                sendCharEvent('\r');
                sendCharEvent('\n');
                break;
            case KeyEvent.KEYCODE_DEL:
                sendCharEvent('\b');
                break;
            default:
                // Typed characters
                int unicodeCharacter = msg.getUnicodeChar();
                if (unicodeCharacter != 0)
                    sendCharEvent(unicodeCharacter);
        }
        return result;
    }
    
    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent msg)
    {
        // Multiple-key events with KEYCODE_UNKNOWN carry a whole string, and each of its chars is
        // sent on. The method returns false in every case.
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN)
        {
            String s = msg.getCharacters();
     
            for (int i = 0; i < s.length(); ++i)
                sendCharEvent(s.charAt(i));
        }
        
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg)
    {
        return kdHandleKeyEventNative(m_NativeHandle, msg.getAction(), msg.getKeyCode());
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // With an unspecified measure spec, getDefaultSize gives the native size; otherwise it
        // gives the spec size.
        int width = getDefaultSize(m_NativeWidth, widthMeasureSpec);
        int height = getDefaultSize(m_NativeHeight, heightMeasureSpec);
        
        if (m_NativeWidth > 0 && m_NativeHeight > 0)
        {
            // Aspect ratio is kept. For example, native 480x320 in 800x480 gives s = min(1.667,
            // 1.5) = 1.5, measuring 720x480. In 500x340, s = 1.042 is reset to 1, so the view
            // stays 480x320.
            float s = Math.min((float) width / m_NativeWidth, (float) height / m_NativeHeight);
        
            // Upscales by less than 10% are not applied; the surface keeps its native size.
            if (s > 1.0f && s < 1.1f)
                s = 1.0f;
            
            width = (int) (m_NativeWidth * s);
            height = (int) (m_NativeHeight * s);
        }
        
        setMeasuredDimension(width, height);
    }
    
    static native boolean kdHandleCharEventNative(int nativeWindowHandle, int unicodeKey);
    static native void    kdHandleCloseNative(int nativeWindowHandle);
    static native void    kdHandleFocusChangeNative(int nativeWindowHandle, boolean gainFocus);
    static native boolean kdHandleKeyEventNative(int nativeWindowHandle, int keyType, int keyCode);
    static native boolean kdHandlePointerEventNative (int nativeWindowHandle, int pid, int type, float x, float y);
    static native void    kdHandleSurfaceReadyNative(int nativeWindowHandle, Surface surface);
    
    @Override
    public boolean onTouchEvent(MotionEvent e) 
    {
        // Pointer index taken from the action bits. For ACTION_POINTER_DOWN on the second pointer,
        // the action is 0x105, so only index 1 is sent.
        int firstPointer = (e.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        int pointerCount = firstPointer + 1;

        // Handle multiple simultaneous pointers
        if (e.getAction() == MotionEvent.ACTION_MOVE)
        {
            firstPointer = 0;
            pointerCount = e.getPointerCount();
        }
        
        for (int i = firstPointer; i < pointerCount; ++i)
        {
            float x = e.getX(i);
            float y = e.getY(i);
            
            if (m_NativeWidth > 0 && m_NativeHeight> 0)
            {
                // Maps view coordinates onto the native surface. With a native width of 480 and a
                // view width of 720, x = 360 becomes 240.
                x *= (float) m_NativeWidth  / getWidth();
                y *= (float) m_NativeHeight / getHeight();
            }
            
            // Stops at the first pointer that native code rejects, and returns false.
            if (!kdHandlePointerEventNative(m_NativeHandle, e.getPointerId(i), e.getAction(), x, y))
                return false;
        }
        
        return true;
    }
    
    /**
    * Return surface 
    **/
    public Surface realize()
    {
        if (!m_IsRealized)
        {   
            Activity activity = (Activity) getContext();
            
            activity.setContentView(this, 
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                             FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            
            requestFocus(); // Make sure we receive key events
            
            m_IsRealized = true;
        }
        
        // m_Surface stays null until surfaceCreated runs, so the first call can return null.
        return m_Surface;
    }
    
    public boolean sendCharEvent(int unicodeKey)
    {
        return kdHandleCharEventNative(m_NativeHandle, unicodeKey); 
    }
    
    public boolean setSize(int width, int height)
    {
        // Returns true only once surfaceChanged has recorded exactly this size. Otherwise it
        // requests the fixed size and returns false, and a later call with the same size succeeds
        // after the surface changes.
        if (width == m_NativeWidth && height == m_NativeHeight)
            return true;
        else
        {
            // Wait for size to be manipulated after the next layout has been done.

            getHolder().setFixedSize(width, height);

            return false;
        }
    }
    
    public void showKeyboard(boolean display)
    {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (display)
        {
            // Showing and hiding both report back through the receiver, which keeps
            // isKeyboardShown up to date.
            imm.showSoftInput(this, 0, m_KeyboardResultReceiver);
        }
        else
        {
            imm.hideSoftInputFromWindow(getWindowToken(), 0, m_KeyboardResultReceiver);
        }
    }
    
    public void surfaceChanged(SurfaceHolder holder, int format, 
                               int width, int height) 
    {
        m_NativeWidth = width;
        m_NativeHeight = height;
        // A new layout makes onMeasure rescale to the new native size.
        requestLayout();
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
        m_Surface = holder.getSurface();
        // Native code gets the surface on creation here, and gets null from surfaceDestroyed.
        kdHandleSurfaceReadyNative(m_NativeHandle, m_Surface);
    }
    
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        m_Surface = null;
        kdHandleSurfaceReadyNative(m_NativeHandle, m_Surface);
    }
}
