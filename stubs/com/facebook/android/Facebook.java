/*
 * Stand-in for the Facebook SDK's Facebook class; sign-in is not rebuilt here. authorize completes
 * at once with a session made here (a token and an expiry) for the permissions asked, and a dialog
 * completes with its parameters.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.UUID;

public class Facebook {
    /** How long a session made here lasts, in seconds. */
    private static final long SESSION_SECONDS = 60L * 24 * 60 * 60;

    /** Hears how a dialog, or the sign-in, ended. */
    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);
    }

    private final String m_AppId;
    private String m_AccessToken;
    private long m_AccessExpires;

    public Facebook(String appId) {
        m_AppId = appId;
    }

    public String getAccessToken() {
        return m_AccessToken;
    }

    public long getAccessExpires() {
        return m_AccessExpires;
    }

    public void setAccessToken(String token) {
        m_AccessToken = token;
    }

    public void setAccessExpires(long time) {
        m_AccessExpires = time;
    }

    public boolean isSessionValid() {
        return m_AccessToken != null && (m_AccessExpires == 0 || System.currentTimeMillis() < m_AccessExpires);
    }

    /**
     * activity and activityCode are ignored here, while the SDK uses them to start its sign-in for
     * a result.
     */
    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        // The token joins the app id, the permissions and a random UUID, so each authorize gives a
        // new one.
        m_AccessToken = m_AppId + "|" + TextUtils.join(",", permissions) + "|" + UUID.randomUUID();
        // The expiry is in epoch milliseconds, matching isSessionValid, while expires_in is given
        // in seconds.
        m_AccessExpires = System.currentTimeMillis() + SESSION_SECONDS * 1000;
        Bundle values = new Bundle();
        values.putString("access_token", m_AccessToken);
        values.putString("expires_in", Long.toString(SESSION_SECONDS));
        listener.onComplete(values);
    }

    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        listener.onComplete(parameters);
    }
}
