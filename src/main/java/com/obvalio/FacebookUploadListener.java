/*
 * Reports an upload's end with the native handle: 0 on completion, 1 after printing the error; the
 * response text and state are ignored. FacebookTest sees 1 for an upload tried before login.
 */
package com.obvalio;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

/** Tells the engine how a photo upload ended. */
final class FacebookUploadListener implements AsyncFacebookRunner.RequestListener {
    private final ObvaLioFacebook m_Facebook;

    FacebookUploadListener(ObvaLioFacebook facebook) {
        m_Facebook = facebook;
    }

    public void onComplete(String response, Object state) {
        ObvaLioFacebook.kdFacebookEndUpload(m_Facebook.m_NativeHandle, 0);
    }

    public void onFacebookError(FacebookError e, Object state) {
        e.printStackTrace();
        ObvaLioFacebook.kdFacebookEndUpload(m_Facebook.m_NativeHandle, 1);
    }
}
