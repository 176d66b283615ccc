/*
 * Builds a full-screen search-settings screen where the user types a search word and ticks items
 * in five sections. Each tick is kept in the "FUNCTION" shared preferences as a boolean under
 * "SEARCH_CATE" plus the row's list position (section headers included), and the word is kept
 * under "SEARCHWORDS". onCreate loads the preferences, seeds every flag on first launch, then
 * builds the header buttons, the sub-header, the search box and the list in that order. The clear,
 * select-all and row-click handlers change flags and redraw the list. The decide button saves the
 * word only if each section has a tick, then closes the screen.
 */
package com.welsalio.gamegirl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsalio.gamegirl.utility.EntryItem;
import com.welsalio.gamegirl.utility.MultiPurposeItem;
import com.welsalio.gamegirl.utility.MyEditText;
import com.welsalio.gamegirl.utility.SearchEntryAdapter;
import com.welsalio.gamegirl.utility.SectionItem;

import java.util.ArrayList;

/**
 * The activity is its own row-click listener, so the list's clicks arrive in onItemClick below.
 */
public class SearchActivity extends Activity implements AdapterView.OnItemClickListener {

    // リストのセクション見出し
    private static final String mCategoryArray[] = { "カテゴリー", "年代", "性別", "スレッドの状態", "コメントの有無" };

    // 各セクションの項目
    private static final String mCategoryDetailArray1[] = { "FF", "ドラクエ", "モンハン", "PSO", "マインクラフト", "GTA", "信長の野望", "パズドラ", "モンスト", "白猫・黒猫", "その他" };
    /**
     * The lengths of these arrays fix the list positions that checkSearchCondition hard-codes, so
     * changing any entry count shifts every later index.
     */
    private static final String mCategoryDetailArray2[] = { "～10代", "20代", "30代", "40代", "50代", "非公開" };
    private static final String mCategoryDetailArray3[] = { "男性", "女性", "非公開" };
    private static final String mCategoryDetailArray4[] = { "コメント受付中", "閉鎖済み" };
    private static final String mCategoryDetailArray5[] = { "コメントあり", "コメントなし" };

    /**
     * Shared by initializeData, the header handlers, onItemClick and checkSearchCondition; set in
     * onCreate before any of them runs.
     */
    private SharedPreferences pref;
    /**
     * One editor reused across handlers; each change is made durable only by the commit() that
     * follows it.
     */
    private SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //画面描画指示
        setContentView(R.layout.activity_search);

        // Every key this screen reads or writes lives in this one private preferences file.
        pref = getSharedPreferences("FUNCTION", MODE_PRIVATE);
        editor = pref.edit();


        // initializeData must run before setupListView so the rows find their flags seeded on
        // first launch.
        initializeData();
        setupHeaderMenu1();
        setupHeaderMenu2();
        setupSearchBox1();

