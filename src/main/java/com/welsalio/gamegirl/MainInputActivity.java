/*
 * Lets the user write a post of up to 300 characters, pick one of eleven categories and send it to
 * a remote endpoint as a form POST. onCreate builds the header, the send button and the input area
 * in code. The draft is kept in the "FUNCTION" preferences under "INPUTTEXT_MAIN": it is restored
 * on start and written back whenever the screen is left. Sending checks the text first. A worker
 * thread then runs requestConnection and parseJson1, which leave a result code in connectResult1,
 * and a Handler posts the outcome back to the UI thread. onWindowFocusChanged shrinks the category
 * labels to fit their cells once layout sizes are known.
 */
package com.welsalio.gamegirl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.MarginLayoutParams;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainInputActivity extends Activity {
	public static final String URL_ADD_MAIN_ROOM = "https://gamegirl-api.example/0005_gamekanojo/add_main_room.php";
	/**
	 * Number of category buttons built in setupInputArea. Each index from 0 to 10 has its own case
	 * in the switch there, so a larger count needs matching cases or the target layout stays null.
	 */
	private static final int COUNT_FOR_CATEGORY = 11;

	/**
	 * Kept as a field so backActivity can abort a request still in flight; requestConnection
	 * replaces it on every send.
	 */
	public HttpPost mHttpPost;
	/**
	 * Created in onCreate on the UI thread, so runnables posted to it from the worker thread in
	 * addMainRoomItem run on the UI thread.
	 */
	public Handler mHandler1;
	public Boolean isLoading1 = false;
	ProgressBarAnimation mLoadingAnimationView;
	/**
	 * Written by the worker thread and read on the UI thread once the request is done. Each
	 * request resets it to "0", then overwrites it from the response's "result" field.
	 */
	public String connectResult1 = null;
	public String connectRoomId = null;

	public TextView inputCountText = null;
	public EditText inputText = null;
	public String mCommentText = null;
	/**
	 * Zero-based index of the chosen category. It starts at 0, so a post sent without tapping any
	 * button goes out as category 1.
	 */
	private int mSelectedCategory = 0;
	/**
	 * Index of the button darkened last, so its grey background can be restored on the next tap.
	 */
	private int mLastSelectedCategory = 0;
	private ArrayList<TextView> categoryButtonList = null;
	
	/**
	 * Pixel size of the first category cell, filled in onWindowFocusChanged and read by
	 * adjustTextSize. Both stay 0 until the window first gets focus.
	 */
	private static int WIDTH_FOR_CATEGORY_TEXT_AREA = 0;
	private static int HEIGHT_FOR_CATEGORY_TEXT_AREA = 0;

	private SharedPreferences pref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_input);
		// Preferences file holding the saved draft, USER_ID and UUID.
		pref = this.getSharedPreferences("FUNCTION", Activity.MODE_PRIVATE);

		mLoadingAnimationView = new ProgressBarAnimation(this);
		mHandler1 = new Handler();

		// setupInputArea creates inputText. The clear button and the send button built before it
		// only reach that field through the member at click time, so this order works.
		setupHeaderMenu1();
		setupSendButtonArea();
		setupInputArea();
	}
	
	/**
	 * Hides the soft keyboard when the background is tapped; the view only supplies the window
	 * token.
	 */
	public void onBackgroundClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Fills the three header cells: a title in the centre, a back button on the left that leaves
	 * through backActivity, and a clear button on the right.
	 */
	public void setupHeaderMenu1() {
		// ヘッダーメニュー(中央を設定)
		LinearLayout mLinearLayoutForHeaderMenuCenter1 = (LinearLayout) findViewById(R.id.input_menu_header_center1);
		mLinearLayoutForHeaderMenuCenter1.setBackgroundResource(R.drawable.header_main);

		TextView titleText = new TextView(this);
		titleText.setTextSize(20);
		titleText.setTypeface(MainActivity.COMMON_FONT_B);
		titleText.setTextColor(Color.parseColor("#FFFFFF"));
		titleText.setLines(1);
		titleText.setText("投稿");

		mLinearLayoutForHeaderMenuCenter1.addView(titleText);

		// ヘッダーメニュー戻るボタン(左を設定)
		LinearLayout linearLayoutForHeaderMenuLeft1 = (LinearLayout) findViewById(R.id.input_menu_header_left1);
		ImageView backImage = new ImageView(this);
		backImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		backImage.setAdjustViewBounds(true);
		backImage.setScaleType(ScaleType.FIT_CENTER);
		backImage.setBackgroundResource(R.drawable.bt_back);

		backImage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				backActivity();
			}
		});

		MarginLayoutParams lp = (MarginLayoutParams) backImage.getLayoutParams();
		// The margins are set on the params object already attached to the view, so no further
		// setLayoutParams call is needed.
		lp.setMargins(5, 0, 0, 0);

		linearLayoutForHeaderMenuLeft1.addView(backImage);

		// ヘッダーメニュー記録の消去ボタン(右を設定)
		LinearLayout linearLayoutForHeaderMenuRight1 = (LinearLayout) findViewById(R.id.input_menu_header_right1);
		ImageView clearImage = new ImageView(this);
		clearImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		clearImage.setAdjustViewBounds(true);
		clearImage.setScaleType(ScaleType.FIT_CENTER);
		clearImage.setBackgroundResource(R.drawable.keybord_clear);

		clearImage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Empties the on-screen text, the in-memory copy and the stored draft together, so
				// a later exit saves an empty draft.
				if (inputText != null) {
					mCommentText = "";
					inputText.getEditableText().clear();
					pref.edit().putString("INPUTTEXT_MAIN", "").commit();
				}
			}
		});

		MarginLayoutParams lp1 = (MarginLayoutParams) clearImage.getLayoutParams();
		lp1.setMargins(0, 0, 5, 0);

		linearLayoutForHeaderMenuRight1.addView(clearImage);

	}

	/**
	 * Adds the send image. Its click hides the keyboard, copies the text into mCommentText, and
	 * then either warns the user or starts addMainRoomItem.
	 */
	public void setupSendButtonArea() {
		// 送信ボタン
		LinearLayout linearLayoutForInputAreaLeft1 = (LinearLayout) findViewById(R.id.input_menu_sendview);
		ImageView keyboardHeaderImage1 = new ImageView(this);
		keyboardHeaderImage1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		keyboardHeaderImage1.setAdjustViewBounds(true);
		keyboardHeaderImage1.setScaleType(ScaleType.FIT_CENTER);
		keyboardHeaderImage1.setBackgroundResource(R.drawable.keyboard_send);

		keyboardHeaderImage1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// The cast assumes the Editable behind the field is a SpannableStringBuilder.
				SpannableStringBuilder sb = (SpannableStringBuilder) inputText.getText();
				mCommentText = sb.toString();
				// Text made only of half-width spaces, full-width spaces and newlines is refused
				// here with a toast, and nothing is sent.
				if (!checkInputText(mCommentText)) {
					Toast toast = Toast.makeText(MainInputActivity.this, "内容を入力してください", Toast.LENGTH_LONG);
					toast.show();
				} else {
					addMainRoomItem();
				}
			}
		});

		MarginLayoutParams lp = (MarginLayoutParams) keyboardHeaderImage1.getLayoutParams();
		lp.setMargins(5, 5, 5, 5);

		linearLayoutForInputAreaLeft1.addView(keyboardHeaderImage1);
	}

	/**
	 * Builds the input area from top to bottom: the header images, the character counter, the text
	 * field restored from the saved draft, and the eleven category buttons.
	 */
	public void setupInputArea() {
		// 入力エリアのヘッダー
		LinearLayout linearLayoutForInputAreaLeft1 = (LinearLayout) findViewById(R.id.input_area_base_left1);
		ImageView keyboardHeaderImage1 = new ImageView(this);
		keyboardHeaderImage1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		keyboardHeaderImage1.setAdjustViewBounds(true);
		keyboardHeaderImage1.setScaleType(ScaleType.FIT_CENTER);
		keyboardHeaderImage1.setBackgroundResource(R.drawable.keyboard_header1);

		MarginLayoutParams lp = (MarginLayoutParams) keyboardHeaderImage1.getLayoutParams();
		lp.setMargins(0, 0, 0, 5);

		linearLayoutForInputAreaLeft1.addView(keyboardHeaderImage1);

		LinearLayout linearLayoutForInputAreaRight1 = (LinearLayout) findViewById(R.id.input_area_base_right1);
		ImageView keyboardHeaderImageDummy = new ImageView(this);
		keyboardHeaderImageDummy.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		keyboardHeaderImageDummy.setAdjustViewBounds(true);
		keyboardHeaderImageDummy.setScaleType(ScaleType.FIT_CENTER);
		keyboardHeaderImageDummy.setBackgroundResource(R.drawable.keyboard_headerdum);

		MarginLayoutParams lp1 = (MarginLayoutParams) keyboardHeaderImageDummy.getLayoutParams();
		lp1.setMargins(0, 5, 0, 0);

		linearLayoutForInputAreaRight1.addView(keyboardHeaderImageDummy);

		// カウント
		String savedString = pref.getString("INPUTTEXT_MAIN", "");

		// The counter starts from the restored draft, using "" as the default when none is stored.
		// For example, a saved 42-character draft starts as "42 / 300".
		inputCountText = new TextView(this);
		inputCountText.setTextSize(16);
		inputCountText.setTypeface(MainActivity.COMMON_FONT);
		inputCountText.setTextColor(Color.parseColor("#FFFFFF"));
		inputCountText.setLines(1);
		inputCountText.setText("入力文字 " + savedString.length() + " / 300");

		linearLayoutForInputAreaRight1.addView(inputCountText);

		// テキスト入力エリア
		LinearLayout linearLayoutForInputAreaText = (LinearLayout) findViewById(R.id.input_area_base_text);

		inputText = new EditText(this);
		inputText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MainActivity.HEIGHT_FOR_INPUTAREA));
		inputText.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		inputText.setPadding(30, 30, 30, 30);
		inputText.setTextSize(16);
		inputText.setHint("投稿したいメッセージを入力してください。\n(最大300文字まで)\n絵文字は2文字分使用されます。");
		inputText.setGravity(Gravity.TOP);
		inputText.setTypeface(MainActivity.COMMON_FONT);

		// An empty draft leaves the field empty, so its hint shows.
		if (savedString == null || savedString.equals("")) {
			inputText.setText("");
		} else {
			inputText.setText(savedString);
		}

		// A hard limit that matches the counter. LengthFilter counts UTF-16 chars, so a character
		// outside the basic plane takes two, as the hint warns.
		InputFilter[] _inputFilter = new InputFilter[] { new InputFilter.LengthFilter(300), };
		inputText.setFilters(_inputFilter);

		inputText.setBackgroundResource(R.drawable.keyboard_inputarea);
		inputText.setTag(0);

		inputText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Keyboard is hidden whenever focus moves away from the field.
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});

		inputText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Counts the whole text after the change, not just the inserted span. At 300, the
				// filter's cap, the counter turns red.
				int txtLength = s.length();
				inputCountText.setText("入力文字 " + Integer.toString(txtLength) + " / 300");

				int textColor;
				if (txtLength >= 300) {
					textColor = Color.RED;
				} else {
					textColor = Color.WHITE;
				}
				inputCountText.setTextColor(textColor);

				return;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		linearLayoutForInputAreaText.addView(inputText);

		// 2列目
		LinearLayout linearLayoutForInputAreaLeft2 = (LinearLayout) findViewById(R.id.input_area_base_left2);
		ImageView keyboardHeaderImage2 = new ImageView(this);
		keyboardHeaderImage2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		keyboardHeaderImage2.setAdjustViewBounds(true);
		keyboardHeaderImage2.setScaleType(ScaleType.FIT_CENTER);
		keyboardHeaderImage2.setBackgroundResource(R.drawable.keyboard_header2);

		MarginLayoutParams lp2 = (MarginLayoutParams) keyboardHeaderImage2.getLayoutParams();
		lp2.setMargins(0, 5, 0, 5);

		linearLayoutForInputAreaLeft2.addView(keyboardHeaderImage2);

		// The list index equals each button's tag, and the click listener relies on this to find
		// the buttons to recolor.
		categoryButtonList = new ArrayList<TextView>();
		for (int i = 0; i < COUNT_FOR_CATEGORY; i++) {
			TextView categoryText = new TextView(this);
			// Height is two thirds of a size defined in MainActivity; width fills the cell.
			categoryText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MainActivity.SIZE_FOR_FOOTER_MENU_TAB_BUTTON_HEIGHT * 2 / 3));
			categoryText.setTextSize(20);
			categoryText.setTypeface(MainActivity.COMMON_FONT_B);
			categoryText.setTextColor(Color.parseColor("#FFFFFF"));
			categoryText.setLines(1);
			categoryText.setGravity(Gravity.CENTER);
			categoryText.setPadding(0, 0, 0, 0);
			categoryText.setBackgroundColor(Color.parseColor("#999999"));
			categoryText.setTag(i);
			categoryText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Example trace. With last at 0, tapping button 3 sets selected to 3; the loop
					// greys 0, darkens 3, and last becomes 3. Tapping 3 again greys 3 in the loop
					// because it is last, then the check below darkens it again, so a repeat tap
					// keeps it selected.
					mSelectedCategory = (Integer) v.getTag();
					for (int i = 0; i < categoryButtonList.size(); i++) {
						TextView categoryText = categoryButtonList.get(i);
						if (mLastSelectedCategory == i) {
							categoryText.setBackgroundColor(Color.parseColor("#999999"));
						} else if (mSelectedCategory == i) {
							categoryText.setBackgroundColor(Color.parseColor("#666666"));
						}
					}

					if (mLastSelectedCategory == mSelectedCategory) {
						v.setBackgroundColor(Color.parseColor("#666666"));
					}
					mLastSelectedCategory = (Integer) v.getTag();
					// Tapping a category also hides the keyboard.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});

			LinearLayout linearLayoutForSelectCategory = null;
			// Each index maps to one fixed cell: two per row for rows 1 to 5, and one in row 6.
			switch (i) {
			case 0:
				linearLayoutForSelectCategory = (LinearLayout) findViewById(R.id.input_area_category1_1);
				categoryText.setText("FF");
				break;
			case 1:
				linearLayoutForSelectCategory = (LinearLayout) findViewById(R.id.input_area_category1_2);
				categoryText.setText("ドラクエ");
				break;
			case 2:
				linearLayoutForSelectCategory = (LinearLayout) findViewById(R.id.input_area_category2_1);
				categoryText.setText("モンハン");
				break;
			case 3:
				linearLayoutForSelectCategory = (LinearLayout) findViewById(R.id.input_area_category2_2);
				categoryText.setText("PSO");
				break;
			case 4:
				linearLayoutForSelectCategory = (LinearLayout) findViewById(R.id.input_area_category3_1);
				categoryText.setText("マインクラフト");
				break;
			case 5:
				linearLayoutForSelectCategory = (LinearLayout) findViewById(R.id.input_area_category3_2);
				categoryText.setText("GTA");
				break;
			case 6:
				linearLayoutForSelectCategory = (LinearLayout) findViewById(R.id.input_area_category4_1);
				categoryText.setText("信長の野望");
				break;
			case 7:
				linearLayoutForSelectCategory = (LinearLayout) findViewById(R.id.input_area_category4_2);
				categoryText.setText("パズドラ");
				break;
			case 8:
				linearLayoutForSelectCategory = (LinearLayout) findViewById(R.id.input_area_category5_1);
				categoryText.setText("モンスト");
				break;
			case 9:
				linearLayoutForSelectCategory = (LinearLayout) findViewById(R.id.input_area_category5_2);
				categoryText.setText("白猫・黒猫");
				break;
			case 10:
				linearLayoutForSelectCategory = (LinearLayout) findViewById(R.id.input_area_category6_1);
				categoryText.setText("その他");
				break;
			}

			linearLayoutForSelectCategory.addView(categoryText);
			categoryButtonList.add(categoryText);
		}

	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, both gaining and losing focus. It reads the first cell's
		// size after layout and uses it as the bound for every category label.
		LinearLayout layout = (LinearLayout) findViewById(R.id.input_area_category1_1);
		WIDTH_FOR_CATEGORY_TEXT_AREA = layout.getWidth();
		HEIGHT_FOR_CATEGORY_TEXT_AREA = layout.getHeight();
		LinearLayout tempLinearLayout;
		TextView child;
		
		// 各カテゴリのテキストサイズを調整する
		tempLinearLayout = (LinearLayout) findViewById(R.id.input_area_category1_1);
		// Each loop resizes the labels that setupInputArea added to that cell.
		for (int j=0;j<tempLinearLayout.getChildCount();j++){
			child = (TextView) tempLinearLayout.getChildAt(j);
			child.setTextSize(adjustTextSize(child));
		}
		
		tempLinearLayout = (LinearLayout) findViewById(R.id.input_area_category1_2);
		for (int j=0;j<tempLinearLayout.getChildCount();j++){
			child = (TextView) tempLinearLayout.getChildAt(j);
			child.setTextSize(adjustTextSize(child));
		}
		
		tempLinearLayout = (LinearLayout) findViewById(R.id.input_area_category2_1);
		for (int j=0;j<tempLinearLayout.getChildCount();j++){
			child = (TextView) tempLinearLayout.getChildAt(j);
			child.setTextSize(adjustTextSize(child));
		}
		
		tempLinearLayout = (LinearLayout) findViewById(R.id.input_area_category2_2);
		for (int j=0;j<tempLinearLayout.getChildCount();j++){
			child = (TextView) tempLinearLayout.getChildAt(j);
			child.setTextSize(adjustTextSize(child));
		}
		
		tempLinearLayout = (LinearLayout) findViewById(R.id.input_area_category3_1);
		for (int j=0;j<tempLinearLayout.getChildCount();j++){
			child = (TextView) tempLinearLayout.getChildAt(j);
			child.setTextSize(adjustTextSize(child));
		}
		
		tempLinearLayout = (LinearLayout) findViewById(R.id.input_area_category3_2);
		for (int j=0;j<tempLinearLayout.getChildCount();j++){
			child = (TextView) tempLinearLayout.getChildAt(j);
			child.setTextSize(adjustTextSize(child));
		}
		
		tempLinearLayout = (LinearLayout) findViewById(R.id.input_area_category4_1);
		for (int j=0;j<tempLinearLayout.getChildCount();j++){
			child = (TextView) tempLinearLayout.getChildAt(j);
			child.setTextSize(adjustTextSize(child));
		}
		
		tempLinearLayout = (LinearLayout) findViewById(R.id.input_area_category4_2);
		for (int j=0;j<tempLinearLayout.getChildCount();j++){
			child = (TextView) tempLinearLayout.getChildAt(j);
			child.setTextSize(adjustTextSize(child));
		}
		
		tempLinearLayout = (LinearLayout) findViewById(R.id.input_area_category5_1);
		for (int j=0;j<tempLinearLayout.getChildCount();j++){
			child = (TextView) tempLinearLayout.getChildAt(j);
			child.setTextSize(adjustTextSize(child));
		}
		
		tempLinearLayout = (LinearLayout) findViewById(R.id.input_area_category5_2);
		for (int j=0;j<tempLinearLayout.getChildCount();j++){
			child = (TextView) tempLinearLayout.getChildAt(j);
			child.setTextSize(adjustTextSize(child));
		}
		
		tempLinearLayout = (LinearLayout) findViewById(R.id.input_area_category6_1);
		for (int j=0;j<tempLinearLayout.getChildCount();j++){
			child = (TextView) tempLinearLayout.getChildAt(j);
			child.setTextSize(adjustTextSize(child));
		}
	    
	}
	
	// テキストサイズの自動調整
	public float adjustTextSize(TextView textview) {
		// Starts from the label's current size and steps down by one until the text fits both the
		// cell's width and height, then clamps the result to the range 16 to 20.
		int viewHeight = HEIGHT_FOR_CATEGORY_TEXT_AREA;
		int viewWidth = WIDTH_FOR_CATEGORY_TEXT_AREA;
		
        float textSize = textview.getTextSize();
        
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        
        FontMetrics fm = paint.getFontMetrics();
        // Height runs from the font's top to its descent, leaving out leading.
        float textHeight = Math.abs(fm.top) + Math.abs(fm.descent); 
        float textWidth = paint.measureText(textview.getText().toString());

        // Loops while either dimension overflows, and both comparisons are evaluated on each pass.
        // A label that still overflows when the size reaches 16 stops there and gets 16, even
        // though it does not fit.
        while ((viewWidth < textWidth) | (viewHeight < textHeight)) {
        	if (16 >= textSize) {
        		textSize = 16;
        		break;
        	}
        	
            textSize--;
            
            paint.setTextSize(textSize);
            fm = paint.getFontMetrics();
            textHeight = Math.abs(fm.top) + Math.abs(fm.descent); 
            textWidth = paint.measureText(textview.getText().toString());
        }
        
        // Also caps the size from above: a label that already fits at 30 comes back as 20.
        if (textSize >= 20) {
        	textSize = 20;
        }

        return textSize;
    }

	// スレッドの投稿
	public void addMainRoomItem() {
		// The connectivity check decides between the worker thread below and the offline toast.
		if (MainActivity.isConnected(getApplicationContext())) {

			// The request runs off the UI thread, since Android rejects network calls on it. Views
			// are touched only through mHandler1.
			new Thread(new Runnable() {

				public void run() {
					// ローディング！ここから
					mHandler1.post(new Runnable() {

						public void run() {
							// Posted to the UI thread, because the worker thread must not touch
							// views.
							mLoadingAnimationView.show();
						}
					});
					// ローディング！ここまで
					
					// 通信処理
					MainInputActivity.this.requestConnection();
					
					// 通信後の処理
					mHandler1.post(new Runnable() {

						// Runs on the UI thread after requestConnection has returned and set
						// connectResult1, which is never null because the request first sets it to
						// "0". Code "1" clears the field and the stored draft, then leaves the
						// screen. Codes "3", "0", "M", "U" and "Q" each show a toast and stay. Any
						// other code shows nothing.
						public void run() {
							// ローディング終了
							mLoadingAnimationView.dismiss();
							
							// 投稿成功時は入力内容を消去して前の画面へ戻る
							if (connectResult1.equals("1")) {
								mCommentText = "";
								inputText.getEditableText().clear();
								pref.edit().putString("INPUTTEXT_MAIN", "").commit();
								Toast toast = Toast.makeText(MainInputActivity.this, "スレッドを作成しました", Toast.LENGTH_LONG);
								toast.show();
								backActivity();
							} else if (connectResult1.equals("3")) {
								Toast toast = Toast.makeText(MainInputActivity.this, "連続投稿はできません。\nメッセージを投稿後、約10分で投稿可能となります", Toast.LENGTH_LONG);
								toast.show();
							} else if (connectResult1.equals("0")) {
								Toast toast = Toast.makeText(MainInputActivity.this, "通信エラーが発生しました。\n電波の良い場所で再度お試しください", Toast.LENGTH_LONG);
								toast.show();
							} else if (connectResult1.equals("M")) {
								Toast toast = Toast.makeText(MainInputActivity.this, "現在、メンテナンス中のためご利用いただけません。サービスの再開、復旧、状況につきましてはお手数ですが、設定画面の更新情報、障害情報よりご確認ください。大変ご迷惑をおかけしておりますが、今しばらくお待ちください。今後ともよろしくお願い申し上げます", Toast.LENGTH_LONG);
								toast.show();
							} else if (connectResult1.equals("U")) {
								Toast toast = Toast.makeText(MainInputActivity.this, "お客様のアカウントは規約違反などの理由により停止させていただきました。異議申立てがある場合、設定画面よりお問い合わせください。お問い合わせに対する返信、承認をお約束するものではございませんので、あらかじめご了承くださいますようお願い申し上げます", Toast.LENGTH_LONG);
								toast.show();
							} else if (connectResult1.equals("Q")) {
								Toast toast = Toast.makeText(MainInputActivity.this, "お客様のアカウントは退会済みです。当アカウントにて再度ご利用される場合、設定画面よりお問い合わせください。なお、お問い合わせに対する返信、諸手続きには少々お時間をいただく場合がございます。あらかじめてご了承くださいますようお願い申し上げます", Toast.LENGTH_LONG);
								toast.show();
							} 
							
							if (isLoading1) {
								MainInputActivity.this.stopLoading();
							}
						}
					});
				}
			}).start();
		} else {
			// Offline path: no thread starts and nothing is sent; only a toast asks the user to
			// check the connection.
			mLoadingAnimationView.dismiss();
			Toast toast = Toast.makeText(MainInputActivity.this, "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_LONG);
			toast.show();
		}
	}

	// 通信処理
	public void requestConnection() {
		// 通信結果を初期化
		connectResult1 = "0";
		// Together with the reset of connectResult1 to "0" just above, this means a failed call or
		// an empty body is later reported as a communication error.
		mHttpPost = null;
		// 通信開始
		List<NameValuePair> post_params = new ArrayList<NameValuePair>();
		DefaultHttpClient httpClient = new DefaultHttpClient();

		mHttpPost = new HttpPost(URL_ADD_MAIN_ROOM);
		// Form fields are sent UTF-8 encoded. user_id and uuid come from preferences and fall back
		// to empty strings when absent.
		post_params.add(new BasicNameValuePair("user_id", pref.getString("USER_ID", "")));
		post_params.add(new BasicNameValuePair("device_type", "Android"));
		post_params.add(new BasicNameValuePair("comment", mCommentText));
		post_params.add(new BasicNameValuePair("category", String.valueOf(mSelectedCategory + 1)));  // カテゴリは1始まりの番号で送る
		post_params.add(new BasicNameValuePair("uuid", pref.getString("UUID", "")));
		String result = "";
		try {
			mHttpPost.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));
			result = httpClient.execute(mHttpPost, new ResponseHandler<String>() {
				@Override
				public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
					// Only status 200 yields a body. A 404 throws without telling the user. Any
					// other status first shows a short toast from the UI thread, then throws.
					switch (response.getStatusLine().getStatusCode()) {
					case HttpStatus.SC_OK:
						return EntityUtils.toString(response.getEntity(), "UTF-8");
					case HttpStatus.SC_NOT_FOUND:
						throw new ClientProtocolException("データないよ！");
					default:
						runOnUiThread(new Runnable() {
							public void run() {
								Toast toast = Toast.makeText(MainInputActivity.this, "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_SHORT);
								toast.show();
							}
						});
						throw new ClientProtocolException("なんか通信エラーでた");
					}// switch
				}// handleResponse
			});// execute
		} catch (ClientProtocolException e) {
			// Exceptions are logged and swallowed, so result stays "" and the finally block still
			// parses it.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Shuts the client down on every path, then parses whatever body was received.
			httpClient.getConnectionManager().shutdown();
			try {
				// The body is wrapped in brackets and parsed as an array. An empty result becomes
				// "[]", so connectResult1 keeps "0". A body with no JSON object in it throws
				// JSONException, which is only logged, and that also leaves "0".
				parseJson1(result);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// mHttpPost is non-null here because it was assigned before the try.
		mHttpPost.abort();
	}

	/**
	 * Reads the stream line by line and joins the lines with no separator, so "a\nb" becomes "ab".
	 * An IO error is logged, and the text read up to that point is returned.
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

	// Jsonのパース
	public void parseJson1(String jsonResult) throws IOException, JSONException {
		
		// 結果を配列として受け取る
		JSONArray jsonArray = new JSONArray("[" + jsonResult + "]");

		// 各Jsonデータにアクセス
		if (null != jsonArray && jsonArray.length() != 0) {

			// 先頭のJsonObjectを取り出す
			JSONObject jsonObject = jsonArray.getJSONObject(0);

			// The result code is stored before room_id is read. A reply without room_id therefore
			// still sets connectResult1, and the JSONException thrown by the next line is only
			// logged by the caller.
			connectResult1 = jsonObject.getString("result");
			connectRoomId = jsonObject.getString("room_id");

		}
	}

	public void stopLoading() {
		isLoading1 = false;
	}

	// 文字入力チェック(全角スペース、半角スペース、改行のみのメッセージは入力させない)
	public Boolean checkInputText(String text) {
		Boolean ret = true;
		if (text.length() <= 0) {
			ret = false;
		} else {
			text = text.replaceAll("　", "");
			text = text.replaceAll(" ", "");
			text = text.replaceAll("\n", "");
			if (text.length() <= 0) {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * The single exit path, used by the back image, the Back key and a successful post.
	 */
	public void backActivity() {
		// ここで入力中のテキストを保存する
		if (inputText != null) {
			// Saves the current text as the draft that setupInputArea restores next time. After a
			// successful post the field was just cleared, so an empty draft is saved.
			SpannableStringBuilder sb = (SpannableStringBuilder) inputText.getText();
			pref.edit().putString("INPUTTEXT_MAIN", sb.toString()).commit();
		}
		
		if (mHttpPost != null) {
			// Stops a request that is still in flight when the user leaves.
			mHttpPost.abort();
		}
		if (mLoadingAnimationView != null) {
			mLoadingAnimationView.dismiss();
		}

		finish();
		// Applies the slide-out animation to this finish.
		overridePendingTransition(R.anim.slide_none, R.anim.slide_out_bottom);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Defers to the default handling; Back presses are already handled in dispatchKeyEvent.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of Back is intercepted. Returning false there skips the default Back
		// handling, so the activity closes only through backActivity. The key-up still goes to
		// super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				backActivity();
				return false;
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
