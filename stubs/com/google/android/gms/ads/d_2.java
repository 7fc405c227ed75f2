/* Stand-in for the Play services ad constants: the id the emulator counts as a test device. */
package com.google.android.gms.ads;

public class d_2 {

    public static final String a = "EMULATOR";
}
