/*
 * Builds the rows of a room list from a mixed list of CorresRoomItem and RoomItem objects,
 * choosing one of three layouts per element. For a CorresRoomItem, getType() decides between
 * room_item_row3 (a normal row with a link button) and room_item_row2 (a title row); every other
 * element is treated as a RoomItem and drawn with room_item_row1. Each branch inflates its layout,
 * creates the child views in code, adds them to the layout's line containers and then fills them
 * from the item. Times go through convertString2Date and then changeDateAndTimeFormat to become a
 * relative age. A normal row's link button stores its position as a tag, which linkButtonClick
 * later uses to fetch the item again and open MainChatActivity with it.
 */
package com.welsalio.gamegirl.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsalio.gamegirl.MainActivity;
import com.welsalio.gamegirl.MainChatActivity;
import com.welsalio.gamegirl.R;
import com.welsalio.gamegirl.model.CorresRoomItem;
import com.welsalio.gamegirl.model.RoomItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Each list element must be a CorresRoomItem, a RoomItem or null; any other type fails the
 * RoomItem cast in getView with a ClassCastException.
 */
public class MyRoomItemAdapter extends ArrayAdapter<Object> {

	/**
	 * Taken from the constructor's context and used to inflate all three row layouts.
	 */
	private LayoutInflater mInflater;
	/**
	 * Field initializers run after the ArrayAdapter constructor has returned, so getContext() here
	 * already yields the context passed in. Its stored "USER_ID" lets getView tell whether the
	 * current user sent a correspondence item.
	 */
	private SharedPreferences pref = getContext().getSharedPreferences("FUNCTION", Context.MODE_PRIVATE);

