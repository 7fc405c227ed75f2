package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;
import android.support.v4.app.ax;

/**
 * Loader callbacks for SignInHubActivity. When the loader finishes, the activity finishes and
 * passes on the result fields it already holds.
 */
class b implements ax {

    final SignInHubActivity a;

    b(SignInHubActivity activity) {
        this.a = activity;
    }

    @Override
    public android.support.v4.a.e a(int id, Bundle args) {
        return new d(this.a, com.google.android.gms.common.api.q.a());
    }

    @Override
    public void a(android.support.v4.a.e loader) {
    }

    @Override
    public void a(android.support.v4.a.e loader, Object data) {
        this.a(loader, (Void) data);
    }

    /**
     * The loader delivers no data, so data is ignored.
     */
    public void a(android.support.v4.a.e loader, Void data) {
        this.a.setResult(this.a.p, this.a.q);
        this.a.finish();
    }

}
