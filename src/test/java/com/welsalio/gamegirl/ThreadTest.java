/*
 * Drives the thread screen end to end under Robolectric against the server behind Device.call.
 * Each test first builds accounts, threads and comments directly on that server, then signs the
 * app in as one account by writing its preferences. It opens the board and taps the thread's row,
 * then builds the chat screen from the intent that tap started. Helpers read rows back as text,
 * tap row icons and confirm their dialogs, type into the footer and send, or pull the list to
 * reload. Each step that starts network work ends in Device.settle, so its results are on screen
 * before the toasts, rows and server dump are checked.
 */
package com.welsalio.gamegirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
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
public class ThreadTest {

    /**
     * Kept in fields so backToBoard can bring back the same board after openThread paused and
     * stopped it; main also gives the tests mRoomItems to inspect.
     */
    ActivityController<MainActivity> mainController;
    MainActivity main;

    /** Opens the thread from its board row, as a user does. */
    MainChatActivity openThread(String roomId) {
        // setup() takes the board through create, start and resume, and settle waits for its first
        // load so mRoomItems is filled before the search below.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        Device.settle();
        int position = 0;
        // There is no bound check, so a room missing from mRoomItems (for instance one hidden by a
        // block) makes this loop run past the end and fail in get rather than in an assertion.
        while (!main.mRoomItems.get(position).getRoomId().toString().equals(roomId)) {
            position++;
        }
        ListView board = (ListView) main.findViewById(R.id.listview1);
        // The list's row 0 is the pull-to-refresh header, so board item k sits at list position k
        // + 1; the room at index 0 is clicked at position 1.
        board.performItemClick(null, position + 1, position + 1);
        // Robolectric records started activities instead of launching them; this takes the intent
        // the click produced, so the chat screen is built with the extras the board put on it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Pausing and stopping the board mirrors it going behind the chat screen, so backToBoard
        // can later restart it and run its onStart reload.
        mainController.pause().stop();
        MainChatActivity thread = Robolectric.buildActivity(MainChatActivity.class, intent).setup().get();
        Device.settle();
        return thread;
    }

    /** Back to the board, which MainActivity redraws in onStart. */
    void backToBoard() {
        // restart() runs onRestart and onStart, where the board reloads, and settle waits for that
        // reload before the tests read mRoomItems.
        mainController.restart().resume();
        Device.settle();
    }

