/*
 * Exercises BillingHelper's static Play services availability check and InAppBillingManager's
 * purchase flow under Robolectric. Posted billing work runs only when the main looper is idled.
 * Every callback is recorded as a string, so each test can compare the exact sequence of results.
 * Availability is remembered between calls, so the tests switch Play services on and off and check
 * when a later call still gives the earlier answer.
 */
package com.norvator.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.norvator.common.billing.iab.Inventory;
import com.norvator.common.billing.iab.Purchase;
import com.norvator.tools.notificationlauncher.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private Activity activity;
    private final List<String> results = new ArrayList<>();
    /**
     * Each result becomes one string, for example "inventory true true" for a success with a
     * non-null inventory, so one assertion can cover the order and the content of all callbacks.
     */
    private final BillingCallback callback = new BillingCallback() {
        @Override
        public void onInventoryResult(boolean result, Inventory inventory) {
            results.add("inventory " + result + " " + (inventory != null));
        }

        @Override
        public void onPurchaseResult(boolean result, Purchase purchase) {
            results.add("purchase " + result + " " + purchase);
        }
    };

    @Before
    public void setUp() throws Exception {
        // The availability checks below depend on static state starting fresh, so it is reset
        // before each test builds its activity.
        TestSupport.resetStatics();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Installing goes through TestSupport; uninstalling removes the com.google.android.gms package
     * from the shadow package manager, so the next check sees it missing.
     */
    private static void setPlayServicesInstalled(boolean installed) {
        if (installed) {
            TestSupport.installPlayServices();
        } else {
            shadowOf(TestSupport.app().getPackageManager()).removePackage("com.google.android.gms");
        }
    }

    @Test
    public void availabilityIsCachedOnceConclusiveAndRecoverableErrorsAreAskedAgain() {
        // With Play services absent the check fails and leaves an error dialog showing. The
        // request code 2356 is the one the activity result calls in the next test use.
        assertFalse(BillingHelper.checkAvailability(activity, 2356));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        setPlayServicesInstalled(true);
        assertTrue(BillingHelper.checkAvailability(activity, 2356));
        // Once a check has succeeded, removing the package no longer changes the answer, because
        // the conclusive result is cached.
        setPlayServicesInstalled(false);
        assertTrue(BillingHelper.checkAvailability(activity, 2356));
    }

    @Test
    public void activityResultDecidesAvailabilityForLaterChecks() {
        // A RESULT_OK answer while Play services are still absent returns false. The next check
        // still fails after installing, so that failure is what later checks use.
        assertFalse(BillingHelper.handleActivityResult(2356, Activity.RESULT_OK, null, activity));
        setPlayServicesInstalled(true);
        assertFalse(BillingHelper.checkAvailability(activity, 2356));

        // A cancelled result is false. The following OK, now with Play services installed, returns
        // true, and that answer is kept for the next check.
        assertFalse(BillingHelper.handleActivityResult(2356, Activity.RESULT_CANCELED, null, activity));
        assertTrue(BillingHelper.handleActivityResult(2356, Activity.RESULT_OK, null, activity));
        assertTrue(BillingHelper.checkAvailability(activity, 2356));
    }

    @Test
    public void onlyOnePurchaseFlowRunsAtATime() {
        InAppBillingManager manager = new InAppBillingManager(activity, "key", callback);
        // Before the looper has run the setup, no purchase can start. Idling then delivers a
        // successful inventory result with a non-null inventory.
        assertFalse(manager.launchPurchaseFlow(activity, "premium", 20002, ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[inventory true true]", results.toString());

        // The second launch is refused while the first flow is still open. Idling ends that flow
        // with failure and a null purchase, after which a new flow may start again.
        assertTrue(manager.launchPurchaseFlow(activity, "premium", 20002, ""));
        assertFalse(manager.launchPurchaseFlow(activity, "premium", 20002, ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("purchase false null", results.get(1));
        assertTrue(manager.launchPurchaseFlow(activity, "premium", 20002, ""));
    }

    @Test
    public void disposedClientReportsFailure() {
        InAppBillingManager manager = new InAppBillingManager(activity, "key", callback);
        // Disposing before setup has finished turns the pending setup into a failed inventory
        // result with no inventory. Activity results are then no longer handled.
        manager.dispose(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[inventory false false]", results.toString());
        assertFalse(manager.handleActivityResult(20002, Activity.RESULT_OK, null));
    }
}
