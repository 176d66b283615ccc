package com.welsalio.gamegirl.utility;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.welsalio.gamegirl.R;
import com.welsalio.gamegirl.SplashActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * <code>GCMBroadcastReceiver</code> (a <code>WakefulBroadcastReceiver</code>)
 * holds a partial wake lock for this service while the service does its work.
 * When the service is finished, it calls {@code completeWakefulIntent()} to
 * release the wake lock.
 */

//GCMのIntentService
public class GCMIntentService extends IntentService {
    /**
     * IntentService uses this name for its worker thread, and onHandleIntent runs on that thread.
     */
    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that GCM will be
             * extended in the future with new message types, just ignore any message types you're
             * not interested in, or that you don't recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // 送信エラーは無視
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // サーバー側で削除されたメッセージは無視
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // If it's a regular GCM message, do some work.
                try {
                    // Post notification of received message.
                    sendNotification(
                            extras.getString("message")
                    );
                } catch (JSONException e) {
                    // A payload that is not JSON, or that lacks one of the keys read in
                    // sendNotification, ends here without a notification. The wake lock below is
                    // still released.
                    e.printStackTrace();
                }
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String message) throws JSONException {

        //通知設定が切られている場合は表示しない
        if (!getSharedPreferences("FUNCTION", MODE_PRIVATE).getBoolean("SWITCH_NOTIF", true)) {
            // SWITCH_NOTIF defaults to true, so notifications are shown until the user turns the
            // switch off.
            return;
        }

        Notification notification = new Notification();
        notification.icon = R.drawable.icon;  //適宜変更
        PendingIntent contentIntent;

        // Wrapping the payload in brackets parses it as a one-element array, e.g.
        // {"title_normal":"A"} becomes [{"title_normal":"A"}]. A missing "message" extra gives
        // "[null]", and getJSONObject(0) then throws JSONException.
        JSONArray jsonArray = new JSONArray("[" + message + "]");

        // An empty message gives "[]" with length 0, which takes the fallback ticker branch.
        if (jsonArray != null && jsonArray.length() != 0) {

            JSONObject jsonObject = jsonArray.getJSONObject(0);
            // Every key read with getString must be present, or JSONException aborts the
            // notification.
            notification.tickerText = jsonObject.getString("notification");

            //パラメータの取得
            String title, detail, link;

            title = jsonObject.getString("title_normal");
            // An empty title_normal selects the ad variant, so title_ad, detail_ad and link_ad
            // must then all be present.
            if (title.equals("")) {
                title = jsonObject.getString("title_ad");
                detail = jsonObject.getString("detail_ad");
                link = jsonObject.getString("link_ad");

                //通知をタップしたときにブラウザを開くように設定
                Intent notifyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent first, so a tap
                // uses the intent built for this notification.
                contentIntent = PendingIntent.getActivity(
                        this, 0, notifyIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                notification.setLatestEventInfo(getApplicationContext(), title, detail,
                        contentIntent);
            } else {
                detail  = jsonObject.getString("detail_normal");
                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                // A normal notification opens the app through SplashActivity instead of a link.
                contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
                notification.setLatestEventInfo(getApplicationContext(), title, detail,
                        contentIntent);
            }

        } else {
            // Only an empty payload reaches this branch. Like a normal notification, it opens the
            // app through SplashActivity.
            notification.tickerText = "【ゲーム彼女＆ゲーム彼氏】から通知が届きました！";
            contentIntent = PendingIntent.getActivity(this, 0, new Intent(getApplicationContext(), SplashActivity.class), 0);
            notification.setLatestEventInfo(getApplicationContext(), getString(R.string.app_name),
                    notification.tickerText, contentIntent);
        }

        notification.defaults |= Notification.DEFAULT_LIGHTS;

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(1, notification);
    }
}
