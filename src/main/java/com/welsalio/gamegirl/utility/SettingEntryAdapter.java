/*
 * Builds the rows of a settings list and sends changes of the SWITCH_CORRES flag to a server.
 * getView inflates a header row for section items. For entry rows it adds a title and a right-hand
 * widget chosen by list position: an arrow image, a switch bound to a SharedPreferences flag, or
 * the app version name. Toggling the position-2 switch calls handlerActionStart, which runs
 * requestConnection on a worker thread. requestConnection posts a form and lets parseJson1 store
 * the reply's result code in connectResult1. A runnable posted to the main-thread handler then
 * updates the stored flag, the switch held in savedCorresButton and a toast.
 */
package com.welsalio.gamegirl.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.welsalio.gamegirl.MainActivity;
import com.welsalio.gamegirl.R;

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

/**
 * Positions index straight into the items list given to the constructor, so an entry's right-hand
 * widget depends on where it sits in that list, not on its contents.
 */
public class SettingEntryAdapter extends ArrayAdapter<MultiPurposeItem> {
	/**
	 * The FUNCTION preferences file holds SWITCH_CORRES, SWITCH_NOTIF, USER_ID and UUID.
	 * requestConnection reads it on the worker thread; the listeners and posted runnables write
	 * it.
	 */
	private SharedPreferences pref;
	/** 画面アニメーションクラスのフィールド */
	ProgressBarAnimation mLoadingAnimationView;
	/**
	 * Bound to the looper of the thread that runs the constructor, so the adapter must be built on
	 * the UI thread for the posted view and toast updates to run there.
	 */
	private Handler mHandler1;

	private ArrayList<MultiPurposeItem> items;

	private LayoutInflater vi;
	/**
	 * Target of the form POST sent by requestConnection.
	 */
	private final static String URL_MOD_CORRES_FLAG = "https://corres-server.example/0005_gamekanojo/mod_user_info_corres.php";
	/** ローディング中フラグのフィールド */
	private Boolean isLoading1 = false;
	/**
	 * Result code of the last request. It is "0" before each request and after any failure,
	 * otherwise the value of the reply's result key; handlerActionStart branches on it.
	 */
	private String connectResult1 = null;

	public SettingEntryAdapter(Context context, ArrayList<MultiPurposeItem> items) {

		super(context, 0, items);
		this.items = items;
		this.mLoadingAnimationView = new ProgressBarAnimation(context);

		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pref = context.getSharedPreferences("FUNCTION", Context.MODE_PRIVATE);
		// Created here rather than in handlerActionStart so every worker thread posts to the same
		// main-thread queue.
		mHandler1 = new Handler();
	}

	/** リストの各行のビューを生成するメソッド */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is returned only when the item is null; every non-null item inflates a fresh
		// row, so recycled rows are never reused and widgets added below never pile up.
		View v = convertView;
		// These created flags are local and start false on every call, so each branch below builds
		// a new widget each time.
		boolean corresCreated = false;
		Switch corresButton = null;
		boolean notifCreated = false;
		Switch notifButton = null;
		boolean rightTextCreated = false;
		TextView rightText = null;
		boolean arrowCreated = false;
		ImageView arrowImage = null;

		// A null entry skips all building and returns convertView as given.
		final MultiPurposeItem item = items.get(position);

