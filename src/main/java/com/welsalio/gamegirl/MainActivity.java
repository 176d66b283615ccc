/*
 * Runs the app's main screen. A footer of four buttons switches several ViewFlippers between a
 * board list, a my-room list with segments, and a settings list, while the second button opens the
 * posting screen instead. Lists load on worker threads through getMoreRoomItems, which picks an
 * endpoint from mSelectedIndex and the my-room segment, posts paging and user fields, and parses
 * the reply into a stack list plus a connectResult code. Runnables posted to a Handler then show
 * up to 25 stack rows, and reaching the list bottom shows more or asks the server again. The
 * my-room and settings tabs are built on first show, and SharedPreferences flags left by other
 * screens are applied in onStart.
 */
package com.welsalio.gamegirl;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.markupartist.android.widget.PullToRefreshListView;
import com.welsalio.gamegirl.adapter.MyRoomItemAdapter;
import com.welsalio.gamegirl.adapter.RoomItemAdapter;
import com.welsalio.gamegirl.model.CorresRoomItem;
import com.welsalio.gamegirl.model.RankItem;
import com.welsalio.gamegirl.model.RoomItem;
import com.welsalio.gamegirl.utility.EntryItem;
import com.welsalio.gamegirl.utility.MultiPurposeItem;
import com.welsalio.gamegirl.utility.ProgressBarAnimation;
import com.welsalio.gamegirl.utility.SectionItem;
import com.welsalio.gamegirl.utility.SettingEntryAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.voyagegroup.android.fluct.jar.FluctInterstitial;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is kept in instance fields that are shared between the UI thread and the worker threads
 * started in onCreate, requestMoreRoomItems1, requestMoreRoomItems3 and requestQuitProcess. The
 * workers write mHttpPost, the stack lists, mCurrentRankItem, the connectResult fields and some
 * preferences. Each reply is then applied to the adapters in a Runnable posted to a Handler
 * created on the UI thread.
 */
public class MainActivity extends FragmentActivity {

	// ローカル変数
	private SharedPreferences pref;
	/**
	 * Created in onCreate with the callback below and asked to show its interstitial at once.
	 */
	private FluctInterstitial interstitial;
	/**
	 * Passed to the interstitial in onCreate; its onReceiveAdInfo has only a default branch, so
	 * every info code is ignored.
	 */
	private final FluctInterstitial.FluctInterstitialCallback interstitialCallback = new InterstitialCallback();
	
	// DQタイムの画像、テキスト
	public ImageView dqTimeImage;
	public TextView dqTimeText;
	
	// 画面遷移用
	private int mSelectedIndex = 0;
	/**
	 * Tab whose footer image is currently the on image. The footer click handler compares the
	 * tapped tag with it to decide which two images to swap, and then sets it equal to
	 * mSelectedIndex.
	 */
	private int mLastSelectedIndex = 0;
	
	// 接続用
	public HttpPost mHttpPost;
	/**
	 * Endpoints for getMoreRoomItems: the board for tab 0; own posts, chat rooms, correspondence
	 * rooms or stamps for tab 1 (by segment 0 to 3); quitting for tab 2. URL_MOD_DEVICE_TOKEN is
	 * used by modDeviceToken.
	 */
	final static public String URL_GET_MAIN_ROOM = "https://api.app.example/0005_gamekanojo/get_main_room.php";
	final static public String URL_GET_MY_MAIN_ROOM = "https://api.app.example/0005_gamekanojo/get_my_main_room.php";
	final static public String URL_GET_MY_CHAT_ROOM = "https://api.app.example/0005_gamekanojo/get_my_main_chat.php";
	final static public String URL_GET_MY_CORRES_ROOM = "https://api.app.example/0005_gamekanojo/get_my_corres_room.php";
	final static public String URL_GET_MY_STAMP = "https://api.app.example/0005_gamekanojo/get_my_stamp.php";
	final static public String URL_QUIT_PROCESS = "https://api.app.example/0005_gamekanojo/quit_gamekanojo.php";
	final static public String URL_MOD_DEVICE_TOKEN = "https://api.app.example/0005_gamekanojo/add_device_token.php";
	
	// ListView1用
	private static final int COUNT_FOR_ONCE_RECEIVED_ROOM_DATA = 200;
	/**
	 * Number of rows copied from a stack into its displayed list per step, both right after a
	 * reply and on each bottom-of-list load. Example with a 60-row board stack: the reply shows
	 * rows 0 to 24, the next bottom hit adds 25 to 49, the next adds 50 to 59, and the one after
	 * that asks the server.
	 */
	private static final int COUNT_FOR_ONCE_ADDING_DATA = 25;
    /**
     * Rows that mAdapter1 shows. refreshForRoomItems replaces both this list and the adapter with
     * new objects, so code must read the field each time instead of keeping the reference.
     */
    public ArrayList<RoomItem> mRoomItems;
    public RoomItemAdapter mAdapter1;
    /**
     * All rows of the latest board reply. parseJson1 swaps in a new list for each reply, and
     * addNextData works out how far the display has got by looking up the last displayed row in
     * this list.
     */
    public ArrayList<RoomItem> mStackRoomItems = new ArrayList<RoomItem>();
    /**
     * Created on the UI thread in setupListView1, so Runnables posted from the board worker thread
     * run on the UI thread.
     */
    public Handler mHandler1;
	/**
	 * Pixels the board header moves per call of goUpHeaderForScrolling or
	 * goDownHeaderForScrolling.
	 */
	private static final int SIZE_FOR_SCROLL_PER_ONE_TIME = 15;
	/**
	 * Single progress overlay shared by all three request methods. Each shows it on the UI thread
	 * before its request and dismisses it after handling the reply.
	 */
	ProgressBarAnimation mLoadingAnimationView;
	public PullToRefreshListView mListView1 = null;
    /**
     * Paging cursor for the board, sent as last_time and last_number. initializeDate1 resets it to
     * the current time and 0, and modifyLastTime1 moves it to the last displayed row.
     */
    public String mLastTime1 = null;
    public int mLastNumber1 = 0;
    /**
     * Set by startLoadingNext while a bottom-of-list load for the board runs; onScroll ignores
     * bottom hits while it is true.
     */
    public Boolean isLoading1 = false;
    /**
     * Result code of the latest board reply. requestMoreRoomItems1 sets it to "0" before each
     * request and the parser overwrites it from the reply's "result" field; the UI step treats "1"
     * as rows, "9" as no match, and "M", "U" and "Q" as the account states named in its comments.
     */
    public String connectResult1 = null;
    /**
     * When true, the next reply with result "1" or "9" clears the displayed board list before
     * adding rows, then sets this back to false.
     */
    public Boolean isRefresh1 = false;
    /**
     * Header containers of the board tab. Their top margins are shifted by the header scroll
     * methods near the end of the class.
     */
    public LinearLayout mLinearLayoutForHeaderMenuCenter1 = null;
    public LinearLayout mLinearLayoutForHeaderMenuLeft1 = null;
    public LinearLayout mLinearLayoutForHeaderMenuRight1 = null;
    public LinearLayout mLinearLayoutForHeaderMenuCenterDummy1 = null;
    public LinearLayout mLinearLayoutForHeaderMenuRight1_2 = null;    
    public LinearLayout mLinearLayoutForHeaderMenuRight2 = null;
    /**
     * True until the first board reply has been handled. While it is true the loading overlay is
     * neither shown nor dismissed, so the first load at start-up runs without it.
     */
    private Boolean mFirstBootFlag = true;
    /**
     * Latch that lets one arrival at the bottom of the board list start one load; onScroll clears
     * it once the last row is no longer visible.
     */
    public Boolean isBottom1 = false;
    
    // ListView3用
    private static final int COUNT_FOR_ONCE_RECEIVED_MY_ROOM_DATA = 200;
    /**
     * Holds RoomItem rows for segment 0 and CorresRoomItem rows for segments 1 and 2. Readers cast
     * by mSelectedSegmentForMyRoomView, so the contents must match the current segment;
     * refreshForMyRoomItems rebuilds the list on every segment tap.
     */
    public ArrayList<Object> mMyRoomItems;
    public MyRoomItemAdapter mAdapter3;
    /**
     * All rows of the latest my-room reply; parseJson3 swaps in a new list for segments 0, 1 and
     * 2.
     */
    public ArrayList<Object> mStackMyRoomItems = new ArrayList<Object>();
    public Handler mHandler3;
    public PullToRefreshListView mListView3 = null;
	public View mStampView = null;
    public String mLastTime3 = null;
    public int mLastNumber3 = 0;
    /**
     * Set once switchDisplay has built the my-room header, list, adapter and mHandler3. onStart
     * reads mMyRoomItems only when it is true, because those objects do not exist before.
     */
    public boolean mTab3FirstBootFlag = false;
    public Boolean isLoading3 = false;
    public String connectResult3 = null;
    public Boolean isRefresh3 = false;
    /**
     * Selected my-room segment, 0 to 3. It picks the endpoint and parser branch in
     * getMoreRoomItems and parseJson3, the row class that is cast on click and in onStart, and the
     * activity a row opens. Segment 3 loads stamp data into mCurrentRankItem instead of rows.
     */
    public int mSelectedSegmentForMyRoomView = 0;
    public LinearLayout mLinearLayoutForHeaderMenuCenter3 = null;
    public LinearLayout mLinearLayoutForHeaderMenuLeft3 = null;
    public LinearLayout mLinearLayoutForHeaderMenuRight3 = null;
    public Boolean isBottom3 = false;
    /**
     * Filled by parseJson3 from a stamp reply whose result is "1".
     */
    public RankItem mCurrentRankItem;
    public RankItem mSavedRankItem;
    
    // ListView4用
    public boolean mTab4FirstBootFlag = false;
    /**
     * Settings rows: each mSettingArray entry is added as a SectionItem, followed by its detail
     * entries. The positions in the click switch of setupListView4 count these header rows.
     */
    public ArrayList<MultiPurposeItem> items = null;
    public ListView mListView4 = null;
    public String connectResult4 = null;
    /**
     * Created in setupListView4 and used by requestQuitProcess. The quit row lives in that list,
     * so the handler exists before the quit request can start.
     */
    public Handler mHandler4;
    /**
     * Created in onCreate so that the first board load, posted after the device token call, runs
     * on the UI thread.
     */
    public Handler mHandler5;
    
    // 検索用
    public Boolean searchOptionFlag = false;

    // xml内の大きさを取得用
    public static int WIDTH_FOR_DEVICE = 0;
    public static int HEIGHT_FOR_DEVICE = 0;
    /**
     * Measured in onWindowFocusChanged; stays 0 until the first focus change. It caps how far the
     * header scroll methods move the header.
     */
    private static int HEIGHT_FOR_HEADER = 0;
    public static int HEIGHT_FOR_ROW = 0;
    public static int HEIGHT_FOR_INPUTAREA = 0;
    public static int HEIGHT_FOR_RANK_ROW = 0;
    public static int SIZE_FOR_FOOTER_MENU_TAB_BUTTON_WIDTH = 0;
    public static int SIZE_FOR_FOOTER_MENU_TAB_BUTTON_HEIGHT = 0;
    public static int SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_WIDTH = 0;
    public static int SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_HEIGHT = 0;
    public static int SIZE_FOR_FOOTER_MENU_SEND_BUTTON_WIDTH = 0;
    public static int SIZE_FOR_FOOTER_MENU_SEND_BUTTON_HEIGHT = 0;
    
    // フォント用
    public static Typeface COMMON_FONT = null;
    public static Typeface COMMON_FONT_B = null;
    
    // メニュー項目
    private static final String[] mSettingArray = {"各種設定", "お知らせ", "共有", "お問い合わせ", "その他"};
    private static final String[] mSettingDetailArray1 = {"ユーザー設定", "連絡許可", "通知許可", "ブロックリスト"};
    private static final String[] mSettingDetailArray2 = {"現在のバージョン", "更新情報", "障害情報", "公式ツイッター"};
    private static final String[] mSettingDetailArray3 = {"twitterで紹介する", "LINEで紹介する", "メールで紹介する", "その他ツールで紹介する", "レビューを書く"};
    private static final String[] mSettingDetailArray4 = {"お問い合わせ", "ご意見・ご感想", "バグ報告"};
    private static final String[] mSettingDetailArray5 = {"利用規約", "退会"};
    
    // フッター、ヘッダーのボタン画像リスト
    private static final int[] mFooterMenuButtonImageOffArray = {R.drawable.bt_tab1_off, R.drawable.bt_keyboard, R.drawable.bt_tab3_off, R.drawable.bt_tab4_off};
    private static final int[] mFooterMenuButtonImageOnArray = {R.drawable.bt_tab1_on, R.drawable.bt_keyboard, R.drawable.bt_tab3_on, R.drawable.bt_tab4_on};
    
    /**
     * Board sub-menu images, indexed by the button's tag (0 or 1).
     */
    private static final int[] mMainRoomSubMenuButtonImageOffArray = {R.drawable.room_btn01_off, R.drawable.room_btn02_off};
    private static final int[] mMainRoomSubMenuButtonImageOnArray = {R.drawable.room_btn01_on, R.drawable.room_btn02_on};
    
    /**
     * My-room sub-menu images for the three segment buttons, indexed by tag.
     */
    private static final int[] mMyRoomSubMenuButtonImageOffArray = {R.drawable.myroom_btn01_off, R.drawable.myroom_btn02_off, R.drawable.myroom_btn03_off};
    private static final int[] mMyRoomSubMenuButtonImageOnArray = {R.drawable.myroom_btn01_on, R.drawable.myroom_btn02_on, R.drawable.myroom_btn03_on};

	/**
	 * Called when the activity is first created.
	 */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView installs the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must exist before the setup calls below look up views. Their order also
		// matters: initializeFont supplies the header font, getDeviceSize supplies the footer
		// sizes used by setupFooterMenu, and setupListView1 creates mHandler1 and mListView1
		// before the first requestMoreRoomItems1.
		setContentView(R.layout.activity_main);

    	// 全面広告
		interstitial = new FluctInterstitial(getApplicationContext(), "YOUR_FLUCT_MEDIA_ID");
        // The callback must be attached before showIntersitialAd so that any info reported for
        // this request reaches it.
        interstitial.setFluctInterstitialCallback(interstitialCallback);
        interstitial.showIntersitialAd(); 
        
    	// 設定情報
        pref = getSharedPreferences("FUNCTION", MODE_PRIVATE);
        
    	// 読み込みアニメーション生成
    	mLoadingAnimationView = new ProgressBarAnimation(this);

        // フォントの生成
        initializeFont();
        
        // 初期化
        initialize();
        
        // 日時関連生成
        initializeDate1();

        // デバイスサイズ取得
        getDeviceSize();

        // TOOLBAR(ヘッダーメニュー)の設定
        setupHeaderMenu1();

        // LISTVIEWNの設定
        setupListView1();

        // FOOTERMENUの設定
        setupFooterMenu();

        // デバイストークンを登録し直す
		if(pref.getBoolean("PRE_DEVICE_TOKEN_FLAG", false)){
			// parseJsonForDeviceToken writes the token reply's result into this shared field.
			// requestMoreRoomItems1 resets it to "0" before its own request, so the token result
			// never reaches the board handling.
			connectResult1 = "0";
				
			mHandler5 = null;
			// Created on the UI thread, so the Runnable posted after modDeviceToken runs the first
			// board load on the UI thread. This also keeps the two requests one after the other.
			mHandler5 = new Handler();
			
		    /* ネットワーク状態を確認する */
		    if(isConnected(getApplicationContext())) { // インターネットへの接続がOKの場合
		        // The blocking HTTP call runs off the main thread; Android rejects network I/O on
		        // the main thread from API 11 on.
		        new Thread(new Runnable() {
					public void run() {
						modDeviceToken();
						
			        	mHandler5.post( new Runnable() {
			                public void run() {
			        			requestMoreRoomItems1(); 
			                }
			            });
					}
				}).start();
		    } else { // インターネットへの接続がNGの場合
		    	// With no connection the token step is skipped. requestMoreRoomItems1 then ends
		    	// the refresh state and shows its offline message.
		    	requestMoreRoomItems1(); 
		    }
        }else{
        	// No stored token flag, so the board loads straight away.
        	requestMoreRoomItems1(); 
    	}
       
