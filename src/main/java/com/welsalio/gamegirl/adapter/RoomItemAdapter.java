/*
 * Builds each row of a room list in four tiers from a RoomItem: game category and reply count, the
 * comment, how long ago it was posted, and the poster's sex icon, age band and name (or 自分 for the
 * current user). getView inflates room_item_row1, creates the image and text views in code, adds
 * them to the LinearLayout containers it finds by id, and then fills them from getItem(position).
 * The post time goes through changeDateAndTimeFormat, which calls convertString2Date and turns the
 * timestamp into elapsed days, hours or minutes. The class reads the USER_ID stored in the
 * "FUNCTION" preferences and uses MainActivity.COMMON_FONT and MainActivity.HEIGHT_FOR_ROW.
 */
package com.welsalio.gamegirl.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsalio.gamegirl.MainActivity;
import com.welsalio.gamegirl.R;
import com.welsalio.gamegirl.model.RoomItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/*
 * 部屋一覧アイテム
 */
public class RoomItemAdapter extends ArrayAdapter<RoomItem> {
	/**
	 * Inflater taken from the constructor's context; getView uses it to inflate every row.
	 */
	private LayoutInflater mInflater;
	/**
	 * Field initializers run after the ArrayAdapter constructor returns, so getContext() already
	 * has the context here. The preferences supply USER_ID, which getView uses to pick out the
	 * user's own posts.
	 */
	private SharedPreferences pref = getContext().getSharedPreferences("FUNCTION", Context.MODE_PRIVATE);

