/*
 * Builds the rows of the personal-settings list, a mix of section headers and entries told apart
 * by MultiPurposeItem.isSection(). Each entry row gets its title on the left. Depending on its
 * position in the list, its right side shows a value read from the FUNCTION SharedPreferences, a
 * gray arrow image, or both, with placeholder text when the stored value is empty. Rows are
 * inflated anew and values read at each getView call, so redrawing the list shows the latest
 * stored values.
 */
package com.welsalio.gamegirl.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsalio.gamegirl.MainActivity;
import com.welsalio.gamegirl.R;

import java.util.ArrayList;

//個人設定のセクション付きのリストを表すAdapterクラス

public class SettingDetailEntryAdapter extends ArrayAdapter<MultiPurposeItem>{

    private LayoutInflater inflater;

    private ArrayList<MultiPurposeItem> items;

    //自分の個人設定を読み込むためのSharedPreferences
    private SharedPreferences pref;

    public SettingDetailEntryAdapter(Context context, ArrayList<MultiPurposeItem> items) {
        super(context, 0, items);
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only the preferences handle is kept here; each string is read inside getView, so edits
        // saved under the same name appear on the next redraw.
        pref = context.getSharedPreferences("FUNCTION", Context.MODE_PRIVATE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        // convertView is never reused: each branch below inflates a new row, so convertView is
        // returned only when the item at position is null.
        View view = convertView;

        //左に表示する項目名を表すTextView
        TextView topTextLeft = null;

        //右に表示するテキスト・ボタン表すTextView
        TextView topTextRight = null;

        //TextView判定のフラグ
        int topRightFlag = 0;

        //右に表示する画像を表すImageView
        ImageView topImageRight = null;

        //ImageView判定のフラグ
        int topImageRightFlag = 0;

        // アイテムを取得
        final MultiPurposeItem i = items.get(position);
        if (i != null) {
            // セクション項目の場合
            if (i.isSection()) {
                // The casts rely on every item reporting isSection() true being a SectionItem and
                // every other item being an EntryItem; any other class would throw
                // ClassCastException.
                final SectionItem si = (SectionItem)i;
                // listsectionレイアウトXMLよりViewオブジェクトを作成
                view = inflater.inflate(R.layout.list_item_section, null);

                view.setOnClickListener(null);
                view.setOnLongClickListener(null);
                view.setLongClickable(false);

                final TextView sectionView =
                        (TextView) view.findViewById(R.id.list_item_section_text);
                // The header shows only its title; no preference value is read for section rows.
                sectionView.setText(si.getTitle());

            // 通常アイテムの場合
            } else {

                final EntryItem ei = (EntryItem)i;
                // listitemレイアウトXMLよりViewオブジェクトを作成
                view = inflater.inflate(R.layout.list_item_setting, null);

                // The left title is built in code, not taken from the layout: size 23, black, the
                // shared COMMON_FONT and a single line, added into the title_left container.
                topTextLeft = new TextView(getContext());
                topTextLeft.setTextSize(23);
                topTextLeft.setGravity(Gravity.LEFT);
                topTextLeft.setTypeface(MainActivity.COMMON_FONT);
                topTextLeft.setTextColor(Color.BLACK);
                topTextLeft.setLines(1);

                topTextLeft.setText(ei.title);

                LinearLayout linearLayoutForItemLeft =
                        (LinearLayout) view.findViewById(R.id.title_left);
                linearLayoutForItemLeft.setGravity(Gravity.LEFT);
                linearLayoutForItemLeft.addView(topTextLeft);

                LinearLayout linearLayoutForItemRight =
                        (LinearLayout) view.findViewById(R.id.title_right);
                // Right-hand content is pushed to the right edge and centred vertically; when both
                // text and arrow are added, the arrow follows the text because it is added second.
                linearLayoutForItemRight.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                // The right side is chosen by absolute list position, not by item type, so items
                // must be ordered to match. The mapping is: 1 user ID, 2 password, 3 USER_TIME, 4
                // arrow only, 6 user name, 7 age, 8 sex, 9 area. Moving an item without changing
                // these cases shows another field's value in its row.
                switch (position) {

                    //ユーザーID
                    case 1:
                        // topRightFlag and topImageRightFlag stay 0 throughout getView, so every
                        // case always builds a fresh TextView and, where used, a fresh ImageView.
                        if (topRightFlag == 0) {
                            topTextRight = new TextView(getContext());
                            topTextRight.setTextSize(23);
                            topTextRight.setGravity(Gravity.RIGHT);
                            topTextRight.setTypeface(MainActivity.COMMON_FONT);
                            topTextRight.setTextColor(Color.GRAY);
                            topTextRight.setLines(1);
                        }

                        // A missing USER_ID key returns the "" default, which takes the else
                        // branch just like an explicitly empty value.
                        String userid = pref.getString("USER_ID", "");

                        //ユーザーIDが登録ずみのとき
                        if (!userid.equals("") && userid != null) {
                            // A registered ID appears as plain gray text with no arrow after it.
                            topTextRight.setText(userid);
                            linearLayoutForItemRight.addView(topTextRight);
                        //ユーザーIDが登録されていなくて、これからユーザーID登録をするとき
                        } else {
                            // Without an ID the row shows a prompt to obtain one, followed by the
                            // arrow image.
                            topTextRight.setText("ユーザーIDを取得");
                            linearLayoutForItemRight.addView(topTextRight);

                            if (topImageRightFlag == 0) {
                                topImageRight = new ImageView(getContext());
                                topImageRight.setLayoutParams(new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT));
                                topImageRight.setAdjustViewBounds(true);
                                // The cast works because LinearLayout.LayoutParams extends
                                // MarginLayoutParams; the 10-pixel left margin separates the arrow
                                // from the text, and addView keeps these params.
                                MarginLayoutParams lp =
                                        (MarginLayoutParams) topImageRight.getLayoutParams();
                                lp.setMargins(10, 0, 0, 0);
                                topImageRight.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                topImageRight.setBackgroundResource(R.drawable.allow_gray);
                            }
                            linearLayoutForItemRight.addView(topImageRight);
                        }
                        break;

                    //パスワード
                    case 2:
                        if (topRightFlag == 0) {
                            topTextRight = new TextView(getContext());
                            topTextRight.setGravity(Gravity.RIGHT);
                            topTextRight.setTypeface(MainActivity.COMMON_FONT);
                            topTextRight.setTextColor(Color.GRAY);
                            topTextRight.setLines(1);
                        }

                        // A missing USER_PASS falls back to "", which shows the hint instead of a
                        // mask.
                        String password = pref.getString("USER_PASS", "");

                        //パスワードが登録ずみのとき
                        if (!password.equals("") && password != null) {
                            // Text size is set per branch rather than at creation: 23 for the
                            // mask, 18 for the longer hint text.
                            topTextRight.setTextSize(23);
                            //'*'をパスワードの文字数分順繰りにつないでいく
                            String passWk = "";
                            // One '*' per stored character, so only the length is revealed; a
                            // 6-character password shows "******".
                            for (int k = 0; k < password.length(); k++) {
                                passWk += "*";
                            }
                            topTextRight.setText(passWk);
                        //パスワードが登録されていなくて、これからパスワード登録をするとき
                        } else {
                            topTextRight.setTextSize(18);
                            topTextRight.setText("4文字以上の英数字");
                        }
                        linearLayoutForItemRight.addView(topTextRight);

                        // Unlike the user ID row, the password row always ends with the arrow,
                        // whether or not a password is stored.
                        if (topImageRightFlag == 0) {
                            topImageRight = new ImageView(getContext());
                            topImageRight.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                            topImageRight.setAdjustViewBounds(true);
                            MarginLayoutParams lp =
                                    (MarginLayoutParams) topImageRight.getLayoutParams();
                            lp.setMargins(10, 0, 0, 0);
                            topImageRight.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            topImageRight.setBackgroundResource(R.drawable.allow_gray);
                        }
                        linearLayoutForItemRight.addView(topImageRight);

                        break;

                    case 3:
                        if (topRightFlag == 0) {
                            topTextRight = new TextView(getContext());
                            topTextRight.setTextSize(23);
                            topTextRight.setGravity(Gravity.RIGHT);
                            topTextRight.setTypeface(MainActivity.COMMON_FONT);
                            topTextRight.setTextColor(Color.GRAY);
                            topTextRight.setLines(1);
                        }
                        // USER_TIME is shown exactly as stored, with 未登録 when it is empty; this
                        // row never gets an arrow.
                        String usertime = pref.getString("USER_TIME", "");
                        if (!usertime.equals("") && usertime != null) {
                            topTextRight.setText(usertime);
                        } else {
                            topTextRight.setText("未登録");
                        }
                        linearLayoutForItemRight.addView(topTextRight);
                        break;

                    case 4:
                        // Row 4 shows only the arrow, with no margin set since no text precedes it
                        // in the row.
                        if (topImageRightFlag == 0) {
                            topImageRight = new ImageView(getContext());
                            topImageRight.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                            topImageRight.setAdjustViewBounds(true);
                            topImageRight.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            topImageRight.setBackgroundResource(R.drawable.allow_gray);
                        }
                        linearLayoutForItemRight.addView(topImageRight);
                        break;

                    //ユーザー名
                    case 6:
                        // The user name row uses size 18 instead of 23 for its value text.
                        if (topRightFlag == 0) {
                            topTextRight = new TextView(getContext());
                            topTextRight.setGravity(Gravity.RIGHT);
                            topTextRight.setTypeface(MainActivity.COMMON_FONT);
                            topTextRight.setTextColor(Color.GRAY);
                            topTextRight.setTextSize(18);
                            topTextRight.setLines(1);
                        }
                        // An empty or missing USER_NAME shows 名無しさん in place of a name; the arrow
                        // follows either way.
                        String username = pref.getString("USER_NAME", "");
                        if (!username.equals("") && username != null) {
                            topTextRight.setText(username);
                        } else {
                            topTextRight.setText("名無しさん");
                        }
                        linearLayoutForItemRight.addView(topTextRight);

                        if (topImageRightFlag == 0) {
                            topImageRight = new ImageView(getContext());
                            topImageRight.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                            topImageRight.setAdjustViewBounds(true);
                            MarginLayoutParams lp =
                                    (MarginLayoutParams) topImageRight.getLayoutParams();
                            lp.setMargins(10, 0, 0, 0);
                            topImageRight.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            topImageRight.setBackgroundResource(R.drawable.allow_gray);
                        }
                        linearLayoutForItemRight.addView(topImageRight);
                        break;

                    //年齢
                    case 7:
                        if (topRightFlag == 0) {
                            topTextRight = new TextView(getContext());
                            topTextRight.setGravity(Gravity.RIGHT);
                            topTextRight.setTypeface(MainActivity.COMMON_FONT);
                            topTextRight.setTextColor(Color.GRAY);
                            topTextRight.setTextSize(23);
                            topTextRight.setLines(1);
                        }
                        // Age, sex and area rows share one pattern: the stored string or 非公開 when
                        // empty, at size 23, then the margin-spaced arrow.
                        String userage = pref.getString("USER_AGE", "");
                        if (!userage.equals("") && userage != null) {
                            topTextRight.setText(userage);
                        } else {
                            topTextRight.setText("非公開");
                        }
                        linearLayoutForItemRight.addView(topTextRight);

                        if (topImageRightFlag == 0) {
                            topImageRight = new ImageView(getContext());
                            topImageRight.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                            topImageRight.setAdjustViewBounds(true);
                            MarginLayoutParams lp =
                                    (MarginLayoutParams) topImageRight.getLayoutParams();
                            lp.setMargins(10, 0, 0, 0);
                            topImageRight.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            topImageRight.setBackgroundResource(R.drawable.allow_gray);
                        }
                        linearLayoutForItemRight.addView(topImageRight);
                        break;

                    //性別
                    case 8:
                        if (topRightFlag == 0) {
                            topTextRight = new TextView(getContext());
                            topTextRight.setGravity(Gravity.RIGHT);
                            topTextRight.setTypeface(MainActivity.COMMON_FONT);
                            topTextRight.setTextColor(Color.GRAY);
                            topTextRight.setTextSize(23);
                            topTextRight.setLines(1);
                        }
                        // USER_SEX is displayed as the raw stored string, so whatever text was
                        // saved appears unchanged.
                        String usersex = pref.getString("USER_SEX", "");
                        if (!usersex.equals("") && usersex != null) {
                            topTextRight.setText(usersex);
                        } else {
                            topTextRight.setText("非公開");
                        }
                        linearLayoutForItemRight.addView(topTextRight);

                        if (topImageRightFlag == 0) {
                            topImageRight = new ImageView(getContext());
                            topImageRight.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                            topImageRight.setAdjustViewBounds(true);
                            MarginLayoutParams lp =
                                    (MarginLayoutParams) topImageRight.getLayoutParams();
                            lp.setMargins(10, 0, 0, 0);
                            topImageRight.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            topImageRight.setBackgroundResource(R.drawable.allow_gray);
                        }
                        linearLayoutForItemRight.addView(topImageRight);
                        break;

                    //所在地
                    case 9:
                        if (topRightFlag == 0) {
                            topTextRight = new TextView(getContext());
                            topTextRight.setGravity(Gravity.RIGHT);
                            topTextRight.setTypeface(MainActivity.COMMON_FONT);
                            topTextRight.setTextColor(Color.GRAY);
                            topTextRight.setTextSize(23);
                            topTextRight.setLines(1);
                        }
                        // USER_AREA follows the same rule: stored text or 非公開, then the arrow.
                        String userarea = pref.getString("USER_AREA", "");
                        if (!userarea.equals("") && userarea != null) {
                            topTextRight.setText(userarea);
                        } else {
                            topTextRight.setText("非公開");
                        }
                        linearLayoutForItemRight.addView(topTextRight);

                        if (topImageRightFlag == 0) {
                            topImageRight = new ImageView(getContext());
                            topImageRight.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                            topImageRight.setAdjustViewBounds(true);
                            MarginLayoutParams lp =
                                    (MarginLayoutParams) topImageRight.getLayoutParams();
                            lp.setMargins(10, 0, 0, 0);
                            topImageRight.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            topImageRight.setBackgroundResource(R.drawable.allow_gray);
                        }
                        linearLayoutForItemRight.addView(topImageRight);
                        break;

                    // Positions without a case, such as 0, 5 or anything past 9, keep only the
                    // left title.
                    default:
                        break;
                }
            }
        }
        // For entry and section items this is always the newly inflated row, never the recycled
        // convertView.
        return view;
    }
}
