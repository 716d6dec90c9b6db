/* Stand-in for the licence library's callback: the answer of a licence check. */
package com.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow();

    void dontAllow();
}
