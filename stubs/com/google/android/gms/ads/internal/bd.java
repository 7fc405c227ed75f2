/* Stand-in for the Play services ads internals: the preferences the ads flags live in. */
package com.google.android.gms.ads.internal;

import android.content.Context;
import android.content.SharedPreferences;

public class bd {

    private static final bd instance = new bd();

    public static bd l() {
        return instance;
    }

    public SharedPreferences a(Context context) {
        return context.getSharedPreferences("google_ads_flags", Context.MODE_PRIVATE);
    }
}
