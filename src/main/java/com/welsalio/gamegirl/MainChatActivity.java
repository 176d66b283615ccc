/*
 * Shows one chat thread: the room item handed over in the launching Intent heads a pull-to-refresh
 * list, and the thread's comments are fetched from a server and appended below it. Loading
 * comments, posting a comment and closing the thread each start a new background thread that runs
 * requestConnection, which picks its endpoint from the shared mRequestKey. Each action then posts
 * its result handling back to the UI thread through mHandler1. The server's status string lands in
 * connectResult1 and fetched rows in mStackRoomItems, and the UI-thread callbacks read both after
 * the request returns. Visitors get a text input with delete and send buttons, the owner of a live
 * thread gets a close button, and unsent input survives leaving the screen through
 * SharedPreferences.
 */
package com.welsalio.gamegirl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.PullToRefreshListView;
import com.markupartist.android.widget.PullToRefreshListView.OnRefreshListener;
import com.welsalio.gamegirl.adapter.MainChatRoomItemAdapter;
import com.welsalio.gamegirl.model.CorresRoomItem;
import com.welsalio.gamegirl.model.RoomItem;
import com.welsalio.gamegirl.utility.ProgressBarAnimation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts one thread. At least one of the ROOMITEM, MYCHATROOMITEM or MYBASEROOMITEM extras must be
 * present, because onCreate reads the user id of the item built from them.
 */
public class MainChatActivity extends Activity {

    /**
     * Endpoints posted to by requestConnection: loading comments (key 0), adding a comment (key 6)
     * and closing the room (key 3). Every POST also carries room_id and uuid.
     */
    private static final String URL_GET_MAIN_CHAT = "https://api.chat-service.example/0005_gamekanojo/get_main_chat.php";
    private static final String URL_ADD_MAIN_CHAT = "https://api.chat-service.example/0005_gamekanojo/add_main_chat.php";
    private static final String URL_CLOSE_MAIN_ROOM = "https://api.chat-service.example/0005_gamekanojo/close_main_room.php";
    /**
     * Requested with a plain GET by sendPushNotification. The query holds the thread owner's user
     * id and room id, and the request runs only after a posted comment has been followed by a
     * successful reload.
     */
    private static final String URL_PUSH_NOTIFICATION = "https://api.chat-service.example/0005_gamekanojo/ApnsPHP-r100/request_push.php";

    // common shared preference instances
    private SharedPreferences pref;

    // common progress bar
    ProgressBarAnimation mLoadingAnimationView;

    // adapter settings for room list
    private ArrayList<RoomItem> mChatRoomItems;
    /**
     * Staging list. parseJson1 replaces it with freshly parsed rows on the request thread, and the
     * UI-thread callback in requestMoreRoomItems1 copies those rows into mChatRoomItems behind the
     * header item.
     */
    private ArrayList<RoomItem> mStackRoomItems = new ArrayList<RoomItem>();
    /**
     * Adapter over mChatRoomItems. Index 0 of that list is the received room item, added in
     * onCreate and again in refreshForRoomItems, so the thread's opening post shows above its
     * comments.
     */
    private MainChatRoomItemAdapter mAdapter1;

    // handler for listview
    private Handler mHandler1;

    // variables for pull to refresh
    private PullToRefreshListView mListView1 = null;

    // variables for bundle
    private RoomItem receivedRoomItem = null;

    // variables for loding
    private Boolean isLoading1 = false;
    /**
     * Status of the last request. requestConnection resets it to "0" and the parsers overwrite it
     * from the JSON "result" field. The callbacks branch on "1", "2", "3", "4", "0", "M", "U" and
     * "Q", and "3" means something different per action: one comment per thread when posting,
     * already closed when closing, and ignored when loading.
     */
    private String connectResult1 = null;
    private Boolean isRefresh1 = false;

    // variables for header
    private LinearLayout mLinearLayoutForHeaderMenuCenter1 = null;
    private LinearLayout mLinearLayoutForHeaderMenuLeft1 = null;

    // variables for footer
    private Boolean inMyRoom = false;
    /**
     * Stays null for the thread owner, since setupFooterMenu builds the input field only for other
     * users. The row click handler, the delete button and backActivity all check for null before
     * using it.
     */
    private EditText inputText = null;
    /**
     * Comment text captured when send is pressed. requestConnection reads it for key 6 on the
     * background thread, and it is reset to "" after a successful post or a delete.
     */
    private String mCommentText = null;

    // variables for async task
    private int mRequestKey = 0;

    // variables for http
    public HttpPost mHttpPost;

    // variable for push message
    private Boolean commentSendFlag = false;

