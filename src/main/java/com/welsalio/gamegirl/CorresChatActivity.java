/*
 * Shows one message thread between two users, fetching its messages from a server, listing them,
 * and posting new ones typed in a footer input. mRequestKey picks the request that
 * requestConnection builds and sends (0 fetch, 1 post, 2 fetch newer) and the parser that reads
 * its reply. Each request runs on its own thread, then posts back through mHandler1 to update the
 * UI. The parsers leave a result code in connectResult1 or connectResult2, and the posted UI code
 * branches on it. A successful post resets mRequestKey to 0 and reloads the list; that reload then
 * fires a push request to the other user. The unsent draft is kept in preferences under INPUTTEXT
 * across visits.
 */
package com.welsalio.gamegirl;

import android.app.Activity;
import android.content.Context;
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
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsalio.gamegirl.adapter.CorresChatRoomItemAdapter;
import com.welsalio.gamegirl.model.CorresRoomItem;
import com.welsalio.gamegirl.utility.ProgressBarAnimation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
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

public class CorresChatActivity extends Activity {
	/**
	 * Push endpoint, called with a GET and query parameters by sendPushNotification.
	 */
	private final static String URL_PUSH_NOTIFICATION = "https://api.example/0005_gamekanojo/ApnsPHP-r100/request_push.php";
	/**
	 * The next three endpoints map to mRequestKey 1, 0 and 2 in requestConnection.
	 */
	public final static String URL_ADD_CORRES_CHAT			= "https://api.example/0005_gamekanojo/add_corres_chat.php";
	public final static String URL_GET_CORRES_CHAT			= "https://api.example/0005_gamekanojo/get_corres_room.php";
	public final static String URL_GET_CORRES_CHAT_LATEST	= "https://api.example/0005_gamekanojo/get_corres_room_latest.php";
	
	private Boolean		commentSendFlag = false;		// 書き込みがあったフラグ
	
	// タイムラインに関するオブジェクト群
	public ListView						mListView1							= null;
	/**
	 * Thread, partner and parent-room identifiers copied from the launching Intent's extras in
	 * onCreate; requestConnection and sendPushNotification read them.
	 */
	public String						receivedCorresRoomId				= null;
	public String						receivedToUserId					= null;
	public String						receivedMainRoomId					= null;
	/**
	 * Compared with the stored USER_ID to decide who the other party is: if it equals the current
	 * user, the recipient is receivedToUserId, otherwise it is this id.
	 */
	public String						receivedMainUserId					= null;
	
	/**
	 * Progress indicator shown around every request and dismissed when the result is handled or
	 * the screen is left.
	 */
	ProgressBarAnimation		mLoadingAnimationView				;
	public CorresChatRoomItemAdapter	mAdapter1							;
	/**
	 * Items shown in the list, handed to the adapter. mStackRoomItems holds the rows parsed from
	 * the last reply and is copied into this list on success.
	 */
	public ArrayList<CorresRoomItem>	mChatRoomItems						;
	public ArrayList<CorresRoomItem>	mStackRoomItems						= new ArrayList<CorresRoomItem>();
	/**
	 * Created on the UI thread in setupListView1, so the Runnables posted to it from worker
	 * threads run on the UI thread.
	 */
	public Handler 				mHandler1							;

	public Boolean				isLoading1							= false;
	
	/**
	 * Result code of the last list load, reset to "0" before each load and overwritten by
	 * parseJson1. connectResult2 plays the same role for posting.
	 */
	public String				connectResult1						= null;
	public String				connectResult2						= null;
	/**
	 * Room id returned by the last post, set in parseJson2.
	 */
	public String				connectRoomId						= null;
	
	/**
	 * When true, the next load answered "1" or "2" clears the displayed list first, and the flag
	 * goes back to false.
	 */
	public Boolean				isRefresh1							= false;

	public LinearLayout			mLinearLayoutForHeaderMenuCenter1	= null;
	public LinearLayout			mLinearLayoutForHeaderMenuLeft1		= null;
	
	/**
	 * The request in flight, kept in a field so backActivity can abort it.
	 */
	public HttpPost				mHttpPost							;

	public EditText				inputText							= null;
	public String				mCommentText								= null;
	/**
	 * Selects the request: 0 fetches the whole thread, 1 posts mCommentText, 2 fetches items newer
	 * than the last shown one. The send button sets it to 1, and only a successful post sets it
	 * back to 0.
	 */
	public int					mRequestKey							= 0;
	
