/*
 * Builds list rows for CorresRoomItem entries and opens the chat screen for a tapped entry. For an
 * item whose type flag is false, getView inflates room_item_row2 and adds text views for the
 * comment, a relative age, and the sender and recipient names with an arrow image between them,
 * then fills them; for other items it returns convertView as given. Names whose id matches USER_ID
 * in the private "FUNCTION" preferences show as 自分; those preferences are read into pref when the
 * adapter is built. changeDateAndTimeFormat uses convertString2Date to turn a "yyyy-MM-dd
 * HH:mm:ss" time into an age such as 3時間前, and linkButtonClick starts MainChatActivity with the
 * item whose position is stored in the tapped view's tag.
 */
package com.welsalio.gamegirl.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsalio.gamegirl.MainActivity;
import com.welsalio.gamegirl.MainChatActivity;
import com.welsalio.gamegirl.R;
import com.welsalio.gamegirl.model.CorresRoomItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UserMainChatRoomItemAdapter extends ArrayAdapter<CorresRoomItem>{

	/**
	 * Taken from the context in the constructor; getView inflates every row it builds through it.
	 */
	private LayoutInflater mInflater;
	//プリファレンスから情報取得
	private SharedPreferences pref =  this.getContext().getSharedPreferences("FUNCTION", Activity.MODE_PRIVATE);
	
	/**
	 * Passes resource id 0 to ArrayAdapter because getView supplies its own row views instead of
	 * the default text-view inflation.
	 */
	public UserMainChatRoomItemAdapter(Context context, List<CorresRoomItem> objects) {	       
        //テンプレートのコンストラクタ
        super(context, 0, objects);
        //レイアウトの設定
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CorresRoomItem thisRoomItem = this.getItem(position);
		// Only items whose type flag is false get a row built here; getType returns a Boolean, so
		// a null flag fails when it is unboxed.
		if (!thisRoomItem.getType()) {
			//１行目担当
			TextView fromCommentTextView = null;
			TextView timeTextView = null;
			TextView fromUserNameTextView = null;
			ImageView linkImageView = null;
			TextView toUserNameTextView = null;
			if (convertView == null) {
	    		// Inflated without a parent, so the base layout's size is set in code just below.
	    		convertView = mInflater.inflate(R.layout.room_item_row2, null);
	    		LinearLayout itemBaseLayout = (LinearLayout)convertView.findViewById(R.id.item_base);
	    		LayoutParams p;
	    		//layout1
	    		p = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,MainActivity.HEIGHT_FOR_ROW);
	    		// Full width and the shared MainActivity.HEIGHT_FOR_ROW height give every row
	    		// built here the same fixed height.
	    		itemBaseLayout.setLayoutParams(p);
	    		//layout
	    		LinearLayout itemLine2Layout = (LinearLayout)convertView.findViewById(R.id.item_line2);
								//内容
		    		fromCommentTextView = new TextView(getContext());
		    		fromCommentTextView.setTextSize(20);
		    		fromCommentTextView.setTypeface(MainActivity.COMMON_FONT);
		    		fromCommentTextView.setTextColor(Color.parseColor("#555555"));
		    		// Fixed at two lines, so a longer comment is cut at the end of the second
		    		// line.
		    		fromCommentTextView.setLines(2);
		    		fromCommentTextView.setEllipsize(TruncateAt.END);//省略記号「…」をつける
			    itemLine2Layout.addView(fromCommentTextView);
			    //layout
	    		LinearLayout itemLine3Layout = (LinearLayout)convertView.findViewById(R.id.item_line3);
								//内容
		    		timeTextView = new TextView(getContext());
		    		timeTextView.setTextSize(12);
		    		timeTextView.setTypeface(MainActivity.COMMON_FONT);
		    		timeTextView.setTextColor(Color.parseColor("#777777"));
		    		timeTextView.setLines(1);
			    itemLine3Layout.addView(timeTextView);
			    //layout
	    		LinearLayout itemLine4LeftLayout = (LinearLayout)convertView.findViewById(R.id.item_line4_left);
	    		// Centers the sender name, arrow and recipient name, which are added to this line
	    		// in that order.
	    		itemLine4LeftLayout.setGravity(Gravity.CENTER);
								//内容
		    		fromUserNameTextView = new TextView(getContext());
		    		fromUserNameTextView.setTextSize(13);
		    		fromUserNameTextView.setTypeface(MainActivity.COMMON_FONT);
		    		fromUserNameTextView.setLines(1);
		    		InputFilter[] userNameFilterArray = new InputFilter[1];
		    		// TextView applies its filters in setText, so a name longer than 10 chars is
		    		// cut to its first 10 before display; the same filter array is reused for the
		    		// recipient name view.
		    		userNameFilterArray[0] = new InputFilter.LengthFilter(10);//文字数制限
		    		fromUserNameTextView.setFilters(userNameFilterArray);
		    		fromUserNameTextView.setEllipsize(TruncateAt.END);//省略記号「…」をつける
			    itemLine4LeftLayout.addView(fromUserNameTextView);
			    		// The arrow shown between the two names; its drawable is set as the
			    		// background when the row is filled.
			    		linkImageView = new ImageView(getContext());
			    		LayoutParams _p1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			    		linkImageView.setLayoutParams(_p1);
			    		linkImageView.setAdjustViewBounds(true);
			    		linkImageView.setScaleType(ScaleType.FIT_XY);
			    itemLine4LeftLayout.addView(linkImageView);
								//内容
		    		toUserNameTextView = new TextView(getContext());
		    		toUserNameTextView.setTextSize(13);
		    		toUserNameTextView.setTypeface(MainActivity.COMMON_FONT);
		    		toUserNameTextView.setLines(1);
		    		toUserNameTextView.setFilters(userNameFilterArray);
		    		toUserNameTextView.setEllipsize(TruncateAt.END);//省略記号「…」をつける
			    itemLine4LeftLayout.addView(toUserNameTextView);
			}
			// The view references above are set only when convertView was null, so with a recycled
			// convertView they stay null and this block builds a complete new row in its place;
			// its steps mirror the block above and must be changed together with it.
			if (fromCommentTextView == null) {
        		convertView = mInflater.inflate(R.layout.room_item_row2, null);
	    		LinearLayout itemBaseLayout = (LinearLayout)convertView.findViewById(R.id.item_base);
	    		LayoutParams p;
	    		//layout1
	    		p = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,MainActivity.HEIGHT_FOR_ROW);
	    		itemBaseLayout.setLayoutParams(p);
	    		//layout
	    		LinearLayout itemLine2Layout = (LinearLayout)convertView.findViewById(R.id.item_line2);
							//内容
		    		fromCommentTextView = new TextView(getContext());
		    		fromCommentTextView.setTextSize(20);
		    		fromCommentTextView.setTypeface(MainActivity.COMMON_FONT);
		    		fromCommentTextView.setTextColor(Color.parseColor("#555555"));
		    		fromCommentTextView.setLines(2);
		    		fromCommentTextView.setEllipsize(TruncateAt.END);//省略記号「…」をつける
			    itemLine2Layout.addView(fromCommentTextView);
			    //layout
	    		LinearLayout itemLine3Layout = (LinearLayout)convertView.findViewById(R.id.item_line3);
							//内容
		    		timeTextView = new TextView(getContext());
		    		timeTextView.setTextSize(12);
		    		timeTextView.setTypeface(MainActivity.COMMON_FONT);
		    		timeTextView.setTextColor(Color.parseColor("#777777"));
		    		timeTextView.setLines(1);
			    itemLine3Layout.addView(timeTextView);
			    //layout
	    		LinearLayout itemLine4LeftLayout = (LinearLayout)convertView.findViewById(R.id.item_line4_left);
	    		itemLine4LeftLayout.setGravity(Gravity.CENTER);
						//内容
		    		fromUserNameTextView = new TextView(getContext());
		    		fromUserNameTextView.setTextSize(13);
		    		fromUserNameTextView.setTypeface(MainActivity.COMMON_FONT);
		    		fromUserNameTextView.setLines(1);
		    		InputFilter[] userNameFilterArray = new InputFilter[1];
		    		userNameFilterArray[0] = new InputFilter.LengthFilter(10);//文字数制限
		    		fromUserNameTextView.setFilters(userNameFilterArray);
		    		fromUserNameTextView.setEllipsize(TruncateAt.END);//省略記号「…」をつける
			    itemLine4LeftLayout.addView(fromUserNameTextView);
			    		linkImageView = new ImageView(getContext());
			    		LayoutParams _p1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			    		linkImageView.setLayoutParams(_p1);
			    		linkImageView.setAdjustViewBounds(true);
			    		linkImageView.setScaleType(ScaleType.FIT_XY);
		    		itemLine4LeftLayout.addView(linkImageView);
							//内容
		    		toUserNameTextView = new TextView(getContext());
		    		toUserNameTextView.setTextSize(13);
		    		toUserNameTextView.setTypeface(MainActivity.COMMON_FONT);
		    		toUserNameTextView.setLines(1);
		    		toUserNameTextView.setFilters(userNameFilterArray);
		    		toUserNameTextView.setEllipsize(TruncateAt.END);//省略記号「…」をつける
			    itemLine4LeftLayout.addView(toUserNameTextView);
			}
			

			if (thisRoomItem != null) {
				//１行目
				fromCommentTextView.setText(thisRoomItem.getFromComment());
				// fromTime must hold a String because of the cast, in the "yyyy-MM-dd HH:mm:ss"
				// form convertString2Date parses; a time that does not parse leaves the time line
				// empty.
				timeTextView.setText(this.changeDateAndTimeFormat((String)thisRoomItem.getFromTime()));
				// equals is called on the stored id against a String, so a match needs fromUserId
				// to be a String too; a match shows 自分 in red in place of the name.
				if (thisRoomItem.getFromUserId().equals(pref.getString("USER_ID",""))) {
					fromUserNameTextView.setTextColor(Color.RED);
					fromUserNameTextView.setText("自分");
				}else{
					fromUserNameTextView.setTextColor(Color.parseColor("#663300"));
					// A null or empty sender name falls back to 名無しさん.
					if (thisRoomItem.getFromUserName()!= null && !thisRoomItem.getFromUserName().equals("")) {
						fromUserNameTextView.setText(thisRoomItem.getFromUserName());
					}else{
						fromUserNameTextView.setText("名無しさん");
					}
				}
				// The recipient side follows the same rules as the sender: 自分 in red on a match,
				// otherwise the name or 名無しさん.
				if (thisRoomItem.getToUserId().equals(pref.getString("USER_ID",""))) {
					toUserNameTextView.setTextColor(Color.RED);
					toUserNameTextView.setText("自分");
				}else{
					toUserNameTextView.setTextColor(Color.parseColor("#663300"));
					if (thisRoomItem.getToUserName()!= null && !thisRoomItem.getToUserName().equals("")) {
						toUserNameTextView.setText(thisRoomItem.getToUserName());
					}else{
						toUserNameTextView.setText("名無しさん");
					}
				}
				linkImageView.setBackgroundResource(R.drawable.cell_arrow);
			}
		}
		// For items of the other type this is convertView exactly as passed in.
		return convertView;
	}
	
	/**
	 * Meant as a click handler for a view whose tag holds its row position as an Integer; the
	 * context must be an Activity, since it is cast to one to set the transition animations.
	 */
	public void linkButtonClick(View v){
		CorresRoomItem thisCorresRoomItem  = new CorresRoomItem();
		//タグから読み出し
		int position;
		// A tag that is not an Integer makes this cast throw ClassCastException, and a null tag
		// throws NullPointerException on intValue.
		position = ((Integer)v.getTag()).intValue();
		thisCorresRoomItem  = this.getItem(position);
		//インテント作成
		Intent intent = new Intent(this.getContext(), MainChatActivity.class);
		//遷移時のデフォルトアニメーションを無効にするフラグ
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		//アイテムを次画面へ渡す（キーは"MYBASEROOMITEM"）
		intent.putExtra("MYBASEROOMITEM",thisCorresRoomItem);
		//画面遷移
		this.getContext().startActivity(intent);
		//アニメーション（新しい画面は右から滑り込みで、古い画面は動かない）
		((Activity) this.getContext()).overridePendingTransition(com.welsalio.gamegirl.R.anim.slide_in_right, com.welsalio.gamegirl.R.anim.slide_none);
	}
	
	//時間表記を変更する
    public String changeDateAndTimeFormat(String befDate){
    	// Taken before parsing; both times are compared as epoch milliseconds.
    	Date now = new Date();
		Date datetime = this.convertString2Date(befDate);
		// A time that does not parse shows no age.
		if (datetime == null) return "";
		String aftDate = "";
		long currentTimeLong = now.getTime();
		long diffTimeLong = datetime.getTime();
		// Whole seconds elapsed, truncated toward zero; a time 45 minutes ago gives def 2700.
		long def = (currentTimeLong - diffTimeLong)/1000;
		// Whole hours: 2700 s gives hh 0 and 18000 s gives hh 5.
		int hh = (int) (def/60/60);
		// mm is used only when hh is 0, where it equals def/60 whole minutes: 2700 s gives 45,
		// shown as 45分前.
		int mm = (int) ((def-hh)/60);
		//時間の場合の処理を記述
		if (hh >= 24) {
			// At 24 hours or more only whole days show, by integer division: hh 50 gives 2日, then
			// 2日前.
			aftDate =  hh/24 + "日";
		}else{
			// From 1 to 23 hours only the hours show, e.g. 5時間前; minutes are added only below one
			// hour.
			if (hh >= 1) {
				aftDate = hh + "時間";
			}
			if (hh < 1) {
				aftDate = aftDate + mm + "分";
			}
		}
		// Each result that reaches here ends with 前.
		aftDate = aftDate + "前";
		return aftDate;
    }
    
    /**
     * Returns the parsed Date, or null when source does not match yyyy-MM-dd HH:mm:ss; parsing
     * uses the device's default time zone and the formatter's default lenient mode.
     */
    public Date convertString2Date(String source){
		Date date = null;
		try {
			// A new formatter on each call means no SimpleDateFormat instance is shared between
			// callers.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// DateFormat.parse reads from the start of the string, so any text after the seconds
			// is ignored.
			date = format.parse(source);
		} catch (ParseException e) {}
		return date;
	}
}
