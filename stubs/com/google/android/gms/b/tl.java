/* Stand-in for a Play services ads flag: a key and its default value. */
package com.google.android.gms.b;

import android.content.SharedPreferences;

public class tl {

    private final String key;
    private final Object defaultValue;

    public tl(String key, Object defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public Object b() {
        return defaultValue;
    }

    /** The value stored under the key, or the default when none is. */
    public Object a(SharedPreferences preferences) {
        Object value = preferences.getAll().get(key);
        return value != null ? value : defaultValue;
    }
}
