// Stand-in for the ad library's interstitial ad: the ad service is not rebuilt, so an ad is never
// loading nor loaded, loads do nothing and no listener is called.
package com.google.android.gms.ads;

import android.content.Context;

public class k {

    public k(Context context) {
    }

    /** Is an ad loaded. */
    public boolean b() {
        return false;
    }

    /** Is an ad loading. */
    public boolean c() {
        return false;
    }

    /** Load request. */
    public void d(e request) {
    }

    /** Listener: never called, as no ad loads. */
    public void e(c_2 listener) {
    }

    /** Ad unit id: unused, as there is no ad service. */
    public void g(String unitId) {
    }

    /** Show: there is never an ad to show. */
    public void j() {
    }
}
