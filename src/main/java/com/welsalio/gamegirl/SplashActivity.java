/*
 * Shows the splash screen, then either registers a new account or checks for updates before moving
 * on to MainActivity. onCreate clears the stored device token, repairs the notification flags,
 * then calls checkFirstBoot. That method picks a path: a returning user with a stored USER_ID gets
 * the update request, and anyone else gets a fresh UUID and the new-account request; when offline,
 * either path only schedules the transition. The chosen request runs on a worker thread through
 * requestConnection, which posts the form and hands the body to parseJson1 to write results into
 * preferences. A UI-thread Handler then calls checkSettingDeviceTokenAndIntent. mRequestKey is
 * shared state that must be set before requestConnection runs, because both the endpoint choice
 * and the parsing branch read it.
 */
package com.welsalio.gamegirl;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.Window;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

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
 * スプラッシュ用クラス
 * 
 * 機能概要：
 * 最初の起動画面。UUIDの取得、端末IDの取得を行う。
 */


public class SplashActivity extends Activity {
	/* メンバ変数達 */
	private Context context;
	/**
	 * The "FUNCTION" preferences file that holds every value this screen persists: UUID, USER_ID,
	 * ID_NUMBER, the device token and the boot and push flags.
	 */
	private SharedPreferences pref;
	
	/* GCM受信用 */
	private String newDeviceToken	= "";
	private GoogleCloudMessaging gcm;
	
	/*　その他 */
	public static final String URL_CHK_UPDATE		= "https://gamegirl-api.example/0005_gamekanojo/check_update.php"; 		// アップデートURL
	public static final String URL_ADD_NEW_ACCOUNT	= "https://gamegirl-api.example/0005_gamekanojo/add_new_account.php"; 		// アカウント追加URL
	
	/* HTTPリクエストクライアント用 */
	public int mRequestKey = 0; // connectionメソッドで値を渡すようのキー
	public String connectResult1	= null;
	public HttpPost mHttpPost;
	public Handler mHandler1;	// 非同期用のhandler。別スレッドでの通信後、UIスレッドで続きの処理を行わせるため。
	public Handler mHandler2;	// 非同期用のhandler。別スレッドでの通信後、UIスレッドで続きの処理を行わせるため。
	
	/**
	 * onCreateメソッド
	 * 
	 * 作成概要：アクティビティの作成
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		
		/* すでに起動している通知を消す */
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(1);
		
		/* SharedPreferences */
		pref = getSharedPreferences("FUNCTION",MODE_PRIVATE);
		// Cleared on every launch, so PRE_DEVICE_TOKEN only holds a value once
		// registerInBackground succeeds during this run.
		pref.edit().putString("PRE_DEVICE_TOKEN", "").commit();	// デバイストークンの初期化
		
		// 初回の通知ONフラグがfalseの場合に共通設定を適用する
		if(!pref.getBoolean("SWITCH_NOTIF_FIRST", true)){
			pref.edit().putBoolean("SWITCH_NOTIF_FIRST", true).commit();
			pref.edit().putBoolean("SWITCH_NOTIF", true).commit();
		}
		
