/*
 * Reports a dialog's end to the engine with the owning Facebook object's native handle: 0 when it
 * completes, 1 after printing a Facebook error. The response bundle is not read.
 */
package com.obvalio;

import android.os.Bundle;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/** Tells the engine how a dialog ended. */
final class FacebookDialogListener implements Facebook.DialogListener {
    private final ObvaLioFacebook m_Facebook;

    FacebookDialogListener(ObvaLioFacebook facebook) {
        m_Facebook = facebook;
    }

    public void onComplete(Bundle values) {
        ObvaLioFacebook.kdFacebookEndDialog(m_Facebook.m_NativeHandle, 0);
    }

    public void onFacebookError(FacebookError e) {
        e.printStackTrace();
        ObvaLioFacebook.kdFacebookEndDialog(m_Facebook.m_NativeHandle, 1);
    }
}
