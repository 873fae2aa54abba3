/*
 * Handles the broadcast that each scheduled alarm fires. It reloads the alarm from storage by the
 * id extra, so a deleted or disabled alarm does nothing. It then schedules the alarm's next ring
 * at once. Last, it splits the label to choose between opening the alarm page and posting a
 * notification.
 */
package com.ralneria.zz.deskclock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ralneria.zz.R;
import com.ralneria.zz.activity.ZZActivityManager;
import com.ralneria.zz.util.alarm.ZZAlarmManager;
import com.ralneria.zz.widget.dialog.AlarmClockDialog;

/**
 * 闹钟到点：定下下一次响铃，再按提醒类型弹出闹钟页面或者发通知栏提醒
 */
public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * One channel serves every habit reminder. It is created again on each post on API 26+, and
	 * creating an existing channel does not reset the user's settings for it.
	 */
	private static final String CHANNEL_ID = "zz_alarm";

	@Override
	public void onReceive(Context context, Intent intent) {
		Alarm alarm = Alarms.getAlarm(context, intent.getIntExtra(Alarms.EXTRA_ALARM_ID, -1));
		if (alarm == null || !alarm.enabled) {
			return;
		}
		// The next ring is set before the label is read, so the repeat is already scheduled even
		// if showing this reminder fails. With skipToday false, today's hour:minute is at or
		// before now, so the next matching day is chosen.
		Alarms.setNextAlert(context, alarm, false);

		// label: 习惯名称#提醒类型#备注#是否动态提醒
		String label = alarm.label;
		// a, b and c are the first, second and last '#'. For "Read#1#ten pages#0", a=4, b=6 and
		// c=16, which gives name "Read", type "1" and remark "ten pages". A remark containing '#'
		// stays whole, because it runs up to the last '#'.
		int a = label.indexOf('#');
		int b = label.indexOf('#', a + 1);
		int c = label.lastIndexOf('#');
		String name = label.substring(0, a);
		String remark = label.substring(b + 1, c);

		// The middle field is the reminder type. Only the alarm-clock type opens the dialog
		// activity; every other value posts a notification.
		if (Integer.parseInt(label.substring(a + 1, b)) == ZZAlarmManager.TYPE_ALARMCLOCK) {
			Intent dialog = new Intent(context, AlarmClockDialog.class);
			// A receiver's context is not an Activity, so starting an activity from it needs
			// NEW_TASK.
			dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			dialog.putExtra(AlarmClockDialog.EXTRA_HABIT_NAME, name);
			dialog.putExtra(AlarmClockDialog.EXTRA_REMARK, remark);
			// The background flag is true when ZZActivityManager does not find HomeActivity.
			dialog.putExtra(AlarmClockDialog.EXTRA_BACKGROUND, !ZZActivityManager.getInstance().findActivity("activity.HomeActivity"));
			context.startActivity(dialog);
		} else {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (Build.VERSION.SDK_INT >= 26) {
				nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "习惯提醒", NotificationManager.IMPORTANCE_HIGH));
			}
			// Tapping the notification opens the app's launch activity. The alarm id is both the
			// request code and the notification id, so each alarm has at most one notification,
			// and a later ring replaces it.
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
					.setSmallIcon(R.drawable.ic_notif_mhabit)
					.setContentTitle(name)
					.setContentText(remark)
					.setSound(alarm.alert)
					.setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(context, alarm.alarmid, launch,
							PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)));
			// Vibration comes only from the defaults. Sound comes from alarm.alert, which getAlarm
			// leaves null when no ringtone was stored.
			if (alarm.vibrate) {
				builder.setDefaults(Notification.DEFAULT_VIBRATE);
			}
			nm.notify(alarm.alarmid, builder.build());
		}
	}
}
