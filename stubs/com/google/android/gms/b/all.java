/* Stand-in for a Play services helper: runs a task and returns its result. */
package com.google.android.gms.b;

import java.util.concurrent.Callable;

public class all {

    public static <T> T a(Callable<T> task) {
        try {
            return task.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
