/*
 * Wraps an Activity so callers can check a() for a support FragmentActivity before calling c().
 * Calling c() on a plain Activity throws ClassCastException, while b() works for either kind.
 */
package com.google.android.gms.b;

import android.app.Activity;

public class ati {

    // Either a plain Activity or a support-library activity
    private Object a;

    public ati(Activity activity) {
        this.a = activity;
    }

    public boolean a() {
        return this.a instanceof android.support.v4.app.FragmentActivity;
    }

    public Activity b() {
        return (Activity) this.a;
    }

    public android.support.v4.app.FragmentActivity c() {
        return (android.support.v4.app.FragmentActivity) this.a;
    }

}
