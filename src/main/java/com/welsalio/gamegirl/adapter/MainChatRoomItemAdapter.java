/*
 * Renders each chat-room entry as a hand-built list row and runs the row's delete, contact, report
 * and block actions against a remote server. A button tap records the action code and row index in
 * the fields mSelectedFunction and mSelectedPosition and opens a confirmation dialog. Confirming
 * starts a worker thread that posts one form request and reads the JSON "result" into
 * connectResult1. A Handler then reacts on its own thread with a toast, a refresh or a new screen.
 * Because the action fields are shared, a second tap before a request finishes changes what the
 * pending response is applied to.
 */
package com.welsalio.gamegirl.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsalio.gamegirl.CorresChatActivity;
import com.welsalio.gamegirl.CorresInputActivity;
import com.welsalio.gamegirl.MainActivity;
import com.welsalio.gamegirl.MainChatActivity;
import com.welsalio.gamegirl.R;
import com.welsalio.gamegirl.model.RoomItem;
import com.welsalio.gamegirl.utility.ProgressBarAnimation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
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

// 本文に表示するArrayAdapterのサブクラス
public class MainChatRoomItemAdapter extends ArrayAdapter<RoomItem> {
 
    /**
     * Obtained from the constructor's context as a system service; used only to inflate each row's
     * base layout.
     */
    private LayoutInflater mInflater;
	/**
	 * Created in the constructor with no Looper argument, so it binds to the thread that builds
	 * the adapter. Worker threads post every UI change through it.
	 */
	private Handler mHandler1;
	/**
	 * Progress overlay that is shown before and dismissed after each request made by
	 * handlerActionStart.
	 */
	ProgressBarAnimation mLoadingAnimationView;
	/**
	 * Form-post endpoints for action codes 0 to 3, plus the push and stamp endpoints.
	 * requestConnection chooses among the first four by mSelectedFunction.
	 */
	private static final String URL_DEL_USER_COMMENT = "https://chat-server.example/0005_gamekanojo/delete_my_comment.php";
	private static final String URL_CHK_CORRES_ROOM = "https://chat-server.example/0005_gamekanojo/check_corres_room.php";
	private static final String URL_ADD_USER_REPORT = "https://chat-server.example/0005_gamekanojo/add_report_count.php";
	private static final String URL_ADD_USER_BLOCK = "https://chat-server.example/0005_gamekanojo/add_block_list.php";
	private static final String URL_PUSH_NOTIFICATION = "https://chat-server.example/0005_gamekanojo/ApnsPHP-r100/request_push.php";
	private static final String URL_ADD_USER_STAMP = "https://chat-server.example/0005_gamekanojo/add_user_info_stamp.php";
	/**
	 * Index of the row whose button was tapped last, read back from the view's tag. The request
	 * builder, the dialog and the response handler all look up the item at this index later.
	 */
	private int mSelectedPosition = 0;
	/**
	 * Action code set by the four button handlers: 0 delete own comment, 1 contact, 2 report, 3
	 * block. The dialog text, the request and the response handling all branch on it.
	 */
	private int mSelectedFunction = 0;
	/**
	 * Checked after each response and cleared through stopLoading.
	 */
	private Boolean isLoading1 = false;
	/**
	 * Server result code. requestConnection sets it to "0" before each request, so it stays "0"
	 * whenever no parsable JSON arrives, and the response handler treats "0" as a communication
	 * error.
	 */
	private String connectResult1 = null;
	/**
	 * Set from the JSON "room_id" only for a contact action whose result is "2"; cleared to "" for
	 * other actions. It is passed to the existing room screen.
	 */
	private String connectRoomId = null;
	/**
	 * Stamp number as a decimal string; onClickItem sets it and sendPushNotification sends it as
	 * option3.
	 */
	private String mSendStamp = null;
	/**
	 * A field, not a local, so after each getView call it points at the stamp view of the row
	 * built most recently.
	 */
	private ImageView stampImage = null;
	/**
	 * Field initializers run after the super constructor call, so getContext() already returns the
	 * constructor's context here. The "FUNCTION" preferences supply USER_ID, RECEIVEDUSERID and
	 * UUID.
	 */
	private SharedPreferences pref = getContext().getSharedPreferences("FUNCTION", Context.MODE_PRIVATE);

    // コンストラクタ
    public MainChatRoomItemAdapter(Context context, List<RoomItem> objects) {
        // Passing 0 as the resource is allowed because getView below inflates its own layout and
        // never calls the superclass view builder.
        super(context, 0, objects);
        this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Must be constructed on the UI thread so that the posted show, dismiss and toast
        // runnables run there.
        this.mHandler1 = new Handler();
        this.mLoadingAnimationView = new ProgressBarAnimation(context);
    }

    // 各行のViewを生成するメソッド
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ImageView arrowImage = null;
        ImageView corresImage;
        ImageView reportImage;
        ImageView blockImage;
        ImageView categoryImage;
        TextView categoryText;
        TextView commentText;
        TextView timeText;
        ImageView sexImage;
        TextView ageText;
        ImageView dummyImage2;
        TextView userNameText;

        // Both branches build an identical row from scratch: each call inflates a new layout and
        // adds fresh child views. A recycled convertView is therefore never reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.room_item_row_mainchat, null);
            
            LinearLayout linearLayoutForItemBase = (LinearLayout) convertView.findViewById(R.id.item_base);
            // MainActivity.HEIGHT_FOR_ROW sets a floor for the row height; WRAP_CONTENT lets
            // longer comments grow beyond it.
            linearLayoutForItemBase.setMinimumHeight(MainActivity.HEIGHT_FOR_ROW);
            linearLayoutForItemBase.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The top row gets a different container drawable from every other row, so the first
            // item forms the head of the list.
            if (position == 0) {
            	// 一番上
            	linearLayoutForItemBase.setBackgroundResource(R.drawable.mainchat_container_cornerradius1);
            } else {
            	linearLayoutForItemBase.setBackgroundResource(R.drawable.mainchat_container_cornerradius2);
            }
            