	/**
	 * Resource id 0 is passed because getView inflates its own layout and never uses
	 * ArrayAdapter's default row.
	 */
	public RoomItemAdapter(Context context, List<RoomItem> objects) {
		super(context, 0, objects);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns a newly inflated row on every call. Its child views are created here, not declared
	 * in the layout, so the locals below are the only references to them while the row is filled.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;

		ImageView item_line1_left_img;
		ImageView item_line1_right_img;
		TextView item_line1_left_text;
		TextView item_line1_right_text;


		TextView item_line2_text;

		TextView item_line3_text;

		TextView item_line4_left_text;


		TextView item_line4_right_text;


		ImageView item_line4_left_img;
		ImageView item_line4_right_img;

		// convertView は再利用せず、毎回新しく組み立てる
		if (convertView==null) {
			// Inflating with a null parent means the XML root's layout params are not applied. The
			// row height is set explicitly near the end instead.
			v = mInflater.inflate(R.layout.room_item_row1, null);

			//１段目
			LinearLayout item_line1_left_linearlayout = (LinearLayout) v.findViewById(R.id.item_line1_left);
			// Each tier is built the same way: an image sized to its content, then one or more
			// single-line texts in COMMON_FONT, all appended in order to the tier's container.
			item_line1_left_img = new ImageView(getContext());
			item_line1_left_img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			item_line1_left_img.setAdjustViewBounds(true);
			item_line1_left_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			item_line1_left_linearlayout.addView(item_line1_left_img);
			item_line1_left_text = new TextView(getContext());
			item_line1_left_text.setTextSize(13);
			item_line1_left_text.setTypeface(MainActivity.COMMON_FONT);
			item_line1_left_text.setTextColor(Color.parseColor("#88C828"));		//薄緑
			item_line1_left_text.setLines(1);
			item_line1_left_linearlayout.addView(item_line1_left_text);


			LinearLayout item_line1_right_linearlayout = (LinearLayout) v.findViewById(R.id.item_line1_right);
			item_line1_right_img = new ImageView(getContext());
			item_line1_right_img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			item_line1_right_img.setAdjustViewBounds(true);
			item_line1_right_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			item_line1_right_linearlayout.addView(item_line1_right_img);
			item_line1_right_text = new TextView(getContext());
			item_line1_right_text.setTextSize(13);
			item_line1_right_text.setTypeface(MainActivity.COMMON_FONT);
			item_line1_right_text.setTextColor(Color.parseColor("#555555"));
			item_line1_right_text.setLines(1);
			item_line1_right_linearlayout.addView(item_line1_right_text);

			//２段目
			LinearLayout item_line2_linearlayout = (LinearLayout) v.findViewById(R.id.item_line2);
			item_line2_text = new TextView(getContext());
			item_line2_text.setTextSize(20);
			item_line2_text.setTypeface(MainActivity.COMMON_FONT);
			item_line2_text.setTextColor(Color.parseColor("#555555"));
			item_line2_text.setLines(2);
			item_line2_text.setEllipsize(TextUtils.TruncateAt.END);
			item_line2_linearlayout.addView(item_line2_text);

			//３段目
			LinearLayout item_line3_linearlayout = (LinearLayout) v.findViewById(R.id.item_line3);
			item_line3_text = new TextView(getContext());
			item_line3_text.setTextSize(12);
			item_line3_text.setTypeface(MainActivity.COMMON_FONT);
			item_line3_text.setTextColor(Color.parseColor("#777777"));
			item_line3_text.setLines(1);
			item_line3_linearlayout.addView(item_line3_text);

			//４段目
			LinearLayout item_line4_left_linearlayout= (LinearLayout) v.findViewById(R.id.item_line4_left);
			item_line4_left_img = new ImageView(getContext());
			item_line4_left_img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			item_line4_left_img.setAdjustViewBounds(true);
			// This is the only image that uses FIT_XY, so the sex icon is stretched to the view's
			// bounds instead of being scaled with its aspect ratio kept.
			item_line4_left_img.setScaleType(ImageView.ScaleType.FIT_XY);
			item_line4_left_linearlayout.addView(item_line4_left_img);
			item_line4_left_text = new TextView(getContext());
			item_line4_left_text.setTextSize(13);
			item_line4_left_text.setTypeface(MainActivity.COMMON_FONT);
			item_line4_left_text.setTextColor(Color.parseColor("#555555"));
			item_line4_left_text.setLines(1);
			item_line4_left_linearlayout.addView(item_line4_left_text);
			// This third view in the left container of tier four is not kept in any variable, so
			// later code cannot reach it. It stays empty.
			TextView item_line4_left_area_text = new TextView(getContext());
			item_line4_left_area_text.setTextSize(13);
			item_line4_left_area_text.setTypeface(MainActivity.COMMON_FONT);
			item_line4_left_area_text.setTextColor(Color.parseColor("#663300"));
			item_line4_left_area_text.setLines(1);
			item_line4_left_linearlayout.addView(item_line4_left_area_text);

			LinearLayout item_line4_right_linearlayout= (LinearLayout) v.findViewById(R.id.item_line4_right);
			item_line4_right_img = new ImageView(getContext());
			item_line4_right_img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			item_line4_right_img.setAdjustViewBounds(true);
			item_line4_right_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			item_line4_right_linearlayout.addView(item_line4_right_img);
			item_line4_right_text = new TextView(getContext());
			item_line4_right_text.setTextSize(13);
			item_line4_right_text.setTypeface(MainActivity.COMMON_FONT);
			// No colour is given here. The fill step sets red for the user's own posts and grey
			// for everyone else.
			item_line4_right_text.setLines(1);
			item_line4_right_linearlayout.addView(item_line4_right_text);

		} else {
			// This branch builds exactly the same views as the null branch, so any change to a
			// row's look has to be made in both.
			v = mInflater.inflate(R.layout.room_item_row1, null);

			//１段目
			LinearLayout item_line1_left_linearlayout = (LinearLayout) v.findViewById(R.id.item_line1_left);
			item_line1_left_img = new ImageView(getContext());
			item_line1_left_img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			item_line1_left_img.setAdjustViewBounds(true);
			item_line1_left_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			item_line1_left_linearlayout.addView(item_line1_left_img);
			item_line1_left_text = new TextView(getContext());
			item_line1_left_text.setTextSize(13);
			item_line1_left_text.setTypeface(MainActivity.COMMON_FONT);
			item_line1_left_text.setTextColor(Color.parseColor("#88C828"));		//薄緑
			item_line1_left_text.setLines(1);
			item_line1_left_linearlayout.addView(item_line1_left_text);


			LinearLayout item_line1_right_linearlayout = (LinearLayout) v.findViewById(R.id.item_line1_right);
			item_line1_right_img = new ImageView(getContext());
			item_line1_right_img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			item_line1_right_img.setAdjustViewBounds(true);
			item_line1_right_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			item_line1_right_linearlayout.addView(item_line1_right_img);
			item_line1_right_text = new TextView(getContext());
			item_line1_right_text.setTextSize(13);
			item_line1_right_text.setTypeface(MainActivity.COMMON_FONT);
			item_line1_right_text.setTextColor(Color.parseColor("#555555"));
			item_line1_right_text.setLines(1);
			item_line1_right_linearlayout.addView(item_line1_right_text);

			//２段目
			LinearLayout item_line2_linearlayout = (LinearLayout) v.findViewById(R.id.item_line2);
			item_line2_text = new TextView(getContext());
			item_line2_text.setTextSize(20);
			item_line2_text.setTypeface(MainActivity.COMMON_FONT);
			item_line2_text.setTextColor(Color.parseColor("#555555"));
			item_line2_text.setLines(2);
			item_line2_text.setEllipsize(TextUtils.TruncateAt.END);
			item_line2_linearlayout.addView(item_line2_text);

			//３段目
			LinearLayout item_line3_linearlayout = (LinearLayout) v.findViewById(R.id.item_line3);
			item_line3_text = new TextView(getContext());
			item_line3_text.setTextSize(12);
			item_line3_text.setTypeface(MainActivity.COMMON_FONT);
			item_line3_text.setTextColor(Color.parseColor("#777777"));
			item_line3_text.setLines(1);
			item_line3_linearlayout.addView(item_line3_text);

			//４段目
			LinearLayout item_line4_left_linearlayout= (LinearLayout) v.findViewById(R.id.item_line4_left);
			item_line4_left_img = new ImageView(getContext());
			item_line4_left_img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			item_line4_left_img.setAdjustViewBounds(true);
			item_line4_left_img.setScaleType(ImageView.ScaleType.FIT_XY);
			item_line4_left_linearlayout.addView(item_line4_left_img);
			item_line4_left_text = new TextView(getContext());
			item_line4_left_text.setTextSize(13);
			item_line4_left_text.setTypeface(MainActivity.COMMON_FONT);
			item_line4_left_text.setTextColor(Color.parseColor("#555555"));
			item_line4_left_text.setLines(1);
			item_line4_left_linearlayout.addView(item_line4_left_text);
			TextView item_line4_left_area_text = new TextView(getContext());
			item_line4_left_area_text.setTextSize(13);
			item_line4_left_area_text.setTypeface(MainActivity.COMMON_FONT);
			item_line4_left_area_text.setTextColor(Color.parseColor("#663300"));
			item_line4_left_area_text.setLines(1);
			item_line4_left_linearlayout.addView(item_line4_left_area_text);

			LinearLayout item_line4_right_linearlayout= (LinearLayout) v.findViewById(R.id.item_line4_right);
			item_line4_right_img = new ImageView(getContext());
			item_line4_right_img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			item_line4_right_img.setAdjustViewBounds(true);
			item_line4_right_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			item_line4_right_linearlayout.addView(item_line4_right_img);
			item_line4_right_text = new TextView(getContext());
			item_line4_right_text.setTextSize(13);
			item_line4_right_text.setTypeface(MainActivity.COMMON_FONT);
			item_line4_right_text.setLines(1);
			item_line4_right_linearlayout.addView(item_line4_right_text);
		}

		// getItem reads the adapter's list at this position. If it returns null, the row is
		// returned with every view still empty.
		RoomItem item = getItem(position);

		if(item != null) {
			//ゲームカテゴリ
			switch (Integer.valueOf(item.getCategory().toString())) {
			case 1: //FF
				item_line1_left_img.setBackgroundResource(R.drawable.cell_catedum);
				item_line1_left_text.setText("FF");
				break;
			case 2: //ドラクエ
				item_line1_left_img.setBackgroundResource(R.drawable.cell_catedum);
				item_line1_left_text.setText("ドラクエ");
				break;
			case 3: //モンハン
				item_line1_left_img.setBackgroundResource(R.drawable.cell_catedum);
				item_line1_left_text.setText("モンハン");
				break;
			case 4: //PSO
				item_line1_left_img.setBackgroundResource(R.drawable.cell_catedum);
				item_line1_left_text.setText("PSO");
				break;
			case 5: //マインクラフト
				item_line1_left_img.setBackgroundResource(R.drawable.cell_catedum);
				item_line1_left_text.setText("マインクラフト");
				break;
			case 6: //GTA
				item_line1_left_img.setBackgroundResource(R.drawable.cell_catedum);
				item_line1_left_text.setText("GTA");
				break;
			case 7: //信長の野望
				item_line1_left_img.setBackgroundResource(R.drawable.cell_catedum);
				item_line1_left_text.setText("信長の野望");
				break;
			case 8: //パズドラ
				item_line1_left_img.setBackgroundResource(R.drawable.cell_catedum);
				item_line1_left_text.setText("パズドラ");
				break;
			case 9: //モンスト
				item_line1_left_img.setBackgroundResource(R.drawable.cell_catedum);
				item_line1_left_text.setText("モンスト");
				break;
			case 10: //白猫・黒猫
				item_line1_left_img.setBackgroundResource(R.drawable.cell_catedum);
				item_line1_left_text.setText("白猫・黒猫");
				break;
			case 11: //その他
				item_line1_left_img.setBackgroundResource(R.drawable.cell_catedum);
				item_line1_left_text.setText("その他");
				break;
			// Any integer outside 1 to 11 shows 不明. A category whose text is not an integer makes
			// Integer.valueOf throw NumberFormatException before any case is chosen.
			default:
				item_line1_left_img.setBackgroundResource(R.drawable.cell_catedum);
				item_line1_left_text.setText("不明");
				break;
			}

			item_line1_right_img.setBackgroundResource(R.drawable.cell_catedum);
			// The count is concatenated as is, e.g. an answer count of 3 shows "返信数 : 3".
			item_line1_right_text.setText("返信数 : " + item.getAnswerCount());

			//発言
			item_line2_text.setText(item.getComment());

			//時間
			item_line3_text.setText(changeDateAndTimeFormat((String) item.getTime()));

			//画像
			//男
			if(item.getSex().equals("M")){
				// The checks are exact and case-sensitive against M, F and U. Any other value
				// leaves the sex image with no background.
				item_line4_left_img.setBackgroundResource(R.drawable.cell_sex_male);
				//女
			}else if(item.getSex().equals("F")){
				item_line4_left_img.setBackgroundResource(R.drawable.cell_sex_female);
				//不明
			}else if(item.getSex().equals("U")){
				item_line4_left_img.setBackgroundResource(R.drawable.cell_sex_unknown);
			}

			//年代
			if(item.getAge() == null || item.getAge().equals("") || item.getAge().equals("U")){
				// The null test comes first so the equals calls after it never run on a missing
				// age. The leading spaces separate the text from the sex icon in front of it.
				item_line4_left_text.setText("   非公開");
			}else{
				// Ages are decade codes: "30" shows 30代, while a code outside 10 to 50, such as
				// "60", falls through to 不明.
				if(item.getAge().equals("10")){
					item_line4_left_text.setText("   \uff5e10代");
				}else if(item.getAge().equals("20")){
					item_line4_left_text.setText("   20代");
				}else if(item.getAge().equals("30")){
					item_line4_left_text.setText("   30代");
				}else if(item.getAge().equals("40")){
					item_line4_left_text.setText("   40代");
				}else if(item.getAge().equals("50")){
					item_line4_left_text.setText("   50代");
				}else{
					item_line4_left_text.setText("   不明");
				}
			}
			// Tier four's right image always gets the same placeholder background, whoever posted.
			item_line4_right_img.setBackgroundResource(R.drawable.cell_catedum);
			//ユーザーネーム
			//自分のコメント？
			if(item.getUserId().equals(pref.getString("USER_ID", ""))){
				// When nothing is stored under USER_ID, the default "" is used, so only an item
				// whose user id is also empty is marked as the user's own.
				item_line4_right_text.setTextColor(Color.RED);
				item_line4_right_text.setText("自分");
			}else{
				// The colour is set in both branches because the text view was created without
				// one.
				item_line4_right_text.setTextColor(Color.parseColor("#555555"));
				//ユーザーネーム
				if(item.getUserName() == null || item.getUserName().equals("")){
					// A missing or empty user name falls back to a fixed anonymous label and never
					// shows a blank.
					item_line4_right_text.setText("名無しさん");
				}else{
					item_line4_right_text.setText(item.getUserName());
				}
			}

			//上下のパディングを含めた描画エリアを固定値とする
			LinearLayout item_base_linearlayout = (LinearLayout) v.findViewById(R.id.item_base);
			// Replacing the base layout's params with MATCH_PARENT width and HEIGHT_FOR_ROW height
			// gives every row the same height, whatever the comment's length.
			item_base_linearlayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,MainActivity.HEIGHT_FOR_ROW));

