/*
 * Stand-in for the licence library's strict policy: access only on a licensed response from the
 * licence server, and no such server answers here.
 */
package com.android.vending.licensing;

public class StrictPolicy {
    public boolean allowAccess() {
        return false;
    }
}
