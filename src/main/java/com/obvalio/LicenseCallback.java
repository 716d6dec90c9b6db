/*
 * Ends the purchase of m_ItemId with the licence check's answer: allow reports
 * PurchaseState.PURCHASED's ordinal (0) and dontAllow reports CANCELED's (1), with the store's
 * native handle. Reordering that enum changes what the engine receives.
 */
package com.obvalio;

import com.android.vending.licensing.LicenseCheckerCallback;

/** Ends the purchase of an unlock item with the licence check's answer. */
final class LicenseCallback implements LicenseCheckerCallback {
    private final ObvaLioStore m_Store;
    private final String m_ItemId;

    LicenseCallback(ObvaLioStore store, String itemId) {
        m_Store = store;
        m_ItemId = itemId;
    }

    public void allow() {
        ObvaLioStore.kdStoreEndPurchase(m_Store.m_NativeHandle, m_ItemId, BillingManager.PurchaseState.PURCHASED.ordinal());
    }

    public void dontAllow() {
        ObvaLioStore.kdStoreEndPurchase(m_Store.m_NativeHandle, m_ItemId, BillingManager.PurchaseState.CANCELED.ordinal());
    }
}
