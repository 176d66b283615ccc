/*
 * Shows notices fetched from the URL passed in the launching intent as an expandable list, where
 * each group row shows a title and time and its one child row shows the detail text. onCreate
 * builds the header and an empty adapter, then requestInfoItems1 starts a worker thread. That
 * thread posts the loading indicator, runs the blocking POST in requestConnection and lets
 * parseJson1 fill mInfoItems. It then posts back to the UI thread to copy those items into the
 * adapter's lists. mParentList and mChildrenList are shared by the adapter and that posted step,
 * so setupExpandableListView must run before any fetch.
 */
package com.welsalio.gamegirl;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welsalio.gamegirl.utility.InfoListItem;
import com.welsalio.gamegirl.utility.ProgressBarAnimation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoViewActivity extends Activity {

	/**
	 * KEY1 and KEY2 are the map keys the adapter binds to text1 and text2 in both row layouts;
	 * child maps only fill KEY1, so text2 in a child row gets no value.
	 */
	private final String KEY1 = "TITLE";
	private final String KEY2 = "SUMMARY";

	/**
	 * Kept as a field so backActivity, on the UI thread, can abort a request still running on the
	 * worker thread.
	 */
	public HttpPost mHttpPost;

	ProgressBarAnimation mLoadingAnimationView;

	// お知らせ用
	public ArrayList<InfoListItem> mInfoItems;
	private ExpandableListView mExListView = null;
	private SimpleExpandableListAdapter mExListAdapter1 = null;
	private Handler mHandler1;
	private List<Map<String, String>> mParentList = null;
	private List<List<Map<String, String>>> mChildrenList = null;
	private Boolean isLoading1 = false;
	/**
	 * Static, so it is shared by every instance of this activity, and each onCreate overwrites it
	 * with the intent's "URL" extra.
	 */
	private static String URL = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_infoview);

		// Created before the fetch starts because the worker's posted runnables and backActivity
		// both call show or dismiss on it.
		mLoadingAnimationView = new ProgressBarAnimation(InfoViewActivity.this);

		// インテントからURLを受け取る
		URL = (String) getIntent().getSerializableExtra("URL");

		// ヘッダーメニューの作成
		setupHeaderMenu1();
		// ExpandableListViewの作成
		setupExpandableListView();
		// ExpandableListViewに表示するアイテムを取得
		requestInfoItems1();
	}

	// ヘッダーメニュー構築処理
	public void setupHeaderMenu1() {
		LinearLayout linearLayoutForSubHeader = (LinearLayout) findViewById(R.id.menu_header_center1);
		linearLayoutForSubHeader.setBackgroundResource(R.drawable.header_main);

		TextView titleText = new TextView(this);
		titleText.setTextSize(20);
		titleText.setTypeface(MainActivity.COMMON_FONT_B);
		titleText.setTextColor(Color.WHITE);
		titleText.setLines(1);
		// インテントから受け取った値をヘッダーに表示
		titleText.setText((String) getIntent().getSerializableExtra(
				"HEADERTITLE"));
		linearLayoutForSubHeader.addView(titleText);

		LinearLayout linearLayoutForHeaderMenuLeft1 = (LinearLayout) findViewById(R.id.menu_header_left1);
		ImageView backImage = new ImageView(this);
		backImage.setLayoutParams(new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		backImage.setAdjustViewBounds(true);
		backImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		backImage.setBackgroundResource(R.drawable.bt_back);
		backImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				backActivity();
			}
		});
		((MarginLayoutParams) backImage.getLayoutParams()).setMargins(5, 0, 0,
				0);
		linearLayoutForHeaderMenuLeft1.addView(backImage);
	}

	// ExpandableListViewを構築する
	public void setupExpandableListView() {
		// The Handler is created here on the UI thread, so runnables the worker posts through it
		// run on the UI thread and may touch views.
		mHandler1 = new Handler();

		mParentList = new ArrayList<Map<String, String>>();
		mChildrenList = new ArrayList<List<Map<String, String>>>();

		// The adapter holds these two lists; the posted runnable later adds to them in place and
		// calls invalidateViews instead of building a new adapter.
		mExListAdapter1 = new SimpleExpandableListAdapter(this, mParentList,
				R.layout.custom_expandable_row_parent, new String[] { KEY1,
						KEY2 }, new int[] { R.id.text1, R.id.text2 },
				mChildrenList, R.layout.custom_expandable_row_child,
				new String[] { KEY1, KEY2 }, new int[] { R.id.text1, R.id.text2 });

		mExListView = (ExpandableListView) findViewById(R.id.expandableListView1);
		mExListView.setAdapter(mExListAdapter1);
		// 子項目クリック時に実行する処理
		mExListView.setOnChildClickListener(new OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id) {
				// Returning false leaves the click unhandled, so the list applies its default
				// behaviour.
				return false;
			}
		});
		// グループ項目クリック時に実行する処理
		mExListView.setOnGroupClickListener(new OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View view,
					int groupPosition, long id) {
				// Returning false keeps the default behaviour of expanding or collapsing the
				// tapped group.
				return false;
			}
		});
	}

	// ExpandableList用アイテムを取得する
	public void requestInfoItems1() {
		// ネットワーク接続を確認
		if (MainActivity.isConnected(getApplicationContext())) {
			// The HTTP call blocks, so it runs on this thread, and only runnables posted to
			// mHandler1 touch views.
			Thread thread = new Thread(new Runnable() {
				public void run() {
					// ロード画面を表示、ExpandableList作成のための通信を実行
					mHandler1.post(new Runnable() {
						public void run() {
							mLoadingAnimationView.show();
						}
					});

					// ExpandableList用情報を取得（API通信を実行し、取得した情報をJSON→ArrayListの順に変換）
					requestConnection();

					// 通信完了後、情報を取得できたらExpandableListViewにセット
					mHandler1.post(new Runnable() {
						public void run() {
							// If the fetch or parse fails on the first load, mInfoItems is still
							// null, so no rows are added and only the loading indicator is closed.
							if (mInfoItems != null && mInfoItems.size() > 0) {
								int i;

								// 親項目の生成
								for (i = 0; i < mInfoItems.size(); i++) {
									Map<String, String> parentData = new HashMap<String, String>();
									InfoListItem thisInfoItem = mInfoItems
											.get(i);
									parentData.put(KEY1,
											thisInfoItem.getInfoTitle());
									parentData.put(KEY2,
											thisInfoItem.getInfoTime());
									mParentList.add(parentData);
								}

								// 子項目の生成
								for (i = 0; i < mInfoItems.size(); i++) {
									// Each group gets a list holding exactly one child map, so
									// group i and child list i line up by index; for example,
									// three notices give three groups, each with one detail row.
									List<Map<String, String>> childList = new ArrayList<Map<String, String>>();
									Map<String, String> childData = new HashMap<String, String>();
									childData.put(KEY1, mInfoItems.get(i)
											.getInfoDetail());
									childList.add(childData);
									mChildrenList.add(childList);
								}

							}
							// 情報取得完了、ローディング画面を閉じる
							mLoadingAnimationView.dismiss();
							if (isLoading1) {
								stopLoading();
							}
							// Redraws the rows so the items just added to the backing lists
							// appear.
							mExListView.invalidateViews();
						}
					});
				}
			});
			thread.start();
		} else {
			// ローディング画面を表示している場合は画面を閉じる
			mLoadingAnimationView.dismiss();
			// インターネット接続が無い場合
			Toast toast = Toast.makeText(
					this,
					"ネットワークの接続状況を確認して、再度お試し下さい。",
					Toast.LENGTH_LONG);
			toast.show();
		}
	}

	// 読み込み中の状態を解除
	public void stopLoading() {
		isLoading1 = false;
	}

	// ExpandableList用の情報を取得するPOST処理
	public void requestConnection() {
		mHttpPost = null;
		// No parameters are added, so the POST body is an empty form-encoded entity.
		List<NameValuePair> post_params = new ArrayList<NameValuePair>();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		mHttpPost = new HttpPost(URL);
		// If execute throws, this stays empty, parseJson1 receives "" and new JSONArray("") throws
		// a JSONException that is caught below.
		String result = "";
		try {
			mHttpPost.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));
			result = httpClient.execute(mHttpPost,
					new ResponseHandler<String>() {
						public String handleResponse(HttpResponse response)
								throws ClientProtocolException, IOException {
							// Only 200 returns the body decoded as UTF-8. 404 and any other status
							// throw ClientProtocolException, and every status other than 200 or
							// 404 first posts a toast to the UI thread.
							switch (response.getStatusLine().getStatusCode()) {
							case HttpStatus.SC_OK: // 200:
								return EntityUtils.toString(response.getEntity(),
										"UTF-8");
							case HttpStatus.SC_NOT_FOUND: // 404:
								throw new ClientProtocolException("データないよ！");
							default:
								runOnUiThread(new Runnable() {
									public void run() {
										Toast toast = Toast.makeText(
												InfoViewActivity.this,
												"ネットワークの接続状況を確認して、再度お試し下さい。",
												Toast.LENGTH_SHORT);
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
			// Parsing sits in finally, so it runs whether or not execute succeeded, after the
			// connection manager is shut down.
			httpClient.getConnectionManager().shutdown();
			try {
				parseJson1(result);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mHttpPost.abort();
	}

	/**
	 * Joins the lines with no separator, so line breaks are dropped; on a read error the text read
	 * so far is returned.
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

	// 取得したJSONを解析する
	public void parseJson1(String jsonResult) throws IOException, JSONException {
		// The constructor throws before mInfoItems is replaced, so text that is not a JSON array
		// keeps the previous item list.
		JSONArray jsonArray = new JSONArray(jsonResult);
		mInfoItems = null;
		mInfoItems = new ArrayList<InfoListItem>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			InfoListItem thisInfoItem = new InfoListItem();

			// getString throws JSONException when a key is missing; mInfoItems is then left
			// holding only the items parsed before that object.
			thisInfoItem.setInfoId(jsonObject.getString("id"));
			thisInfoItem.setInfoTitle(jsonObject.getString("title"));
			thisInfoItem.setInfoDetail(jsonObject.getString("detail"));
			thisInfoItem.setInfoTime(jsonObject.getString("time"));
			// Only the exact string "Y" sets the flag; any other value, such as "y", gives false.
			if (jsonObject.getString("new_flag").equals("Y")) {
				thisInfoItem.setInfoNewFlag(true);
			} else {
				thisInfoItem.setInfoNewFlag(false);
			}
			mInfoItems.add(thisInfoItem);
		}
	}

	// 前の画面に戻る
	public void backActivity() {
		// 現在接続中の受信を中止
		if (mHttpPost != null) {
			// Stops a request the worker thread may still be running before the activity finishes.
			mHttpPost.abort();
		}
		if (mLoadingAnimationView != null) {
			mLoadingAnimationView.dismiss();
		}
		// このActivityを終了、さらにスライドアニメーションを実行
		finish();
		// Called right after finish so that this exit uses the slide-out animation.
		overridePendingTransition(R.anim.slide_none, R.anim.slide_out_bottom);
	}

	// 端末ハードキー
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	// キーイベント（戻るキーで前の画面に戻る）
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on key-down by backActivity, and super is not called for that event; all
		// other keys and actions go to super.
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
