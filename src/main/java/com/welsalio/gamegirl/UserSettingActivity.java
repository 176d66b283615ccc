/*
 * Shows a user-settings screen as a sectioned list and turns taps on its entries into dialogs
 * whose input is checked and sent as form-encoded POSTs. A UI-thread handler stores the request
 * kind in mRequestKey and the values in fixedKey, fixedString1 and fixedString2, creates
 * mHandler1, then calls requestConnection. That starts a worker thread running
 * requestAccountModification, which builds and sends the POST and passes the body to parseJson1.
 * parseJson1 sets connectResult1 and, on success, writes returned fields to the "FUNCTION"
 * preferences. A Runnable posted back to mHandler1 then shows a toast and redraws the list, so
 * these shared fields must be set before requestConnection.
 */
package com.welsalio.gamegirl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsalio.gamegirl.utility.EntryItem;
import com.welsalio.gamegirl.utility.MultiPurposeItem;
import com.welsalio.gamegirl.utility.MyEditText;
import com.welsalio.gamegirl.utility.SectionItem;
import com.welsalio.gamegirl.utility.SettingDetailEntryAdapter;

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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also serves as the list's click listener. The dialog callbacks and the worker
 * thread share the public fields below, and mRequestKey ties them together: 1 new account, 2
 * password, 3 nickname, 4 login, 5 temporary password, 6 age, 7 sex, 8 area.
 */
public class UserSettingActivity extends Activity implements AdapterView.OnItemClickListener {
	////////////////////////////////////////////////////////////////////
	// 共通データ
	////////////////////////////////////////////////////////////////////
	private SharedPreferences pref;
	
	////////////////////////////////////////////////////////////////////
    // 各種定数
	////////////////////////////////////////////////////////////////////
    // URL
    public static final String URL_ADD_NEW_ACCOUNT = "https://api.example/0005_gamekanojo/add_new_account.php";
    /**
     * Each endpoint here is chosen by exactly one mRequestKey case in requestAccountModification,
     * in the same order as the keys listed on the class.
     */
    public static final String URL_MOD_USER_PASS = "https://api.example/0005_gamekanojo/mod_user_info_pass.php";
    public static final String URL_MOD_USER_NAME = "https://api.example/0005_gamekanojo/mod_user_info_name.php";
    public static final String URL_LOGIN_OLD_ACCOUNT = "https://api.example/0005_gamekanojo/login_old_account.php";
    public static final String URL_PASS_REMINDER = "https://api.example/0005_gamekanojo/req_user_info_pass.php";
    public static final String URL_MOD_USER_AGE = "https://api.example/0005_gamekanojo/mod_user_info_age.php";
    public static final String URL_MOD_USER_SEX = "https://api.example/0005_gamekanojo/mod_user_info_sex.php";
    public static final String URL_MOD_USER_AREA = "https://api.example/0005_gamekanojo/mod_user_info_area.php";
    
    // リクエスト用
    public HttpPost mHttpPost;
    
    // 接続結果を格納
    public String connectResult1 = null;
  	
  	// リクエストキー
  	public int mRequestKey = 0;

	// 選択項目格納用
  	public int fixedKey = 0;
	/**
	 * Main value of the pending request: the new password (key 2), nickname (3), typed user ID
	 * (4), mail address (5), age or sex label (6, 7) or area (8). It is cast to String when
	 * posted, and for keys 6 to 8 parseJson1 also saves it to preferences after success.
	 */
	public CharSequence fixedString1 = null;
	/**
	 * Used only by the login request (key 4), where it carries the typed password next to the user
	 * ID in fixedString1.
	 */
	public CharSequence fixedString2 = null;
	
  	// ハンドラ
  	public Handler mHandler1;
  	
	////////////////////////////////////////////////////////////////////
    // リストの表示に用いる項目を示す文字列
	////////////////////////////////////////////////////////////////////
    // セクション文字列
    private static final String[] mCategoryArray = {
    	"アカウント情報",
    	"ユーザー情報",
    };
    
    // エントリー文字列
    private static final String[] mCategoryDetailArray1 = {
        "ユーザーID",
        "パスワード",
        "登録日",
        "他のアカウントでログイン",
    };
    
    /**
     * Together these arrays fix the list positions that onItemClick switches on: 0 section, 1 user
     * ID, 2 password, 3 registration date, 4 other-account login, 5 section, 6 nickname, 7 age, 8
     * sex. Adding or reordering entries shifts those positions.
     */
    private static final String[] mCategoryDetailArray2 = {
        "ニックネーム",
        "年代",
        "性別",
    };
    
	/**
	 * Filled once by setupListView and handed to SettingDetailEntryAdapter, so its order is the
	 * row order.
	 */
	ArrayList<MultiPurposeItem> items = new ArrayList<MultiPurposeItem>();
	ListView mListView1 = null;
	
	////////////////////////////////////////////////////////////////////
	// 処理変数定義
	////////////////////////////////////////////////////////////////////
	public MyEditText inputText = null;
	public String mKeywordText = null;
	/**
	 * These three EditTexts are never added to a layout. They act as buffers: each dialog copies
	 * its fields into them so checkInputText can read inputText1 to inputText3 in the same way for
	 * every request kind. A dialog overwrites only the buffers it uses.
	 */
	private EditText inputText1 = null;
	private EditText inputText2 = null;
	private EditText inputText3 = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Setup order matters: the window feature and content view come first, because the header
		// and list code look up views in activity_usersetting.
		super.onCreate(savedInstanceState);
		// タイトルバーを非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Follows requestWindowFeature because Android requires window features to be requested
		// before the content view is set.
		setContentView(R.layout.activity_usersetting);
		
		// 共通データ保存
		pref = getSharedPreferences("FUNCTION", MODE_PRIVATE);
		
		// EditTextを生成・初期化
		inputText1 = new EditText(this);
		inputText2 = new EditText(this);
		inputText3 = new EditText(this);
		