		if (item != null) {

			if (item.isSection()) {
				SectionItem si = (SectionItem)item;
				v = vi.inflate(R.layout.list_item_section, null);

				// Header rows drop click and long-click handling, so tapping a section title does
				// nothing.
				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);

				final TextView sectionView = (TextView) v.findViewById(R.id.list_item_section_text);
				sectionView.setText(si.getTitle());

			} else {
				EntryItem ei = (EntryItem)item;
				v = vi.inflate(R.layout.list_item_setting, null);

				// The title goes into a new TextView added to title_left of the newly inflated
				// row, one line high in the shared app font.
				final TextView leftText = new TextView(getContext());
				leftText.setTextSize(23);
				leftText.setGravity(Gravity.LEFT);
				leftText.setTypeface(MainActivity.COMMON_FONT);
				leftText.setTextColor(Color.BLACK);
				leftText.setLines(1);
				leftText.setText(ei.title);

				final LinearLayout linearLayoutForItemLeft = (LinearLayout) v.findViewById(R.id.title_left);
				linearLayoutForItemLeft.setGravity(Gravity.LEFT);	// 左詰め
				linearLayoutForItemLeft.addView(leftText);

				final LinearLayout linearLayoutForItemRight = (LinearLayout) v.findViewById(R.id.title_right);
				// Right-hand widgets sit against the right edge, centred vertically.
				linearLayoutForItemRight.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        		// Position alone picks the widget. Arrows go at 1, 4, 7 to 9, 11, 13 to 15, 17 to
        		// 19, 21 and 22, switches at 2 and 3, and the version at 6. Any other position
        		// shows only the title, so reordering the items must be matched here.
        		switch(position) {

        		case 1:

        			if (arrowCreated == false) {
						arrowImage = new ImageView(getContext());
						final LayoutParams layoutParamsArrow = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						arrowImage.setLayoutParams(layoutParamsArrow);
						/** アスペクト比固定のフラグ */
						arrowImage.setAdjustViewBounds(true);
						arrowImage.setScaleType(ScaleType.FIT_CENTER);
						arrowImage.setBackgroundResource(R.drawable.allow_gray);
        			}

        			linearLayoutForItemRight.addView(arrowImage);
        			break;

        		case 2: //連絡許可フラグ

        			if(corresCreated == false) {

						corresButton = new Switch(getContext());

						// The checked state is set before the listener is attached, so filling the
						// row never starts a server request. SWITCH_CORRES counts as true until it
						// is first stored.
						if (pref.getBoolean("SWITCH_CORRES", true)) {
							corresButton.setChecked(true);
        				} else {
        					corresButton.setChecked(false);
        				}

        				// The listener leaves the stored flag alone. Only a server reply of "1"
        				// changes it, in handlerActionStart.
        				corresButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
        					@Override
        					public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

		   					   	// Only a change away from the stored value asks the server; putting
		   					   	// the switch back after a failure does not.
		   					   	if (isChecked != pref.getBoolean("SWITCH_CORRES", true)) handlerActionStart();

        					}
        				});
        			}

        			linearLayoutForItemRight.addView(corresButton);
        			// Each build of position 2 replaces this reference, so a server reply updates
        			// the most recently built contact switch.
        			savedCorresButton = corresButton;
        			break;

        		case 3: //通知

        			if(notifCreated == false) {

						notifButton = new Switch(getContext());

						// SWITCH_NOTIF also defaults to true when never stored.
						if (pref.getBoolean("SWITCH_NOTIF", true)) {
							notifButton.setChecked(true);
						} else {
							notifButton.setChecked(false);
						}

        				notifButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
								// This flips the stored flag instead of storing isChecked. A tap
								// has already moved the switch, so setChecked matches its state,
								// and because CompoundButton only notifies on a real change this
								// listener does not fire again. Example: stored true, tap to off,
								// false is committed and the switch stays off.
								if(pref.getBoolean("SWITCH_NOTIF", true)) {
		    						pref.edit().putBoolean("SWITCH_NOTIF", false).commit();
		    						buttonView.setChecked(false);
		    					} else {
			    					pref.edit().putBoolean("SWITCH_NOTIF", true).commit();
			    					buttonView.setChecked(true);
		    					}

							}
						});
        			}

        			linearLayoutForItemRight.addView(notifButton);
        			break;

        		case 4:

        			if (arrowCreated == false) {
						arrowImage = new ImageView(getContext());
						final LayoutParams layoutParamsArrow = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						arrowImage.setLayoutParams(layoutParamsArrow);
        				/** アスペクト比固定のフラグ */
						arrowImage.setAdjustViewBounds(true);
						arrowImage.setScaleType(ScaleType.FIT_CENTER);
						arrowImage.setBackgroundResource(R.drawable.allow_gray);
        			}

        			linearLayoutForItemRight.addView(arrowImage);
        			break;

        		case 6://バージョン

        			// Shows versionName of the app's own package.
        			final PackageManager packageManager = getContext().getPackageManager();

        			if(rightTextCreated == false) {

						rightText = new TextView(getContext());
						rightText.setTextSize(23);
						rightText.setGravity(Gravity.RIGHT);
						rightText.setTypeface(MainActivity.COMMON_FONT);
						rightText.setTextColor(Color.GRAY);
						rightText.setLines(1);
        			}
        			try {
        				final PackageInfo packageInfo = packageManager.getPackageInfo(
                                getContext().getPackageName(), PackageManager.GET_ACTIVITIES);
        				rightText.setText(packageInfo.versionName);
        			} catch (final NameNotFoundException e) {
        				// If the package lookup throws NameNotFoundException, the version text is
        				// left empty rather than failing the row.
        				rightText.setText("");
        			}

        			linearLayoutForItemRight.addView(rightText);
        			break;

        		case 7:

        			if (arrowCreated == false) {
						arrowImage = new ImageView(getContext());
						final LayoutParams layoutParamsArrow = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						arrowImage.setLayoutParams(layoutParamsArrow);
        				/** アスペクト比固定のフラグ */
						arrowImage.setAdjustViewBounds(true);
						arrowImage.setScaleType(ScaleType.FIT_CENTER);
						arrowImage.setBackgroundResource(R.drawable.allow_gray);
        			}

        			linearLayoutForItemRight.addView(arrowImage);
        			break;

        		case 8:

        			if (arrowCreated == false) {
						arrowImage = new ImageView(getContext());
						final LayoutParams layoutParamsArrow = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						arrowImage.setLayoutParams(layoutParamsArrow);
        				/** アスペクト比固定のフラグ */
						arrowImage.setAdjustViewBounds(true);
						arrowImage.setScaleType(ScaleType.FIT_CENTER);
						arrowImage.setBackgroundResource(R.drawable.allow_gray);
        			}

        			linearLayoutForItemRight.addView(arrowImage);
        			break;

        		case 9:

        			if (arrowCreated == false) {
						arrowImage = new ImageView(getContext());
						final LayoutParams layoutParamsArrow = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						arrowImage.setLayoutParams(layoutParamsArrow);
        				/** アスペクト比固定のフラグ */
						arrowImage.setAdjustViewBounds(true);
						arrowImage.setScaleType(ScaleType.FIT_CENTER);
						arrowImage.setBackgroundResource(R.drawable.allow_gray);
        			}

        			linearLayoutForItemRight.addView(arrowImage);
        			break;

        		case 11:

        			if (arrowCreated == false) {
						arrowImage = new ImageView(getContext());
						final LayoutParams layoutParamsArrow = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						arrowImage.setLayoutParams(layoutParamsArrow);
        				/** アスペクト比固定のフラグ */
						arrowImage.setAdjustViewBounds(true);
						arrowImage.setScaleType(ScaleType.FIT_CENTER);
						arrowImage.setBackgroundResource(R.drawable.allow_gray);
        			}

        			linearLayoutForItemRight.addView(arrowImage);
        			break;

        		case 13:
				/** それぞれの矢印部分を用意 */
				if (arrowCreated == false) {
					arrowImage = new ImageView(getContext());
					final LayoutParams layoutParamsArrow = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					arrowImage.setLayoutParams(layoutParamsArrow);
					/** アスペクト比固定のフラグ */
					arrowImage.setAdjustViewBounds(true);
					arrowImage.setScaleType(ScaleType.FIT_CENTER);
					arrowImage.setBackgroundResource(R.drawable.allow_gray);
				}

				linearLayoutForItemRight.addView(arrowImage);
				break;

        		case 14:

					if (arrowCreated == false) {
						arrowImage = new ImageView(getContext());
						final LayoutParams layoutParamsArrow = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						arrowImage.setLayoutParams(layoutParamsArrow);
        				/** アスペクト比固定のフラグ */
						arrowImage.setAdjustViewBounds(true);
						arrowImage.setScaleType(ScaleType.FIT_CENTER);
						arrowImage.setBackgroundResource(R.drawable.allow_gray);
        			}

        			linearLayoutForItemRight.addView(arrowImage);
        			break;

        		case 15:

					if (arrowCreated == false) {
						arrowImage = new ImageView(getContext());
						final LayoutParams layoutParamsArrow = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						arrowImage.setLayoutParams(layoutParamsArrow);
						arrowImage.setAdjustViewBounds(true);
						arrowImage.setScaleType(ScaleType.FIT_CENTER);
						arrowImage.setBackgroundResource(R.drawable.allow_gray);
        			}

        			linearLayoutForItemRight.addView(arrowImage);
        			break;

        		case 17:

        			if (arrowCreated == false) {
						arrowImage = new ImageView(getContext());
						final LayoutParams layoutParamsArrow = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						arrowImage.setLayoutParams(layoutParamsArrow);
        				/** アスペクト比固定のフラグ */
						arrowImage.setAdjustViewBounds(true);
						arrowImage.setScaleType(ScaleType.FIT_CENTER);
						arrowImage.setBackgroundResource(R.drawable.allow_gray);
        			}

        			linearLayoutForItemRight.addView(arrowImage);
        			break;

        		case 18:

        			if (arrowCreated == false) {
						arrowImage = new ImageView(getContext());
						final LayoutParams layoutParamsArrow = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						arrowImage.setLayoutParams(layoutParamsArrow);
        				/** アスペクト比固定のフラグ */
						arrowImage.setAdjustViewBounds(true);
						arrowImage.setScaleType(ScaleType.FIT_CENTER);
						arrowImage.setBackgroundResource(R.drawable.allow_gray);
        			}

        			linearLayoutForItemRight.addView(arrowImage);
        			break;

        		case 19:

        			if (arrowCreated == false) {
						arrowImage = new ImageView(getContext());
						final LayoutParams layoutParamsArrow = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						arrowImage.setLayoutParams(layoutParamsArrow);
        				/** アスペクト比固定のフラグ */
						arrowImage.setAdjustViewBounds(true);
						arrowImage.setScaleType(ScaleType.FIT_CENTER);
						arrowImage.setBackgroundResource(R.drawable.allow_gray);
        			}

        			linearLayoutForItemRight.addView(arrowImage);
        			break;

        		case 21:

        			if (arrowCreated == false) {
						arrowImage = new ImageView(getContext());
						final LayoutParams layoutParamsArrow = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						arrowImage.setLayoutParams(layoutParamsArrow);
        				/** アスペクト比固定のフラグ */
						arrowImage.setAdjustViewBounds(true);
						arrowImage.setScaleType(ScaleType.FIT_CENTER);
						arrowImage.setBackgroundResource(R.drawable.allow_gray);
        			}

        			linearLayoutForItemRight.addView(arrowImage);
        			break;

        		case 22:

        			if (arrowCreated == false) {
						arrowImage = new ImageView(getContext());
						final LayoutParams layoutParamsArrow = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						arrowImage.setLayoutParams(layoutParamsArrow);
        				/** アスペクト比固定のフラグ */
						arrowImage.setAdjustViewBounds(true);
						arrowImage.setScaleType(ScaleType.FIT_CENTER);
						arrowImage.setBackgroundResource(R.drawable.allow_gray);
        			}

        			linearLayoutForItemRight.addView(arrowImage);
        			break;
        		}
			}
		}
		return v;
	}

	/**
	 * Runs after a user change to the contact switch. The stored flag is not touched up front; it
	 * changes only when the server reports success. Any other listed reply resets the switch to
	 * the stored value, undoing the tap.
	 */
	public void handlerActionStart() {

		// The connectivity check runs on the calling thread, before any worker thread is started.
		if (MainActivity.isConnected(getContext())) {

			// The HTTP call blocks, so it runs on a new thread, and every view change is posted
			// back through mHandler1.
			new Thread(new Runnable() {
				public void run() {
					// Posted before the request and handled in order on the same queue, so show
					// always runs before the dismiss posted afterwards.
					mHandler1.post(new Runnable() {
						@Override
						public void run() {
							// 画面ロード
					   	 	mLoadingAnimationView.show();
						};
					});

					// Returns once the request has finished or failed, with connectResult1 set. It
					// is never null here, because requestConnection sets it to "0" first.
					requestConnection();

					mHandler1.post(new Runnable() {
						@Override
						public void run() {

							//ロードアニメーション削除
							mLoadingAnimationView.dismiss();

							// 登録成功の場合
							if (connectResult1.equals("1")) {

								// On result "1" the stored flag is inverted and the switch set to
								// match. SWITCH_CORRES now equals the switch state, so the switch
								// listener does not start another request. Example: stored true,
								// reply 1, false is committed, the switch shows off and the toast
								// says contact was blocked.
								Toast toast;

								if(pref.getBoolean("SWITCH_CORRES", true)) {

									pref.edit().putBoolean("SWITCH_CORRES", false).commit();

									savedCorresButton.setChecked(false);

									toast = Toast.makeText(getContext(), "連絡を禁止しました", Toast.LENGTH_LONG);

								} else {
									pref.edit().putBoolean("SWITCH_CORRES", true).commit();

									savedCorresButton.setChecked(true);

									toast = Toast.makeText(getContext(), "連絡を許可しました", Toast.LENGTH_LONG);

								}
								toast.show();

								// ユーザー情報が存在しない場合
							} else if (connectResult1.equals("2")) {

								// For result "2" and each code below, the switch is set back to
								// the unchanged stored flag. If it was toggled, setChecked fires
								// the listener, but the state then equals the stored flag, so no
								// new request starts.
								if(pref.getBoolean("SWITCH_CORRES", true)) {

									savedCorresButton.setChecked(true);

								} else {

									savedCorresButton.setChecked(false);
								}
								Toast.makeText(getContext(), "ユーザー情報が存在しません。事務局にお問い合わせください", Toast.LENGTH_LONG).show();
								// 登録失敗の場合
							} else if (connectResult1.equals("0")) {

								// Result "0" is also what remains after a thrown exception, a
								// non-200 status, an empty body or an unparsable reply.
								if(pref.getBoolean("SWITCH_CORRES", true)) {

									savedCorresButton.setChecked(true);

								} else {

									savedCorresButton.setChecked(false);
								}
								Toast.makeText(getContext(), "ネットワークに接続できません。電波の良い場所で再度お試しください", Toast.LENGTH_LONG).show();

							} else if (connectResult1.equals("M")) {

								// Results "M", "U" and "Q" restore the switch the same way and
								// differ only in the long toast shown.
								if(pref.getBoolean("SWITCH_CORRES", true)) {

									savedCorresButton.setChecked(true);

								} else {

									savedCorresButton.setChecked(false);
								}
								Toast toast = Toast.makeText(getContext(), "現在、メンテナンス中のためご利用いただけません。サービスの再開、復旧、状況につきましてはお手数ですが、設定画面の更新情報、障害情報よりご確認ください。大変ご迷惑をおかけしておりますが、今しばらくお待ちください。今後ともよろしくお願い申し上げます", Toast.LENGTH_LONG);

								toast.show();

							} else if (connectResult1.equals("U")) {

								if(pref.getBoolean("SWITCH_CORRES", true)) {

									savedCorresButton.setChecked(true);

								} else {

									savedCorresButton.setChecked(false);
								}
								Toast toast = Toast.makeText(getContext(), "お客様のアカウントは規約違反などの理由により停止させていただきました。異議申立てがある場合、設定画面よりお問い合わせください。お問い合わせに対する返信、承認をお約束するものではございませんので、あらかじめご了承くださいますようお願い申し上げます", Toast.LENGTH_LONG);

								toast.show();

							} else if (connectResult1.equals("Q")) {

								if(pref.getBoolean("SWITCH_CORRES", true)) {

									savedCorresButton.setChecked(true);

								} else {

									savedCorresButton.setChecked(false);
								}

								Toast toast = Toast.makeText(getContext(), "お客様のアカウントは退会済みです。当アカウントにて再度ご利用される場合、設定画面よりお問い合わせください。なお、お問い合わせに対する返信、諸手続きには少々お時間をいただく場合がございます。あらかじめてご了承くださいますようお願い申し上げます", Toast.LENGTH_LONG);

								toast.show();

							}
							//ロード中フラグがONの場合OFFにする
							if (isLoading1) {
								// Runs after every branch, including result codes not matched
								// above, which leave both the flag and the switch as they are.
								stopLoading();
							}
						}
					});
				}
			}).start();
		} else {
			// When offline, no request is made. The switch goes back to the stored flag, which
			// does not change.
			savedCorresButton.setChecked(pref.getBoolean("SWITCH_CORRES", true));
			mLoadingAnimationView.dismiss();
			Toast toast = Toast.makeText(getContext(), "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Set by getView for position 2 and used by the posted runnables and the offline branch. It
	 * stays null until that row has been built.
	 */
	Switch savedCorresButton = null;

	/** ロード中フラグをOFFにするメソッド */
	public void stopLoading() {
		// Only clears the flag; it does not touch the loading view, which the posted runnable
		// dismisses itself.
		isLoading1 = false;
	}

	// 連絡許可フラグの変更をサーバーに送信する
	public void requestConnection() {

		// Reset first so any failure below, caught or not parsed, leaves the code at "0".
		connectResult1 = "0";

		final List<NameValuePair> post_params = new ArrayList<NameValuePair>();
		final DefaultHttpClient httpClient = new DefaultHttpClient();
		final HttpPost httppost = new HttpPost(
				URL_MOD_CORRES_FLAG);

		// A USER_ID or UUID that was never stored is sent as an empty string.
		post_params.add(new BasicNameValuePair("user_id", pref.getString("USER_ID", "")));
		// The flag sent is the opposite of the stored one, since the request asks for the new
		// state. A stored true sends N and a stored false sends Y, matching the switch the user
		// just moved.
		if(pref.getBoolean("SWITCH_CORRES", true)) {
			post_params.add(new BasicNameValuePair("corres_flag", "N"));
		} else {
			post_params.add(new BasicNameValuePair("corres_flag", "Y"));
		}
		post_params.add(new BasicNameValuePair("uuid", pref.getString("UUID", "")));

		// Stays empty if the request throws, so the parse in finally sees no body.
		String result = "";

		try {
			// Form fields are URL-encoded as UTF-8 in the order user_id, corres_flag, uuid.
			httppost.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));

			result = httpClient.execute(
            		httppost, new ResponseHandler<String>() {

                @Override
                public String handleResponse(
                        final HttpResponse response)
                        throws ClientProtocolException, IOException {

					// A 200 returns the body as UTF-8 text, and a 404 throws. Any other status
					// also posts a short network toast before throwing, so the user later sees a
					// second toast when result "0" is handled.
					switch (response.getStatusLine().getStatusCode()) {

					case HttpStatus.SC_OK:
						// ステータスコード正常

						return EntityUtils.toString(response.getEntity(), "UTF-8");

					case HttpStatus.SC_NOT_FOUND:
						// ステータスコード異常
						throw new ClientProtocolException("データないよ！");
					default:
						// ステータスコード異常
						mHandler1.post(new Runnable() {
							public void run() {
								final Toast toast = Toast.makeText(getContext(), "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_SHORT);
								toast.show();
							}
						});
						throw new ClientProtocolException("なんか通信エラーでた");
					}
				}
			});
		} catch (final ClientProtocolException e) {
			// Both exception types are only printed, so control always reaches finally with
			// connectResult1 still "0".
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			// The client is shut down and whatever result holds is parsed even after a failure. An
			// empty result becomes "[]", whose length is zero, so connectResult1 stays "0".
			httpClient.getConnectionManager().shutdown();

			try {
				parseJson1(result);
			} catch (final IOException e) {
				e.printStackTrace();
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// InputStreamの内容を文字列にまとめる
	public StringBuilder inputStreamToString(final InputStream is) {
		// Joins lines with no separator, so "a\nb" becomes "ab". An IOException mid-read is
		// printed and the text read so far is returned.
		String rLine;
		final StringBuilder answer = new StringBuilder();
		final BufferedReader rd = new BufferedReader(new InputStreamReader(is));

		try {
			while ((rLine = rd.readLine()) != null) {
				answer.append(rLine);
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return answer;
	}

	public void parseJson1(String jsonResult) throws IOException,
			JSONException {

		// Wraps the body in brackets so a single-object reply parses as a one-element array. For
		// example {"result":"1"} becomes [{"result":"1"}] and yields "1".
		jsonResult = "[" + jsonResult + "]";

		final JSONArray jsonArray = new JSONArray(jsonResult);

		// Only the first element is read. If it is not an object or has no result key,
		// JSONException is thrown, requestConnection catches it, and connectResult1 keeps its
		// earlier value.
		if (jsonArray != null && jsonArray.length() != 0) {

			connectResult1 = jsonArray.getJSONObject(0).getString("result");
		}
	}
}