	public MyRoomItemAdapter(Context context, List<Object> objects) {
		// Resource id 0 is passed because getView inflates its own layouts and never falls back on
		// ArrayAdapter's default row view.
		super(context, 0, objects);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns a newly built row on every call. Child-view locals start as null and are only set
	 * while building, and nothing reads the children of a recycled convertView back. So when
	 * convertView is non-null, the null check after each first build block inflates and builds the
	 * whole row again. A recycled view of another row type therefore never shows stale or
	 * mismatched children, but inflation happens on every call.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View thisView = convertView;
    	Object wkItem = getItem(position);
    	// null is not an instance of CorresRoomItem, so a null element falls through to the
    	// RoomItem branch. The cast of null succeeds there, the fill step is skipped, and an empty
    	// room_item_row1 is returned.
    	if(wkItem instanceof CorresRoomItem){
			CorresRoomItem thisRoomItem = (CorresRoomItem)getItem(position);
			// true selects the normal row with a link button; false selects the title row, which
			// has none.
			if(thisRoomItem.getType()){
		    	//通常項目(type=true)
		    	LinearLayout linearLayoutForItemBase = null;
		    	ImageView arrowImage = null;
		    	ImageView dummyImage1 = null;
		    	TextView userNameText = null;
		    	TextView timeText = null;
		    	TextView commentText = null;
		    	LinearLayout linearLayoutForItemLine1Left = null;
		    	LinearLayout linearLayoutForItemLine1Right = null;
		    	LinearLayout linearLayoutForItemLine2 = null;
		    	LinearLayout linearLayoutForItemLine4Right = null;
		    	ImageButton linkImage = null;
				if (convertView == null) {
					// The layout is inflated with no parent, so the item_base container is sized
					// in code: full width and the fixed height MainActivity.HEIGHT_FOR_ROW.
					thisView = mInflater.inflate(R.layout.room_item_row3, null);
					//ベースレイアウトの設定
			    	linearLayoutForItemBase = (LinearLayout)thisView.findViewById(R.id.item_base);
			    	LinearLayout.LayoutParams hukidashiLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, MainActivity.HEIGHT_FOR_ROW);
			    	linearLayoutForItemBase.setLayoutParams(hukidashiLayoutParams);
			    	
			    	//各行
			    	linearLayoutForItemLine1Left = (LinearLayout)thisView.findViewById(R.id.item_line1_left);
			    		//各画像・テキスト等を全て作成
			    		arrowImage = new ImageView(getContext());
			    		// arrowImage gets its picture later as a background resource: the new01
			    		// marker or a direction arrow, depending on the item.
			    		arrowImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			    		arrowImage.setAdjustViewBounds(true);
			    		arrowImage.setScaleType(ScaleType.FIT_CENTER);
			    		linearLayoutForItemLine1Left.addView(arrowImage);
	        		
			    		userNameText = new TextView(getContext());
			    		userNameText.setTextSize(20);
			    		userNameText.setTypeface(MainActivity.COMMON_FONT_B);
			    		userNameText.setTextColor(Color.RED);
			    		userNameText.setLines(1);
			    		// TextView also runs its input filters in setText, so a name longer than
			    		// 10 characters is cut to 10 before the width-based ellipsis is applied.
			    		InputFilter[] userNameFilter = new InputFilter[1];
			    		userNameFilter[0] = new InputFilter.LengthFilter(10); //10文字まで
			    		userNameText.setFilters(userNameFilter);
			    		userNameText.setEllipsize(TextUtils.TruncateAt.END); //最後に...をつける
			    		linearLayoutForItemLine1Left.addView(userNameText);
	        		
			    	linearLayoutForItemLine1Right = (LinearLayout)thisView.findViewById(R.id.item_line1_right);
			    		//各画像・テキスト等を全て作成
			    		dummyImage1 = new ImageView(getContext());
			    		dummyImage1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			    		dummyImage1.setAdjustViewBounds(true);
			    		dummyImage1.setScaleType(ScaleType.FIT_CENTER);
			    		linearLayoutForItemLine1Right.addView(dummyImage1);
	        		
			    		timeText = new TextView(getContext());
			    		timeText.setTextSize(12);
			    		timeText.setTypeface(MainActivity.COMMON_FONT);
			    		timeText.setTextColor(Color.parseColor("#777777"));
			    		timeText.setLines(1);
			    		linearLayoutForItemLine1Right.addView(timeText);
	        		
			    	linearLayoutForItemLine2 = (LinearLayout)thisView.findViewById(R.id.item_line2);
			    		commentText = new TextView(getContext());
			    		commentText.setTextSize(20);
			    		commentText.setTypeface(MainActivity.COMMON_FONT);
			    		commentText.setTextColor(Color.parseColor("#555555"));
			    		commentText.setLines(2);
			    		commentText.setEllipsize(TextUtils.TruncateAt.END); //最後に...をつける
			    		linearLayoutForItemLine2.addView(commentText);
			    	
			    	// The link button goes in the right part of line four and is the only view
			    	// created here with a click listener; the listener passes the clicked view to
			    	// linkButtonClick.
			    	linearLayoutForItemLine4Right = (LinearLayout)thisView.findViewById(R.id.item_line4_right);
				    	linkImage = new ImageButton(getContext());
				    	linkImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				    	linkImage.setAdjustViewBounds(true);
				    	linkImage.setScaleType(ScaleType.FIT_CENTER);
				    	// Records the position this row is built for. Rows are never reused, so
				    	// the tag always matches the item on screen, and linkButtonClick reads it
				    	// back as an Integer.
				    	linkImage.setTag(position);
				    	linkImage.setOnClickListener(
								new OnClickListener()
									{
									@Override
									public void onClick(View v) {
										linkButtonClick(v);
									}
								}
							);
			    		linearLayoutForItemLine4Right.addView(linkImage);

				}
				// arrowImage is still null here only when convertView was non-null, because the
				// block above always assigns it. The recycled view is discarded and an identical
				// row is built, so any change to one of the two build blocks must be made in the
				// other.
				if(arrowImage == null){
					//再利用ビューの場合も新しく作成する
					thisView = mInflater.inflate(R.layout.room_item_row3, null);
					//ベースレイアウトの設定
			    	linearLayoutForItemBase = (LinearLayout)thisView.findViewById(R.id.item_base);
			    	LinearLayout.LayoutParams hukidashiLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, MainActivity.HEIGHT_FOR_ROW);
			    	linearLayoutForItemBase.setLayoutParams(hukidashiLayoutParams);
			    	
			    	//各行
			    	linearLayoutForItemLine1Left = (LinearLayout)thisView.findViewById(R.id.item_line1_left);
			    		//各画像・テキスト等を全て作成
			    		arrowImage = new ImageView(getContext());
			    		arrowImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			    		arrowImage.setAdjustViewBounds(true);
			    		arrowImage.setScaleType(ScaleType.FIT_CENTER);
			    		linearLayoutForItemLine1Left.addView(arrowImage);
	        		
			    		userNameText = new TextView(getContext());
			    		userNameText.setTextSize(20);
			    		userNameText.setTypeface(MainActivity.COMMON_FONT_B);
			    		userNameText.setTextColor(Color.RED);
			    		userNameText.setLines(1);
			    		InputFilter[] userNameFilter = new InputFilter[1];
			    		userNameFilter[0] = new InputFilter.LengthFilter(10); //10文字まで
			    		userNameText.setFilters(userNameFilter);
			    		userNameText.setEllipsize(TextUtils.TruncateAt.END); //最後に...をつける
			    		linearLayoutForItemLine1Left.addView(userNameText);
	        		
			    	linearLayoutForItemLine1Right = (LinearLayout)thisView.findViewById(R.id.item_line1_right);
			    		//各画像・テキスト等を全て作成
			    		dummyImage1 = new ImageView(getContext());
			    		dummyImage1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			    		dummyImage1.setAdjustViewBounds(true);
			    		dummyImage1.setScaleType(ScaleType.FIT_CENTER);
			    		linearLayoutForItemLine1Right.addView(dummyImage1);
	        		
			    		timeText = new TextView(getContext());
			    		timeText.setTextSize(12);
			    		timeText.setTypeface(MainActivity.COMMON_FONT);
			    		timeText.setTextColor(Color.parseColor("#777777"));
			    		timeText.setLines(1);
			    		linearLayoutForItemLine1Right.addView(timeText);
	        		
			    	linearLayoutForItemLine2 = (LinearLayout)thisView.findViewById(R.id.item_line2);
			    		commentText = new TextView(getContext());
			    		commentText.setTextSize(20);
			    		commentText.setTypeface(MainActivity.COMMON_FONT);
			    		commentText.setTextColor(Color.parseColor("#555555"));
			    		commentText.setLines(2);
			    		commentText.setEllipsize(TextUtils.TruncateAt.END); //最後に...をつける
			    		linearLayoutForItemLine2.addView(commentText);
			    	
			    	linearLayoutForItemLine4Right = (LinearLayout)thisView.findViewById(R.id.item_line4_right);
				    	linkImage = new ImageButton(getContext());
				    	linkImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				    	linkImage.setAdjustViewBounds(true);
				    	linkImage.setScaleType(ScaleType.FIT_CENTER);
				    	linkImage.setTag(position);
				    	linkImage.setOnClickListener(
								new OnClickListener()
									{
									@Override
									public void onClick(View v) {
										linkButtonClick(v);
									}
								}
							);
			    		linearLayoutForItemLine4Right.addView(linkImage);
				}
		
				//各項目のセット
				if(thisRoomItem != null){
					//項目を見てデータを設定
					if(thisRoomItem.getFromUserId().equals(pref.getString("USER_ID",""))){
						//自分が主の場合
			    		if(!thisRoomItem.getCheckFlag()){
			    			// The sender id is compared with the stored USER_ID, which is "" when
			    			// none is stored. getFromUserId() must not be null, or equals throws a
			    			// NullPointerException. When the current user is the sender, the row
			    			// shows the recipient's name with a right arrow, or the new01 marker
			    			// while getCheckFlag() is false.
			    			arrowImage.setBackgroundResource(R.drawable.new01);
			    		}else{
			    			arrowImage.setBackgroundResource(R.drawable.cell_arrow); //右矢印
			    		}
			    		//ユーザー名
			    		if(thisRoomItem.getToUserName() != null && !thisRoomItem.getToUserName().equals("")){
			    			userNameText.setText(thisRoomItem.getToUserName());
			    		}else{
			    			// A null or empty name falls back to the fixed placeholder name. The
			    			// same rule covers the sender name in the other branch and the
			    			// recipient name in title rows.
			    			userNameText.setText("名無しさん");
			    		}
			    		// This replaces the red set when the view was built, so names on normal
			    		// rows are grey #555555 in both branches.
			    		userNameText.setTextColor(Color.parseColor("#555555"));
					}else{
						//自分が従の場合
			    		if(!thisRoomItem.getCheckFlag()){
			    			arrowImage.setBackgroundResource(R.drawable.new01);
			    		}else{
			    			// When someone else sent the item, the sender's name is shown with a
			    			// left arrow, again replaced by new01 while getCheckFlag() is false.
			    			arrowImage.setBackgroundResource(R.drawable.cell_arrow_left); //左矢印
			    		}
			    		//ユーザー名
			    		if(thisRoomItem.getFromUserName() != null && !thisRoomItem.getFromUserName().equals("")){
			    			userNameText.setText(thisRoomItem.getFromUserName());
			    		}else{
			    			userNameText.setText("名無しさん");
			    		}
			    		userNameText.setTextColor(Color.parseColor("#555555"));
					}
		    		//ダミーを表示
		    		dummyImage1.setBackgroundResource(R.drawable.cell_catedum); //空データ
		    		//コメント
		    		commentText.setText(thisRoomItem.getFromComment());
					//時間
	    			timeText.setText(changeDateAndTimeFormat((String) thisRoomItem.getFromTime()));
	    			// The picture is set as the button's background, which replaces the
	    			// ImageButton's default background.
	    			linkImage.setBackgroundResource(R.drawable.base_btn_change);
				}
        	}else{
    	    	//タイトル項目(type=false)
				TextView commentText = null;
				TextView timeText = null;
				TextView fromNameText = null;
				ImageView arrowImage = null;
				TextView toNameText = null;
				// Title rows have no link button, so they never reach linkButtonClick. Their
				// fourth line centres a sender label, an arrow and a recipient name.
				if (convertView == null) {
					thisView = mInflater.inflate(R.layout.room_item_row2, null);
					//ベースレイアウトの設定
			    	LinearLayout linearLayoutForItemBase = (LinearLayout)thisView.findViewById(R.id.item_base);
			    	LinearLayout.LayoutParams hukidashiLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, MainActivity.HEIGHT_FOR_ROW);
			    	linearLayoutForItemBase.setLayoutParams(hukidashiLayoutParams);

			    	//各行
			    	LinearLayout linearLayoutForItemLine2 = (LinearLayout)thisView.findViewById(R.id.item_line2);
	        		commentText = new TextView(getContext());
	        		commentText.setTextSize(20);
	        		commentText.setTypeface(MainActivity.COMMON_FONT);
	        		commentText.setTextColor(Color.parseColor("#555555"));
	        		commentText.setLines(2);
	        		commentText.setEllipsize(TextUtils.TruncateAt.END); //最後に...をつける
	        		linearLayoutForItemLine2.addView(commentText);
	        	
			    	LinearLayout linearLayoutForItemLine3 = (LinearLayout)thisView.findViewById(R.id.item_line3);
			    		timeText = new TextView(getContext());
			    		timeText.setTextSize(12);
			    		timeText.setTypeface(MainActivity.COMMON_FONT);
			    		timeText.setTextColor(Color.parseColor("#777777"));
			    		timeText.setLines(1);
			    		linearLayoutForItemLine3.addView(timeText);

			    	//送信者→宛先
			    	LinearLayout linearLayoutForItemLine4Left = (LinearLayout)thisView.findViewById(R.id.item_line4_left);
			    	linearLayoutForItemLine4Left.setGravity(Gravity.CENTER);
			    		fromNameText = new TextView(getContext());
			    		fromNameText.setTextSize(13);
			    		fromNameText.setTypeface(MainActivity.COMMON_FONT);
			    		fromNameText.setTextColor(Color.RED);
			    		fromNameText.setLines(1);
			    		// Both fromNameText and toNameText use this one LengthFilter instance, so
			    		// both names are cut at 10 characters.
			    		InputFilter[] nameFilter = new InputFilter[1];
			    		nameFilter[0] = new InputFilter.LengthFilter(10); //10文字まで
			    		fromNameText.setFilters(nameFilter);
			    		fromNameText.setEllipsize(TextUtils.TruncateAt.END); //最後に...をつける
			    		linearLayoutForItemLine4Left.addView(fromNameText);

			    		arrowImage = new ImageView(getContext());
			    		arrowImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			    		arrowImage.setAdjustViewBounds(true);
			    		arrowImage.setScaleType(ScaleType.FIT_XY);
			    		linearLayoutForItemLine4Left.addView(arrowImage);

			    		toNameText = new TextView(getContext());
			    		toNameText.setTextSize(13);
			    		toNameText.setTypeface(MainActivity.COMMON_FONT);
			    		toNameText.setTextColor(Color.parseColor("#555555"));
			    		toNameText.setLines(1);
			    		toNameText.setFilters(nameFilter);
			    		toNameText.setEllipsize(TextUtils.TruncateAt.END); //最後に...をつける
			    		linearLayoutForItemLine4Left.addView(toNameText);
				}
				// commentText is null here only for a recycled convertView. The same rebuild rule
				// as for normal rows applies, so the two build blocks must stay identical.
				if(commentText == null){
					//再利用ビューの場合も新しく作成する
					thisView = mInflater.inflate(R.layout.room_item_row2, null);
					//ベースレイアウトの設定
			    	LinearLayout linearLayoutForItemBase = (LinearLayout)thisView.findViewById(R.id.item_base);
			    	LinearLayout.LayoutParams hukidashiLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, MainActivity.HEIGHT_FOR_ROW);
			    	linearLayoutForItemBase.setLayoutParams(hukidashiLayoutParams);

