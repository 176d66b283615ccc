/*
 * Simulates push delivery from end to end. A receive broadcast reaches the app's receiver, which
 * must start GCMIntentService while holding a wake lock; the service then runs synchronously, must
 * release the lock and posts notification id 1. The tests check how message fields map to the
 * notification's ticker, title, text and tap intent, including an empty message and an advertising
 * message.
 */
package com.welsalio.gamegirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.welsalio.gamegirl.utility.GCMIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** The push service delivers a message; the app's receiver and service do the rest. */
    static Notification deliver(String message) {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast is addressed by action with the app package as category, and idling the
        // main looper lets the receiver run before the started service is read.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("com.welsalio.gamegirl").putExtra("message", message));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        // handleIntent runs the service's work on this thread, so the lock state and the
        // notification can be checked right after.
        Robolectric.buildIntentService(GCMIntentService.class, started).handleIntent();

        assertFalse(lock.isHeld());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when nothing was posted under id 1, which SettingsTest relies on once
        // notifications are switched off.
        return shadowOf(nm).getNotification(1);
    }

    @Test
    public void aNormalMessageIsPostedAndOpensTheApp() {
        // notification fills the ticker, title_normal the title and detail_normal the text.
        Notification n = deliver("{\"notification\":\"新着コメント\",\"title_normal\":\"ゲーム彼女\","
                + "\"detail_normal\":\"あなたのスレッドにコメントがありました\"}");

        assertEquals("新着コメント", n.tickerText.toString());
        assertEquals("ゲーム彼女", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("あなたのスレッドにコメントがありました", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void anEmptyMessageIsPostedAndOpensTheApp() {
        // An empty payload still posts a notification, with the app's default title.
        Notification n = deliver("");

        assertEquals("ゲーム彼女＆ゲーム彼氏", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void anAdMessageOpensItsLink() {
        // With title_normal empty, the ad fields are used: title_ad as the title and link_ad as
        // the target of an ACTION_VIEW tap intent in place of SplashActivity.
        Notification n = deliver("{\"notification\":\"お知らせ\",\"title_normal\":\"\",\"title_ad\":\"おすすめ\","
                + "\"detail_ad\":\"新しいゲーム\",\"link_ad\":\"http://ad.example/game\"}");

        assertEquals("おすすめ", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("http://ad.example/game", tap.getDataString());
    }
}
