// Stand-in for the ad library's banner view: the ad service is not rebuilt, so no ad ever loads
// and the view stays as the layout leaves it (hidden).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Load request: there is no ad service, so nothing loads and no listener is called. */
    public void b(e request) {
    }

    /** No ad ever loads, so the listener is never called. */
    public void setAdListener(c_2 listener) {
    }
}
