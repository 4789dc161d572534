// Stand-in for the ad library's ad listener: the stand-in ads never call it.
package com.google.android.gms.ads;

public class c_2 {

    /** The ad was closed. */
    public void D() {
    }

    /** The ad failed to load. */
    public void E(int errorCode) {
    }

    /** The ad loaded. */
    public void T() {
    }
}
