/*
 * A text field that swallows Enter key-downs and caps its content at ten characters. It shows a
 * search icon on its left, and a clear icon on its right only while it holds text. The constructor
 * does all the wiring: three listeners share the clearIcon and searchIcon drawables. The touch
 * listener clears the text when the right icon is tapped, and the text watcher keeps the icon and
 * the length limit in step with each edit.
 */
package com.welsalio.gamegirl.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

//Google検索のように、入力欄に改行機能を持たせず、
// テキストにクリアボタンを自動的に付加するカスタムEditTextクラス

public class MyEditText extends EditText {

    private final static int MAX_LENGTH = 10;

    private final static int LOCATION_LEFT = 0;
    private final static int LOCATION_RIGHT = 1;

    /**
     * WHEN_TO_SHOW equals SHOW_WHILE_EDITING, so each of the three ternary chains below resolves
     * to that branch: the clear icon appears when the text is non-empty and disappears when it is
     * empty.
     */
    private final static String WHEN_TO_SHOW = "editing";
    private final static String SHOW_NEVER = "never";
    private final static String SHOW_ALWAYS = "always";
    private final static String SHOW_WHILE_EDITING = "editing";
    private final static String SHOW_WHILE_NOT_EDITING = "unlessEditing";

    public MyEditText(Context context) {
        super(context);
        //API14未満では標準のEditTextの背景を設定する
        if(Build.VERSION.SDK_INT < 14) {
            setBackgroundResource(android.R.drawable.edit_text);
        }

        //改行機能を無効
        setOnEditorActionListener(new EditText.OnEditorActionListener() {
            // Returning true for an Enter key-down marks the action as handled, so no line break
            // is inserted. An IME action key sends no key event.
            public synchronized boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });

        //名無しさん解除ボタンの準備
        String string = "";
        final Drawable clearIcon =
                getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);

        // Pins the field's height to the clear icon's intrinsic height in pixels.
        setHeight(clearIcon.getIntrinsicHeight());

        // setCompoundDrawables draws each drawable at its own bounds, so the bounds are set first;
        // the search icon reuses the clear icon's size so both sides match.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

        final Drawable searchIcon =
                getResources().getDrawable(android.R.drawable.ic_search_category_default);
        searchIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // string is always empty here, so the field starts without a clear icon.
        Drawable rightDrawable =
                (SHOW_NEVER.equals(WHEN_TO_SHOW))
                        ? null
                        : (SHOW_ALWAYS.equals(WHEN_TO_SHOW))
                        ? clearIcon
                        : (SHOW_WHILE_EDITING.equals(WHEN_TO_SHOW))
                        ? (string.equals("") ? null : clearIcon)
                        : (SHOW_WHILE_NOT_EDITING.equals(WHEN_TO_SHOW))
                        ? (string.equals("") ? clearIcon : null)
                        : null;

        // LOCATION_RIGHT never equals LOCATION_LEFT, so rightDrawable always goes into the right
        // slot.
        setCompoundDrawables(searchIcon, null,
                (LOCATION_RIGHT == LOCATION_LEFT) ? null : rightDrawable, null);

        //名無しさん解除ボタンへのタッチイベントのセット
        OnTouchListener clearDrawerOnTouch = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 is the right drawable; without it there is nothing to tap.
                if(getCompoundDrawables()[2] == null) { // 0: left, 2: right
                    return false;
                }
                if(event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // A tap counts when it lands within the icon's width to the left of the right
                // padding. For example, with width 400, padding 10 and a 48-pixel icon, any x
                // above 342 is a hit.
                if(
                        ((LOCATION_RIGHT == LOCATION_RIGHT) &&
                                (event.getX()
                                        > getWidth() - getPaddingRight()
                - clearIcon.getIntrinsicWidth()))
                        ){
                    Drawable rightDrawable =
                            (SHOW_NEVER.equals(WHEN_TO_SHOW))
                                    ? null
                                    : (SHOW_ALWAYS.equals(WHEN_TO_SHOW))
                                    ? clearIcon
                                    : (SHOW_WHILE_EDITING.equals(WHEN_TO_SHOW))
                                    ? null
                                    : (SHOW_WHILE_NOT_EDITING.equals(WHEN_TO_SHOW))
                                    ? clearIcon
                                    : null;
                    // setText("") also triggers onTextChanged, which computes the same null icon
                    // for the now-empty text.
                    setText("");
                    setCompoundDrawables(searchIcon, null,
                            (LOCATION_RIGHT == LOCATION_LEFT) ? null : rightDrawable, null);
                }
                // Returning false lets the EditText handle the touch as usual, such as placing the
                // cursor.
                return false;
            }};

        setOnTouchListener(clearDrawerOnTouch);

        //名無しさん解除ボタンの、テキストの追加・削除の際のイベント
        TextWatcher clearDrawerOnTextChange = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Drawable rightDrawable =
                        (SHOW_NEVER.equals(WHEN_TO_SHOW))
                                ? null
                                : (SHOW_ALWAYS.equals(WHEN_TO_SHOW))
                                ? clearIcon
                                : (SHOW_WHILE_EDITING.equals(WHEN_TO_SHOW))
                                ? (getText().toString().equals("") ? null : clearIcon)
                                : (SHOW_WHILE_NOT_EDITING.equals(WHEN_TO_SHOW))
                                ? (getText().toString().equals("") ? clearIcon : null)
                                : null;

                setCompoundDrawables(searchIcon, null,
                        (LOCATION_RIGHT == LOCATION_LEFT) ? null : rightDrawable, null);

            }

            @Override
            public void afterTextChanged(Editable s) {
                //名無しさんのテキスト数の上限を10以内に収める
                if (s != null) {
                    int length = s.length();
                    // Example: pasting 15 characters keeps the first 10. The setText call
                    // re-enters this watcher with exactly ten characters, so the check stops
                    // there. setSelection(10) then puts the cursor at the end of the kept text.
                    if (length > 10) {
                        setText(s.subSequence(0, 10));
                        setSelection(10);
                    }
                }
            }
        };

        addTextChangedListener(clearDrawerOnTextChange);
    }
}
