/*
 * Stand-in for the Facebook SDK's request runner; no Facebook server is reached. logout clears the
 * session; a request without a valid session fails, and one with a session succeeds with a new id.
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicLong;

public class AsyncFacebookRunner {
    /** Hears how a request ended. */
    public interface RequestListener {
        void onComplete(String response, Object state);

        void onFacebookError(FacebookError e, Object state);
    }

    private static final AtomicLong s_LastId = new AtomicLong();

    private final Facebook m_Facebook;

    public AsyncFacebookRunner(Facebook facebook) {
        m_Facebook = facebook;
    }

    public void logout(Context context, RequestListener listener) {
        // Only token and expiry are cleared, and the listener hears "true" at once.
        m_Facebook.setAccessToken(null);
        m_Facebook.setAccessExpires(0);
        listener.onComplete("true", null);
    }

    public void request(String graphPath, Bundle parameters, String httpMethod, RequestListener listener) {
        // The listener is called on the caller's thread before returning, unlike the SDK, which
        // runs requests on a background thread.
        if (!m_Facebook.isSessionValid()) {
            listener.onFacebookError(new FacebookError("An active access token must be used for " + graphPath), null);
        } else {
            listener.onComplete("{\"id\":\"" + s_LastId.incrementAndGet() + "\"}", null);
        }
    }
}
