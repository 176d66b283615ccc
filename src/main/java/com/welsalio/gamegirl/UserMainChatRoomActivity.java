/*
 * Shows a scrolling list of comment rows for the user id passed in the launching intent under
 * "RANKUSERID", and opens a chat screen for a tapped row. requestMoreRoomItems1 posts the request
 * on a worker thread; requestConnection sends it and parseJson1 fills mStackRoomItems, and a
 * handler post then appends rows to the list that the adapter wraps. When the user scrolls to the
 * bottom, addNextData shows the next rows from that batch, or asks the server for a new batch once
 * the batch is used up. The UI thread and the worker share isLoading1, connectResult1, mLastTime1
 * and both item lists. Blocking a user appends the id to a comma-separated list kept in shared
 * preferences.
 */
package com.welsalio.gamegirl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsalio.gamegirl.adapter.UserMainChatRoomItemAdapter;
import com.welsalio.gamegirl.model.CorresRoomItem;
import com.welsalio.gamegirl.model.RoomItem;
import com.welsalio.gamegirl.utility.ProgressBarAnimation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

// ユーザーチャットの画面
public class UserMainChatRoomActivity extends Activity {
	// URL
	public static final String URL_GET_USER_MAIN_CHAT = "https://api.example/0005_gamekanojo/get_user_main_chat.php";//データ取得
	// スレッド関係
	public Handler mHandler1;
	/**
	 * Kept in a field so that backActivity can abort a request that is still running when the
	 * screen closes.
	 */
	public HttpPost mHttpPost ;
	// リストビューを構成する要素達
	public ListView mListView1 = null;
	// 部屋の情報と部屋のリスト
	public ArrayList<CorresRoomItem> mUserChatRoomItems;
	/**
	 * Holds the latest batch parsed from the server; parseJson1 replaces it with a new list on
	 * each reply, while mUserChatRoomItems holds only the rows shown so far.
	 */
	public ArrayList<CorresRoomItem> mStackRoomItems = new ArrayList<CorresRoomItem>();
	public String receivedRankUserId = null;//ユーザーID
	/**
	 * Set by startLoadingNext and cleared once rows are appended from the stack or a server reply
	 * is handled; onScroll starts no new page while it is true.
	 */
	public Boolean isLoading1 = false;
	/**
	 * Reset to "0" before each request and then set from the parsed "result" field; the UI post
	 * after the request picks its branch from this value.
	 */
	public String connectResult1 = null;
	public String connectRoomId = null;
	/**
	 * When true, the next successful or empty reply clears the shown rows before anything is
	 * added.
	 */
	public Boolean isRefresh1 = false;
	// アダプタ
	public UserMainChatRoomItemAdapter mAdapter1;
	// アニメーション
	ProgressBarAnimation mLoadingAnimationView;
	// 共通設定
	private SharedPreferences pref;
	// ヘッダーメニューのレイアウト
	public LinearLayout mLinearLayoutForHeaderMenuCenter1 = null;
	public LinearLayout mLinearLayoutForHeaderMenuLeft1 = null;
	public Boolean inMyRoom = false;
	
	public EditText inputText = null;
	public String mCommentText = null;

	private final static int COUNT_FOR_ONCE_RECEIVED_ROOM_DATA = 200;//一気に受信するデータの数
	/**
	 * Number of rows added to the visible list for each page, from the start of a new batch or
	 * from the stack.
	 */
	private final static int COUNT_FOR_ONCE_ADDING_DATA = 25;
	
	/**
	 * Chooses the parser in requestConnection: 0 uses parseJson1, 3 uses parseJson4 and 6 uses
	 * parseJson7; requestMoreRoomItems1 sets it to 0.
	 */
	public int mRequestKey = 0;

	/**
	 * Sent as "last_time"; it starts as the current time, and before each page it becomes the
	 * "time" value of the last shown row.
	 */
	public String mLastTime1 = null;
	
	/**
	 * Keeps one bottom position from starting more than one page; onScroll clears it once the list
	 * is scrolled away from the bottom.
	 */
	public Boolean isBottom1 = false;
	
	// onCreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// タイトルバーを非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The order below matters: setupListView1 creates the handler, the lists and the adapter
		// that the request thread started by requestMoreRoomItems1 uses.
		setContentView(R.layout.activity_user_main_chat);
		// 共通設定
		pref = getSharedPreferences("FUNCTION", Context.MODE_PRIVATE);
		// アニメーション
		mLoadingAnimationView = new ProgressBarAnimation(this);
		// 最終更新時間を現在時刻で初期化
		initializeDate1();
		// ヘッダーメニュー
		setupHeaderMenu1();
		// リストビュー
		setupListView1();
		// 受け取ったデータでメインチャットのデータをつくる
		receivedRankUserId = (String) getIntent().getSerializableExtra("RANKUSERID");
		requestMoreRoomItems1();
	}

	public void initializeDate1() {
		Date now = new Date();
		// Uses the device's default locale and time zone, so the first request sends the local
		// time of opening.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mLastTime1 = sdf.format(now);
	}
	
	public void modifyLastTime1(){
		// Needs at least one shown row, or get(-1) throws; onScroll starts a page only when the
		// list holds rows.
		CorresRoomItem thisRoomItem = mUserChatRoomItems.get(mUserChatRoomItems.size()-1);
		mLastTime1 = (String) thisRoomItem.getFromTime();
	}
	
	// ヘッダーメニュー
	public void setupHeaderMenu1() {
		// テキスト
		mLinearLayoutForHeaderMenuCenter1 = (LinearLayout) findViewById(R.id.menu_header_center1);
		mLinearLayoutForHeaderMenuCenter1.setBackgroundResource(R.drawable.header_main);
		TextView titleText = new TextView(this);
		titleText.setTextSize(20.0f);
		titleText.setTypeface(MainActivity.COMMON_FONT_B);
		titleText.setTextColor(Color.parseColor("#FFFFFF"));
		titleText.setLines(1);
		titleText.setText("コメントリスト");
		mLinearLayoutForHeaderMenuCenter1.addView(titleText);
		// 戻るボタン
		mLinearLayoutForHeaderMenuLeft1 = (LinearLayout) findViewById(R.id.menu_header_left1);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ImageView backImage = new ImageView(this);
		backImage.setLayoutParams(layoutParams);
		backImage.setAdjustViewBounds(true);
		backImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		backImage.setBackgroundResource(R.drawable.bt_back);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backActivity();
			}
		});
		// The cast holds because LinearLayout.LayoutParams extends MarginLayoutParams; the params
		// must be set first, and the 5 is in pixels.
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) backImage.getLayoutParams();
		mlp.setMargins(5, 0, 0, 0);
		mLinearLayoutForHeaderMenuLeft1.addView(backImage);
	}

	// リストビューのセットアップ================================================================
	public void setupListView1() {
		// Created on the UI thread during onCreate, so the Runnables the worker thread posts to it
		// run on the UI thread.
		mHandler1 = new Handler();
		mUserChatRoomItems = new ArrayList<CorresRoomItem>();
		// The adapter wraps this same list object, so rows added to mUserChatRoomItems show after
		// notifyDataSetChanged or a redraw.
		mAdapter1 = new UserMainChatRoomItemAdapter(this, mUserChatRoomItems);
		mListView1 = (ListView) findViewById(R.id.listview1);
		mListView1.setAdapter(mAdapter1);
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CorresRoomItem thisCorresRoomItem = mUserChatRoomItems.get(position);
				Intent intent = new Intent(UserMainChatRoomActivity.this, MainChatActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				RoomItem thisRoomItem = new RoomItem();
				// Builds the RoomItem from the row's main fields: the main room, user, comment and
				// time, the "to" user's profile, and the row's category.
				thisRoomItem.setRoomId(thisCorresRoomItem.getMainRoomId());
				thisRoomItem.setUserId(thisCorresRoomItem.getMainUserId());
				thisRoomItem.setUserName(thisCorresRoomItem.getToUserName());
				thisRoomItem.setAge(thisCorresRoomItem.getToAge());
				thisRoomItem.setSex(thisCorresRoomItem.getToSex());
				thisRoomItem.setArea(thisCorresRoomItem.getToArea());
				thisRoomItem.setCategory(thisCorresRoomItem.getFromCategory());
				thisRoomItem.setComment(thisCorresRoomItem.getMainComment());
				thisRoomItem.setTime(thisCorresRoomItem.getMainTime());
				// データを転送
				intent.putExtra("ROOMITEM", thisRoomItem);
				startActivity(intent);
				// アニメーションも握らせてあげる
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_none);
			}
		});
		// リスナー：一番したまでスクロールしたか否か
		mListView1.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				if (isLoading1) {
				}
			}

			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// ロード中でないときかつスクロールがしっかり出来るときかつビューが表示中のとき
				// 一番下へ来たときデータ取得
				if (!isLoading1 && totalItemCount != 0) {
					// The list is at the bottom when the last visible index plus one equals the
					// total, e.g. firstVisibleItem 18 plus 7 visible rows equals a total of 25.
					if (totalItemCount != 0 && totalItemCount == firstVisibleItem + visibleItemCount) {
						if(mUserChatRoomItems.size() > 0){
							if(!isBottom1){
								isBottom1 = true;
								startLoadingNext();
							}
						}
					} else {
						// ボトムじゃなくなったら
						isBottom1 = false;
					}
				}
			}
		});
	}

	public void startLoadingNext() {
		isLoading1 = true;
		addNextData();
	}

	// データを足すやつ
	public void addNextData() {
		// Runs first so that, if the stack is used up, the server request in the else branch sends
		// the time of the last shown row.
		modifyLastTime1();
		// Paging works at two levels: the server returns up to COUNT_FOR_ONCE_RECEIVED_ROOM_DATA
		// rows into mStackRoomItems, and the list shows them COUNT_FOR_ONCE_ADDING_DATA at a time.
		// The offset of the next row not yet shown is the one after the last shown row in the
		// stack. With 25 rows of a batch shown, the offset is 25, so rows 25 to 49 are added.
		int fraction1 = mStackRoomItems.indexOf(mUserChatRoomItems.get(mUserChatRoomItems.size() - 1)) + 1;
		// An offset of zero (the last row is not in the stack), or one at or past the end of the
		// stack, means the stack is used up, so a new server request is made instead. That
		// request's reply ends the loading.
		if (fraction1 > 0 && (fraction1 < mStackRoomItems.size())) {
			// Stops at the end of the stack, e.g. with 60 stacked rows and an offset of 50, only
			// rows 50 to 59 are added.
			for (int i = fraction1; i < (fraction1 + COUNT_FOR_ONCE_ADDING_DATA) && (i < mStackRoomItems.size()); i++) {
				mUserChatRoomItems.add(mStackRoomItems.get(i));
			}
			mAdapter1.notifyDataSetChanged();
			isLoading1 = false;
		} else {
			requestMoreRoomItems1();
		}
	}
	
	// ブロックしたユーザーのアイテムをリソースとアダプタから取り除く
	public void removeBlockUserItemAndRefresh(String userId) {
		// Removes the first row whose sender matches and records the block; the loop stops after
		// that one match.
		for (int i = 0; i < mUserChatRoomItems.size(); i++) {
			CorresRoomItem thisRoomItem = mUserChatRoomItems.get(i);
			if (thisRoomItem.getFromUserId().equals(userId)) {
				mUserChatRoomItems.remove(i);
				mAdapter1.notifyDataSetChanged();
				// BLOCKUSERLIST holds ids joined by commas; the flag shows whether a list exists
				// yet, so the first id is stored without a leading comma, e.g. "a" and then "a,b".
				if(pref.getBoolean("BLOCKUSER_FLAG", false)){
					pref.edit().putString("BLOCKUSERLIST", pref.getString("BLOCKUSERLIST", "")+","+userId).commit();
				}
				else{
					pref.edit().putBoolean("BLOCKUSER_FLAG", true).commit();
					pref.edit().putString("BLOCKUSERLIST", userId).commit();
				}
				break;
			}
		}
	}

	/**
	 * Records the block from the first matching row, then clears every shown row and closes the
	 * screen; with no match nothing is recorded, but the screen still closes.
	 */
	public void removeBlockUserItemAndCloseAndRefresh(String userId) {
		for (int i = 0; i < mUserChatRoomItems.size(); i++) {
			CorresRoomItem thisRoomItem = mUserChatRoomItems.get(i);
			if (thisRoomItem.getFromUserId().equals(userId)) {
				if(pref.getBoolean("BLOCKUSER_FLAG", false)){
					pref.edit().putString("BLOCKUSERLIST", pref.getString("BLOCKUSERLIST", "")+","+userId).commit();
				}
				else{
					pref.edit().putBoolean("BLOCKUSER_FLAG", true).commit();
					pref.edit().putString("BLOCKUSERLIST", userId).commit();
				}
				break;
			}
		}
		mUserChatRoomItems.clear();
		mAdapter1.notifyDataSetChanged();
		backActivity();
	}
	
	
	// リフレッシュ
	public void refreshForRoomItems() {
		// Clears the shown rows, the adapter and the stack, then requests again using whatever
		// mLastTime1 currently holds.
		mUserChatRoomItems.clear();
		mAdapter1.clear();
		mStackRoomItems.clear();
		mListView1.setAdapter(mAdapter1);
		requestMoreRoomItems1();
	}
	
	// 取得する
	public void requestMoreRoomItems1() {
		// ネットワークに接続
		if (MainActivity.isConnected(getApplicationContext())) {
			// The network call blocks, so it runs on its own thread; every view change is posted
			// back through mHandler1.
			Thread requestForGet = new Thread(new Runnable() {
				public void run() {
					// ロード描画開始
					mHandler1.post(new Runnable() {
						@Override
						public void run() {
							mLoadingAnimationView.show();
						}
					});
					mRequestKey = 0;
					// Runs synchronously on this thread; when it returns, connectResult1 and
					// mStackRoomItems hold the parsed reply.
					requestConnection();
					// リスト更新
					mHandler1.post(new Runnable() {
						public void run() {
							// ロード非描画開始
							mLoadingAnimationView.dismiss();
							// 通信の結果をみて適切な対処をします
							if (connectResult1.equals("1")) {
								if(isRefresh1){
									mUserChatRoomItems.clear();
									isRefresh1 = false;
								}
								// Shows the first 25 rows of the new batch; addNextData later
								// finds the rest through their index in the stack.
								for (int i = 0; (i < COUNT_FOR_ONCE_ADDING_DATA && (i < mStackRoomItems.size())); i++) {
									mUserChatRoomItems.add(mStackRoomItems.get(i));
								}
							} else if (connectResult1.equals("9")) {
								// データ無し
								// 更新クリックされた場合
								if(isRefresh1){
									mUserChatRoomItems.clear();
									isRefresh1 = false;
								}
							}
							else if (connectResult1.equals("0")) {
								// 通信エラー
								Toast toast = Toast.makeText(UserMainChatRoomActivity.this, "通信エラーが発生しました。\n電波の良い場所で再度お試しください", Toast.LENGTH_LONG);
								toast.show();
								mStackRoomItems.clear();
							}  
							else if (connectResult1.equals("M")) {
								// メンテナンス中
								Toast toast = Toast.makeText(UserMainChatRoomActivity.this, "現在、メンテナンス中のためご利用いただけません。サービスの再開、復旧、状況につきましてはお手数ですが、設定画面の更新情報、障害情報よりご確認ください。大変ご迷惑をおかけしておりますが、今しばらくお待ちください。今後ともよろしくお願い申し上げます", Toast.LENGTH_LONG);
								toast.show();
								mStackRoomItems.clear();
								mUserChatRoomItems.clear();
							} 					
							else if (connectResult1.equals("U")) {
								// アカウント停止
								Toast toast = Toast.makeText(UserMainChatRoomActivity.this, "お客様のアカウントは規約違反などの理由により停止させていただきました。異議申立てがある場合、設定画面よりお問い合わせください。お問い合わせに対する返信、承認をお約束するものではございませんので、あらかじめご了承くださいますようお願い申し上げます", Toast.LENGTH_LONG);
								toast.show();
								mStackRoomItems.clear();
								mUserChatRoomItems.clear();
							} 
							else if (connectResult1.equals("Q")) {
								// 退会済み
								Toast toast = Toast.makeText(UserMainChatRoomActivity.this, "お客様のアカウントは退会済みです。当アカウントにて再度ご利用される場合、設定画面よりお問い合わせください。なお、お問い合わせに対する返信、諸手続きには少々お時間をいただく場合がございます。あらかじめてご了承くださいますようお願い申し上げます", Toast.LENGTH_LONG);
								toast.show();
								mStackRoomItems.clear();
								mUserChatRoomItems.clear();
							}						
							// Ends the page load so that onScroll may start another at the next
							// bottom position.
							if(isLoading1){
								stopLoading();
							}
							// Redraws the visible rows from the adapter's current data.
							mListView1.invalidateViews();
						}
					});
				}
			});
			requestForGet.start();
		} else {
			// Clears the flag on the offline path too, so that a later scroll to the bottom can
			// retry.
			isLoading1 = false;
			mLoadingAnimationView.dismiss();
			Toast toast = Toast.makeText(UserMainChatRoomActivity.this, "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_LONG);
			toast.show();
		}
	}

	// リクエスト
	public void requestConnection() {
		// リクエストの初期化
		connectResult1 = "0";
		mHttpPost = null;
		// Post送信する文字列の設定
		List<NameValuePair> post_params = new ArrayList<NameValuePair>();
		// Postの送信
		DefaultHttpClient httpClient = new DefaultHttpClient();
		mHttpPost = new HttpPost(URL_GET_USER_MAIN_CHAT);
		// リクエストを構成する
		post_params.add(new BasicNameValuePair("user_id", pref.getString("USER_ID", "")));//自分のユーザーID
		post_params.add(new BasicNameValuePair("rank_user_id", receivedRankUserId));//ユーザーID
		post_params.add(new BasicNameValuePair("last_time", mLastTime1));//最後のラストタイム
		post_params.add(new BasicNameValuePair("uuid", pref.getString("UUID", "")));
		String result = "";
		try {
			mHttpPost.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));
			ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
				public String handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {
					// Status 200 returns the body decoded as UTF-8; 404 throws; any other status
					// shows a toast on the UI thread and then throws.
					switch (response.getStatusLine().getStatusCode()) {
					case HttpStatus.SC_OK:
						return EntityUtils.toString(response.getEntity(), "UTF-8");
					case HttpStatus.SC_NOT_FOUND:
						throw new ClientProtocolException("データないよ！");
					default:
						//toastで通信エラーって言っといたほうがいいと思う
						runOnUiThread(new Runnable() {
							public void run() {
								Toast toast = Toast.makeText(UserMainChatRoomActivity.this, "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_SHORT);
								toast.show();
							}
						});
						throw new ClientProtocolException("なんか通信エラーでた");
					}
				}
			};
			// If execute throws, result stays "", and parseJson1 then fails with a JSONException,
			// leaving connectResult1 at "0" so the error toast appears.
			result = httpClient.execute(mHttpPost, responseHandler);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Parsing sits in finally, so it runs whether or not the request failed, after the
			// connections are released.
			httpClient.getConnectionManager().shutdown();
			try {
				/*
				 * パース
				 */
				switch (mRequestKey) {
				// ==============================================================
				case 0:
					parseJson1(result);
					break;
				// ==============================================================
				case 3:
					parseJson4(result);
					break;
				// ==============================================================
				case 6:
					parseJson7(result);
					break;
				// ==============================================================
				}
				// パース終わり
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// HTTpPostリクエストの中断
		mHttpPost.abort();
	}

	// jsonパース
	public StringBuilder inputStreamToString(InputStream is) {
		// Reads the stream line by line; line breaks are dropped, so the lines are joined with no
		// separator.
		String rLine = "";
		StringBuilder answer = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		try {
			while ((rLine = rd.readLine()) != null) {
				answer.append(rLine);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return answer;
	}

	// パースする
	public void parseJson1(String jsonResult) throws IOException, JSONException {
		// Expects a top-level JSON array of row objects; "[]" adds no rows and leaves
		// connectResult1 at "0".
		JSONArray jsonArray = new JSONArray(jsonResult);
		// A new list replaces the stack, so indexOf in addNextData only finds rows of the current
		// batch.
		mStackRoomItems = null;
		mStackRoomItems = new ArrayList<CorresRoomItem>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			// Every row carries "result", so the last row's value is kept; a missing key throws
			// and stops the loop, keeping the rows already added.
			connectResult1 = jsonObject.getString("result");
			// 作ります、そして追加します
			CorresRoomItem roomData = new CorresRoomItem();
			//対応テーブルの捏造
			roomData.setRoomId(jsonObject.getString("room_id"));
			roomData.setMainRoomId(jsonObject.getString("main_room_id"));
			roomData.setMainComment(jsonObject.getString("main_comment"));
			roomData.setMainTime(jsonObject.getString("main_time"));
			roomData.setMainUserId(jsonObject.getString("main_user_id"));
			
			roomData.setFromUserId(jsonObject.getString("from_id"));
			roomData.setFromUserName(jsonObject.getString("from_user_name"));
			//toがメインユーザー
			roomData.setToUserId(jsonObject.getString("to_id"));
			roomData.setToUserName(jsonObject.getString("to_user_name"));
			roomData.setToAge(jsonObject.getString("to_age"));
			roomData.setToSex(jsonObject.getString("to_sex"));
			roomData.setToArea(jsonObject.getString("to_area"));
			
			roomData.setFromCategory(jsonObject.getString("category"));
			roomData.setFromComment(jsonObject.getString("comment"));
			roomData.setFromTime(jsonObject.getString("time"));
			
			mStackRoomItems.add(roomData);
		}
	}

	public void parseJson4(String jsonResult) throws IOException, JSONException {
		// 文法的にただしくないから頭にとりあえず[]つけとく
		jsonResult = "[" + jsonResult + "]";
		JSONArray jsonArray = new JSONArray(jsonResult);
		if (jsonArray != null) {
			if (jsonArray.length() == 0)
				return;
		}
		JSONObject jsonObject = jsonArray.getJSONObject(0);
		connectResult1 = jsonObject.getString("result");
	}

	/**
	 * Like parseJson4, but also reads "room_id" into connectRoomId.
	 */
	public void parseJson7(String jsonResult) throws IOException, JSONException {
		// 文法的にただしくないから頭にとりあえず[]つけとく
		jsonResult = "[" + jsonResult + "]";
		JSONArray jsonArray = new JSONArray(jsonResult);
		if (jsonArray != null) {
			if (jsonArray.length() == 0)
				return;
		}
		JSONObject jsonObject = jsonArray.getJSONObject(0);
		connectResult1 = jsonObject.getString("result");
		connectRoomId = jsonObject.getString("room_id");
	}
	
	public void stopLoading(){
		isLoading1 = false;
	}


	// アクティビティ切り替えアニメーション
	public void backActivity() {
		// 文字列をストックする
		if(inputText != null){
			// Saves the current text of the input field under "INPUTTEXT" before the screen
			// closes.
			SpannableStringBuilder sb = (SpannableStringBuilder) inputText.getText();
			pref.edit().putString("INPUTTEXT", sb.toString()).commit();
			}
		// Aborts any request still running, then hides the loading view before finishing.
		if (mHttpPost != null)
			mHttpPost.abort();
		if (mLoadingAnimationView!=null)
			mLoadingAnimationView.dismiss();
		finish();
		// Called after finish so that the closing screen slides out to the right.
		overridePendingTransition(R.anim.slide_none, R.anim.slide_out_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	// 戻るキーで画面を閉じる
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On key-down, Back closes the screen through backActivity and returns false without
		// passing the event on; any other key goes to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				backActivity();
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