	/**
	 * True while the list is scrolled so the last item is visible; maintained by the scroll
	 * listener.
	 */
	public Boolean				isBottom1							= false;
	
	private SharedPreferences	pref;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, or the window feature cannot be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_corres_chat);

		pref = getSharedPreferences("FUNCTION", Activity.MODE_PRIVATE);

		// Header, list and footer are built before the extras are read. The first load comes last
		// because requestConnection needs receivedCorresRoomId, and mRequestKey is still 0 here,
		// so it fetches the full thread.
		mLoadingAnimationView 	= new ProgressBarAnimation(this);
		
		setupHeaderMenu1();
		setupListView1();
		setupFooterMenu();
		
		/*
		 * 受け取り
		 */
		Intent intent 				= getIntent();
		receivedCorresRoomId 		= (String) intent.getSerializableExtra("CORRESROOMID");
		receivedToUserId 			= (String) intent.getSerializableExtra("TOUSERID");
		receivedMainRoomId 			= (String) intent.getSerializableExtra("MAINROOMID");
		receivedMainUserId 			= (String) intent.getSerializableExtra("MAINUSERID");
		
		requestMoreRoomItems1();
	}
	
	/**
	 * setupHeaderMenu
	 */
	public void setupHeaderMenu1() {
		// Fills the header: a centred title, plus a back image on the left that runs the same exit
		// path as the hardware back key.
		mLinearLayoutForHeaderMenuCenter1 	= (LinearLayout) findViewById(R.id.menu_header_center1);
		mLinearLayoutForHeaderMenuCenter1.setBackgroundResource(R.drawable.header_main);
		TextView titleText = new TextView(this);
		titleText.setTextSize(20);
		titleText.setTypeface(MainActivity.COMMON_FONT_B);
		titleText.setTextColor(Color.parseColor("#FFFFFF"));
		titleText.setLines(1);
		titleText.setText("連絡");
		mLinearLayoutForHeaderMenuCenter1.addView(titleText);

		mLinearLayoutForHeaderMenuLeft1 	= (LinearLayout) findViewById(R.id.menu_header_left1);

		ImageView backImage = new ImageView(this);
		backImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		backImage.setAdjustViewBounds(true);
		backImage.setScaleType(ScaleType.FIT_CENTER);
		backImage.setBackgroundResource(R.drawable.bt_back);
		backImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backActivity();
			}
		});
		
		// The LayoutParams set above are LinearLayout ones, which extend MarginLayoutParams, so
		// the cast holds and the 5px left margin applies.
		MarginLayoutParams lp = (MarginLayoutParams) backImage.getLayoutParams();
		lp.setMargins(5, 0, 0, 0);
		
		mLinearLayoutForHeaderMenuLeft1.addView(backImage);
	}
	
	/**
	 * setup
	 */
	public void setupListView1() {
		
		// Builds the message list. The handler must be created here on the UI thread for later
		// posts to land there.
		mHandler1 			= new Handler();
		
		mChatRoomItems		= new ArrayList<CorresRoomItem>();
		mAdapter1 			= new CorresChatRoomItemAdapter(this, mChatRoomItems);
		mListView1 			= (ListView) findViewById(R.id.listview1);
		mListView1.setAdapter(mAdapter1);
		
		mListView1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping any message only hides the soft keyboard; items have no other click
				// action.
				if(inputText != null) {
					InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
				}
			}
		});
		
		mListView1.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				if (isLoading1) {
				}
			}
			
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				// Bottom tracking updates only while isLoading1 is false. Example: 20 items, first
				// visible 15, 5 visible gives 15 + 5 == 20, so isBottom1 becomes true if items
				// exist. Scrolling up makes the sum smaller and sets it back to false.
				if (!isLoading1) {
					if (totalItemCount != 0 && totalItemCount == firstVisibleItem + visibleItemCount) {

						if (mChatRoomItems.size() > 0 && !isBottom1) { 
							
							isBottom1 = true;
							
						}
					} else {
						isBottom1 = false;
					}
				}
			}
		});
	}
	
	/**
	 * setupFooterMenu
	 */
	public void setupFooterMenu() {
		// Builds the footer row: delete button, text field, send button, centred on a
		// keyboard-style background.
		LinearLayout linearLayoutForFooterMenu			= (LinearLayout)findViewById(R.id.menu_footer);
		linearLayoutForFooterMenu.setBackgroundColor(Color.parseColor("#00FFFFFF"));
		
		LinearLayout linearLayoutForFooterMenuBase 		= new LinearLayout(this);
		linearLayoutForFooterMenuBase.setBackgroundColor(Color.parseColor("#00FFFFFF"));
		linearLayoutForFooterMenuBase.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutForFooterMenuBase.setBackgroundResource(R.drawable.background_keyboard_base);
		linearLayoutForFooterMenuBase.setGravity(Gravity.CENTER);

		ImageView deleteButton 	= new ImageView(this);
		deleteButton.setLayoutParams(new LayoutParams(MainActivity.SIZE_FOR_FOOTER_MENU_SEND_BUTTON_WIDTH, MainActivity.SIZE_FOR_FOOTER_MENU_SEND_BUTTON_HEIGHT));
		MarginLayoutParams lp = (MarginLayoutParams) deleteButton.getLayoutParams();
		lp.setMargins(0, 5, 0, 5);
		deleteButton.setLayoutParams(lp);
		deleteButton.setAdjustViewBounds(true);
		deleteButton.setScaleType(ScaleType.FIT_XY);
		deleteButton.setBackgroundResource(R.drawable.delete_btn);
		deleteButton.setTag(0);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(inputText != null) {
					// Delete clears the field and the saved draft, so an emptied draft is not
					// restored on the next visit.
					mCommentText = "";
					inputText.getEditableText().clear();
					pref.edit().putString("INPUTTEXT", "").commit();
				}
			}
		});
		
		linearLayoutForFooterMenuBase.addView(deleteButton);
		
		
		inputText = new EditText(this);
		// The field takes the width left after two buttons and 20px of margins. Example: device
		// width 720 and button width 100 gives 720 - 200 - 20 = 500.
		inputText.setLayoutParams(new LayoutParams(MainActivity.WIDTH_FOR_DEVICE - (MainActivity.SIZE_FOR_FOOTER_MENU_SEND_BUTTON_WIDTH*2) - 20, MainActivity.SIZE_FOR_FOOTER_MENU_SEND_BUTTON_HEIGHT));
		inputText.setWidth(MainActivity.WIDTH_FOR_DEVICE - (MainActivity.SIZE_FOR_FOOTER_MENU_SEND_BUTTON_WIDTH*2) - 20);
		MarginLayoutParams lp1 = (MarginLayoutParams) inputText.getLayoutParams();
		lp1.setMargins(5, 5, 5, 5);
		inputText.setLayoutParams(lp1);
		inputText.setTextSize(16f);
		inputText.setHint("メッセージを入力してください");
		inputText.setTypeface(MainActivity.COMMON_FONT);
		// Restores any draft saved by backActivity; an empty or missing draft gives an empty
		// field.
		String savedString = pref.getString("INPUTTEXT", "");
		if(savedString != null && !savedString.equals("")) {
			inputText.setText(savedString);
		} else {
			inputText.setText("");
		}
		InputFilter[] inputFilters = new InputFilter[1];
		// Caps input at 300 characters. The watcher below turns the text red once it reaches that
		// limit, so red means further typing is dropped.
		inputFilters[0] = new InputFilter.LengthFilter(300);
		inputText.setFilters(inputFilters);
		
		inputText.setBackgroundResource(R.drawable.background_keyboard_inputtext);
		inputText.setTag(0);
		inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Hides the keyboard when the field loses focus.
				if(!hasFocus) {
					InputMethodManager imm = (InputMethodManager)getSystemService (Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		
		inputText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int tempColor;
				if(s.length() >= 300) {
					tempColor = Color.RED;
				} else {
					tempColor = Color.BLACK;
				}
				inputText.setTextColor(tempColor);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		linearLayoutForFooterMenuBase.addView(inputText);
		
		ImageView sendButton 	= new ImageView(this);
		sendButton.setLayoutParams(new LayoutParams(MainActivity.SIZE_FOR_FOOTER_MENU_SEND_BUTTON_WIDTH, MainActivity.SIZE_FOR_FOOTER_MENU_SEND_BUTTON_HEIGHT));
		MarginLayoutParams lp2 = (MarginLayoutParams) sendButton.getLayoutParams();
		lp2.setMargins(0, 5, 0, 5);
		sendButton.setLayoutParams(lp2);
		sendButton.setAdjustViewBounds(true);
		sendButton.setScaleType(ScaleType.FIT_XY);
		sendButton.setBackgroundResource(R.drawable.send_btn);
		sendButton.setTag(0);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// getText is cast to SpannableStringBuilder, the Editable an EditText returns.
				SpannableStringBuilder sb = (SpannableStringBuilder) inputText.getText();
				mCommentText = sb.toString();
				
				// Whitespace-only input is rejected with a toast. Otherwise mRequestKey is set to
				// 1 before sendComment, because requestConnection branches on it to build a post
				// instead of a fetch.
				if (!checkInputText(mCommentText)) {
					Toast toast = Toast.makeText(CorresChatActivity.this, "内容を入力してください", Toast.LENGTH_LONG);
					toast.show();
				} else {
					mRequestKey = 1;
					sendComment();
				}
			}
		});
		
		linearLayoutForFooterMenuBase.addView(sendButton);

		linearLayoutForFooterMenu.addView(linearLayoutForFooterMenuBase);
		
	}
	
	/**
	 * 入力テキストが空白以外の文字を含むか検証
	 * @param text
	 * @return
	 */
	public Boolean checkInputText (String text) {
		// Returns false for empty text, or for text made only of full-width spaces, ASCII spaces
		// and newlines. Example: " \n" strips to "", so the result is false. Tabs are not
		// stripped, so "\t" passes. The text must not be null.
		Boolean ret = true;
		if(text.length() <= 0) {
			ret = false;
		} else {
			text = text.replaceAll("　", "");
			text = text.replaceAll(" ", "");
			text = text.replaceAll("\n", "");
			if(text.length() <= 0) {
				ret = false;
			}
		}
		return ret;
	}
	
	
	/**
	 * 裏でメッセージを送信する
	 */
	public void sendComment () {
		
		// Preset to "0" so a failed request, which leaves the reply empty, shows the
		// communication-error toast. parseJson2 turns "" into "[]" and leaves this value
		// untouched.
		connectResult2 = "0";

		if(MainActivity.isConnected(getApplicationContext())) {

			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {

					// requestConnection runs on this worker thread; the spinner and all result
					// handling are posted to the UI thread before and after it.
					mHandler1.post(new Runnable() {
						@Override
						public void run() {
							mLoadingAnimationView.show();
						}
					});

					requestConnection();
					
					mHandler1.post(new Runnable() {
						@Override
						public void run() {
							mLoadingAnimationView.dismiss();
							
							InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
							
							// On "1" the draft is cleared, commentSendFlag is set and mRequestKey
							// goes back to 0. The reload that follows is a fetch, and on success
							// it sends the push.
							if(connectResult2.equals("1")) {

								mCommentText = "";
								inputText.getEditableText().clear();
								pref.edit().putString("INPUTTEXT", "").commit();
								
								Toast toast = Toast.makeText(CorresChatActivity.this, "メッセージを送信しました", Toast.LENGTH_LONG);
								toast.show();
								
								commentSendFlag = true;
								mRequestKey = 0;
								
								refreshForRoomItems();
								
							}  else if(connectResult2.equals("2")) {
								Toast toast = Toast.makeText(CorresChatActivity.this, "このスレッドはすでに削除されています", Toast.LENGTH_LONG);
								toast.show();

							} else if(connectResult2.equals("9")) {
								// 何もしない
							} else if(connectResult2.equals("0")) {
								
								Toast toast = Toast.makeText(CorresChatActivity.this, "通信エラーが発生しました。\n電波の良い場所で再度お試しください", Toast.LENGTH_LONG);
								toast.show();

							} else if(connectResult2.equals("M")) {

								Toast toast = Toast
										.makeText(
												CorresChatActivity.this,
												"現在、メンテナンス中のためご利用いただけません。サービスの再開、復旧、状況につきましては"
												+ "お手数ですが、設定画面の更新情報、障害情報よりご確認ください。大変ご迷惑をおかけしておりますが、今しばらくお待ちください。"
												+ "今後ともよろしくお願い申し上げます",
												Toast.LENGTH_LONG);
								toast.show();

								mStackRoomItems.clear();
								mChatRoomItems.clear();

							} else if(connectResult2.equals("U")) {

								Toast toast = Toast
										.makeText(
												CorresChatActivity.this,
												"お客様のアカウントは規約違反などの理由により停止させていただきました。"
												+ "異議申立てがある場合、設定画面よりお問い合わせください。"
												+ "お問い合わせに対する返信、承認をお約束するものではございませんので、あらかじめご了承くださいますようお願い申し上げます",
												Toast.LENGTH_LONG);
								toast.show();

								mStackRoomItems.clear();
								mChatRoomItems.clear();

							} else if(connectResult2.equals("Q")) {

								Toast toast = Toast
										.makeText(
												CorresChatActivity.this,
												"お客様のアカウントは退会済みです。"
												+ "当アカウントにて再度ご利用される場合、設定画面よりお問い合わせください。"
												+ "なお、お問い合わせに対する返信、諸手続きには少々お時間をいただく場合がございます。"
												+ "あらかじめてご了承くださいますようお願い申し上げます",
												Toast.LENGTH_LONG);
								toast.show();

								mStackRoomItems.clear();
								mChatRoomItems.clear();

							} else if(connectResult2.equals("YQ")) {
								Toast toast = Toast.makeText(CorresChatActivity.this, "お相手は退会済みです", Toast.LENGTH_LONG);
								toast.show();

								mStackRoomItems.clear();
								mChatRoomItems.clear();
							} else if(connectResult2.equals("YU")) {
								Toast toast = Toast.makeText(CorresChatActivity.this, "お相手は利用停止中です", Toast.LENGTH_LONG);
								toast.show();

								mStackRoomItems.clear();
								mChatRoomItems.clear();
							} else if(connectResult2.equals("YN")) {
								Toast toast = Toast.makeText(CorresChatActivity.this, "お相手は連絡禁止中です", Toast.LENGTH_LONG);
								toast.show();

								mStackRoomItems.clear();
								mChatRoomItems.clear();
							} else if(connectResult2.equals("YB")) {

								Toast toast = Toast.makeText(CorresChatActivity.this, "お相手にブロックされています", Toast.LENGTH_LONG);
								toast.show();

								mStackRoomItems.clear();
								mChatRoomItems.clear();
							}

							if (isLoading1) {
								stopLoading();
							}
						}
					});
				}
			});
			t.start();
		} else {
			// Offline, nothing is sent; the draft stays in the field and mRequestKey keeps its
			// current value.
			mLoadingAnimationView.dismiss();
			Toast toast = Toast.makeText(CorresChatActivity.this, "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_LONG);
			toast.show();
		}

	}

	/**
	 * pushを送る
	 */
	public void sendPushNotification () {
		
		// Sends a GET asking the server to notify the other party, on a separate thread. It is
		// skipped silently when offline.
		if(MainActivity.isConnected(getApplicationContext())) {
			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					String url;
					// The push recipient follows the same rule as to_id in requestConnection.
					if (receivedMainUserId.equals(pref.getString("USER_ID", ""))) {
						url = URL_PUSH_NOTIFICATION + "?request_id=2&option1=" + receivedCorresRoomId + "&option2=" + receivedToUserId;
					} else {
						url = URL_PUSH_NOTIFICATION + "?request_id=2&option1=" + receivedCorresRoomId + "&option2=" + receivedMainUserId;
					}
					HttpGet hg = new HttpGet(url);

					DefaultHttpClient dhclient = new DefaultHttpClient();

					try {
						HttpResponse res = dhclient.execute(hg);
						// Only a 200 body is logged; other statuses and exceptions are ignored
						// apart from printed traces.
						if (res.getStatusLine().getStatusCode() == 200) {
							Log.d("http response", EntityUtils.toString(res.getEntity(), "UTF-8"));
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// Shuts the client down on every path, since a new client is created per
						// call.
						dhclient.getConnectionManager().shutdown();
					}
				}
			});
			t.start();
		}
	}
	
	/**
	 * 内容再取得のために
	 */
	public void refreshForRoomItems () {
		
		// Empties the displayed list, adapter and stacked rows, rebinds the adapter, then loads
		// the whole thread again with the current mRequestKey.
		mChatRoomItems.clear();
		mAdapter1.clear();
		mStackRoomItems.clear();
		mListView1.setAdapter(mAdapter1);
		
		requestMoreRoomItems1();
	}
	
	public void requestMoreRoomItems1() {
		
		// Preset to "0"; a failed request leaves reply "", parseJson1 throws a JSONException that
		// is caught, and this value stays "0". A reply of "[]" also leaves it "0".
		connectResult1 = "0";

		if (MainActivity.isConnected(getApplicationContext())) {
			
			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {

					mHandler1.post(new Runnable() {
						@Override
						public void run() {
							mLoadingAnimationView.show();
						}
					});

					requestConnection();
					
					mHandler1.post(new Runnable() {
						@Override
						public void run() {
							
							mLoadingAnimationView.dismiss();
							
							if(connectResult1.equals("1")) {		// 一覧取得に成功
								
								/*
								 * メッセージを書き込んでいた場合プッシュ通知を送る
								 */
								if (commentSendFlag) {
									commentSendFlag = false;
									// The push goes out only after the post-send reload succeeds,
									// and the flag is cleared first so it fires once per send.
									sendPushNotification();
								}
								
								if (isRefresh1) {		// リロードの場合はじめにクリアする
									mChatRoomItems.clear();
									isRefresh1 = false;
								}
								
								// A full fetch copies every parsed row and jumps to the end so the
								// newest message shows.
								if(mRequestKey == 0) {		// 取得の場合
									CorresRoomItem item;
									
									for(int i = 0;i<mStackRoomItems.size();i++) {
										item = mStackRoomItems.get(i);
										mChatRoomItems.add(item);
									}
									
									mListView1.setSelection(mAdapter1.getCount());
								} else {					// 追加の場合
									CorresRoomItem item;
									
									// Otherwise only rows beyond what is shown are appended.
									// Example: 10 shown and 13 stacked copies indices 10 to 12,
									// then scrolls smoothly to the end.
									for(int i = mChatRoomItems.size();i<mStackRoomItems.size();i++) {
										item = mStackRoomItems.get(i);
										mChatRoomItems.add(item);
									}
									mListView1.smoothScrollToPosition(mAdapter1.getCount());
								}
								
							} else if(connectResult1.equals("2")) {
								Toast toast = Toast.makeText(CorresChatActivity.this, "このスレッドはすでに削除されています", Toast.LENGTH_LONG);
								toast.show();

								if (isRefresh1) {
									mChatRoomItems.clear();
									isRefresh1 = false;
								}

							} else if(connectResult1.equals("3")) {
								Toast toast = Toast.makeText(CorresChatActivity.this, "このスレッドはすでに削除されています", Toast.LENGTH_LONG);
								toast.show();

							} else if(connectResult1.equals("0")) {

								// On failure the stacked rows are dropped, while the displayed
								// list keeps its items.
								mStackRoomItems.clear();

							} else if(connectResult1.equals("M")) {

								Toast toast = Toast
										.makeText(
												CorresChatActivity.this,
												"現在、メンテナンス中のためご利用いただけません。サービスの再開、復旧、状況につきましては"
												+ "お手数ですが、設定画面の更新情報、障害情報よりご確認ください。大変ご迷惑をおかけしておりますが、今しばらくお待ちください。"
												+ "今後ともよろしくお願い申し上げます",
												Toast.LENGTH_LONG);
								toast.show();

								mStackRoomItems.clear();
								mChatRoomItems.clear();

							} else if(connectResult1.equals("U")) {

								Toast toast = Toast
										.makeText(
												CorresChatActivity.this,
												"お客様のアカウントは規約違反などの理由により停止させていただきました。"
												+ "異議申立てがある場合、設定画面よりお問い合わせください。"
												+ "お問い合わせに対する返信、承認をお約束するものではございませんので、あらかじめご了承くださいますようお願い申し上げます",
												Toast.LENGTH_LONG);
								toast.show();

								mStackRoomItems.clear();
								mChatRoomItems.clear();

							} else if(connectResult1.equals("Q")) {

								Toast toast = Toast
										.makeText(
												CorresChatActivity.this,
												"お客様のアカウントは退会済みです。"
												+ "当アカウントにて再度ご利用される場合、設定画面よりお問い合わせください。"
												+ "なお、お問い合わせに対する返信、諸手続きには少々お時間をいただく場合がございます。"
												+ "あらかじめてご了承くださいますようお願い申し上げます",
												Toast.LENGTH_LONG);
								toast.show();

								mStackRoomItems.clear();
								mChatRoomItems.clear();

							}

							if (isLoading1) {
								stopLoading();
							}
							
							// Redraws the visible rows after the lists have been changed in place.
							mListView1.invalidateViews();
						}
					});

				}
			});
			t.start();
			
		} else {
			mLoadingAnimationView.dismiss();
			Toast toast = Toast.makeText(CorresChatActivity.this, "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	/**
	 * mRequestKeyに応じてサーバーへリクエストし、結果をパースする
	 */
	public void requestConnection () {
		
		String result = "";
		
		DefaultHttpClient httpClient = null;
		
		mHttpPost = null;

		List<NameValuePair> post_params = new ArrayList<NameValuePair>();
		
		switch (mRequestKey) {
		case 0: // 取得
			
			mHttpPost = new HttpPost(URL_GET_CORRES_CHAT);
			post_params.add(new BasicNameValuePair("user_id", pref.getString("USER_ID", "")));
			post_params.add(new BasicNameValuePair("room_id", receivedCorresRoomId));
			
			break;
		case 1: // 書き込み
			
			mHttpPost = new HttpPost(URL_ADD_CORRES_CHAT);
			post_params.add(new BasicNameValuePair("from_id", pref.getString("USER_ID", "")));
			
			// The sender is always the stored USER_ID; the recipient is whichever thread member is
			// not the current user.
			if (receivedMainUserId.equals(pref.getString("USER_ID", ""))) {
				post_params.add(new BasicNameValuePair("to_id", receivedToUserId));
			} else {
				post_params.add(new BasicNameValuePair("to_id", receivedMainUserId));
			}
			
			post_params.add(new BasicNameValuePair("device_type", "Android"));
			post_params.add(new BasicNameValuePair("comment", mCommentText));
			post_params.add(new BasicNameValuePair("main_room_id", receivedMainRoomId));
			post_params.add(new BasicNameValuePair("corres_room_id", receivedCorresRoomId));
			
			break;
		case 2: // 最新取得
			
			mHttpPost = new HttpPost(URL_GET_CORRES_CHAT_LATEST);
			post_params.add(new BasicNameValuePair("user_id", pref.getString("USER_ID", "")));
			post_params.add(new BasicNameValuePair("room_id", receivedCorresRoomId));
			// Key 2 needs at least one displayed item: it asks only for messages after the last
			// item's time.
			CorresRoomItem thisCorresRoomItem = mChatRoomItems.get(mChatRoomItems.size() - 1);			// 最後にロードした一覧を取得する
			post_params.add(new BasicNameValuePair("last_time", (String) thisCorresRoomItem.getFromTime()));					// 最後のデータの作成日時
			
			break;
		default:
			break;
		}
		
		// Every request also carries the stored UUID.
		String uuid = pref.getString("UUID", "");
		post_params.add(new BasicNameValuePair("uuid", uuid));
		
		httpClient =  new DefaultHttpClient();

		try {

			mHttpPost.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));

			result = httpClient.execute(mHttpPost, new ResponseHandler<String>() {
				@Override
				public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {

					// Status 200 returns the body. 404 throws quietly. Any other status first
					// posts a short toast to the UI thread, since this handler runs on the worker
					// thread, then throws.
					switch (response.getStatusLine().getStatusCode()) {

					case 200:
						return EntityUtils.toString(response.getEntity(), "UTF-8");
					case 404:
						throw new ClientProtocolException("データないよ！");
					default:

						runOnUiThread(new Runnable() {
							public void run() {
								Toast toast = Toast.makeText(CorresChatActivity.this, "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_SHORT);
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
			// Parsing sits in finally so it runs even after an exception, with result still "".
			// The parse exceptions it can raise are caught here.
			httpClient.getConnectionManager().shutdown();
			try {
				switch (mRequestKey) {
				case 0: // 取得
					parseJson1(result);
					break;
				case 1: // 書き込み
					parseJson2(result);
					break;
				case 2: // 最新取得
					parseJson1(result);
					break;
				default:
					break;
				}
			
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
		// Aborts the request after the reply has been read, releasing it; mHttpPost itself stays
		// set.
		mHttpPost.abort();
		
	}
	
	/**
	 * Reads the stream line by line and joins the lines without their terminators. Example: "a\nb"
	 * becomes "ab". A read error returns what was read so far.
	 */
	public StringBuilder inputStreamToString(InputStream is) {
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
	
	/**
	 * Jsonのパース
	 * @param jsonResult
	 * @throws IOException
	 * @throws JSONException
	 */
	public void parseJson1 (String jsonResult) throws IOException, JSONException {
		
		CorresRoomItem		roomData;
		JSONObject			jsonObject;
		// Expects a JSON array of message objects; an empty string or non-array body throws
		// JSONException.
		JSONArray			jsonArray = new JSONArray(jsonResult);
		
		// A full fetch replaces the stacked rows with a fresh list; other keys append to the
		// existing list.
		if(mRequestKey == 0) {
			mStackRoomItems = null;
			mStackRoomItems = new ArrayList<CorresRoomItem>();
		}

		for(int i = 0; i < jsonArray.length(); i++) {
			jsonObject = jsonArray.getJSONObject(i);
			
			// Each element carries a result code, so the last element's code is the one left in
			// connectResult1.
			connectResult1 = jsonObject.getString("result");
			
			roomData = new CorresRoomItem();
			roomData.setRoomId(jsonObject.getString("room_id"));
			roomData.setMainRoomId(jsonObject.getString("main_room_id"));
			roomData.setMainUserId(jsonObject.getString("main_user_id"));
			roomData.setFromUserId(jsonObject.getString("from_id"));
			roomData.setFromUserName(jsonObject.getString("from_user_name"));
			roomData.setToUserId(jsonObject.getString("to_id"));
			roomData.setFromAge(jsonObject.getString("age"));
			roomData.setFromSex(jsonObject.getString("sex"));
			roomData.setFromArea(jsonObject.getString("area"));
			roomData.setFromComment(jsonObject.getString("comment"));
			// Every listed key must be present. A missing one throws and ends parsing, keeping the
			// rows already added.
			roomData.setFromTime(jsonObject.getString("time"));

			mStackRoomItems.add(roomData);
		}
	}
	
	/**
	 * Jsonのパース
	 * @param jsonResult
	 * @throws IOException
	 * @throws JSONException
	 */
	public void parseJson2 (String jsonResult) throws IOException, JSONException {
		
		JSONObject			jsonObject;
		// The post reply is a single object, wrapped in brackets so it parses as an array.
		// Example: {"result":"1","room_id":"5"} sets connectResult2 to "1" and connectRoomId to
		// "5". An empty reply becomes "[]" and changes nothing.
		JSONArray			jsonArray = new JSONArray("[" + jsonResult + "]");
		if(jsonArray == null || jsonArray.length() == 0) {

		} else {

			jsonObject			= jsonArray.getJSONObject(0);
			connectResult2		= jsonObject.getString("result");
			connectRoomId		= jsonObject.getString("room_id");
		}
	}
	
	/**
	 * ロード終了
	 */
	public void stopLoading () {
		// Clears isLoading1, which re-enables bottom tracking in the scroll listener.
		isLoading1 = false;
	}
	
	/**
	 * 前のアクティビティに戻る
	 */
	public void backActivity () {
		
		// Saves the current text as the draft that setupFooterMenu restores next time, then aborts
		// any request and dismisses the spinner before finishing with a slide-out animation.
		if(inputText != null) {
			SpannableStringBuilder sb = (SpannableStringBuilder) inputText.getText();
			pref.edit().putString("INPUTTEXT", sb.toString()).commit();
		}
		if (mHttpPost != null) {
			mHttpPost.abort();
		}

		if (mLoadingAnimationView != null) {
			mLoadingAnimationView.dismiss();
		}

		CorresChatActivity.this.finish();
    	overridePendingTransition(R.anim.slide_none, R.anim.slide_out_right);
		
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      return super.onKeyDown(keyCode, event);
    }

	/*
	 * 本体のボタンを押したらイベント発生
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back on key-down runs backActivity and returns false without calling the default
		// handler. Every other key and action falls through to default and reaches super.
		switch (event.getAction()) {
        case KeyEvent.ACTION_DOWN:
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                	backActivity();
                    return false;
            }
        default:
        	break;
		}
      return super.dispatchKeyEvent( event );
	}
	
}
