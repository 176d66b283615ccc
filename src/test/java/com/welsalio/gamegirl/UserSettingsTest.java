/*
 * Drives the user settings screen under Robolectric: each test signs the app in as a fresh account
 * made on the server, opens the screen and taps its rows by position. Rows open dialogs, and fill
 * types into their fields by view id, presses a button, settles and returns whichever dialog is
 * showing last. Results are checked through toasts, the stored preferences, the rows' text and the
 * server's state dump.
 */
package com.welsalio.gamegirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest {

    /**
     * Set by open(); each test calls it again after changing preferences, so the screen reads them
     * anew.
     */
    UserSettingActivity activity;
    ListView list;

    void open() {
        activity = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.listview1);
    }

    /**
     * Settings rows are clicked at their own position, with no header offset.
     */
    AlertDialog tapRow(int position) {
        list.performItemClick(null, position, position);
        Device.settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    String row(int position) {
        return Device.text(list.getAdapter().getView(position, null, list));
    }

    /**
     * Takes pairs of a view id, as a string, and its text. It returns the latest dialog, which is
     * a new one when the button opens another, such as the reminder.
     */
    static AlertDialog fill(AlertDialog dialog, int button, String... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) dialog.findViewById(Integer.parseInt(idsAndTexts[i]))).setText(idsAndTexts[i + 1]);
        }
        dialog.getButton(button).performClick();
        Device.settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Ids are kept as strings so they fit fill's String pairs; fill parses them back.
     */
    static final String ID = String.valueOf(R.id.customDlg_id);
    static final String PASS = String.valueOf(R.id.customDlg_pass);
    static final String PASS1 = String.valueOf(R.id.customDlg_pass1);
    static final String PASS2 = String.valueOf(R.id.customDlg_pass2);

    @Test
    public void theUserIdIsCopiedOrCreated() {
        String[] me = Device.newAccount("me");
        Device.signIn(me);
        open();
        tapRow(1);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(me[0], clipboard.getText().toString());
        assertEquals("ユーザーIDをクリップボードにコピーしました", ShadowToast.getTextOfLatestToast());

        // With USER_ID gone but UUID kept, tapping the id row should register a new account bound
        // to that uuid instead of copying.
        Device.pref().edit().remove("USER_ID").putString("UUID", "uuid-of-a-failed-first-launch").commit();
        open();
        tapRow(1);
        assertEquals("アカウント登録が完了しました", ShadowToast.getTextOfLatestToast());
        String created = Device.pref().getString("USER_ID", "");
        assertTrue(row(1).contains(created));
        assertTrue(Device.serverState().contains("user " + created + " uuid=uuid-of-a-failed-first-launch"));
    }

    @Test
    public void thePasswordIsSetThenChangedAfterTheLocalChecks() {
        String[] me = Device.newAccount("me");
        Device.signIn(me);
        open();

        // Mismatched entries are rejected with a toast, and so is a two-letter password; the
        // server's pass stays empty.
        fill(tapRow(2), DialogInterface.BUTTON_POSITIVE, ID, "abcd", PASS, "abce");
        assertEquals("同じパスワードを入力してください", ShadowToast.getTextOfLatestToast());
        fill(tapRow(2), DialogInterface.BUTTON_POSITIVE, ID, "ab", PASS, "ab");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("パスワードが短いです"));
        assertTrue(Device.serverState().contains(" pass= name=me "));

        // With no password yet, the dialog takes it twice in ID and PASS. Once one is stored, the
        // same row takes the current one in ID and the new one twice in PASS1 and PASS2.
        fill(tapRow(2), DialogInterface.BUTTON_POSITIVE, ID, "abcd", PASS, "abcd");
        assertEquals("パスワードを変更しました", ShadowToast.getTextOfLatestToast());
        assertEquals("abcd", Device.pref().getString("USER_PASS", ""));
        assertTrue(row(2).contains("****"));

        fill(tapRow(2), DialogInterface.BUTTON_POSITIVE, ID, "wrong", PASS1, "efgh", PASS2, "efgh");
        assertEquals("現在のパスワードが違います", ShadowToast.getTextOfLatestToast());
        fill(tapRow(2), DialogInterface.BUTTON_POSITIVE, ID, "abcd", PASS1, "efgh", PASS2, "efgh");
        assertEquals("パスワードを変更しました", ShadowToast.getTextOfLatestToast());
        assertTrue(Device.serverState().contains(" pass=efgh name=me "));
    }

    @Test
    public void theReminderIssuesAPasswordThatLogsIn() {
        String[] me = Device.newAccount("me");
        Device.signIn(me);
        open();

        // The neutral button opens the reminder, whose ID field takes the mail address.
        AlertDialog reminder = fill(tapRow(2), DialogInterface.BUTTON_NEUTRAL);
        fill(reminder, DialogInterface.BUTTON_POSITIVE, ID, "me@mail.example");

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("仮パスワードを発行しました"));
        String issued = Device.pref().getString("USER_PASS", "");
        // The server records a mail to that address carrying the issued password, which then logs
        // in.
        assertTrue(Device.serverState().contains("mail me@mail.example " + me[0] + " " + issued));
        assertTrue(Device.call("login_old_account.php", "user_id", me[0], "user_pass", issued, "uuid", me[1])
                .startsWith("{\"result\":\"1\""));
    }

    @Test
    public void loggingInToAnotherAccountBindsThisDevice() {
        String[] other = Device.newAccount("べつ");
        Device.call("mod_user_info_pass.php", "user_id", other[0], "uuid", other[1], "user_pass", "pass99");
        Device.call("mod_user_info_sex.php", "user_id", other[0], "uuid", other[1], "user_sex", "M");
        String[] me = Device.newAccount("me");
        Device.signIn(me);
        open();

        // A wrong password gives the connection toast and leaves the device on its own account.
        fill(tapRow(4), DialogInterface.BUTTON_POSITIVE, ID, other[0], PASS, "wrong1");
        assertEquals("ネットワークの接続状況を確認して、再度お試し下さい。", ShadowToast.getTextOfLatestToast());
        assertEquals(me[0], Device.pref().getString("USER_ID", ""));

        // On success the preferences take the other account's data, and its sex M is stored as 男性;
        // the server binds that account to this device's uuid.
        fill(tapRow(4), DialogInterface.BUTTON_POSITIVE, ID, other[0], PASS, "pass99");
        assertEquals("別のアカウントでログインしました", ShadowToast.getTextOfLatestToast());
        assertEquals(other[0], Device.pref().getString("USER_ID", ""));
        assertEquals("べつ", Device.pref().getString("USER_NAME", ""));
        assertEquals("男性", Device.pref().getString("USER_SEX", ""));
        assertTrue(Device.serverState().contains("user " + other[0] + " uuid=" + me[1]));
        assertFalse(Device.inTheClear("login_old_account.php"));
    }

    @Test
    public void theNicknameAgeAndSexChangeOnTheServer() {
        String[] me = Device.newAccount("me");
        String room = Device.newThread(me, "1", "profile thread");
        Device.signIn(me);
        open();

        // signIn stores no name, so the failed change leaves USER_NAME empty and the retry sets
        // it.
        Device.failNext("mod_user_info_name.php", "500");
        fill(tapRow(6), DialogInterface.BUTTON_POSITIVE, ID, "みさき", PASS, "");
        assertEquals("ネットワークの接続状況を確認して、再度お試し下さい。", ShadowToast.getTextOfLatestToast());
        assertEquals("", Device.pref().getString("USER_NAME", ""));
        fill(tapRow(6), DialogInterface.BUTTON_POSITIVE, ID, "みさき", PASS, "");
        assertEquals("ニックネームを変更しました", ShadowToast.getTextOfLatestToast());
        assertEquals("みさき", Device.pref().getString("USER_NAME", ""));

        AlertDialog age = tapRow(7);
        // Age item 3 is expected to show as 30代, and sex item 2 below as 女性.
        age.getListView().performItemClick(null, 3, 3);
        age.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals("年代を変更しました", ShadowToast.getTextOfLatestToast());
        assertTrue(row(7).contains("30代"));

        AlertDialog sex = tapRow(8);
        sex.getListView().performItemClick(null, 2, 2);
        sex.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals("性別を変更しました", ShadowToast.getTextOfLatestToast());
        assertTrue(row(8).contains("女性"));

        // A new viewer's board should carry the changed name, the age as "30" and the sex as "F"
        // on the owner's room.
        String board = Device.call("get_main_room.php", "last_number", "0", "user_id", Device.newAccount("viewer")[0]);
        assertTrue(board.contains("\"room_id\":\"" + room + "\",\"number\":\"" + room + "\",\"user_id\":\"" + me[0]
                + "\",\"user_name\":\"みさき\",\"age\":\"30\",\"sex\":\"F\""));
    }
}
