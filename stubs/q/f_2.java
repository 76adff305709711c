// Stand-in for the support library's notification helper, under the names the notification
// service calls. Its builder d_2 hands each call on to the framework's Notification.Builder.
package q;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public final class f_2 {
    private f_2() {
    }

    public static final class d_2 {
        private final Notification.Builder builder;

        /** A builder for the given notification channel. */
        public d_2(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        /** Small icon. */
        public d_2 p(int iconRes) {
            builder.setSmallIcon(iconRes);
            return this;
        }

        /** Large icon. */
        public d_2 m(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** Title. */
        public d_2 j(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Text. */
        public d_2 i(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Ticker (accessibility) text. */
        public d_2 r(CharSequence text) {
            builder.setTicker(text);
            return this;
        }

        /** Whether a tap dismisses the notification. */
        public d_2 f(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** What a tap opens. */
        public d_2 h(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** The notification. */
        public Notification b() {
            return builder.build();
        }
    }
}
