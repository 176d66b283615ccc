/*
 * Exercises the main board through MainActivity with real server calls: accounts and threads are
 * created through Device as other users would create them, the app is signed in by writing its
 * preferences, and assertions read rows back as joined text. openMain, rows and postAs are
 * helpers, and postAs is also used from LaunchTest.
 */
package com.welsalio.gamegirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welsalio.gamegirl.model.RoomItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    /**
     * Builds MainActivity with no intent and settles, so the first board request has finished
     * before the test looks at rows.
     */
    static MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.settle();
        return main;
    }

    /**
     * Starts at adapter position 1, so rows.get(0) is position 1 and rows.get(n) is position n +
     * 1; each row's texts come joined by spaces.
     */
    static List<String> rows(MainActivity main) {
        ListView board = (ListView) main.findViewById(R.id.listview1);
        List<String> rows = new ArrayList<String>();
        for (int i = 1; i < board.getAdapter().getCount(); i++) {
            rows.add(Device.text(board.getAdapter().getView(i, null, board)));
        }
        return rows;
    }

    /**
     * Every thread posted here goes to category "5", which the first test expects to see labelled
     * マインクラフト.
     */
    static String postAs(String[] account, String comment) {
        return Device.newThread(account, "5", comment);
    }

    @Test
    public void theBoardListsThreadsNewestFirstAndOpensATappedOne() {
        String[] me = Device.newAccount("me");
        String[] other = Device.newAccount("たろう");
        String theirs = postAs(other, "board browse theirs");
        // Closes the other user's room, so its item's live flag reads false below.
        Device.call("close_main_room.php", "room_id", theirs, "uuid", other[1]);
        // Posted after the other thread, so a newest-first board puts it above.
        postAs(me, "board browse mine");
        Device.signIn(me);

        MainActivity main = openMain();

        List<String> rows = rows(main);
        // The regex pins an own row: category label, reply count 0, comment, a minutes-ago age,
        // and 自分 at the end, where another user's row ends with that user's name.
        assertTrue(rows.get(0), rows.get(0).matches("マインクラフト 返信数 : 0 board browse mine \\d+分前 .*自分"));
        assertTrue(rows.get(1), rows.get(1).contains("board browse theirs") && rows.get(1).endsWith("たろう"));
        // Adapter position p shows mRoomItems[p - 1], so index 1 is the row checked in
        // rows.get(1).
        assertFalse(main.mRoomItems.get(1).getLiveFlag());
        ListView board = (ListView) main.findViewById(R.id.listview1);
        // Position 2 is rows.get(1), the other user's thread, so the chat opens with that
        // RoomItem.
        board.performItemClick(board.getChildAt(2), 2, 2);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MainChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(theirs, ((RoomItem) opened.getSerializableExtra("ROOMITEM")).getRoomId().toString());
    }

    @Test
    public void theRefreshIconAPullAndASecondTabTapReloadTheBoard() {
        String[] me = Device.newAccount("me");
        Device.signIn(me);
        MainActivity main = openMain();

        // Each stage posts from a fresh account after the board has loaded, so only a working
        // reload can bring that comment to row 0; the first is triggered by the first icon in the
        // left header.
        postAs(Device.newAccount("a"), "refreshed by the icon");
        ((LinearLayout) main.findViewById(R.id.menu_header_left1)).getChildAt(0).performClick();
        Device.settle();
        assertTrue(rows(main).get(0).contains("refreshed by the icon"));

        postAs(Device.newAccount("b"), "refreshed by a pull");
        ListView board = (ListView) main.findViewById(R.id.listview1);
        long t = SystemClock.uptimeMillis();
        // A drag at the top of the list from y 5 to y 300, down, move and up over 200 ms, forms
        // the pull gesture.
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 300, 0));
        Device.settle();
        assertTrue(rows(main).get(0).contains("refreshed by a pull"));

        // Tapping the first footer tab while already on the board reloads it.
        postAs(Device.newAccount("c"), "refreshed by the tab");
        ((LinearLayout) main.findViewById(R.id.menu_footer)).getChildAt(0).performClick();
        Device.settle();
        assertTrue(rows(main).get(0).contains("refreshed by the tab"));
    }

    @Test
    public void reachingTheBottomShowsMoreAndThenFetchesTheNextPage() {
        // 230 threads from distinct accounts give more than nine pages of 25.
        for (int i = 0; i < 230; i++) {
            postAs(Device.newAccount("p" + i), "page filler " + i);
        }
        Device.signIn(Device.newAccount("me"));
        MainActivity main = openMain();
        // The first request brings one page of 25.
        assertEquals(25, main.mRoomItems.size());

        ListView board = (ListView) main.findViewById(R.id.listview1);
        // Scrolling to the top first makes each trip to the last row a new arrival at the bottom;
        // each arrival adds one page, so sizes run 50, 75, up to 225 over eight passes.
        for (int shown = 50; shown <= 225; shown += 25) {
            board.setSelection(0);
            Device.settle();
            board.setSelection(board.getAdapter().getCount() - 1);
            Device.settle();
            assertEquals(shown, main.mRoomItems.size());
        }
        List<Integer> numbers = new ArrayList<Integer>();
        for (RoomItem item : main.mRoomItems) {
            numbers.add(Integer.valueOf(item.getNumber().toString()));
        }
        // Thread numbers must strictly decrease across all loaded pages, so pages join without
        // repeats or reordering.
        for (int i = 1; i < numbers.size(); i++) {
            assertTrue(numbers.get(i) < numbers.get(i - 1));
        }
    }

    @Test
    public void theSearchShowsOnlyThreadsMatchingEveryCheckedCondition() {
        String[] teen = Device.newAccount("teen");
        // teen gets age 10 and twenties age 20; both threads are in category "6" and mention GTA,
        // so only the age condition can tell them apart.
        Device.call("mod_user_info_age.php", "user_id", teen[0], "uuid", teen[1], "user_age", "10");
        String[] twenties = Device.newAccount("twenties");
        Device.call("mod_user_info_age.php", "user_id", twenties[0], "uuid", twenties[1], "user_age", "20");
        Device.newThread(teen, "6", "search target GTA");
        Device.newThread(twenties, "6", "search other GTA");
        Device.signIn(Device.newAccount("me"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Device.settle();

        ((LinearLayout) main.findViewById(R.id.menu_header_sub_segment1)).getChildAt(1).performClick();
        // The second segment of the sub header opened SearchActivity; pausing and stopping the
        // controller puts the board in the background while search is shown.
        controller.pause().stop();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview1);
        ImageView clear = (ImageView) ((LinearLayout) activity.findViewById(R.id.menu_header_center1)).getChildAt(0);
        ImageView decide = (ImageView) ((LinearLayout) activity.findViewById(R.id.menu_header_right1)).getChildAt(0);

        // Clearing unchecks every condition, so deciding is refused with the toast below and the
        // search stays open.
        clear.performClick();
        decide.performClick();
        assertEquals("検索ワード以外の各項目の条件に1つ以上チェックしてください。", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // These positions are counted with section headers included, as the adapter's preference
        // keys are; afterwards position 6 is drawn with the check mark.
        for (int position : new int[] {6, 13, 20, 21, 22, 24, 25, 27, 28}) {
            list.performItemClick(list.getChildAt(position), position, position);
        }
        assertEquals(R.drawable.checkmark, shadowOf(((ImageView) list.getAdapter().getView(6, null, list)
                .findViewById(R.id.list_item_entry_drawable)).getDrawable()).getCreatedFromResId());
        EditText words = (EditText) ((LinearLayout) activity.findViewById(R.id.menu_header_searchview)).getChildAt(0);
        words.setText("GTA");
        words.onEditorAction(EditorInfo.IME_ACTION_DONE);
        decide.performClick();
        assertTrue(activity.isFinishing());
        // Restarting and resuming the same controller returns to the board, which then shows the
        // search result.
        controller.restart().resume();
        Device.settle();

        List<String> rows = rows(main);
        assertTrue(rows.toString(), rows.size() >= 1);
        for (String row : rows) {
            // Every remaining row must carry both GTA and the ～10代 age label, which excludes the
            // twenties account's thread.
            assertTrue(row, row.contains("GTA") && row.contains("～10代"));
        }
        assertTrue(rows.toString().contains("search target GTA"));

        ((LinearLayout) main.findViewById(R.id.menu_header_sub_segment1)).getChildAt(0).performClick();
        // The first segment, tapped above, shows the board without conditions, where the other GTA
        // thread appears again.
        Device.settle();
        assertTrue(rows(main).toString().contains("search other GTA"));
    }

    @Test
    public void postingAThreadPutsItOnTheBoard() {
        String[] me = Device.newAccount("poster");
        Device.signIn(me);
        MainActivity main = openMain();
        ((LinearLayout) main.findViewById(R.id.menu_footer)).getChildAt(1).performClick();
        Intent input = shadowOf(main).getNextStartedActivity();
        assertEquals(MainInputActivity.class.getName(), input.getComponent().getClassName());
        MainInputActivity activity = Robolectric.buildActivity(MainInputActivity.class, input).setup().get();
        EditText text = (EditText) ((LinearLayout) activity.findViewById(R.id.input_area_base_text)).getChildAt(0);
        ImageView send = (ImageView) ((LinearLayout) activity.findViewById(R.id.input_menu_sendview)).getChildAt(0);

        // Whitespace alone counts as empty, so sending is refused with the toast.
        text.setText("   ");
        send.performClick();
        assertEquals("内容を入力してください", ShadowToast.getTextOfLatestToast());

        ((LinearLayout) activity.findViewById(R.id.input_area_category2_2)).getChildAt(0).performClick();
        // The category chosen above is labelled PSO on the board, as the row check below shows.
        text.setText("a new thread about PSO");
        send.performClick();
        Device.settle();
        assertEquals("スレッドを作成しました", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        ((LinearLayout) main.findViewById(R.id.menu_header_left1)).getChildAt(0).performClick();
        Device.settle();
        assertTrue(rows(main).get(0), rows(main).get(0).startsWith("PSO 返信数 : 0 a new thread about PSO"));
        // The thread was created without a plain http request to add_main_room.php.
        assertFalse(Device.inTheClear("add_main_room.php"));

        // A second input screen right after the first post is refused, and its toast starts with
        // the message checked below.
        MainInputActivity again = Robolectric.buildActivity(MainInputActivity.class).setup().get();
        ((EditText) ((LinearLayout) again.findViewById(R.id.input_area_base_text)).getChildAt(0)).setText("too soon");
        ((LinearLayout) again.findViewById(R.id.input_menu_sendview)).getChildAt(0).performClick();
        Device.settle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("連続投稿はできません。"));
    }

    @Test
    public void aTabTappedWhileTheBoardLoadsGetsItsOwnList() throws InterruptedException {
        String[] me = Device.newAccount("me");
        postAs(me, "reloaded while I left");
        Device.signIn(me);
        MainActivity main = openMain();
        int toasts = ShadowToast.shownToastCount();

        // Queues "slow" for the next board request; the 500 ms sleep lets the refresh start before
        // the my-room tab is tapped.
        Device.failNext("get_main_room.php", "slow");
        ((LinearLayout) main.findViewById(R.id.menu_header_left1)).getChildAt(0).performClick();
        Thread.sleep(500);
        ((LinearLayout) main.findViewById(R.id.menu_footer)).getChildAt(2).performClick();
        Device.settle();

        // No new toast may appear, so neither of the overlapping requests reported an error.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(rows(main).get(0).contains("reloaded while I left"));
        // The my-room list holds exactly the one thread this account posted.
        assertEquals(1, main.mMyRoomItems.size());
    }

    @Test
    public void backAsksBeforeLeaving() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Device.settle();

        // Back opens a confirmation dialog instead of finishing.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Device.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button only dismisses the dialog and keeps the board.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.settle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Device.settle();
        // Recreating while the dialog is up replaces the activity, so main is fetched again and
        // the positive button of the newest dialog must finish the new instance.
        controller.recreate();
        Device.settle();
        main = controller.get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theAdButtonsAndLifecycleLeaveTheBoardWorking() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Device.settle();

        ((LinearLayout) main.findViewById(R.id.menu_header_right1)).getChildAt(0).performClick();
        // After the first right header button, back and then the neutral choice of the back dialog
        // must leave the board open, and pause then resume must not clear its rows.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Device.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Device.settle();
        controller.pause().resume();

        assertFalse(main.isFinishing());
        assertFalse(main.mRoomItems.isEmpty());
        // Tears the activity down so it does not outlive the test.
        controller.pause().stop().destroy();
    }
}
