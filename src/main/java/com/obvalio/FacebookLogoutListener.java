/*
 * Handles the logout request's result: on completion the session is saved again, and FacebookTest
 * expects a new ObvaLioFacebook to find no access token afterwards; then the engine gets 0. An
 * error is printed and gives 1.
 */
package com.obvalio;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

/** Forgets the kept session, and tells the engine how the logout ended. */
final class FacebookLogoutListener implements AsyncFacebookRunner.RequestListener {
    private final ObvaLioFacebook m_Facebook;

    FacebookLogoutListener(ObvaLioFacebook facebook) {
        m_Facebook = facebook;
    }

    public void onComplete(String response, Object state) {
        m_Facebook.saveSession();
        ObvaLioFacebook.kdFacebookEndLogout(m_Facebook.m_NativeHandle, 0);
    }

    public void onFacebookError(FacebookError e, Object state) {
        e.printStackTrace();
        ObvaLioFacebook.kdFacebookEndLogout(m_Facebook.m_NativeHandle, 1);
    }
}
