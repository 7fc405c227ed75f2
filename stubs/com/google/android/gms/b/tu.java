/* Stand-in for a Play services ads task: reads one flag from the loaded flag preferences. */
package com.google.android.gms.b;

import java.util.concurrent.Callable;

class tu implements Callable<Object> {

    private final tt flags;
    private final tl flag;

    tu(tt flags, tl flag) {
        this.flags = flags;
        this.flag = flag;
    }

    @Override
    public Object call() {
        return flag.a(flags.c);
    }
}
