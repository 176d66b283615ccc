/*
 * Shows a frame-animated loading image as its own window, centred on screen and added and removed
 * through the WindowManager of the stored Context. loadingFlag pairs show() with dismiss(): show
 * does nothing while the indicator is up, and dismiss does nothing unless it is. Repeated calls
 * therefore never add or remove the window twice.
 */
package com.welsalio.gamegirl.utility;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welsalio.gamegirl.R;

// ローディング用のインジケータ
public class ProgressBarAnimation {

    private Context mContext = null;

    private ImageView loadingImage = null;

    WindowManager.LayoutParams layoutParams;

    // アニメーション
    AnimationDrawable frameAnimation;

    // ローディング表示中フラグ
    private Boolean loadingFlag = false;

    public ProgressBarAnimation(Context context) {
        mContext = context;
    }

    /**
     * ローディングを表示する
     */
    public void show() {
        if (!loadingFlag) {
            loadingImage = null;
            loadingImage = new ImageView(mContext);
            loadingImage.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            loadingImage.setAdjustViewBounds(true);
            loadingImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            loadingImage.setBackgroundResource(R.anim.frame_animation);
            // Clickable so that taps landing on the indicator are handled by the image itself.
            loadingImage.setClickable(true);

            // ウィンドウのレイアウトを設定
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.x = 0;
            layoutParams.y = 0;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // FLAG_LAYOUT_IN_SCREEN places the window within the whole screen; with CENTER gravity
            // and zero offsets it sits in the middle.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            // The cast requires R.anim.frame_animation to be an animation-list drawable, which
            // becomes the image's background.
            frameAnimation = (AnimationDrawable) loadingImage.getBackground();

            loadingImage.setVisibility(View.VISIBLE);
            WindowManager mWindowMgr = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            mWindowMgr.addView(loadingImage, layoutParams);
            frameAnimation.start();

            loadingFlag = true;
        }
    }

    /**
     * ローディングを非表示にする
     */
    public void dismiss() {
        // loadingImage is kept after removal, so loadingFlag is what stops a second removeView on
        // the same image.
        if (loadingImage != null && loadingFlag) {
            frameAnimation.stop();
            loadingImage.setVisibility(View.GONE);

            WindowManager mWindowMgr = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            mWindowMgr.removeView(loadingImage);

            loadingFlag = false;
        }
    }
}
