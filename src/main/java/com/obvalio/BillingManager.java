/*
 * Bridges the app to MarketBillingService: the constructor builds the service with itself as the
 * purchase observer and records at once whether billing is supported. Purchase and restore
 * requests go straight through to the service. Each state the service reports comes back through
 * purchaseStateChanged, which turns the int into a PurchaseState and hands it to
 * onPurchaseStateChange. m_Instance points at the most recently built manager until that manager's
 * destroy clears it.
 */
package com.obvalio;

import android.app.Activity;

import com.android.vending.billing.MarketBillingService;

/**
 * The app's side of in-app billing: asks the billing service whether billing is supported, sends
 * it purchase and restore requests, and hears each purchase state that it reports.
 */
public class BillingManager implements MarketBillingService.PurchaseObserver {
    public enum BillingSupport { UNKNOWN, YES, NO }

    /** The engine gets these states' ordinals. */
    public enum PurchaseState { PURCHASED, CANCELED, REFUNDED }

    /** The app's licensing key from its store listing; none is made here. */
    protected static final String BASE64_PUBLIC_KEY = "PLACEHOLDER_FOR_THE_APP_LICENSING_KEY";

    protected static BillingManager m_Instance;

    protected Activity m_Activity;
    /**
     * The constructor replaces UNKNOWN with YES or NO as soon as the service is built.
     */
    protected BillingSupport m_IsBillingSupported = BillingSupport.UNKNOWN;
    protected MarketBillingService m_Service;

    public BillingManager(Activity activity) {
        m_Activity = activity;
        m_Instance = this;
        m_Service = new MarketBillingService(this);
        m_IsBillingSupported = m_Service.checkBillingSupported() ? BillingSupport.YES : BillingSupport.NO;
    }

    public void destroy() {
        m_Service.unbind();
        // Clears the shared instance only when it is still this one, so destroying an older
        // manager leaves a newer one in place.
        if (m_Instance == this) {
            m_Instance = null;
        }
    }

    public void onPurchaseStateChange(PurchaseState purchaseState, String productId, int quantity, long purchaseTime, String developerPayload) {
        System.out.println("[store] " + productId + ": " + purchaseState);
    }

    public void purchaseStateChanged(int purchaseState, String itemId, long purchaseTime, String developerPayload) {
        // The int is taken as a PurchaseState ordinal (0 purchased, 1 canceled, 2 refunded), and
        // any other value throws ArrayIndexOutOfBoundsException; the quantity passed on is always
        // 1.
        onPurchaseStateChange(PurchaseState.values()[purchaseState], itemId, 1, purchaseTime, developerPayload);
    }

    /** Returns true when the billing service took the request. */
    public boolean requestPurchase(String itemId, String developerPayload) {
        return m_Service.requestPurchase(itemId, developerPayload);
    }

    public void restoreTransactions() {
        m_Service.restoreTransactions();
    }
}
