/*
 * Stand-in for androidx.core.app.NotificationCompat (AndroidX Core), which no registry here serves as
 * a plain jar. Here: the Builder hands every setting on to android.app.Notification.Builder and
 * builds a plain android.app.Notification.
 */
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

public class NotificationCompat {

	public static final int VISIBILITY_PUBLIC = Notification.VISIBILITY_PUBLIC;

	@SuppressWarnings("deprecation")
	public static final int PRIORITY_DEFAULT = Notification.PRIORITY_DEFAULT;

	public static final String CATEGORY_REMINDER = Notification.CATEGORY_REMINDER;

	//-----------------------------------------------
	public static class Builder {

		private final Notification.Builder builder;

		@SuppressWarnings("deprecation")
		public Builder(Context context, String channelId) {
			// Channels exist from Android 8 (API 26) on; below that the id is dropped.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				builder = new Notification.Builder(context, channelId);
			} else {
				builder = new Notification.Builder(context);
			}
		}

		public Builder setSmallIcon(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			builder.setAutoCancel(autoCancel);
			return this;
		}

		/**
		 * Notification.Builder.setVisibility exists only from API 21; this stub calls it
		 * unguarded, where AndroidX Core skips it on older versions.
		 */
		public Builder setVisibility(int visibility) {
			builder.setVisibility(visibility);
			return this;
		}

		@SuppressWarnings("deprecation")
		public Builder setPriority(int priority) {
			builder.setPriority(priority);
			return this;
		}

		@SuppressWarnings("deprecation")
		public Builder setSound(Uri sound) {
			builder.setSound(sound);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		public Builder setCategory(String category) {
			builder.setCategory(category);
			return this;
		}

		public Notification build() {
			return builder.build();
		}
	}

}