			    	//各行
			    	LinearLayout linearLayoutForItemLine2 = (LinearLayout)thisView.findViewById(R.id.item_line2);
	        		commentText = new TextView(getContext());
	        		commentText.setTextSize(20);
	        		commentText.setTypeface(MainActivity.COMMON_FONT);
	        		commentText.setTextColor(Color.parseColor("#555555"));
	        		commentText.setLines(2);
	        		commentText.setEllipsize(TextUtils.TruncateAt.END); //最後に...をつける
	        		linearLayoutForItemLine2.addView(commentText);
	        	
			    	LinearLayout linearLayoutForItemLine3 = (LinearLayout)thisView.findViewById(R.id.item_line3);
			    		timeText = new TextView(getContext());
			    		timeText.setTextSize(12);
			    		timeText.setTypeface(MainActivity.COMMON_FONT);
			    		timeText.setTextColor(Color.parseColor("#777777"));
			    		timeText.setLines(1);
			    		linearLayoutForItemLine3.addView(timeText);

			    	//送信者→宛先
			    	LinearLayout linearLayoutForItemLine4Left = (LinearLayout)thisView.findViewById(R.id.item_line4_left);
			    	linearLayoutForItemLine4Left.setGravity(Gravity.CENTER);
			    		fromNameText = new TextView(getContext());
			    		fromNameText.setTextSize(13);
			    		fromNameText.setTypeface(MainActivity.COMMON_FONT);
			    		fromNameText.setTextColor(Color.RED);
			    		fromNameText.setLines(1);
			    		InputFilter[] nameFilter = new InputFilter[1];
			    		nameFilter[0] = new InputFilter.LengthFilter(10); //10文字まで
			    		fromNameText.setFilters(nameFilter);
			    		fromNameText.setEllipsize(TextUtils.TruncateAt.END); //最後に...をつける
			    		linearLayoutForItemLine4Left.addView(fromNameText);

