/* Stand-in for the Play services ad request builder: collects test device ids. */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class f {

    private final List<String> testDevices = new ArrayList<>();

    public f b(String deviceId) {
        testDevices.add(deviceId);
        return this;
    }

    public List<String> a() {
        return Collections.unmodifiableList(new ArrayList<>(testDevices));
    }
}