		// スポット型全画面広告を取得して表示準備（の手順1）
        ImobileSdkAd.registerSpotFullScreen(this, "YOUR_PUBLISHER_ID", "YOUR_MEDIA_ID", "YOUR_SPOT_ID");

        // 初回起動あるいは、全てのスポット型全画面広告が終了している際に呼び出す（の手順2）
        ImobileSdkAd.start("YOUR_SPOT_ID");
	}

	// API接続：（プッシュ）デバイストークン登録処理
	public void modDeviceToken(){
		// Blocking call made on the worker thread started in onCreate. It posts the stored USER_ID
		// and PRE_DEVICE_TOKEN as a UTF-8 form and hands the body to parseJsonForDeviceToken. Any
		// non-200 status or I/O error leaves result as the empty string, which that parser turns
		// into an empty array and ignores.
		mHttpPost = null;
		
		List<NameValuePair> post_params = new ArrayList<NameValuePair>();
        HttpClient httpClient = new DefaultHttpClient();
    	mHttpPost = new HttpPost(URL_MOD_DEVICE_TOKEN);
        post_params.add(new BasicNameValuePair("user_id", pref.getString("USER_ID", "")));
        post_params.add(new BasicNameValuePair("device_token", pref.getString("PRE_DEVICE_TOKEN", "")));
        
        String result = "";
        try {
        	mHttpPost.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));
        	result = httpClient.execute(mHttpPost, new ResponseHandler<String>() {
                public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                    // Only 200 yields a body. 404 and every other status throw, which the catch
                    // blocks below print, leaving result empty.
                    switch (response.getStatusLine().getStatusCode()) {
	                    case HttpStatus.SC_OK:
	                        return EntityUtils.toString(response.getEntity(), "UTF-8");
	                    case HttpStatus.SC_NOT_FOUND:
	                    	throw new ClientProtocolException("データないよ！");
	                    default:
	                    	throw new ClientProtocolException("なんか通信エラーでた");
                    }
                }
        	});
        }catch (ClientProtocolException e) {
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        } finally {
        	// Each call builds its own DefaultHttpClient, so its connection manager is shut down
        	// here. Parsing sits in finally so that it runs on failure too.
        	httpClient.getConnectionManager().shutdown();
            try {
            	parseJsonForDeviceToken(result);
	    	} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}	
        }
        mHttpPost.abort();	
	}
	
	// API接続：（プッシュ）デバイストークン登録処理
	public void parseJsonForDeviceToken(String jsonResult) throws IOException, JSONException{
		// The body is wrapped in brackets so that a single JSON object parses as a one-element
		// array. A reply {"result":"1","device_token":"x"} becomes one element and stores x under
		// DEVICE_TOKEN, which sendMail later copies into support mails; an empty body becomes
		// "[]", whose length 0 skips everything. A result other than "1" stores nothing.
		JSONArray jsonArray = new JSONArray("["+jsonResult+"]");
		
		if(jsonArray == null || jsonArray.length() == 0){
		}else{
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			connectResult1 = jsonObject.getString("result");
			
			if(connectResult1.equals("1")){
				pref.edit().putString("DEVICE_TOKEN", jsonObject.getString("device_token")).commit();
			}
		}
	}
	
	// 初期化
	public void initialize(){
		// ディフォルトの設定
		pref.edit().remove("CLOSEMYROOM_FLAG").commit();
		// These are the hand-off keys that onStart reads. Removing them at creation means a flag
		// left from an earlier session is not applied to lists built fresh in this one.
		pref.edit().remove("CLOSEMYROOMID").commit();
		pref.edit().remove("BLOCKUSER_FLAG").commit();
		pref.edit().remove("BLOCKUSERLIST").commit();		
		pref.edit().remove("SEARCHOPTION_FLAG").commit();
	}
	
	// フォントの初期化
	public void initializeFont(){
		// フォント関連のセットアップ
        COMMON_FONT = Typeface.DEFAULT; 
        // Typeface.createFromAsset throws at runtime if the font file cannot be loaded, which
        // would stop onCreate.
        COMMON_FONT_B = Typeface.createFromAsset(getAssets(), "font/DFMaruGothicStd-W7.otf"); 
	}
	
	// 日時の初期化
	public void initializeDate1(){
        // 現在の日時を取得する
        Date now = new Date();
        // 日付のフォーマットを変換してみる
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The first board request sends the current local time in the pattern above with
        // last_number 0, so paging starts from now.
        mLastTime1 = sdf.format(now);        
        mLastNumber1 = 0; 
	}

	// 日時の初期化（自分の部屋）
	public void initializeDate3(){
        // 現在の日時を取得する
        Date now = new Date();
        // 日付のフォーマットを変換してみる
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Same cursor reset for the my-room tab; switchDisplay and refreshForMyRoomItems call it
        // before requesting.
        mLastTime3 = sdf.format(now);
        mLastNumber3 = 0;
	}
	
     /**
      * Must run before setupFooterMenu and before any screen reads the static sizes. The table
      * below matches the width exactly, so a width between two entries, such as 1000, uses the
      * fallback branch.
      */
     public void getDeviceSize(){
        // デバイスのスクリーンサイズを取得
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        Point size = new Point();
        
        // API 13以下では getSize が使えないため
        if(Integer.valueOf(android.os.Build.VERSION.SDK_INT) <=13){
            WIDTH_FOR_DEVICE = disp.getWidth();
            HEIGHT_FOR_DEVICE = disp.getHeight();
        }else{
            disp.getSize(size);
       		WIDTH_FOR_DEVICE = size.x;
       		HEIGHT_FOR_DEVICE = size.y;
    	}
        
        // 端末によって、適当な大きさを設定する
        if(WIDTH_FOR_DEVICE == 1200){
            HEIGHT_FOR_ROW = 366;
            HEIGHT_FOR_INPUTAREA = 435;
            SIZE_FOR_FOOTER_MENU_TAB_BUTTON_WIDTH = 300;
         	SIZE_FOR_FOOTER_MENU_TAB_BUTTON_HEIGHT = 150;
         	SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_WIDTH = 300;
         	SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_HEIGHT = 150;
         	SIZE_FOR_FOOTER_MENU_SEND_BUTTON_WIDTH = 195;
         	SIZE_FOR_FOOTER_MENU_SEND_BUTTON_HEIGHT = 120;
         	HEIGHT_FOR_RANK_ROW = 180;
        	
        }else if(WIDTH_FOR_DEVICE == 1080){
            HEIGHT_FOR_ROW = 366;
            HEIGHT_FOR_INPUTAREA = 435;
            SIZE_FOR_FOOTER_MENU_TAB_BUTTON_WIDTH = 271;
         	SIZE_FOR_FOOTER_MENU_TAB_BUTTON_HEIGHT = 135;
         	SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_WIDTH = 271;
         	SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_HEIGHT = 135;
         	SIZE_FOR_FOOTER_MENU_SEND_BUTTON_WIDTH = 195;
         	SIZE_FOR_FOOTER_MENU_SEND_BUTTON_HEIGHT = 120;
         	HEIGHT_FOR_RANK_ROW = 180;
            
        }else if(WIDTH_FOR_DEVICE == 800){
            HEIGHT_FOR_ROW = 244;
            HEIGHT_FOR_INPUTAREA = 290;
            SIZE_FOR_FOOTER_MENU_TAB_BUTTON_WIDTH = 200;
         	SIZE_FOR_FOOTER_MENU_TAB_BUTTON_HEIGHT = 100;
         	SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_WIDTH = 200;
         	SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_HEIGHT = 100;
         	SIZE_FOR_FOOTER_MENU_SEND_BUTTON_WIDTH = 130;
         	SIZE_FOR_FOOTER_MENU_SEND_BUTTON_HEIGHT = 80;
         	HEIGHT_FOR_RANK_ROW = 120;
            
        }else if(WIDTH_FOR_DEVICE == 768){
            HEIGHT_FOR_ROW = 244;
            HEIGHT_FOR_INPUTAREA = 290;
            SIZE_FOR_FOOTER_MENU_TAB_BUTTON_WIDTH = 192;
         	SIZE_FOR_FOOTER_MENU_TAB_BUTTON_HEIGHT = 96;
         	SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_WIDTH = 192;
         	SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_HEIGHT = 96;
         	SIZE_FOR_FOOTER_MENU_SEND_BUTTON_WIDTH = 130;
         	SIZE_FOR_FOOTER_MENU_SEND_BUTTON_HEIGHT = 80;
         	HEIGHT_FOR_RANK_ROW = 120;
            
        }else if(WIDTH_FOR_DEVICE == 720){
            HEIGHT_FOR_ROW = 244;
            HEIGHT_FOR_INPUTAREA = 290;
            SIZE_FOR_FOOTER_MENU_TAB_BUTTON_WIDTH = 180;
         	SIZE_FOR_FOOTER_MENU_TAB_BUTTON_HEIGHT = 90;
         	SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_WIDTH = 180;
         	SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_HEIGHT = 90;
         	SIZE_FOR_FOOTER_MENU_SEND_BUTTON_WIDTH = 117;
         	SIZE_FOR_FOOTER_MENU_SEND_BUTTON_HEIGHT = 72;
         	HEIGHT_FOR_RANK_ROW = 120;
            
        }else if(WIDTH_FOR_DEVICE == 640){
            HEIGHT_FOR_ROW = 183;
            HEIGHT_FOR_INPUTAREA = 218;
            SIZE_FOR_FOOTER_MENU_TAB_BUTTON_WIDTH = 160;
         	SIZE_FOR_FOOTER_MENU_TAB_BUTTON_HEIGHT = 80;
         	SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_WIDTH = 160;
         	SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_HEIGHT = 80;
         	SIZE_FOR_FOOTER_MENU_SEND_BUTTON_WIDTH = 104;
         	SIZE_FOR_FOOTER_MENU_SEND_BUTTON_HEIGHT = 64;
         	HEIGHT_FOR_RANK_ROW = 90;
            
        }else if(WIDTH_FOR_DEVICE == 600){
            HEIGHT_FOR_ROW = 196;
            HEIGHT_FOR_INPUTAREA = 232;
            SIZE_FOR_FOOTER_MENU_TAB_BUTTON_WIDTH = 151;
         	SIZE_FOR_FOOTER_MENU_TAB_BUTTON_HEIGHT = 75;
         	SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_WIDTH = 151;
         	SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_HEIGHT = 75;
         	SIZE_FOR_FOOTER_MENU_SEND_BUTTON_WIDTH = 98;
         	SIZE_FOR_FOOTER_MENU_SEND_BUTTON_HEIGHT = 60;
         	HEIGHT_FOR_RANK_ROW = 96;
            
        }else if(WIDTH_FOR_DEVICE == 540){
            HEIGHT_FOR_ROW = 183;
            HEIGHT_FOR_INPUTAREA = 218;
            SIZE_FOR_FOOTER_MENU_TAB_BUTTON_WIDTH = 135;
         	SIZE_FOR_FOOTER_MENU_TAB_BUTTON_HEIGHT = 68;
         	SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_WIDTH = 135;
         	SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_HEIGHT = 68;
         	SIZE_FOR_FOOTER_MENU_SEND_BUTTON_WIDTH = 88;
         	SIZE_FOR_FOOTER_MENU_SEND_BUTTON_HEIGHT = 54;
         	HEIGHT_FOR_RANK_ROW = 90;
        	
        }else if(WIDTH_FOR_DEVICE == 480){
            HEIGHT_FOR_ROW = 173;
            HEIGHT_FOR_INPUTAREA = 181;
            SIZE_FOR_FOOTER_MENU_TAB_BUTTON_WIDTH = 120;
         	SIZE_FOR_FOOTER_MENU_TAB_BUTTON_HEIGHT = 60;
         	SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_WIDTH = 120;
         	SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_HEIGHT = 60;
         	SIZE_FOR_FOOTER_MENU_SEND_BUTTON_WIDTH = 78;
         	SIZE_FOR_FOOTER_MENU_SEND_BUTTON_HEIGHT = 48;
         	HEIGHT_FOR_RANK_ROW = 45;
            
        }else if(WIDTH_FOR_DEVICE == 320){
            HEIGHT_FOR_ROW = 92;
            HEIGHT_FOR_INPUTAREA = 109;
            SIZE_FOR_FOOTER_MENU_TAB_BUTTON_WIDTH = 80;
         	SIZE_FOR_FOOTER_MENU_TAB_BUTTON_HEIGHT = 40;
         	SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_WIDTH = 80;
         	SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_HEIGHT = 40;
         	SIZE_FOR_FOOTER_MENU_SEND_BUTTON_WIDTH = 52;
         	SIZE_FOR_FOOTER_MENU_SEND_BUTTON_HEIGHT = 32;
         	HEIGHT_FOR_RANK_ROW = 45;
            
        }else{
            // The fallback uses WRAP_CONTENT, which is -2. This branch leaves the send button
            // sizes at whatever they already held, 0 on the first call.
            HEIGHT_FOR_ROW = ViewGroup.LayoutParams.WRAP_CONTENT;
            HEIGHT_FOR_INPUTAREA = ViewGroup.LayoutParams.WRAP_CONTENT;	
            SIZE_FOR_FOOTER_MENU_TAB_BUTTON_WIDTH = ViewGroup.LayoutParams.WRAP_CONTENT;
            SIZE_FOR_FOOTER_MENU_TAB_BUTTON_HEIGHT = ViewGroup.LayoutParams.WRAP_CONTENT;
            SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_WIDTH = ViewGroup.LayoutParams.WRAP_CONTENT;
            SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_HEIGHT = ViewGroup.LayoutParams.WRAP_CONTENT;
            HEIGHT_FOR_RANK_ROW = ViewGroup.LayoutParams.WRAP_CONTENT;

        }
	}
	
	// HEADERのデバイスの位置を取得する
    public void onWindowFocusChanged(boolean hasFocus) {
        // Views have no height until layout has run, so the header height is read here rather than
        // in onCreate. It runs again on every focus change, for example when returning from
        // another activity.
        super.onWindowFocusChanged(hasFocus);
        
        // ヘッダーの高さを取得
        LinearLayout tempLinearLayout = (LinearLayout)findViewById(R.id.menu_header_center1);
        HEIGHT_FOR_HEADER = tempLinearLayout.getHeight();
	}
    
	@SuppressLint("SetJavaScriptEnabled")
	public void setupHeaderMenu1(){
        // ヘッダーのテキストを表示
        mLinearLayoutForHeaderMenuCenter1 = (LinearLayout)findViewById(R.id.menu_header_center1);
        // Builds the board header: a title, a refresh button, a button that opens the ad spot, a
        // placeholder segment row, and two sub-menu buttons. Called once from onCreate.
        mLinearLayoutForHeaderMenuCenter1.setBackgroundResource(R.drawable.header_rec);
        
    	TextView titleText = new TextView(this);
    	titleText.setTextSize(20);
    	titleText.setTypeface(COMMON_FONT_B);
    	titleText.setTextColor(Color.parseColor("#FFFFFF"));
    	titleText.setLines(1);
    	titleText.setText("掲示板");
    	mLinearLayoutForHeaderMenuCenter1.addView(titleText);

        // ヘッダーのボタンを表示
        mLinearLayoutForHeaderMenuLeft1 = (LinearLayout)findViewById(R.id.menu_header_left1);
		ImageView refreshImage = new ImageView(this);      
		refreshImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		refreshImage.setAdjustViewBounds(true);
		refreshImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		refreshImage.setBackgroundResource(R.drawable.refresh);	        	
		refreshImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reloads without touching searchOptionFlag, so a search that is in force stays in
				// force; only the first sub-menu button turns it off.
				refreshForRoomItems();
			}
		});
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) refreshImage.getLayoutParams();
		// getLayoutParams returns the params object set just above, so changing its margins before
		// addView takes effect.
		lp.setMargins(5,0,0,0);
		mLinearLayoutForHeaderMenuLeft1.addView(refreshImage);

        mLinearLayoutForHeaderMenuRight1 = (LinearLayout)findViewById(R.id.menu_header_right1);

        // ヘッダーのボタンを表示
        mLinearLayoutForHeaderMenuCenterDummy1 = (LinearLayout)findViewById(R.id.menu_header_common);
        mLinearLayoutForHeaderMenuCenterDummy1.setBackgroundResource(R.drawable.header_dummy);
        
        mLinearLayoutForHeaderMenuRight1 = (LinearLayout)findViewById(R.id.menu_header_right1);
		ImageView wallImage = new ImageView(this);      
		wallImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		wallImage.setAdjustViewBounds(true);
		wallImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// 乱数を作る
		int ran = new Random().nextInt(2); // 0か1の乱数
		if(ran == 0){
			wallImage.setBackgroundResource(R.drawable.wall_btn01);	        	
		}else{
			wallImage.setBackgroundResource(R.drawable.wall_btn02);	        	
		}
		wallImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImobileSdkAd.showAd(MainActivity.this, "YOUR_SPOT_ID");

			}
		});
		lp = (ViewGroup.MarginLayoutParams) wallImage.getLayoutParams();
		lp.setMargins(0,0,5,0);
		mLinearLayoutForHeaderMenuRight1.addView(wallImage);
				            
        // ヘッダーのサブメニューダミーを表示
    	LinearLayout linearLayoutForHeaderMenuSubDummy = (LinearLayout)findViewById(R.id.menu_header_sub_segment_dummy1);

    	TextView dummyText = new TextView(this);
		dummyText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		dummyText.setTextSize(17);
		dummyText.setTypeface(COMMON_FONT_B);
		dummyText.setTextColor(Color.parseColor("#FFFFFF"));
		dummyText.setLines(1);
		dummyText.setText(" ");
		dummyText.setGravity(Gravity.CENTER);
		dummyText.setBackgroundResource(R.drawable.bt_seg3_dum);
		dummyText.setClickable(false);
		lp = (ViewGroup.MarginLayoutParams) dummyText.getLayoutParams();
		lp.setMargins(0,4,0,4);
		linearLayoutForHeaderMenuSubDummy.addView(dummyText);           
		
        // ヘッダーのサブメニューを表示
    	LinearLayout linearLayoutForHeaderMenuSub = (LinearLayout)findViewById(R.id.menu_header_sub_segment1);
    	// Button 0 starts with its on image; the others start off.
    	for (int i=0; i<mMainRoomSubMenuButtonImageOffArray.length; i++) {
			ImageView subMenuImage = new ImageView(this);      
			subMenuImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			lp = (ViewGroup.MarginLayoutParams) subMenuImage.getLayoutParams();
			switch(i){
				case 0:
					subMenuImage.setImageResource(mMainRoomSubMenuButtonImageOnArray[0]);
					lp.setMargins(8,4,0,4);
					break;
				default:
					subMenuImage.setImageResource(mMainRoomSubMenuButtonImageOffArray[i]);
					lp.setMargins(8,4,8,4);
					break;
			}
			subMenuImage.setLayoutParams(lp);
			// The tag holds the button index and serves both as the image array index and as the
			// action key in the click handler.
			subMenuImage.setTag(i);	// index をtagに追加
	        subMenuImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// まず、画像を切り替える
					LinearLayout tempLinearLayout = (LinearLayout)findViewById(R.id.menu_header_sub_segment1);
			    	// Turns every other child off and the tapped button on. Tapping the button
			    	// that is already on still runs its action, so tapping button 0 again reloads
			    	// the board.
			    	for(int j=0; j<tempLinearLayout.getChildCount(); j++){
				    	View child = tempLinearLayout.getChildAt(j);
				    	if((Integer)v.getTag() != j){
		    				((ImageView) child).setImageResource(mMainRoomSubMenuButtonImageOffArray[j]);
				    	}
					}
		    		((ImageView) v).setImageResource(mMainRoomSubMenuButtonImageOnArray[(Integer)v.getTag()]);
		    		
		    		// 普通のリクエストか、検索画面への遷移かを判別する
	    			if((Integer)v.getTag() == 0){
						// Button 0 drops the search filter and reloads from the current time.
						// Button 1 opens the search screen; when SEARCHOPTION_FLAG is found on
						// return, onStart turns the filter on and reloads.
						searchOptionFlag = false;
						refreshForRoomItems(); 
	    			}else{
	    				showSearchView();
	    			}
				}
	        });
	        linearLayoutForHeaderMenuSub.addView(subMenuImage);
    	}
	}
	
	// 検索画面へ画面遷移させる
	public void showSearchView(){
    	// NO_ANIMATION suppresses the default transition, and overridePendingTransition then
    	// supplies the slide-in from the top.
    	Intent intent = new Intent(this, SearchActivity.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    	overridePendingTransition(R.anim.slide_in_top, R.anim.slide_none);		
	}

	// TOOLBAR(ヘッダーメニュー)の設定(自分の部屋)
	public void setupHeaderMenu3(){
        // ヘッダーのテキストを表示
        mLinearLayoutForHeaderMenuCenter3 = (LinearLayout)findViewById(R.id.menu_header_center3);
        // Builds the my-room header; switchDisplay calls it only on the first visit to that tab.
        mLinearLayoutForHeaderMenuCenter3.setBackgroundResource(R.drawable.header_main);
        
    	TextView titleText = new TextView(this);
    	titleText.setTextSize(20);
    	titleText.setTypeface(COMMON_FONT_B);
    	titleText.setTextColor(Color.parseColor("#FFFFFF"));
    	titleText.setLines(1);
    	titleText.setText("自分の部屋");
    	mLinearLayoutForHeaderMenuCenter3.addView(titleText);

        // ヘッダーのボタンを表示
        mLinearLayoutForHeaderMenuLeft3 = (LinearLayout)findViewById(R.id.menu_header_left3);

		ImageView refreshImage = new ImageView(this);      
		refreshImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		refreshImage.setAdjustViewBounds(true);
		refreshImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		refreshImage.setBackgroundResource(R.drawable.refresh);	        	
		refreshImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				refreshForMyRoomItems();
			}
		});
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) refreshImage.getLayoutParams();
		lp.setMargins(5,0,0,0);
		mLinearLayoutForHeaderMenuLeft3.addView(refreshImage);
		
        // ヘッダーのボタンを表示
        mLinearLayoutForHeaderMenuRight3 = (LinearLayout)findViewById(R.id.menu_header_right3);
		ImageView wallImage = new ImageView(this);      
		wallImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		wallImage.setAdjustViewBounds(true);
		wallImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// 乱数を作る
		int ran = new Random().nextInt(2); // 0か1の乱数
		if(ran == 0){
			wallImage.setBackgroundResource(R.drawable.wall_btn01);	        	
		}else{
			wallImage.setBackgroundResource(R.drawable.wall_btn02);	        	
		}
		wallImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImobileSdkAd.showAd(MainActivity.this, "YOUR_SPOT_ID");
			}
		});
		lp = (ViewGroup.MarginLayoutParams) wallImage.getLayoutParams();
		lp.setMargins(0,0,5,0);
		mLinearLayoutForHeaderMenuRight3.addView(wallImage);
		
        // ヘッダーのサブメニューダミーを表示
    	LinearLayout linearLayoutForHeaderMenuSubDummy = (LinearLayout)findViewById(R.id.menu_header_sub_segment_dummy3);

    	TextView dummyText = new TextView(this);
		dummyText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		dummyText.setTextSize(17);
		dummyText.setTypeface(COMMON_FONT_B);
		dummyText.setTextColor(Color.parseColor("#FFFFFF"));
		dummyText.setLines(1);
		dummyText.setText(" ");
		dummyText.setGravity(Gravity.CENTER);
		dummyText.setBackgroundResource(R.drawable.bt_seg3_dum);
		dummyText.setClickable(false);
		lp = (ViewGroup.MarginLayoutParams) dummyText.getLayoutParams();
		lp.setMargins(0,4,0,4);
		linearLayoutForHeaderMenuSubDummy.addView(dummyText);
		
        // ヘッダーのサブメニューを表示
    	LinearLayout linearLayoutForHeaderMenuSub = (LinearLayout)findViewById(R.id.menu_header_sub_segment3);
    	for (int i=0; i<mMyRoomSubMenuButtonImageOffArray.length; i++) {
			ImageView subMenuImage = new ImageView(this);      
			subMenuImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			lp = (ViewGroup.MarginLayoutParams) subMenuImage.getLayoutParams();
			switch(i){
				case 0:
					// While the PUSH_FOR_MYCHATROOM or PUSH_FOR_MYCORRESROOM flag is true, buttons
					// 0 and 2 use the variants with a new-item mark.
					if(pref.getBoolean("PUSH_FOR_MYCHATROOM", false)){
						subMenuImage.setImageResource(R.drawable.myroom_btn01_on_new);
					}else{
						subMenuImage.setImageResource(mMyRoomSubMenuButtonImageOnArray[0]);
					}
					lp.setMargins(8,4,0,4);
					break;
				case 1:
					subMenuImage.setImageResource(mMyRoomSubMenuButtonImageOffArray[1]);
					lp.setMargins(8,4,0,4);
					break;
				case 2:
					if(pref.getBoolean("PUSH_FOR_MYCORRESROOM", false)){
						subMenuImage.setImageResource(R.drawable.myroom_btn03_off_new);
					}else{
						subMenuImage.setImageResource(mMyRoomSubMenuButtonImageOffArray[2]);
					}	
					lp.setMargins(8,4,8,4);
					break;
			}	
			subMenuImage.setLayoutParams(lp);
			subMenuImage.setTag(i);	// index をtagに追加
	        subMenuImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// まず、画像を切り替える
					LinearLayout tempLinearLayout = (LinearLayout)findViewById(R.id.menu_header_sub_segment3);
			    	for(int j=0; j<tempLinearLayout.getChildCount(); j++){
				    	View child = tempLinearLayout.getChildAt(j);
				    	// Every button other than the tapped one goes off. Buttons 0 and 2 keep
				    	// their new-item mark while their preference flag is still true.
				    	if((Integer)v.getTag() != j){
			    			if(j == 0){
								if(pref.getBoolean("PUSH_FOR_MYCHATROOM", false)){
				    				((ImageView) child).setImageResource(R.drawable.myroom_btn01_off_new);
								}else{
				    				((ImageView) child).setImageResource(mMyRoomSubMenuButtonImageOffArray[0]);
								}
		    				}else if(j == 2){
								if(pref.getBoolean("PUSH_FOR_MYCORRESROOM", false)){
				    				((ImageView) child).setImageResource(R.drawable.myroom_btn03_off_new);
								}else{
				    				((ImageView) child).setImageResource(mMyRoomSubMenuButtonImageOffArray[2]);
								}
		    				}else{
			    				((ImageView) child).setImageResource(mMyRoomSubMenuButtonImageOffArray[j]);
		    				}
				    	}
					}
				
					if((Integer)v.getTag() == 0 && pref.getBoolean("PUSH_FOR_MYCHATROOM", false)){
						pref.edit().putBoolean("PUSH_FOR_MYCHATROOM", false).commit();
					}
					// Tapping segment 0 or 2 clears its flag, so the tapped button gets the plain
					// on image and shows no mark afterwards. The tapped tag then becomes
					// mSelectedSegmentForMyRoomView before the refresh, because the refresh reads
					// it to pick the endpoint.
					if((Integer)v.getTag() == 2 && pref.getBoolean("PUSH_FOR_MYCORRESROOM", false)){
						pref.edit().putBoolean("PUSH_FOR_MYCORRESROOM", false).commit();
					}
		    		((ImageView) v).setImageResource(mMyRoomSubMenuButtonImageOnArray[(Integer)v.getTag()]);
		    		
		    		// 選択したsegmentを記録
		    		mSelectedSegmentForMyRoomView = (Integer)v.getTag();
		    		
		    		// ロード
					refreshForMyRoomItems();    		

				}
	        });
	        linearLayoutForHeaderMenuSub.addView(subMenuImage);
    	}
	}
	
	// TOOLBAR(ヘッダーメニュー)の設定（設定画面）
	public void setupHeaderMenu4(){
        // ヘッダーのテキストを表示
        LinearLayout mLinearLayoutForHeaderMenuCenter4 = (LinearLayout)findViewById(R.id.menu_header_center4);
        // The settings header only has a title; switchDisplay calls this on the first visit to the
        // settings tab.
        mLinearLayoutForHeaderMenuCenter4.setBackgroundResource(R.drawable.header_main);
        
    	TextView titleText = new TextView(this);
    	titleText.setTextSize(20);
    	titleText.setTypeface(COMMON_FONT_B);
    	titleText.setTextColor(Color.parseColor("#FFFFFF"));
    	titleText.setLines(1);
    	titleText.setText("設定");
    	mLinearLayoutForHeaderMenuCenter4.addView(titleText);
	}

	// LISTVIEWNの設定(掲示板)
	public void setupListView1(){
		// UIスレッドへの投稿用
		mHandler1 = new Handler();

		// ListView1に適用するデータを追加
		mRoomItems = new ArrayList<RoomItem>();
	    // The adapter is given mRoomItems itself, so rows added to that list show after
	    // notifyDataSetChanged.
	    mAdapter1 = new RoomItemAdapter(this, mRoomItems);

	    // 引っ張って更新する
        // リストリスナーを登録する
        // データが一杯になったとき、自動的にロードする
        mListView1 = (PullToRefreshListView) findViewById(R.id.listview1);
		mListView1.setAdapter(mAdapter1);
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			       RoomItem thisRoomItem = new RoomItem();
			       int adjustPositionForPullToRefreshListView = position;
			       
		    	   // PullToRefreshListView occupies position 0 with its refresh header, so data
		    	   // row n arrives as position n+1; for example, a tap at position 3 opens
		    	   // mRoomItems.get(2). Position 0 is left as 0.
		    	   if(position >= 1){
		    		   adjustPositionForPullToRefreshListView -= 1;
		    	   }
		    	   
		    	   // クリックした際に、そのデータをもとにチャット画面に飛ぶ
			       thisRoomItem = mRoomItems.get(adjustPositionForPullToRefreshListView);
			       
			       Intent intent = new Intent(MainActivity.this, MainChatActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.putExtra("ROOMITEM",thisRoomItem);
			       	startActivity(intent);
			       	overridePendingTransition(R.anim.slide_in_right, R.anim.slide_none);			
		      }
		});
		mListView1.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-down reloads the board from the current time.
				refreshForRoomItems();
			}
		});
		mListView1.setOnScrollListener(new AbsListView.OnScrollListener(){ 
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if(isLoading1){
                }
            }
            public void onScroll(AbsListView paramAbsListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            	// A load starts only when nothing is loading and the last visible position reaches
            	// totalItemCount. For example, 26 rows including the header, first visible 20 and
            	// 6 visible gives 26, so startLoadingNext runs once; the isBottom1 latch stops
            	// repeat calls until the user scrolls away.
            	if(isLoading1 == false){
            		if (totalItemCount != 0 && totalItemCount == (firstVisibleItem + visibleItemCount)) {
	            		if(mRoomItems.size() > 0 && isBottom1 == false){
	 						isBottom1 = true;
	            			startLoadingNext();
	            		}
	            	} else {
	            		// Leaving the bottom clears the latch so the next arrival can load again.
	            		isBottom1 = false;
	            	}	
            	}
            }
        });

	}
	
	// LISTVIEWNの設定(自分の部屋　リプライ)
	public void setupListView3(){
		// UIスレッドへの投稿用
		mHandler3 = new Handler();
	 
	    // ListView3に適用するデータを追加
	    mMyRoomItems = new ArrayList<Object>();
	    // The adapter shares mMyRoomItems, so the casts in the click handler must agree with the
	    // current segment.
	    mAdapter3 = new MyRoomItemAdapter(this, mMyRoomItems);
	
	    // 引っ張って更新する
        // リストリスナーを登録する
        // データが一杯になったとき、自動的にロードする
        mListView3 = (PullToRefreshListView) findViewById(R.id.listview3);
		mListView3.setAdapter(mAdapter3);
		mListView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
			       int adjustPositionForPullToRefreshListView = position;
		    	   
		    	   // Same header offset as the board list: position n+1 is data row n.
		    	   if(position >= 1){
		    		   adjustPositionForPullToRefreshListView -= 1;
		    	   }
			       // The branch must match the segment, because the rows are cast to RoomItem for
			       // segment 0 and to CorresRoomItem for 1 and 2. Segment 3 has no branch, so taps
			       // do nothing there.
			       if(mSelectedSegmentForMyRoomView == 0){
				       RoomItem thisRoomItem = new RoomItem();
			    	   
			    	   // クリックした際に、そのデータをもとにチャット画面に飛ぶ
				       thisRoomItem = (RoomItem)mMyRoomItems.get(adjustPositionForPullToRefreshListView);
				       RoomItem tempRoomItem2 = (RoomItem)mMyRoomItems.get(adjustPositionForPullToRefreshListView);
				       
				       // The row is marked as checked locally before opening, and invalidateViews
				       // redraws it without waiting for a reload.
				       if(tempRoomItem2.getCheckFlag() == false){	// falseの時だけチェック表示にする
				    	   tempRoomItem2.setCheckFlag(true);
				    	   mListView3.invalidateViews();
				       }
				       
				       Intent intent = new Intent(MainActivity.this, MainChatActivity.class);
					   intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("ROOMITEM",thisRoomItem);
				       	startActivity(intent);
				       	overridePendingTransition(R.anim.slide_in_right, R.anim.slide_none);			

			       }else if(mSelectedSegmentForMyRoomView == 1){
				       CorresRoomItem thisCorresRoomItem = new CorresRoomItem();
			    	   
				       thisCorresRoomItem = (CorresRoomItem)mMyRoomItems.get(adjustPositionForPullToRefreshListView);

				       Intent intent = new Intent(MainActivity.this, MainChatActivity.class);
					   intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("MYCHATROOMITEM",thisCorresRoomItem);
				       	startActivity(intent);
				       	overridePendingTransition(R.anim.slide_in_right, R.anim.slide_none);			

			       }else if(mSelectedSegmentForMyRoomView == 2){
				       CorresRoomItem thisCorresRoomItem = new CorresRoomItem();
			    	   
				       thisCorresRoomItem = (CorresRoomItem)mMyRoomItems.get(adjustPositionForPullToRefreshListView);
				       CorresRoomItem tempCorresRoomItem2 = (CorresRoomItem)mMyRoomItems.get(adjustPositionForPullToRefreshListView);

				       
				       if(tempCorresRoomItem2.getCheckFlag() == false){	// falseの時だけチェック表示にする
				    	   tempCorresRoomItem2.setCheckFlag(true);
				    	   mListView3.invalidateViews();
				       }

				       Intent intent = new Intent(MainActivity.this, CorresChatActivity.class);
					   intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					   intent.putExtra("CORRESROOMID", (String)thisCorresRoomItem.getRoomId());
					   intent.putExtra("MAINUSERID", (String)thisCorresRoomItem.getMainUserId());
					   
					   // 相手側のユーザーIDを渡す
					   if(thisCorresRoomItem.getToUserId().equals(pref.getString("USER_ID", ""))){
						   intent.putExtra("TOUSERID", (String)thisCorresRoomItem.getFromUserId());
					   }else{
						   intent.putExtra("TOUSERID", (String)thisCorresRoomItem.getToUserId());
					   }
					   
					   intent.putExtra("MAINROOMID", (String)thisCorresRoomItem.getMainRoomId());
					   
				       startActivity(intent);
				       overridePendingTransition(R.anim.slide_in_right, R.anim.slide_none);			
			       }
	       }
		});
		
		mListView3.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshForMyRoomItems();
			}
		});
		mListView3.setOnScrollListener(new AbsListView.OnScrollListener(){ 
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if(isLoading3){
                }
            }
            public void onScroll(AbsListView paramAbsListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            	if(isLoading3 == false){
            		if (totalItemCount != 0 && totalItemCount == (firstVisibleItem + visibleItemCount)) {
	            		// Same bottom detection as the board. startLoadingNext dispatches on
	            		// mSelectedIndex, which is 1 while this list is on screen.
	            		if(mMyRoomItems.size() > 0 && isBottom3 == false){
	 						isBottom3 = true;
	            			startLoadingNext();
	            		}
	            	} else {
	            		isBottom3 = false;
	            	}	
            	}
            }
        });
	}
	
	// LISTVIEWNの設定（設定）
	public void setupListView4(){
		// UIスレッドへの投稿用
		mHandler4 = new Handler();
		
		// メニューリスト作成
		mListView4 = (ListView) findViewById(R.id.listview4);
		
		// Rebuilt each time setupListView4 runs; switchDisplay calls it only once.
		items = new ArrayList<MultiPurposeItem>();

		for(int i=0; i<mSettingArray.length; i++){
			// セクションヘッダー追加
			items.add(new SectionItem(mSettingArray[i]));
			
			switch(i){
				case 0:
					for(int j=0; j<mSettingDetailArray1.length; j++){
						items.add(new EntryItem(mSettingDetailArray1[j], ""));
					}
					break;
				case 1:
					for(int j=0; j<mSettingDetailArray2.length; j++){
						items.add(new EntryItem(mSettingDetailArray2[j], ""));	
					}
					break;
				case 2:
					for(int j=0; j<mSettingDetailArray3.length; j++){
						items.add(new EntryItem(mSettingDetailArray3[j], ""));
					}
					break;
				case 3:
					for(int j=0; j<mSettingDetailArray4.length; j++){
						items.add(new EntryItem(mSettingDetailArray4[j], ""));	
					}
					break;
				case 4:
					for(int j=0; j<mSettingDetailArray5.length; j++){
						items.add(new EntryItem(mSettingDetailArray5[j], ""));	
					}
					break;
			}
		}
		SettingEntryAdapter adapter = new SettingEntryAdapter(this, items);
		
	    mListView4.setAdapter(adapter);
	      
	    // position はセクションヘッダーを含めたリスト上の位置
	    mListView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	// Positions count the section headers. 1 is the first entry of the first group and
		    	// 4 its last; 7 to 9 are the last three of the second group; 11 to 15 are the
		    	// third group; 17 to 19 the fourth; 21 and 22 the fifth. Header positions and 2, 3
		    	// and 6 have no case.
		    	switch (position) {
			    	case 1:
			        	Intent intent1 = new Intent(MainActivity.this, UserSettingActivity.class);
			    		intent1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			            startActivity(intent1);
			        	overridePendingTransition(R.anim.slide_in_top, R.anim.slide_none);			
			    		break;
			    	case 4:
			        	Intent intent3 = new Intent(MainActivity.this, BlockListActivity.class);
			        	intent3.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			            startActivity(intent3);
			        	overridePendingTransition(R.anim.slide_in_top, R.anim.slide_none);					
			            break;
						
					case 7:	// 更新情報
						Intent intent6 = new Intent(MainActivity.this, InfoViewActivity.class);
						intent6.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent6.putExtra("HEADERTITLE",  "更新情報");
						intent6.putExtra("URL", "http://api.app.example/0005_gamekanojo/get_info_update_for_android.php");
						startActivity(intent6);
			            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_none);		
						break;
						
					case 8:	// 障害情報
						Intent intent7 = new Intent(MainActivity.this, InfoViewActivity.class);
						intent7.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent7.putExtra("HEADERTITLE",  "障害情報");
						intent7.putExtra("URL", "http://api.app.example/0005_gamekanojo/get_info_failure_for_android.php");
						startActivity(intent7);
			            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_none);
			            break;
						
			    	case 9:
				    	Intent intent8 = new Intent(MainActivity.this, WebViewActivity.class);
						intent8.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent8.putExtra("HEADERTITLE",  "公式ツイッター");
						intent8.putExtra("URL", "https://twitter.com/example_account");
						startActivity(intent8);
			            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_none);			
			    		break;
						
			    	case 11:	// twitterで紹介する
			    		// The share text is URL-encoded into the query. encode declares
			    		// UnsupportedEncodingException, but UTF-8 is a charset every Java platform
			    		// must support.
			    		String url = "http://twitter.com/share?text=";
						try {
							url += URLEncoder.encode("Androidアプリ『ゲーム彼女＆ゲーム彼氏』の紹介！"
									+"\n"
									+ "\n" + "https://play.google.com/store/apps/details?id=com.welsalio.gamegirl", "UTF-8");
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
						}catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
			    		break;
						
			    	case 12:
						shareLine();
			    		break;
						
			    	case 13:	
						shareMail();
			    		break;
						
			    	case 14:	// その他
			        	// ACTION_SEND with text/plain goes to whatever app handles plain text; the
			        	// text is put in EXTRA_TEXT.
			        	Intent intent14 = new Intent(android.content.Intent.ACTION_SEND);
			    		intent14.setType("text/plain");
				        String shareBody = "Androidアプリ『ゲーム彼女＆ゲーム彼氏』の紹介！"
				        		+ "\n"
				        		+ "\nフレンドや相方、ゲーム内限定の彼氏彼女をゲットしよう！"
				        		+ "\n"
				        		+ "\nhttps://play.google.com/store/apps/details?id=com.welsalio.gamegirl";
				        intent14.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
			            startActivity(intent14);
			    		break;
			    		
			    	case 15:
			    		// レビュー
			    		Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.welsalio.gamegirl");
						Intent intent15 = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent15);
			    		break;
						
			    	case 17:
			    		// Positions 17 to 19 map to mail requests 1 to 3, which pick the subject
			    		// in sendMail.
			    		sendMail(1);
			    		break;
						
			    	case 18:
			    		sendMail(2);
			    		break;
						
			    	case 19:
			    		sendMail(3);
			    		break;
						
			    	case 21:
				    	Intent intent20 = new Intent(MainActivity.this, WebViewActivity.class);
						intent20.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent20.putExtra("HEADERTITLE",  "利用規約");
						intent20.putExtra("URL", "http://api.app.example/0005_gamekanojo/sp/info_rules.php");

						startActivity(intent20);
			            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_none);			
			    		break;
						
			    	case 22:	// 退会
			    		// Position 22 first asks for confirmation; the request runs only from the
			    		// dialog.
			    		displayQuitProcess();
			    		break;
						
				}
		    }
	    });
	    mListView4.invalidateViews();
	}
	
	// 退会時の処理
	public void displayQuitProcess(){
		 // The negative button does nothing and the dialog can be cancelled. The positive button
		 // runs requestQuitProcess only when a USER_ID is stored; an empty one gets a toast
		 // instead.
		 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		  
		// アラートダイアログのタイトルを設定します
		 alertDialogBuilder.setTitle("確認");
		 
		 alertDialogBuilder.setMessage("「ゲーム彼女＆ゲーム彼氏」を退会します。\n" +
		 "特別な事情がないかぎり当アカウントの再開はできません。\n" +
		 "それでもよろしいですか？");
		 
		 alertDialogBuilder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() { 
		     public void onClick(DialogInterface dialog, int which) {
		     }
		 });
 
		 // アラートダイアログの肯定ボタンがクリックされた時に呼び出されます
		 alertDialogBuilder.setPositiveButton("はい", new DialogInterface.OnClickListener() { 
			 public void onClick(DialogInterface dialog, int which) {
				 String user_id = pref.getString("USER_ID", "");
				 if(user_id.equals("") || user_id == null){
					Toast toast = Toast.makeText(MainActivity.this, "アカウントが未登録であるか、すでに退会をしている可能性があります。", Toast.LENGTH_LONG);
					toast.show();
				}else{
					requestQuitProcess();
				}
			 }
		 });
 
		 // アラートダイアログのキャンセルが可能かどうかを設定します
		 alertDialogBuilder.setCancelable(true);
		 AlertDialog alertDialog = alertDialogBuilder.create();
  
		 // アラートダイアログを表示します      
		 alertDialog.show();
	}
	
	/**
	 * ACTION_SENDTO with a mailto URI targets mail apps only. The body leaves blank lines for the
	 * user's text, followed by diagnostic lines: app version, stored USER_ID, build fields, OS
	 * version, UUID and DEVICE_TOKEN. A request other than 1, 2 or 3 sends no subject.
	 */
	public void sendMail(int request){
	    Intent intent = new Intent();
	    intent.setAction(Intent.ACTION_SENDTO);
	    intent.setData(Uri.parse("mailto:"+"support@app.example"));
	    switch(request){
	    	case 1:
	    	    intent.putExtra(Intent.EXTRA_SUBJECT, "ゲーム彼女＆ゲーム彼氏に関するお問い合わせ");	
	    		break;
	    		
	    	case 2:
	    	    intent.putExtra(Intent.EXTRA_SUBJECT, "ゲーム彼女＆ゲーム彼氏に関するご意見・ご感想");	
	    		break;
	    		
	    	case 3:
	    	    intent.putExtra(Intent.EXTRA_SUBJECT, "ゲーム彼女＆ゲーム彼氏に関するバグ報告");	
	    		break;
	    }
	    
	    String mailDetail = "---------------------------\n";
	    mailDetail += "お問い合わせの内容\n";
	    mailDetail += "---------------------------\n\n\n\n\n\n";
	    mailDetail += "---------------------------\n";
	    mailDetail +="お客様のご利用状況\n";
	    try {
	        PackageManager packageManager = getPackageManager();
	        PackageInfo packageInfo;
	        // Looks up this app's own package for versionName; NameNotFoundException falls back to
	        // "unknown".
	        packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
	        mailDetail +="・アプリバージョン : " + packageInfo.versionName + "\n";
	    } catch (PackageManager.NameNotFoundException e) {
	        mailDetail +="・アプリバージョン : unknown\n";
	    }
	    mailDetail +="・ユーザーID : " + pref.getString("USER_ID", "") + "\n";
	    mailDetail +="・デバイス : " + android.os.Build.MANUFACTURER + " " + android.os.Build.HARDWARE + " " + android.os.Build.DEVICE + "\n";
	    mailDetail +="・OSタイプ : " + "Android" + "\n";
	    mailDetail +="・OSバージョン : " + android.os.Build.VERSION.RELEASE + "\n";
	    mailDetail +="・UUID : " + pref.getString("UUID", "") + "\n";
	    mailDetail +="・デバイストークン : " + pref.getString("DEVICE_TOKEN", "") + "\n";
	    mailDetail +="---------------------------\n";
	    mailDetail +="※この情報はアプリの不具合、障害に関する調査などに使用させていただきます。\n\n";
	    mailDetail +="この度はお問い合わせいただき誠にありがとうございます。\n\n\n";
	    mailDetail +="from Android SmartPhone";
	    
	    intent.putExtra(Intent.EXTRA_TEXT, mailDetail);	
	    
	    startActivity(intent);
	}
	
	public void shareLine(){
		// The target app is checked first so that a missing app gets a toast instead of a failed
		// launch.
		if(!appInstalled(this, "jp.naver.line.android"))
		{
			Toast.makeText(this, "LINEがインストールされておりません", Toast.LENGTH_SHORT).show();
		}else{
			sendTextToLine(this, "Androidアプリ『ゲーム彼女＆ゲーム彼氏』の紹介！  フレンドや相方、ゲーム内限定の彼氏彼女をゲットしよう！  https://play.google.com/store/apps/details?id=com.welsalio.gamegirl");
		}
	}
	
	public void sendTextToLine(Context context, String lineComment){
		try {
			// The text is URL-encoded into the URI path and parsed as an intent URI. Any
			// exception, including no activity to handle it, ends in a toast.
			String uri = "line://msg/text/" + URLEncoder.encode(lineComment, "UTF-8");
			Intent shareIntent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
			context.startActivity(shareIntent);
		} catch (Exception e) {
			Toast.makeText(context, "LINEへの投稿に失敗しました", Toast.LENGTH_SHORT).show();
		}
	}
	
	public static boolean appInstalled(Context context, String uri) 
	{
		// The uri argument is used as a package name. getPackageInfo throws NameNotFoundException
		// when that package is absent, which turns the result to false.
		boolean installed = true;
		PackageManager packageManager = context.getPackageManager();
		try {
			packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			// アプリが存在しない場合は、例外が発生する
			installed = false;
		}
		return installed;
	}

	public void shareFacebook(){
	}
	
	public void shareMail(){
		// A mailto URI with no address leaves the recipient for the user to fill in.
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SENDTO);
	    shareIntent.setData(Uri.parse("mailto:"));
	    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "おすすめアプリ！");
		shareIntent.putExtra(Intent.EXTRA_TEXT, "Androidアプリ『ゲーム彼女＆ゲーム彼氏』の紹介！"
				+ "\n"
				+ "\nフレンドや相方、ゲーム内限定の彼氏彼女をゲットしよう！"
				+ "\n"
				+ "\nhttps://play.google.com/store/apps/details?id=com.welsalio.gamegirl");	
		startActivity(shareIntent);
	}
	
    /**
     * Marks the visible tab as loading, then runs addNextData synchronously on the same thread.
     * The settings tab (2) sets no flag and falls through addNextData without a case.
     */
    public void startLoadingNext(){
    	switch(mSelectedIndex){
	    	case 0:
				isLoading1 = true;
				break;
	    	case 1:
				isLoading3 = true;
				break;
    	}
    	
    	addNextData();
    }
    
    public void addNextData(){
    		switch(mSelectedIndex){
		    	case 0:
		            modifyLastTime1();	// 最終読み込み日時を修正する
		           	// Index in the stack of the last displayed row, plus one. With 25 rows shown
		           	// from a 200-row stack this is 25, so rows 25 to 49 are added. With all 200
		           	// shown it equals the stack size, and a row not found in the stack gives 0;
		           	// both ask the server instead.
		           	int fraction1 = mStackRoomItems.indexOf(mRoomItems.get(mRoomItems.size() - 1)) + 1;

		    		// This also needs modifyLastTime1 above to have moved the cursor to the last
		    		// shown row, so a new request continues after it.
		    		if(fraction1 > 0 && fraction1 < mStackRoomItems.size()){
		    			// スタックからさらに表示してもいいかどうかの判断をする
		    			for(int i=fraction1; i<fraction1 + COUNT_FOR_ONCE_ADDING_DATA; i++){
		    				if(i < mStackRoomItems.size()){
			    				mRoomItems.add(mStackRoomItems.get(i));
		    				}
		    			}
		    	    	//アダプタの更新
		    	        mAdapter1.notifyDataSetChanged();
		    		}else{
		    			// スタックからでは表示の限界を迎えた際またリクエストを出す
			    		requestMoreRoomItems1();
		    		}

	           	// Cleared as soon as the copy or the request has been started. When the request
	           	// finishes, requestMoreRoomItems1 checks this flag before calling stopLoading.
	           	isLoading1 = false;
    			break;
    			
		    	case 1:
		            modifyLastTime3();	// 最終読み込み日時を修正する
		           	// The count shown so far, modulo 200. With 25 rows shown and a larger stack it
		           	// is 25, so stack rows 25 to 49 are added. With 0 or 200 rows shown it is 0,
		           	// and nothing is added.
		           	int fraction3 = mMyRoomItems.size() % COUNT_FOR_ONCE_RECEIVED_MY_ROOM_DATA;

		    		if(fraction3 > 0 && fraction3 < mStackMyRoomItems.size()){
		    			// スタックからさらに表示してもいいかどうかの判断をする
		    			for(int i=fraction3; i<fraction3 + COUNT_FOR_ONCE_ADDING_DATA; i++){
		    				if(i < mStackMyRoomItems.size()){
		    					mMyRoomItems.add(mStackMyRoomItems.get(i));
		    				}
		    			}
		    	    	//アダプタの更新
		    	        mAdapter3.notifyDataSetChanged();
		    		}
		    		
		           	isLoading3 = false;
    			break;
    	}
    }
    
    // 最終読み込み日時を末尾のデータに合わせる
    public void modifyLastTime1(){
		// Requires a non-empty list; onScroll checks this before loading. Integer.valueOf throws
		// NumberFormatException if the row's number string is not a decimal integer.
		RoomItem thisRoomItem = mRoomItems.get(mRoomItems.size() - 1);
        mLastTime1 = (String)thisRoomItem.getTime();
        mLastNumber1 = Integer.valueOf((String)thisRoomItem.getNumber());
    }

    // 最終読み込み日時を末尾のデータに合わせる
    public void modifyLastTime3(){
    	// Segment 0 rows give their time and number. Correspondence rows give their from-time,
    	// with last_number fixed at 1.
    	if(mSelectedSegmentForMyRoomView == 0){
			RoomItem thisRoomItem = (RoomItem)mMyRoomItems.get(mMyRoomItems.size() - 1);
	        mLastTime3 = (String)thisRoomItem.getTime();
	        mLastNumber3 = Integer.valueOf((String)thisRoomItem.getNumber());
    	}else{
			CorresRoomItem thisRoomItem = (CorresRoomItem)mMyRoomItems.get(mMyRoomItems.size() - 1);
	        mLastTime3 = (String)thisRoomItem.getFromTime();
	        mLastNumber3 = 1;
    	}
    }
    
	// フッターメニューの設定
	public void setupFooterMenu(){
		
        // フッターの背景を透明にする
		LinearLayout linearLayoutForFooterMenu = (LinearLayout)findViewById(R.id.menu_footer_base);
		// #00FFFFFF has alpha 0, so both footer containers are transparent.
		linearLayoutForFooterMenu.setBackgroundColor(Color.parseColor("#00FFFFFF"));

		LinearLayout linearLayoutForFooterMenuBase = (LinearLayout)findViewById(R.id.menu_footer);
		linearLayoutForFooterMenuBase.setBackgroundColor(Color.parseColor("#00FFFFFF"));

        // One button per entry in the image arrays; sizes come from getDeviceSize, which must have
        // run first.
        for (int i=0; i<mFooterMenuButtonImageOffArray.length; i++) {
			ImageView footerMenuButton = new ImageView(this);      
			if(i != 1){
				footerMenuButton.setLayoutParams(new LinearLayout.LayoutParams(SIZE_FOR_FOOTER_MENU_TAB_BUTTON_WIDTH, SIZE_FOR_FOOTER_MENU_TAB_BUTTON_HEIGHT));
			}else{
				footerMenuButton.setLayoutParams(new LinearLayout.LayoutParams(SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_WIDTH, SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_HEIGHT));
			}
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) footerMenuButton.getLayoutParams();
			// Spreads the width left over after the four buttons as a gap before buttons 1 to 3.
			// At width 720 (4 × 180 = 720) the gap is 0. At 1080, (1080 − 1084) / 5 truncates to
			// 0. In the fallback branch the sizes are −2, so width W gives (W + 8) / 5.
			int footerMenuButtonMarginWidth = (WIDTH_FOR_DEVICE - ((SIZE_FOR_FOOTER_MENU_TAB_BUTTON_WIDTH * 3) + SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_WIDTH)) / 5;
			switch(i){
				case 0:
					lp.setMargins(0,0,0,0);
					break;
				default:	
					lp.setMargins(footerMenuButtonMarginWidth,0,0,0);
					break;
			}
			footerMenuButton.setLayoutParams(lp);
			footerMenuButton.setAdjustViewBounds(true);
			footerMenuButton.setScaleType(ImageView.ScaleType.FIT_XY);	   
			
			// オンオフのイメージを設定
			if(i == 0){
				footerMenuButton.setImageResource(mFooterMenuButtonImageOnArray[i]);
			}else if(i == 2){	// 新しい通知のフラグがonの時だけ点を表示
				// While either my-room notification flag is true, the my-room button draws a mark
				// layered over its off image.
				if(pref.getBoolean("PUSH_FOR_MYCHATROOM", false) || pref.getBoolean("PUSH_FOR_MYCORRESROOM", false)){
					Resources resources=getResources();
					Drawable buttonDraw = resources.getDrawable(mFooterMenuButtonImageOffArray[i]);
					Drawable newDraw = resources.getDrawable(R.drawable.new01);
					
					Drawable[] layers = {buttonDraw, newDraw};
					
					LayerDrawable layerDrawable = new LayerDrawable(layers);
					// Insets the mark from the left by two thirds of the button width and from the
					// bottom by the height minus the remaining width. At width 720 (180 × 90) the
					// left inset is 120 and the bottom inset is 90 − 60 = 30.
					layerDrawable.setLayerInset(1, (SIZE_FOR_FOOTER_MENU_TAB_BUTTON_WIDTH *2)/3, 0, 0, (SIZE_FOR_FOOTER_MENU_TAB_BUTTON_HEIGHT - (SIZE_FOR_FOOTER_MENU_TAB_BUTTON_WIDTH- ((SIZE_FOR_FOOTER_MENU_TAB_BUTTON_WIDTH *2)/3))));
					footerMenuButton.setImageDrawable(layerDrawable);
				}else{
					footerMenuButton.setImageResource(mFooterMenuButtonImageOffArray[i]);
				}
			}else{
				footerMenuButton.setImageResource(mFooterMenuButtonImageOffArray[i]);	
			}
				
			// tag は画面番号（3 は投稿画面）
			switch(i){
				case 0:
					// Tags are screen numbers, not positions: button 0 gives tab 0, button 1 gives
					// 3 (compose), button 2 gives tab 1 and button 3 gives tab 2. Tab 1 therefore
					// uses image index 2 and tab 2 uses image index 3 in the click handler.
					footerMenuButton.setTag(0);
					break;
					
				case 1:
					footerMenuButton.setTag(3);
					break;
					
				case 2:
					footerMenuButton.setTag(1);
					break;
					
				case 3:
					footerMenuButton.setTag(2);
					break;
			}
			
	        footerMenuButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Tag 3 opens the compose screen and leaves mSelectedIndex and the button
					// images unchanged.
					if((Integer)v.getTag() != 3){			
						// Images are swapped only when a different tab is tapped: the tapped
						// button goes on, and the button whose tag equals mLastSelectedIndex goes
						// off.
						if((Integer)v.getTag() != mLastSelectedIndex){
							// 押したボタンをオン、前回選択のボタンをオフにする
							LinearLayout tempLinearLayout = (LinearLayout)findViewById(R.id.menu_footer);
							
					    	for(int j=0; j<tempLinearLayout.getChildCount(); j++){
						    	View child = tempLinearLayout.getChildAt(j);
							    
						    	if(child.getTag() == (Integer)v.getTag()){
					    			switch((Integer)v.getTag()){
						    			case 0:
						    				((ImageView) v).setImageResource(mFooterMenuButtonImageOnArray[0]);
						    				break;
						    			case 1:
						    				((ImageView) v).setImageResource(mFooterMenuButtonImageOnArray[2]);
						    				break;
						    			case 2:
						    				((ImageView) v).setImageResource(mFooterMenuButtonImageOnArray[3]);
						    				break;
						    		}
					    		}
						    					    		
						    	// The compose button's tag 3 never equals a tab index, so its
						    	// image is never switched here.
						    	if((Integer)child.getTag() == mLastSelectedIndex){
					    			switch((Integer)child.getTag()){
						    			case 0:
						    				((ImageView) child).setImageResource(mFooterMenuButtonImageOffArray[0]);
						    				break;
						    			case 1:
						    				((ImageView) child).setImageResource(mFooterMenuButtonImageOffArray[2]);	    					
						    				break;					    					
						    			case 2:
						    				((ImageView) child).setImageResource(mFooterMenuButtonImageOffArray[3]);	    					
						    				break;					    					
					    			}
						    	}
					    	}					
						}

						// 直前の選択肢を退避
						int wkSelectedIndex = mSelectedIndex;
						
						// 選択肢を記憶する
						mSelectedIndex = (Integer) v.getTag();
				    	
						// 最終選択肢を記憶する
				    	mLastSelectedIndex = mSelectedIndex;
				    	
				    	// 同じタブが押された場合はリフレッシュ、それ以外は画面を切り替える
				    	if(wkSelectedIndex == (Integer) v.getTag()){
							// Tapping the visible tab again reloads the board or my room; settings
							// has no case, so nothing happens. Any other tab goes through
							// switchDisplay.
							switch(wkSelectedIndex){
								case 0:
									refreshForRoomItems();
									break;
									
								case 1:
									refreshForMyRoomItems();
									break;	
							}
				    	}else{
				    		switchDisplay();
				    	}
					}else{
						// 投稿画面へ遷移させる
						Intent intent = new Intent(MainActivity.this, MainInputActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				        startActivity(intent);
				    	overridePendingTransition(R.anim.slide_in_top, R.anim.slide_none);
					}
				}
	        });
	        linearLayoutForFooterMenuBase.addView(footerMenuButton);
    	}
	}  
	
	// ボタンを受けて、画面表示を切り替える
	public void switchDisplay(){
		// 初回表示時のみ各タブを生成する
    	if(mSelectedIndex == 0){
    	}else if(mSelectedIndex == 1){		// 引数のタブの番号が自分の部屋だったらまず初回読み込みかどうかを調べる
			// First visit to my room: the cursor is set first because the request sends it, and
			// setupListView3 creates mHandler3 and mListView3, which requestMoreRoomItems3 needs.
			// The flag ensures the header and list are built only once.
			if(mTab3FirstBootFlag == false){

	        	// 現在の日時を取得する
	        	initializeDate3();
		    	 
	            // TOOLBAR(ヘッダーメニュー)の設定
	            setupHeaderMenu3();
	            
	        	// LISTVIEWの設定
	            setupListView3();
	            
	            mTab3FirstBootFlag = true;
	            
	            // On later visits this tab shows its existing rows without a request.
	            requestMoreRoomItems3();
			}
    	}else{
    		if(mSelectedIndex == 2){
	    		// First visit to settings builds the header and the list, including mHandler4,
	    		// which the quit request needs.
	    		if(mTab4FirstBootFlag == false){
		            // TOOLBAR(ヘッダーメニュー)の設定
		            setupHeaderMenu4();
		            
		        	// LISTVIEWの設定(設定画面)
		            setupListView4();
		            
		            mTab4FirstBootFlag = true;
	    		}
    		}
    	}

    	// Each flipper must have its children in tab order, because mSelectedIndex is used
    	// directly as the child index.
    	ViewFlipper viewFlipper1 = (ViewFlipper) findViewById(R.id.menu_header_switcher);
        viewFlipper1.setDisplayedChild(mSelectedIndex);
        
    	ViewFlipper viewFlipper2 = (ViewFlipper) findViewById(R.id.menu_header_sub_dummy_switcher);
        viewFlipper2.setDisplayedChild(mSelectedIndex);

        ViewFlipper viewFlipper4 = (ViewFlipper) findViewById(R.id.listview_header_switcher);
        viewFlipper4.setDisplayedChild(mSelectedIndex);

        // 自分の部屋が選択されている場合は処理を切り替えて表示させる
        if((mSelectedIndex == 1) && (mSelectedSegmentForMyRoomView == 3)){
			// Stamp segment 3 uses child 2 of the list flipper, one after the my-room list.
			ViewFlipper viewFlipper5 = (ViewFlipper) findViewById(R.id.listview_switcher);
			viewFlipper5.setDisplayedChild(mSelectedIndex+1);
        }else if(mSelectedIndex == 2){
        	Log.v("mSelectedIndex", " mSelectedIndex = " + mSelectedIndex);
			ViewFlipper viewFlipper5 = (ViewFlipper) findViewById(R.id.listview_switcher);
			
			// Settings also shows child 2 of the list flipper.
			viewFlipper5.setDisplayedChild(2);
			Log.v("viewFlipper5", " viewFlipper5.getChildCount() = " + viewFlipper5.getChildCount());
        }else{
        	ViewFlipper viewFlipper5 = (ViewFlipper) findViewById(R.id.listview_switcher);
			viewFlipper5.setDisplayedChild(mSelectedIndex);
        }
        
    	ViewFlipper viewFlipper6 = (ViewFlipper) findViewById(R.id.menu_header_sub_switcher);
        viewFlipper6.setDisplayedChild(mSelectedIndex);
        
    	ViewFlipper viewFlipperAd = (ViewFlipper) findViewById(R.id.menu_adview_switcher);
    	viewFlipperAd.setDisplayedChild(mSelectedIndex);
	}
	
	// 掲示板画面のリフレッシュ
	public void refreshForRoomItems(){
		
		// 日時をリフレッシュ
		initializeDate1();
		
		// The list, the adapter and the stack are all replaced or emptied, and the cursor is reset
		// to now by initializeDate1 above, so the request fetches from the top.
		mRoomItems.clear();
		mRoomItems = null;
		mRoomItems = new ArrayList<RoomItem>();
	    
	    mAdapter1.clear();
	    mAdapter1 = null;
	    mAdapter1 = new RoomItemAdapter(this, mRoomItems);
	    
	    mStackRoomItems.clear();
	    
		mListView1.setAdapter(mAdapter1);
		mAdapter1.notifyDataSetChanged();
		
		// The adapter is already attached to the new empty list, so the screen is blank until the
		// reply is applied.
		requestMoreRoomItems1();
	}
	
	// 掲示板画面の詳細リクエスト
    public void requestMoreRoomItems1(){
    	// Preset to the error code so that any path where the parser never writes a result reads
    	// as an error. For example, no reply gives an empty body, parseJson1 throws JSONException,
    	// and this step shows the error toast and clears the stack.
    	connectResult1 = "0";	// 接続状態を通信エラーで初期化 
	    /* ネットワーク状態を確認する */
	    if(isConnected(getApplicationContext())) { // インターネットへの接続がOKの場合
	        new Thread(new Runnable() {
				public void run() {
		        	// Shows the overlay on the UI thread, but not during the first load after
		        	// start-up.
		        	mHandler1.post( new Runnable() {
		                public void run() {
		                	if(mFirstBootFlag == false){
			            		mLoadingAnimationView.show();
		                	}
		                }
		            });

					// Blocks this worker until the reply is parsed. The endpoint and parser come
					// from mSelectedIndex as read at the start of getMoreRoomItems.
					getMoreRoomItems();
					
		        	mHandler1.post( new Runnable() {
		                public void run() {
		        			// Runs on the UI thread after parsing and applies the result to the
		        			// displayed list.
		        			if(connectResult1.equals("1")){
		        				// スタックから表示する済みのものを削除する
		        				if(isRefresh1){
	    				    		mRoomItems.clear();
	    				    		isRefresh1 = false;
	    						}

		        				// Copies at most the first 25 stack rows; a shorter stack copies
		        				// all of it. Without a refresh these rows are appended after the
		        				// rows already shown.
		        				for(int i=0; i<COUNT_FOR_ONCE_ADDING_DATA; i++){
		        					if(i < mStackRoomItems.size())
		        					mRoomItems.add(mStackRoomItems.get(i));
		        				}
		        			}else if(connectResult1.equals("9")){
		        				// マッチしたアイテムが存在しない場合
		        				
		        				// 初回リクエストの際、mRoomItemsに前回に残した情報が残っている可能性があるため
		        				if(isRefresh1){
	    				    		mRoomItems.clear();
	    				    		isRefresh1 = false;
	    						}
		        				
		        			}else if(connectResult1.equals("0")){
								Toast toast = Toast.makeText(MainActivity.this, "通信エラーが発生しました。\n"
		        						+ "電波の良い場所で再度お試しください", Toast.LENGTH_LONG);
								toast.show();
								// A communication error empties the stack but keeps the rows
								// already on screen.
								mStackRoomItems.clear();
		        			}else if(connectResult1.equals("M")){
		        				// 現在、メンテナンス中のためご利用いただけません
								Toast toast = Toast.makeText(MainActivity.this, "現在、メンテナンス中のためご利用いただけません。"
		        						+ "サービスの再開、復旧、状況につきましてはお手数ですが、設定画面の更新情報、障害情報よりご確認ください。大変ご迷惑をおかけしておりますが、今しばらくお待ちください。今後ともよろしくお願い申し上げます",
		        						Toast.LENGTH_LONG);
								toast.show();
								mStackRoomItems.clear();
		        				// Maintenance, suspended and quit accounts empty both the stack
		        				// and the screen.
		        				mRoomItems.clear();
		        			}else if(connectResult1.equals("U")){
		        				// アカウント停止中
								Toast toast = Toast.makeText(MainActivity.this, "お客様のアカウントは規約違反などの理由により停止させていただきました。"
		        						+ "異議申立てがある場合、設定画面よりお問い合わせください。"
		        						+ "お問い合わせに対する返信、承認をお約束するものではございませんので、あらかじめご了承くださいますようお願い申し上げます",
		        						Toast.LENGTH_LONG);
								toast.show();
								mStackRoomItems.clear();
		        				mRoomItems.clear();
		        			}else if(connectResult1.equals("Q")){
		        				// 退会済み
								Toast toast = Toast.makeText(MainActivity.this, "お客様のアカウントは退会済みです。"
		        						+ "当アカウントにて再度ご利用される場合、設定画面よりお問い合わせください。"
		        						+ "なお、お問い合わせに対する返信、諸手続きには少々お時間をいただく場合がございます。"
		        						+ "あらかじめてご了承くださいますようお願い申し上げます",
		        						Toast.LENGTH_LONG);
								toast.show();
								mStackRoomItems.clear();
		        				mRoomItems.clear();
		        			}
		        			
		        			// Clears isLoading1 if a bottom-of-list load started this request.
		        			if(isLoading1 == true){
		        				stopLoading();
		        			}
		        			
		        			// 初回起動時以外はアニメーションを閉じる
		        			if(mFirstBootFlag == false){
		                		mLoadingAnimationView.dismiss();
		                	}
		        			// From here on the overlay is used for every request.
		        			mFirstBootFlag = false;
		        			
		        			// onRefreshComplete ends the pull-to-refresh state whether the reply
		        			// succeeded or not.
		        			mListView1.onRefreshComplete();
		        			mAdapter1.notifyDataSetChanged();
		        			mListView1.invalidateViews();
		                }
		            });
				}
				
			}).start();
	     } else { // インターネットへの接続がNGの場合
	    	 
	         // 初回起動時以外はアニメーションを閉じる
	    	if(mFirstBootFlag == false){
        		// Without a connection no thread starts; the refresh state ends and an offline
        		// message is shown.
        		mLoadingAnimationView.dismiss();
        	}
	    	mFirstBootFlag = false;

			mListView1.onRefreshComplete();
	         Toast toast = Toast.makeText(this, "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_LONG);
	         toast.show();
	     }	
    }
 
	// マイルーム画面のリフレッシュ
	public void refreshForMyRoomItems(){
		// Segments 0 to 2 rebuild the list, adapter and stack and reset the cursor before
		// requesting. Stamp segment 3 only switches to its own flipper child and requests.
		if(mSelectedSegmentForMyRoomView != 3){
			ViewFlipper viewFlipper5 = (ViewFlipper) findViewById(R.id.listview_switcher);
			viewFlipper5.setDisplayedChild(mSelectedIndex);
			
			initializeDate3();
			
			mMyRoomItems.clear();	
			mMyRoomItems = null;
			mMyRoomItems = new ArrayList<Object>();
			
			mAdapter3.clear();
			mAdapter3 = null;
			mAdapter3 = new MyRoomItemAdapter(this, mMyRoomItems);
			
			mStackMyRoomItems.clear();
			
			mListView3.setAdapter(mAdapter3);
			mAdapter3.notifyDataSetChanged();
			
			requestMoreRoomItems3();
		}else{
			ViewFlipper viewFlipper5 = (ViewFlipper) findViewById(R.id.listview_switcher);
			viewFlipper5.setDisplayedChild(mSelectedIndex+1);
			
			requestMoreRoomItems3();
		}
	}

    // マイルームタブリード処理
    public void requestMoreRoomItems3(){
    	// Preset to the error code, as in requestMoreRoomItems1, so a missing or unparsable reply
    	// reads as an error.
    	connectResult3 = "0";	// 接続状態を通信エラーで初期化
	    /* ネットワーク状態を確認する */
	    if(isConnected(getApplicationContext())) { // インターネットへの接続がOKの場合
	        new Thread(new Runnable() {
				public void run() {
		        	mHandler3.post( new Runnable() {
		                public void run() {
		                	// Unlike the board, the overlay is shown on every my-room request.
		                	mLoadingAnimationView.show();
		                }
		            });

					getMoreRoomItems();
					
		        	mHandler3.post( new Runnable() {
		                public void run() {
		        			// For stamp segment 3, result "1" leaves the list alone; parseJson3
		        			// has already filled mCurrentRankItem.
		        			if(connectResult3.equals("1")){			
		        				// stamp 以外の場合のみリストに追加する
		        				if(mSelectedSegmentForMyRoomView != 3){
		        					// スタックから表示する済みのものを削除する
		        					if(isRefresh3){
		        						// Cleared only when isRefresh3 is set; otherwise the new
		        						// rows are appended.
		        						mMyRoomItems.clear();
		        						isRefresh3 = false;
		        					}
		        					
		        					for(int i=0; i<COUNT_FOR_ONCE_ADDING_DATA; i++){
		        						if(i < mStackMyRoomItems.size())
		        						mMyRoomItems.add(mStackMyRoomItems.get(i));
		        					}
		        				}
		        			}else if(connectResult3.equals("9")){
		        				// マッチしたアイテムが存在しない場合
		        				// 初回リクエストの際、mMyRoomItemsに前回に残した情報が残っている可能性があるため
		        				if(isRefresh3){
	    				    		mMyRoomItems.clear();
	    				    		isRefresh3 = false;
	    						}
		        				
		        			}else if(connectResult3.equals("0")){
								Toast toast = Toast.makeText(
		        						MainActivity.this, 
		        						"通信エラーが発生しました。\n"
		        						+ "電波の良い場所で再度お試しください", Toast.LENGTH_LONG);
								toast.show();
								
								// A communication error empties the stack but keeps the rows on
								// screen.
								mStackMyRoomItems.clear();

		        			}else if(connectResult3.equals("M")){
		        				// 現在、メンテナンス中のためご利用いただけません
								Toast toast = Toast.makeText(MainActivity.this, "現在、メンテナンス中のためご利用いただけません。"
		        						+ "サービスの再開、復旧、状況につきましてはお手数ですが、設定画面の更新情報、障害情報よりご確認ください。大変ご迷惑をおかけしておりますが、今しばらくお待ちください。今後ともよろしくお願い申し上げます",
		        						Toast.LENGTH_LONG);
								toast.show();
								mStackMyRoomItems.clear();
								mMyRoomItems.clear();
		        			}else if(connectResult3.equals("U")){
		        				// アカウント停止中
								Toast toast = Toast.makeText(MainActivity.this, "お客様のアカウントは規約違反などの理由により停止させていただきました。"
		        						+ "異議申立てがある場合、設定画面よりお問い合わせください。"
		        						+ "お問い合わせに対する返信、承認をお約束するものではございませんので、あらかじめご了承くださいますようお願い申し上げます",
		        						Toast.LENGTH_LONG);
								toast.show();
								mStackMyRoomItems.clear();
								mMyRoomItems.clear();
		        			}else if(connectResult3.equals("Q")){
		        				// 退会済み
								Toast toast = Toast.makeText(MainActivity.this, "お客様のアカウントは退会済みです。"
		        						+ "当アカウントにて再度ご利用される場合、設定画面よりお問い合わせください。"
		        						+ "なお、お問い合わせに対する返信、諸手続きには少々お時間をいただく場合がございます。"
		        						+ "あらかじめてご了承くださいますようお願い申し上げます",
		        						Toast.LENGTH_LONG);
								toast.show();
								mStackMyRoomItems.clear();
								mMyRoomItems.clear();
		        			}
		        			
		        			if(isLoading3 == true){
		        				stopLoading();
		        			}
		        			
		        			// The overlay is dismissed and the pull state ends whatever the
		        			// result.
		        			mLoadingAnimationView.dismiss();
		        			mListView3.onRefreshComplete();
		        			mAdapter3.notifyDataSetChanged();		        			
		        			mListView3.invalidateViews();
		                }
		            });

				}
				
			}).start();
	     } else { // インターネットへの接続がNGの場合
	    	 
         	mLoadingAnimationView.dismiss();
	         
	        mListView3.onRefreshComplete();
	         Toast toast = Toast.makeText(this, "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_LONG);
	         toast.show();
	     }	
    }
    
   // 退会処理
    public void requestQuitProcess(){
    	// Relies on getMoreRoomItems picking URL_QUIT_PROCESS and parseJson4. That happens because
    	// mSelectedIndex is 2 while the settings list, the only place the quit row appears, is on
    	// screen.
    	connectResult4 = "0";	// 接続状態を通信エラーで初期化
	    /* ネットワーク状態を確認する */
	    if(isConnected(getApplicationContext())) { // インターネットへの接続がOKの場合
	        new Thread(new Runnable() {
				public void run() {
		        	// mHandler4 comes from setupListView4, which has run by the time the quit row
		        	// can be tapped.
		        	mHandler4.post( new Runnable() {
		                public void run() {
		                	mLoadingAnimationView.show();
		                }
		            });

					getMoreRoomItems();
					
		        	mHandler4.post( new Runnable() {
		                public void run() {
		        			if(connectResult4.equals("1")){
		            			// 端末内のUUID、ユーザーIDをリセットする
		        				pref.edit().remove("UUID").commit();
		        				// On result "1" the stored identity and profile keys are removed
		        				// along with DEVICE_TOKEN. Later requests then send empty user_id
		        				// and uuid.
		        				pref.edit().remove("USER_ID").commit();
		        				pref.edit().remove("ID_NUMBER").commit();
		        				pref.edit().remove("USER_PASS").commit();
		        				pref.edit().remove("USER_NAME").commit();
		        				pref.edit().remove("USER_AGE").commit();
		        				pref.edit().remove("USER_SEX").commit();
		        				pref.edit().remove("USER_AREA").commit();
		        				pref.edit().remove("USER_TIME").commit();
		        				pref.edit().remove("DEVICE_TOKEN").commit();
		        				
								Toast toast = Toast.makeText(MainActivity.this, "「ゲーム彼女＆ゲーム彼氏」の退会処理が完了しました。"
		        						+ "何かご不明な点や退会理由などがございましたら、メールにてお問い合わせください。"
		        						+ "\nこの度のご利用、誠にありがとうございました。", 
		        						Toast.LENGTH_LONG);
								toast.show();
		        			}else if(connectResult4.equals("2")){
								// Result "2" is shown as user information not found; nothing is
								// removed.
								Toast toast = Toast.makeText(MainActivity.this, "ユーザー情報が存在しません。"
		        						+ "事務局にお問い合わせください", 
		        						Toast.LENGTH_LONG);
								toast.show();

		        			}else if(connectResult4.equals("0")){
								Toast toast = Toast.makeText(MainActivity.this, "ネットワークに接続できません。電波の良い場所で再度お試しください", Toast.LENGTH_LONG);
								toast.show();
								
		        			}else if(connectResult4.equals("M")){
		        				// 現在、メンテナンス中のためご利用いただけません
								Toast toast = Toast.makeText(MainActivity.this, "現在、メンテナンス中のためご利用いただけません。"
		        						+ "サービスの再開、復旧、状況につきましてはお手数ですが、設定画面の更新情報、障害情報よりご確認ください。大変ご迷惑をおかけしておりますが、今しばらくお待ちください。今後ともよろしくお願い申し上げます",
		        						Toast.LENGTH_LONG);
								toast.show();
		        			}else if(connectResult4.equals("U")){
		        				// アカウント停止中
								Toast toast = Toast.makeText(MainActivity.this, "お客様のアカウントは規約違反などの理由により停止させていただきました。"
		        						+ "異議申立てがある場合、設定画面よりお問い合わせください。"
		        						+ "お問い合わせに対する返信、承認をお約束するものではございませんので、あらかじめご了承くださいますようお願い申し上げます",
		        						Toast.LENGTH_LONG);
								toast.show();
		        			}else if(connectResult4.equals("Q")){
		        				// 退会済み
								Toast toast = Toast.makeText(MainActivity.this, "お客様のアカウントは退会済みです。"
		        						+ "当アカウントにて再度ご利用される場合、設定画面よりお問い合わせください。"
		        						+ "なお、お問い合わせに対する返信、諸手続きには少々お時間をいただく場合がございます。"
		        						+ "あらかじめてご了承くださいますようお願い申し上げます",
		        						Toast.LENGTH_LONG);
								toast.show();
		        			}

		        			// The overlay is dismissed whatever the result.
		        			mLoadingAnimationView.dismiss();
		        			mListView4.invalidateViews();
		                }
		            });

				}
				
			}).start();
	     } else { // インターネットへの接続がNGの場合
	    	 
         	mLoadingAnimationView.dismiss();
	         Toast toast = Toast.makeText(this, "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_LONG);
	         toast.show();
	     }	
    }
    
    // インターネット接続の状態
    public static boolean isConnected(Context context) {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo ni = cm.getActiveNetworkInfo();
      // With no active network getActiveNetworkInfo returns null, which counts as not connected.
      return ni != null ? cm.getActiveNetworkInfo().isConnected() : false;
    }
    
    public void getMoreRoomItems(){
        // 通信する（タブが途中で切り替わっても、このリクエストのタブと送信を使う）
    	final int selectedIndex = mSelectedIndex;
    	// The mSelectedIndex captured just above fixes both the endpoint and the parser for this
    	// whole call, even if the tab changes while it waits.
    	mHttpPost = null;
		
		List<NameValuePair> post_params = new ArrayList<NameValuePair>();
        // httpポストリクエストを準備する。
        HttpClient httpClient = new DefaultHttpClient();
        // 接続先URLを選択する。

		switch(selectedIndex){
			// Board requests send the cursor and, when searchOptionFlag is set, the search
			// preferences.
			case 0:
		    	mHttpPost = new HttpPost(URL_GET_MAIN_ROOM);
				// パラメータを設定する。	
				post_params.add(new BasicNameValuePair("last_time", mLastTime1));	// 最後に読み込んだ時刻
				// The cursor is written as decimal text; 0 after initializeDate1.
				post_params.add(new BasicNameValuePair("last_number", Integer.toString(mLastNumber1)));	// 最後の順番
				
				
				// 検索条件を追加（外された項目がある場合のみ送る）
				if(searchOptionFlag){
					// Five groups: category, age, sex, live flag and answer count. A group is sent
					// only when at least one of its boxes is off. Boxes default to true, so an
					// unset box counts as on.
					for(int i=0; i<5; i++){
						if(i == 0){
							// Sends the numbers of the category boxes that are on, joined with
							// commas. For example, with only boxes 1 and 3 on this sends "1,3";
							// with every box on the group is not sent at all.
							if(!pref.getBoolean("SEARCH_CATE1", true)
									|| !pref.getBoolean("SEARCH_CATE2", true)
									|| !pref.getBoolean("SEARCH_CATE3", true)
									|| !pref.getBoolean("SEARCH_CATE4", true)
									|| !pref.getBoolean("SEARCH_CATE5", true)
									|| !pref.getBoolean("SEARCH_CATE6", true)
									|| !pref.getBoolean("SEARCH_CATE7", true)
									|| !pref.getBoolean("SEARCH_CATE8", true)
									|| !pref.getBoolean("SEARCH_CATE9", true)
									|| !pref.getBoolean("SEARCH_CATE10", true)
									|| !pref.getBoolean("SEARCH_CATE11", true)){
								String wk = "";
								int k = 0;
								for(int j=1; j<=11; j++){
									if(pref.getBoolean("SEARCH_CATE" + j, true)){
										if(k == 0){
											wk = String.valueOf(j);
										}else{
											wk += ("," + j);
										}
										k++;
									}
								}
								
								post_params.add(new BasicNameValuePair("category", wk));
							}
						}else if(i == 1){
							// Boxes 13 to 17 map to (j − 12) × 10, that is 10 to 50, and box 18
							// maps to "U". With only 13 and 14 on this sends "10,20".
							if(!pref.getBoolean("SEARCH_CATE13", true)
									|| !pref.getBoolean("SEARCH_CATE14", true)
									|| !pref.getBoolean("SEARCH_CATE15", true)
									|| !pref.getBoolean("SEARCH_CATE16", true)
									|| !pref.getBoolean("SEARCH_CATE17", true)
									|| !pref.getBoolean("SEARCH_CATE18", true)){
								String wk = "";
								int k = 0;
								for(int j=13; j<=18; j++){
									if(pref.getBoolean("SEARCH_CATE" + j, true)){
										
										if (j == 18){
											if(k == 0){
												wk = "U";
											}else{
												wk += (",U");
											}
										}else{
											if(k == 0){
												wk = String.valueOf((j - 12) * 10);
											}else{
												wk += ("," + String.valueOf((j - 12) * 10));
											}
										}
										k++;
									}
								}
	
								post_params.add(new BasicNameValuePair("age", wk));
							}
						}else if(i == 2){
							if(!pref.getBoolean("SEARCH_CATE20", true)
									|| !pref.getBoolean("SEARCH_CATE21", true)
									|| !pref.getBoolean("SEARCH_CATE22", true)){
								String wk = "";
								int k = 0;
								// Box 20 maps to "M", 21 to "F" and 22 to "U". With only 20 and 22
								// on this sends "M,U".
								for(int j=20; j<=22; j++){
									if(pref.getBoolean("SEARCH_CATE" + j, true)){
										if(k == 0){
											if(j == 20){
												wk = "M";
											}else if(j == 21){
												wk = "F";
											}else if(j == 22){
												wk = "U";
											}
										}else{
											if(j == 20){
												wk += (",M");
											}else if(j == 21){
												wk += (",F");
											}else if(j == 22){
												wk += (",U");
											}
										}
										k++;
									}
								}
								
								post_params.add(new BasicNameValuePair("sex", wk));
							}
						}else if(i == 3){
							if(!pref.getBoolean("SEARCH_CATE24", true)
									|| !pref.getBoolean("SEARCH_CATE25", true)){
								String wk = "";
								// "Y" only when box 24 is on and box 25 is off. Every other case
								// where the group is sent, including both boxes off, sends "N".
								if(pref.getBoolean("SEARCH_CATE24", true) && !pref.getBoolean("SEARCH_CATE25", true)){
									wk = "Y";
								}else{
									wk = "N";
								}
								
								post_params.add(new BasicNameValuePair("live_flag", wk));
							}
						}else if(i == 4){
							if(!pref.getBoolean("SEARCH_CATE27", true)
									|| !pref.getBoolean("SEARCH_CATE28", true)){
								String wk = "";
								// Same rule for boxes 27 and 28: "Y" only when 27 is on and 28 is
								// off, otherwise "N".
								if(pref.getBoolean("SEARCH_CATE27", true) && !pref.getBoolean("SEARCH_CATE28", true)){
									wk = "Y";
								}else{
									wk = "N";
								}

								post_params.add(new BasicNameValuePair("answer_count", wk));
							}
						}
					}
					
					// The keyword is sent only when SEARCHWORDS is non-empty.
					if(pref.getString("SEARCHWORDS", "").equals("") || pref.getString("SEARCHWORDS", "") == null){
					}else{
						post_params.add(new BasicNameValuePair("keyword", pref.getString("SEARCHWORDS", "")));						
					}
				}
				break;
				
			case 1:
				// The segment picks one of four endpoints.
				switch(mSelectedSegmentForMyRoomView){
					case 0:
				    	mHttpPost = new HttpPost(URL_GET_MY_MAIN_ROOM);
						break;
					case 1:
				    	mHttpPost = new HttpPost(URL_GET_MY_CHAT_ROOM);
						break;
					case 2:
				    	mHttpPost = new HttpPost(URL_GET_MY_CORRES_ROOM);
						break;
					case 3:
				    	mHttpPost = new HttpPost(URL_GET_MY_STAMP);
						break;	
				}
				
				// stamp以外だったら、前回のリクエストを送る
				if(mSelectedSegmentForMyRoomView != 3){
					// Segments 0 to 2 send the my-room cursor; the stamp request sends none.
					post_params.add(new BasicNameValuePair("last_time", mLastTime3));	// 最後に読み込んだ時刻
					post_params.add(new BasicNameValuePair("last_number", Integer.toString(mLastNumber3)));	// 最後の順番
				}
				break;
				
			case 2:
		    	// The quit request sends only the user fields added below.
		    	mHttpPost = new HttpPost(URL_QUIT_PROCESS);
		    	break;
		}
		// Every request ends with the stored user_id and uuid, sent as empty strings when none is
		// stored.
		post_params.add(new BasicNameValuePair("user_id", pref.getString("USER_ID", "")));
		post_params.add(new BasicNameValuePair("uuid", pref.getString("UUID", "")));
		// A local copy, so that execute and abort below act on this call's request even if
		// mHttpPost is replaced.
		HttpPost httpPost = mHttpPost;
		
        String result = "";
		try {
            // パラメータをセットする
        	httpPost.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));
            result = httpClient.execute(httpPost, new ResponseHandler<String>() {
                public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                    // 200 returns the body as UTF-8. 404 throws. Any other status posts a toast to
                    // the UI thread and then throws. Each thrown error leaves result empty.
                    switch (response.getStatusLine().getStatusCode()) {
	                    case HttpStatus.SC_OK:
	                        return EntityUtils.toString(response.getEntity(), "UTF-8");
	                    case HttpStatus.SC_NOT_FOUND:
	                    	throw new ClientProtocolException("データないよ！");
	                    default:
	                    	runOnUiThread(new Runnable() {
	                    		public void run() {
	                    			Toast toast = Toast.makeText(MainActivity.this, "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_SHORT);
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
            // The per-call client is shut down. Parsing runs in finally so that an empty result
            // still reaches the parser, which throws JSONException for tabs 0 and 1 and leaves the
            // connectResult preset.
            httpClient.getConnectionManager().shutdown();
            try {
            	
				// Index 3 never gets here through the footer, because the compose button does not
				// change mSelectedIndex; its case parses nothing.
				switch(selectedIndex){
					case 0:
		            	parseJson1(result);            
		            	break;
		            		
					case 1:
						parseJson3(result);
						break;
					
					case 2:
						parseJson4(result);
						break;
						
					case 3:
						break;
				}

            } catch (IOException e) {
            	e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        // Releases this call's request.
        httpPost.abort();
    }

    // Stringへの変換
    public StringBuilder inputStreamToString(InputStream is) {
        // Appends every line without its line separator, decoding with the platform default
        // charset. A read error is printed, and the text read so far is returned.
        String rLine = "";
        StringBuilder answer = new StringBuilder();

        BufferedReader rd = new BufferedReader(new InputStreamReader(is));

        try {
            while ((rLine = rd.readLine()) != null) {
                answer.append(rLine);
            }
        }
         
        catch (IOException e) {
            e.printStackTrace();
        }
    	return answer;
    }

    // Jsonを解析する
    public void parseJson1(String jsonResult) throws IOException, JSONException {

		// The board reply is a JSON array with one object per row, each carrying its own "result";
		// the last object's result wins. An empty array leaves an empty stack with connectResult1
		// still "0". A missing key throws JSONException, leaving only the rows parsed before it.
		JSONArray jsonArray = new JSONArray(jsonResult);
	
		// スタックを作り直す
		mStackRoomItems = null;
		// The stack is replaced only after the array has parsed, so an unparsable body keeps the
		// previous stack until the UI step clears it.
		mStackRoomItems = new ArrayList<RoomItem>();

		for (int i = 0; i < jsonArray.length(); i++) {
			
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			connectResult1 = jsonObject.getString("result");
			
			RoomItem roomData = new RoomItem();
			
			roomData.setRoomId(jsonObject.getString("room_id"));
			roomData.setNumber(jsonObject.getString("number"));
			roomData.setUserId(jsonObject.getString("user_id"));
			roomData.setUserName(jsonObject.getString("user_name"));
			roomData.setAge(jsonObject.getString("age"));
			roomData.setSex(jsonObject.getString("sex"));
			roomData.setArea(jsonObject.getString("area"));
			roomData.setCategory(jsonObject.getString("category"));
			roomData.setComment(jsonObject.getString("comment"));
			roomData.setTime(jsonObject.getString("time"));
			roomData.setAnswerCount(jsonObject.getString("answer_count"));
	    	// Only "Y" counts as live; any other value gives false.
	    	if(jsonObject.getString("live_flag").equals("Y")){
	    		roomData.setLiveFlag(true);
	    	}else{
	    		roomData.setLiveFlag(false);
	    	}
			mStackRoomItems.add(roomData);
		}
	}
    
    // Jsonを解析する
    public void parseJson3(String jsonResult) throws IOException, JSONException {
		// Segment 0 builds RoomItem rows, segments 1 and 2 build CorresRoomItem rows, and segment
		// 3 reads one stamp object. As in parseJson1, each array element's result overwrites
		// connectResult3.
		if(mSelectedSegmentForMyRoomView == 0){
			JSONArray jsonArray = new JSONArray(jsonResult);
		
			// スタックを作り直す
			mStackMyRoomItems = null;
			mStackMyRoomItems = new ArrayList<Object>();
		
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				connectResult3 = jsonObject.getString("result");
			
				RoomItem roomData = new RoomItem();
				
				roomData.setRoomId(jsonObject.getString("room_id"));
				roomData.setNumber(jsonObject.getString("number"));
				roomData.setUserId(jsonObject.getString("user_id"));
				// Own posts show a fixed user name instead of one from the reply.
				roomData.setUserName("自分");
				roomData.setAge(jsonObject.getString("age"));
				roomData.setSex(jsonObject.getString("sex"));
				roomData.setArea(jsonObject.getString("area"));
				roomData.setCategory(jsonObject.getString("category"));
				roomData.setComment(jsonObject.getString("comment"));
				roomData.setTime(jsonObject.getString("time"));
				roomData.setAnswerCount(jsonObject.getString("answer_count"));
		    	if(jsonObject.getString("live_flag").equals("Y")){
		    		roomData.setLiveFlag(true);
		    	}else{
		    		roomData.setLiveFlag(false);
		    	}
		    	// Only "Y" marks the row as checked.
		    	if(jsonObject.getString("check_flag").equals("Y")){
		    		roomData.setCheckFlag(true);
		    	}else{
		    		roomData.setCheckFlag(false);
		    	}
		    	
				mStackMyRoomItems.add(roomData);
			}
		}else if(mSelectedSegmentForMyRoomView == 1 || mSelectedSegmentForMyRoomView == 2){
			JSONArray jsonArray = new JSONArray(jsonResult);
		
			// スタックを作り直す
			mStackMyRoomItems = null;
			mStackMyRoomItems = new ArrayList<Object>();
		
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				connectResult3 = jsonObject.getString("result");
			
				CorresRoomItem roomData = new CorresRoomItem();
				
				roomData.setRoomId(jsonObject.getString("room_id"));
				roomData.setMainRoomId(jsonObject.getString("main_room_id"));
				roomData.setMainComment(jsonObject.getString("main_comment"));
				roomData.setMainTime(jsonObject.getString("main_time"));
				roomData.setMainUserId(jsonObject.getString("main_user_id"));
				
				roomData.setFromUserId(jsonObject.getString("from_id"));
				roomData.setFromUserName(jsonObject.getString("from_user_name"));
				roomData.setToUserId(jsonObject.getString("to_id"));
				roomData.setToUserName(jsonObject.getString("to_user_name"));
				
				roomData.setFromAge(jsonObject.getString("from_age"));
				roomData.setFromSex(jsonObject.getString("from_sex"));
				roomData.setFromArea(jsonObject.getString("from_area"));
				
				roomData.setToAge(jsonObject.getString("to_age"));
				roomData.setToSex(jsonObject.getString("to_sex"));
				roomData.setToArea(jsonObject.getString("to_area"));
				
				roomData.setFromCategory(jsonObject.getString("category"));
				roomData.setFromComment(jsonObject.getString("comment"));
				roomData.setFromTime(jsonObject.getString("time"));
				
				// Only segment 2 reads check_flag; setType records whether the row came from
				// segment 2.
				if(mSelectedSegmentForMyRoomView == 2){
					if(jsonObject.getString("check_flag").equals("Y")){
						roomData.setCheckFlag(true);
					}else{
						roomData.setCheckFlag(false);
					}
					roomData.setType(true);
				}else{
					roomData.setType(false);
				}
				
				mStackMyRoomItems.add(roomData);
			}
			
		}else{	
			// The stamp reply is a single object, wrapped in brackets as in
			// parseJsonForDeviceToken. An empty body gives "[]", and nothing changes.
			JSONArray jsonArray = new JSONArray("["+jsonResult+"]");
			
			if(jsonArray == null || jsonArray.length() == 0){
			}else{
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				connectResult3 = jsonObject.getString("result");
				
				if(connectResult3.equals("1")){
					mCurrentRankItem = new RankItem();
					mCurrentRankItem.setStamp1(jsonObject.getString("stamp1")); 
					mCurrentRankItem.setStamp2(jsonObject.getString("stamp2"));  
					mCurrentRankItem.setStamp3(jsonObject.getString("stamp3"));  
				}
			}
		}
	}
    
    public void parseJson4(String jsonResult) throws IOException, JSONException {
		// Bracket wrap as above. An empty body leaves connectResult4 at its preset "0", which
		// shows the network error toast.
		JSONArray jsonArray = new JSONArray("["+jsonResult+"]");
		
		if(jsonArray == null || jsonArray.length() == 0){
		}else{
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			connectResult4 = jsonObject.getString("result");
		}
	}
    
    // データのロードが終了した場合
    public void stopLoading(){
    	// Clears the loading flag of the visible tab. The settings tab has no flag.
    	switch(mSelectedIndex){
    		case 0:
    			isLoading1 = false;
    			break;
    		case 1:
    			isLoading3 = false;
    			break;
    	}	
    }
    
    /**
     * mScrolledPosition is compared with the new offset in changePositionForScrollingHeader, which
     * never updates it. mScrollPositionDiff is the header's current upward shift, kept between 0
     * and HEIGHT_FOR_HEADER.
     */
    public float mScrolledPosition = 0;		// 最終スクロールポジション
    public float mSavedScrollPosition = 0;
    private float mScrollPositionDiff = 0;		// スクロールポジションの差分を調べる変数

    public void changePositionForScrollingHeader(float offSetY){
		// A new offset below the stored position moves the header up; an equal or larger one moves
		// it down.
		if(mScrolledPosition > offSetY){	// 今の位置が前回のスクロールより上だった場合そのようにする
			goUpHeaderForScrolling();	
		}else{
			goDownHeaderForScrolling();
    	}
	}
    
    public void goUpHeaderForScrolling(){	// 上昇する      
    	// Applies the current shift as a negative top margin, then grows it by 15. With a
    	// 150-pixel header, successive calls apply 0, −15, … −150, and the shift then stays at
    	// 150. The guard only stops it if the shift exceeds the height.
    	if(mScrollPositionDiff > HEIGHT_FOR_HEADER){	// 最大スクロール判定
    		return;
    	}else{
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mLinearLayoutForHeaderMenuCenter1.getLayoutParams();
            lp.setMargins(0, -(int)mScrollPositionDiff, 0, 0);
            ViewGroup.MarginLayoutParams lp1 = (ViewGroup.MarginLayoutParams) mLinearLayoutForHeaderMenuLeft1.getLayoutParams();
            lp1.setMargins(0, -(int)mScrollPositionDiff, 0, 0);
            ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) mLinearLayoutForHeaderMenuRight1.getLayoutParams();
            lp2.setMargins(0, -(int)mScrollPositionDiff, 0, 0);
            mListView1.invalidateViews();
    	
            mScrollPositionDiff += SIZE_FOR_SCROLL_PER_ONE_TIME;
            if(mScrollPositionDiff >= HEIGHT_FOR_HEADER){
            	mScrollPositionDiff = HEIGHT_FOR_HEADER;
            }
    	}
    }
    
    public void goDownHeaderForScrolling(){	// 下降する
    	// Mirror of the upward case: it applies the current shift and then shrinks it by 15,
    	// clamping at 0. A shift of 150 goes 150, 135, … down to 0.
    	if(mScrollPositionDiff < 0){	// 最小スクロール判定
    		return;
    	}else{
    		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mLinearLayoutForHeaderMenuCenter1.getLayoutParams();
            lp.setMargins(0, -(int)mScrollPositionDiff, 0, 0);
            ViewGroup.MarginLayoutParams lp1 = (ViewGroup.MarginLayoutParams) mLinearLayoutForHeaderMenuLeft1.getLayoutParams();
            lp1.setMargins(0, -(int)mScrollPositionDiff, 0, 0);
            ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) mLinearLayoutForHeaderMenuRight1.getLayoutParams();
            lp2.setMargins(0, -(int)mScrollPositionDiff, 0, 0);
            mListView1.invalidateViews();
    	
            mScrollPositionDiff -= SIZE_FOR_SCROLL_PER_ONE_TIME;
            if(mScrollPositionDiff <= 0){
            	mScrollPositionDiff = 0;
            }
    	}
    }          
	
    // 部屋の終了・ブロック・検索からの戻り時の処理
    @Override
    protected void onStart() {
        // Runs after onCreate and again on every return to this screen, so it must cope with lists
        // that are already filled.
        super.onStart();
        
        // アクティビティー切り替えの際で、部屋が閉じられた時の処理
        Boolean liveFlag = pref.getBoolean("CLOSEMYROOM_FLAG", true);
        
        // CLOSEMYROOM_FLAG defaults to true, so only an explicit false with a room id marks that
        // room as closed. Only the first matching row in each list changes.
        if(liveFlag == false){
        	String roomId = pref.getString("CLOSEMYROOMID", "");
			if(roomId == null || roomId.equals("")){
			}else{
				
				// The board list is built in onCreate, so it exists whenever onStart runs.
				for(int i=0; i<mRoomItems.size(); i++){
	        		RoomItem thisRoomItem = mRoomItems.get(i);
	        		if(thisRoomItem.getRoomId().equals(roomId)){
	        			thisRoomItem.setLiveFlag(false);
	        			
	        			mAdapter1.notifyDataSetChanged();
	        			mListView1.invalidateViews();
	        			break;
	        		}
	        	}
	     		// The my-room list is touched only if that tab has been built, and only for
	     		// segment 0, whose rows are RoomItem.
	     		if(mTab3FirstBootFlag){
		        	if(mMyRoomItems.size() > 0 && mMyRoomItems != null){
		        		if(mSelectedSegmentForMyRoomView == 0){
		        			for(int i=0; i<mMyRoomItems.size(); i++){
				        		RoomItem thisRoomItem = (RoomItem)mMyRoomItems.get(i);
				        		if(thisRoomItem.getRoomId().equals(roomId)){
				        			thisRoomItem.setLiveFlag(false);
				        			
				        			mAdapter3.notifyDataSetChanged();
				        			mListView3.invalidateViews();
				        			break;
				        		}
				        	}
		        		}
		        	}
	     		}
			}
	        	
        	// Both close keys are cleared once applied, so the change is made once.
        	pref.edit().remove("CLOSEMYROOM_FLAG").commit();
        	pref.edit().remove("CLOSEMYROOMID").commit();
        }else{
        	// ブロックユーザーの場合
        	Boolean blockFlag = pref.getBoolean("BLOCKUSER_FLAG", false);
        	// The block branch runs only when no room was closed in the same pass.
        	if(blockFlag){
        		// ブロックユーザーの一覧を取得し、各リストから取り除く
            	String[] blockUserList = pref.getString("BLOCKUSERLIST", "").split(",");

	        	// After a removal, i is stepped back so the row that moved into slot i is checked
	        	// too. For example, removing rows 3 and 4 of a list checks index 3 twice.
	        	for(int i=0; i<mRoomItems.size(); i++){
	        		RoomItem thisRoomItem = mRoomItems.get(i);
	        		for(int j=0; j<blockUserList.length; j++){
		        		if(thisRoomItem.getUserId().equals(blockUserList[j])){
			        		mRoomItems.remove(i);
			        		i--;
		        			
		        			mAdapter1.notifyDataSetChanged();
		        			break;
		        		}
	        		}
	        	}
	        	
	        	// The stack is filtered too; otherwise later bottom-of-list loads would bring
	        	// blocked rows back.
	        	for(int i=0; i<mStackRoomItems.size(); i++){
	        		RoomItem thisRoomItem = mStackRoomItems.get(i);
	        		for(int j=0; j<blockUserList.length; j++){
		        		if(thisRoomItem.getUserId().equals(blockUserList[j])){
			        		mStackRoomItems.remove(i);
			        		i--;
			        		break;
		        		}
	        		}
	        	}
	        	
	     		// The block keys are removed, and the method returns, only inside this branch. If
	     		// the my-room tab has never been built, the keys stay and control falls through to
	     		// the search check.
	     		if(mTab3FirstBootFlag){
		        	if(mMyRoomItems.size() > 0 && mMyRoomItems != null){
	
		        		if(mSelectedSegmentForMyRoomView == 0){
		        			for(int i=0; i<mMyRoomItems.size(); i++){
				        		RoomItem thisRoomItem = (RoomItem)mMyRoomItems.get(i);
				        		for(int j=0; j<blockUserList.length; j++){
					        		if(thisRoomItem.getUserId().equals(blockUserList[j])){
						        		mMyRoomItems.remove(i);
						        		i--;
					        			
					        			mAdapter3.notifyDataSetChanged();
					        			break;
					        		}
				        		}
				        	}
				        	
				        	for(int i=0; i<mStackMyRoomItems.size(); i++){
				        		RoomItem thisRoomItem = (RoomItem)mStackMyRoomItems.get(i);
				        		for(int j=0; j<blockUserList.length; j++){
					        		if(thisRoomItem.getUserId().equals(blockUserList[j])){
						        		mStackMyRoomItems.remove(i);
						        		i--;
						        		break;
					        		}
				        		}
				        	}
		        		}else if(mSelectedSegmentForMyRoomView == 1 || mSelectedSegmentForMyRoomView == 2){
		        			// A correspondence row is removed when either its from-user or its
		        			// to-user is blocked.
		        			for(int i=0; i<mMyRoomItems.size(); i++){
				        		CorresRoomItem thisRoomItem = (CorresRoomItem)mMyRoomItems.get(i);
				        		for(int j=0; j<blockUserList.length; j++){
					        		if(thisRoomItem.getFromUserId().equals(blockUserList[j]) || thisRoomItem.getToUserId().equals(blockUserList[j])){
						        		mMyRoomItems.remove(i);
						        		i--;
					        			
					        			mAdapter3.notifyDataSetChanged();
					        			break;
					        		}
				        		}
				        	}
				        	
				        	for(int i=0; i<mStackMyRoomItems.size(); i++){
				        		CorresRoomItem thisRoomItem = (CorresRoomItem)mStackMyRoomItems.get(i);
				        		for(int j=0; j<blockUserList.length; j++){
					        		if(thisRoomItem.getFromUserId().equals(blockUserList[j]) || thisRoomItem.getToUserId().equals(blockUserList[j])){
						        		mStackMyRoomItems.remove(i);
						        		i--;
						        		break;
					        		}
				        		}
				        	}
		        		}
		        		
		        	}
		        	// 全てのテーブルから退けたらフラグを消す
		        	pref.edit().remove("BLOCKUSER_FLAG").commit();
		        	pref.edit().remove("BLOCKUSERLIST").commit();
		        	// Returning here skips the search check on this pass.
		        	return;
	     		}
        	}
        	
        	// 検索オプションの場合の処理
			Boolean wkSearchFlag = pref.getBoolean("SEARCHOPTION_FLAG", false);
    		// The search screen hands over through SEARCHOPTION_FLAG. It is cleared before the
    		// reload, so the reload runs once, with the filter on.
    		if(wkSearchFlag){
    			searchOptionFlag = true;
				pref.edit().remove("SEARCHOPTION_FLAG").commit();
				refreshForRoomItems(); 
    		}
	    }
    }
    
	// ジェスチャー用
	public boolean onDown(MotionEvent e) {
		// The class implements no gesture listener interface, so these are plain methods that
		// report nothing handled.
		return false;
	}

	public void onLongPress(MotionEvent e) {
		
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
		
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
    
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }
    
    @Override
    protected void onDestroy() {
        // Androidアクティビティ破棄時に広告の終了処理(必須)
    	ImobileSdkAd.activityDestory();
        // Ends the ad SDK for this activity before the activity is torn down.
        super.onDestroy();
    }
    
    /**
     * Stops spot ads before pausing. onResume below restarts every ad before resuming.
     */
    @Override
    protected void onPause() {
        // スポット型全画面広告表示中状態の破棄(必須)
        ImobileSdkAd.stopAll();
        // 親クラスのメソッド呼出し(必須)
        super.onPause();
    }
    @Override
    protected void onResume() {
        // スポット型全画面広告を含むすべての広告を再開(必須)
        ImobileSdkAd.startAll();
        // 親クラスのメソッド呼出し(必須)
        super.onResume();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key on; the back key is caught earlier in dispatchKeyEvent.
        return super.onKeyDown(keyCode, event);
    }
  
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key press on key down opens the exit dialog and is consumed, so the activity does
        // not close directly. All other keys and actions go to the default dispatch.
        switch (event.getAction()) {
        case KeyEvent.ACTION_DOWN:
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
        		FragmentManager manager = getSupportFragmentManager();
        		MainFragmentDialog dialog = new MainFragmentDialog();
        		dialog.show(manager, "dialog");
                return true; // キーコードKEYCODE_BACKを処理完了としてtrueとする
            }
            break;
        }
        return super.dispatchKeyEvent(event);
    }
 
    /**
     * Static, so the framework can recreate the fragment through its no-argument constructor.
     */
    public static class MainFragmentDialog extends DialogFragment {

    	@Override
    	public Dialog onCreateDialog(Bundle savedInstanceState) {
    	    // The inflated layout becomes the dialog's custom view below.
    	    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_ad, null, false);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("確認");
            builder.setMessage("アプリを終了しますか？");
            builder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Finishes the host activity, which closes the main screen.
                    getActivity().finish();
                }
            });
            // The neutral button shows the spot ad and leaves the app open.
            builder.setNeutralButton("おすすめ", new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int id) {
					// スポット型全画面広告を表示する
			        ImobileSdkAd.showAd(getActivity(),"YOUR_SPOT_ID");
            	}
			});
            builder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
    	    builder.setView(view);

    	    return builder.create();
    	}

    }
    
    /**
     * Only onReceiveAdInfo is overridden, and every info value reaches the empty default branch.
     */
    private final class InterstitialCallback implements FluctInterstitial.FluctInterstitialCallback{
    	@Override
		public void onReceiveAdInfo(int info) {
			switch (info) {
	
			default:
				break;
			}
		}
    }
}
