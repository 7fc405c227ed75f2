/* Stand-in for the Play services sign-in hub: holds the result code and data it finishes with. */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

public class SignInHubActivity extends FragmentActivity {

    int p;
    Intent q;
}
