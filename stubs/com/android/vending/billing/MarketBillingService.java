/*
 * Stand-in for Google Play's in-app billing service, which is not rebuilt here. It answers unpaid:
 * billing is supported; a purchase request is taken (one with an empty item id is refused) and
 * reported CANCELED; a restore reports nothing. Only a test's own call to markPaid makes an item
 * paid, after which its purchase and a restore report it PURCHASED.
 */
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class MarketBillingService {
    public static final int PURCHASED = 0;
    public static final int CANCELED = 1;

    /** Hears each purchase state that the service reports. */
    public interface PurchaseObserver {
        void purchaseStateChanged(int purchaseState, String itemId, long purchaseTime, String developerPayload);
    }

    private static final Set<String> s_PaidItems = new HashSet<String>();

    private PurchaseObserver m_Observer;

    public MarketBillingService(PurchaseObserver observer) {
        m_Observer = observer;
    }

    /** For tests only: the item counts as paid from now on. */
    public static synchronized void markPaid(String itemId) {
        s_PaidItems.add(itemId);
    }

    public boolean checkBillingSupported() {
        return true;
    }

    public boolean requestPurchase(String itemId, String developerPayload) {
        if (itemId == null || itemId.length() == 0) {
            return false;
        }
        boolean paid;
        synchronized (MarketBillingService.class) {
            paid = s_PaidItems.contains(itemId);
        }
        // The observer hears this before requestPurchase returns, unlike Google Play billing,
        // which reports purchase states later, asynchronously.
        report(paid ? PURCHASED : CANCELED, itemId, developerPayload);
        return true;
    }

    public void restoreTransactions() {
        ArrayList<String> paid;
        synchronized (MarketBillingService.class) {
            paid = new ArrayList<String>(s_PaidItems);
        }
        for (String itemId : paid) {
            report(PURCHASED, itemId, null);
        }
    }

    public void unbind() {
        m_Observer = null;
    }

    private void report(int purchaseState, String itemId, String developerPayload) {
        if (m_Observer != null) {
            m_Observer.purchaseStateChanged(purchaseState, itemId, System.currentTimeMillis(), developerPayload);
        }
    }
}
