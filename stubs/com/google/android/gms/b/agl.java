/* Stand-in for a Play services marker annotation. */
package com.google.android.gms.b;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface agl {
}
