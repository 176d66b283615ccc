/*
 * Forwards each received broadcast to GCMIntentService while a partial wake lock keeps the device
 * awake. onReceive files the lock under a fresh id carried in an intent extra;
 * completeWakefulIntent reads that id back from the service's intent, releases the lock and
 * forgets it. The shared map and counter are touched only under the map's lock.
 */
package com.welsalio.gamegirl.utility;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

//GCMのプッシュ通知を受け取り、ウェイクロックを保持したままGCMIntentServiceを起動するReceiver

public class GCMBroadcastReceiver extends BroadcastReceiver {

    private static final String EXTRA_WAKE_LOCK_ID = "com.welsalio.gamegirl.wakelockid";

    //起動中のサービスごとのウェイクロック
    private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();

    private static int nextId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setComponent(new ComponentName(context.getPackageName(), GCMIntentService.class.getName()));

        synchronized (wakeLocks) {
            int id = nextId++;
            service.putExtra(EXTRA_WAKE_LOCK_ID, id);
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "gamegirl:gcm");
            // Not reference-counted, so one release frees it; the 60 000 ms timeout frees it even
            // if completeWakefulIntent never runs for this id.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(60 * 1000);
            wakeLocks.put(id, wakeLock);
            // startService returns null when no matching service exists; nothing would ever
            // complete this id then, so the lock is dropped at once.
            if (context.startService(service) == null) {
                wakeLocks.remove(id);
                wakeLock.release();
            }
        }
    }

    //サービスの処理が終わったらウェイクロックを解放する
    public static boolean completeWakefulIntent(Intent intent) {
        // Ids handed out start at 1, so 0 means the intent never passed through onReceive.
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (id == 0) {
            return false;
        }
        synchronized (wakeLocks) {
            PowerManager.WakeLock wakeLock = wakeLocks.get(id);
            if (wakeLock == null) {
                return false;
            }
            wakeLock.release();
            wakeLocks.remove(id);
            return true;
        }
    }
}
