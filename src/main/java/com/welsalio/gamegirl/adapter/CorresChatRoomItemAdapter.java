/*
 * Binds a list of CorresRoomItem messages to chat-room rows for an Android list view. getView
 * builds each row's text and image children in code on top of an inflated layout, then fills them
 * from the item with the comment, how long ago it was posted, the poster's age bracket and a name
 * line. The elapsed-time text comes from changeDateAndTimeFormat, which parses the item's time
 * with convertString2Date and compares it with the device clock. The row whose sender matches the
 * USER_ID stored in the FUNCTION preferences is styled as the user's own message.
 */
package com.welsalio.gamegirl.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsalio.gamegirl.MainActivity;
import com.welsalio.gamegirl.R;
import com.welsalio.gamegirl.model.CorresRoomItem;
import com.welsalio.gamegirl.utility.ProgressBarAnimation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CorresChatRoomItemAdapter extends ArrayAdapter<CorresRoomItem> {

	private LayoutInflater mInflater ;
	public int mSelectedPosition = 0;
	public int mSelectedFunction = 0;
	public Boolean isLoading1 = false;
	ProgressBarAnimation mLoadingAnimationView;
	public Handler mHandler1;
	public String connectResult1 = null;
	public String connectRoomId = null;
	/**
	 * Field initializers run after the super constructor call, so getContext() already returns the
	 * context passed in here. USER_ID is read from this on every bind, so a changed value shows on
	 * the next redraw.
	 */
	private SharedPreferences pref = getContext().getSharedPreferences("FUNCTION",Context.MODE_PRIVATE);

	public CorresChatRoomItemAdapter(Context context, List<CorresRoomItem> objects) {
		super(context, 0, objects);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A Handler built with no argument is tied to the Looper of the thread that constructs the
		// adapter.
		mHandler1 = new Handler();
	}

	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout linearLayoutForItemLine2 = null;
		TextView commentText = null;
		LinearLayout linearLayoutForItemLine3 = null;
		TextView timeText = null;
		LinearLayout linearLayoutForItemLine4Left = null;
		ImageView dummyImage1 = null;
		TextView ageText = null;
		TextView areaText = null;
		LinearLayout linearLayoutForItemLine4Right = null;
		ImageView dummyImage2 = null;
		TextView userNameText =null;
		LinearLayout linearLayoutForItemBase = null;

		// A fresh row: inflate the layout and add the child views, keeping references in the
		// locals so the bind step below can reach them.
		if (convertView == null) {
			// Inflating with a null parent drops the layout params of the XML root, which is why
			// item_base gets its params set explicitly during binding.
			convertView = mInflater.inflate(R.layout.room_item_row_correschat, null);

			linearLayoutForItemLine2 = (LinearLayout)convertView.findViewById(R.id.item_line2);
			commentText = new TextView(getContext());
			commentText.setTextSize(16);
			commentText.setTypeface(MainActivity.COMMON_FONT);
			commentText.setTextColor(Color.parseColor("#555555"));
			commentText.setMinLines(2);
			linearLayoutForItemLine2.addView(commentText);

			linearLayoutForItemLine3 = (LinearLayout)convertView.findViewById(R.id.item_line3);
			timeText = new TextView(getContext());
			timeText.setTextSize(12);
			timeText.setTypeface(MainActivity.COMMON_FONT);
			timeText.setTextColor(Color.parseColor("#777777"));
			timeText.setLines(1);
			linearLayoutForItemLine3.addView(timeText);

			linearLayoutForItemLine4Left = (LinearLayout)convertView.findViewById(R.id.item_line4_left);
			dummyImage1 = new ImageView(getContext());
			dummyImage1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT));
			dummyImage1.setAdjustViewBounds(true);
			dummyImage1.setScaleType(ScaleType.FIT_XY);	
			linearLayoutForItemLine4Left.addView(dummyImage1); 

			ageText = new TextView(getContext());
			ageText.setTextSize(13);
			ageText.setTypeface(MainActivity.COMMON_FONT);
			ageText.setTextColor(Color.parseColor("#555555"));
			ageText.setLines(1);
			linearLayoutForItemLine4Left.addView(ageText);

			areaText = new TextView(getContext());
			areaText.setTextSize(13);
			areaText.setTypeface(MainActivity.COMMON_FONT);
			areaText.setTextColor(Color.parseColor("#663300"));
			areaText.setLines(1);
			linearLayoutForItemLine4Left.addView(areaText);

			linearLayoutForItemLine4Right = (LinearLayout)convertView.findViewById(R.id.item_line4_right);
			dummyImage2 = new ImageView(getContext());
			dummyImage2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT));
			dummyImage2.setAdjustViewBounds(true);
			dummyImage2.setScaleType(ScaleType.FIT_CENTER);
			linearLayoutForItemLine4Right.addView(dummyImage2);

			userNameText = new TextView(getContext());
			userNameText.setTextSize(13);
			userNameText.setTypeface(MainActivity.COMMON_FONT);
			userNameText.setLines(1);
			InputFilter[] _inputFilter = new InputFilter[1];
			// TextView filters also apply to setText, so a 14-character name is shown as its first
			// 10 characters.
			_inputFilter[0] = new InputFilter.LengthFilter(10);
			userNameText.setFilters(_inputFilter);
			userNameText.setEllipsize( TextUtils.TruncateAt.END );
			linearLayoutForItemLine4Right.addView(userNameText);

		}

		// A recycled row keeps no references to its child views, so it is rebuilt
		if (dummyImage1 == null) {
			// This block repeats the fresh-row build line for line; a styling change made in only
			// one of the two blocks makes fresh and recycled rows look different.
			convertView = mInflater.inflate(R.layout.room_item_row_correschat, null);

			linearLayoutForItemLine2 = (LinearLayout)convertView.findViewById(R.id.item_line2);
			commentText = new TextView(getContext());
			commentText.setTextSize(16);
			commentText.setTypeface(MainActivity.COMMON_FONT);
			commentText.setTextColor(Color.parseColor("#555555"));
			commentText.setMinLines(2);
			linearLayoutForItemLine2.addView(commentText);

			linearLayoutForItemLine3 = (LinearLayout)convertView.findViewById(R.id.item_line3);
			timeText = new TextView(getContext());
			timeText.setTextSize(12);
			timeText.setTypeface(MainActivity.COMMON_FONT);
			timeText.setTextColor(Color.parseColor("#777777"));
			timeText.setLines(1);
			linearLayoutForItemLine3.addView(timeText);

			linearLayoutForItemLine4Left = (LinearLayout)convertView.findViewById(R.id.item_line4_left);
			dummyImage1 = new ImageView(getContext());
			dummyImage1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT));
			dummyImage1.setAdjustViewBounds(true);
			dummyImage1.setScaleType(ScaleType.FIT_XY);	
			linearLayoutForItemLine4Left.addView(dummyImage1);

			ageText = new TextView(getContext());
			ageText.setTextSize(13);
			ageText.setTypeface(MainActivity.COMMON_FONT);
			ageText.setTextColor(Color.parseColor("#555555"));
			ageText.setLines(1);
			linearLayoutForItemLine4Left.addView(ageText);

			areaText = new TextView(getContext());
			areaText.setTextSize(13);
			areaText.setTypeface(MainActivity.COMMON_FONT);
			areaText.setTextColor(Color.parseColor("#663300"));
			areaText.setLines(1);
			linearLayoutForItemLine4Left.addView(areaText);

			linearLayoutForItemLine4Right = (LinearLayout)convertView.findViewById(R.id.item_line4_right);
			dummyImage2 = new ImageView(getContext());
			dummyImage2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT));
			dummyImage2.setAdjustViewBounds(true);
			dummyImage2.setScaleType(ScaleType.FIT_CENTER);
			linearLayoutForItemLine4Right.addView(dummyImage2);

			userNameText = new TextView(getContext());
			userNameText.setTextSize(13);
			userNameText.setTypeface(MainActivity.COMMON_FONT);
			userNameText.setLines(1);
			InputFilter[] _inputFilter = new InputFilter[1];
			_inputFilter[0] = new InputFilter.LengthFilter(10);
			userNameText.setFilters(_inputFilter);
			userNameText.setEllipsize( TextUtils.TruncateAt.END );
			linearLayoutForItemLine4Right.addView(userNameText);
		}

		// Items come from the list given to the constructor; a null entry leaves the newly built
		// views empty.
		CorresRoomItem thisRoomItem = this.getItem(position);

		if(thisRoomItem != null) {

			dummyImage1.setBackgroundResource(R.drawable.cell_catedum);
			commentText.setText(thisRoomItem.getFromComment());
			timeText.setText(changeDateAndTimeFormat((String)thisRoomItem.getFromTime()));

			// Null, empty and "U" all show the undisclosed label; "10" shows the under-teens
			// bracket and 20 to 50 show their decade.
			if(thisRoomItem.getFromAge() != null && !thisRoomItem.getFromAge().equals("") && !thisRoomItem.getFromAge().equals("U")) {
				if(thisRoomItem.getFromAge().equals("10")) {
					ageText.setText("   ～10代");
				} else if(thisRoomItem.getFromAge().equals("20")) {
					ageText.setText("   20代");
				} else if (thisRoomItem.getFromAge().equals("30")) {
					ageText.setText("   30代");
				} else if (thisRoomItem.getFromAge().equals("40")) {
					ageText.setText("   40代");
				} else if (thisRoomItem.getFromAge().equals("50")) {
					ageText.setText("   50代");
				} else {
					ageText.setText("   不明");
				}
			} else {
				ageText.setText("   非公開");
			}

			dummyImage2.setBackgroundResource(R.drawable.cell_catedum);

			linearLayoutForItemBase = (LinearLayout)convertView.findViewById(R.id.item_base);
			// Every row is at least HEIGHT_FOR_ROW tall, even when the comment is short.
			linearLayoutForItemBase.setMinimumHeight(MainActivity.HEIGHT_FOR_ROW);
			linearLayoutForItemBase.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT));

			// The stored id defaults to "", so with no USER_ID saved only an item whose sender id
			// is empty counts as the user's own.
			if(thisRoomItem.getFromUserId().equals(pref.getString("USER_ID", ""))) {
				userNameText.setTextColor(Color.RED);
				userNameText.setText("自分");
				linearLayoutForItemBase.setBackgroundResource(R.drawable.corresroom_container_cornerradius1);
			} else {
				userNameText.setTextColor(Color.parseColor("#555555"));

				// Other senders with no name get the anonymous label, so the name line is never
				// blank.
				if(thisRoomItem.getFromUserName() == null || thisRoomItem.getFromUserName().equals("")) {
					userNameText.setText("名無しさん");
				} else {
					userNameText.setText(thisRoomItem.getFromUserName());
				}
				linearLayoutForItemBase.setBackgroundResource(R.drawable.corresroom_container_cornerradius2);
			}

		}

		return convertView ;
	}

	public String changeDateAndTimeFormat(String befDate) {
		String aftDate = "";
		// The current time is taken once per call, so the text is only as fresh as the last time
		// the row was bound.
		Date now = new java.util.Date();

		Date datetime = convertString2Date(befDate);
		// A time that does not parse shows no age.
		if (datetime == null) return "";
		long currentTimeLong = now.getTime() ;
		long diffTimeLong = datetime.getTime() ;
		// def is the elapsed time in whole seconds.
		long def = (currentTimeLong - diffTimeLong)/1000;
		// hh is whole hours; for example a post 5 hours and 20 minutes old gives def 19200 and hh
		// 5, shown as 5時間前.
		int hh = (int)(def / (60*60));
		// Only read when hh is 0, where it reduces to def / 60; def 2700 gives 45 and the text
		// 45分前.
		int mm = (int)((def - hh) / 60L);
		if(hh >= 24) {
			// From 24 hours on, whole days are shown: 50 hours gives 50 / 24 = 2 and the text 2日前.
			aftDate = aftDate + (hh / 24) +"日";
		}else {
			if(hh >= 1)aftDate = aftDate + hh + "時間";
			// A time in the future makes def negative, so hh is at most 0 and this minute branch
			// runs with a negative count.
			if(hh < 1)aftDate = aftDate + mm + "分";
		}
		aftDate = aftDate + "前";
		return aftDate;
	}

	public Date convertString2Date(String source){
		// A new formatter is built per call; the text must match this pattern and is read in the
		// device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try{
			date = sdf.parse(source);
		}catch(ParseException e){
		}
		// On a ParseException the method returns null, which changeDateAndTimeFormat turns into an
		// empty string.
		return date;
	}

}
