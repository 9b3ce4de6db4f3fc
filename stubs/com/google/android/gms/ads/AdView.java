// Stand-in for the ad SDK's banner view: no ad service is rebuilt here. It loads nothing and
// stays GONE, so it takes no room in a layout.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
