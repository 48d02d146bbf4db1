package com.rendara.android.a;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 *  Stand-in for the ad network's banner, which is not rebuilt here: a plain view that shows a
 *  word in the ad slot, so the slot is seen filled.
 */
public final class AdLoader {

    private AdLoader() {
    }

    public static RelativeLayout createAdView(Context context) {
        TextView banner = new TextView(context);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.rgb(255, 224, 130));
        RelativeLayout layout = new RelativeLayout(context);
        layout.addView(banner, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 48));
        Log.info("ad view created");
        return layout;
    }
}
