/*
 * Until a(Context) has loaded SharedPreferences into c, reads return supplier.b() directly. After
 * that, each read goes through a tu task passed to all.a. Flag b, guarded by lock a, records
 * whether the load has happened.
 */
package com.google.android.gms.b;

import android.content.Context;
import android.content.SharedPreferences;

@agl
public class tt {

    private final Object a = new Object();
    private boolean b = false;
    SharedPreferences c = null;

    public Object a(tl supplier) {
        synchronized (a) {
            // Before the preferences are loaded the supplier's own value is used
            if (!this.b) {
                return supplier.b();
            }
        }

        tu task = new tu(this, supplier);
        return all.a(task);
    }

    public void a(Context context) {
        synchronized (a) {
            if (!this.b) {
                Context appContext = com.google.android.gms.common.r.h(context);
                // A null application context leaves b false, so a later call can try the load
                // again.
                if (appContext != null) {
                    this.c = com.google.android.gms.ads.internal.bd.l().a(appContext);
                    this.b = true;
                }
            }
        }
    }

}