    /**
     * Reads the comments only: adapter position 0 is the refresh header and 1 is the thread's
     * post, so index 0 of the result is the first comment. Each row is built fresh with getView,
     * so it reflects the adapter's current data even when the list has not been laid out.
     */
    static List<String> rows(MainChatActivity thread) {
        ListView list = (ListView) thread.findViewById(R.id.listview1);
        List<String> rows = new ArrayList<String>();
        for (int i = 2; i < list.getAdapter().getCount(); i++) {
            rows.add(Device.text(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** An icon of the row at that position (0 is the post): left 0 deletes; right 0, 1, 2 contact, report, block. */
    static View icon(MainChatActivity thread, int position, int container, int index) {
        ListView list = (ListView) thread.findViewById(R.id.listview1);
        // position + 1 skips the header, so position 0 reaches the post at adapter position 1 and
        // position 1 reaches the first comment.
        View view = list.getAdapter().getView(position + 1, null, list);
        return ((LinearLayout) view.findViewById(container)).getChildAt(index);
    }

    static void tapAndConfirm(View icon) {
        // An icon without a background counts as not shown for that row, so the test fails here
        // instead of on a missing dialog below.
        assertNotNull("the icon shows", icon.getBackground());
        icon.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
    }

    /** Types into a chat screen's footer box and taps send. */
    static void send(Activity thread, String comment) {
        // The footer's first child is the input bar: every EditText in it gets the comment, and
        // its last child is taken as the send button.
        LinearLayout bar = (LinearLayout) ((LinearLayout) thread.findViewById(R.id.menu_footer)).getChildAt(0);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof EditText) {
                ((EditText) bar.getChildAt(i)).setText(comment);
            }
        }
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        Device.settle();
    }

    /**
     * Posts as another account straight to the server, without the app, so the screen only shows
     * it after a load.
     */
    static String comment(String[] account, String room, String text) {
        return Device.call("add_main_chat.php", "user_id", account[0], "uuid", account[1], "room_id", room, "comment", text);
    }

    @Test
    public void aThreadShowsItsPostThenItsCommentsAndReloadsOnAPull() {
        String[] owner = Device.newAccount("owner");
        String room = Device.newThread(owner, "2", "read me");
        String[] first = Device.newAccount("first");
        // An age of 30 is what the row should show as the 30代 label checked below.
        Device.call("mod_user_info_age.php", "user_id", first[0], "uuid", first[1], "user_age", "30");
        comment(first, room, "first comment");
        comment(Device.newAccount("second"), room, "second comment");
        // Signs in a fourth account, so none of the rows checked below is the viewer's own.
        Device.signIn(Device.newAccount("me"));

        MainChatActivity thread = openThread(room);

        ListView list = (ListView) thread.findViewById(R.id.listview1);
        // Adapter position 1 is the thread's own post, shown above the comments.
        assertTrue(Device.text(list.getAdapter().getView(1, null, list)).contains("read me"));
        List<String> rows = rows(thread);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("first comment") && rows.get(0).contains("30代") && rows.get(0).contains("first"));
        assertTrue(rows.get(1), rows.get(1).contains("second comment"));

        // This comment arrives after the screen has loaded, so it can only appear once the pull
        // below reloads the list.
        comment(Device.newAccount("third"), room, "third comment");
        pull(list);
        Device.settle();
        assertTrue(rows(thread).get(2).contains("third comment"));
    }

    /** A finger pulls the list down from its top; the reload it starts is left running. */
    static void pull(ListView list) {
        // All three events share the down time t. The down at y = 5 starts the pull while the top
        // row shows, and the move and release at y = 300 give a 295-pixel drag, which must exceed
        // the header's height for the release to start a refresh.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    @Test
    public void aCommentSentWhileTheThreadReloadsIsPosted() throws InterruptedException {
        String room = Device.newThread(Device.newAccount("owner"), "8", "reload and send");
        Device.signIn(Device.newAccount("me"));
        MainChatActivity thread = openThread(room);

        // Arms the next get_main_chat.php request with the "slow" status, so the reload the pull
        // starts is still in flight when the comment is sent.
        Device.failNext("get_main_chat.php", "slow");
        pull((ListView) thread.findViewById(R.id.listview1));
        // Waits instead of settling, because settle would wait out the reload; the half second
        // gives the reload's worker time to reach its request before send is tapped.
        Thread.sleep(500);
        send(thread, "sent during a reload");

        assertTrue(ShadowToast.showedToast("コメントを送信しました"));
        assertFalse(ShadowToast.showedToast(ERROR));
        assertTrue(rows(thread).toString().contains("sent during a reload"));
    }

    /**
     * The toast the app shows when a request fails, compared against in the checks below.
     */
    static final String ERROR = "通信エラーが発生しました。\n電波の良い場所で再度お試しください";

    @Test
    public void failedRequestsShowAnErrorAndTheScreensGoOn() {
        String room = Device.newThread(Device.newAccount("owner"), "2", "flaky thread");
        comment(Device.newAccount("other"), room, "kept comment");
        String[] me = Device.newAccount("me");
        Device.signIn(me);

        // Only the chat screen's first load gets the 500. It shows the connection toast and then
        // ERROR as the latest toast, and it leaves the list without rows.
        Device.failNext("get_main_chat.php", "500");
        MainChatActivity thread = openThread(room);
        assertTrue(ShadowToast.showedToast("ネットワークの接続状況を確認して、再度お試し下さい。"));
        assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
        assertTrue(rows(thread).isEmpty());
        // The failure was used up by the first load, so this pull's reload succeeds and brings
        // back the comment.
        pull((ListView) thread.findViewById(R.id.listview1));
        Device.settle();
        assertTrue(rows(thread).get(0).contains("kept comment"));

        // While "drop" is armed the server gives no answer to add_main_chat.php, so the send
        // fails; recover comes only after settle so the failed send ends first.
        Device.failNext("add_main_chat.php", "drop");
        send(thread, "lost comment");
        Device.recover("add_main_chat.php");
        assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
        Device.failNext("add_report_count.php", "404");
        // Right icon 1 on the post reports its owner; with the 404 armed, the server should record
        // no report by this account.
        tapAndConfirm(icon(thread, 0, R.id.item_line_menu_right, 1));
        assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
        assertFalse(Device.serverState().contains("report " + me[0]));

        // The new-thread screen is built on its own. The first child of its text area is the edit
        // box, and the first child of its send view is the send button.
        MainInputActivity input = Robolectric.buildActivity(MainInputActivity.class).setup().get();
        ((EditText) ((LinearLayout) input.findViewById(R.id.input_area_base_text)).getChildAt(0)).setText("lost thread");
        Device.failNext("add_main_room.php", "drop");
        ((LinearLayout) input.findViewById(R.id.input_menu_sendview)).getChildAt(0).performClick();
        Device.settle();
        Device.recover("add_main_room.php");
        assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
        // After the failed post the input screen stays open instead of finishing.
        assertFalse(input.isFinishing());
    }

    @Test
    public void commentingFollowsTheThreadsRules() {
        String[] owner = Device.newAccount("owner");
        String room = Device.newThread(owner, "8", "comment here");
        String[] me = Device.newAccount("me");
        Device.signIn(me);
        MainChatActivity thread = openThread(room);

        // A comment of blanks only is turned down with a toast asking for content.
        send(thread, "  ");
        assertEquals("内容を入力してください", ShadowToast.getTextOfLatestToast());

        send(thread, "my comment");
        assertEquals("コメントを送信しました", ShadowToast.getTextOfLatestToast());
        // 自分 marks the row as the viewer's own comment.
        assertTrue(rows(thread).get(0).contains("my comment") && rows(thread).get(0).contains("自分"));
        // The comment should make the server queue a push of kind 1 to the thread's owner, naming
        // the room.
        assertTrue(Device.serverState().contains("push kind=1 option1=" + owner[0] + " option2=" + room + " "));
        assertFalse(Device.inTheClear("get_main_chat.php") || Device.inTheClear("add_main_chat.php")
                || Device.inTheClear("request_push.php"));

        // A second comment by the same account on one thread is refused.
        send(thread, "again");
        assertEquals("コメントはひとつのスレッドに対して一度しかできません", ShadowToast.getTextOfLatestToast());

        String[] closer = Device.newAccount("closer");
        String closed = Device.newThread(closer, "8", "closed one");
        // The room is closed on the server by its owner before the app opens it, so sending must
        // be refused with a message about the thread.
        Device.call("close_main_room.php", "room_id", closed, "uuid", closer[1]);
        MainChatActivity closedThread = openThread(closed);
        send(closedThread, "too late");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("このスレッドは"));
    }

    @Test
    public void theOwnerClosesTheirThread() {
        String[] me = Device.newAccount("me");
        String room = Device.newThread(me, "9", "close me");
        Device.signIn(me);
        MainChatActivity thread = openThread(room);

        // For the owner, the footer's first child is the close control; in the other tests the
        // first child is the input bar.
        View close = ((LinearLayout) thread.findViewById(R.id.menu_footer)).getChildAt(0);
        tapAndConfirm(close);

        assertEquals("スレッドを閉鎖しました", ShadowToast.getTextOfLatestToast());
        assertTrue(thread.isFinishing());
        assertTrue(Device.serverState().contains("room " + room + " owner=" + me[0] + " live=false"));
        backToBoard();
        // The closed room is expected first on the board, with its live flag off.
        RoomItem row = main.mRoomItems.get(0);
        assertEquals(room, row.getRoomId().toString());
        assertFalse(row.getLiveFlag());
    }

    @Test
    public void iDeleteMyCommentOnAnotherUsersThread() {
        String room = Device.newThread(Device.newAccount("owner"), "10", "delete here");
        String[] me = Device.newAccount("me");
        comment(me, room, "to be deleted");
        comment(Device.newAccount("stays"), room, "stays");
        Device.signIn(me);
        MainChatActivity thread = openThread(room);

        // Left icon 0 on comment position 1, which is the viewer's own comment, deletes it; the
        // other commenter's row remains.
        tapAndConfirm(icon(thread, 1, R.id.item_line_menu_left, 0));

        assertEquals(1, rows(thread).size());
        assertTrue(rows(thread).get(0).contains("stays"));
        assertFalse(Device.serverState().contains(me[0] + ","));
    }

    @Test
    public void iReportAnotherUser() {
        String[] owner = Device.newAccount("reported");
        String room = Device.newThread(owner, "11", "report here");
        String[] me = Device.newAccount("me");
        Device.signIn(me);
        MainChatActivity thread = openThread(room);

        // Right icon 1 on the post reports the thread's owner, whose nickname appears in the
        // toast.
        tapAndConfirm(icon(thread, 0, R.id.item_line_menu_right, 1));

        assertEquals("reported さんを通報しました", ShadowToast.getTextOfLatestToast());
        assertTrue(Device.serverState().contains("report " + me[0] + " " + owner[0]));
        assertFalse(Device.inTheClear("add_report_count.php"));
    }

    @Test
    public void blockingAUserHidesThemEverywhere() {
        String[] owner = Device.newAccount("owner");
        String room = Device.newThread(owner, "1", "block here");
        String[] pest = Device.newAccount("pest");
        String pestRoom = Device.newThread(pest, "1", "pest thread");
        comment(pest, room, "pest comment");
        String[] me = Device.newAccount("me");
        Device.signIn(me);
        MainChatActivity thread = openThread(room);

        // Right icon 2 on comment position 1 blocks the commenter, whose only comment then leaves
        // the list.
        tapAndConfirm(icon(thread, 1, R.id.item_line_menu_right, 2));

        assertEquals("pest さんをブロックしました", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(thread).size());
        assertTrue(Device.serverState().contains("blocks=" + pest[0]));

        // With the owner already blocked on the server, the app's block answers that the user is
        // already blocked.
        Device.call("add_block_list.php", "user_id", me[0], "block_id", owner[0], "uuid", me[1]);
        tapAndConfirm(icon(thread, 0, R.id.item_line_menu_right, 2));
        assertEquals("このユーザーはブロック済みです", ShadowToast.getTextOfLatestToast());
        // After this call the server accepts the block again, so the second tap blocks the owner,
        // and the thread screen finishes.
        Device.call("mod_user_info_blocklist.php", "user_id", me[0], "block_id", owner[0], "uuid", me[1]);
        tapAndConfirm(icon(thread, 0, R.id.item_line_menu_right, 2));
        assertEquals("owner さんをブロックしました", ShadowToast.getTextOfLatestToast());
        assertTrue(thread.isFinishing());

        // The board should leave out rooms by both blocked users, while the blocked commenter's
        // room still exists on the server.
        backToBoard();
        for (RoomItem item : main.mRoomItems) {
            assertFalse(item.getUserId().toString().equals(pest[0]) || item.getUserId().toString().equals(owner[0]));
        }
        assertTrue(Device.serverState().contains("room " + pestRoom + " owner=" + pest[0]));
    }

    @Test
    public void theOwnerContactsACommenter() {
        String[] me = Device.newAccount("me");
        String room = Device.newThread(me, "3", "contact here");
        String[] first = Device.newAccount("first");
        String[] second = Device.newAccount("second");
        comment(first, room, "write to me");
        comment(second, room, "me too");
        // Only the second commenter already has a correspondence room with the owner. Contacting
        // the first should open the input screen for a first message, and contacting the second
        // should open the existing chat.
        Device.call("add_corres_room.php", "from_id", me[0], "to_id", second[0], "main_room_id", room,
                "comment", "hello", "uuid", me[1]);
        Device.signIn(me);
        MainChatActivity thread = openThread(room);

        tapAndConfirm(icon(thread, 1, R.id.item_line_menu_right, 0));
        Intent input = shadowOf(thread).getNextStartedActivity();
        assertEquals(CorresInputActivity.class.getName(), input.getComponent().getClassName());
        assertEquals(first[0], input.getStringExtra("TOUSERID"));
        assertEquals(room, input.getStringExtra("MAINROOMID"));

        tapAndConfirm(icon(thread, 2, R.id.item_line_menu_right, 0));
        Intent chat = shadowOf(thread).getNextStartedActivity();
        assertEquals(CorresChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(second[0], chat.getStringExtra("TOUSERID"));
        assertEquals(me[0], chat.getStringExtra("MAINUSERID"));
    }
}
