// Stand-in for the ad library's ad request and its builder; the ad service is not rebuilt.
package com.google.android.gms.ads;

public class e {

    public static class a {
        public e d() {
            return new e();
        }
    }
}
