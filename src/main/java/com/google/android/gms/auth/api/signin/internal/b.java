/*
 * Loader callbacks for a SignInHubActivity: once the loader built in onCreateLoader finishes, the
 * activity sets result code p with data q and closes, and a reset needs no cleanup.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

class b implements LoaderManager.LoaderCallbacks {

    final SignInHubActivity a;

    b(SignInHubActivity activity) {
        this.a = activity;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new d(this.a, com.google.android.gms.common.api.q.a());
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        this.a(loader, (Void) data);
    }

    public void a(Loader loader, Void data) {
        // The result is set before finish so that it is delivered to the caller.
        this.a.setResult(this.a.p, this.a.q);
        this.a.finish();
    }

}
