/*
 * Covers starting the app from SplashActivity: launch builds the splash, waits until it finishes,
 * checks that it started MainActivity, builds that from the same intent and settles. The tests
 * vary what the device holds beforehand (no network, an earlier account, queued server failures,
 * or pending chat activity) and check the stored preferences, the server's recorded state and the
 * board.
 */
package com.welsalio.gamegirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    static MainActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishes only after it has started the next screen, so the started intent is
        // read after this wait.
        Device.waitFor("the splash to hand on", splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Device.settle();
        return main;
    }

    @Test
    public void withoutNetworkTheSplashStillOpensTheBoard() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        MainActivity main = launch();

        // With no network no account is stored, yet the board list is the view shown.
        assertEquals("", Device.pref().getString("USER_ID", ""));
        ViewFlipper lists = (ViewFlipper) main.findViewById(R.id.listview_switcher);
        assertEquals(R.id.listview1, lists.getCurrentView().getId());
    }

    @Test
    public void failedRequestsAtLaunchShowAnErrorAndAReloadRecovers() {
        String[] me = Device.newAccount("me");
        BoardTest.postAs(me, "shown after a reload");
        Device.signIn(me);
        Device.pref().edit().putBoolean("PRE_DEVICE_TOKEN_FLAG", true).commit();
        // Three launch requests are made to fail: two with status 500 and the board request with
        // no answer at all.
        Device.failNext("check_update.php", "500");
        Device.failNext("add_device_token.php", "500");
        Device.failNext("get_main_room.php", "drop");

        MainActivity main = launch();
        // Recovering only after launch keeps the dropped board request failed while letting the
        // reload below succeed.
        Device.recover("get_main_room.php");
        assertEquals(ThreadTest.ERROR, ShadowToast.getTextOfLatestToast());
        assertTrue(main.mRoomItems.isEmpty());
        ((LinearLayout) main.findViewById(R.id.menu_header_left1)).getChildAt(0).performClick();
        Device.settle();
        assertFalse(main.mRoomItems.isEmpty());

        // The same drop-then-retry sequence for the my-room tab: the first tap shows the error,
        // the second loads the single thread this account posted.
        Device.failNext("get_my_main_room.php", "drop");
        LinearLayout footer = (LinearLayout) main.findViewById(R.id.menu_footer);
        footer.getChildAt(2).performClick();
        Device.settle();
        Device.recover("get_my_main_room.php");
        assertEquals(ThreadTest.ERROR, ShadowToast.getTextOfLatestToast());
        footer.getChildAt(2).performClick();
        Device.settle();
        assertEquals(1, main.mMyRoomItems.size());
    }

    @Test
    public void firstLaunchCreatesAnAccountAndOpensTheBoard() {
        // No signIn, so the preferences are empty and the launch registers a new account.
        MainActivity main = launch();

        String userId = Device.pref().getString("USER_ID", "");
        String uuid = Device.pref().getString("UUID", "");
        // The stored id is ten letters or digits, the same length Device.newAccount cuts from a
        // reply.
        assertTrue(userId.matches("[0-9A-Za-z]{10}"));
        assertFalse(Device.pref().getString("ID_NUMBER", "").isEmpty());
        assertTrue(Device.pref().getString("USER_TIME", "").endsWith("日"));
        // The server records the user under the same id and uuid the app saved.
        assertTrue(Device.serverState().contains("user " + userId + " uuid=" + uuid));
        assertFalse(main.mRoomItems.isEmpty());
        // Neither account creation nor the board fetch went over plain http.
        assertFalse(Device.inTheClear("add_new_account.php") || Device.inTheClear("get_main_room.php"));
    }

    @Test
    public void aRegisteredDeviceTokenReachesTheServer() {
        String[] me = Device.newAccount("me");
        Device.signIn(me);

        launch();

        // The token reaches the preferences only after launch has settled, so the test waits for
        // it before checking the server.
        Device.waitFor("the token", () -> !Device.pref().getString("DEVICE_TOKEN", "").isEmpty());
        String token = Device.pref().getString("DEVICE_TOKEN", "");
        // The trailing space makes the match end exactly at the stored token.
        assertTrue(Device.serverState().contains("user " + me[0] + " uuid=" + me[1] + " token=" + token + " "));
    }

    @Test
    public void newCommentsAndMessagesMarkMyRoomUntilOpened() {
        String[] me = Device.newAccount("me");
        String[] other = Device.newAccount("other");
        String mine = Device.newThread(me, "2", "my thread");
        String theirs = Device.newThread(other, "4", "their thread");
        // Three kinds of activity for me: a reply in my thread, my comment in the other thread,
        // and a corres room the other user opens to me.
        Device.call("add_main_chat.php", "user_id", other[0], "uuid", other[1], "room_id", mine, "comment", "hi");
        Device.call("add_main_chat.php", "user_id", me[0], "uuid", me[1], "room_id", theirs, "comment", "hello");
        Device.call("add_corres_room.php", "from_id", other[0], "to_id", me[0], "main_room_id", theirs,
                "comment", "let's play", "uuid", other[1]);
        Device.signIn(me);

        MainActivity main = launch();

        // signIn wrote neither push flag, so the launch itself set both.
        assertTrue(Device.pref().getBoolean("PUSH_FOR_MYCHATROOM", false));
        assertTrue(Device.pref().getBoolean("PUSH_FOR_MYCORRESROOM", false));
        LinearLayout footer = (LinearLayout) main.findViewById(R.id.menu_footer);
        ImageView myRoomTab = (ImageView) footer.getChildAt(2);
        // A layered drawable rather than a plain one marks the my-room tab as having news.
        assertTrue(myRoomTab.getDrawable() instanceof LayerDrawable);
        myRoomTab.performClick();
        Device.settle();
        LinearLayout segments = (LinearLayout) main.findViewById(R.id.menu_header_sub_segment3);
        // Segments 0 and 2 show their new images while neither has been opened.
        assertEquals(R.drawable.myroom_btn01_on_new, shadowOf(((ImageView) segments.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.myroom_btn03_off_new, shadowOf(((ImageView) segments.getChildAt(2)).getDrawable()).getCreatedFromResId());

        // Opening segment 2 clears only the corres-room flag; the chat flag stays set.
        segments.getChildAt(2).performClick();
        Device.settle();

        assertFalse(Device.pref().getBoolean("PUSH_FOR_MYCORRESROOM", true));
        assertTrue(Device.pref().getBoolean("PUSH_FOR_MYCHATROOM", false));
        assertEquals(R.drawable.myroom_btn03_on, shadowOf(((ImageView) segments.getChildAt(2)).getDrawable()).getCreatedFromResId());
    }
}
