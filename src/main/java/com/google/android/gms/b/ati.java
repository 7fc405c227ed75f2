package com.google.android.gms.b;

import android.app.Activity;

public class ati {

    // Either a plain Activity or a support-library activity
    private Object a;

    public boolean a() {
        return this.a instanceof android.support.v4.app.u;
    }

    public Activity b() {
        return (Activity) this.a;
    }

    /**
     * Call only when a() returns true; otherwise the cast throws ClassCastException.
     */
    public android.support.v4.app.u c() {
        return (android.support.v4.app.u) this.a;
    }

}
