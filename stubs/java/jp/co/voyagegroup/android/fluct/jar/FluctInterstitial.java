/*
 * Stand-in for the fluct interstitial ad SDK, which no registry serves. It has only the members that
 * the app calls, spelled as the app spells them. There is no ad network here, so it never has an ad
 * to show and never calls the callback.
 */
package jp.co.voyagegroup.android.fluct.jar;

import android.content.Context;

public class FluctInterstitial {

    public interface FluctInterstitialCallback {
        void onReceiveAdInfo(int info);
    }

    private FluctInterstitialCallback callback;

    public FluctInterstitial(Context context, String mediaId) {
    }

    public void setFluctInterstitialCallback(FluctInterstitialCallback callback) {
        this.callback = callback;
    }

    public void showIntersitialAd() {
    }
}
