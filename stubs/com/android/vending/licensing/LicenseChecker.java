/*
 * Stand-in for the licence server's client library, which is not served here. No licence server
 * answers, so the policy never sees a licensed response and every check is refused.
 */
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    private final StrictPolicy m_Policy;

    public LicenseChecker(Context context, StrictPolicy policy, String encodedPublicKey) {
        m_Policy = policy;
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        if (m_Policy.allowAccess()) {
            callback.allow();
        } else {
            // Refused at once here, while the library asks the licensing service and answers
            // later.
            callback.dontAllow();
        }
    }

    /** Lets go of the checker; the stand-in holds no connection. */
    public synchronized void onDestroy() {
    }
}
