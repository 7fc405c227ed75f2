/* Stand-in for the Play services sign-in loader: delivers (no data) once started. */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.support.v4.content.Loader;

import java.util.Set;

class d extends Loader {

    private final Set apiClients;

    d(Context context, Set apiClients) {
        super(context);
        this.apiClients = apiClients;
    }

    @Override
    protected void onStartLoading() {
        deliverResult(null);
    }
}
