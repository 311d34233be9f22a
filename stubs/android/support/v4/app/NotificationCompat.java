package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

/** Stand-in for the support library's NotificationCompat. */
public class NotificationCompat {

    public static class Builder extends Notification.Builder {

        public Builder(Context context) {
            super(context);
        }

        public void a(int smallIcon) { setSmallIcon(smallIcon); }
        public void a(CharSequence title) { setContentTitle(title); }
        public void a(RemoteViews view) { setContent(view); }
        public void a(PendingIntent intent) { setContentIntent(intent); }
        public void b(int color) { setColor(color); }
        public void b(CharSequence text) { setContentText(text); }
        public void c(CharSequence ticker) { setTicker(ticker); }
        public void d(int visibility) { setVisibility(visibility); }
        public Notification b() { return build(); }
    }
}
