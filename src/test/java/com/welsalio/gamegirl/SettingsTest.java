/*
 * Drives the settings tab of MainActivity, where each list position is a fixed row: 1 user
 * settings, 2 and 3 the contact and notification switches, 4 the block list, 6 the version, 7 and
 * 8 notices, 9 and 21 web pages, 11 to 15 sharing and review, 17 to 19 mail, and 22 withdrawal.
 * openSettings signs in, opens the tab and stores main and settings, which tapRow, row and
 * switchOf read, so it must run before them. The tests check started intents, toasts, stored
 * preferences and server state, including that failed requests leave stored values unchanged.
 */
package com.welsalio.gamegirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Both fields are set by openSettings, or set directly by withdrawingEndsTheAccount, which
     * reaches the tab from My room.
     */
    MainActivity main;
    ListView settings;

    void openSettings(String[] me) {
        Device.signIn(me);
        main = BoardTest.openMain();
        ((LinearLayout) main.findViewById(R.id.menu_footer)).getChildAt(3).performClick();
        Device.settle();
        settings = (ListView) main.findViewById(R.id.listview4);
    }

    /**
     * Clicks the row at that adapter position with no view and returns the activity that click
     * started, or null if it started none.
     */
    Intent tapRow(int position) {
        settings.performItemClick(null, position, position);
        Device.settle();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Builds a fresh row view from the adapter, so a switch read through it reflects the state at
     * the time of the call.
     */
    View row(int position) {
        return settings.getAdapter().getView(position, null, settings);
    }

    Switch switchOf(int position) {
        // The switch is the first child of the row's title_right group.
        return (Switch) ((ViewGroup) row(position).findViewById(R.id.title_right)).getChildAt(0);
    }

    @Test
    public void userSettingsShowTheStoredProfile() {
        String[] me = Device.newAccount("me");
        // Profile values are written to preferences before the tab opens. The four-character
        // password is expected back as four asterisks, and the other values unchanged.
        Device.pref().edit().putString("USER_PASS", "abcd").putString("USER_NAME", "ミカ").putString("USER_AGE", "20代")
                .putString("USER_SEX", "女性").putString("USER_TIME", "2026年12月16日").commit();
        openSettings(me);

        Intent intent = tapRow(1);
        assertEquals(UserSettingActivity.class.getName(), intent.getComponent().getClassName());
        UserSettingActivity activity = Robolectric.buildActivity(UserSettingActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview1);
        String rows = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows += Device.text(list.getAdapter().getView(i, null, list)) + "|";
        }
        for (String shown : new String[] {me[0], "****", "2026年12月16日", "ミカ", "20代", "女性"}) {
            assertTrue(rows, rows.contains(shown));
        }
    }

    @Test
    public void theContactSwitchTurnsFirstMessagesAway() {
        String[] me = Device.newAccount("me");
        String[] owner = Device.newAccount("owner");
        String room = Device.newThread(owner, "1", "contact switch");
        openSettings(me);

        // Turning the switch off stores SWITCH_CORRES false, and the server then answers a first
        // message to this account with a result containing "YN".
        switchOf(2).performClick();
        Device.settle();
        assertEquals("連絡を禁止しました", ShadowToast.getTextOfLatestToast());
        assertFalse(Device.pref().getBoolean("SWITCH_CORRES", true));
        assertTrue(Device.call("add_corres_room.php", "from_id", owner[0], "to_id", me[0], "main_room_id", room,
                "comment", "hi", "uuid", owner[1]).contains("\"YN\""));

        // A second click turns contact back on.
        switchOf(2).performClick();
        Device.settle();
        assertEquals("連絡を許可しました", ShadowToast.getTextOfLatestToast());
        assertTrue(Device.pref().getBoolean("SWITCH_CORRES", false));
    }

    @Test
    public void theNotificationSwitchSilencesPushes() {
        openSettings(Device.newAccount("me"));

        // No settle follows this click: the preference must already be false when the click
        // returns, and a normal push then posts nothing.
        switchOf(3).performClick();

        assertFalse(Device.pref().getBoolean("SWITCH_NOTIF", true));
        assertNull(PushTest.deliver("{\"notification\":\"x\",\"title_normal\":\"t\",\"detail_normal\":\"d\"}"));
    }

    @Test
    public void theBlockListShowsAndForgetsBlockedUsers() {
        String[] me = Device.newAccount("me");
        String[] first = Device.newAccount("first");
        String[] second = Device.newAccount("second");
        openSettings(me);
        Intent intent = tapRow(4);
        assertEquals(BlockListActivity.class.getName(), intent.getComponent().getClassName());
        BlockListActivity empty = Robolectric.buildActivity(BlockListActivity.class, intent).setup().get();
        Device.settle();
        // With no blocks, the list is empty.
        assertEquals(0, ((ListView) empty.findViewById(R.id.listview1)).getAdapter().getCount());

        // Blocks added directly on the server appear in insertion order once the activity is built
        // again.
        Device.call("add_block_list.php", "user_id", me[0], "block_id", first[0], "uuid", me[1]);
        Device.call("add_block_list.php", "user_id", me[0], "block_id", second[0], "uuid", me[1]);
        BlockListActivity activity = Robolectric.buildActivity(BlockListActivity.class, intent).setup().get();
        Device.settle();
        ListView list = (ListView) activity.findViewById(R.id.listview1);
        assertEquals("first", Device.text(list.getAdapter().getView(0, null, list)));
        assertEquals("second", Device.text(list.getAdapter().getView(1, null, list)));

        // Unblocking row 0 removes first: the toast starts with that name, one row remains, and
        // the server record keeps the uuid and lists only second, followed by a newline so that no
        // other block id comes after it.
        unblock(list, 0);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("first"));
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(Device.serverState().contains("user " + me[0] + " uuid=" + me[1]) );
        assertTrue(Device.serverState().contains("corres=Y blocks=" + second[0] + "\n"));
    }

    @Test
    public void theVersionRowShowsTheVersionName() {
        openSettings(Device.newAccount("me"));

        assertTrue(Device.text(row(6)).endsWith("1.0"));
    }

    @Test
    public void theNoticesOpenInAnExpandableList() {
        openSettings(Device.newAccount("me"));

        // Both notice rows open InfoViewActivity with one expandable group and a non-empty child;
        // row 7 holds the release notice and row 8 the maintenance one.
        for (int position : new int[] {7, 8}) {
            Intent intent = tapRow(position);
            InfoViewActivity activity = Robolectric.buildActivity(InfoViewActivity.class, intent).setup().get();
            Device.settle();
            ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandableListView1);
            assertEquals(1, list.getExpandableListAdapter().getGroupCount());
            String group = Device.text(list.getExpandableListAdapter().getGroupView(0, false, null, list));
            String detail = Device.text(list.getExpandableListAdapter().getChildView(0, 0, true, null, list));
            assertTrue(group, position == 7 ? group.contains("バージョン1.0を公開しました") : group.contains("メンテナンス"));
            assertTrue(group, group.contains("-12-"));
            assertFalse(detail.isEmpty());
        }
    }

    @Test
    public void webRowsLoadTheirPages() {
        openSettings(Device.newAccount("me"));

        for (int position : new int[] {9, 21}) {
            Intent intent = tapRow(position);
            WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            WebView web = (WebView) activity.findViewById(R.id.WebView01);
            // The page loaded must be the URL extra, and the header must show the HEADERTITLE
            // extra.
            assertEquals(intent.getStringExtra("URL"), shadowOf(web).getLastLoadedUrl());
            assertEquals(intent.getStringExtra("HEADERTITLE"),
                    Device.text(activity.findViewById(R.id.menu_header_center1)));
        }
        // Each tapRow took the one activity its tap started, so none is left over.
        assertTrue(shadowOf(main).getNextStartedActivity() == null);
    }

    @Test
    public void shareReviewAndMailRowsStartTheirIntents() {
        openSettings(Device.newAccount("me"));

        // Row 11 starts a share link carrying a text query.
        assertTrue(tapRow(11).getDataString().startsWith("http://twitter.com/share?text="));
        // Row 12 starts nothing and shows a toast saying an app is not installed.
        assertNull(tapRow(12));
        assertEquals("LINEがインストールされておりません", ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_SENDTO, tapRow(13).getAction());
        Intent share = tapRow(14);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(Intent.ACTION_VIEW, tapRow(15).getAction());
        // Rows 17 to 19 all open a mail to the same address.
        for (int position = 17; position <= 19; position++) {
            Intent mail = tapRow(position);
            assertEquals("mailto:support@app.example", mail.getDataString());
        }
    }

    @Test
    public void withdrawingEndsTheAccount() {
        String[] me = Device.newAccount("me");
        // The account posts a thread and My room is opened first, so the board and My room hold
        // data that the withdrawal must clear.
        BoardTest.postAs(me, "withdrawn thread");
        Device.signIn(me);
        main = MyRoomTest.openMyRoom(0);
        LinearLayout footer = (LinearLayout) main.findViewById(R.id.menu_footer);
        footer.getChildAt(3).performClick();
        Device.settle();
        settings = (ListView) main.findViewById(R.id.listview4);
        // Splitting on a newline followed by "quit " gives one more piece than there are quit
        // records: with two records the count is 3, so after withdrawal it must grow by exactly
        // one.
        int quits = Device.serverState().split("\nquit ").length;
        int toasts = ShadowToast.shownToastCount();

        // Row 22 asks for confirmation, and the positive button runs the withdrawal.
        tapRow(22);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();

        // Exactly one new toast is shown, the completion message.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("「ゲーム彼女＆ゲーム彼氏」の退会処理が完了しました。"
                + "何かご不明な点や退会理由などがございましたら、メールにてお問い合わせください。"
                + "\nこの度のご利用、誠にありがとうございました。"));
        // USER_ID is cleared locally, and the server record loses its uuid and token and is marked
        // quit.
        assertEquals("", Device.pref().getString("USER_ID", ""));
        String state = Device.serverState();
        assertTrue(state.contains("user " + me[0] + " uuid=null token= quit=true"));
        assertEquals(quits + 1, state.split("\nquit ").length);
        // The board tab is clicked twice before its rows are read, and they must no longer include
        // the withdrawn thread.
        footer.getChildAt(0).performClick();
        footer.getChildAt(0).performClick();
        Device.settle();
        assertFalse(BoardTest.rows(main).toString().contains("withdrawn thread"));
        // In the same way, My room's items must end up empty.
        footer.getChildAt(2).performClick();
        footer.getChildAt(2).performClick();
        Device.settle();
        assertTrue(main.mMyRoomItems.isEmpty());
        // Launching again creates a new 10-character user id that differs from the withdrawn one.
        LaunchTest.launch();
        String next = Device.pref().getString("USER_ID", "");
        assertTrue(next.length() == 10 && !next.equals(me[0]));
    }

    /**
     * Clicks a block-list row, which opens a confirmation dialog, confirms it and settles.
     */
    static void unblock(ListView list, int position) {
        list.performItemClick(null, position, position);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
    }

    @Test
    public void failedSettingRequestsShowAnErrorAndKeepWhatIsStored() {
        String[] me = Device.newAccount("me");
        String[] first = Device.newAccount("first");
        Device.call("add_block_list.php", "user_id", me[0], "block_id", first[0], "uuid", me[1]);
        Device.call("add_block_list.php", "user_id", me[0], "block_id", Device.newAccount("second")[0], "uuid", me[1]);
        openSettings(me);

        // A 500 on the contact switch shows the network toast and undoes the click: the switch
        // stays checked, and neither the preference nor the server record changes.
        Device.failNext("mod_user_info_corres.php", "500");
        Switch contact = switchOf(2);
        contact.performClick();
        Device.settle();
        assertEquals("ネットワークに接続できません。電波の良い場所で再度お試しください", ShadowToast.getTextOfLatestToast());
        assertTrue(contact.isChecked());
        assertTrue(Device.pref().getBoolean("SWITCH_CORRES", true));
        assertTrue(Device.serverState().contains("user " + me[0] + " ") && Device.serverState().contains(" corres=Y blocks=" + first[0]));
        // With no active network the click is refused at once, with no settle, and the switch
        // stays checked; the saved network info is put back afterwards.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        contact = switchOf(2);
        contact.performClick();
        assertTrue(contact.isChecked());
        shadowOf(cm).setActiveNetworkInfo(network);

        Intent blocks = tapRow(4);
        // failNext is set after tapRow so that the block-list load itself fails; a second activity
        // built after recover loads both rows.
        Device.failNext("get_user_info_blocklist.php", "drop");
        BlockListActivity failed = Robolectric.buildActivity(BlockListActivity.class, blocks).setup().get();
        Device.settle();
        Device.recover("get_user_info_blocklist.php");
        assertEquals(ThreadTest.ERROR, ShadowToast.getTextOfLatestToast());
        BlockListActivity activity = Robolectric.buildActivity(BlockListActivity.class, blocks).setup().get();
        Device.settle();
        ListView list = (ListView) activity.findViewById(R.id.listview1);
        // A failed unblock keeps both rows; the retry succeeds and removes first.
        Device.failNext("mod_user_info_blocklist.php", "500");
        unblock(list, 0);
        assertEquals(ThreadTest.ERROR, ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());
        unblock(list, 0);
        assertEquals("first さんをブロックリストから削除しました", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());

        Intent notices = tapRow(7);
        // A failed notice load shows a connection toast different from ThreadTest.ERROR and leaves
        // no groups.
        Device.failNext("get_info_update_for_android.php", "500");
        InfoViewActivity info = Robolectric.buildActivity(InfoViewActivity.class, notices).setup().get();
        Device.settle();
        assertEquals("ネットワークの接続状況を確認して、再度お試し下さい。", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ExpandableListView) info.findViewById(R.id.expandableListView1)).getExpandableListAdapter().getGroupCount());
    }
}
