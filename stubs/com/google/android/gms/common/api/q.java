/* Stand-in for the Play services API client registry: no API clients exist here. */
package com.google.android.gms.common.api;

import java.util.Collections;
import java.util.Set;

public class q {

    public static Set a() {
        return Collections.emptySet();
    }
}
