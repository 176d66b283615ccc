/*
 * Shows a web page whose address and header title come from the launching Intent's "URL" and
 * "HEADERTITLE" extras. onCreate builds the header, with the title text and a back image, through
 * setupHeaderMenu1. It then configures the WebView with JavaScript and an 8 MB app cache in
 * CC_FILEPATH that prefers cached content, and loads the URL. CustomWebViewClient shows the
 * ProgressBarAnimation when each page starts, dismisses it when the page finishes, and shows a
 * toast on load errors. Both the back image and the hardware Back key go through backActivity,
 * which closes the screen with a slide-out-to-bottom animation.
 */
package com.welsalio.gamegirl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsalio.gamegirl.utility.ProgressBarAnimation;

import java.io.File;

/**
 * ウェブビュー画面用クラス
 * 
 * 機能概要：
 * 受け取ったURLを表示するウェブビューの画面処理クラス。
 */


public class WebViewActivity extends Activity {
	/**
	 * This directory on external storage is created in onCreate if it is absent, and is passed to
	 * the WebView as its app cache path.
	 */
	private final String CC_FILEPATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.welsalio.gamegirl/" + "files/cache/"; 
	
	/* その他 */
	private ProgressBarAnimation mLoadingAnimationView;
	private WebView	mWebView; 		// ウェブビュー
	private String URL		= null; // URL先
	
    /**
     * onCreateメソッド
     * 
     * 作成概要：アクティビティの作成
     * 
     */
    @SuppressLint({ "NewApi", "NewApi", "SetJavaScriptEnabled" })
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature( Window.FEATURE_PROGRESS ); // プログレスバー
        setContentView(R.layout.setting_webview);
        
        /* ダイアログ初期化 */
		mLoadingAnimationView = new ProgressBarAnimation(this);
		
		/* 前画面からURL取得 */
		Intent intent 	= getIntent();
		// The caller must store a String under "URL", because the extra is read as Serializable
		// and cast.
		URL = (String) intent.getSerializableExtra("URL");
        
        /* ヘッダーメニュー処理 */
		setupHeaderMenu1(); // ヘッダーダー処理
		
		// Webviewの諸々の設定
		mWebView = (WebView)findViewById(R.id.WebView01);
		mWebView.getSettings().setJavaScriptEnabled(true); 		// javascriptオン
		mWebView.getSettings().setAppCacheEnabled(true);		// application cacheオン
		// 1024*1024*8 = 8,388,608 bytes of app cache.
		mWebView.getSettings().setAppCacheMaxSize(1024*1024*8); 	// 8MByte掘っとく
		// LOAD_CACHE_ELSE_NETWORK uses a cached copy even when it is stale and goes to the network
		// only when nothing is cached.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
		/* キャッシュディレクトリ用意 */
		File dir2 = new File(CC_FILEPATH);
		// mkdirs also creates any missing parent directories; its boolean result is not checked.
		if (!dir2.exists()) {
			dir2.mkdirs();
		}
		
		mWebView.getSettings().setAppCachePath(CC_FILEPATH); // キャッシュ
		mWebView.getSettings().setLoadWithOverviewMode(true); 
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);	// プラグイン許可
		mWebView.getSettings().setPluginsEnabled(true);
		mWebView.getSettings().setDefaultFontSize(18);
		mWebView.setVerticalScrollbarOverlay(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The client is set before loadUrl so that the first page's start and finish events
		// already drive the loading animation.
		mWebView.setWebViewClient(new CustomWebViewClient());	
		mWebView.loadUrl(URL);	// URLの読み込み
	}
    
	/**
	 * setupHeaderMenu1メソッド
	 * 
	 * 作成概要：ヘッダーメニュー1の画面処理
	 * 
	 */
	public void setupHeaderMenu1(){  
		// ヘッダー内・中央タイトル
		LinearLayout linearLayoutForSubHeader = (LinearLayout)findViewById(R.id.menu_header_center1); 
		linearLayoutForSubHeader.setBackgroundResource(R.drawable.header_main);
		
		// タイトル表示
		TextView titleText = new TextView(this);
		titleText.setTextSize(20);
		titleText.setTypeface(MainActivity.COMMON_FONT_B);
		titleText.setTextColor(Color.parseColor("#FFFFFF"));
		titleText.setLines(1);
		titleText.setText((String) getIntent().getSerializableExtra("HEADERTITLE")); // タイトル名の取得
		
		linearLayoutForSubHeader.addView(titleText); // レイアウトに追加
		
		// ヘッダー内処理・左画像
		LinearLayout linearLayoutForHeaderMenuLeft1		= (LinearLayout)findViewById(R.id.menu_header_left1);	// 左メニュー要素を追加するレイアウト
		
		/* 　戻るボタン */
		ImageView backImage = new ImageView(this);
		backImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		backImage.setAdjustViewBounds(true);
		backImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		backImage.setBackgroundResource(R.drawable.bt_back);
		backImage.setOnClickListener(new View.OnClickListener(){ 
			@Override
			public void onClick(View v) {
				backActivity();
			}
		});
		
		// マージン左を設定
		ViewGroup.MarginLayoutParams ml3 = (ViewGroup.MarginLayoutParams) backImage.getLayoutParams();
		// The cast works because the params set above are LinearLayout.LayoutParams, a subclass of
		// MarginLayoutParams; this gives a 5 px left margin.
		ml3.setMargins(5, 0, 0, 0);
		linearLayoutForHeaderMenuLeft1.addView(backImage);	
	}
	
	public void backActivity(){
		finish();
		// Called right after finish so that this closing uses the given animations: the screen
		// beneath does not move, and this one slides out downward.
		overridePendingTransition(R.anim.slide_none,R.anim.slide_out_bottom);
	}
	
	/**
     * onKeyDownメソッド
     * 
     * 作成概要：何もなし
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	
		return super.onKeyDown(keyCode, event);
	}
	
	/**
     * dispatchKeyEventメソッド
     * 
     * 作成概要：戻るキーで前画面に戻る
     */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				// Acting only on ACTION_DOWN means backActivity runs once per press; returning
				// false skips the default dispatch for that down event.
				if(action == KeyEvent.ACTION_DOWN) { 
					backActivity();
					return false;
				}
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
     * CustomWebViewClientクラス
     * 
     * 作成概要：ウェブビューのURL読み込みの処理
   	*/
	private class CustomWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon){
			super.onPageStarted(view, url, favicon);
			// Shown at the start of each navigation inside the view, and dismissed again in
			// onPageFinished.
			mLoadingAnimationView.show(); // ロードを開始
		}
	   
	    @Override
	    public void onPageFinished(WebView view, String url) {
	        super.onPageFinished(view, url);
	        dismissDialog();
	    }
	    
	    private void dismissDialog() {
	    	mLoadingAnimationView.dismiss(); // ロードを停止
	    }
	    
	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    	 Toast.makeText(view.getContext(), "記事の読み込みに失敗しました\n接続状況を確認して下さい", Toast.LENGTH_LONG).show();
	    }
	    
	    @Override
	    public boolean shouldOverrideUrlLoading (WebView webView, String url) {
	        // Returning false keeps every link loading inside this WebView instead of handing it
	        // to another app.
	        return false;
	    }
	}
}