        setupListView();
    }

    /**
     * Seeds every selection flag to true the first time the screen is opened; afterwards the
     * stored choices are left as they are.
     */
    public void initializeData()
    {
        //検索条件の設定は、SharedPreferenceに保存しておく
        Boolean boot = pref.getBoolean("SEARCH_CATE_1STBOOT", false);
        // The marker defaults to false when absent, so only the very first run enters this block.
        if( boot == false )
        {
            //初回はオールチェックさせる
            for (int i = 0; i < mCategoryArray.length +
                                mCategoryDetailArray1.length +
                                mCategoryDetailArray2.length +
                                mCategoryDetailArray3.length +
                                mCategoryDetailArray4.length +
                                mCategoryDetailArray5.length; i++) {
                // The bound is 5 headers plus 11+6+3+2+2 entries, which is 29, so keys
                // SEARCH_CATE0 to SEARCH_CATE28 cover every list position, headers included.
                editor.putBoolean("SEARCH_CATE" + i, true);
            }
            editor.putBoolean("SEARCH_CATE_1STBOOT", true);
            // The marker is committed together with the flags, so an interrupted first run seeds
            // the flags again on the next launch.
            editor.commit();
        }
    }



    /**
     * Adds clear and select-all buttons to the centre header, a back button on the left and a
     * decide button on the right. Each button is a plain ImageView with a click listener.
     */
    public void setupHeaderMenu1()
    {
        LinearLayout linearLayoutForSubHeader = (LinearLayout) findViewById(R.id.menu_header_center1);
        linearLayoutForSubHeader.setBackgroundResource(R.drawable.header_main);

        // ・クリアボタン追加
        ImageView iv1 = new ImageView(this);
        // ImageViewを配置するLinearLayoutのレイアウトパラメータを設定
        // widthとheight共にWRAP_CONTENTを指定
        LinearLayout.LayoutParams  layoutParams1
                = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT );
        iv1.setLayoutParams( layoutParams1 );

        // ImageViewの幅とサイズをちょうどいい感じにする
        iv1.setAdjustViewBounds(true);

        iv1.setScaleType( ImageView.ScaleType.FIT_CENTER);

        iv1.setBackgroundResource(R.drawable.keybord_clear);

        // 検索ワードと全カテゴリーのチェックをクリア
        iv1.setOnClickListener(new View.OnClickListener( ){
            @Override
            public void onClick(View view) {
                // The word is cleared only if the box exists; the flag reset below runs either
                // way.
                if(inputText != null) {
                    mKeywordText = "";
                    // inputTextをクリア
                    inputText.getEditableText().clear();

                    // These locals shadow the fields only inside this if block; the loop below
                    // uses the activity's own pref and editor.
                    SharedPreferences pref = getSharedPreferences("FUNCTION", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    //テンポラリに保存
                    editor.putString("SEARCHWORDS", "" ).commit();
                }

                // Walks all 29 positions and turns every ticked flag off, so after this
                // checkSearchCondition fails until the user ticks again.
                for (int i = 0; i < mCategoryArray.length +
                                    mCategoryDetailArray1.length +
                                    mCategoryDetailArray2.length +
                                    mCategoryDetailArray3.length +
                                    mCategoryDetailArray4.length +
                                    mCategoryDetailArray5.length; i++) {
                    // A missing key counts as ticked, the same default the rest of the screen
                    // uses.
                    Boolean cateflag = pref.getBoolean("SEARCH_CATE" + i, true);

                    if (cateflag == true) {
                        editor.putBoolean("SEARCH_CATE" + i, false);
                    }

                }

                editor.commit();

                // Redraws the visible rows so they pick up the changed flags.
                mListView1.invalidateViews();

            }
        });


        // LinearLayoutにボタンを追加
        linearLayoutForSubHeader.addView( iv1 );
        ViewGroup.MarginLayoutParams  marginLayoutParamsForIv1
                = (ViewGroup.MarginLayoutParams  ) iv1.getLayoutParams();
        // LinearLayout.LayoutParams extends MarginLayoutParams, so the cast holds. Changing the
        // margins after addView still applies at the next layout pass because the view keeps the
        // same params object.
        marginLayoutParamsForIv1.setMargins( 5, 0, 0, 0 );

        // ・全カテゴリー設定作成
        ImageView iv2 = new ImageView(this);
        // ImageViewを配置するLinearLayoutのレイアウトパラメータを設定
        // widthとheight共にWRAP_CONTENTを指定
        LinearLayout.LayoutParams  layoutParams2
                = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT );
        iv2.setLayoutParams( layoutParams2 );

        // ImageViewの幅とサイズをちょうどいい感じにする
        iv2.setAdjustViewBounds(true);

        iv2.setScaleType( ImageView.ScaleType.FIT_CENTER);

        iv2.setBackgroundResource(R.drawable.bt_search_all);

        // 全カテゴリーをチェック
        iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < mCategoryArray.length +
                                    mCategoryDetailArray1.length +
                                    mCategoryDetailArray2.length +
                                    mCategoryDetailArray3.length +
                                    mCategoryDetailArray4.length +
                                    mCategoryDetailArray5.length; i++) {
                    // Only unticked flags are written, which gives the same result as setting all
                    // 29 to true.
                    Boolean cateflag = pref.getBoolean("SEARCH_CATE" + i, true);

                    if (cateflag == false) {
                        editor.putBoolean("SEARCH_CATE" + i, true);
                    }

                }

                editor.commit();

                mListView1.invalidateViews();


            }
        });

        // LinearLayoutにボタンを追加
        linearLayoutForSubHeader.addView( iv2 );
        ViewGroup.MarginLayoutParams  marginLayoutParamsForIv2
                = (ViewGroup.MarginLayoutParams  ) iv2.getLayoutParams();
        marginLayoutParamsForIv2.setMargins( 0, 0, 5, 0 );


        // ・バックボタン作成
        LinearLayout linearLayoutForHeaderMenuLeft1 = (LinearLayout) findViewById(R.id.menu_header_left1);

        // LinearLayoutに配置するアイテムとなるImageViewのインスタンスを作成
        ImageView iv3 = new ImageView(this);
        // widthとheight共にWRAP_CONTENTを指定
        LinearLayout.LayoutParams  layoutParams3
                = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT );
        iv3.setLayoutParams( layoutParams3 );

        // ImageViewの幅とサイズをちょうどいい感じにする
        iv3.setAdjustViewBounds(true);

        iv3.setScaleType( ImageView.ScaleType.FIT_CENTER);

        iv3.setBackgroundResource(R.drawable.bt_back);
        iv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the back button and the hardware back key end in backActivity, so the
                // screen closes with the same slide-out animation either way.
                backActivity();
            }
        });
        // LinearLayoutにボタンを追加
        linearLayoutForHeaderMenuLeft1.addView( iv3 );
        ViewGroup.MarginLayoutParams  marginLayoutParamsFoIv3
                = ( ViewGroup.MarginLayoutParams  ) iv3.getLayoutParams();
        marginLayoutParamsFoIv3.setMargins( 5, 0, 0, 0 );


        // ・右側に検索決定ボタンを配置
        LinearLayout linearLayoutForHeaderMenuRight1 = (LinearLayout) findViewById(R.id.menu_header_right1);
        ImageView iv4 = new ImageView(this);
        // ImageViewを配置するLinearLayoutのレイアウトパラメータを設定
        // widthとheight共にWRAP_CONTENTを指定
        LinearLayout.LayoutParams  layoutParams4
                = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT );
        iv4.setLayoutParams( layoutParams4 );

        // ImageViewの幅とサイズをちょうどいい感じにする
        iv4.setAdjustViewBounds(true);

        iv4.setScaleType( ImageView.ScaleType.FIT_CENTER);

        iv4.setBackgroundResource(R.drawable.bt_search_decide);


        // 検索条件を保存して前の画面へ戻る
        iv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //条件チェック
                if (checkSearchCondition()== true) {

                    SharedPreferences pref = getSharedPreferences("FUNCTION", MODE_PRIVATE);
                    // Marks that search options were confirmed; the search word is saved
                    // separately below.
                    pref.edit().putBoolean("SEARCHOPTION_FLAG", true).commit();

                    // The text is saved as typed, including an empty string.
                    SpannableStringBuilder sb = (SpannableStringBuilder) inputText.getText();
                    //テンポラリに保存
                    pref.edit().putString("SEARCHWORDS", sb.toString() ).commit();

                    backActivity();

                }
                    // トーストで表示
                else
                {
                    // The check ignores the word box, which is what this message tells the user.
                    Toast toast = Toast.makeText(SearchActivity.this, "検索ワード以外の各項目の条件に1つ以上チェックしてください。", Toast.LENGTH_LONG);
                    toast.show();

                }

            }
        });

        // LinearLayoutにボタンを追加
        linearLayoutForHeaderMenuRight1.addView( iv4 );
        ViewGroup.MarginLayoutParams  marginLayoutParamsForIv4
                = ( ViewGroup.MarginLayoutParams  ) iv4.getLayoutParams();
        marginLayoutParamsForIv4.setMargins( 0, 0, 5, 0 );
    }

    /**
     * Fills the sub-header with one centred, single-line instruction on a white background.
     */
    public void setupHeaderMenu2()
    {
        //LinearLayoutにサブヘッダーの追加

        LinearLayout linearLayoutForSubHeader = (LinearLayout) findViewById(R.id.menu_header_sub_segment1);
        linearLayoutForSubHeader.setBackgroundColor(Color.parseColor("#FFFFFF"));

        // 文字を表示する為のTextView classのインスタンス作成
        TextView textViewTitle = new TextView( this );

        // TextViewを配置するLinearLayoutのレイアウトパラメータを設定
        LinearLayout.LayoutParams  layoutParams1
                = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,  // width
                LinearLayout.LayoutParams.WRAP_CONTENT,  // height
                1.f                                      // weight: 重み
        );

        // With weight 1 and MATCH_PARENT the title takes the full row width, so the CENTER gravity
        // centres it on screen.
        textViewTitle.setLayoutParams( layoutParams1 );


        // TextViewの各パラメーターを設定
        textViewTitle.setTextSize( 20.0f );
        textViewTitle.setTypeface( MainActivity.COMMON_FONT_B );
        textViewTitle.setTextColor( Color.parseColor( "#000000") );
        textViewTitle.setPadding(5,5,5,5);
        textViewTitle.setLines( 1 );//一行にする
        textViewTitle.setText( "表示する条件を設定してください" );
        textViewTitle.setGravity(Gravity.CENTER);



        // LinearLayoutにテキストを追加
        linearLayoutForSubHeader.addView( textViewTitle );

    }

    /**
     * Stays null until setupSearchBox1 runs; the clear button and row-click handlers check for
     * null before touching it.
     */
    public MyEditText inputText = null;
    public String mKeywordText = null;

    /**
     * Creates the search word box, restores any saved word into it, and attaches the focus, text,
     * touch and key handlers.
     */
    public void setupSearchBox1()
    {
        //検索ボックスを作成
        LinearLayout linearLayoutForSearchBox = (LinearLayout) findViewById(R.id.menu_header_searchview);

        linearLayoutForSearchBox.setBackgroundColor(Color.parseColor("#cccccc"));

        // EditTextを作成
        inputText =  new MyEditText(this);

        // The height is borrowed from the shared footer-tab size so the box matches those
        // controls.
        inputText.setLayoutParams(new  LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                MainActivity.SIZE_FOR_FOOTER_MENU_TAB_BUTTON_HEIGHT));
        inputText.setWidth(-1);

        ViewGroup.MarginLayoutParams  marginLayoutParamsFoButton
                = ( ViewGroup.MarginLayoutParams  ) inputText.getLayoutParams();
        marginLayoutParamsFoButton.setMargins(10, 5, 10, 5);

        // Sets the same params object again after its margins are changed, so the box is laid out
        // with the new margins.
        inputText.setLayoutParams(marginLayoutParamsFoButton);

        inputText.setTextSize(20.f);

        inputText.setPadding( 10, 10, 10, 10 );
        inputText.setHint("検索ワードを入力してください");
        inputText.setTypeface(MainActivity.COMMON_FONT);

        SharedPreferences pref = getSharedPreferences("FUNCTION", MODE_PRIVATE);

        // 保存済みの検索ワードを復元
        String sstext = pref.getString("SEARCHWORDS", "");
        // Only a non-empty saved word is restored; a missing or empty one leaves the box blank so
        // the hint shows.
        if(sstext != null && sstext.equals("") != true) {

            inputText.setText(sstext);
        }
        else
        {

            inputText.setText("");

        }

        //EditTextの背景を設定
        inputText.setBackgroundResource(R.drawable.background_keyboard_inputtext);

        inputText.setTag(0);

        //フォーカスが外れたらキーボードを非表示
        inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean focus) {

                // Hides the keyboard only when focus is lost, not when it is gained.
                if (!focus) {
                    // キーボードを非表示
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

            }
        });



        inputText.addTextChangedListener(new TextWatcher() {



            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {



            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //50文字以上で赤色表示
                int textColor;
                // Only colours the text and does not limit it: 49 characters stay black, and the
                // 50th turns the whole text red.
                if (s.length() >= 50) {
                    textColor = Color.RED;

                } else {
                    textColor = Color.BLACK;
                }

                inputText.setTextColor(textColor);
            }
            });


        // タッチ時に検索ワードをクリア
        inputText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Every touch, not only the first, wipes the word and its saved copy, so any
                // earlier text is lost as soon as the box is tapped.
                if (inputText != null) {
                    mKeywordText = "";

                    // inputTextをクリア
                    inputText.getEditableText().clear();
                    SharedPreferences pref = getSharedPreferences("FUNCTION", MODE_PRIVATE);
                    pref.edit().putString("SEARCHWORDS", "").commit();
                }

                // Returning false lets the normal touch handling still run, so the box gets focus
                // and the keyboard as usual.
                return false;

            }

        });


        //enterキーが押された際にキーボードを閉じる
        inputText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                // Only the key-down of Enter is handled; the key-up and all other keys go on to
                // default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {

                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        // Consuming Enter keeps a newline out of the box; the key only closes the
                        // keyboard.
                        flag = true;
                    }
                }
                return flag;
            }
        });


        //入力時のタイプの設定
        inputText.setInputType(InputType.TYPE_CLASS_TEXT);

        //改行処理の後処理
        inputText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the Done action to the default editor behaviour.
                return false;
            }
        });




        linearLayoutForSearchBox.addView(inputText);

    }

    // アダプターに渡す為のデータリスト
    ArrayList<MultiPurposeItem> items = new ArrayList<MultiPurposeItem>();
    // リストビュー
    ListView mListView1 = null;

    /**
     * Builds the flat row list: each section header followed by its entries. A row's position in
     * this list is the index used in its SEARCH_CATE key.
     */
    public void setupListView()
    {
        //リストビューオブジェクトの作成
        mListView1 = (ListView)findViewById(R.id.listview1);

        /* 項目データ生成 */
        for( int i = 0; i < mCategoryArray.length; i++ )
        {
            // The header takes the position before its entries, so positions 0, 12, 19, 23 and 26
            // are headers. Example: the section at index 1 starts at 1 + 11 = 12.
            items.add( new SectionItem( mCategoryArray[ i ]  ) );


            // Maps section index i to its detail array; an index past 4 would add a header with no
            // entries.
            switch(i) {
                case 0:
                    for (int j = 0; j < mCategoryDetailArray1.length; j++) {
                        items.add(new EntryItem(mCategoryDetailArray1[j], ""));
                    }
                    break;
                case 1:
                    for (int j = 0; j < mCategoryDetailArray2.length; j++) {
                        items.add(new EntryItem(mCategoryDetailArray2[j], ""));
                    }
                    break;
                case 2:
                    for (int j = 0; j < mCategoryDetailArray3.length; j++) {
                        items.add(new EntryItem(mCategoryDetailArray3[j], ""));
                    }
                    break;
                case 3:
                    for (int j = 0; j < mCategoryDetailArray4.length; j++) {
                        items.add(new EntryItem(mCategoryDetailArray4[j], ""));
                    }
                    break;
                case 4:
                    for (int j = 0; j < mCategoryDetailArray5.length; j++) {
                        items.add(new EntryItem(mCategoryDetailArray5[j], ""));
                    }
                    break;
            }
        }




        // アダプターオブジェクトの生成
        SearchEntryAdapter adapter = new SearchEntryAdapter(
                SearchActivity.this,
                items
        );

        // ListViewにAdapterを設定
        mListView1.setAdapter(adapter);

        // ListViewにアイテムの選択処理を設定
        mListView1.setOnItemClickListener(this);


    }

    /**
     * Toggles the flag stored for the clicked position. The position counts headers too, so the
     * first entry of the second section is position 13, not 11.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // キーボードを閉じる
        if (inputText != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(), 0);

        }

        /** クリックした位置でカテゴリーのチェックを切り替え */


        Boolean cateflag = pref.getBoolean("SEARCH_CATE" + position, true);

        // A missing key counts as ticked, so the first click on an unseeded row turns it off.
        if (cateflag == true) {
            editor.putBoolean("SEARCH_CATE" + position, false);
        }
        else
        {
            editor.putBoolean("SEARCH_CATE" + position, true);
        }

        // Committed before the redraw so the rows read the new value.
        editor.commit();

        mListView1.invalidateViews();

    }


    // 各セクションで1つ以上チェックされているか判定（インデックスはリスト上の位置、見出しを除く）
    public Boolean checkSearchCondition()
    {


        // Each flag keeps the last value read in its loop: true if any entry was ticked, false if
        // the loop ran out without a tick.
        Boolean cate1flag = false;
        Boolean cate2flag = false;
        Boolean cate3flag = false;
        Boolean cate4flag = false;
        Boolean cate5flag = false;

        // Positions 1 to 11 are the first section's eleven entries; position 0 is its header and
        // is skipped.
        for (int i = 1; i <= 11; i++) {
            cate1flag = pref.getBoolean("SEARCH_CATE" + i, true);
            if(cate1flag == true)
            {
                break;
            }
        }

        // Positions 13 to 18 are the six entries after the header at 12.
        for (int i = 13; i <= 18; i++) {
            cate2flag = pref.getBoolean("SEARCH_CATE" + i, true);
            if(cate2flag == true)
            {
                break;
            }
        }

        // Positions 20 to 22 are the three entries after the header at 19.
        for (int i = 20; i <= 22; i++) {
            cate3flag = pref.getBoolean("SEARCH_CATE" + i, true);
            if(cate3flag == true)
            {
                break;
            }
        }

        // Positions 24 and 25 follow the header at 23.
        for (int i = 24; i <= 25; i++) {
            cate4flag = pref.getBoolean("SEARCH_CATE" + i, true);
            if(cate4flag == true)
            {
                break;
            }
        }

        // Positions 27 and 28 follow the header at 26 and are the last rows in the list.
        for (int i = 27; i <= 28; i++) {
            cate5flag = pref.getBoolean("SEARCH_CATE" + i, true);
            if(cate5flag == true)
            {
                break;
            }
        }

        // Passes only if each of the five sections has at least one ticked entry; the word box
        // plays no part.
        if(cate1flag && cate2flag && cate3flag && cate4flag && cate5flag)
        {
            return true;
        }
        else
        {
            return false;
        }

    }


    /**
     * Closes the screen with a slide-out-to-bottom animation instead of the default transition.
     */
    public void backActivity()
    {
        finish();
        // Called right after finish() so it replaces that finish's exit transition.
        overridePendingTransition( R.anim.slide_none, R.anim.slide_out_bottom );
    }


    /**
     * We process the BACK key behavior of Android Smartphone.
     */
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        // Just passes through to the default; the back key is handled earlier in dispatchKeyEvent.
        return super.onKeyDown( keyCode, event );
    }

    /**
     * Intercepts the back key before normal dispatch so it closes the screen through backActivity.
     */
    @Override
    public boolean dispatchKeyEvent( KeyEvent event )
    {
        // Choose specific events.
        if( event.getAction() == KeyEvent.ACTION_DOWN )
        {
            switch( event.getKeyCode() )
            {
                // Events of back key push.
                case KeyEvent.KEYCODE_BACK:
                    // Only the key-down is caught, so the screen finishes once per press.
                    backActivity();
                    // super is skipped for this event, so onKeyDown never sees the back press and
                    // the default back handling does not run.
                    return false;

                default:
                    break;
            }
        }

        // We execute the existing behaviors
        //  for the other key events.
        return super.dispatchKeyEvent( event );
    }
}
