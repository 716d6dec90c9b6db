/*
 * Checks the store that kdCreateStore hands out. One store is shared until destroyed. A purchase
 * is logged with result 1 until MarketBillingService.markPaid makes its item paid, and with 0
 * after, for restores too. Refusals show a dialog message. Renamed lets a test pose as another
 * package to check the unlock path.
 */
package com.obvalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.android.vending.billing.MarketBillingService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StoreTest extends Launched {
    /** The launcher as a build under another package would have it. */
    public static class Renamed extends KDLauncherActivity {
        /**
         * Static because Robolectric builds the activity, so unlock sets it before building.
         */
        static String s_PackageName;

        @Override
        public String getPackageName() {
            return s_PackageName;
        }
    }

    @After
    public void destroyStore() {
        // m_Instance is static, so a store left alive would reach the next test.
        if (BillingManager.m_Instance != null) {
            BillingManager.m_Instance.destroy();
        }
    }

    @Test
    public void purchasesStayUnpaidUntilPaid() throws Exception {
        launch();
        ObvaLioStore store = m_Activity.kdCreateStore(7);
        // Another handle still gives the same store, and later log lines keep handle 7.
        assertSame(store, m_Activity.kdCreateStore(8));
        store.beginPurchase("coins");
        // 1 equals MarketBillingService.CANCELED and 0 equals PURCHASED.
        assertLogEndsWith("kdStoreEndPurchase 7 coins 1");

        MarketBillingService.markPaid("gems");
        store.beginPurchase("gems");
        assertLogEndsWith("kdStoreEndPurchase 7 gems 0");
        assertMessage("Thank you! Your purchase is complete.");
        store.restorePurchases();
        assertLogEndsWith("kdStoreEndPurchase 7 gems 0");

        // An empty item id is refused, and the user sees a message.
        store.beginPurchase("");
        assertMessage("The purchase could not be started. Please try again later.");
        // Setting the field directly skips asking the service.
        store.m_IsBillingSupported = BillingManager.BillingSupport.NO;
        store.beginPurchase("coins");
        assertMessage("In-app purchases are not available on this device.");

        store.destroy();
        assertNotSame(store, m_Activity.kdCreateStore(9));
    }

    @Test
    public void unlocksThroughTheLicenceCheckOrTheAppStore() throws Exception {
        launch();
        // The two package names must end with different results, 1 and 0.
        assertLogEndsWith(unlock("com.obvalio.full", 10) + " 1");
        assertLogEndsWith(unlock("com.obvalio.amzn.full", 11) + " 0");
    }

    private static String unlock(String packageName, int handle) {
        Renamed.s_PackageName = packageName;
        // get() creates the activity without running its lifecycle; destroying the store lets the
        // next call build a fresh one.
        ObvaLioStore store = Robolectric.buildActivity(Renamed.class).get().kdCreateStore(handle);
        store.beginPurchase(packageName + ".unlock");
        store.destroy();
        return "kdStoreEndPurchase " + handle + " " + packageName + ".unlock";
    }

    private static void assertMessage(String message) {
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
