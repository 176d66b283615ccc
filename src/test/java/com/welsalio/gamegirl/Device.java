package com.welsalio.gamegirl;

import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What a device does for the app under Robolectric: lets time pass and reads its screen. */
final class Device {

    private Device() {
    }

    /** What escaped one of the app's threads; on a device it ends the app. */
    private static volatile Throwable crash;

    static {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
    }

    static SharedPreferences pref() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("FUNCTION", Context.MODE_PRIVATE);
    }

    /** Lets the main looper and the clock run until the condition holds, as a device would. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
        if (crash != null) {
            Throwable e = crash;
            crash = null;
            throw new AssertionError("the app crashed", e);
        }
    }

    /** Lets the app's background requests finish and their results reach the screen. */
    static void settle() {
        waitFor("the app's background work", () -> !busy() && !busy());
    }

    private static boolean busy() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() != Thread.currentThread()) {
                // A worker the app has just started may not have reached its own code yet.
                boolean starting = t.getKey().getName().startsWith("Thread-");
                for (StackTraceElement frame : t.getValue()) {
                    if (frame.getClassName().startsWith("com.welsalio.gamegirl")) {
                        return true;
                    }
                    starting &= frame.getClassName().equals("java.lang.Thread");
                }
                if (starting) {
                    return true;
                }
            }
        }
        return false;
    }

    /** What the stand-in server holds, one line a thing. */
    static String serverState() {
        try (InputStream in = new URL("http://api.app.example/stub/state").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A request to the stand-in, as another user's device sends it; returns the reply. */
    static String call(String script, String... keysAndValues) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("https://api.app.example/"
                    + (script.startsWith("stub/") ? script : "0005_gamekanojo/" + script))
                    .openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Makes the stand-in answer the next request to that script with the status, or none while "drop". */
    static void failNext(String script, String status) {
        call("stub/fail", "script", script, "status", status);
    }

    /** Makes the stand-in answer that script again. */
    static void recover(String script) {
        call("stub/fail", "script", script);
    }

    /** Whether the app (or a test) asked for that script over plain http. */
    static boolean inTheClear(String script) {
        return serverState().contains("\nhttp " + script + "\n");
    }

    /** A new account on the stand-in: its user id and uuid. */
    static String[] newAccount(String name) {
        String uuid = UUID.randomUUID().toString();
        String id = call("add_new_account.php", "uuid", uuid, "device_type", "AGK").split("\"user_id\":\"")[1].substring(0, 10);
        call("mod_user_info_name.php", "user_id", id, "uuid", uuid, "user_name", name);
        return new String[] {id, uuid};
    }

    /** A thread by that account; returns its room id. */
    static String newThread(String[] account, String category, String comment) {
        String reply = call("add_main_room.php", "user_id", account[0], "uuid", account[1], "device_type", "Android",
                "category", category, "comment", comment);
        return reply.replaceAll(".*\"room_id\":\"(\\d+)\".*", "$1");
    }

    /** Makes the app this account's device, as after an earlier launch. */
    static void signIn(String[] account) {
        pref().edit().putBoolean("F_BOOT", true).putString("USER_ID", account[0]).putString("UUID", account[1]).commit();
    }

    /** The texts a row shows, in order, joined by spaces. */
    static String text(View view) {
        StringBuilder s = new StringBuilder();
        if (view instanceof TextView) {
            s.append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String child = text(group.getChildAt(i));
                if (!child.isEmpty()) {
                    s.append(s.length() == 0 ? "" : " ").append(child);
                }
            }
        }
        return s.toString();
    }
}