		// ヘッダーメニュー
		setupHeaderMenu1();
		// リストビューのセットアップ
		setupListView();
	}
	
	////////////////////////////////////////////////////////////////////
	// ヘッダーメニュー設定
	////////////////////////////////////////////////////////////////////
	public void setupHeaderMenu1() {
		LinearLayout linearLayoutForHeader;
		
		// Header container from activity_usersetting. The title text view is added to it at
		// runtime and is not declared in XML.
		linearLayoutForHeader = (LinearLayout)this.findViewById(R.id.menu_header_center1);
		// 背景
		linearLayoutForHeader.setBackgroundResource(R.drawable.header_main);
		
		// タイトルテキスト
		TextView titleText = new TextView(this);
    	titleText.setTextSize(20.0F);
    	// Uses the bold typeface held statically by MainActivity, so the header shares that
    	// screen's font.
    	titleText.setTypeface(MainActivity.COMMON_FONT_B);
    	titleText.setTextColor(Color.parseColor("#FFFFFF"));
    	titleText.setLines(1);
    	titleText.setText("ユーザー設定");
    	linearLayoutForHeader.addView(titleText);
    	
    	// 左
		LinearLayout linearLayoutForHeaderMenuLeft1;
		linearLayoutForHeaderMenuLeft1 = (LinearLayout)this.findViewById(R.id.menu_header_left1);
		
		// 戻るボタン
		ImageView backImage = new ImageView(this);
		LinearLayout.LayoutParams image_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		backImage.setLayoutParams(image_params);
		backImage.setAdjustViewBounds(true);
		backImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		backImage.setBackgroundResource(R.drawable.bt_back);
		backImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 戻るボタン
				backActivity();
			}
		});
		// The cast works because the LinearLayout.LayoutParams set above extends
		// MarginLayoutParams. setMargins takes pixels, so the back button is inset 5 px from the
		// left.
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)backImage.getLayoutParams();
		mlp.setMargins(5,0,0,0);
		linearLayoutForHeaderMenuLeft1.addView(backImage);
	}
	
	////////////////////////////////////////////////////////////////////
	// リスト設定
	////////////////////////////////////////////////////////////////////
	public void setupListView() {
		mListView1 = (ListView) findViewById(R.id.listview1);
	    
	    // Adds each section header and then that section's entries, all with empty detail text.
	    // For example, i = 0 adds the "アカウント情報" header at position 0 and its four entries at
	    // positions 1 to 4.
	    for (int i = 0; i < mCategoryArray.length; i++) {
	    	items.add(new SectionItem(mCategoryArray[i]));
	    	// Only indexes 0 and 1 have entry arrays, so a third category string would get a
	    	// header with no entries.
	    	switch (i) {
	    	case 0:
	    		for (int j = 0; j < mCategoryDetailArray1.length; j++) {
	    			items.add(new EntryItem(mCategoryDetailArray1[j],""));
	    		}
	    		break;
	    	case 1:
	    		for (int j = 0; j < mCategoryDetailArray2.length; j++) {
	    			items.add(new EntryItem(mCategoryDetailArray2[j],""));
	    		}
	    		break;
	    	}
	    }
	    // The adapter takes the same ArrayList instance, so the row order built above is the order
	    // the ListView shows.
	    SettingDetailEntryAdapter adapter = new SettingDetailEntryAdapter(this,items);
	    mListView1.setAdapter(adapter);
	    mListView1.setOnItemClickListener(this);
	}
	
	////////////////////////////////////////////////////////////////////
	// ネットワークに接続
	////////////////////////////////////////////////////////////////////
	public void requestConnection() {
		// When there is no network this does nothing and shows no message. The callers that need
		// feedback check connectivity first, either themselves or through checkInputText.
		if (isConnected(getApplicationContext())) {
			// Network I/O runs on a new thread because it must not block the UI thread. Only the
			// Runnable posted below touches views.
			new Thread(new Runnable() {
				public void run() {
					// サーバにリクエスト
					requestAccountModification();

					// 終了後の表示
					mHandler1.post(new Runnable() {
						public void run() {
							// connectResult1 is "1" only when parseJson1 read "result":"1". Any
							// failure leaves the "0" set at the start of the request; an empty
							// body, for example, becomes "[]", nothing is parsed, and the error
							// toast appears.
							if (connectResult1.equals("1")) {
								if (mRequestKey == 1) {
									Toast.makeText(UserSettingActivity.this, "アカウント登録が完了しました", Toast.LENGTH_LONG).show();
								} else if (mRequestKey == 2) {
									Toast.makeText(UserSettingActivity.this, "パスワードを変更しました", Toast.LENGTH_LONG).show();
								} else if (mRequestKey == 3) {
									Toast.makeText(UserSettingActivity.this, "ニックネームを変更しました", Toast.LENGTH_LONG).show();
								} else if (mRequestKey == 4) {
									Toast.makeText(UserSettingActivity.this, "別のアカウントでログインしました", Toast.LENGTH_LONG).show();
								} else if (mRequestKey == 5) {
									Toast.makeText(UserSettingActivity.this, "仮パスワードを発行しました\n指定したメールアドレスをご確認ください", Toast.LENGTH_LONG).show();
								} else if (mRequestKey == 6) {
									Toast.makeText(UserSettingActivity.this, "年代を変更しました", Toast.LENGTH_LONG).show();
								} else if (mRequestKey == 7) {
									Toast.makeText(UserSettingActivity.this, "性別を変更しました", Toast.LENGTH_LONG).show();
								} else if (mRequestKey == 8) {
									Toast.makeText(UserSettingActivity.this, "住宅村を変更しました", Toast.LENGTH_LONG).show();
								}
								// After a success the visible rows are redrawn so they can show
								// the newly saved values.
								mListView1.invalidateViews();
							} else {
								Toast.makeText(UserSettingActivity.this, "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			}).start();
		}
	}
	
	////////////////////////////////////////////////////////////////////
	// リクエストサブ
	////////////////////////////////////////////////////////////////////
	public void requestAccountModification() {
		// 接続フラグ初期化
		connectResult1 = "0";
		
 		// 通信処理
		mHttpPost = null;
		// Form fields for the POST. Each case below adds its own set, and they are encoded as
		// UTF-8 just before sending.
		List<NameValuePair> post_params = new ArrayList<NameValuePair>();
		
		// A fresh client is created for every request, and its connection manager is shut down in
		// the finally block below.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Picks the endpoint and fields from mRequestKey. Values come either from preferences
		// (stored user ID, UUID, push token) or from the fixed fields set by the dialog callbacks.
		switch (mRequestKey) {
			case 1:	// アカウント登録
				mHttpPost = new HttpPost(URL_ADD_NEW_ACCOUNT);
				// アプリのUUIDを送信
				post_params.add(new BasicNameValuePair("uuid",pref.getString("UUID","")));
				// デバイスタイプ送信
				post_params.add(new BasicNameValuePair("device_type","AGK"));
				break;
			case 2:	// パスワード変更
				// Sends the stored user ID and UUID with the new password from fixedString1.
				mHttpPost = new HttpPost(URL_MOD_USER_PASS);
				// ユーザーIDを送信
				post_params.add(new BasicNameValuePair("user_id",pref.getString("USER_ID","")));
				// アプリのUUIDを送信
				post_params.add(new BasicNameValuePair("uuid",pref.getString("UUID","")));
				// ユーザーパスワード送信
				post_params.add(new BasicNameValuePair("user_pass",(String)fixedString1));
				break;
			case 3:	// ニックネーム変更
				mHttpPost = new HttpPost(URL_MOD_USER_NAME);
				// ユーザーIDを送信
				post_params.add(new BasicNameValuePair("user_id",pref.getString("USER_ID","")));
				// アプリのUUIDを送信
				post_params.add(new BasicNameValuePair("uuid",pref.getString("UUID","")));
				// ニックネーム送信
				post_params.add(new BasicNameValuePair("user_name",(String)fixedString1));
				break;
			case 4:	// アカウントログイン
				// Login sends the typed ID and password rather than the stored user ID, plus this
				// device's UUID and push token.
				mHttpPost = new HttpPost(URL_LOGIN_OLD_ACCOUNT);
				// ユーザーIDを送信
				post_params.add(new BasicNameValuePair("user_id",(String)fixedString1));
				// ユーザーパスワードを送信
				post_params.add(new BasicNameValuePair("user_pass",(String)fixedString2));
				// アプリのUUID送信
				post_params.add(new BasicNameValuePair("uuid",pref.getString("UUID","")));
				// デバイスタイプ送信
				post_params.add(new BasicNameValuePair("device_type","AGK"));
				// プッシュトークン送信
				post_params.add(new BasicNameValuePair("device_token",pref.getString("DEVICE_TOKEN","")));
				break;
			case 5:	// パスワード発行
				// Sends the mail address typed in the reminder dialog with the stored user ID and
				// UUID.
				mHttpPost = new HttpPost(URL_PASS_REMINDER);
				// ユーザーIDを送信
				post_params.add(new BasicNameValuePair("user_id",pref.getString("USER_ID","")));
				// メールアドレスを送信
				post_params.add(new BasicNameValuePair("mail_address",(String)fixedString1));
				// アプリのUUID送信
				post_params.add(new BasicNameValuePair("uuid",pref.getString("UUID","")));
				break;
			case 6:	// 年代変更
				mHttpPost = new HttpPost(URL_MOD_USER_AGE);
				// ユーザーIDを送信
				post_params.add(new BasicNameValuePair("user_id",pref.getString("USER_ID","")));
				// アプリのUUIDを送信
				post_params.add(new BasicNameValuePair("uuid",pref.getString("UUID","")));
				// 年代の数字送信
				switch(fixedKey) {
				// fixedKey is the index chosen in selectUserAge. Indexes 1 to 5 map to "10" to
				// "50", for example index 3 sends "30", and index 0 (非公開) falls through to the
				// default "U".
				case 1:
					post_params.add(new BasicNameValuePair("user_age","10"));
					break;
				case 2:
					post_params.add(new BasicNameValuePair("user_age","20"));
					break;
				case 3:
					post_params.add(new BasicNameValuePair("user_age","30"));
					break;
				case 4:
					post_params.add(new BasicNameValuePair("user_age","40"));
					break;
				case 5:
					post_params.add(new BasicNameValuePair("user_age","50"));
					break;
				default:
					post_params.add(new BasicNameValuePair("user_age","U"));	// 非公開
					break;
				}
				break;
			case 7:	// 性別変更
				mHttpPost = new HttpPost(URL_MOD_USER_SEX);
				// ユーザーIDを送信
				post_params.add(new BasicNameValuePair("user_id",pref.getString("USER_ID","")));
				// アプリのUUIDを送信
				post_params.add(new BasicNameValuePair("uuid",pref.getString("UUID","")));
				// 性別のアルファベット送信
				switch(fixedKey) {
				// fixedKey is the selectUserSex index: 0 sends "U", 1 sends "M", and every other
				// value, in practice 2, sends "F".
				case 0:
					post_params.add(new BasicNameValuePair("user_sex","U"));	// 非公開
					break;
				case 1:
					post_params.add(new BasicNameValuePair("user_sex","M"));	// 男性
					break;
				default:
					post_params.add(new BasicNameValuePair("user_sex","F"));	// 女性
					break;
				}
				break;
			case 8:	// 住居村変更
				mHttpPost = new HttpPost(URL_MOD_USER_AREA);
				// ユーザーIDを送信
				post_params.add(new BasicNameValuePair("user_id",pref.getString("USER_ID","")));
				// アプリのUUIDを送信
				post_params.add(new BasicNameValuePair("uuid",pref.getString("UUID","")));
				// 住居村送信
				post_params.add(new BasicNameValuePair("user_area",(String)fixedString1));
				break;
		}
		
		// 実処理
	    String result = "";
	    try {
	    	// The form body is UTF-8 encoded so Japanese nicknames and area names reach the server
	    	// unchanged.
	    	mHttpPost.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));
	    	ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
	    	    public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
	    	        String ret = "";
	    	        // Only status 200 returns the body. 404 and every other status throw
	    	        // ClientProtocolException, which the catch blocks below log, leaving result as
	    	        // "".
	    	        switch (response.getStatusLine().getStatusCode()) {
	    	            case HttpStatus.SC_OK :          		// 200
	    	                ret = EntityUtils.toString(response.getEntity(), "UTF-8");
	    	                break;
	    	            case HttpStatus.SC_NOT_FOUND:       	// 404
	    	            	throw new ClientProtocolException("データないよ！");
	    	            default :                             
	    	            	throw new ClientProtocolException("なんか通信エラーでた");
	    	        }
	    	        return ret;
	    	    }
	    	};

	    	// 通信
	    	result = httpClient.execute(mHttpPost, responseHandler);

	    } catch (ClientProtocolException e) {
	        // Failures are only logged. result keeps its empty value, which parseJson1 then treats
	        // as "no result".
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }  finally {
	    	// The finally block runs on success and on failure, so connections are always released
	    	// and parseJson1 always runs.
	    	httpClient.getConnectionManager().shutdown();
			
			try {
				// Parsing inside the finally block means connectResult1 is decided even when the
				// request failed; with result "" it stays "0".
				parseJson1(result);
			} catch (IOException e) {
				e.printStackTrace();
				
			} catch (JSONException e) {
				e.printStackTrace();
				
			}			
	    }
	    // Called after the exchange has finished. mHttpPost stays non-null afterwards, so
	    // backActivity can still call abort on it.
	    mHttpPost.abort();
	}
	
	////////////////////////////////////////////////////////////////////
	// Jsonに変換
	////////////////////////////////////////////////////////////////////
	public void parseJson1(String jsonResult) throws IOException, JSONException {
		// JsonArrayに一旦変換
		JSONArray jsonArray = new JSONArray("[" + jsonResult + "]");
		// The body is expected to be one JSON object, so wrapping it in brackets turns
		// {"result":"1",...} into a one-element array. An empty body gives "[]", whose length of 0
		// skips all parsing. A body that is not JSON throws JSONException, which the caller logs.
		if (jsonArray != null && jsonArray.length() != 0) {
			JSONObject jsonObject=jsonArray.getJSONObject(0);
			// resultキーの値取得
			connectResult1 = jsonObject.getString("result");
			
			// Preferences are written only on success. Each commit is synchronous and separate, so
			// the values are saved one key at a time.
			if (connectResult1.equals("1")) {
				if (mRequestKey == 1) {	// アカウント登録
					// A new account stores the server-issued user ID and number plus a
					// registration date built from the current time.
					pref.edit().putString("USER_ID",jsonObject.getString("user_id")).commit();
					pref.edit().putString("ID_NUMBER",jsonObject.getString("number")).commit();
					// Time uses a 0-based month, hence the +1 below: month 0 is stored as "1月".
					Time time1 = new Time("Asia/Tokyo");
					time1.setToNow();
					pref.edit().putString("USER_TIME", String.valueOf(time1.year)+"年"+(time1.month+1)+"月"+time1.monthDay+"日").commit();
				} else if (mRequestKey == 2) {	// パスワード変更
					pref.edit().putString("USER_PASS",jsonObject.getString("user_pass")).commit();
				} else if (mRequestKey == 3) {	// ニックネーム変更
					pref.edit().putString("USER_NAME",jsonObject.getString("user_name")).commit();
				} else if (mRequestKey == 4) {	// アカウントログイン
					// Login replaces the whole local profile with the server's copy. getString
					// throws JSONException when a key is missing, which stops the remaining
					// writes.
					pref.edit().putString("USER_ID",jsonObject.getString("user_id")).commit();
					pref.edit().putString("ID_NUMBER",jsonObject.getString("user_number")).commit();
					pref.edit().putString("USER_PASS",jsonObject.getString("user_pass")).commit();
					pref.edit().putString("USER_NAME",jsonObject.getString("user_name")).commit();
					// Server codes are turned into the same labels selectUserAge offers, so that
					// dialog can find the stored label and preselect it. Unknown codes are stored
					// as "".
					if (jsonObject.getString("user_age").equals("") || jsonObject.getString("user_age") == null) {
						pref.edit().putString("USER_AGE","").commit();
					} else {
						if (jsonObject.getString("user_age").equals("U")) {
							pref.edit().putString("USER_AGE","非公開").commit();
						} else if (jsonObject.getString("user_age").equals("10")) {
							pref.edit().putString("USER_AGE","～10代").commit();
						} else if (jsonObject.getString("user_age").equals("20")) {
							pref.edit().putString("USER_AGE","20代").commit();
						} else if (jsonObject.getString("user_age").equals("30")) {
							pref.edit().putString("USER_AGE","30代").commit();
						} else if (jsonObject.getString("user_age").equals("40")) {
							pref.edit().putString("USER_AGE","40代").commit();
						} else if (jsonObject.getString("user_age").equals("50")) {
							pref.edit().putString("USER_AGE","50代").commit();
						} else {
							pref.edit().putString("USER_AGE","").commit();
						}
					}
					// Maps U, M and F to the labels selectUserSex offers. Any other code is stored
					// as "".
					if (jsonObject.getString("user_sex").equals("") || jsonObject.getString("user_sex") == null) {
						pref.edit().putString("USER_SEX","").commit();
					} else {
						if (jsonObject.getString("user_sex").equals("U")) {
							pref.edit().putString("USER_SEX","非公開").commit();
						} else if (jsonObject.getString("user_sex").equals("M")) {
							pref.edit().putString("USER_SEX","男性").commit();
						} else if (jsonObject.getString("user_sex").equals("F")) {
							pref.edit().putString("USER_SEX","女性").commit();
						} else {
							pref.edit().putString("USER_SEX","").commit();
						}
					}
					if (jsonObject.getString("user_area").equals("") || jsonObject.getString("user_area") == null) {
						pref.edit().putString("USER_AREA","").commit();
					} else {
						pref.edit().putString("USER_AREA",jsonObject.getString("user_area")).commit();
					}
					pref.edit().putString("DEVICE_TOKEN",jsonObject.getString("device_token")).commit();
					// Reads the year, month and day at fixed offsets 0–4, 5–7 and 8–10, so
					// user_time must be at least 10 characters with those parts in place. A
					// shorter string throws StringIndexOutOfBoundsException, which is not a
					// JSONException.
					String wk = String.valueOf(jsonObject.getString("user_time").substring(0, 4)) +"年";
					wk = wk + String.valueOf(jsonObject.getString("user_time").substring(5, 7)) +"月";
					wk = wk + String.valueOf(jsonObject.getString("user_time").substring(8, 10)) +"日";
					pref.edit().putString("USER_TIME",wk).commit();
				} else if (mRequestKey == 5) {	// パスワード発行
					// For the temporary password the server returns the new password, which
					// replaces the stored one.
					pref.edit().putString("USER_PASS",jsonObject.getString("user_pass")).commit();
				} else if (mRequestKey == 6) {	// 年代変更
					// For keys 6 to 8 the saved value is the label the user picked (fixedString1),
					// not a value from the server.
					pref.edit().putString("USER_AGE",(String)fixedString1).commit();
				} else if (mRequestKey == 7) {	// 性別変更
					pref.edit().putString("USER_SEX",(String)fixedString1).commit();
				} else if (mRequestKey == 8) {	// 住居村変更
					pref.edit().putString("USER_AREA",(String)fixedString1).commit();
				}  
			}
		}
	}
	
	////////////////////////////////////////////////////////////////////
	// インプットストリームからストリングへ
	////////////////////////////////////////////////////////////////////
    public StringBuilder inputStreamToString(InputStream is) {
        // Reads the stream line by line with the default charset and joins the lines without
        // separators. On IOException the text read so far is returned.
        String line = "";
        StringBuilder answer = new StringBuilder();
        
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        
        // Read response until the end
        try {
			while ((line = rd.readLine()) != null) {
			    answer.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			
		}
        
        return answer;
    }
    
	////////////////////////////////////////////////////////////////////
	// ネットワークの状態を確認
	////////////////////////////////////////////////////////////////////
	public static boolean isConnected(Context context) {
		// システムサービスからConnectivityManagerのインスタンスを受け取る
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// ネットワークの状態を取得する
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// 接続中であるならば、true を返す
		return ni != null ? cm.getActiveNetworkInfo().isConnected() : false;
	}	
	////////////////////////////////////////////////////////////////////
	// リストクリック
	////////////////////////////////////////////////////////////////////
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Positions follow the row order built in setupListView. Positions 0 and 5 (section
		// headers) and 3 (registration date) have no case and do nothing.
		switch(position) {
		// With no stored user ID, a tap registers a new account (key 1); otherwise it copies the
		// ID to the clipboard.
		case 1:
			// 現在のユーザーIDを持つユーザーがいるかチェック
			String userid = pref.getString("USER_ID","");
			// The online check here comes before requestConnection, so the user gets a toast when
			// offline instead of silence.
			if (userid.equals("") || userid == null) {
				if (isConnected(getApplicationContext())) {
					// ハンドラの定義
					mHandler1 = null;
					mHandler1 = new Handler();
					// リクエストコード設定
					mRequestKey = 1;
					// 通信開始
					requestConnection();
				} else {
					Toast.makeText(UserSettingActivity.this, "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_LONG).show();
				}
				break;
			} else {
				// Uses the android.content ClipboardManager, whose setText replaces the clipboard
				// contents with plain text.
				ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				cm.setText(userid);
				Toast.makeText(UserSettingActivity.this, "ユーザーIDをクリップボードにコピーしました", Toast.LENGTH_LONG).show();
			}
			break;
		// With no stored password the first-time setup dialog opens; otherwise the change dialog,
		// which asks for the current password.
		case 2:
			// パスワードの状況で対応を変える
			if (pref.getString("USER_PASS","").equals("") || pref.getString("USER_PASS","") == null) {
				changePassword1();
			} else {
				changePassword2();
			}
			break;
		// Position 4 is "他のアカウントでログイン".
		case 4:
			// ログイン機能
			loginOldAccount();
			break;
		// Positions 6 to 8 are the second section's nickname, age and sex rows.
		case 6:
			// ニックネーム変更
			changeName();
			break;
		case 7:
			// 年代選択
			selectUserAge();
			break;
		case 8:
			// 性別選択
			selectUserSex();
			break;
		}
	}
	
	////////////////////////////////////////////////////////////////////
	// パスワード登録
	////////////////////////////////////////////////////////////////////
	public void changePassword1() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Each dialog inflates its own layout. The customDlg_* IDs are looked up in that inflated
		// view, not in the activity.
		final View layout = inflater.inflate(R.layout.setting_password1, (ViewGroup) findViewById(R.id.layout_root));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder.setTitle("パスワード設定");
        
        builder.setView(layout);
        
        builder.setPositiveButton("決定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                
				// In this layout customDlg_id holds the new password and customDlg_pass its
				// confirmation; checkInputText(1) requires the two to be equal.
				EditText id = (EditText)layout.findViewById(R.id.customDlg_id);
				EditText pass = (EditText)layout.findViewById(R.id.customDlg_pass);

	    		inputText1.setText(id.getText().toString());
	    		inputText2.setText(pass.getText().toString());
	    		
	    		// Validation mode 1 maps to request key 2, the same endpoint the change dialog
	    		// uses.
	    		if (checkInputText(1)) {
					// ハンドラの定義
					mHandler1 = null;
					mHandler1 = new Handler();
					// リクエストコード設定
					mRequestKey = 2;
					// 新しく入力されたがわを送信
					fixedString1 = inputText1.getText().toString();

					// 通信開始
					requestConnection();
	    		}
            }});
        // Both password dialogs, and the nickname dialog, offer the temporary-password flow as a
        // neutral button.
        builder.setNeutralButton("パスワードを忘れた場合", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// パスワード発行
				passwordReminder();
			}
		});

        // Cancel needs no code because AlertDialog buttons dismiss the dialog by default.
        builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {            
            }});

        builder.create().show();
    }
	
	////////////////////////////////////////////////////////////////////
	// パスワード変更
	////////////////////////////////////////////////////////////////////
	public void changePassword2() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.setting_password2, (ViewGroup) findViewById(R.id.layout_root));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder.setTitle("パスワード変更");
        
        builder.setView(layout);
        
        builder.setPositiveButton("決定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                
				// Here customDlg_id is the current password, customDlg_pass1 the new one and
				// customDlg_pass2 its confirmation, matching the order checkInputText(2) checks.
				EditText id = (EditText)layout.findViewById(R.id.customDlg_id);
				EditText pass1 = (EditText)layout.findViewById(R.id.customDlg_pass1);
				EditText pass2 = (EditText)layout.findViewById(R.id.customDlg_pass2);

	    		inputText1.setText(id.getText().toString());
	    		inputText2.setText(pass1.getText().toString());
	    		inputText3.setText(pass2.getText().toString());
	    		
	    		// Only the new password (inputText2) is sent; the current one is checked locally
	    		// against the stored value.
	    		if (checkInputText(2)) {
					// ハンドラの定義
					mHandler1 = null;
					mHandler1 = new Handler();
					// リクエストコード設定
					mRequestKey = 2;
					// 新しく入力されたがわを送信
					fixedString1 = inputText2.getText().toString();

					// 通信開始
					requestConnection();
	    		}
            }});
        builder.setNeutralButton("パスワードを忘れた場合", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// パスワード発行
				passwordReminder();
			}
		});

        builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {            
            }});

        builder.create().show();
    }
	
	////////////////////////////////////////////////////////////////////
	// アカウントログイン
	////////////////////////////////////////////////////////////////////
	public void loginOldAccount() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.setting_login, (ViewGroup) findViewById(R.id.layout_root));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder.setTitle("ログイン");
        
        builder.setView(layout);
        
        builder.setPositiveButton("ログイン", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                
				// The typed user ID and password go into the buffers for validation, then into
				// fixedString1 and fixedString2 for the POST.
				EditText id = (EditText)layout.findViewById(R.id.customDlg_id);
				EditText pass = (EditText)layout.findViewById(R.id.customDlg_pass);

	    		inputText1.setText(id.getText().toString());
	    		inputText2.setText(pass.getText().toString());
	    		
	    		// Validation mode 5 corresponds to request key 4. checkInputText also requires a
	    		// stored user ID, so this dialog can only submit when one is already saved.
	    		if (checkInputText(5)) {
					// ハンドラの定義
					mHandler1 = null;
					mHandler1 = new Handler();
					// リクエストコード設定
					mRequestKey = 4;
					// 入力されたが（ユーザーID）送信
					fixedString1 = inputText1.getText().toString();
					// 入力されたが（ユーザーパス）送信
					fixedString2 = inputText2.getText().toString();

					// 通信開始
					requestConnection();
	    		}
            }});

        builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {            
            }});

        builder.create().show();
    }
	
	////////////////////////////////////////////////////////////////////
	// 名前変更
	////////////////////////////////////////////////////////////////////
	public void changeName() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.setting_nickname, (ViewGroup) findViewById(R.id.layout_root));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder.setTitle("ニックネーム変更");
        
        builder.setView(layout);
        
        builder.setPositiveButton("決定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                
				// customDlg_id holds the new nickname and customDlg_pass the current password,
				// which checkInputText(3) compares with the stored one.
				EditText id = (EditText)layout.findViewById(R.id.customDlg_id);
				EditText pass = (EditText)layout.findViewById(R.id.customDlg_pass);

	    		inputText1.setText(id.getText().toString());
	    		inputText2.setText(pass.getText().toString());
	    		
	    		// On success parseJson1 saves the server's user_name, not the typed text.
	    		if (checkInputText(3)) {
					// ハンドラの定義
					mHandler1 = null;
					mHandler1 = new Handler();
					// リクエストコード設定
					mRequestKey = 3;
					// 新しく入力されたがわを送信
					fixedString1 = inputText1.getText().toString();

					// 通信開始
					requestConnection();
	    		}
            }});
        builder.setNeutralButton("パスワードを忘れた場合", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// パスワード発行
				passwordReminder();
			}
		});

        builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {            
            }});

        builder.create().show();
    }
	
	////////////////////////////////////////////////////////////////////
	// パスワード発行
	////////////////////////////////////////////////////////////////////
	public void passwordReminder() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.setting_reminder, (ViewGroup) findViewById(R.id.layout_root));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder.setTitle("仮パスワード発行");
        
        builder.setView(layout);
        
        builder.setPositiveButton("決定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                
				// The single field holds the mail address that the temporary password is sent to.
				EditText id = (EditText)layout.findViewById(R.id.customDlg_id);

	    		inputText1.setText(id.getText().toString());
	    		
	    		// Validation mode 4 only requires a non-empty address before request key 5 is
	    		// sent.
	    		if (checkInputText(4)) {
					// ハンドラの定義
					mHandler1 = null;
					mHandler1 = new Handler();
					// リクエストコード設定
					mRequestKey = 5;
					// 新しく入力されたがわを送信
					fixedString1 = inputText1.getText().toString();

					// 通信開始
					requestConnection();
	    		}
            }});

        builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {            
            }});

        builder.create().show();
    }
	
	////////////////////////////////////////////////////////////////////
	// バリデーションチェック
	////////////////////////////////////////////////////////////////////
	public Boolean checkInputText(int requestKey) {
		// ネットワーク接続チェック
		if (!isConnected(getApplicationContext())) {
			// Checked before anything else, so an offline user sees only this message.
			Toast.makeText(UserSettingActivity.this, "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_LONG).show();
			return false;
		} else {
			// ユーザーIDチェック
			if (pref.getString("USER_ID","").equals("") || pref.getString("USER_ID","") == null) {
				// Every mode, login included, requires a stored user ID.
				Toast.makeText(UserSettingActivity.this, "アカウントが未登録であるか、すでに退会をしている可能性があります。", Toast.LENGTH_LONG).show();
				return false;
			} else {
				// 文字チェック
				// 入力文字
				String wkStr1;
				String wkStr2;
				String wkStr3;
				// All three buffers are read even when a mode uses fewer fields.
				wkStr1 = inputText1.getText().toString();
				wkStr2 = inputText2.getText().toString();
				wkStr3 = inputText3.getText().toString();

				// Mode 1 checks, in order: non-empty, both entries equal, half-width,
				// alphanumeric, then 4 to 10 characters. For example "abc" typed twice passes the
				// first four checks and fails the length check.
				if (requestKey == 1) {	// パスワード登録
					// パスワード一つ入力チェック
					if (wkStr1.length() < 1) {
						Toast.makeText(UserSettingActivity.this, "パスワードを入力してください", Toast.LENGTH_LONG).show();
						return false;
					}
					// パスワード比較
					if (!wkStr1.equals(wkStr2)) {
						Toast.makeText(UserSettingActivity.this, "同じパスワードを入力してください", Toast.LENGTH_LONG).show();
						return false;
					}
					// 半角チェック
					if (!checkHankaku(wkStr1) || !checkHankaku(wkStr2)) {
						Toast.makeText(UserSettingActivity.this, "全角文字は入力できません", Toast.LENGTH_LONG).show();
						return false;
					}
					// アルファベット・数字チェック
					if (!checkAlphaNumeric(wkStr1) || !checkAlphaNumeric(wkStr2)) {
						Toast.makeText(UserSettingActivity.this, "不正な文字が入力されています\n4～10文字の英数字で入力してください", Toast.LENGTH_LONG).show();
						return false;
					}
					// パスワードの長さチェック
					if (wkStr1.length() < 4) {
						Toast.makeText(UserSettingActivity.this, "パスワードが短いです\n4～10文字の英数字で入力してください", Toast.LENGTH_LONG).show();
						return false;
					}
					if (wkStr1.length() > 10) {
						Toast.makeText(UserSettingActivity.this, "パスワードが長過ぎます\n4～10文字の英数字で入力してください", Toast.LENGTH_LONG).show();
						return false;
					}
				} else if (requestKey == 2) {	// パスワード変更
					// 現在のパスワード比較
					if (!pref.getString("USER_PASS","").equals(wkStr1)) {
						Toast.makeText(UserSettingActivity.this, "現在のパスワードが違います", Toast.LENGTH_LONG).show();
						return false;
					}
					// パスワード一つ入力チェック
					if (wkStr2.length() < 1) {
						Toast.makeText(UserSettingActivity.this, "新しいパスワードを入力してください", Toast.LENGTH_LONG).show();
						return false;
					}
					if (wkStr3.length() < 1) {
						Toast.makeText(UserSettingActivity.this, "新しいパスワード(確認用)を入力してください", Toast.LENGTH_LONG).show();
						return false;
					}
					// パスワード変更チェック
					if (wkStr1.equals(wkStr2)) {
						Toast.makeText(UserSettingActivity.this, "パスワードに変更がありません", Toast.LENGTH_LONG).show();
						return false;
					}
					// パスワード比較
					if (!wkStr2.equals(wkStr3)) {
						Toast.makeText(UserSettingActivity.this, "同じパスワードを入力してください", Toast.LENGTH_LONG).show();
						return false;
					}
					// 半角チェック
					if (!checkHankaku(wkStr2) || !checkHankaku(wkStr3)) {
						Toast.makeText(UserSettingActivity.this, "全角文字は入力できません", Toast.LENGTH_LONG).show();
						return false;
					}
					// アルファベット・数字チェック
					if (!checkAlphaNumeric(wkStr2) || !checkAlphaNumeric(wkStr3)) {
						Toast.makeText(UserSettingActivity.this, "不正な文字が入力されています\n4～10文字の英数字で入力してください", Toast.LENGTH_LONG).show();
						return false;
					}
					// パスワードの長さチェック
					if (wkStr2.length() < 4) {
						Toast.makeText(UserSettingActivity.this, "パスワードが短いです\n4～10文字の英数字で入力してください", Toast.LENGTH_LONG).show();
						return false;
					}
					if (wkStr2.length() > 10) {
						Toast.makeText(UserSettingActivity.this, "パスワードが長過ぎます\n4～10文字の英数字で入力してください", Toast.LENGTH_LONG).show();
						return false;
					}
				} else if (requestKey == 3) {	// ニックネーム変更
					// パスワード比較
					if (pref.getString("USER_PASS","").equals("") || pref.getString("USER_PASS","") == null) {
						// 未登録時のみパスワード空欄送信を許可
						if (wkStr2.length() > 0) {
							Toast.makeText(UserSettingActivity.this, "パスワードが違います\n未設定の場合は空白のまま送信してください", Toast.LENGTH_LONG).show();
							return false;
						}
					} else {
						if (!pref.getString("USER_PASS","").equals(wkStr2)) {
							Toast.makeText(UserSettingActivity.this, "パスワードが違います", Toast.LENGTH_LONG).show();
							return false;
						}
					}
					// ニックネーム入力チェック
					if (wkStr1.equals(pref.getString("USER_NAME", ""))) {
						Toast.makeText(UserSettingActivity.this, "新しいニックネームを入力してください", Toast.LENGTH_LONG).show();
						return false;
					}
					// ニックネーム最低桁数チェック
					if (wkStr1.length() < 1) {
						Toast.makeText(UserSettingActivity.this, "新しいニックネームを入力してください", Toast.LENGTH_LONG).show();
						return false;
					}
					// ニックネーム最大桁数チェック
					if (wkStr1.length() > 8) {
						Toast.makeText(UserSettingActivity.this, "ニックネームが長過ぎます\n全角半角8文字以内で入力してください", Toast.LENGTH_LONG).show();
						return false;
					}
					// 空白文字排除
					if (wkStr1.replaceAll(" ", "").replaceAll("　", "").length() < 1) {
						Toast.makeText(UserSettingActivity.this, "空白のみのニックネームは設定できません", Toast.LENGTH_LONG).show();
						return false;
					}
				} else if (requestKey == 4) {	// パスワード発行
					// メールアドレス入力チェック
					if (wkStr1.length() < 1) {
						Toast.makeText(UserSettingActivity.this, "メールアドレスを入力してください", Toast.LENGTH_LONG).show();
						return false;
					}
				} else if (requestKey == 5) {	// アカウントログイン
					// ユーザーID入力チェック
					if (wkStr1.length() != 10 || !checkHankaku(wkStr1) || !checkAlphaNumeric(wkStr1)) {
						Toast.makeText(UserSettingActivity.this, "ユーザーIDは10文字の英数字で入力してください", Toast.LENGTH_LONG).show();
						return false;
					}
					// パスワードチェック
					if (!checkHankaku(wkStr2)) {
						Toast.makeText(UserSettingActivity.this, "パスワードに全角文字は入力できません", Toast.LENGTH_LONG).show();
						return false;
					}
					if (!checkAlphaNumeric(wkStr2)) {
						Toast.makeText(UserSettingActivity.this, "パスワードに不正な文字が入力されています\n4～10文字の英数字で入力してください", Toast.LENGTH_LONG).show();
						return false;
					}
					// Same 4 to 10 character rule for the login password as for setting one.
					if (wkStr2.length() < 4) {
						Toast.makeText(UserSettingActivity.this, "パスワードが短いです\n4～10文字の英数字で入力してください", Toast.LENGTH_LONG).show();
						return false;
					}
					if (wkStr2.length() > 10) {
						Toast.makeText(UserSettingActivity.this, "パスワードが長過ぎます\n4～10文字の英数字で入力してください", Toast.LENGTH_LONG).show();
						return false;
					}
				} else {
					// 未知のリクエスト
					return false;
				}
				// ここまで来たらチェック完了
				return true;
			}
		}
	}
	
	////////////////////////////////////////////////////////////////////
	// 半角チェック
	////////////////////////////////////////////////////////////////////
	public Boolean checkHankaku(String str){
	    // Returns false at the first character outside the allowed set, so an empty string returns
	    // true.
	    for(int i = 0; i < str.length(); ++i){
	        char c = str.charAt(i);
	        // A character passes if it is basic ASCII up to '~', the yen sign, the overline, or
	        // half-width katakana. A full-width letter such as 'Ａ' (U+FF21) is outside all four
	        // and fails.
	        if( !(c <= '\u007e') // 基本ラテン文字
	            && !(c == '\u00a5') // 円記号
	            && !(c == '\u203e') // オーバライン
	            && !(c >= '\uff61' && c <= '\uff9f') // 半角カタカナ
	        )
	        {
	            return false;
	        }
	    }
	    return true;
	}
	////////////////////////////////////////////////////////////////////
	// パスワードチェック
	////////////////////////////////////////////////////////////////////
	public Boolean checkAlphaNumeric(String str){
	    // 英数字
	    if (str.matches("[0-9a-zA-Z]+")) {
	        // matches needs the whole string to be ASCII letters or digits, with at least one
	        // character. So "" and "ab_1" are rejected.
	        return true;
	    } else {
	        return false;
	    }
	}
	
	////////////////////////////////////////////////////////////////////
	// 年代選択
	////////////////////////////////////////////////////////////////////
	public void selectUserAge() {
		// The label order must match the fixedKey mapping in requestAccountModification (index 1
		// sends "10") and the labels parseJson1 stores on login.
		final CharSequence[] items = {"非公開","～10代","20代","30代","40代","50代"};
		int wk = 0;
		
		// 選択項目のチェック
		if (pref.getString("USER_AGE", "").equals("") || pref.getString("USER_AGE", "") == null) {
			wk = 0;
		} else {
			// 配列の個数だけループ
			for (int i = 0; i < items.length; i++) {
				// Finds the index of the stored label. A label not in the list leaves wk at 0, so
				// 非公開 is preselected.
				if (pref.getString("USER_AGE", "").equals(items[i])) {
					wk = i;
					break;
				}
			}
		}
		// 初期選択値を保持
		fixedKey = wk;
		// Preset to the current choice so that pressing 決定 without tapping an item resends the
		// current value.
		fixedString1 = items[wk];
		
		new AlertDialog.Builder(UserSettingActivity.this)
            .setIcon(R.drawable.icon)
            .setTitle("年代を選択")
            .setSingleChoiceItems(items, wk, new DialogInterface.OnClickListener() {
                // Each tap replaces both the index sent to the server and the label saved locally
                // after success.
                public void onClick(DialogInterface dialog, int item) {
					fixedKey = item;
					switch(fixedKey) {
					case 0:
						fixedString1 = "非公開";
						break;
					case 1:
						fixedString1 = "～10代";
						break;
					case 2:
						fixedString1 = "20代";
						break;
					case 3:
						fixedString1 = "30代";
						break;
					case 4:
						fixedString1 = "40代";
						break;
					case 5:
						fixedString1 = "50代";
						break;
					}
                }
            })
            .setPositiveButton("決定", new DialogInterface.OnClickListener() {
                // Unlike the text dialogs, this does no connectivity or ID check;
                // requestConnection simply does nothing when offline.
                public void onClick(DialogInterface dialog, int id) {
                	// 送信
					// ハンドラの定義
					mHandler1 = null;
					mHandler1 = new Handler();
					// リクエストコード設定
					mRequestKey = 6;
					// 通信開始
					requestConnection();
                }
            })
            .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Cancelling sends nothing; fixedKey and fixedString1 keep whatever was last
                    // selected.
                    dialog.cancel();
                }
            })
            .show();
	}
	
	////////////////////////////////////////////////////////////////////
	// 性別選択
	////////////////////////////////////////////////////////////////////
	public void selectUserSex() {
		// The label order must match the user_sex mapping: index 0 sends "U", 1 sends "M" and 2
		// sends "F".
		final CharSequence[] items = {"非公開","男性","女性"};
		int wk = 0;
		
		// 選択項目のチェック
		if (pref.getString("USER_SEX", "").equals("") || pref.getString("USER_SEX", "") == null) {
			wk = 0;
		} else {
			// 配列の個数だけループ
			for (int i = 0; i < items.length; i++) {
				if (pref.getString("USER_SEX", "").equals(items[i])) {
					wk = i;
					break;
				}
			}
		}
		// 初期選択値を保持
		fixedKey = wk;
		// Preset to the current selection, as in selectUserAge.
		fixedString1 = items[wk];
		
		new AlertDialog.Builder(UserSettingActivity.this)
            .setIcon(R.drawable.icon)
            .setTitle("性別を選択")
            .setSingleChoiceItems(items, wk, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
					// A tap updates both the code index and the label that parseJson1 saves.
					fixedKey = item;
					switch(fixedKey) {
					case 0:
						fixedString1 = "非公開";
						break;
					case 1:
						fixedString1 = "男性";
						break;
					case 2:
						fixedString1 = "女性";
						break;
					}
                }
            })
            .setPositiveButton("決定", new DialogInterface.OnClickListener() {
                // Sends request key 7 with no connectivity check of its own.
                public void onClick(DialogInterface dialog, int id) {
                	// 送信
					// ハンドラの定義
					mHandler1 = null;
					mHandler1 = new Handler();
					// リクエストコード設定
					mRequestKey = 7;
					// 通信開始
					requestConnection();
                }
            })
            .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            })
            .show();
	}
	
	////////////////////////////////////////////////////////////////////
	// 戻る
	////////////////////////////////////////////////////////////////////
	public void backActivity() {
		// 通信中なら切断
		if (mHttpPost != null) {
			// Aborting stops any in-flight request before the activity finishes. finish is
			// followed immediately by overridePendingTransition, which sets the exit animation.
			mHttpPost.abort();
		}
		
		// アクティビティ終了
		finish();
		// アニメーション効果
		overridePendingTransition(R.anim.slide_none,R.anim.slide_out_bottom);
	}

	
	////////////////////////////////////////////////////////////////////
	// キーダウン処理
	////////////////////////////////////////////////////////////////////
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Passes every key to the default handling unchanged; the back key is intercepted earlier
		// in dispatchKeyEvent.
		boolean flg = super.onKeyDown(keyCode, event);
		
		return flg;
	}

	////////////////////////////////////////////////////////////////////
	// メインキーダウン処理
	////////////////////////////////////////////////////////////////////
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flg = false;
		// Only key-down events are handled here, so the back key's up event still reaches super.
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			switch(event.getKeyCode()){
			// The back key closes the screen through backActivity, so any pending request is
			// aborted and the slide-out animation is used.
			case KeyEvent.KEYCODE_BACK:
				// 戻る
				flg = false;
				backActivity();
				// Returns without calling super, so the back key-down never reaches onKeyDown or
				// the default back handling.
				return flg;
			}
		}
	
		// All other keys and actions follow the normal dispatch path.
		return super.dispatchKeyEvent(event);
	}
	
  }
