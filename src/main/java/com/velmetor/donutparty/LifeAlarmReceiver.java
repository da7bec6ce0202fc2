/*
 * Turns each alarm broadcast it receives into a notification that is tapped to open
 * AndroidLauncherNotification and then dismisses itself. On Android O and later, the notification
 * channel is created again on every broadcast before the builder uses it. Re-creating an existing
 * channel only refreshes its name, so repeating this is harmless.
 */
package com.velmetor.donutparty;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives both life alarms set by AndroidLauncher and posts the "lives are full" notification,
 * which opens AndroidLauncherNotification. The two alarms carry the same intent, so both post the
 * same notification.
 */
public class LifeAlarmReceiver extends BroadcastReceiver {

	/**
	 * This is the one fixed id, so a second post replaces the notification already shown instead
	 * of adding another.
	 */
	public static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "lives";

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Below O there are no channels, so the builder is created without a channel id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// Request code 0 with FLAG_UPDATE_CURRENT means every post reuses the same PendingIntent
		// rather than creating a new one.
		PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, AndroidLauncherNotification.class), PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.lives_full))
				.setContentIntent(pi)
				.setAutoCancel(true);
		nm.notify(NOTIFICATION_ID, builder.build());
	}
}
