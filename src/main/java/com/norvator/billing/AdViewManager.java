/*
 * Drives one AdView behind a Google Play services check. initWithActivity shows the ad only when
 * BillingHelper reports the services available, and onActivityResult reloads it once the error
 * dialog's result makes them available. The loaded flag limits the ad to one request unless a
 * reload is asked for, and destroy nulls the view so later calls do nothing.
 */
package com.norvator.billing;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdViewManager {

    private AdView adView = null;
    private Activity activity = null;
    private boolean loaded = false;

    public AdViewManager(AdView adView) {
        super();
        this.adView = adView;
    }

    /**
     * Static and null-safe, so it can also be used without a manager instance.
     */
    public static void loadAd(AdView adView) {
        if (adView != null) {
            // Request built with a fixed list of device ids
            adView.loadAd(new AdRequest.Builder()
                    .addTestDevice("ED6FEAF0FAB7955EEC78B83809100DCF")
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("0E8323230B10593AC7BABD427EA385C4")
                    .addTestDevice("294BA1A78E669A64389F1068A83F0A8E")
                    .addTestDevice("A8D8F31D687993B057F1D15F5A638F76")
                    .addTestDevice("29420A51C039DFA8329CAB1E3004F80C")
                    .addTestDevice("ED5D5782FAEF9BF0C5F2B289CF098A51")
                    .addTestDevice("E93369C61CE320D19A1F06127BA0ECC3")
                    .addTestDevice("7DB165813B963EBE7BF3495A329E1EFE")
                    .addTestDevice("B1F38059C0A0E7C1BB2A95C3F332953A")
                    .build());
        }
    }

    /**
     * Loads the ad on the first call or when reload is true, then resumes the view on every call.
     * Returns false only after destroy has cleared adView.
     */
    private synchronized boolean showAd(boolean reload) {
        boolean retVal = true;
        if (adView != null) {
            if (!loaded || reload) {
                loaded = true;
                AdViewManager.loadAd(adView);
            }
            adView.resume();
        } else {
            retVal = false;
        }
        return retVal;
    }

    public synchronized void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public synchronized void initWithActivity(Activity activity, int requestCode) {
        this.activity = activity;
        // On false no ad is loaded; when the error dialog was shown, onActivityResult retries.
        if (BillingHelper.checkAvailability(activity, requestCode)) {
            showAd(false);
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before initWithActivity there is no activity, so the result is ignored.
        if (activity != null) {
            if (BillingHelper.handleActivityResult(requestCode, resultCode, data, activity)) {
                return showAd(true);
            }
        }
        return false;
    }

    public synchronized void destroy() {
        if (adView != null) {
            adView.destroy();
        }
        adView = null;
    }

}
