/*
 * Drives one full launch: the splash is built from a launcher intent, the activity it starts is
 * built from that started intent, and once the board has rows the test prints the stored account
 * id, device token and each row's text, then renders the window to a PNG. Device supplies the
 * waiting and the text reading.
 */
package com.welsalio.gamegirl;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: the app launched from its launcher with Robolectric as its host, against the
 * stand-in server, on a 720x1280 px phone whose clock reads the current time. It prints what the
 * board shows and writes target/board.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Moves the emulated clock to the host's wall time, so times the app computes from it sit
        // beside the server's own timestamps.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.welsalio.gamegirl", SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Device.waitFor("the splash to hand on", () -> splash.isFinishing());

        // The intent SplashActivity passed on, so MainActivity gets whatever extras the splash
        // chose.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView board = (ListView) main.findViewById(R.id.listview1);
        // Waits for rows rather than for the activity alone, because the board fills from
        // background work.
        Device.waitFor("the board", () -> main.mRoomItems != null && !main.mRoomItems.isEmpty());

        System.out.println("account: " + Device.pref().getString("USER_ID", "") + ", device token: "
                + Device.pref().getString("DEVICE_TOKEN", ""));
        System.out.println("board:");
        for (int i = 0; i < board.getAdapter().getCount(); i++) {
            if (board.getAdapter().getItem(i) != null) {
                System.out.println("  " + Device.text(board.getAdapter().getView(i, null, board)));
            }
        }
        android.view.View screen = main.getWindow().getDecorView();
        // Sized to the decor view after layout; with native graphics mode the draw below produces
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/board.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getPath());
    }
}
