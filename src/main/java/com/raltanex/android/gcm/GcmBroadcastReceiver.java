/*
 * Holds a partial wake lock from the moment a push broadcast arrives until GcmIntentService
 * reports that it is done. Each lock is stored under a fresh id, and that id travels as the
 * "wakeLockId" extra of the service intent. completeWakefulIntent later uses the id to remove the
 * lock from the map and release it.
 */
package com.raltanex.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import java.util.concurrent.ConcurrentHashMap;

/** Starts GcmIntentService for each push under a wake lock. */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    private static final ConcurrentHashMap<Integer, PowerManager.WakeLock> wakeLocks = new ConcurrentHashMap<>();
    private static int nextId;

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager.WakeLock wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "gcm");
        wakeLock.acquire();
        wakeLocks.put(++nextId, wakeLock);
        // The received intent itself is redirected to the service, so the push extras reach the
        // service unchanged.
        context.startService(intent.setClass(context, GcmIntentService.class).putExtra("wakeLockId", nextId));
    }

    public static void completeWakefulIntent(Intent intent) {
        // Each started intent must be completed exactly once, because its entry leaves the map
        // here.
        wakeLocks.remove(intent.getIntExtra("wakeLockId", 0)).release();
    }
}
