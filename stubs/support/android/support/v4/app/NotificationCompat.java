package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Stand-in for the support library's NotificationCompat: its Builder keeps what is set and
 * hands it on to the framework's Notification.Builder in build(). The context is not touched
 * before build(), since a Builder may be created before its activity has one.
 */
public class NotificationCompat {
    public static final int DEFAULT_SOUND = Notification.DEFAULT_SOUND;
    public static final int DEFAULT_LIGHTS = Notification.DEFAULT_LIGHTS;
    public static final int PRIORITY_DEFAULT = Notification.PRIORITY_DEFAULT;

    public static class Builder {
        private final Context context;
        private final String channelId;
        private int smallIcon;
        private CharSequence title, text, subText;
        private boolean autoCancel;
        private int defaults, priority;
        private PendingIntent contentIntent;

        public Builder(Context context) {
            this(context, null);
        }

        public Builder(Context context, String channelId) {
            this.context = context;
            this.channelId = channelId;
        }

        public Builder setSmallIcon(int icon) {
            smallIcon = icon;
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setSubText(CharSequence subText) {
            this.subText = subText;
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            this.autoCancel = autoCancel;
            return this;
        }

        public Builder setDefaults(int defaults) {
            this.defaults = defaults;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            contentIntent = intent;
            return this;
        }

        /**
         * build() always calls the framework's Notification.Builder(Context, String) constructor,
         * which exists only from API level 26, whereas the support library's
         * NotificationCompat.Builder uses the older Notification.Builder(Context) on earlier
         * versions.
         */
        public Notification build() {
            return new Notification.Builder(context, channelId)
                    .setSmallIcon(smallIcon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSubText(subText)
                    .setAutoCancel(autoCancel)
                    .setDefaults(defaults)
                    .setPriority(priority)
                    .setContentIntent(contentIntent)
                    .build();
        }
    }
}
