// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdView): a banner view. No ad ever
// loads into it, so its lifecycle calls have nothing to do.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
