/*
 * Checks that a tl looked up through tt.a gives the value passed to its constructor until
 * tt.a(context) has run, then the int committed under its key. A key that was never stored keeps
 * its own given value.
 */
package com.google.android.gms.b;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.android.gms.ads.internal.bd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ttTest {

    @Test
    public void flagIsItsDefaultUntilPreferencesAreLoadedThenTheStoredValue() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the stored 7 is already in place when the flags are
        // loaded.
        bd.l().a(context).edit().putInt("ads_flag", 7).commit();
        tt flags = new tt();
        tl flag = new tl("ads_flag", 3);
        tl unset = new tl("other_flag", 5);

        assertEquals(3, flags.a(flag));
        flags.a(context);
        assertEquals(7, flags.a(flag));
        assertEquals(5, flags.a(unset));
    }
}
