/*
 * Shows the user's block list from the server and removes an entry after the user confirms a tap
 * on it. onCreate builds the header and list, then requestBlockItems1 starts a worker thread that
 * runs requestConnection. requestConnection picks the list or delete POST from mRequestKey, and
 * parseJson1 or parseJson2 leave a result code in connectResult1 and rows in mStackItems. A
 * runnable posted to mHandler1 then applies that code on the UI thread. These fields are written
 * on the worker thread and read on the UI thread, and onItemClick must set mRequestKey and
 * mSavedPosition before the request starts.
 */
package com.welsalio.gamegirl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsalio.gamegirl.utility.BlockListAdapter;
import com.welsalio.gamegirl.utility.BlockListItem;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 設定項目のブロックリスト画面
 */
public class BlockListActivity extends Activity implements AdapterView.OnItemClickListener {

	/** 接続先 */
	private static final String URL_GET_BLOCK_LIST = "https://server.example/0005_gamekanojo/get_user_info_blocklist.php";
	private static final String URL_DELETE_BLOCK_LIST = "https://server.example/0005_gamekanojo/mod_user_info_blocklist.php";

	// イベント用のハンドラー
	private Handler mHandler1;

	/** 設定ファイルのデータ参照クラス */
	private SharedPreferences pref;

	private ListView mListView1 = null;
	
	/** ロードフラグ */
	private Boolean isLoading1 = false;

	/** 接続結果処理のフラグ */
	private String connectResult1 = null;

	private BlockListAdapter mAdapter1 = null;

	/** 通信処理で使用。リクエストの種類一覧をまとめる */
	private int mRequestKey = 0;

	/**
	 * Index of the row tapped in onItemClick. The delete request reads block_id from mItems at
	 * this index and the UI step removes that same index, so mItems must not change between the
	 * tap and the response.
	 */
	private int mSavedPosition = 0;

	/** ロード中アニメーション */
	ProgressBarAnimation mLoadingAnimationView;

	/** リクエスト送信するPOSTクライアントインスタンス */
    public HttpPost mHttpPost;

	/** 一時格納の受け皿 */
	ArrayList<BlockListItem> mStackItems = new ArrayList<BlockListItem>();
	/**
	 * Rows shown by the list. The adapter holds this same list, so changes here appear after
	 * notifyDataSetChanged or invalidateViews.
	 */
	ArrayList<BlockListItem> mItems;

