/* Stand-in for a Play services helper: the application context of a context. */
package com.google.android.gms.common;

import android.content.Context;

public class r {

    public static Context h(Context context) {
        return context.getApplicationContext();
    }
}