			    		arrowImage = new ImageView(getContext());
			    		arrowImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			    		arrowImage.setAdjustViewBounds(true);
			    		arrowImage.setScaleType(ScaleType.FIT_XY);
			    		linearLayoutForItemLine4Left.addView(arrowImage);

			    		toNameText = new TextView(getContext());
			    		toNameText.setTextSize(13);
			    		toNameText.setTypeface(MainActivity.COMMON_FONT);
			    		toNameText.setTextColor(Color.parseColor("#555555"));
			    		toNameText.setLines(1);
			    		toNameText.setFilters(nameFilter);
			    		toNameText.setEllipsize(TextUtils.TruncateAt.END); //最後に...をつける
			    		linearLayoutForItemLine4Left.addView(toNameText);
				}
		
				//各項目のセット
				if(thisRoomItem != null){
		    		//コメント
		    		commentText.setText(thisRoomItem.getFromComment());
					//時間
	    			timeText.setText(changeDateAndTimeFormat((String) thisRoomItem.getFromTime()));
	    			//送信者
	    			fromNameText.setText("自分");
	    			// Title rows treat the current user as the sender without comparing ids: the
	    			// sender label is fixed text in red with a right arrow, and only the recipient
	    			// name comes from the item.
	    			fromNameText.setTextColor(Color.RED);
	    			arrowImage.setBackgroundResource(R.drawable.cell_arrow); //右矢印
	    			//宛先ユーザー名
		    		if(thisRoomItem.getToUserName() != null && !thisRoomItem.getToUserName().equals("")){
		    			toNameText.setText(thisRoomItem.getToUserName());
		    		}else{
		    			toNameText.setText("名無しさん");
		    		}
		    		toNameText.setTextColor(Color.parseColor("#555555"));
				}
        	}
    	}else{
			// A null element also arrives here; the cast succeeds and the fill step below is
			// skipped.
			RoomItem thisRoomItem = (RoomItem)getItem(position);
    	
    		ImageView categoryImage = null;
    		ImageView dummyImage1 = null;
    		TextView categoryText = null;
    		TextView answerCountText = null;
    		TextView commentText = null;
    		TextView timeText = null;
    		LinearLayout linearLayoutForItemLine1Left = null;
    		LinearLayout linearLayoutForItemLine1Right = null;
    	
    		// RoomItem rows put the unread marker and category label on the left of line one and
    		// the reply count on the right. Line two holds the comment and line three the age.
    		if (convertView == null) {
    			// Unlike the other two layouts, this build block does not size item_base. The fill
    			// step below sets the same full-width, fixed-height params, so only a row built
    			// for a null item keeps the layout's own size.
    			thisView = mInflater.inflate(R.layout.room_item_row1, null);
    		
    			//1行目
    			linearLayoutForItemLine1Left = (LinearLayout)thisView.findViewById(R.id.item_line1_left);
    				//各画像・テキスト等を全て作成
    				categoryImage = new ImageView(getContext());
    				categoryImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    				categoryImage.setAdjustViewBounds(true);
    				categoryImage.setScaleType(ScaleType.FIT_CENTER);
    				linearLayoutForItemLine1Left.addView(categoryImage);
        		
    				categoryText = new TextView(getContext());
    				categoryText.setTextSize(13);
    				categoryText.setTypeface(MainActivity.COMMON_FONT);
    				categoryText.setTextColor(Color.parseColor("#88C828"));
    				categoryText.setLines(1);
    				linearLayoutForItemLine1Left.addView(categoryText);
        		
    			linearLayoutForItemLine1Right = (LinearLayout)thisView.findViewById(R.id.item_line1_right);
    				//各画像・テキスト等を全て作成
    				dummyImage1 = new ImageView(getContext());
    				dummyImage1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    				dummyImage1.setAdjustViewBounds(true);
    				dummyImage1.setScaleType(ScaleType.FIT_CENTER);
    				linearLayoutForItemLine1Right.addView(dummyImage1);
        		
    				answerCountText = new TextView(getContext());
    				answerCountText.setTextSize(13);
    				answerCountText.setTypeface(MainActivity.COMMON_FONT);
    				answerCountText.setTextColor(Color.parseColor("#555555"));
    				answerCountText.setLines(1);
    				linearLayoutForItemLine1Right.addView(answerCountText);
        		
    			//2行目
    			LinearLayout linearLayoutForItemLine2 = (LinearLayout)thisView.findViewById(R.id.item_line2);
        		commentText = new TextView(getContext());
        		commentText.setTextSize(20);
        		commentText.setTypeface(MainActivity.COMMON_FONT);
        		commentText.setTextColor(Color.parseColor("#555555"));
        		commentText.setLines(2);
        		commentText.setEllipsize(TextUtils.TruncateAt.END); //最後に...をつける
        		linearLayoutForItemLine2.addView(commentText);
        	
    			//3行目
    			LinearLayout linearLayoutForItemLine3 = (LinearLayout)thisView.findViewById(R.id.item_line3);
        		timeText = new TextView(getContext());
        		timeText.setTextSize(12);
        		timeText.setTypeface(MainActivity.COMMON_FONT);
        		timeText.setTextColor(Color.parseColor("#777777"));
        		timeText.setLines(1);
        		linearLayoutForItemLine3.addView(timeText);
    	
    		}
    	
    		// Reached with categoryImage still null only for a recycled convertView. The row is
    		// rebuilt here, this time including the item_base size.
    		if(categoryImage == null){ //再利用ビューの場合も新しく作成する
    			thisView = mInflater.inflate(R.layout.room_item_row1, null);
    		
    			//1行目
    			//ベースレイアウトの設定
    			LinearLayout linearLayoutForItemBase = (LinearLayout)thisView.findViewById(R.id.item_base);
    			LinearLayout.LayoutParams hukidashiLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, MainActivity.HEIGHT_FOR_ROW);
    			linearLayoutForItemBase.setLayoutParams(hukidashiLayoutParams);
    			
    			linearLayoutForItemLine1Left = (LinearLayout)thisView.findViewById(R.id.item_line1_left);
    				//各画像・テキスト等を全て作成
    				categoryImage = new ImageView(getContext());
    				categoryImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    				categoryImage.setAdjustViewBounds(true);
    				categoryImage.setScaleType(ScaleType.FIT_CENTER);
    				linearLayoutForItemLine1Left.addView(categoryImage);
        		
    				categoryText = new TextView(getContext());
    				categoryText.setTextSize(13);
    				categoryText.setTypeface(MainActivity.COMMON_FONT);
    				categoryText.setTextColor(Color.parseColor("#88C828"));
    				categoryText.setLines(1);
    				linearLayoutForItemLine1Left.addView(categoryText);
        		
    			linearLayoutForItemLine1Right = (LinearLayout)thisView.findViewById(R.id.item_line1_right);
    				//各画像・テキスト等を全て作成
    				dummyImage1 = new ImageView(getContext());
    				dummyImage1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    				dummyImage1.setAdjustViewBounds(true);
    				dummyImage1.setScaleType(ScaleType.FIT_CENTER);
    				linearLayoutForItemLine1Right.addView(dummyImage1);
        		
    				answerCountText = new TextView(getContext());
    				answerCountText.setTextSize(13);
    				answerCountText.setTypeface(MainActivity.COMMON_FONT);
    				answerCountText.setTextColor(Color.parseColor("#555555"));
    				answerCountText.setLines(1);
    				linearLayoutForItemLine1Right.addView(answerCountText);
        		
    			//2行目
    			LinearLayout linearLayoutForItemLine2 = (LinearLayout)thisView.findViewById(R.id.item_line2);
        		commentText = new TextView(getContext());
        		commentText.setTextSize(20);
        		commentText.setTypeface(MainActivity.COMMON_FONT);
        		commentText.setTextColor(Color.parseColor("#555555"));
        		commentText.setLines(2);
        		commentText.setEllipsize(TextUtils.TruncateAt.END); //最後に...をつける
        		linearLayoutForItemLine2.addView(commentText);
        	
    			//3行目
    			LinearLayout linearLayoutForItemLine3 = (LinearLayout)thisView.findViewById(R.id.item_line3);
        		timeText = new TextView(getContext());
        		timeText.setTextSize(12);
        		timeText.setTypeface(MainActivity.COMMON_FONT);
        		timeText.setTextColor(Color.parseColor("#777777"));
        		timeText.setLines(1);
        		linearLayoutForItemLine3.addView(timeText);
        	
    		}
    	
    		if(thisRoomItem != null){
    		
    			//1行目
    			//未読の場合は未読アイコンを表示
    			
	    		if(!thisRoomItem.getCheckFlag()){
	    			// An unread room (getCheckFlag() false) shows new01; a read room shows the
	    			// cell_catedum placeholder.
	    			categoryImage.setBackgroundResource(R.drawable.new01);
	    		}else{
	    			categoryImage.setBackgroundResource(R.drawable.cell_catedum); //空データ
	    		}
	    		
	    		// getCategory() is converted to a string and parsed as an integer. It must hold a
	    		// decimal number, otherwise a NumberFormatException is thrown, and a null category
	    		// throws a NullPointerException. Codes 1 to 11 select fixed labels, for example 11
	    		// gives " その他", and any other number, such as 12 or 0, gives " 不明". Every label
	    		// starts with a space, which sits between it and the icon.
	    		switch (Integer.valueOf(thisRoomItem.getCategory().toString())) {
	    			case 1: categoryText.setText(" FF"); break;
	    			case 2: categoryText.setText(" ドラクエ"); break;
	    			case 3: categoryText.setText(" モンハン"); break;
	    			case 4: categoryText.setText(" PSO"); break;
	    			case 5: categoryText.setText(" マインクラフト"); break;
	    			case 6: categoryText.setText(" GTA"); break;
	    			case 7: categoryText.setText(" 信長の野望"); break;
	    			case 8: categoryText.setText(" パズドラ"); break;
	    			case 9: categoryText.setText(" モンスト"); break;
	    			case 10: categoryText.setText(" 白猫・黒猫"); break;
	    			case 11: categoryText.setText(" その他"); break;
	    			default: categoryText.setText(" 不明"); break;
	    		}
	    		
	    		//ダミーを表示
	    		dummyImage1.setBackgroundResource(R.drawable.cell_catedum); //空データ

	    		//返信数
	    		answerCountText.setText("返信数 : " + thisRoomItem.getAnswerCount());
	    		
    			//コメント
    			commentText.setText(thisRoomItem.getComment());

    			//時間
    			timeText.setText(changeDateAndTimeFormat((String) thisRoomItem.getTime()));
    			
    			//落ちたものは背景を変える
    			LinearLayout linearLayoutForItemBase = (LinearLayout)thisView.findViewById(R.id.item_base);
    			// Every filled RoomItem row sets its size here, which covers rows from the
    			// convertView == null block that skipped this step.
    			LinearLayout.LayoutParams hukidashiLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, MainActivity.HEIGHT_FOR_ROW);
    			linearLayoutForItemBase.setLayoutParams(hukidashiLayoutParams);
        		// getLiveFlag() picks the background: hukidashi when true, hukidashi02 when false.
        		if(thisRoomItem.getLiveFlag()){
	    			linearLayoutForItemBase.setBackgroundResource(R.drawable.hukidashi);
        		}else{
        			linearLayoutForItemBase.setBackgroundResource(R.drawable.hukidashi02);
        		}

    	}
    	
    	}
    	// Always the view inflated during this call; the incoming convertView is never returned.
    	return thisView;
	}
	
	//リンクボタンの処理
	public void linkButtonClick(View view){
		//初期化
		CorresRoomItem baseRoomItem = new CorresRoomItem();
		// Runs when a normal row's link button is clicked. The Integer tag set in getView is the
		// row position, and the element at that position must be a CorresRoomItem or the cast
		// throws. That item is handed to MainChatActivity under the extra key "MYBASEROOMITEM".
		baseRoomItem = (CorresRoomItem)getItem((Integer) view.getTag());
		//チャット画面に飛ばす
		Intent intent = new Intent(getContext(),MainChatActivity.class);
		// The flag turns off the default transition, and the explicit slide animation is requested
		// after startActivity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("MYBASEROOMITEM", baseRoomItem);
		// getContext() must be an Activity, because the next line casts it.
		// overridePendingTransition applies to the startActivity call just before it, sliding the
		// new screen in from the right while this one stays still.
		getContext().startActivity(intent);
		//画面をスライドで隠す
		((Activity)getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_none);
	}
	
	/**
	 * Turns a "yyyy-MM-dd HH:mm:ss" time into its age by the device clock, in a single unit
	 * followed by the "前" suffix. It uses whole days from 24 hours up, whole hours from 1 hour up,
	 * and otherwise whole minutes. For example, 150 seconds gives "2分前", 10800 seconds gives
	 * "3時間前", and 50 hours gives "2日前".
	 */
	public String changeDateAndTimeFormat(String befDate){
		//表示する文字列
		String aftDate = "";
		//端末から取得した日付
		Date now = new Date();
		//引数の日付
		Date datetime = convertString2Date(befDate);
		// A time that does not parse shows no age.
		if (datetime == null) return "";
		
		// Both values are epoch milliseconds. The parsed time was read in the device's default
		// time zone, so the source string must use that zone for the age to be right.
		long l1 = now.getTime();
		long l2 = datetime.getTime();
		
		//差分のミリ秒を取得
		long diff = l1 - l2;
		
		//ミリ秒→秒
		long def = diff / 1000;
		
		// Integer division truncates toward zero, so 3599 seconds gives hh 0 and is shown in
		// minutes. A time in the future gives a negative def: 90 seconds ahead yields hh 0 and mm
		// -1, shown as "-1分前".
		int hh = (int) ( def / 3600);
		// mm is only shown when hh is 0, and then (def - hh) / 60 equals def / 60; for example,
		// def 150 gives mm 2.
		int mm = (int) ((def-hh)/60);
		
		// Days are floored, not rounded: 47 hours gives 47 / 24 = 1, so "1日前".
		if(hh >= 24){
			aftDate += (hh / 24) + "日";
		} else {
			if(hh >= 1)aftDate += hh + "時間";
			if(hh < 1)aftDate += mm + "分";
		}
		
		// The suffix is added in every case, so a time under a minute old reads "0分前".
		aftDate += "前";
		
		return aftDate;
	}
	
	/**
	 * Parses with the pattern "yyyy-MM-dd HH:mm:ss" in the default locale and time zone, creating
	 * a new SimpleDateFormat on each call so no formatter state is shared between calls. A
	 * ParseException yields null, which changeDateAndTimeFormat turns into an empty string.
	 */
	public Date convertString2Date(String source){

	    Date date = null;

	    try {

	        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(source);

	    } catch (ParseException e) {
	        //解析できない場合はnullを返す
	    }
	    return date;
	}
	
}
