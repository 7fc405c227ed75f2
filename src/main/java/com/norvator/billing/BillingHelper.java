/*
 * Caches, in static fields shared by all callers, whether Google Play services can be used, so the
 * check runs once per process unless the user is asked to fix it. checkAvailability performs the
 * first check and may show the error dialog, and handleActivityResult then records the outcome of
 * that dialog.
 */
package com.norvator.billing;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesUtil;

public class BillingHelper {

    private static Object lock = new Object();
    private static boolean checked = false;
    private static boolean available = false;

    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        boolean retVal = true;
        // Anything but RESULT_OK caches the services as unavailable, so later checks return false
        // without asking again.
        if (resultCode == Activity.RESULT_OK) {
            // 0 means Google Play services are usable
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == 0) {
                available = true;
                checked = true;
            } else {
                available = false;
                checked = true;
                retVal = false;
            }
        } else {
            available = false;
            checked = true;
            retVal = false;
        }
        return retVal;
    }

    public static boolean checkAvailability(Activity activity, int requestCode) {
        boolean retVal = true;
        synchronized (lock) {
            if (!checked) {
                int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
                if (errorCode == 0) {
                    available = true;
                    checked = true;
                } else {
                    // A recoverable error gets a dialog and is checked again later
                    if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
                        GooglePlayServicesUtil.getErrorDialog(errorCode, activity, requestCode).show();
                        retVal = false;
                    } else {
                        // Unrecoverable errors are cached, so the dialog is not offered again.
                        available = false;
                        checked = true;
                        retVal = false;
                    }
                }
            } else {
                // Later calls return the cached answer without querying.
                retVal = available;
            }
        }
        return retVal;
    }
}