			//背景画像
			if(item.getLiveFlag()){
				// The live flag picks between the two speech-bubble backgrounds for the whole row.
				item_base_linearlayout.setBackgroundResource(R.drawable.hukidashi);
			}else{
				item_base_linearlayout.setBackgroundResource(R.drawable.hukidashi02);
			}

		}

		return v;
	}

	/*
	 * 時間を解析
	 */
	public String changeDateAndTimeFormat(String befDate) {
		// Accumulates the elapsed-time text, which always ends in 前 once a date has parsed.
		String aftDate = "";
		// 過去の時間
		Date datetime;
		// 現在の時間
		Date now = new Date();

		// 過去の時間をDate型に変換
		datetime = convertString2Date(befDate);
		// A time that does not parse shows no age.
		if (datetime == null) return "";

		// ミリ秒単位のテキトウな計算
		long currentTimeLong = now.getTime();
		// Milliseconds since the epoch for the parsed post time. It is subtracted from the current
		// time below.
		long diffTimeLong = datetime.getTime();

		// 差分(hh:mm:ss)を求める
		long def = (currentTimeLong - diffTimeLong) / 1000;
		// Whole hours since the post; integer division truncates, so 7199 seconds gives 1.
		int hh = (int) (def / 3600);
		// Minute count used only when hh is below 1, where hh is 0. For a post 1800 seconds old,
		// (1800 - 0) / 60 = 30, giving "30分前".
		int mm = (int) ((def - hh) / 60);

		// From a full day on, only whole days are shown: 90000 seconds gives hh = 25, and 25 / 24
		// = 1, so the result is "1日前".
		if (hh >= 24) {
			aftDate += hh / 24 + "日";
		} else {
			// Between 1 and 23 hours only the hour count is shown, e.g. 7200 seconds gives "2時間前".
			// Minutes are dropped at that scale.
			if (hh >= 1)
				aftDate += hh + "時間";
			if (hh < 1)
				aftDate += mm + "分";
		}

		// The suffix is appended after whichever unit was chosen, so each parsed time gets exactly
		// one number, one unit and 前.
		aftDate += "前";

		return aftDate;
	}

	/*
	 * String型をDate型に変換
	 */
	public Date convertString2Date(String source) {
		// A new formatter is made on each call, and it uses the device's default time zone and
		// locale. Timestamps must therefore be in that zone to give correct elapsed times.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date result = null;
		try {
			// DateFormat.parse(String) reads from the start and may ignore trailing text, so
			// "2015-01-02 03:04:05.0" still parses to the whole second.
			result = format.parse(source);
		} catch (ParseException e) {
			// Text that does not match the pattern gives null. changeDateAndTimeFormat turns that
			// into an empty time line.
			result = null;
		}
		return result;
	}


}
