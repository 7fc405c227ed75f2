/*
 * Stand-in for the maker's in-app billing client, which is not available here. It answers unpaid:
 * setup succeeds, the inventory holds only the purchases a test put in with setOwnedSkus, and a
 * purchase flow fails with no purchase. Answers arrive on the main looper, as the store's would.
 */
package com.norvator.common.billing.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class BillingClient {

    private static final Set<String> ownedSkus = new HashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLogging = false;
    private boolean disposed = false;

    public BillingClient(Context context, String base64PublicKey) {
    }

    /** For tests only: the SKUs the user owns from now on (none by default). */
    public static synchronized void setOwnedSkus(String... skus) {
        ownedSkus.clear();
        ownedSkus.addAll(Arrays.asList(skus));
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    private void log(String message) {
        if (debugLogging) {
            Log.d("BillingClient", message);
        }
    }

    private void checkNotDisposed() throws BillingException {
        if (disposed) {
            throw new BillingException("Billing client was disposed");
        }
    }

    public void startSetup(OnSetupFinishedListener listener) {
        log("Starting setup");
        handler.post(() -> listener.onSetupFinished(new BillingResult(0, "Setup successful")));
    }

    public void queryInventory(OnInventoryListener listener) throws BillingException {
        checkNotDisposed();
        Inventory inventory = new Inventory();
        synchronized (BillingClient.class) {
            for (String sku : ownedSkus) {
                inventory.addPurchase(new Purchase(sku));
            }
        }
        log("Inventory holds " + ownedSkus.size() + " purchases");
        handler.post(() -> listener.onQueryInventoryFinished(new BillingResult(0, "Inventory refreshed"), inventory));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnPurchaseFinishedListener listener, String extraData) throws BillingException {
        checkNotDisposed();
        log("Purchase of " + sku + " asked for: no store is reachable");
        handler.post(() -> listener.onPurchaseFinished(new BillingResult(3, "Billing unavailable: " + sku + " not purchased"), null));
    }

    /** No store activity is ever started, so no result belongs to this client. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() throws BillingException {
        disposed = true;
    }
}