            LinearLayout linearLayoutForItemLineMenuLeft = (LinearLayout) convertView.findViewById(R.id.item_line_menu_left);
            stampImage = new ImageView(getContext());
            stampImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            stampImage.setAdjustViewBounds(true);
            stampImage.setScaleType(ScaleType.FIT_CENTER);
            // The row index is stored as a boxed Integer in the tag. The click handlers cast the
            // tag back to set mSelectedPosition, so the tag must stay an Integer.
            stampImage.setTag(position);
            stampImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteButtonClick(v);
                }
            });
            linearLayoutForItemLineMenuLeft.addView(stampImage);
            
            LinearLayout linearLayoutForItemLineMenuRight = (LinearLayout) convertView.findViewById(R.id.item_line_menu_right);
            corresImage = new ImageView(getContext());
            corresImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            corresImage.setAdjustViewBounds(true);
            corresImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            corresImage.setTag(position);
            corresImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    corresButtonClick(v);
                }
            });
            // The cast works because the params just set are LinearLayout.LayoutParams, a
            // MarginLayoutParams subclass. The 10-pixel left margin spaces the three right-hand
            // icons apart.
            MarginLayoutParams lp = (MarginLayoutParams) corresImage.getLayoutParams();
            lp.setMargins(10, 0, 0, 0);
            linearLayoutForItemLineMenuRight.addView(corresImage);
            
            reportImage = new ImageView(getContext());
            reportImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            reportImage.setAdjustViewBounds(true);
            reportImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            reportImage.setTag(position);
            reportImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportButtonClick(v);
                }
            });
            MarginLayoutParams lp1 = (MarginLayoutParams) reportImage.getLayoutParams();
            lp1.setMargins(10, 0, 0, 0);
            linearLayoutForItemLineMenuRight.addView(reportImage);
            
            blockImage = new ImageView(getContext());
            blockImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            blockImage.setAdjustViewBounds(true);
            blockImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            blockImage.setTag(position);
            blockImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    blockButtonClick(v);
                }
            });
            MarginLayoutParams lp2 = (MarginLayoutParams) blockImage.getLayoutParams();
            lp2.setMargins(10, 0, 0, 0);
            linearLayoutForItemLineMenuRight.addView(blockImage);
            
            LinearLayout linearLayoutForItemLine1Left = (LinearLayout) convertView.findViewById(R.id.item_line1_left);
            categoryImage = new ImageView(getContext());
            categoryImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            categoryImage.setAdjustViewBounds(true);
            categoryImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            linearLayoutForItemLine1Left.addView(categoryImage);
            categoryText = new TextView(this.getContext());
            categoryText.setTextSize(13);
            categoryText.setTypeface(MainActivity.COMMON_FONT);
            categoryText.setTextColor(Color.parseColor("#88C828"));
            categoryText.setLines(1);
            linearLayoutForItemLine1Left.addView(categoryText);
            
            LinearLayout linearLayoutForItemLine2 = (LinearLayout) convertView.findViewById(R.id.item_line2);
            commentText = new TextView(this.getContext());
            commentText.setTextSize(16);
            commentText.setTypeface(MainActivity.COMMON_FONT);
            commentText.setTextColor(Color.parseColor("#555555"));
            commentText.setMinLines(2);
            linearLayoutForItemLine2.addView(commentText);
            
            LinearLayout linearLayoutForItemLine3 = (LinearLayout) convertView.findViewById(R.id.item_line3);
            timeText = new TextView(this.getContext());
            timeText.setTextSize(12);
            timeText.setTypeface(MainActivity.COMMON_FONT);
            timeText.setTextColor(Color.parseColor("#777777"));
            timeText.setLines(1);
            linearLayoutForItemLine3.addView(timeText);
           
            LinearLayout linearLayoutForItemLine4Left = (LinearLayout) convertView.findViewById(R.id.item_line4_left);
            sexImage = new ImageView(getContext());
            sexImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            sexImage.setAdjustViewBounds(true);
            sexImage.setScaleType(ImageView.ScaleType.FIT_XY);
            linearLayoutForItemLine4Left.addView(sexImage);
            ageText = new TextView(this.getContext());
            ageText.setTextSize(13);
            ageText.setTypeface(MainActivity.COMMON_FONT);
            ageText.setTextColor(Color.parseColor("#555555"));
            ageText.setLines(1);
            linearLayoutForItemLine4Left.addView(ageText);
            TextView areaText = new TextView(this.getContext());
            areaText.setTextSize(13);
            areaText.setTypeface(MainActivity.COMMON_FONT);
            areaText.setTextColor(Color.parseColor("#663300"));
            areaText.setLines(1);
            linearLayoutForItemLine4Left.addView(areaText);
            
            LinearLayout linearLayoutForItemLine4Right = (LinearLayout) convertView.findViewById(R.id.item_line4_right);
            dummyImage2 = new ImageView(getContext());
            dummyImage2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            dummyImage2.setAdjustViewBounds(true);
            dummyImage2.setScaleType(ImageView.ScaleType.FIT_CENTER);
            linearLayoutForItemLine4Right.addView(dummyImage2);
            userNameText = new TextView(this.getContext());
            userNameText.setTextSize(13);
            userNameText.setTypeface(MainActivity.COMMON_FONT);
            userNameText.setLines(1);
            // TextView applies input filters to setText as well, so a user name over 10 characters
            // is cut to 10 before END ellipsizing handles width overflow.
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(10);
            userNameText.setFilters(FilterArray);
            userNameText.setEllipsize(TruncateAt.END);
            linearLayoutForItemLine4Right.addView(userNameText);
            
            // Only the top row gets the 90-pixel arrow strip; on other rows arrowImage stays null
            // and is never touched.
            if (position == 0) {
            	// 一番上
            	LinearLayout linearLayoutForItemLineArrow = (LinearLayout) convertView.findViewById(R.id.item_spare2);
            	linearLayoutForItemLineArrow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 90));
            	linearLayoutForItemLineArrow.setGravity(Gravity.CENTER);
            	
        		arrowImage = new ImageView(getContext());
        		arrowImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        		arrowImage.setAdjustViewBounds(true);
        		arrowImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                linearLayoutForItemLineArrow.addView(arrowImage);
            }
        } else {
            // Same construction as the null branch; the passed convertView is replaced by a
            // freshly inflated layout.
            convertView = mInflater.inflate(R.layout.room_item_row_mainchat, null);
            
            LinearLayout linearLayoutForItemBase = (LinearLayout) convertView.findViewById(R.id.item_base);
            linearLayoutForItemBase.setMinimumHeight(MainActivity.HEIGHT_FOR_ROW);
            linearLayoutForItemBase.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            if (position == 0) {
            	// 一番上
            	linearLayoutForItemBase.setBackgroundResource(R.drawable.mainchat_container_cornerradius1);
            } else {
            	linearLayoutForItemBase.setBackgroundResource(R.drawable.mainchat_container_cornerradius2);
            }
            
            LinearLayout linearLayoutForItemLineMenuLeft = (LinearLayout) convertView.findViewById(R.id.item_line_menu_left);
            stampImage = new ImageView(getContext());
            stampImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            stampImage.setAdjustViewBounds(true);
            stampImage.setScaleType(ScaleType.FIT_CENTER);
            stampImage.setTag(position);
            stampImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteButtonClick(v);
                }
            });
            linearLayoutForItemLineMenuLeft.addView(stampImage);
            
            LinearLayout linearLayoutForItemLineMenuRight = (LinearLayout) convertView.findViewById(R.id.item_line_menu_right);
            corresImage = new ImageView(getContext());
            corresImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            corresImage.setAdjustViewBounds(true);
            corresImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            corresImage.setTag(position);
            corresImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    corresButtonClick(v);
                }
            });
            MarginLayoutParams lp = (MarginLayoutParams) corresImage.getLayoutParams();
            lp.setMargins(10, 0, 0, 0);
            linearLayoutForItemLineMenuRight.addView(corresImage);
            
            reportImage = new ImageView(getContext());
            reportImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            reportImage.setAdjustViewBounds(true);
            reportImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            reportImage.setTag(position);
            reportImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportButtonClick(v);
                }
            });
            MarginLayoutParams lp1 = (MarginLayoutParams) reportImage.getLayoutParams();
            lp1.setMargins(10, 0, 0, 0);
            linearLayoutForItemLineMenuRight.addView(reportImage);
            
            blockImage = new ImageView(getContext());
            blockImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            blockImage.setAdjustViewBounds(true);
            blockImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            blockImage.setTag(position);
            blockImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    blockButtonClick(v);
                }
            });
            MarginLayoutParams lp2 = (MarginLayoutParams) blockImage.getLayoutParams();
            lp2.setMargins(10, 0, 0, 0);
            linearLayoutForItemLineMenuRight.addView(blockImage);
            
            LinearLayout linearLayoutForItemLine1Left = (LinearLayout) convertView.findViewById(R.id.item_line1_left);
            categoryImage = new ImageView(getContext());
            categoryImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            categoryImage.setAdjustViewBounds(true);
            categoryImage.setScaleType(ScaleType.FIT_CENTER);
            linearLayoutForItemLine1Left.addView(categoryImage);
            categoryText = new TextView(this.getContext());
            categoryText.setTextSize(13);
            categoryText.setTypeface(MainActivity.COMMON_FONT);
            categoryText.setTextColor(Color.parseColor("#88C828"));
            categoryText.setLines(1);
            linearLayoutForItemLine1Left.addView(categoryText);
            
            LinearLayout linearLayoutForItemLine2 = (LinearLayout) convertView.findViewById(R.id.item_line2);
            commentText = new TextView(this.getContext());
            commentText.setTextSize(16);
            commentText.setTypeface(MainActivity.COMMON_FONT);
            commentText.setTextColor(Color.parseColor("#555555"));
            commentText.setMinLines(2);
            linearLayoutForItemLine2.addView(commentText);
            
            LinearLayout linearLayoutForItemLine3 = (LinearLayout) convertView.findViewById(R.id.item_line3);
            timeText = new TextView(this.getContext());
            timeText.setTextSize(12);
            timeText.setTypeface(MainActivity.COMMON_FONT);
            timeText.setTextColor(Color.parseColor("#777777"));
            timeText.setLines(1);
            linearLayoutForItemLine3.addView(timeText);
           
            LinearLayout linearLayoutForItemLine4Left = (LinearLayout) convertView.findViewById(R.id.item_line4_left);
            sexImage = new ImageView(getContext());
            sexImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            sexImage.setAdjustViewBounds(true);
            sexImage.setScaleType(ImageView.ScaleType.FIT_XY);
            linearLayoutForItemLine4Left.addView(sexImage);
            ageText = new TextView(this.getContext());
            ageText.setTextSize(13);
            ageText.setTypeface(MainActivity.COMMON_FONT);
            ageText.setTextColor(Color.parseColor("#555555"));
            ageText.setLines(1);
            linearLayoutForItemLine4Left.addView(ageText);
            TextView areaText = new TextView(this.getContext());
            areaText.setTextSize(13);
            areaText.setTypeface(MainActivity.COMMON_FONT);
            areaText.setTextColor(Color.parseColor("#663300"));
            areaText.setLines(1);
            linearLayoutForItemLine4Left.addView(areaText);
            
            LinearLayout linearLayoutForItemLine4Right = (LinearLayout) convertView.findViewById(R.id.item_line4_right);
            dummyImage2 = new ImageView(getContext());
            dummyImage2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            dummyImage2.setAdjustViewBounds(true);
            dummyImage2.setScaleType(ScaleType.FIT_CENTER);
            linearLayoutForItemLine4Right.addView(dummyImage2);
            userNameText = new TextView(this.getContext());
            userNameText.setTextSize(13);
            userNameText.setTypeface(MainActivity.COMMON_FONT);
            userNameText.setLines(1);
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(10);
            userNameText.setFilters(FilterArray);
            userNameText.setEllipsize(TruncateAt.END);
            linearLayoutForItemLine4Right.addView(userNameText);
            
            if (position == 0) {
            	// 一番上
            	LinearLayout linearLayoutForItemLineArrow = (LinearLayout) convertView.findViewById(R.id.item_spare2);
            	linearLayoutForItemLineArrow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 90));
            	linearLayoutForItemLineArrow.setGravity(Gravity.CENTER);
            	
        		arrowImage = new ImageView(getContext());
        		arrowImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        		arrowImage.setAdjustViewBounds(true);
        		arrowImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                linearLayoutForItemLineArrow.addView(arrowImage);
            }
        }

        // Returns null only if the adapter holds a null entry; a null item leaves every child view
        // without content.
        RoomItem thisRoomItem = getItem(position);
        
        if (thisRoomItem != null) {
            // Display values in corresponding views
        	
        	// カテゴリーを設定
        	if (position == 0) {
            	// The category is parsed as an integer, so a non-numeric value throws
            	// NumberFormatException. Codes 1 to 11 map to fixed labels and anything else gets
            	// the fallback label. Only the top row shows a category.
            	switch (Integer.valueOf(thisRoomItem.getCategory().toString())) {
            		case 1:
            			// １．ＦＦ
            			categoryImage.setBackgroundResource(R.drawable.cell_catedum);
            			categoryText.setText("FF");
            			break;
            		case 2:
            			// ２．ドラクエ
            			categoryImage.setBackgroundResource(R.drawable.cell_catedum);
            			categoryText.setText("ドラクエ");
            			break;
            		case 3:
            			// ３．モンハン
            			categoryImage.setBackgroundResource(R.drawable.cell_catedum);
            			categoryText.setText("モンハン");
            			break;
            		case 4:
            			// ４．ＰＳＯ
            			categoryImage.setBackgroundResource(R.drawable.cell_catedum);
            			categoryText.setText("PSO");
            			break;
            		case 5:
            			// ５．マインクラフト
            			categoryImage.setBackgroundResource(R.drawable.cell_catedum);
            			categoryText.setText("マインクラフト");
            			break;
            		case 6:
            			// ６．ＧＴＡ
            			categoryImage.setBackgroundResource(R.drawable.cell_catedum);
            			categoryText.setText("GTA");
            			break;
            		case 7:
            			// ７．信長の野望
            			categoryImage.setBackgroundResource(R.drawable.cell_catedum);
            			categoryText.setText("信長の野望");
            			break;
            		case 8:
            			// ８．パズドラ
            			categoryImage.setBackgroundResource(R.drawable.cell_catedum);
            			categoryText.setText("パズドラ");
            			break;
            		case 9:
            			// ９．モンスト
            			categoryImage.setBackgroundResource(R.drawable.cell_catedum);
            			categoryText.setText("モンスト");
            			break;
            		case 10:
            			// １０．白猫・黒猫
            			categoryImage.setBackgroundResource(R.drawable.cell_catedum);
            			categoryText.setText("白猫・黒猫");
            			break;
            		case 11:
            			// １１．その他
            			categoryImage.setBackgroundResource(R.drawable.cell_catedum);
            			categoryText.setText("その他");
            			break;
            		default:
            			// 不明
            			categoryImage.setBackgroundResource(R.drawable.cell_catedum);
            			categoryText.setText("不明");
            			break;
            	}
        	} else {
        		// Non-top rows get a single space instead of an empty label, which keeps the
        		// one-line text view from collapsing.
        		categoryImage.setBackgroundResource(R.drawable.cell_catedum);
        		categoryText.setText(" ");
        	}
        	
        	// コメントを設定
        	commentText.setText(thisRoomItem.getComment());
        	
        	// 時刻を設定
        	timeText.setText(changeDateAndTimeFormat((String) thisRoomItem.getTime()));
        	
        	// 性別を設定
        	if (thisRoomItem.getSex().equals("M")) {
        		// Sex codes M, F and U each pick an icon. Any other value leaves the icon without
        		// a background, and a null sex throws on the equals call.
        		sexImage.setBackgroundResource(R.drawable.cell_sex_male);
        	} else if (thisRoomItem.getSex().equals("F")) {
        		sexImage.setBackgroundResource(R.drawable.cell_sex_female);
        	} else if (thisRoomItem.getSex().equals("U")) {
        		sexImage.setBackgroundResource(R.drawable.cell_sex_unknown);
        	}
        	
        	// Age arrives as a decade string: null, empty or "U" show the private label, "10" to
        	// "50" show decade labels, and any other string shows the unknown label.
        	if (thisRoomItem.getAge() == null || thisRoomItem.getAge().equals("") || thisRoomItem.getAge().equals("U")) {
        		ageText.setText("   非公開");
        	} else if (thisRoomItem.getAge().equals("10")) {
        		ageText.setText("   ～10代");
        	} else if (thisRoomItem.getAge().equals("20")) {
        		ageText.setText("   20代");
        	} else if (thisRoomItem.getAge().equals("30")) {
        		ageText.setText("   30代");
        	} else if (thisRoomItem.getAge().equals("40")) {
        		ageText.setText("   40代");
        	} else if (thisRoomItem.getAge().equals("50")) {
        		ageText.setText("   50代");
        	} else {
        		ageText.setText("   不明");
        	}
        	dummyImage2.setBackgroundResource(R.drawable.cell_catedum);
        	
        	// 名前を設定
        	if (thisRoomItem.getUserId().equals(pref.getString("USER_ID", ""))) {
        		// A comment whose user id equals the stored USER_ID is labelled as the user's own
        		// in red. Other comments use the posted name, or a placeholder when the name is
        		// null or empty.
        		userNameText.setTextColor(Color.RED);
        		userNameText.setText("自分");
        	} else {
        		userNameText.setTextColor(Color.parseColor("#555555"));
        		if (thisRoomItem.getUserName() != null && !thisRoomItem.getUserName().equals("")) {
        			userNameText.setText(thisRoomItem.getUserName());
        		} else {
        			userNameText.setText("名無しさん");
        		}
        	}
        	
        	// arrowImage is non-null only in this branch, because it is created only when position
        	// is 0.
        	if (position == 0) {
        		// 一番上
        		arrowImage.setBackgroundResource(R.drawable.cell_space);
        	} else {
        		// The contact icon appears only when the stored RECEIVEDUSERID equals USER_ID and
        		// the item's corres flag is set. Otherwise the view stays bare and shows nothing,
        		// though its click listener is still attached.
        		if (pref.getString("RECEIVEDUSERID", "").equals(pref.getString("USER_ID", ""))) {
                	if (thisRoomItem.getCorresFlag()) {
                		// 提案を受け取ったルームである
                    	corresImage.setBackgroundResource(R.drawable.cell_corres);
                	}
                }
                
                // The opposite preference condition from the one above decides the delete icon: it
                // appears on the user's own comments only when RECEIVEDUSERID differs from
                // USER_ID.
                if (!pref.getString("RECEIVEDUSERID", "").equals(pref.getString("USER_ID", ""))) {
                	if (thisRoomItem.getUserId().equals(pref.getString("USER_ID", ""))) {
                		// 自分のコメントである
                		stampImage.setBackgroundResource(R.drawable.bt_close);
                	}
                }
        	}
            
            
            // Report and block icons get drawables only on other users' comments, on every row
            // including the top one.
            if (!thisRoomItem.getUserId().equals(pref.getString("USER_ID", ""))) {
            	reportImage.setBackgroundResource(R.drawable.cell_warning);
            	blockImage.setBackgroundResource(R.drawable.cell_block);
            }

        }

        return convertView;
    }
    
    /**
     * Converts a zero-based menu index to a one-based stamp string (index 0 gives "1"), then runs
     * the request flow with whatever action and position are currently stored.
     */
    public void onClickItem(int item) {
        mSendStamp = String.valueOf(item + 1);
        
        handlerActionStart();
	}
    
    /**
     * Each of the four handlers sets the action code, reads the row index from the tapped view's
     * tag and asks for confirmation. No request is sent until the dialog's positive button is
     * pressed.
     */
    public void deleteButtonClick(View v) {
    	mSelectedFunction = 0;
    	mSelectedPosition = (Integer) v.getTag();
    	displayAlert();
	}
    
    public void corresButtonClick(View v) {
    	mSelectedFunction = 1;
    	mSelectedPosition = (Integer) v.getTag();
    	displayAlert();
	}
   
	public void reportButtonClick(View v) {
		mSelectedFunction = 2;
		mSelectedPosition = (Integer) v.getTag();
		displayAlert();
	}
	
	public void blockButtonClick(View v) {
		mSelectedFunction = 3;
		mSelectedPosition = (Integer) v.getTag();
		displayAlert();
	}
	
	/**
	 * Checks connectivity, then runs the request on a new thread bracketed by two posts to the
	 * handler's thread: one shows the overlay and the other dismisses it and reacts to
	 * connectResult1. The reaction reads mSelectedFunction and mSelectedPosition when it runs, not
	 * when the tap happened.
	 */
	public void handlerActionStart() {
		// Handlerをつかって、メインスレッドのキューにイベントを投入して動作
		
		// まずネットワークの接続状況を確認
		if (MainActivity.isConnected(getContext())) {
			// ネットワークが接続されている
			new Thread(new Runnable () {
				@Override
				public void run() {
					// Posted rather than called directly because this code runs on the worker
					// thread and the overlay must be shown on the handler's thread.
					mHandler1.post (new Runnable() {
						@Override
						public void run() {
							mLoadingAnimationView.show();
						}
					});
					// 接続
					requestConnection();
					// 接続終了後、メインスレッドのキューにイベントを投入
					mHandler1.post (new Runnable () {
						@Override
						public void run() {
							// Runs only after requestConnection has returned on the worker thread.
							// By then connectResult1 is a string, since requestConnection sets "0"
							// before any network work.
							mLoadingAnimationView.dismiss();
							
							// Result "1": delete refreshes the chat list, contact opens the input
							// screen, and report and block show a toast naming the user.
							if (connectResult1.equals("1")) {
								
								// The item is looked up by the stored index at response time, so a
								// list refresh in between can yield a different item than the one
								// tapped.
								RoomItem thisRoomItem = getItem(mSelectedPosition);
								
								switch (mSelectedFunction) {
								
								case 0:
									// 各コメントの削除
									((MainChatActivity)getContext()).refreshForRoomItems();
									// The context is cast to MainChatActivity here and in the
									// block branch, so the adapter must be created with that
									// activity as its context.
									break;

								case 1:
									// 提案
									
									Intent intent = new Intent(getContext(), CorresInputActivity.class);
			                    	// The target user id and main room id are passed so the input
			                    	// screen knows whom and which room the contact concerns.
			                    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			                    	intent.putExtra("TOUSERID", (String)thisRoomItem.getUserId());
			                    	intent.putExtra("MAINROOMID", (String)thisRoomItem.getRoomId());
			                    	getContext().startActivity(intent);
			                    	((Activity)getContext()).overridePendingTransition(R.anim.slide_in_top, R.anim.slide_none);
									break;

								case 2:
									// レポート
									
									Toast toast2;
									if (thisRoomItem.getUserName() != null && !thisRoomItem.getUserName().equals("")) {
										// 名前アリ
										toast2 = Toast.makeText(getContext(), (String)thisRoomItem.getUserName()+" さんを通報しました", Toast.LENGTH_LONG);
									} else {
										// 名前ナシ
										toast2 = Toast.makeText(getContext(), "名無しさん を通報しました", Toast.LENGTH_LONG);
									}
									toast2.show();
									
									break;

								case 3:
									// ブロック
									
									Toast toast3;
									if (thisRoomItem.getUserName() != null && !thisRoomItem.getUserName().equals("")) {
										// 名前アリ
										toast3 = Toast.makeText(getContext(), (String)thisRoomItem.getUserName()+" さんをブロックしました", Toast.LENGTH_LONG);
									} else {
										// 名前ナシ
										toast3 = Toast.makeText(getContext(), "名無しさん をブロックしました", Toast.LENGTH_LONG);
									}
									toast3.show();
									
									// Blocking from the top row uses the close-and-refresh call,
									// while any other row only removes that user's items and
									// refreshes.
									if (mSelectedPosition == 0) {
										((MainChatActivity)getContext()).removeBlockUserItemAndCloseAndRefresh((String)thisRoomItem.getUserId());
									} else {
										((MainChatActivity)getContext()).removeBlockUserItemAndRefresh((String)thisRoomItem.getUserId());
									}
									
									break;

								default:
									break;
								}
								
							} else if (connectResult1.equals("2")) {
								
								// Result "2" has a different meaning per action. Delete shows a
								// failure toast, contact opens the existing chat room, report says
								// the user record is missing, and block says the user is already
								// blocked.
								switch (mSelectedFunction) {

								case 0:
									// 各コメントの削除
									
									Toast toast1 = Toast.makeText(getContext(), "コメントを削除できませんでした。", Toast.LENGTH_LONG);
									toast1.show();
									
									break;
		
								case 1:
									// 提案
									
									RoomItem thisRoomItemTemp = getItem(mSelectedPosition);
									
									// connectRoomId was filled by parseJson1 from "room_id" for
									// exactly this case: action 1 with result "2".
									Intent intent = new Intent(getContext(), CorresChatActivity.class);
			                    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			                    	intent.putExtra("CORRESROOMID", connectRoomId);
			                    	intent.putExtra("MAINUSERID", pref.getString("USER_ID", ""));
			                    	intent.putExtra("TOUSERID", (String)thisRoomItemTemp.getUserId());
			                    	intent.putExtra("MAINROOMID", (String)thisRoomItemTemp.getRoomId());
			                    	getContext().startActivity(intent);
			                    	((Activity)getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_none);
									
									break;
		
								case 2:
									// レポート
									
									Toast toast2 = Toast.makeText(getContext(), "相手を通報できませんでした。相手のユーザー情報がありません", Toast.LENGTH_LONG);
									toast2.show();
									
									break;
		
								case 3:
									// ブロック
									
									Toast toast3 = Toast.makeText(getContext(), "このユーザーはブロック済みです", Toast.LENGTH_LONG);
									toast3.show();
									
									break;
		
								default:
									break;
								}
								
							} else if (connectResult1.equals("4")) {
								
								// Result "4" shows a toast only for delete, saying the thread is
								// closed; the other actions do nothing.
								switch (mSelectedFunction) {

								case 0:
									// 各コメントの削除
									
									Toast toast3 = Toast.makeText(getContext(), "このスレッドは閉鎖済みのため、コメントを削除できません。", Toast.LENGTH_LONG);
									toast3.show();
									
									break;
		
								case 1:
									// 提案
									
									break;
		
								case 2:
									// レポート
									
									break;
		
								case 3:
									// ブロック
									
									break;
		
								default:
									break;
								}
								
							} else if (connectResult1.equals("9")) {
								
								// Result "9" shows a toast only for block, saying the block list
								// limit is reached; the other actions do nothing.
								switch (mSelectedFunction) {

								case 0:
									// 各コメントの削除
									
									break;
		
								case 1:
									// 提案
									
									break;
		
								case 2:
									// レポート
									
									break;
		
								case 3:
									// ブロック
									
									Toast toast3 = Toast.makeText(getContext(), "ユーザーのブロック件数が上限に達しております。設定画面より他のユーザーのブロックを解除して調整してください", Toast.LENGTH_LONG);
									toast3.show();
									
									break;
		
								default:
									break;
								}
							} else if (connectResult1.equals("0")) {
								
								// 初期状態である、つまり通信エラーがあった場合
								
								Toast toast = Toast.makeText(getContext(), "通信エラーが発生しました。\n電波の良い場所で再度お試しください", Toast.LENGTH_LONG);
								// Reached for "0", which also covers empty responses, HTTP errors,
								// exceptions and JSON without a "result" key, because each of
								// those leaves the preset "0" in place.
								toast.show();
							
							} else if (connectResult1.equals("M")) {
								
								// Results "M", "U" and "Q" give the same toast for every action
								// code: maintenance, suspended account and withdrawn account, in
								// that order. Any other code shows nothing.
								Toast toast = Toast.makeText(getContext(), "現在、メンテナンス中のためご利用いただけません。サービスの再開、復旧、状況につきましてはお手数ですが、設定画面の更新情報、障害情報よりご確認ください。大変ご迷惑をおかけしておりますが、今しばらくお待ちください。今後ともよろしくお願い申し上げます", Toast.LENGTH_LONG);
								toast.show();
							
							} else if (connectResult1.equals("U")) {
								
								Toast toast = Toast.makeText(getContext(), "お客様のアカウントは規約違反などの理由により停止させていただきました。異議申立てがある場合、設定画面よりお問い合わせください。お問い合わせに対する返信、承認をお約束するものではございませんので、あらかじめご了承くださいますようお願い申し上げます", Toast.LENGTH_LONG);
								toast.show();
							
							} else if (connectResult1.equals("Q")) {
								
								Toast toast = Toast.makeText(getContext(), "お客様のアカウントは退会済みです。当アカウントにて再度ご利用される場合、設定画面よりお問い合わせください。なお、お問い合わせに対する返信、諸手続きには少々お時間をいただく場合がございます。あらかじめてご了承くださいますようお願い申し上げます", Toast.LENGTH_LONG);
								toast.show();
							
							}
							
							// Runs after every result branch, including unrecognised codes.
							if (isLoading1) {
								stopLoading();
							}
							
						}
					});
				}
			}).start();

		} else {
			// ネットワークが接続されていない
			mLoadingAnimationView.dismiss();
			
			// In this branch the overlay is dismissed even though it was never shown, so an
			// overlay left open by an earlier call also closes.
			Toast toast = Toast.makeText(getContext(), "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_LONG);
			toast.show();
		}
		
	}
	
	/**
	 * Only resets the flag; it touches no view or thread.
	 */
	public void stopLoading() {
		isLoading1 = false;
	}
	
	/**
	 * Fire-and-forget GET on its own thread, with no result handling beyond a debug log. Offline
	 * devices send nothing and get no message.
	 */
	public void sendPushNotification() {
		
		if (MainActivity.isConnected(getContext())) {
			new Thread(new Runnable () {
				@Override
				public void run() {
					// Read when the thread starts, so the position is whatever mSelectedPosition
					// holds at that moment.
					final RoomItem thisRoomItemTemp = getItem(mSelectedPosition);
					
					// Parameters are joined into the query string as they are: request_id is fixed
					// at 3, and the room id, user id and stamp fill option1 to option3.
					String url = URL_PUSH_NOTIFICATION + "?" + "request_id" + "=" + "3" + "&" + "option1" + "=" + (String)thisRoomItemTemp.getRoomId() + "&" + "option2" + "=" + (String)thisRoomItemTemp.getUserId() + "&" + "option3" + "=" + mSendStamp;
					HttpGet hg = new HttpGet(url);
					 
					// クライアントオブジェクトを生成
					DefaultHttpClient dhclient = new DefaultHttpClient();
					 
					// リクエストの実行
					// レスポンスの取得
					try {
						HttpResponse res = dhclient.execute(hg);
						// Only a 200 response body is logged; other statuses and exceptions leave
						// no trace except printed stack traces.
						if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							Log.d("http response", EntityUtils.toString(res.getEntity(), "UTF-8"));
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// Shutting down the connection manager in finally releases the client's
						// connections whether the request succeeded or threw.
						dhclient.getConnectionManager().shutdown();
					}
				}
			}).start();
		}
	}
	/**
	 * Must run off the UI thread, since it blocks on network I/O; handlerActionStart calls it from
	 * its worker thread. Its only output is connectResult1 and connectRoomId, which parseJson1
	 * sets.
	 */
	public void requestConnection() {
		
		// Preset so that every failure path below leaves a defined code for the response handler.
		connectResult1 = "0";
		
		final HttpPost httppost;

		// 送るパラメータ
		List<NameValuePair> post_params = new ArrayList<NameValuePair>();

		// httpClient の作成
		DefaultHttpClient httpClient = new DefaultHttpClient();

		// Uses the shared position, so the request targets whatever row was tapped last.
		RoomItem thisRoomItem = getItem(mSelectedPosition);
		
		// Each action posts to its own endpoint with its own fields. Delete sends the item's user
		// and room ids, and contact sends the current user as sender plus the target user and
		// room.
		switch (mSelectedFunction) {
		case 0:
			// 各コメントの削除
			httppost = new HttpPost(URL_DEL_USER_COMMENT);
			
			post_params.add(new BasicNameValuePair("user_id", (String)thisRoomItem.getUserId()));
			post_params.add(new BasicNameValuePair("room_id", (String)thisRoomItem.getRoomId()));
			break;

		case 1:
			// コレス起動
			httppost = new HttpPost(URL_CHK_CORRES_ROOM);
			
			// An absent USER_ID preference sends an empty string rather than failing.
			post_params.add(new BasicNameValuePair("from_id", pref.getString("USER_ID", "")));
			post_params.add(new BasicNameValuePair("to_id", (String)thisRoomItem.getUserId()));
			post_params.add(new BasicNameValuePair("main_room_id", (String)thisRoomItem.getRoomId()));
			break;

		case 2:
			// レポート
			httppost = new HttpPost(URL_ADD_USER_REPORT);
			
			// Report sends only the reported user's id, plus the uuid added below.
			post_params.add(new BasicNameValuePair("report_id", (String)thisRoomItem.getUserId()));
			break;

		case 3:
			// ブロック
			httppost = new HttpPost(URL_ADD_USER_BLOCK);
			
			// Block pairs the current user id with the id to block.
			post_params.add(new BasicNameValuePair("user_id", pref.getString("USER_ID", "")));
			post_params.add(new BasicNameValuePair("block_id", (String)thisRoomItem.getUserId()));
			break;

		default:
			httppost = null;
			break;
		}
		
		// The device UUID from preferences is added to every request after the action-specific
		// fields.
		post_params.add(new BasicNameValuePair("uuid", pref.getString("UUID", "")));

		// アクセス
		String result = "";
		try {
			// The fields are form-encoded as UTF-8 so that non-ASCII values survive the post.
			HttpEntity entity = new UrlEncodedFormEntity(post_params, "UTF-8");
			httppost.setEntity(entity);
			
			ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
				@Override
				public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
					// Maps the HTTP status to a body or an exception. Only 200 returns text, and
					// both the 404 exception and the other-status exception are caught below,
					// leaving result empty.
					switch (response.getStatusLine().getStatusCode()) {
					case HttpStatus.SC_OK:
					  return EntityUtils.toString(response.getEntity(), "UTF-8");
					case HttpStatus.SC_NOT_FOUND:
					  throw new ClientProtocolException("データないよ！");
					default:
						// For statuses other than 200 and 404 a short connectivity toast is
						// posted. The handler later adds a second toast for result "0".
						mHandler1.post(new Runnable() {
							public void run() {
								Toast toast = Toast.makeText(getContext(), "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_SHORT);
								toast.show();
							}
						});
						throw new ClientProtocolException("なんか通信エラーでた");
					}
				}
			};

			// Blocks until the response handler returns. On success, result holds the raw body
			// string.
			result = httpClient.execute(httppost, responseHandler);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Parsing runs in finally, so it also runs after a failure. With an empty result it
			// parses "[]" and leaves connectResult1 at "0".
			httpClient.getConnectionManager().shutdown();
			// 解析
			try {
				// JSON and I/O errors are printed and swallowed; connectResult1 keeps the preset
				// "0" if "result" could not be read.
				parseJson1(result);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	// 変換
	public StringBuilder inputStreamToString(InputStream is) {
		// Reads the whole stream line by line with the platform default charset. Line breaks are
		// dropped, so "a\nb" becomes "ab", and a read error returns whatever was collected before
		// it.
		StringBuilder answer = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
 
		try {
			while (true) {
				String rLine = rd.readLine();
 
				if (rLine != null) {
					answer.append(rLine);
				} else {
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
 
		return answer;
	}
	
	// JSON解析メソッド
	public void parseJson1(String jsonResult) throws IOException, JSONException {

		// JSON用変数初期化
		JSONArray jsonArray ;

		// JSON変換
		jsonResult = "[" + jsonResult + "]";
		// Wrapping the body in brackets lets a single JSON object parse as a one-element array.
		// For example, {"result":"1"} becomes [{"result":"1"}], and an empty body becomes [],
		// which has length 0.
		jsonArray = new JSONArray(jsonResult);

		// With an empty array nothing is assigned, so connectResult1 and connectRoomId keep their
		// previous values.
		if (jsonArray != null && jsonArray.length() != 0) {
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			
			// 結果
			connectResult1 = jsonObject.getString("result");

			// A missing "room_id" for a contact action with result "2" throws JSONException after
			// connectResult1 was already set, so the handler still sees "2".
			if (mSelectedFunction == 1) {
				// コレス起動
				if (connectResult1.equals("2")) {
					// すでにコレス済み
					connectRoomId = jsonObject.getString("room_id");
				}
			} else {
				// Any action other than contact clears the room id, so a stale id from an earlier
				// contact request is not reused.
				connectRoomId = "";
			}
		}
	}
	
	// リクエストを確認して良いかを確認するダイアログを表示するメゾット
	public void displayAlert(){
		
		// Built on the adapter's context, which must be an activity for the dialog to be shown.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
		
		alertDialogBuilder.setTitle("確認");
		
		// The message depends on the stored action code. For contact it includes the target's
		// name, or a placeholder when the name is null or empty.
		switch (mSelectedFunction) {

		case 0:
			// 各コメントの削除
			alertDialogBuilder.setMessage("このコメントを削除します。よろしいですか？");
			break;

		case 1:
			// コレス起動
			
			RoomItem thisRoomItem = getItem(mSelectedPosition);
			if (thisRoomItem.getUserName() != null && !thisRoomItem.getUserName().equals("")) {
				// 名前アリ
				alertDialogBuilder.setMessage((String)thisRoomItem.getUserName()+" さんと連絡をします。よろしいですか？");
			} else {
				// 名前ナシ
				alertDialogBuilder.setMessage("名無しさん と連絡をします。よろしいですか？");
			}
			break;

		case 2:
			// レポート
			alertDialogBuilder.setMessage("このユーザーを通報します。よろしいですか？");
			break;

		case 3:
			// ブロック
			alertDialogBuilder.setMessage("今後、ブロックしたユーザーのコメントは表示されなくなります。よろしいですか？");
			break;

		default:
			break;
		}
		
		// The negative button only closes the dialog; the stored action and position stay as set
		// until the next tap.
		alertDialogBuilder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		// Only this button starts the network request; dismissing the dialog in any other way
		// sends nothing.
		alertDialogBuilder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handlerActionStart();
			}
		});
		
		// アラート表示
		alertDialogBuilder.setCancelable(true);
		// Cancelable, so the back key or an outside tap closes the dialog without running the
		// action.
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	// 時間を適切なフォーマット（"○○分前"など）に変換して返す
	public String changeDateAndTimeFormat(String befDate) {

		// Builds a relative age label from whole hours and minutes since the given time.
		String aftDate = "";

		Date now = new Date();
		
		// Stringを時刻データ（Date型）に変換する
		Date datetime = convertString2Date(befDate);
		// A time that does not parse shows no age.
		if (datetime == null) return "";
		
		// 現在時刻を取得する（ミリ秒として）
		long currentTimeLong = now.getTime();
		
		// 取り出したDate型のものを取得する（ミリ秒として）
		long diffTimeLong = datetime.getTime();
		
		// 取り出した時刻と現在時刻の差分を取る（秒として）
		long def = (currentTimeLong - diffTimeLong) / 1000;
		
		// 秒から時間に変換します
		int hh = (int) (def / 3600);
		
		// 秒から分に変換します
		int mm = (int) ((def - hh) / 60);
		
		// Whole days are shown once the age reaches 24 hours. For example, 90000 seconds gives hh
		// = 25 and the label "1日前".
		if (hh >= 24) {
			// 1日以上前なら "○日" のみ表示
			aftDate += (hh / 24) + "日";
		} else {
			// Between 1 and 23 hours only hours appear; for example, 7300 seconds gives hh = 2 and
			// "2時間前".
			if (hh >= 1) {
				// 24時間以内で1時間以上なら "○時間"を表示
				aftDate += hh + "時間";
			}
			// Under an hour minutes are shown; for example, 125 seconds gives hh = 0, mm = (125 -
			// 0) / 60 = 2, and "2分前".
			if (hh < 1) {
				// 1時間以内なら "○分"を表示
				aftDate += mm + "分";
			}
		}
		
		// 文字列末尾に"前"という文字をつける
		aftDate += "前";

		return aftDate;
	}
	
	// テキストを任意のフォーマットに基づいた時刻データ（Date型）に変換するメゾット
	public Date convertString2Date(String source) {
		try {
			// The pattern expects 24-hour timestamps like 2000-01-02 13:04:05, read in the
			// device's default time zone. A ParseException yields null, and the caller turns that
			// into an empty label.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(source);
		} catch (ParseException e) {
		}
		return null;
	}
	
	/**
	 * Adapter for dialog menus that draws each item's icon to the left of its text in the platform
	 * select-dialog row.
	 */
	public static class DialogListAdapter extends ArrayAdapter<ListItem> {
        public DialogListAdapter(Context context, ListItem[] itmes) {
            super(context, android.R.layout.select_dialog_item, android.R.id.text1, itmes);
    		mContext = context;
        }
        
        private Context mContext = null;
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The superclass fills text1 with the item's toString, which is its text; this method
            // then adds the icon beside it.
            ListItem item = getItem(position);
            View v = super.getView(position, convertView, parent);
            TextView tv = (TextView) v.findViewById(android.R.id.text1);
            // Icon is a drawable resource id; passing 0 for the other sides leaves them empty.
            tv.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
            // Converts 5 dp to pixels with rounding: density 2.0 gives 10.5, truncated to 10;
            // density 1.5 gives exactly 8.
            int dp5 = (int) (5 * mContext.getResources().getDisplayMetrics().density + 0.5f);
            tv.setCompoundDrawablePadding(dp5);
            return v;
        }
    }
    
    /**
     * Immutable text and icon pair; toString returns the text so that ArrayAdapter shows it as the
     * row label.
     */
    public static class ListItem {
        public final String text;
        public final int icon;
        /**
         * The icon arrives boxed and is unboxed into an int, so a null icon throws
         * NullPointerException.
         */
        public ListItem(String text, Integer icon) {
            this.text = text;
            this.icon = icon;
        }
        @Override
        public String toString() {
            return text;
        }
    }
    
    /**
     * Same shape as ListItem: fixed text and icon resource, with toString returning the text for
     * list display.
     */
    public static class IconDialogMenuItem {
        public final String text;
        public final int icon;
        public IconDialogMenuItem(String text, Integer icon) {
            this.text = text;
            this.icon = icon;
        }
        @Override
        public String toString() {
            return text;
        }
    }
    
}
