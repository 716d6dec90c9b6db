/*
 * Adapts the Facebook SDK client for native callers. Each asynchronous dialog, login, logout or
 * photo upload starts here, and its outcome is reported through a static native kdFacebookEnd
 * function keyed by m_NativeHandle. The access token and its expiry live in private shared
 * preferences; the constructor reads them back and saveSession writes them. destroy sets the
 * handle to 0, so later reports carry 0 instead of the old handle.
 */
package com.obvalio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.json.JSONObject;

public class ObvaLioFacebook extends Facebook {
    private static final String SESSION_EXPIRES = "expires_in";
    private static final String SESSION_KEY = "facebook-session";
    private static final String SESSION_TOKEN = "access_token";

    protected Activity m_Context;
    protected int m_NativeHandle;

    public ObvaLioFacebook(Activity context, int nativeHandle, String applicationID) {
        super(applicationID);
        m_Context = context;
        m_NativeHandle = nativeHandle;
        // Set token and expiration from stored values:
        SharedPreferences sharedPreferences = m_Context.getSharedPreferences(SESSION_KEY, Context.MODE_PRIVATE);
        setAccessToken(sharedPreferences.getString(SESSION_TOKEN, null));
        // With nothing stored, the token starts as null and the expiry as 0.
        setAccessExpires(sharedPreferences.getLong(SESSION_EXPIRES, 0));
    }

    static native void kdFacebookEndDialog(int nativeHandle, int result);

    static native void kdFacebookEndLogin(int nativeHandle, int result);

    static native void kdFacebookEndLogout(int nativeHandle, int result);

    static native void kdFacebookEndUpload(int nativeHandle, int result);

    public void destroy() {
        m_NativeHandle = 0;
    }

    /**
     * Every key of the flat JSON object is copied as a string, so {"link":"a","name":"b"} becomes
     * two bundle entries. A parse error reports 1 and the dialog is never opened.
     */
    public void dialogAsync(String action, String paramsJSON) {
        Bundle bundleParams = new Bundle();
        try {
            JSONObject params = new JSONObject(paramsJSON);
            Iterator<String> iterator = params.keys();
            while(iterator.hasNext()) {
                String key = iterator.next();
                bundleParams.putString(key, params.getString(key));
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            kdFacebookEndDialog(m_NativeHandle, 1);
            return;
        }
        dialog(m_Context, action, bundleParams, new FacebookDialogListener(this));  
    }

    public void loginAsync(String paramsJSON) {
        String scopeString = null;
        // Stays empty when the JSON is null, empty or invalid, or has no scope, and authorization
        // still runs with no permissions. A scope of "email,user_photos" becomes two entries.
        String[] permissions = new String[0];
        if(paramsJSON != null && paramsJSON.length() != 0) {
            try {
                JSONObject params = new JSONObject(paramsJSON);
                if(params.has("scope")) {
                    scopeString = params.getString("scope");
                    if(scopeString != null) {
                        permissions = TextUtils.split(scopeString, ",");
                    }
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        authorize(m_Context, permissions, -1, new FacebookAuthListener(this));   
    }

    public void logoutAsync() {
        new AsyncFacebookRunner(this).logout(m_Context, new FacebookLogoutListener(this));
    }

    /** Stores the current token and its expiry where the constructor reads them back. */
    void saveSession() {
        m_Context.getSharedPreferences(SESSION_KEY, Context.MODE_PRIVATE).edit()
            .putString(SESSION_TOKEN, getAccessToken())
            .putLong(SESSION_EXPIRES, getAccessExpires())
            .commit();
    }

    public void uploadPhotoAsync(final int[] argbData, final int stride, final int rows, String description) {
        // stride is used as the bitmap width, so it must be a pixel count, and argbData must hold
        // at least stride times rows values.
        Bitmap bitmap = Bitmap.createBitmap(argbData, stride, rows, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            kdFacebookEndUpload(m_NativeHandle, 1);
        }
        else {                                                         
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // If encoding fails, 1 is reported and nothing is uploaded. On success the PNG bytes
            // are sent as the image parameter.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer)) {
                kdFacebookEndUpload(m_NativeHandle, 1);
            }
            else {
                Bundle parameters = new Bundle();
                parameters.putString("message", description);
                parameters.putByteArray("image", buffer.toByteArray());
                new AsyncFacebookRunner(this).request("me/photos", parameters, "POST", new FacebookUploadListener(this));
                // The bitmap is also saved to the device gallery, titled with the activity title
                // plus the current date and time. This happens as soon as the upload request
                // starts, whatever its outcome.
                MediaStore.Images.Media.insertImage(m_Context.getContentResolver(), bitmap, m_Context.getTitle() + " " + DateUtils.formatDateTime(m_Context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME), description);
            }
        }
    }
}