    /**
     * Order matters here. getReceivedRoomItem must run before setupFooterMenu, which reads
     * inMyRoom and the live flag. setupListView1 must run before the add below, because it creates
     * mChatRoomItems and the adapter. The received item is shown at once, and the comment load
     * then starts in the background.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_chat);

        // USER_ID and UUID identify this user to the server, and INPUTTEXT holds the draft
        // comment. The block and close keys are written later in this class.
        pref = getSharedPreferences("FUNCTION", MODE_PRIVATE);

        mLoadingAnimationView = new ProgressBarAnimation(this);

        // set received value
        getReceivedRoomItem();

        // set header menu
        setupHeaderMenu1();
        // set listview
        setupListView1();
        // set footer menu
        setupFooterMenu();

        // The opening post goes in first so it stays at position 0 above the fetched comments.
        mChatRoomItems.add(receivedRoomItem);
        mAdapter1.notifyDataSetChanged();
        // save received user id
        pref.edit().putString("RECEIVEDUSERID", (String)receivedRoomItem.getUserId()).commit();

        // execute async task
        requestMoreRoomItems1();
    }

    /**
     * Builds receivedRoomItem from the extras, checked in the order ROOMITEM, MYCHATROOMITEM,
     * MYBASEROOMITEM. A later extra that is present replaces the earlier result, so MYBASEROOMITEM
     * wins if several are sent. Finally, inMyRoom becomes true when the room owner's id matches
     * the stored USER_ID, which decides the footer layout.
     */
    public void getReceivedRoomItem(){
        Intent intent = getIntent();
        receivedRoomItem = (RoomItem) intent.getSerializableExtra("ROOMITEM");
        CorresRoomItem receivedChatRoomItem = (CorresRoomItem) intent.getSerializableExtra("MYCHATROOMITEM");
        if(receivedChatRoomItem!=null){
            receivedRoomItem = new RoomItem();
            // Profile fields come from the to-side. Room, owner, comment, time and live state come
            // from the main fields, and category comes from the from-side.
            receivedRoomItem.setRoomId(receivedChatRoomItem.getMainRoomId());
            receivedRoomItem.setUserId(receivedChatRoomItem.getMainUserId());
            receivedRoomItem.setUserName(receivedChatRoomItem.getToUserName());
            receivedRoomItem.setAge(receivedChatRoomItem.getToAge());
            receivedRoomItem.setSex(receivedChatRoomItem.getToSex());
            receivedRoomItem.setArea(receivedChatRoomItem.getToArea());
            receivedRoomItem.setCategory(receivedChatRoomItem.getFromCategory());
            receivedRoomItem.setComment(receivedChatRoomItem.getMainComment());
            receivedRoomItem.setTime(receivedChatRoomItem.getMainTime());
            // The live flag arrives as a string, and only "Y" marks the thread as live; any other
            // value marks it closed.
            if(receivedChatRoomItem.getLiveFlag().equals("Y")){
                receivedRoomItem.setLiveFlag(true);
            } else {
                receivedRoomItem.setLiveFlag(false);
            }
        }
        CorresRoomItem receivedChatRoomItem1 = (CorresRoomItem) intent.getSerializableExtra("MYBASEROOMITEM");
        if(receivedChatRoomItem1!=null){
            receivedRoomItem = new RoomItem();
            receivedRoomItem.setRoomId(receivedChatRoomItem1.getMainRoomId());
            receivedRoomItem.setUserId(receivedChatRoomItem1.getMainUserId());
            // Shows the profile of whichever side owns the room: the from-fields when the owner is
            // the from-user, otherwise the to-fields. Category still comes from the from-side in
            // both cases.
            if(receivedChatRoomItem1.getMainUserId().equals(receivedChatRoomItem1.getFromUserId())){
                receivedRoomItem.setUserName(receivedChatRoomItem1.getFromUserName());
                receivedRoomItem.setAge(receivedChatRoomItem1.getFromAge());
                receivedRoomItem.setSex(receivedChatRoomItem1.getFromSex());
                receivedRoomItem.setArea(receivedChatRoomItem1.getFromArea());
            } else {
                receivedRoomItem.setUserName(receivedChatRoomItem1.getToUserName());
                receivedRoomItem.setAge(receivedChatRoomItem1.getToAge());
                receivedRoomItem.setSex(receivedChatRoomItem1.getToSex());
                receivedRoomItem.setArea(receivedChatRoomItem1.getToArea());
            }
            receivedRoomItem.setCategory(receivedChatRoomItem1.getFromCategory());
            receivedRoomItem.setComment(receivedChatRoomItem1.getMainComment());
            receivedRoomItem.setTime(receivedChatRoomItem1.getMainTime());
            if(receivedChatRoomItem1.getLiveFlag().equals("Y")){
                receivedRoomItem.setLiveFlag(true);
            } else {
                receivedRoomItem.setLiveFlag(false);
            }
        }
        if(receivedRoomItem!=null){
            // Ownership test against the id stored for this user. A match switches the footer to
            // the owner's layout.
            if(receivedRoomItem.getUserId().equals(pref.getString("USER_ID", ""))){
                inMyRoom = true;
            }
        }
    }

