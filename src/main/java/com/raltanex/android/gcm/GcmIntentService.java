/*
 * Handles push intents from a wakeful broadcast receiver and turns ordinary data messages into
 * status-bar notifications that open MainActivity with the message's url. onHandleIntent sorts
 * each intent by its GCM message type, logs send errors and deletions, and passes the msg, url and
 * image extras of ordinary messages to showNotification. When a url is present, showNotification
 * builds a custom-layout notification whose image Picasso fills in later; otherwise it builds a
 * plain title-and-text one. Notification ids come from a static counter shared by every instance
 * of the service.
 */
package com.raltanex.android.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.raltanex.android.AppLogger;
import com.raltanex.android.MainActivity;
import com.raltanex.android.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.picasso.Picasso;

public class GcmIntentService extends IntentService {

    private static final AppLogger log = new AppLogger(GcmIntentService.class);
    private NotificationManager notificationManager;
    /**
     * Serves as both the notification id and the PendingIntent request code, so each posted
     * notification keeps its own url extra. Being static, it persists across service instances
     * until the process restarts.
     */
    public static int notificationId = 1;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        // With empty extras nothing is shown, but the wake lock is still released below.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                log.debug("send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                log.debug("deleted message on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                log.debug("Completed work @ " + SystemClock.elapsedRealtime());
                log.debug("Received: " + extras.toString());
                String msg = extras.getString("msg");
                String url = extras.getString("url");
                String image = extras.getString("image");
                showNotification(msg, url, image);
            }
        }
        // Releases the wake lock taken by GcmBroadcastReceiver; it runs after every handled
        // intent, including ignored ones.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void showNotification(String msg, String url, final String imageUrl) {
        // A null or empty msg posts nothing and leaves the counter unchanged.
        if (msg != null && !msg.isEmpty()) {
            notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("url", url);
            // If MainActivity is already on top, it is reused and receives the new url instead of
            // being stacked again.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // request code, so a repeated id carries the newest url.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setSmallIcon(R.drawable.ic_launcher);
            mBuilder.setTicker("New message arrived");
            mBuilder.setColor(Color.WHITE);

            if (url != null && !url.isEmpty()) {
                final RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_view);
                remoteViews.setTextViewText(R.id.tvMessage, msg);
                mBuilder.setContent(remoteViews);
                mBuilder.setTicker("WrapperApp Notification");
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                    mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
                }
                mBuilder.setContentIntent(pendingIntent);
                final Notification notification = mBuilder.build();
                // Copied before the counter advances at the end of this branch, so the delayed
                // Picasso load re-posts this same notification rather than the next id.
                final int id = notificationId;
                notificationManager.notify(id, notification);

                // Picasso loads the image into the custom view and posts the notification again
                Handler handler = new Handler(Looper.getMainLooper());
                // onHandleIntent runs on a worker thread, and Picasso's into() must be called on
                // the main thread, hence the handler on the main looper.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Without an image the custom notification keeps only its text, and the
                        // counter still advances.
                        if (imageUrl != null && !imageUrl.isEmpty()) {
                            Picasso.get()
                                    .load(imageUrl)
                                    .into(remoteViews, R.id.ivImage, id, notification);
                        }
                    }
                });
                notificationId++;
            } else {
                // Plain branch: a standard title and text replace the custom layout.
                mBuilder.setContentTitle("WrapperApp Notification");
                mBuilder.setContentText(msg);
                mBuilder.setTicker("WrapperApp Notification");
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                    mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
                }
                mBuilder.setContentIntent(pendingIntent);
                notificationManager.notify(notificationId, mBuilder.build());
                notificationId++;
            }

        }
    }

}