		/* 初回起動か */
		checkFirstBoot();
	}

	/**
	 * onStartメソッド
	 * 
	 * 作成概要：アクティビティの初期化
	 * 
	 */
	@Override
	public void onStart(){
		super.onStart();
	}
	
	/**
	 * checkFirstBootメソッド
	 * 
	 * 作成概要：初回起動かチェックする
	 * 
	 */
	public void checkFirstBoot(){
		// 初回起動のフラグがtrueの場合（2回目以降の起動の場合）
		if((pref.getBoolean("F_BOOT", false) == true) && (pref.getString("USER_ID", "").equals("")) == false
				&& pref.getString("USER_ID", "") != null) {
			// A returning user sends the update check only while online; offline it goes straight
			// to the delayed transition.
			if(isConnected(getApplicationContext())){
				requestUpdate();	//check_updateで最新情報を取得					
			}else{
				startActivity();	//　起動 
			}
			
		}else{
			// 初回起動ONして
			pref.edit().putBoolean("F_BOOT", true).commit();
			
			/* UUIDが空じゃないか */
			if((pref.getString("UUID", "").equals("")) == true || pref.getString("UUID", "") == null){
				// A UUID is generated only when none is stored, so the same value is kept across
				// launches and sent as "uuid" to the account endpoint.
				pref.edit().putString("UUID", UUID.randomUUID().toString()).commit();	// UUID取得
			}
			if(isConnected(getApplicationContext())){
				requestNewAccount(); // アカウント追加のリクエスト
			}else{
				startActivity();	//　起動
			}
		}
	}
	
	// スプラッシュハンドラー処理用メソッド
	public void startActivity(){
		// The Handler is created on the calling UI thread and runs splashHandler after 1000 ms, so
		// the splash stays visible for at least one second.
		Handler hdl = new Handler();
		hdl.postDelayed(new splashHandler(), 1000);
	}
	
	// ハンドラー系クラス
	class splashHandler implements Runnable {
		public void run() {
			/* mainactivityに遷移 */
			Intent intent = new Intent(getApplication(), MainActivity.class);
			// finish removes the splash from the back stack, so Back in MainActivity does not
			// return here.
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * checkSettingDeviceTokenAndIntentメソッド
	 * 
	 * 作成概要：デバイストークン設定して、メインアクティビティに遷移させる
	 * 
	 */
	public void checkSettingDeviceTokenAndIntent(){
		// Without a stored USER_ID, for example when the account request returned no result "1",
		// GCM registration is skipped.
		if((pref.getString("USER_ID", "").equals("")) || (pref.getString("USER_ID", "") == null)){
			startActivity();	// 起動 
		}else{
			/* プッシュ通知とか */
			// GCMから、 デバイクストークン取得
			context = getApplicationContext(); 
			gcm = GoogleCloudMessaging.getInstance(this);
			// startActivity is called without waiting for registration, so the token may be
			// written after MainActivity has already started.
			registerInBackground();
			startActivity();	// 起動 
		}
	}
	
	/**
	 * registerInBackgroundメソッド
	 * 
	 * 作成概要：GCMから、デバイストークンを取得する
	 * 
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				  String msg = "";
				  try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					// register blocks, which is why it runs in doInBackground; on IOException
					// neither PRE_DEVICE_TOKEN nor its flag is written, leaving the empty token
					// set in onCreate.
					String regid = gcm.register("YOUR_GCM_SENDER_ID");
					
					newDeviceToken = regid;
					
					pref.edit().putString("PRE_DEVICE_TOKEN", newDeviceToken).commit();	// デバイストークンの取得成功時
					pref.edit().putBoolean("PRE_DEVICE_TOKEN_FLAG", true).commit();
					
				  } catch (IOException ex) {
						ex.printStackTrace();
				  }
				  return msg;
			}
			@Override
			protected void onPostExecute(String msg) {}
		}.execute(null,null,null);
	}
	
	/**
	 * requestUpdateメソッド
	 * 
	 * 作成概要：アップデートのリクエスト
	 * 
	 */
	public void requestUpdate(){
		// Key 1 makes requestConnection post USER_ID to the update URL and makes parseJson1 read
		// the new1/new2 fields.
		mRequestKey = 1;// Http接続のキー
		connectResult1 = "0";// 実行結果の保存するする用の変数
		mHandler2 = null; //handlerの初期化
		// Created here on the UI thread so that the post from the worker thread runs
		// checkSettingDeviceTokenAndIntent back on the UI thread.
		mHandler2 = new Handler();
		if(isConnected(getApplicationContext())){ 
			new Thread(new Runnable(){
				public void run(){
					requestConnection(); // 共通リクエスト処理
					// Runs whatever the request outcome was, because requestConnection catches its
					// own exceptions.
					mHandler2.post(new Runnable(){
						public void run(){
							checkSettingDeviceTokenAndIntent(); // デバイストークン取得して、メインアクティビティに遷移させる
						}
					});
				}
			}).start();
		}
	}
	
	/**
	 * requestNewAccountメソッド
	 * 
	 * 作成概要：アカウント追加リクエスト
	 * 
	 */
	public void requestNewAccount(){
		// Key 0 makes requestConnection post the UUID and device type, and makes parseJson1 store
		// user_id, number and the current date.
		mRequestKey = 0;// Http接続のキー
		connectResult1 = "0";// 実行結果の保存するする用の変数
		mHandler1 = null; //handlerの初期化
		mHandler1 = new Handler();
		if(isConnected(getApplicationContext())){
			new Thread(new Runnable(){
				public void run(){
					requestConnection();	// 共通のリクエスト処理
					mHandler1.post(new Runnable(){
						public void run(){
							checkSettingDeviceTokenAndIntent(); // デバイストークン取得して、メインアクティビティに遷移させる
						}
					});
				}
			}).start();
		}
	}
	
	/**
	 * requestConnectionメソッド
	 * 
	 * 作成概要：HTTPリクエストを処理する
	 * 
	 */
	public void requestConnection(){
		mHttpPost = null;
		List<NameValuePair> post_params = new ArrayList<NameValuePair>();
		DefaultHttpClient httpClient = new DefaultHttpClient(); // HTTP接続のクライアント
		// mRequestKey decides both the endpoint and the form fields posted.
		switch(mRequestKey){
			case 0: // アカウント追加
				mHttpPost = new HttpPost(URL_ADD_NEW_ACCOUNT);
				post_params.add(new BasicNameValuePair("uuid",pref.getString("UUID", ""))); // UUID 
				post_params.add(new BasicNameValuePair("device_type","AGK")); 				// 端末種別
				break;
		
			case 1: // アップデート
				mHttpPost = new HttpPost(URL_CHK_UPDATE);
				post_params.add(new BasicNameValuePair("user_id",pref.getString("USER_ID", ""))); // ユーザID
				break;
				
			default:
				break;
		}
		String result = "";
		try {
			mHttpPost.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));
			ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
				public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
					// Only status 200 yields a body; 404 and every other status throw
					// ClientProtocolException, which is caught below, so result stays "".
					switch (response.getStatusLine().getStatusCode()) {
						case HttpStatus.SC_OK: // 200 成功
							return EntityUtils.toString(response.getEntity(), "UTF-8");
						case HttpStatus.SC_NOT_FOUND: // 404 ページがありません
							throw new ClientProtocolException("データないよ！");
						default: // それ以外
							throw new ClientProtocolException("なんか通信エラーでた");
					}
				}
			};
			result = httpClient.execute(mHttpPost, responseHandler);
		} catch (ClientProtocolException e) { // HTTPクライアントまわり
			e.printStackTrace();
		} catch (IOException e) { // 入出力まわり
			e.printStackTrace();
		} finally{
			// The finally block always shuts down the client and parses the result, even after a
			// failed request, in which case parseJson1 receives "".
			httpClient.getConnectionManager().shutdown();
			try {
				parseJson1(result);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
		mHttpPost.abort();
	}
	
	/**
	 * parsJson系メソッド
	 * 
	 * 作成概要：JSONファイルを渡して、ログイン処理
	 *
	 */
	public void parseJson1(String jsonResult) throws IOException,JSONException { 
		JSONArray jsonArray;
		JSONObject jsonObject;
		// The single response object is wrapped in brackets so it parses as a one-element array;
		// an empty result becomes "[]" with length 0, so no preference changes and connectResult1
		// stays "0".
		jsonArray = new JSONArray("[" + jsonResult + "]");

		if (jsonArray != null && jsonArray.length() != 0) {
			jsonObject = jsonArray.getJSONObject(0);
			connectResult1 = jsonObject.getString("result");
			
			// Only result "1" writes anything; a missing field throws JSONException, which
			// requestConnection catches and prints.
			if(connectResult1.equals("1")){	
				if(mRequestKey == 0){ // アカウント追加
					pref.edit().putString("USER_ID",jsonObject.getString("user_id")).commit();
					pref.edit().putString("ID_NUMBER",jsonObject.getString("number")).commit();
					
					//今の日付のやつ設定しとく
					Time time = new Time("Asia/Tokyo");
					time.setToNow(); // 現在の時間を設定
					
					// Time.month is zero-based, hence the +1: January is stored as 1, giving a
					// string of year, month and day joined with 年, 月 and 日.
					pref.edit().putString("USER_TIME",time.year+"年"+(time.month+1)+"月"+time.monthDay+"日"+"").commit(); // 日にちを放り込む
					
				}else if(mRequestKey == 1){	// アップデート
					// These push flags are only ever set to true here; nothing in this class
					// clears them.
					if(jsonObject.getString("new1").equals("Y")) {
						pref.edit().putBoolean("PUSH_FOR_MYCHATROOM",true).commit();	//　自分がチャットしているスレ
					}
				
					if(jsonObject.getString("new2").equals("Y")) {
						pref.edit().putBoolean("PUSH_FOR_MYCORRESROOM",true).commit();	//　自分が返信コメ打っているスレ
					}
				}
			}
		}
	}
	
	/**
	 * isConnectedメソッド
	 * 
	 * 作成概要：ネットに接続しているかどうかを確認
	 *
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Returns false when there is no active network at all, instead of dereferencing null.
		return ni != null ? cm.getActiveNetworkInfo().isConnected() : false;
	}
	
	/**
	 * onKeyDownメソッド
	 * 
	 * 作成概要：戻るキーを無効化
	 *
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the splash cannot be closed before the transition runs.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
