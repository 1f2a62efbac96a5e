// Stand-in for the support library's NotificationCompat: the platform Notification.Builder does the work.
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;

public class NotificationCompat {

	/**
	 * Unlike the support library's Builder, this one is a platform Notification.Builder subclass.
	 */
	public static class Builder extends Notification.Builder {
		public Builder(Context context) {
			super(context);
		}

		@Override
		public Builder setSmallIcon(int icon) {
			super.setSmallIcon(icon);
			return this;
		}

		@Override
		public Builder setGroup(String groupKey) {
			super.setGroup(groupKey);
			return this;
		}

		@Override
		public Builder setStyle(Notification.Style style) {
			super.setStyle(style);
			return this;
		}

		@Override
		public Builder setContentTitle(CharSequence title) {
			super.setContentTitle(title);
			return this;
		}
	}

	public static class BigTextStyle extends Notification.BigTextStyle {
	}
}
