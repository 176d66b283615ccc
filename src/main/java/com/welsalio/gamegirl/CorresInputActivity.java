/*
 * Lets the user write a message to another user, restores an unsent draft, and posts the message
 * to a server that records it in a correspondence room. onCreate reads the recipient and room ids
 * from the intent, then builds the header, the send button and the input area in code. The send
 * button checks the text and calls addMainRoomItem, which runs requestConnection on a worker
 * thread and handles its outcome on the main thread through mHandler1. parseJson1 stores the
 * server's result code and room id in fields that both threads read. On success the draft is
 * cleared, the chat screen opens and a push request is sent; backActivity saves the draft and
 * aborts any pending post before finishing.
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class CorresInputActivity extends Activity {
	// フラグ
	public Boolean isLoading1 = false;
	
	/**
	 * Created in onCreate on the main thread, so runnables the worker thread posts to it run on
	 * the main thread, where views and toasts may be touched.
	 */
	public Handler mHandler1;
	/**
	 * Holds the latest send request so backActivity can abort it; requestConnection replaces it on
	 * each send.
	 */
	public HttpPost mHttpPost;
	
	/**
	 * Result code set by parseJson1; requestConnection resets it to "0" before each request, so a
	 * failed or empty reply is reported as a communication error.
	 */
	public String connectResult1 = null;
	/**
	 * Room id from the server reply, passed to the chat screen as CORRESROOMID after a successful
	 * send.
	 */
	public String connectRoomId = null;
	public TextView inputCountText = null;
	public EditText inputText = null;
	/**
	 * Text captured when send is tapped and read by the worker thread as the comment parameter; it
	 * is emptied after a successful send or a clear tap.
	 */
	public String mCommentText = null;
	
	private String mainRoomId = null;
	private String toUserId = null;
	/**
	 * Preferences file "FUNCTION", which holds USER_ID and UUID for requests and the
	 * INPUTTEXT_CORRES draft shared by the clear button, setupInputArea and backActivity.
	 */
	private SharedPreferences pref;

	public static final String URL_ADD_CORRES_ROOM = "https://api.example/0005_gamekanojo/add_corres_room.php";
	private static final String URL_PUSH_NOTIFICATION =
			"https://api.example/0005_gamekanojo/ApnsPHP-r100/request_push.php";
	/**
	 * Loading overlay shown while a send is in flight, dismissed by the result handler or by
	 * backActivity.
	 */
	ProgressBarAnimation mLoadingAnimationView;

	// オーバーライド：アクティビティ生成
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // タイトルを非表示にする
		setContentView(R.layout.activity_corres_input);
		
		// SharedPreferences読み込み
		pref = getSharedPreferences("FUNCTION", 0);
		
		// ロード画面初期化
		mLoadingAnimationView = new ProgressBarAnimation(this);

		// パラメーター受け取り
		Intent intent = getIntent();
		// Both extras are read as Serializable and cast to String; they go into the request and
		// are forwarded to the chat screen.
		toUserId = (String) intent.getSerializableExtra("TOUSERID");
		mainRoomId = (String) intent.getSerializableExtra("MAINROOMID");

		// ハンドラ設定
		mHandler1 = new Handler();
		
		// 画面部品設置
		setupHeaderMenu1();				// ヘッダー
		// pref must already be loaded here, because setupInputArea reads the draft from it and the
		// header's clear button writes to it.
		setupSendButtonArea();			// 送信ボタンエリア
		setupInputArea();				// 書き込みエリア

	}
	
	// イベント：背景クリック時
	public void onBackgroundClick(View v) {
		// Hides the soft keyboard for the tapped view's window; HIDE_NOT_ALWAYS leaves it open if
		// it was shown with a forced request.
		InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// ヘッダーメニューの作成
	public void setupHeaderMenu1() {
		
		// 中央エリア作成
		LinearLayout mLinearLayoutForHeaderMenuCenter1 = (LinearLayout)findViewById(R.id.input_menu_header_center1);
		mLinearLayoutForHeaderMenuCenter1.setBackgroundResource(R.drawable.header_main);  
		
		TextView titleText = new TextView(this);
		titleText.setTextSize(20);
		titleText.setTypeface(MainActivity.COMMON_FONT_B);
		titleText.setTextColor(Color.parseColor("#FFFFFF"));
		titleText.setLines(1);
		titleText.setText("連絡"); 
		mLinearLayoutForHeaderMenuCenter1.addView(titleText);

		// 左エリア作成
		LinearLayout linearLayoutForHeaderMenuLeft1 = (LinearLayout)findViewById(R.id.input_menu_header_left1);
		ImageView backImage = new ImageView(this);
		backImage.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
		backImage.setAdjustViewBounds(true);  
		backImage.setScaleType(ScaleType.FIT_CENTER);
		backImage.setBackgroundResource(R.drawable.bt_back); 

		// イベントリスナーを登録
		backImage.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// backActivity stores the current text as the draft before finishing, so leaving
				// by the back image keeps what was typed.
				backActivity();		// アクティビティ終了
			}
		});
		// The cast holds because the params were just set to LinearLayout.LayoutParams, a
		// MarginLayoutParams subclass; the margins are changed in place before the view is added.
		android.view.ViewGroup.MarginLayoutParams lp = (android.view.ViewGroup.MarginLayoutParams)backImage.getLayoutParams();
		lp.setMargins(5, 0, 0, 0);
		linearLayoutForHeaderMenuLeft1.addView(backImage);
		
		// 右エリア作成
		LinearLayout linearLayoutForHeaderMenuRight1 = (LinearLayout)findViewById(R.id.input_menu_header_right1);		
		ImageView clearImage = new ImageView(this);
		
		clearImage.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
		clearImage.setAdjustViewBounds(true);  
		clearImage.setScaleType(ScaleType.FIT_CENTER);
		clearImage.setBackgroundResource(R.drawable.keybord_clear); 
		
		clearImage.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Clears the captured text, the field and the stored draft together, so neither
				// backActivity nor a restart brings the text back; clearing the field also fires
				// the TextWatcher, which resets the counter to 0.
				if (inputText != null)
				{
					mCommentText = "";
					inputText.getEditableText().clear();
					pref.edit().putString("INPUTTEXT_CORRES", "").commit();
				}
			}
		});
		
		android.view.ViewGroup.MarginLayoutParams lp1 = (android.view.ViewGroup.MarginLayoutParams)clearImage.getLayoutParams();
		lp1.setMargins(0, 0, 5, 0);
		linearLayoutForHeaderMenuRight1.addView(clearImage);
	}
	
	// 送信ボタン部の作成
	public void setupSendButtonArea() {
		
		// 送信ボタンエリア作成
		LinearLayout linearLayoutForInputAreaLeft1 = (LinearLayout)findViewById(R.id.input_menu_sendview);
		
		ImageView keyboardHeaderImage1 = new ImageView(this);
		keyboardHeaderImage1.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
		keyboardHeaderImage1.setAdjustViewBounds(true);  
		keyboardHeaderImage1.setScaleType(ScaleType.FIT_CENTER);
		keyboardHeaderImage1.setBackgroundResource(R.drawable.keyboard_send);  //送信ボタン画像セット

		// イベントリスナーを登録
		keyboardHeaderImage1.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				// The cast relies on the EditText's Editable being a SpannableStringBuilder; the
				// string copy is what the worker thread will send.
				SpannableStringBuilder sb = (SpannableStringBuilder) inputText.getText();
				mCommentText = sb.toString();
				
				// Empty or whitespace-only text only gets a toast and no request is made.
				if (checkInputText(mCommentText) == false)
				{
					Toast toast=Toast.makeText(CorresInputActivity.this, "内容を入力してください", Toast.LENGTH_LONG);
					toast.show();
				}
				else
				{
				    addMainRoomItem();
				}
			}
		});
		android.view.ViewGroup.MarginLayoutParams lp = (android.view.ViewGroup.MarginLayoutParams)keyboardHeaderImage1.getLayoutParams();
		lp.setMargins(5, 5, 5, 5);
		linearLayoutForInputAreaLeft1.addView(keyboardHeaderImage1);
				
	}
	
	// 書き込みエリアの作成
	public void setupInputArea() {
		// 左エリア作成
		LinearLayout linearLayoutForInputAreaLeft1 = (LinearLayout)findViewById(R.id.input_area_base_left1);
		
		ImageView keyboardHeaderImage1 = new ImageView(this);
		keyboardHeaderImage1.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
		keyboardHeaderImage1.setAdjustViewBounds(true);  
		keyboardHeaderImage1.setScaleType(ScaleType.FIT_CENTER);
		keyboardHeaderImage1.setBackgroundResource(R.drawable.keyboard_header1); 
		android.view.ViewGroup.MarginLayoutParams lp = (android.view.ViewGroup.MarginLayoutParams)keyboardHeaderImage1.getLayoutParams();
		lp.setMargins(0, 0, 0, 5);
		linearLayoutForInputAreaLeft1.addView(keyboardHeaderImage1);
		
		// 右エリア作成
		LinearLayout linearLayoutForInputAreaRight1 = (LinearLayout)findViewById(R.id.input_area_base_right1);
		
		ImageView keyboardHeaderImageDummy = new ImageView(this);
		keyboardHeaderImageDummy.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
		keyboardHeaderImageDummy.setAdjustViewBounds(true);  
		keyboardHeaderImageDummy.setScaleType(ScaleType.FIT_CENTER);
		keyboardHeaderImageDummy.setBackgroundResource(R.drawable.keyboard_headerdum);  
		android.view.ViewGroup.MarginLayoutParams lp1 = (android.view.ViewGroup.MarginLayoutParams)keyboardHeaderImageDummy.getLayoutParams();
		lp1.setMargins(0, 5, 0, 0);
		linearLayoutForInputAreaRight1.addView(keyboardHeaderImageDummy);
		
		// 前回の入力文字列を取り出す
		String savedString = pref.getString("INPUTTEXT_CORRES", "");
		
		inputCountText = new TextView(this);
		inputCountText.setTextSize(16);
		inputCountText.setTypeface(MainActivity.COMMON_FONT);
		inputCountText.setTextColor(Color.parseColor("#FFFFFF"));
		inputCountText.setLines(1);
		// The counter starts from the restored draft, e.g. a 12-character draft shows "入力文字 12 /
		// 300"; with no saved draft the default "" gives 0.
		inputCountText.setText("入力文字 " + savedString.length() + " / 300"); 
		linearLayoutForInputAreaRight1.addView(inputCountText);
		
		// テキストエリア作成
		LinearLayout linearLayoutForInputAreaText = (LinearLayout)findViewById(R.id.input_area_base_text);
		
		inputText = new EditText(this);
		inputText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				MainActivity.HEIGHT_FOR_INPUTAREA));	
		inputText.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);  
		inputText.setPadding(30, 30, 30, 30);
		inputText.setTextSize(16); 
		inputText.setHint("連絡相手に送るメッセージを入力してください。\n(最大300文字まで)\n絵文字は2文字分使用されます。");
		inputText.setGravity(Gravity.TOP); 		// 上揃え
		inputText.setTypeface(MainActivity.COMMON_FONT);
		
		if (savedString == null || savedString.equals("") == true)
		{
			inputText.setText("");					
		}
		else
		{
			inputText.setText(savedString);		
		}
		
		// Caps the field at 300 UTF-16 chars, so typing or pasting past the cap is cut off; a
		// character outside the basic plane, such as many emoji, counts as two, matching the hint.
		InputFilter[] _inputFilter = { new InputFilter.LengthFilter(300) };
		inputText.setFilters(_inputFilter);
	
		inputText.setBackgroundResource(R.drawable.keyboard_inputarea);  
		inputText.setTag(0);
		
		// フォーカス変化イベント
		inputText.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus hides the keyboard, with the same call the background tap uses.
				if (hasFocus == false)
				{
					InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		
		// テキスト入力イベント
		inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	
            	// Counts UTF-16 chars, matching the length filter; e.g. 299 keeps the counter
            	// white and 300, the cap, turns it red.
            	int txtLength = s.length();
            	
            	inputCountText.setText("入力文字 " + Integer.toString(txtLength) + " / 300"); 
            	
	            int textColor;
	            if (txtLength >= 300) {
	            	textColor = 0xffff0000;
	            } 
	            else {
	            	textColor = 0xffffffff;
	            }
	            inputCountText.setTextColor(textColor);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
		
		linearLayoutForInputAreaText.addView(inputText);
		
		// 解説部作成
		LinearLayout linearLayoutForInputAreaLeft2 = (LinearLayout)findViewById(R.id.input_area_base_desc);
		TextView categoryText = new TextView(this);
		categoryText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		categoryText.setTextSize(20);
		categoryText.setTypeface(MainActivity.COMMON_FONT_B);
		categoryText.setTextColor(Color.parseColor("#FFFFFF"));
		categoryText.setText("相手が不快に思うようなメッセージは送信しないでください。\n" +
				"ただし、相手が連絡許可をしていない場合や相手にブロックされている場合、" +
				"メッセージは届きませんのでご了承ください。");
		categoryText.setGravity(Gravity.LEFT);
		categoryText.setPadding(20, 20, 20, 20);
		categoryText.setBackgroundColor(Color.parseColor("#666666"));
		linearLayoutForInputAreaLeft2.addView(categoryText);

	}	

	// 鯖に送信
	public void addMainRoomItem() {
		// Connectivity is checked before any thread starts; when offline only the overlay is
		// dismissed and a toast is shown.
		if (MainActivity.isConnected(getApplicationContext()) == true) {	
			// 書き込み部スレッド
			Thread thread1 = new Thread(new Runnable() {
				@Override
				public void run() {
					// 通信開始
					mHandler1.post(new Runnable() {
						@Override
						public void run() {
							mLoadingAnimationView.show();
						}
					});
					// Blocks the worker until the post and parsing finish, so connectResult1 and
					// connectRoomId are set before the result runnable is posted.
					requestConnection();
					mHandler1.post(new Runnable() {
						@Override
						public void run() {
							mLoadingAnimationView.dismiss();
							
							// connectResult1 is not null here because requestConnection assigns
							// "0" first; a code not matched below dismisses the overlay without
							// any message.
							if (connectResult1.equals("1"))
							{
								mCommentText = "";
								inputText.getEditableText().clear();
								pref.edit().putString("INPUTTEXT_CORRES", "").commit();
								
								Toast toast=Toast.makeText(CorresInputActivity.this, "メッセージを送信しました", Toast.LENGTH_LONG);
								toast.show();
								
								// アクティビティ終了
								backActivity();
								
								// 画面遷移
								Intent intent = new Intent(CorresInputActivity.this, CorresChatActivity.class);
								
								// backActivity above has already saved the now-empty field as the
								// draft and called finish; the chat screen still starts from this
								// activity, with the room id from the reply and the ids from the
								// intent.
								intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			            		
								intent.putExtra("CORRESROOMID", connectRoomId);
								intent.putExtra("MAINUSERID", pref.getString("USER_ID", ""));
								intent.putExtra("TOUSERID", toUserId);
								intent.putExtra("MAINROOMID", mainRoomId);
								
								startActivity(intent);
				                // After the transition is set, sendPushNotification starts its own
				                // thread to request a push for the recipient.
				                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_none);
								
								// プッシュ通知送信
								sendPushNotification();
							} else if (connectResult1.equals("0")) {
								// "0" also covers network errors, non-200 replies and unparsable
								// bodies, because those leave the value requestConnection reset.
								Toast toast=Toast.makeText(CorresInputActivity.this, "通信エラーが発生しました。\n電波の良い場所で再度お試しください", Toast.LENGTH_LONG);
								toast.show();
							}
							else if (connectResult1.equals("M")) {
								// "M", "U" and "Q" report a server or own-account state; the "Y"
								// codes below report the recipient's state or a block.
								Toast toast=Toast.makeText(CorresInputActivity.this, "現在、メンテナンス中のためご利用いただけません。サービスの再開、復旧、状況につきましてはお手数ですが、設定画面の更新情報、障害情報よりご確認ください。大変ご迷惑をおかけしておりますが、今しばらくお待ちください。今後ともよろしくお願い申し上げます", Toast.LENGTH_LONG);
								toast.show();
							}
			            	else if (connectResult1.equals("U")) {
			            		Toast toast=Toast.makeText(CorresInputActivity.this, "お客様のアカウントは規約違反などの理由により停止させていただきました。異議申立てがある場合、設定画面よりお問い合わせください。お問い合わせに対する返信、承認をお約束するものではございませんので、あらかじめご了承くださいますようお願い申し上げます", Toast.LENGTH_LONG);
								toast.show(); 
			            	}
			            	else if (connectResult1.equals("Q")) {
			            		Toast toast=Toast.makeText(CorresInputActivity.this, "お客様のアカウントは退会済みです。当アカウントにて再度ご利用される場合、設定画面よりお問い合わせください。なお、お問い合わせに対する返信、諸手続きには少々お時間をいただく場合がございます。あらかじめてご了承くださいますようお願い申し上げます", Toast.LENGTH_LONG);
								toast.show(); 
			            	}
			            	else if (connectResult1.equals("YQ")) {
								Toast toast=Toast.makeText(CorresInputActivity.this, "お相手は退会済みです", Toast.LENGTH_LONG);
								toast.show();
							}
			            	else if (connectResult1.equals("YU")) {
								Toast toast=Toast.makeText(CorresInputActivity.this, "お相手は利用停止中です", Toast.LENGTH_LONG);
								toast.show();
							}
			            	else if (connectResult1.equals("YN")) {
								Toast toast=Toast.makeText(CorresInputActivity.this, "お相手は連絡禁止中です", Toast.LENGTH_LONG);
								toast.show();
							}
							else if (connectResult1.equals("YB")) {
								Toast toast=Toast.makeText(CorresInputActivity.this, "お相手にブロックされています", Toast.LENGTH_LONG);
								toast.show();
							}
							
							// stopLoading only clears the flag.
							if (isLoading1 == true) {
								stopLoading();
							}
						}
					});
				}
			});
			thread1.start();
		}
		else {
			mLoadingAnimationView.dismiss();
			Toast toast=Toast.makeText(CorresInputActivity.this, "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_LONG);
			toast.show();
		}
	}

	
	// 鯖に送信する
	public void requestConnection() {
		// Any failure below leaves this "0" for the result handler on the main thread.
		connectResult1 = "0";
		mHttpPost = null;
		
		List<NameValuePair> post_params = new ArrayList<NameValuePair>();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		mHttpPost = new HttpPost(URL_ADD_CORRES_ROOM); // URLからHttpPostのインスタンスを生成

		// 変数をセット
		post_params.add(new BasicNameValuePair("from_id", pref.getString("USER_ID", "")));
		post_params.add(new BasicNameValuePair("to_id", toUserId));
		post_params.add(new BasicNameValuePair("main_room_id", mainRoomId));
		post_params.add(new BasicNameValuePair("device_type", "Android"));
		post_params.add(new BasicNameValuePair("comment", mCommentText));
		// Sent form-encoded as UTF-8: the sender from USER_ID, the recipient and main room from
		// the intent, the captured comment, and the stored UUID.
		post_params.add(new BasicNameValuePair("uuid", pref.getString("UUID", "")));
		
		String result = "";
		try {
			mHttpPost.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8")); // 送信パラメータをセット
			// The handler returns the body only for status 200; 404 throws, and any other code
			// shows a short toast through runOnUiThread and then throws.
			result = httpClient.execute(mHttpPost, new ResponseHandler<String>() {
	            @Override
	            public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {

	            	switch (response.getStatusLine().getStatusCode()) {
	            	case 200:
	                    break;
	            	case 404:
	            		throw new ClientProtocolException("データないよ！");
	            	default:
	            		runOnUiThread(new Runnable() {
	            			public void run() {
	            				Toast toast=Toast.makeText(CorresInputActivity.this, "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_SHORT);
	            				toast.show();
	            			}
	            		});
						throw new ClientProtocolException("なんか通信エラーでた");
	            	}
	                // 正常な場合のみ処理が行われる
	            	return EntityUtils.toString(response.getEntity(), "UTF-8");
	            }
	        });
		} catch (ClientProtocolException e) {
			// Exceptions are only printed, so result stays "".
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown(); 
			try {
				// Runs even after a failure; with result "" parseJson1 parses "[]", finds no
				// element, and connectResult1 stays "0"; a body that is not JSON throws
				// JSONException, which is printed and likewise leaves "0".
				parseJson1(result);
			} catch (IOException e) {
				e.printStackTrace();
			} 	catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mHttpPost.abort();
	}
	
	
	/**
	 * Reads the stream line by line and joins the lines without separators, so "a\nb" becomes
	 * "ab"; an IOException stops reading and returns what was read so far.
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
	
	// jsonメッセージ解析
	public void parseJson1 (String jsonResult) throws IOException, JSONException {
		// Wrapping the body in brackets turns one object into a one-element array, e.g.
		// {"result":"1","room_id":"5"} gives an array of length 1; an empty body gives length 0
		// and nothing is read.
		JSONArray jsonArray = new JSONArray("[" + jsonResult + "]");
		JSONObject jsonObject = null;
	
		if (jsonArray != null && jsonArray.length() != 0)
		{
			jsonObject = jsonArray.getJSONObject(0);
			// result is stored before room_id is read, so a reply without room_id throws
			// JSONException after connectResult1 has already changed.
			connectResult1 = jsonObject.getString("result");
			connectRoomId = jsonObject.getString("room_id");
		}
	}
	
	// ロード終了
	public void stopLoading() {
		isLoading1 = false;
	}
	
	// 書き込みエリアの内容が正当かチェックする
	public Boolean checkInputText(String text) {
		
		Boolean ret = true;
		
		// 文字数チェック
		if (text.length() <= 0) {
			ret = false;
		}
		
		// 無効な文字列を削除
		String checkedText = text.replaceAll("　","").replaceAll(" ", "").replaceAll("\n", "");
		
		// 文字列が空じゃないか
		if (checkedText.length() <= 0) {
			ret = false;
		}
		
		return ret;
	}
	
	// プッシュ通知
	public void sendPushNotification() {
		if (MainActivity.isConnected(getApplicationContext()) == true) {	
			// プッシュ通知スレッド
			Thread thread1 = new Thread(new Runnable() {
				@Override
				public void run() {
					// プッシュリクエスト送信
					String url = URL_PUSH_NOTIFICATION+ "?" + "request_id=2" + "&" + "option1=" + mainRoomId + "&" + "option2=" + toUserId;
					HttpGet hg = new HttpGet(url);
			    	DefaultHttpClient dhclient = new DefaultHttpClient();
			    	
			    	try {
			        	HttpResponse res = dhclient.execute(hg);
	
			    		// Only a 200 reply's body is logged; other statuses and exceptions have no
			    		// effect on the screen.
			    		if(res.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			    			Log.d("http response",(EntityUtils.toString(res.getEntity(), "UTF-8")));
			        	}
			    	} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// The client is shut down whether or not the request succeeded.
						dhclient.getConnectionManager().shutdown();
					}
				}
				
			});
			thread1.start();
		}
	}
	

	// 戻るボタン
	public void backActivity() {
		// 入力中の内容を一時保存する
		if (inputText != null)
		{
			SpannableStringBuilder sb = (SpannableStringBuilder) inputText.getText();
			// The field is saved as the draft every time the screen is left, including after a
			// successful send, when it has just been cleared.
			pref.edit().putString("INPUTTEXT_CORRES", sb.toString()).commit();
		}
		
		if (mHttpPost != null)
		{
			// Aborting stops a post that is still in flight if the user leaves mid-send.
			mHttpPost.abort();
		}
		
		if (mLoadingAnimationView != null)
		{
			mLoadingAnimationView.dismiss();
		}
		
		finish();
		// Plays the slide-out animation for this screen as it finishes.
		overridePendingTransition(R.anim.slide_none, R.anim.slide_out_bottom);
	}

	
	// オーバーライド：BackKey
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Passes straight through; a back key down is intercepted in dispatchKeyEvent and does not
		// reach this method.
		return super.onKeyDown(keyCode, event); 
	}
	
	// オーバーライド：BackKeyタップ検出
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK: // 「戻る」キーが押された場合

				// Back key down saves the draft and finishes here, and returning false without
				// calling super keeps the default key handling from seeing that event.
				backActivity();
				return false;
			}
		}
		
		return super.dispatchKeyEvent(event);
	}
}
