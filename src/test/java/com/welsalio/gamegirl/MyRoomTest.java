/*
 * Drives the My-room tab of MainActivity and the correspondence screens under Robolectric,
 * checking which intents and extras each tap starts and what the server then records. Helpers open
 * the tab and a segment, build rows straight from the adapter, search a row's view tree by widget
 * type and background drawable, and send real touch events to the list. Accounts are two-element
 * arrays: the first entry is the user id and the second the uuid, as the request parameters show.
 * Each test builds server data first, then calls Device.signIn, then opens screens, so each screen
 * loads data for the signed-in account.
 */
package com.welsalio.gamegirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welsalio.gamegirl.model.CorresRoomItem;
import com.welsalio.gamegirl.model.RoomItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyRoomTest {

    /** MainActivity with the My-room tab, then the given segment, tapped. */
    static MainActivity openMyRoom(int segment) {
        MainActivity main = BoardTest.openMain();
        ((LinearLayout) main.findViewById(R.id.menu_footer)).getChildAt(2).performClick();
        Device.settle();
        // Segment 0 skips the header click and keeps the segment the tab opens with; 1 and 2 are
        // child indexes in the segment header.
        if (segment > 0) {
            ((LinearLayout) main.findViewById(R.id.menu_header_sub_segment3)).getChildAt(segment).performClick();
            Device.settle();
        }
        return main;
    }

    /**
     * Builds a My-room row from the adapter at position index + 1, so index 0 is adapter position
     * 1, the same position the tests pass to performItemClick. The view is made with no view to
     * reuse, so it reflects the adapter's data at the time of the call.
     */
    static View row(MainActivity main, int index) {
        ListView list = (ListView) main.findViewById(R.id.listview3);
        return list.getAdapter().getView(index + 1, null, list);
    }

    /**
     * Depth-first, pre-order search that checks the given view before its children. A match is an
     * instance of type with a background; background 0 accepts any background, and any other value
     * must equal the resource id the drawable was created from. It returns null when nothing in
     * the tree matches, which the tests use to assert that a marker is gone.
     */
    static View find(View view, Class<?> type, int background) {
        if (type.isInstance(view) && view.getBackground() != null
                && (background == 0 || shadowOf(view.getBackground()).getCreatedFromResId() == background)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, background);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger's tap on the row at that index of the My-room list. */
    static void touch(MainActivity main, int index) {
        ListView list = (ListView) main.findViewById(R.id.listview3);
        // ListView children exist only for visible rows, so adapter position index + 1 is shifted
        // by the first visible position; with the list at the top, index 0 maps to child 1.
        View child = list.getChildAt(index + 1 - list.getFirstVisiblePosition());
        // Coordinates are in the list's own frame, because a child's left and top are relative to
        // the list.
        float x = child.getLeft() + child.getWidth() / 4f;
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Both events share down time t and the up follows 50 ms later, so the list sees one short
        // tap through its own touch handling rather than through performItemClick.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Device.settle();
    }

    /**
     * Posts a first correspondence message straight to the server, from one account to another
     * about a base thread and signed with the sender's uuid, without going through any screen.
     */
    static void corres(String[] from, String[] to, String room, String text) {
        Device.call("add_corres_room.php", "from_id", from[0], "to_id", to[0], "main_room_id", room, "comment", text, "uuid", from[1]);
    }

    @Test
    public void myThreadsShowNewCommentsUntilOpened() {
        String[] me = Device.newAccount("me");
        String room = Device.newThread(me, "7", "my own thread");
        // A comment from another account on my thread is what makes the row carry the new01
        // marker.
        ThreadTest.comment(Device.newAccount("guest"), room, "unseen");
        Device.signIn(me);

        MainActivity main = openMyRoom(0);

        assertTrue(Device.text(row(main, 0)).contains("my own thread"));
        assertNotNull(find(row(main, 0), ImageView.class, R.drawable.new01));
        ListView list = (ListView) main.findViewById(R.id.listview3);
        // Position 1 is the adapter position of row 0; after the click, the rebuilt row no longer
        // carries the marker.
        list.performItemClick(null, 1, 1);
        assertEquals(null, find(row(main, 0), ImageView.class, R.drawable.new01));
        // The click starts the thread with a RoomItem extra whose room id matches the thread just
        // created.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(room, ((RoomItem) opened.getSerializableExtra("ROOMITEM")).getRoomId().toString());
        MainChatActivity thread = Robolectric.buildActivity(MainChatActivity.class, opened).setup().get();
        Device.settle();
        // When the thread is opened from My room, its first footer button uses the close_btn
        // drawable.
        View close = ((LinearLayout) thread.findViewById(R.id.menu_footer)).getChildAt(0);
        assertEquals(R.drawable.close_btn, shadowOf(close.getBackground()).getCreatedFromResId());
    }

    @Test
    public void threadsICommentedOnOpenFromTheSecondSegment() {
        String[] owner = Device.newAccount("host");
        String room = Device.newThread(owner, "2", "hosted thread");
        String[] me = Device.newAccount("me");
        ThreadTest.comment(me, room, "my remark");
        Device.signIn(me);

        // Segment 1 lists threads the signed-in account commented on; the row shows the remark,
        // the 自分 text and the name given to the owner's account.
        MainActivity main = openMyRoom(1);

        String text = Device.text(row(main, 0));
        assertTrue(text, text.contains("my remark") && text.contains("自分") && text.contains("host"));
        ((ListView) main.findViewById(R.id.listview3)).performItemClick(null, 1, 1);
        Intent opened = shadowOf(main).getNextStartedActivity();
        // Here the intent carries a CorresRoomItem under MYCHATROOMITEM, whose main room id is the
        // thread.
        assertEquals(room, ((CorresRoomItem) opened.getSerializableExtra("MYCHATROOMITEM")).getMainRoomId());
        MainChatActivity thread = Robolectric.buildActivity(MainChatActivity.class, opened).setup().get();
        Device.settle();
        // The thread opened from that intent lists my remark as its first row.
        assertTrue(ThreadTest.rows(thread).get(0).contains("my remark"));
    }

    @Test
    public void aTouchOnACorrespondenceOpensItForBothParties() {
        String[] starter = Device.newAccount("starter");
        String room = Device.newThread(starter, "5", "corres base");
        String[] partner = Device.newAccount("partner");
        ThreadTest.comment(partner, room, "count me in");
        // The starter opens a correspondence with the partner on the base thread, which gives the
        // partner's segment 2 a row with the new01 marker.
        corres(starter, partner, room, "welcome");

        Device.signIn(partner);
        MainActivity main = openMyRoom(2);
        assertNotNull(find(row(main, 0), ImageView.class, R.drawable.new01));
        // A real touch is used here rather than performItemClick, and it must start
        // CorresChatActivity.
        touch(main, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CorresChatActivity.class.getName(), opened.getComponent().getClassName());
        // From the partner's side, the other party is the starter.
        assertEquals(starter[0], opened.getStringExtra("TOUSERID"));
        assertEquals(room, opened.getStringExtra("MAINROOMID"));

        // Signing in as the starter and opening the tab again swaps the roles: TOUSERID becomes
        // the partner, and MAINUSERID is the starter.
        Device.signIn(starter);
        main = openMyRoom(2);
        touch(main, 0);
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(partner[0], opened.getStringExtra("TOUSERID"));
        assertEquals(starter[0], opened.getStringExtra("MAINUSERID"));

        // The row's base_btn_change button opens the base thread, passed as a CorresRoomItem under
        // MYBASEROOMITEM.
        find(row(main, 0), ImageButton.class, R.drawable.base_btn_change).performClick();
        Intent base = shadowOf(main).getNextStartedActivity();
        assertEquals(room, ((CorresRoomItem) base.getSerializableExtra("MYBASEROOMITEM")).getMainRoomId());
    }

    /**
     * Opens the message input outside MainActivity, with just the partner id and the base thread
     * id as extras.
     */
    static CorresInputActivity openInput(String toUser, String room) {
        Intent intent = new Intent().putExtra("TOUSERID", toUser).putExtra("MAINROOMID", room);
        CorresInputActivity input = Robolectric.buildActivity(CorresInputActivity.class, intent).setup().get();
        Device.settle();
        return input;
    }

    /**
     * Types the text into the EditText of the input area, presses the first child of the send bar
     * and settles; callers read the outcome from the latest toast and started activity.
     */
    static void write(CorresInputActivity input, String text) {
        ((EditText) ((LinearLayout) input.findViewById(R.id.input_area_base_text)).getChildAt(0)).setText(text);
        ((LinearLayout) input.findViewById(R.id.input_menu_sendview)).getChildAt(0).performClick();
        Device.settle();
    }

    @Test
    public void theFirstMessageStartsACorrespondence() {
        String[] me = Device.newAccount("me");
        String room = Device.newThread(me, "6", "first message base");
        String[] partner = Device.newAccount("partner");
        String[] closed = Device.newAccount("closed");
        // This account sets its contact flag to N, so messages to it must be refused.
        Device.call("mod_user_info_corres.php", "user_id", closed[0], "uuid", closed[1], "corres_flag", "N");
        Device.signIn(me);

        CorresInputActivity input = openInput(partner[0], room);
        // A single space is rejected with a toast, so text that is only whitespace counts as empty
        // and nothing is sent.
        write(input, " ");
        assertEquals("内容を入力してください", ShadowToast.getTextOfLatestToast());
        write(input, "nice to meet you");

        assertEquals("メッセージを送信しました", ShadowToast.getTextOfLatestToast());
        Intent chat = shadowOf(input).getNextStartedActivity();
        assertEquals(CorresChatActivity.class.getName(), chat.getComponent().getClassName());
        String state = Device.serverState();
        // A successful first message creates one record linking the base thread, the sender as
        // owner and the recipient as partner, with one message. It also queues a kind 2 push whose
        // options are the base thread and the partner.
        assertTrue(state.contains("main=" + room + " owner=" + me[0] + " partner=" + partner[0] + " messages=1"));
        assertTrue(state.contains("push kind=2 option1=" + room + " option2=" + partner[0]));
        assertFalse(Device.inTheClear("add_corres_room.php"));

        // Writing to the account whose contact flag is off shows a refusal toast and creates no
        // record with that partner.
        write(openInput(closed[0], room), "hello?");
        assertEquals("お相手は連絡禁止中です", ShadowToast.getTextOfLatestToast());
        assertFalse(Device.serverState().contains("partner=" + closed[0]));
    }

    @Test
    public void bothPartiesReadAndReplyInACorrespondence() {
        String[] starter = Device.newAccount("starter");
        String room = Device.newThread(starter, "3", "reply base");
        String[] partner = Device.newAccount("partner");
        corres(starter, partner, room, "first words");
        // The correspondence id is taken from the check response by a regex that keeps the digits
        // of room_id: a response containing "room_id":"42" gives 42. If nothing matches,
        // replaceAll returns the whole response unchanged.
        String corresId = Device.call("check_corres_room.php", "from_id", starter[0], "to_id", partner[0],
                "main_room_id", room).replaceAll(".*\"room_id\":\"(\\d+)\".*", "$1");
        Device.signIn(partner);
        // The partner opens the chat with the starter as both MAINUSERID and TOUSERID, the same
        // extras the My-room touch produced for the partner.
        Intent intent = new Intent().putExtra("CORRESROOMID", corresId).putExtra("MAINUSERID", starter[0])
                .putExtra("TOUSERID", starter[0]).putExtra("MAINROOMID", room);
        CorresChatActivity chat = Robolectric.buildActivity(CorresChatActivity.class, intent).setup().get();
        Device.settle();

        ThreadTest.send(chat, "my reply");

        assertEquals("メッセージを送信しました", ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) chat.findViewById(R.id.listview1);
        // The list holds the starter's first message at 0 and the reply at 1, which the partner's
        // side shows with the 自分 text.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(Device.text(list.getAdapter().getView(0, null, list)).contains("first words"));
        assertTrue(Device.text(list.getAdapter().getView(1, null, list)).contains("自分"));
        // A reply queues a kind 2 push whose first option is the correspondence id, where the
        // first message's push carried the base thread id; the second option is the recipient.
        assertTrue(Device.serverState().contains("push kind=2 option1=" + corresId + " option2=" + starter[0]));
        assertFalse(Device.inTheClear("get_corres_room.php") || Device.inTheClear("add_corres_chat.php"));

        Device.signIn(starter);
        // The same intent is reused for the starter with only TOUSERID changed to the partner, and
        // the starter's view shows the reply's text at position 1.
        intent.putExtra("TOUSERID", partner[0]);
        CorresChatActivity other = Robolectric.buildActivity(CorresChatActivity.class, intent).setup().get();
        Device.settle();
        ListView otherList = (ListView) other.findViewById(R.id.listview1);
        assertTrue(Device.text(otherList.getAdapter().getView(1, null, otherList)).contains("my reply"));
    }

    @Test
    public void aUsersCommentListOpensTheirThreads() throws InterruptedException {
        String[] owner = Device.newAccount("owner");
        String room = Device.newThread(owner, "4", "ranked thread");
        String[] ranked = Device.newAccount("ranked");
        ThreadTest.comment(ranked, room, "ranked remark");
        Device.signIn(Device.newAccount("me"));
        Thread.sleep(1100);

        UserMainChatRoomActivity activity = Robolectric.buildActivity(UserMainChatRoomActivity.class,
                new Intent().putExtra("RANKUSERID", ranked[0])).setup().get();
        Device.settle();

        ListView list = (ListView) activity.findViewById(R.id.listview1);
        // The user's comment list holds exactly the one remark. The click uses position 0, with no
        // offset as in My room, and opens the thread through a RoomItem.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(Device.text(list.getAdapter().getView(0, null, list)).contains("ranked remark"));
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(room, ((RoomItem) opened.getSerializableExtra("ROOMITEM")).getRoomId().toString());
    }

    @Test
    public void failedRequestsShowAnErrorAndTheScreensGoOn() {
        String[] owner = Device.newAccount("owner");
        String room = Device.newThread(owner, "5", "failing base");
        ThreadTest.comment(owner, room, "own remark");
        String[] me = Device.newAccount("me");
        corres(owner, me, room, "hello");
        String corresId = Device.call("check_corres_room.php", "from_id", owner[0], "to_id", me[0],
                "main_room_id", room).replaceAll(".*\"room_id\":\"(\\d+)\".*", "$1");
        Device.signIn(me);

        // failNext takes the request path and a failure mode, either a status code such as 500 or
        // 404, or drop.
        Device.failNext("get_user_main_chat.php", "500");
        UserMainChatRoomActivity comments = Robolectric.buildActivity(UserMainChatRoomActivity.class,
                new Intent().putExtra("RANKUSERID", owner[0])).setup().get();
        Device.settle();
        // A failed comment-list load shows ThreadTest.ERROR and leaves the list empty while the
        // screen stays up.
        assertEquals(ThreadTest.ERROR, ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) comments.findViewById(R.id.listview1)).getAdapter().getCount());

        Device.failNext("add_corres_room.php", "500");
        write(openInput(owner[0], room), "not sent");
        // A failed first-message send from the input screen shows the same error toast.
        assertEquals(ThreadTest.ERROR, ShadowToast.getTextOfLatestToast());

        Device.failNext("get_corres_room.php", "drop");
        CorresChatActivity chat = Robolectric.buildActivity(CorresChatActivity.class, new Intent()
                .putExtra("CORRESROOMID", corresId).putExtra("MAINUSERID", owner[0])
                .putExtra("TOUSERID", owner[0]).putExtra("MAINROOMID", room)).setup().get();
        Device.settle();
        // recover is called once the failed load has settled, before the reply's own request is
        // set to fail with 404.
        Device.recover("get_corres_room.php");
        Device.failNext("add_corres_chat.php", "404");
        ThreadTest.send(chat, "lost reply");
        assertEquals(ThreadTest.ERROR, ShadowToast.getTextOfLatestToast());
        // The server still holds the one correspondence with a single message: neither the failed
        // send from the input screen nor the failed reply added one.
        assertTrue(Device.serverState().contains("corres " + corresId + " main=" + room + " owner=" + owner[0]
                + " partner=" + me[0] + " messages=1"));
    }
}
