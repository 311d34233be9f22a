/*
 * Robolectric tests that drive GCM pushes end to end. Each push is sent as a real broadcast, and
 * the intent the receiver starts is then handled by calling the service's onHandleIntent directly.
 * After that, the results are read from the shadow NotificationManager. One test checks which
 * pushes become notifications and what their text and title are. The other checks the custom image
 * layout, and that tapping each notification opens its url in MainActivity.
 */
package com.raltanex.android.gcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.*;
import com.raltanex.android.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    private void push(String... extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // The extras alternate key then value, so their count must be even.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(intent);
        // Delivers the queued broadcast so that the receiver has already started the service
        // before it is fetched.
        ShadowLooper.idleMainLooper();
        Robolectric.setupService(GcmIntentService.class).onHandleIntent(shadowOf(app).getNextStartedService());
        // The service must release the receiver's wake lock before it returns.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private Intent tap(int id) {
        return shadowOf(notifications.getNotification(id).contentIntent).getSavedIntent();
    }

    @Test
    public void textPushesBecomeNotifications() {
        // The counter is static and carries across tests, so the expected ids are taken relative
        // to this starting value.
        int id = GcmIntentService.notificationId;
        push("msg", "first");
        push("msg", "second");
        push("msg", "");
        push("message_type", "send_error", "msg", "x");
        // Only the two non-empty plain messages count: the empty text and the send_error type
        // produce no notification.
        assertEquals(id + 2, GcmIntentService.notificationId);
        for (String msg : new String[] {"first", "second"}) {
            var extras = notifications.getNotification(id++).extras;
            assertEquals(msg, extras.getString(Notification.EXTRA_TEXT));
            assertEquals("WrapperApp Notification", extras.getString(Notification.EXTRA_TITLE));
        }
    }

    @Test
    public void urlPushesShowTheirImageAndOpenTheirUrl() throws Exception {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        int id = GcmIntentService.notificationId;
        push("msg", "older", "url", "http://a/", "image", "android.resource://com.raltanex.android/drawable/ic_launcher");
        push("msg", "newer", "url", "http://b/");
        // Polls for about two seconds so that background image loading can finish and post its
        // result to the main looper.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(250, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        var view = notifications.getNotification(id).contentView.apply(app, null);
        assertEquals("older", ((TextView) view.findViewById(R.id.tvMessage)).getText());
        assertNotNull(((ImageView) view.findViewById(R.id.ivImage)).getDrawable());

        var activity = Robolectric.buildActivity(MainActivity.class, tap(id)).setup();
        var webView = shadowOf((WebView) shadowOf(activity.get()).getContentView());
        assertEquals("http://a/", webView.getLastLoadedUrl());
        // Delivers the second notification's intent to the same running activity, which exercises
        // onNewIntent.
        activity.newIntent(tap(id + 1));
        assertEquals("http://b/", webView.getLastLoadedUrl());
    }
}