    /**
     * Fills the header with a fixed one-line white title in the center and, on the left, a back
     * image. Clicking the image runs backActivity, so the draft is saved and any running request
     * is aborted.
     */
    public void setupHeaderMenu1(){

        mLinearLayoutForHeaderMenuCenter1 = (LinearLayout)findViewById(R.id.menu_header_center1);
        mLinearLayoutForHeaderMenuCenter1.setBackgroundResource(R.drawable.header_main);

        TextView titleText = new TextView(this);
        titleText.setTextSize(20);
        titleText.setTypeface(MainActivity.COMMON_FONT_B);
        titleText.setTextColor(Color.parseColor("#FFFFFF"));
        titleText.setLines(1);
        titleText.setText("スレッド");
        mLinearLayoutForHeaderMenuCenter1.addView(titleText);

        mLinearLayoutForHeaderMenuLeft1 = (LinearLayout)findViewById(R.id.menu_header_left1);

        ImageView backImage = new ImageView(this);
        backImage.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
                ));
        backImage.setAdjustViewBounds(true);
        backImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backImage.setBackgroundResource(R.drawable.bt_back);
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backActivity();
            }
        });
        // マージンを設定
        MarginLayoutParams _lp = (MarginLayoutParams)backImage.getLayoutParams();
        // The params were set just above as LinearLayout.LayoutParams, which extend
        // MarginLayoutParams, so the cast holds. The 5px left margin keeps the button off the
        // screen edge.
        _lp.setMargins(5, 0, 0, 0);

        mLinearLayoutForHeaderMenuLeft1.addView(backImage);
    }

    /**
     * The Handler binds to the looper of the thread that creates it, here the UI thread in
     * onCreate. That is why posts made from the background request threads run on the UI thread.
     * Pull-to-refresh triggers a full reload, and tapping a row only hides the keyboard.
     */
    public void setupListView1(){

        /***************************************
         * ListView
         ***************************************/
        mHandler1 = new Handler();

        // Backing list handed to the adapter. Later code changes this same list in place and then
        // notifies the adapter or invalidates the views.
        mChatRoomItems = new ArrayList<RoomItem>();
        mAdapter1 = new MainChatRoomItemAdapter(MainChatActivity.this,mChatRoomItems);

        // ListViewの取得
        mListView1 = (PullToRefreshListView)findViewById(R.id.listview1);
        mListView1.setAdapter(mAdapter1);

        // リストビューの項目がクリックされた時
        mListView1.setOnItemClickListener(new OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The owner's layout has no input field, so there is no keyboard to hide there.
                if(inputText!=null){
                    InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
                }
            }
        });

        // リスナーの登録
        mListView1.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the whole thread from scratch instead of appending.
                refreshForRoomItems();
            }
        });

        // スクロールリスナーを登録
        mListView1.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(!isLoading1) {
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!isLoading1 && totalItemCount != 0) {
                }
            }
        });
    }

    /**
     * Builds one of three footers. The owner of a live thread gets a close button, and the owner
     * of a closed thread gets nothing. Everyone else gets delete, input and send side by side on a
     * keyboard background, whether or not the thread is live. Sizes come from static values in
     * MainActivity.
     */
    public void setupFooterMenu(){
        // footer menu
        LinearLayout linearLayoutForFooterMenu = (LinearLayout)findViewById(R.id.menu_footer);
        linearLayoutForFooterMenu.setBackgroundColor(Color.parseColor("#00FFFFFF"));

        if(inMyRoom){
            // A thread that is no longer live shows its owner an empty footer, so it cannot be
            // closed again from here.
            if(receivedRoomItem.getLiveFlag()){
                ImageView footerMenuButton = new ImageView(this);
                footerMenuButton.setLayoutParams(new LinearLayout.LayoutParams(
                        MainActivity.SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_WIDTH,
                        MainActivity.SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_HEIGHT
                ));
                MarginLayoutParams lp = (MarginLayoutParams)footerMenuButton.getLayoutParams();
                lp.setMargins(0, 0, 0, 5);
                // The params are set back after the margin change so the view picks up the new
                // margins.
                footerMenuButton.setLayoutParams(lp);
                footerMenuButton.setAdjustViewBounds(true);
                footerMenuButton.setScaleType(ImageView.ScaleType.FIT_XY);
                footerMenuButton.setBackgroundResource(R.drawable.close_btn);
                footerMenuButton.setTag(0);
                footerMenuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Key 3 is read twice: by the dialog's yes button to pick closeMyRoom, and
                        // by requestConnection to pick the close endpoint. It must therefore be
                        // set before displayAlert.
                        mRequestKey = 3;
                        displayAlert();
                    }
                });
                linearLayoutForFooterMenu.addView(footerMenuButton);
            }
        } else {
            LinearLayout linearLayoutForFooterMenuBase = new LinearLayout(this);
            linearLayoutForFooterMenuBase.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            linearLayoutForFooterMenuBase.setOrientation(LinearLayout.HORIZONTAL);
            linearLayoutForFooterMenuBase.setBackgroundResource(R.drawable.background_keyboard_base);
            linearLayoutForFooterMenuBase.setGravity(Gravity.CENTER);
            // delete button
            ImageView deleteButton = new ImageView(this);
            deleteButton.setLayoutParams(new LinearLayout.LayoutParams(
                    MainActivity.SIZE_FOR_FOOTER_MENU_SEND_BUTTON_WIDTH,
                    MainActivity.SIZE_FOR_FOOTER_MENU_SEND_BUTTON_HEIGHT
            ));
            MarginLayoutParams lp = (MarginLayoutParams)deleteButton.getLayoutParams();
            lp.setMargins(0, 5, 0, 5);
            deleteButton.setLayoutParams(lp);
            deleteButton.setAdjustViewBounds(true);
            deleteButton.setScaleType(ImageView.ScaleType.FIT_XY);
            deleteButton.setBackgroundResource(R.drawable.delete_btn);
            deleteButton.setTag(0);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(inputText!=null){
                        // Clears the field, the captured text and the saved draft together, so
                        // reopening the screen does not bring the deleted text back.
                        mCommentText = "";
                        inputText.getEditableText().clear();
                        pref.edit().putString("INPUTTEXT", "").commit();
                    }
                }
            });
            linearLayoutForFooterMenuBase.addView(deleteButton);

            // input edit text
            inputText = new EditText(this);
            // The field takes what remains of the screen width after the two side buttons and 20px
            // of slack. With a 720px width and 100px buttons that is 720 - 200 - 20 = 500px, which
            // leaves room for its 5px margins.
            inputText.setLayoutParams(new LinearLayout.LayoutParams(
                    (MainActivity.WIDTH_FOR_DEVICE - MainActivity.SIZE_FOR_FOOTER_MENU_SEND_BUTTON_WIDTH*2 - 20),
                    MainActivity.SIZE_FOR_FOOTER_MENU_SEND_BUTTON_HEIGHT
            ));
            inputText.setWidth(MainActivity.WIDTH_FOR_DEVICE - MainActivity.SIZE_FOR_FOOTER_MENU_SEND_BUTTON_WIDTH*2 - 20);
            MarginLayoutParams lp1 = (MarginLayoutParams)inputText.getLayoutParams();
            lp1.setMargins(5, 5, 5, 5);
            inputText.setLayoutParams(lp1);
            inputText.setTextSize(16);
            inputText.setHint("コメントを入力してください");
            inputText.setTypeface(MainActivity.COMMON_FONT);
            // Restores the draft that backActivity saved when the screen was last left.
            String savedString = pref.getString("INPUTTEXT", "");
            if(savedString!=null&&!savedString.equals("")){
                inputText.setText(savedString);
            } else {
                inputText.setText("");
            }
            // Caps input at 300 characters. Because the filter stops the text from growing
            // further, the watcher below turns it red exactly at the cap.
            InputFilter[] _inputFilter = { new InputFilter.LengthFilter(300) };
            inputText.setFilters(_inputFilter);
            inputText.setBackgroundResource(R.drawable.background_keyboard_inputtext);
            inputText.setTag(0);
            inputText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus){
                        // Hides the keyboard when the field loses focus. HIDE_NOT_ALWAYS keeps it
                        // open if the user opened it explicitly.
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });
            inputText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // With the 300-character filter in place, red means exactly 300 characters;
                    // deleting one character turns the text black again.
                    if(s.length()>=300){
                        inputText.setTextColor(Color.RED);
                    } else {
                        inputText.setTextColor(Color.BLACK);
                    }
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            linearLayoutForFooterMenuBase.addView(inputText);

            // send button
            ImageView sendButton = new ImageView(this);
            sendButton.setLayoutParams(new LinearLayout.LayoutParams(
                    MainActivity.SIZE_FOR_FOOTER_MENU_SEND_BUTTON_WIDTH,
                    MainActivity.SIZE_FOR_FOOTER_MENU_SEND_BUTTON_HEIGHT
            ));
            MarginLayoutParams lp2 = (MarginLayoutParams)sendButton.getLayoutParams();
            lp2.setMargins(0, 5, 0, 5);
            sendButton.setLayoutParams(lp2);
            sendButton.setAdjustViewBounds(true);
            sendButton.setScaleType(ImageView.ScaleType.FIT_XY);
            sendButton.setBackgroundResource(R.drawable.send_btn);
            sendButton.setTag(0);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Key 6 selects the add-comment endpoint. The text is copied into mCommentText
                    // here because requestConnection reads that field, not the view, on the
                    // background thread.
                    mRequestKey = 6;
                    SpannableStringBuilder sb = (SpannableStringBuilder) inputText.getText();
                    mCommentText = sb.toString();
                    // Input that is empty or only blanks is refused with a toast instead of being
                    // posted.
                    if(checkInputText(mCommentText)){
                        sendComment();
                    } else {
                        Toast toast = Toast.makeText(MainChatActivity.this,
                                "内容を入力してください", Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            });
            linearLayoutForFooterMenuBase.addView(sendButton);

            linearLayoutForFooterMenu.addView(linearLayoutForFooterMenuBase);
        }
    }

    /**
     * Returns false for empty text or text made only of full-width spaces, half-width spaces and
     * line feeds. For example, a full-width space, a space and a line feed strip to nothing and
     * are refused, while " a " strips to "a" and passes. Tabs and carriage returns are not
     * stripped, so a lone tab counts as content.
     */
    public Boolean checkInputText(String text) {
        Boolean ret = true;
        if(text.length()>0) {
            String textCheck1 = text.replaceAll("　", ""); // for 全角
            String textCheck2 = textCheck1.replaceAll(" ", ""); // for 半角
            String textCheck3 = textCheck2.replaceAll("\n", ""); // for 改行
            if (!(textCheck3.length()>0)){
                ret = false;
            } 
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Shows a yes/no confirmation whose message depends on mRequestKey. For key 3 the yes button
     * calls closeMyRoom, and the key is read again at that moment rather than when the dialog
     * opens. The no button only dismisses, and setCancelable(true) lets the back key dismiss the
     * dialog without any action.
     */
    public void displayAlert(){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("確認");
        switch(mRequestKey) {
            case 1:
                alertDialogBuilder.setMessage("このユーザーを通報します。\nよろしいですか？");
                break;
            case 2:
                alertDialogBuilder.setMessage("今後、ブロックしたユーザーのコメントは表示されなくなります。\nよろしいですか？");
                break;
            case 3:
                alertDialogBuilder.setMessage("このスレッドを閉鎖しますか？\n閉鎖後はコメントは受付けません");
                break;
            case 4:
                alertDialogBuilder.setMessage("誰かさんと連絡をします。\nよろしいですか？");
                break;
        }
        alertDialogBuilder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialogBuilder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(mRequestKey) {
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        closeMyRoom();
                        break;
                    case 4:
                        break;
                }
            }
        });

        alertDialogBuilder.setCancelable(true);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Posts mCommentText on a new thread. The loading view is shown through mHandler1,
     * requestConnection blocks on the network with the key set by the send button, and the result
     * is handled back on the UI thread. Success clears the draft, sets commentSendFlag and reloads
     * the thread. When offline, it only resets the refresh and loading views and shows a toast.
     */
    public void sendComment(){
        if(MainActivity.isConnected(getApplicationContext())){
            // save thread
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    // show loading
                    mHandler1.post(new Runnable() {
                        public void run() {
                            mLoadingAnimationView.show();
                        }
                    });
                    // connection
                    requestConnection();
                    // reflect result
                    mHandler1.post(new Runnable() {
                        public void run() {
                            // onRefreshComplete resets the pull-to-refresh header whether or not a
                            // pull started this request.
                            mListView1.onRefreshComplete();
                            // dismiss loading
                            mLoadingAnimationView.dismiss();
                            InputMethodManager inputMethodManager =
                                    (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
                            // connectResult1 stays "0" unless the server's JSON held a result, so
                            // a failed request falls through to the network-error toast.
                            if(connectResult1.equals("1")){
                                mCommentText = "";
                                inputText.getEditableText().clear();
                                pref.edit().putString("INPUTTEXT", "").commit();
                                Toast toast = Toast.makeText(MainChatActivity.this,
                                        "コメントを送信しました", Toast.LENGTH_LONG);
                                toast.show();
                                commentSendFlag = true;
                                refreshForRoomItems();
                            } else if(connectResult1.equals("2")){
                                Toast toast = Toast.makeText(MainChatActivity.this,
                                        "このスレッドはすでに削除されています", Toast.LENGTH_LONG);
                                toast.show();
                            } else if(connectResult1.equals("3")){
                                // When posting, "3" is the server's one-comment-per-thread
                                // refusal. The draft is kept in the field.
                                Toast toast = Toast.makeText(MainChatActivity.this,
                                        "コメントはひとつのスレッドに対して一度しかできません", Toast.LENGTH_LONG);
                                toast.show();
                            } else if(connectResult1.equals("4")){
                                Toast toast = Toast.makeText(MainChatActivity.this,
                                        "このスレッドはすでに閉鎖されています", Toast.LENGTH_LONG);
                                toast.show();
                            } else if(connectResult1.equals("0")){
                                Toast toast = Toast.makeText(MainChatActivity.this,"通信エラーが発生しました。\n電波の良い場所で再度お試しください", Toast.LENGTH_LONG);
                                toast.show();
                            } else if(connectResult1.equals("M")){
                                Toast toast = Toast.makeText(MainChatActivity.this,"現在、メンテナンス中のためご利用いただけません。サービスの再開、復旧、状況につきましては、お手数ですが、設定画面の更新情報、障害情報よりご確認ください。大変ご迷惑をおかけしておりますが、今しばらくお待ちください。今後ともよろしくお願い申し上げます", Toast.LENGTH_LONG);
                                toast.show();
                                // Maintenance ("M"), suspended ("U") and withdrawn ("Q") results
                                // empty both the staging list and the displayed list.
                                mStackRoomItems.clear();
                                mChatRoomItems.clear();
                            } else if(connectResult1.equals("U")){
                                Toast toast = Toast.makeText(MainChatActivity.this,"お客様のアカウントは規約違反などの理由により停止させていただきました。異議申立てがある場合、設定画面よりお問い合わせください。お問い合わせに対する返信、承認をお約束するものではございませんので、あらかじめご了承くださいますようお願い申し上げます", Toast.LENGTH_LONG);
                                toast.show();
                                mStackRoomItems.clear();
                                mChatRoomItems.clear();
                            } else if(connectResult1.equals("Q")){
                                Toast toast = Toast.makeText(MainChatActivity.this,"お客様のアカウントは退会済みです。当アカウントにて再度ご利用される場合、設定画面よりお問い合わせください。なお、お問い合わせに対する返信、諸手続きには少々お時間をいただく場合がございます。あらかじめご了承くださいますようお願い申し上げます", Toast.LENGTH_LONG);
                                toast.show();
                                mStackRoomItems.clear();
                                mChatRoomItems.clear();
                            }
                            if(isLoading1) stopLoading();
                        }
                    });
                }
            });
            thread.start();
        } else {
            mListView1.onRefreshComplete();
            mLoadingAnimationView.dismiss();
            Toast toast = Toast.makeText(this, "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Sends a fire-and-forget GET on a new thread. The response body is only logged and exceptions
     * are only printed, so the user sees nothing either way. The call is skipped silently when
     * offline, and the connection manager is shut down in finally so each call releases its
     * client.
     */
    public void sendPushNotification(){
        if(MainActivity.isConnected(getApplicationContext())){
            // save thread
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    // create param
                    String url = URL_PUSH_NOTIFICATION + "?request_id=" + "1" + "&option1="
                        +receivedRoomItem.getUserId() + "&option2=" + receivedRoomItem.getRoomId();
                    HttpGet hg = new HttpGet(url);
                    DefaultHttpClient dhclient = new DefaultHttpClient();
                    HttpResponse res = null;
                    String resBuf = "";
                    try {
                        res = dhclient.execute(hg);
                        // Non-200 responses are ignored; only a 200 body is read as UTF-8 and
                        // logged.
                        if(res.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                            resBuf = EntityUtils.toString(res.getEntity(), "UTF-8");
                            Log.d("http response", resBuf);
                        }
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        dhclient.getConnectionManager().shutdown();
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Removes the first row posted by userId, then appends that id to the comma-separated
     * BLOCKUSERLIST. With BLOCKUSER_FLAG unset the list starts as "u1", and a later block of "u2"
     * makes it "u1,u2". The loop breaks after the first match, so only one row is removed, and
     * nothing is recorded if no row matches.
     */
    public void removeBlockUserItemAndRefresh(String userId) {
        for(int i=0; i<mChatRoomItems.size(); i++){
            RoomItem thisRoomItem = mChatRoomItems.get(i);
            if(thisRoomItem.getUserId().equals(userId)){
                mChatRoomItems.remove(i);
                mAdapter1.notifyDataSetChanged();
                // The flag tells whether BLOCKUSERLIST already has an entry, so the first id is
                // written without a leading comma.
                if(pref.getBoolean("BLOCKUSER_FLAG", false)){
                    pref.edit().putString("BLOCKUSERLIST", pref.getString("BLOCKUSERLIST", "") + "," + userId).commit();
                } else {
                    pref.edit().putBoolean("BLOCKUSER_FLAG", true).commit();
                    pref.edit().putString("BLOCKUSERLIST", userId).commit();
                }
                break;
            }
        }
    }

    /**
     * Records userId in the block list the same way, but only if one of the rows is theirs. It
     * then empties the list and leaves the screen whether or not a row matched.
     */
    public void removeBlockUserItemAndCloseAndRefresh(String userId) {
        for(int i=0; i<mChatRoomItems.size(); i++){
            RoomItem thisRoomItem = mChatRoomItems.get(i);
            if(thisRoomItem.getUserId().equals(userId)){
                if(pref.getBoolean("BLOCKUSER_FLAG", false)){
                    pref.edit().putString("BLOCKUSERLIST", pref.getString("BLOCKUSERLIST", "") + "," + userId).commit();
                } else {
                    pref.edit().putBoolean("BLOCKUSER_FLAG", true).commit();
                    pref.edit().putString("BLOCKUSERLIST", userId).commit();
                }
                break;
            }
        }
        mChatRoomItems.clear();
        mAdapter1.notifyDataSetChanged();
        backActivity();
    }

    /**
     * Redraws the visible rows from the current data without reloading anything.
     */
    public void refreshMainChatView() {
        mListView1.invalidateViews();
    }

    /**
     * Starts a full reload. Both lists are emptied, the received room item is put back at index 0,
     * and the adapter is reattached. requestMoreRoomItems1 then fetches every comment again. Used
     * by pull-to-refresh and after a successful post.
     */
    public void refreshForRoomItems() {
        mChatRoomItems.clear();
        mAdapter1.clear();
        mStackRoomItems.clear();
        mChatRoomItems.add(receivedRoomItem);
        // Reattaching the adapter makes the list view rebuild its rows from the adapter.
        mListView1.setAdapter(mAdapter1);
        requestMoreRoomItems1();
    }

    /**
     * Loads the thread's comments. On a new thread it sets key 0 and runs requestConnection, whose
     * parseJson1 fills mStackRoomItems and connectResult1. Back on the UI thread it appends the
     * staged rows behind what mChatRoomItems already holds and invalidates the list view.
     */
    public void requestMoreRoomItems1(){
        if(MainActivity.isConnected(getApplicationContext())){
            // save thread
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    // show loading
                    mHandler1.post(new Runnable() {
                        public void run() {
                            mLoadingAnimationView.show();
                        }
                    });
                    // Set on the request thread just before the call, so requestConnection selects
                    // the load endpoint.
                    mRequestKey = 0;
                    // connection
                    requestConnection();
                    // reflect result
                    mHandler1.post(new Runnable() {
                        public void run() {
                            mListView1.onRefreshComplete();
                            // dismiss loading
                            mLoadingAnimationView.dismiss();
                            // "1" appends the staged rows, "3" leaves the list as it is, and "0"
                            // discards the staged rows, so a failed reload shows only what was
                            // already listed.
                            if(connectResult1.equals("1")){
                                if(commentSendFlag){
                                    commentSendFlag = false;
                                    // The push goes out only here, once the reload after a
                                    // successful post has also returned "1". The flag is cleared
                                    // first, so the push is sent once per post.
                                    sendPushNotification();
                                }
                                if(isRefresh1){
                                    mChatRoomItems.clear();
                                    isRefresh1 = false;
                                }
                                // Rows are appended in server order after the header item. After
                                // refreshForRoomItems or on the first load, that header is the
                                // only existing row.
                                for(int i=0; i<mStackRoomItems.size(); i++){
                                    mChatRoomItems.add(mStackRoomItems.get(i));
                                }
                            } else if(connectResult1.equals("2")){
                                Toast toast = Toast.makeText(MainChatActivity.this,
                                        "このスレッドはすでに削除されています", Toast.LENGTH_LONG);
                                toast.show();
                            } else if(connectResult1.equals("3")){
                            } else if(connectResult1.equals("0")){
                                Toast toast = Toast.makeText(MainChatActivity.this,"通信エラーが発生しました。\n電波の良い場所で再度お試しください", Toast.LENGTH_LONG);
                                toast.show();
                                mStackRoomItems.clear();
                            } else if(connectResult1.equals("M")){
                                Toast toast = Toast.makeText(MainChatActivity.this,"現在、メンテナンス中のためご利用いただけません。サービスの再開、復旧、状況につきましては、お手数ですが、設定画面の更新情報、障害情報よりご確認ください。大変ご迷惑をおかけしておりますが、今しばらくお待ちください。今後ともよろしくお願い申し上げます", Toast.LENGTH_LONG);
                                toast.show();
                                mStackRoomItems.clear();
                                mChatRoomItems.clear();
                            } else if(connectResult1.equals("U")){
                                Toast toast = Toast.makeText(MainChatActivity.this,"お客様のアカウントは規約違反などの理由により停止させていただきました。異議申立てがある場合、設定画面よりお問い合わせください。お問い合わせに対する返信、承認をお約束するものではございませんので、あらかじめご了承くださいますようお願い申し上げます", Toast.LENGTH_LONG);
                                toast.show();
                                mStackRoomItems.clear();
                                mChatRoomItems.clear();
                            } else if(connectResult1.equals("Q")){
                                Toast toast = Toast.makeText(MainChatActivity.this,"お客様のアカウントは退会済みです。当アカウントにて再度ご利用される場合、設定画面よりお問い合わせください。なお、お問い合わせに対する返信、諸手続きには少々お時間をいただく場合がございます。あらかじめご了承くださいますようお願い申し上げます", Toast.LENGTH_LONG);
                                toast.show();
                                mStackRoomItems.clear();
                                mChatRoomItems.clear();
                            }
                            if(isLoading1) stopLoading();
                            mListView1.invalidateViews();
                        }
                    });
                }
            });
            thread.start();
        } else {
            mListView1.onRefreshComplete();
            mLoadingAnimationView.dismiss();
            Toast toast = Toast.makeText(this, "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Asks the server to close this thread after the confirmation dialog, using key 3. On "1" it
     * stores the closed room id under CLOSEMYROOMID with CLOSEMYROOM_FLAG false and leaves the
     * screen. On "2" (already deleted) it also leaves, while on "3" (already closed) it keeps the
     * user here.
     */
    public void closeMyRoom(){
        if(MainActivity.isConnected(getApplicationContext())){
            // save thread
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    // show loading
                    mHandler1.post(new Runnable() {
                        public void run() {
                            mLoadingAnimationView.show();
                        }
                    });
                    // connection
                    requestConnection();
                    // reflect result
                    mHandler1.post(new Runnable() {
                        public void run() {
                            mListView1.onRefreshComplete();
                            // dismiss loading
                            mLoadingAnimationView.dismiss();
                            if(connectResult1.equals("1")){
                                pref.edit().putBoolean("CLOSEMYROOM_FLAG", false).commit();
                                pref.edit().putString("CLOSEMYROOMID", (String)receivedRoomItem.getRoomId()).commit();
                                Toast toast = Toast.makeText(MainChatActivity.this,
                                        "スレッドを閉鎖しました", Toast.LENGTH_LONG);
                                toast.show();
                                // The owner has no input field, so backActivity saves no draft
                                // here, but it still aborts the request and dismisses the loading
                                // view.
                                backActivity();
                            } else if(connectResult1.equals("2")){
                                Toast toast = Toast.makeText(MainChatActivity.this,
                                        "このスレッドはすでに削除されています", Toast.LENGTH_LONG);
                                toast.show();
                                backActivity();
                            } else if(connectResult1.equals("3")){
                                Toast toast = Toast.makeText(MainChatActivity.this,
                                        "このスレッドはすでに閉鎖されています", Toast.LENGTH_LONG);
                                toast.show();
                            } else if(connectResult1.equals("0")){
                                Toast toast = Toast.makeText(MainChatActivity.this,"通信エラーが発生しました。\n電波の良い場所で再度お試しください", Toast.LENGTH_LONG);
                                toast.show();
                            } else if(connectResult1.equals("M")){
                                Toast toast = Toast.makeText(MainChatActivity.this,"現在、メンテナンス中のためご利用いただけません。サービスの再開、復旧、状況につきましては、お手数ですが、設定画面の更新情報、障害情報よりご確認ください。大変ご迷惑をおかけしておりますが、今しばらくお待ちください。今後ともよろしくお願い申し上げます", Toast.LENGTH_LONG);
                                toast.show();
                                mStackRoomItems.clear();
                                mChatRoomItems.clear();
                            } else if(connectResult1.equals("U")){
                                Toast toast = Toast.makeText(MainChatActivity.this,"お客様のアカウントは規約違反などの理由により停止させていただきました。異議申立てがある場合、設定画面よりお問い合わせください。お問い合わせに対する返信、承認をお約束するものではございませんので、あらかじめご了承くださいますようお願い申し上げます", Toast.LENGTH_LONG);
                                toast.show();
                                mStackRoomItems.clear();
                                mChatRoomItems.clear();
                            } else if(connectResult1.equals("Q")){
                                Toast toast = Toast.makeText(MainChatActivity.this,"お客様のアカウントは退会済みです。当アカウントにて再度ご利用される場合、設定画面よりお問い合わせください。なお、お問い合わせに対する返信、諸手続きには少々お時間をいただく場合がございます。あらかじめご了承くださいますようお願い申し上げます", Toast.LENGTH_LONG);
                                toast.show();
                                mStackRoomItems.clear();
                                mChatRoomItems.clear();
                            }
                            if(isLoading1) stopLoading();
                        }
                    });
                }
            });
            thread.start();
        } else {
            mListView1.onRefreshComplete();
            mLoadingAnimationView.dismiss();
            Toast toast = Toast.makeText(this, "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Runs a blocking POST on the calling thread; the three callers all invoke it from their own
     * worker thread. The key picks the endpoint and extra fields, every request carries room_id
     * and uuid, and the body goes to the parser matching the key. Callers see the outcome only
     * through connectResult1 and mStackRoomItems, not through a return value.
     */
    public void requestConnection() {

        // Preset to "0", so any failure that leaves the parsers without a result reads as a
        // network error.
        connectResult1 = "0";
        // A load and a send can run at once, so each uses its own key and post to the end.
        final int requestKey = mRequestKey;
        mHttpPost = null;
        List<NameValuePair> post_params = new ArrayList<NameValuePair>();
        DefaultHttpClient httpClient = new DefaultHttpClient();

        switch(requestKey) {
            case 0:
                mHttpPost = new HttpPost(URL_GET_MAIN_CHAT);
                post_params.add(new BasicNameValuePair("user_id", pref.getString("USER_ID", "")));
                break;
            case 3:
                // Close sends no user_id; only the room_id and uuid added below go with it.
                mHttpPost = new HttpPost(URL_CLOSE_MAIN_ROOM);
                break;
            case 6:
                mHttpPost = new HttpPost(URL_ADD_MAIN_CHAT);
                post_params.add(new BasicNameValuePair("user_id", pref.getString("USER_ID", "")));
                post_params.add(new BasicNameValuePair("device_type", "Android"));
                // The entity below form-encodes the comment as UTF-8, so Japanese text and line
                // feeds are sent as typed.
                post_params.add(new BasicNameValuePair("comment", mCommentText));
                break;
        }
        // Common to every key: the thread's room id and the stored device UUID.
        post_params.add(new BasicNameValuePair("room_id", (String)receivedRoomItem.getRoomId()));
        post_params.add(new BasicNameValuePair("uuid", pref.getString("UUID", "")));
        HttpPost httpPost = mHttpPost;

        String result = "";

        try {
            httpPost.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));

            // The handler turns the status into a body or an exception. A 200 returns the body as
            // UTF-8, and a 404 throws. Any other status first shows a short toast through
            // runOnUiThread, because this code runs off the UI thread, and then throws.
            result = httpClient.execute(httpPost, new ResponseHandler<String>() {
                @Override
                public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                    switch (response.getStatusLine().getStatusCode()) {
                        case HttpStatus.SC_OK:
                            return EntityUtils.toString(response.getEntity(), "UTF-8");
                        case HttpStatus.SC_NOT_FOUND:
                            throw new ClientProtocolException("データないよ！");
                        default:
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast toast = Toast.makeText(MainChatActivity.this, "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            });
                            throw new ClientProtocolException("なんか通信エラーでた");
                    }
                }
            });
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // クローズ
            httpClient.getConnectionManager().shutdown();

            // Parsing sits in finally, so it runs even after an exception. In that case result is
            // still "": parseJson1 rejects it with a JSONException that is caught below, and
            // parseJson4 and parseJson7 turn it into "[]". Either way connectResult1 stays "0".
            try {
                switch (requestKey) {
                    case 0:
                        parseJson1(result);
                        break;
                    case 3:
                        parseJson4(result);
                        break;
                    case 6:
                        parseJson7(result);
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        httpPost.abort();
    }

    /**
     * Reads the stream line by line and joins the lines with no separator, so line breaks are
     * dropped. Each line is re-decoded by taking its ISO-8859-1 bytes and reading them as UTF-8.
     */
    public StringBuilder inputStreamToString(InputStream is) {
        String rLine = "";
        StringBuilder answer = new StringBuilder();

        BufferedReader rd = new BufferedReader(new InputStreamReader(is));

        try {
            while ((rLine = rd.readLine()) != null) {
                answer.append(new String (rLine.getBytes("ISO-8859-1"), "UTF-8"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return answer;
    }

    /**
     * Expects a JSON array of row objects. Each holds a result field plus room_id, user_id,
     * user_name, age, sex, area, category, stamp, comment, time, and the Y/N corres_flag and
     * live_flag. A fresh staging list is built, so earlier staged rows are dropped. An empty array
     * leaves connectResult1 at "0" with no rows, and a missing field throws partway through,
     * keeping the rows parsed so far.
     */
    public void parseJson1(String jsonResult) throws IOException, JSONException {

        JSONArray jsonArray = new JSONArray(jsonResult);
        mStackRoomItems = null;
        mStackRoomItems = new ArrayList<RoomItem>();
        for(int i = 0; i < jsonArray.length(); ++i) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // Every row carries the status, and the last one read wins.
            connectResult1 = jsonObject.getString("result");
            RoomItem roomData = new RoomItem();
            roomData.setRoomId(jsonObject.getString("room_id"));
            roomData.setUserId(jsonObject.getString("user_id"));
            roomData.setUserName(jsonObject.getString("user_name"));
            roomData.setAge(jsonObject.getString("age"));
            roomData.setSex(jsonObject.getString("sex"));
            roomData.setArea(jsonObject.getString("area"));
            roomData.setCategory(jsonObject.getString("category"));
            roomData.setStamp(jsonObject.getString("stamp"));
            roomData.setComment(jsonObject.getString("comment"));
            roomData.setTime(jsonObject.getString("time"));
            // Only "Y" sets either flag; any other value clears it.
            if(jsonObject.getString("corres_flag").equals("Y")){
                roomData.setCorresFlag(true);
            } else {
                roomData.setCorresFlag(false);
            }
            if(jsonObject.getString("live_flag").equals("Y")){
                roomData.setLiveFlag(true);
            } else {
                roomData.setLiveFlag(false);
            }
            mStackRoomItems.add(roomData);
        }
    }

    /**
     * The close endpoint answers with a single object, and wrapping it in brackets lets JSONArray
     * parse it. For example, {"result":"1"} becomes [{"result":"1"}] and yields "1", while an
     * empty body becomes [] and leaves "0".
     */
    public void parseJson4(String jsonResult) throws IOException, JSONException {
        JSONArray jsonArray = new JSONArray("[" + jsonResult + "]");
        if(jsonArray!=null&&jsonArray.length()!=0){
            connectResult1 = jsonArray.getJSONObject(0).getString("result");
        }
    }

    /**
     * Same single-object handling for the add-comment response: the bracketed body yields the
     * result of its one object, or leaves "0" when empty.
     */
    public void parseJson7(String jsonResult) throws IOException, JSONException {
        JSONArray jsonArray = new JSONArray("[" + jsonResult + "]");
        if(jsonArray!=null&&jsonArray.length()!=0){
            connectResult1 = jsonArray.getJSONObject(0).getString("result");
        }
    }

    /**
     * Clears the loading flag; each result handler calls it when isLoading1 is set.
     */
    public void stopLoading() {
        isLoading1 = false;
    }

    /**
     * Leaves the screen. The current input is saved under INPUTTEXT for the next visit, any
     * request still held in mHttpPost is aborted, and the loading view is dismissed before the
     * activity finishes. Reached from the header back button, the back key, a successful or
     * already-deleted close, and the block-and-close path.
     */
    public void backActivity() {
        if(inputText!=null){
            SpannableStringBuilder sb = (SpannableStringBuilder) inputText.getText();
            pref.edit().putString("INPUTTEXT", sb.toString()).commit();
        }
        if(mHttpPost!=null){
            mHttpPost.abort();
        }
        if(mLoadingAnimationView!=null) mLoadingAnimationView.dismiss();
        // finish comes first, and overridePendingTransition then applies the
        // slide-out-to-the-right animation to that exit.
        finish();
        overridePendingTransition(R.anim.slide_none, R.anim.slide_out_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Intercepts the back key on key-down and returns without calling super, so leaving always
     * goes through backActivity and the draft is saved. Every other key and action is passed on
     * unchanged.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getAction()==KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    backActivity();
                    return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
