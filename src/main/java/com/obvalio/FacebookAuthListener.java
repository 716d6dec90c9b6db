/*
 * Handles the login dialog's result: success saves the session first, so the token is already
 * stored when the engine hears of it, and an error is printed. The engine gets the Facebook
 * object's native handle with 0 for success or 1 for an error.
 */
package com.obvalio;

import android.os.Bundle;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/** Keeps the session that a login made, and tells the engine how the login ended. */
final class FacebookAuthListener implements Facebook.DialogListener {
    private final ObvaLioFacebook m_Facebook;

    FacebookAuthListener(ObvaLioFacebook facebook) {
        m_Facebook = facebook;
    }

    public void onComplete(Bundle values) {
        m_Facebook.saveSession();
        ObvaLioFacebook.kdFacebookEndLogin(m_Facebook.m_NativeHandle, 0);
    }

    public void onFacebookError(FacebookError e) {
        e.printStackTrace();
        ObvaLioFacebook.kdFacebookEndLogin(m_Facebook.m_NativeHandle, 1);
    }
}
