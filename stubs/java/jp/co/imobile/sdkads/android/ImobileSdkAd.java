/*
 * Stand-in for the i-mobile ad SDK, which no registry serves. It has only the members that the app
 * calls, spelled as the app spells them. It shows no ads: it only keeps track of the spots the app
 * registers and starts.
 */
package jp.co.imobile.sdkads.android;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class ImobileSdkAd {

    private static final Set<String> registered = new HashSet<String>();
    private static final Set<String> started = new HashSet<String>();

    public static void registerSpotFullScreen(Activity activity, String publisherId, String mediaId, String spotId) {
        registered.add(spotId);
    }

    public static void start(String spotId) {
        if (registered.contains(spotId)) {
            started.add(spotId);
        }
    }

    public static void showAd(Activity activity, String spotId) {
        // There is no ad network here, so there is nothing to show.
    }

    public static void stopAll() {
        started.clear();
    }

    public static void startAll() {
        started.addAll(registered);
    }

    public static void activityDestory() {
        started.clear();
        registered.clear();
    }
}
