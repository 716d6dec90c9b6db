/*
 * Routes purchases from native code. The item named after the package with .unlock appended is
 * handled locally by package suffix, and every other item goes through the in-app billing requests
 * of BillingManager. Outcomes reach native code through kdStoreEndPurchase with the ordinal of a
 * PurchaseState, and the static helpers ignore a null store.
 */
package com.obvalio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.StrictPolicy;

public class ObvaLioStore extends BillingManager {
    protected int m_NativeHandle;

    protected LicenseChecker m_LicenseChecker;

    protected ObvaLioStore(Activity context, int nativeHandle) {
        super(context);
        m_NativeHandle = nativeHandle;
    }

    public static void beginPurchase(ObvaLioStore store, String itemId) {
        if(store != null) {
            store.beginPurchase(itemId);
        }
    }

    /**
     * Returns false when the item is not the unlock item or the package has neither suffix, and
     * the caller then falls back to billing. Example: in package com.x.full, the item
     * com.x.full.unlock starts a license check.
     */
    private boolean beginUnlockPurchase(String itemId) {
        boolean result = false;
        String unlockId = m_Activity.getPackageName() + ".unlock";
        if(itemId.equals(unlockId)) {
            // This test has to come first, because a name ending in .amzn.full also ends in .full.
            if(m_Activity.getPackageName().endsWith(".amzn.full")) {
                kdStoreEndPurchase(m_NativeHandle, itemId, PurchaseState.PURCHASED.ordinal());
                result = true;
            }
            else if(m_Activity.getPackageName().endsWith(".full")) {
                if (m_LicenseChecker == null) {
                    m_LicenseChecker = new LicenseChecker(m_Activity, new StrictPolicy(), BASE64_PUBLIC_KEY);
                }
                // Returns at once, and the result arrives later through LicenseCallback.
                m_LicenseChecker.checkAccess(new LicenseCallback(this, itemId));
                result = true;
            }
        }
        return result;
    }

    public static ObvaLioStore create(Activity context, int nativeHandle) {
        // An existing m_Instance is returned as is, with its own handle, and the arguments are
        // ignored.
        return (ObvaLioStore)(m_Instance != null ? m_Instance : new ObvaLioStore(context, nativeHandle));
    }

    static native boolean kdStoreEndPurchase(int nativeHandle, String itemId, int result);

    public static void restorePurchases(ObvaLioStore store) {
        if(store != null) {
            store.restorePurchases();
        }
    }

    public void beginPurchase(String itemId) {
        System.out.println("[store] BeginPurchase: " + itemId);
        if (beginUnlockPurchase(itemId)) {
            // All done.
        }
        else if (m_IsBillingSupported == BillingSupport.NO) {
            showMessage(StringUtil.getStringResource("STORE_PURCHASE_UNAVAILABLE"));
        }
        else if (!requestPurchase(itemId, null)) {
            showMessage(StringUtil.getStringResource("STORE_PURCHASE_UNABLE"));
        }
    }

    @Override
    public void destroy() {
        if(m_LicenseChecker != null) {
            m_LicenseChecker.onDestroy();
            m_LicenseChecker = null;
        }
        super.destroy();
        m_NativeHandle = 0;
    }

    @Override
    public void onPurchaseStateChange(PurchaseState purchaseState, String productId, int quantity, long purchaseTime, String developerPayload) {
        super.onPurchaseStateChange(purchaseState, productId, quantity, purchaseTime, developerPayload);
        // Native code hears every state change, but its delivered flag matters only for PURCHASED.
        // There, a refusal throws instead of showing the completion message.
        boolean delivered = kdStoreEndPurchase(m_NativeHandle, productId, purchaseState.ordinal());
        if (purchaseState == PurchaseState.PURCHASED) {
            if (!delivered) {
                throw new RuntimeException("[store] can't deliver product");
            }
            showMessage(StringUtil.getStringResource("STORE_PURCHASE_COMPLETE"));
        }
    }

    public void restorePurchases() {
        String unlockId = m_Activity.getPackageName() + ".unlock";
        if(!beginUnlockPurchase(unlockId)) {
            // Any billing state other than NO tries a restore, not only a confirmed yes.
            if(m_IsBillingSupported != BillingSupport.NO) {
                restoreTransactions();
            }
        }
    }

    protected AlertDialog showMessage(String message) { 
        AlertDialog dialog = new AlertDialog.Builder(m_Activity).create();
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new MessageDismissListener(this));
        dialog.show();
        return dialog;
    }
}
