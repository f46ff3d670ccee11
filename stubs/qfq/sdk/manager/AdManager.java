/*
 * Fills the container with an AD view; place is ignored, and onAdClose follows after AD_MILLIS.
 */
package qfq.sdk.manager;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import qfq.sdk.callback.AdCallback;

/** Stand-in for the SDK's ad service: a plain "AD" placeholder that closes after AD_MILLIS. */
public class AdManager {
    public static final long AD_MILLIS = 3000;

    public static void loadAd(Activity activity, String place, ViewGroup container, AdCallback callback) {
        TextView ad = new TextView(activity);
        ad.setText("AD");
        ad.setTextSize(48);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.DKGRAY);
        ad.setGravity(Gravity.CENTER);
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        callback.onAdShow();
        new Handler(Looper.getMainLooper()).postDelayed(callback::onAdClose, AD_MILLIS);
    }
}