	/**
	* the method called when your Activity is created.
	*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_blocklist);

		// 設定ファイルのインスタンス
		pref = getSharedPreferences("FUNCTION", Context.MODE_PRIVATE);

		mLoadingAnimationView = new ProgressBarAnimation(this);

		// 自前のタイトルバーの実装
		this.setupHeaderMenu1();
		
		// リストビューの設定
		this.setupListView();

		// ページ読み込み
		this.requestBlockItems1();
	}

	/**
	 * Builds the custom title bar: a white one-line title in the center container, and a back
	 * image in the left container whose tap runs backActivity.
	 */
	public void setupHeaderMenu1() {

		LinearLayout linearLayoutForSubHeader = (LinearLayout) findViewById(R.id.menu_header_center1);
		linearLayoutForSubHeader.setBackgroundResource(R.drawable.header_main);
		TextView titleText = new TextView(this);
		titleText.setTextSize(20.0f);
		titleText.setTypeface(MainActivity.COMMON_FONT_B);
		titleText.setTextColor(Color.parseColor("#FFFFFF"));
		titleText.setLines(1);
		titleText.setText("ブロックリスト");
		linearLayoutForSubHeader.addView(titleText);
		
		LinearLayout linearLayoutForHeaderMenuLeft1 = (LinearLayout) findViewById(R.id.menu_header_left1);
		ImageView backImage = new ImageView(this);
		backImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		backImage.setAdjustViewBounds(true);
		backImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		backImage.setBackgroundResource(R.drawable.bt_back);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backActivity();
			}
		});
		((ViewGroup.MarginLayoutParams) backImage.getLayoutParams()).setMargins(5, 0, 0, 0);
		// The margin cast above works because the LinearLayout.LayoutParams set on the image
		// extend MarginLayoutParams; it gives a 5-pixel left margin.
		linearLayoutForHeaderMenuLeft1.addView(backImage);
	}

	/**
	 * The Handler is created on the UI thread, so runnables the worker posts to it run there.
	 * onCreate calls this before requestBlockItems1, which needs mHandler1 and mItems.
	 */
	public void setupListView() {

		mHandler1 = new Handler();

		mItems = new ArrayList<BlockListItem>();
		mAdapter1 = new BlockListAdapter(this, mItems);

		mListView1 = (ListView) findViewById(R.id.listview1);
		mListView1.setAdapter(mAdapter1);
		mListView1.setOnItemClickListener(this);
	}

	/**
	 * Runs on the worker thread. It builds one POST whose URL and fields depend on mRequestKey (0
	 * fetches the list, 1 deletes the row at mSavedPosition), sends it, and hands the body to the
	 * matching parser.
	 */
	public void requestConnection() {

		// "0" is the code the UI step reports as a network error. It stays unless parsing replaces
		// it, so a thrown request and an unparsable body both end as "0".
		connectResult1 = "0";
		mHttpPost = null;
		// 接続に必要なPOSTパラメータの設定
		List<NameValuePair> post_params = new ArrayList<NameValuePair>();
		DefaultHttpClient httpClient = new DefaultHttpClient();

		switch (mRequestKey) {

		// case 0は一覧取得用
			case 0 :
			
				mHttpPost = new HttpPost(URL_GET_BLOCK_LIST);
				post_params.add(new BasicNameValuePair("user_id", pref.getString("USER_ID", "")));
				break;

			case 1 : // case 1は削除用(MOD)
				mHttpPost = new HttpPost(URL_DELETE_BLOCK_LIST);
				post_params.add(new BasicNameValuePair("user_id", pref.getString("USER_ID", "")));
				// block_id comes from the row saved in onItemClick.
				BlockListItem thisBlockItem = mItems.get(mSavedPosition);
				post_params.add(new BasicNameValuePair("block_id", thisBlockItem.userId));
		}

		// Every request also carries the stored UUID. A missing preference sends an empty string,
		// as a missing USER_ID does above.
		post_params.add(new BasicNameValuePair("uuid", pref.getString("UUID", "")));

		String result = "";
		try {

			// リクエストパラメータをセット
			mHttpPost.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));
			// レスポンスを受け取るハンドラーを指定
			result = httpClient.execute(mHttpPost, new ResponseHandler<String>() {
				@Override
				public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
					// A 200 response returns the body. Any other status throws out of execute, so
					// result keeps its initial "" and connectResult1 its initial "0".
					switch (response.getStatusLine().getStatusCode()) {
						// 正常終了
						case HttpStatus.SC_OK :
							return EntityUtils.toString(response.getEntity(), "UTF-8");
						// A 404 throws without a toast, unlike the other non-200 codes.
						case HttpStatus.SC_NOT_FOUND :
							throw new ClientProtocolException("データないよ！");
						default :
							// handleResponse runs on the worker thread, so the toast is posted to
							// the UI thread.
							runOnUiThread(new Runnable() {
								public void run() {
									Toast toast = Toast.makeText(BlockListActivity.this,
											"ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_SHORT);
									toast.show();
								}
							});
							throw new ClientProtocolException("なんか通信エラーでた"); // 処理中断
					}
				}
			});

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			// The finally block releases the connection, then parses even after a failure, using
			// whatever result holds.
			httpClient.getConnectionManager().shutdown();

			try {
				switch (mRequestKey) {
					case 0 :
						// After a failure result is "", and new JSONArray("") throws a
						// JSONException that is caught below, so connectResult1 stays "0".
						this.parseJson1(result);
						break;
					case 1 :
						this.parseJson2(result);
						break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mHttpPost.abort();
	}

	/**
	 * Reads the stream line by line and joins the lines with no separator, so "a\nb" becomes "ab".
	 * A read error ends the loop and returns what was read so far.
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
	 * Parses a list response: a JSON array of objects with result, block_id and block_name. For
	 * example, [{"result":"1","block_id":"7","block_name":"x"},{"result":"M"}] stages one item and
	 * leaves connectResult1 as "M".
	 */
	public void parseJson1(String jsonResult) throws IOException, JSONException {

		JSONArray jsonArray = new JSONArray(jsonResult);

		// Each call starts a fresh list, so rows from an earlier fetch are not staged twice.
		mStackItems = null;
		mStackItems = new ArrayList<BlockListItem>();
		this.connectResult1 = "9";

		for (int i = 0; i < jsonArray.length(); i++) {

			JSONObject jsonObject = jsonArray.getJSONObject(i);
			this.connectResult1 = jsonObject.getString("result");
			if (connectResult1.equals("1")) {

				BlockListItem blockUserId = new BlockListItem(jsonObject.getString("block_id"), jsonObject
						.getString("block_name"));
				mStackItems.add(blockUserId);

			} else {
				// The first element whose result is not "1" stops parsing and leaves its code in
				// connectResult1 for the UI step. An empty array leaves "9", as for no entries.
				break;
			}
		}
	}

	/**
	 * Parses a delete response, which is a single JSON object. Wrapping it in brackets makes a
	 * one-element array, so {"result":"1"} becomes [{"result":"1"}] and sets "1". An empty body
	 * gives [] and leaves "0".
	 */
	public void parseJson2(String jsonResult) throws IOException, JSONException {

		jsonResult = "[" + jsonResult + "]";
		JSONArray jsonArray = new JSONArray(jsonResult);

		if (jsonArray != null && jsonArray.length() != 0) {
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			this.connectResult1 = jsonObject.getString("result");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Switches the next request to deletion; requestConnection and the UI step both read
		// mRequestKey.
		mRequestKey = 1; // ブロック解除用
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("確認");

		mSavedPosition = position;
		BlockListItem thisBlockItem = mItems.get(mSavedPosition);

		// A row with no name shows as 名無しさん here and in the later toast.
		if (thisBlockItem.userName != null && !(thisBlockItem.userName.equals(""))) {
			alertDialogBuilder.setMessage(thisBlockItem.userName + " さんをブロックリストから削除します。よろしいですか？");
		} else {
			alertDialogBuilder.setMessage("名無しさんをブロックリストから削除します。よろしいですか？");
		}

		// "No" closes the dialog without a request; only "Yes" sends the delete.
		alertDialogBuilder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialogBuilder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestBlockItems1();
			}
		});
		alertDialogBuilder.setCancelable(true);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Shows the loading dialog, runs requestConnection off the UI thread, then applies
	 * connectResult1 on the UI thread. Without a connection nothing is sent and only a toast
	 * appears.
	 */
	public void requestBlockItems1() {

		if (MainActivity.isConnected(getApplicationContext())) {

			// ワーカースレッドで通信処理を行う
			new Thread(new Runnable() {
				@Override
				public void run() {

					// Posted rather than called directly because this code runs on the worker
					// thread, so the dialog may appear after the request has begun.
					mHandler1.post(new Runnable() {
						@Override
						public void run() {
							// アニメーションの表示
							mLoadingAnimationView.show();
						}
					});

					requestConnection();

					// ワーカースレッドからUIスレッドへの処理の依頼
					mHandler1.post(new Runnable() {
						@Override
						public void run() {

							mLoadingAnimationView.dismiss();
							
							// Codes handled: "1" success, "9" parseJson1's default for an empty
							// array or a server code, "0" network or parse failure, "M"
							// maintenance, "U" suspended account, "Q" withdrawn account. Any other
							// code changes only the redraw.
							if (connectResult1.equals("1")) {

								// A list fetch appends the staged rows to mItems rather than
								// replacing them.
								if (mRequestKey == 0) {

									for (int i = 0; i < mStackItems.size(); i++) {
										mItems.add(mStackItems.get(i));
									}
								} else {
									BlockListItem thisBlockItem = mItems.get(mSavedPosition);
									Toast toast;
									if (thisBlockItem.userName != null && !(thisBlockItem.userName.equals(""))) {
										toast = Toast.makeText(BlockListActivity.this, thisBlockItem.userName
												+ " さんをブロックリストから削除しました", Toast.LENGTH_LONG);
									} else {
										toast = Toast.makeText(BlockListActivity.this, "名無しさん をブロックリストから削除しました",
												Toast.LENGTH_LONG);
									}
									toast.show();

									// mStackItems holds the same rows as mItems unless an error
									// cleared it, so the row itself is removed from it.
									mItems.remove(mSavedPosition);
									mAdapter1.notifyDataSetChanged();
									mStackItems.remove(thisBlockItem);
								}
							} else if (connectResult1.equals("9")) {
								// On the first fetch mItems is empty, so "9" does nothing. With
								// rows present, "9" is handled like a successful delete of the
								// saved row.
								if (mItems.size() > 0) {

									BlockListItem thisBlockItem = mItems.get(mSavedPosition);
									Toast toast;
									if (thisBlockItem.userName != null && !(thisBlockItem.userName.equals(""))) {
										toast = Toast.makeText(BlockListActivity.this, thisBlockItem.userName
												+ " さんをブロックリストから削除しました", Toast.LENGTH_LONG);
									} else {
										toast = Toast.makeText(BlockListActivity.this, "名無しさん をブロックリストから削除しました",
												Toast.LENGTH_LONG);
									}
									toast.show();

									mItems.remove(mSavedPosition);
									mAdapter1.notifyDataSetChanged();
									mStackItems.remove(thisBlockItem);
								}
							} else if (connectResult1.equals("0")) {
								// 通信エラー
								Toast toast = Toast.makeText(BlockListActivity.this,
										"" + "通信エラーが発生しました。\n電波の良い場所で再度お試しください", Toast.LENGTH_LONG);
								toast.show();
								// 一時保管済みの抽出後のデータを破棄する
								mStackItems.clear();
							} else if (connectResult1.equals("M")) {
								// メンテナンスの場合
								Toast toast = Toast.makeText(
										BlockListActivity.this,
										"現在、メンテナンス中のためご利用いただけません。サービスの再開、復旧、状況につきましては"
												+ "お手数ですが、設定画面の更新情報、障害情報よりご確認ください。"
												+ "大変ご迷惑をおかけしております。今しばらくお待ちください。今後ともよろしくお願い申し上げます",
										Toast.LENGTH_LONG);
								toast.show();
								// 一時保管済みの抽出後のデータを破棄する
								mStackItems.clear();
								mItems.clear();
							} else if (connectResult1.equals("U")) {
								// アカウント停止の場合
								Toast toast = Toast
										.makeText(
												BlockListActivity.this,
												"お客様のアカウントは規約違反などの理由により停止させていただきました。異議申立てがある場合、設定画面よりお問い合わせください。お問い合わせに対する返信、承認をお約束するものではございませんので、あらかじめご了承くださいますようお願い申し上げます",
												Toast.LENGTH_LONG);
								toast.show();
								// 一時保管済みの抽出後のデータを破棄する
								mStackItems.clear();
								mItems.clear();
							} else if (connectResult1.equals("Q")) {
								// 退会済みアカウントの場合
								Toast toast = Toast
										.makeText(
												BlockListActivity.this,
												"お客様のアカウントは退会済みです。当アカウントにて再度ご利用される場合、設定画面よりお問い合わせください。なお、お問い合わせに対する返信、諸手続きには少々お時間をいただく場合がございます。あらかじめてご了承くださいますようお願い申し上げます",
												Toast.LENGTH_LONG);
								toast.show();

								// 一時保管済みの抽出後のデータを破棄する
								mStackItems.clear();
								mItems.clear();
							}
							
							if (isLoading1) {
								stopLoading();
							}
							// Redraws the rows. This also shows the lists cleared by the M, U and
							// Q branches, which do not call notifyDataSetChanged.
							mListView1.invalidateViews();
						}
					});
				}
			}).start();

		} else {
			mLoadingAnimationView.dismiss();
			Toast toast = Toast.makeText(this, "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	* ローディングの停止
	*/
	public void stopLoading() {
		isLoading1 = false;
	}

	/**
	* backActivity
	* 「戻る」ボタン押下時に、ロード中アニメーションダイアログの解放、通信処理キャンセル。
	*/
	public void backActivity() {
		// Aborts the POST the worker may still be running before the screen closes.
		if (mHttpPost != null) {
			mHttpPost.abort();
		}
		if (mLoadingAnimationView != null) {
			mLoadingAnimationView.dismiss();
		}
		finish();
		// Follows finish so the screen leaves by sliding out to the bottom instead of using the
		// default exit transition.
		overridePendingTransition(R.anim.slide_none, R.anim.slide_out_bottom);
	}
	

	/**
	 * onKeyDown
	 * 
	 * @param keyCode
	 * @param event
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		int Action = event.getAction();

		if (Action == KeyEvent.ACTION_DOWN) {

			int key = event.getKeyCode();

			switch (key) {

			// 「戻る」キー押下時
				case KeyEvent.KEYCODE_BACK :
					// Returning false without calling super keeps the back key-down from default
					// handling, since backActivity closes the screen itself. Other keys and
					// actions still go to super.
					this.backActivity();
					return false;
			}
		}

		return super.dispatchKeyEvent(event);
	}
}
