/*
 * Keeps each alarm as a JSON string in a private SharedPreferences file, keyed by its id, and
 * schedules its next ring with AlarmManager. addAlarm writes the alarm and then schedules it, and
 * getAlarm reads back the same keys. setNextAlert is shared with AlarmReceiver, which calls it on
 * each ring to keep the repetition going. The id is both the preference key and the PendingIntent
 * request code, so delete can rebuild and cancel exactly the broadcast that was scheduled.
 */
package com.ralneria.zz.deskclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.ralneria.zz.util.alarm.ZZAlarmManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * 保存本地闹钟，并用 AlarmManager 定下每个闹钟的下一次响铃（到点由 AlarmReceiver 接收）
 */
public final class Alarms {

	public static final String EXTRA_ALARM_ID = "alarm_id";

	private static final String SHA_PREF_ALARMS = "sha_pref_deskclock_alarms";

	private Alarms() {
	}

	/**
	 * Saving under an existing id overwrites that alarm, and the matching PendingIntent replaces
	 * its schedule.
	 */
	public static void addAlarm(Context context, Alarm alarm) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("enabled", alarm.enabled).put("hour", alarm.hour).put("minutes", alarm.minutes)
					.put("days", alarm.daysOfWeek).put("vibrate", alarm.vibrate).put("label", alarm.label)
					.put("alert", alarm.alert == null ? "" : alarm.alert.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// commit() writes synchronously, so the JSON is stored before the ring is scheduled and
		// before AlarmReceiver can read it.
		getPref(context).edit().putString(String.valueOf(alarm.alarmid), jo.toString()).commit();
		// 今天已经打卡（标签末位为 0）的，今天不再提醒
		setNextAlert(context, alarm, alarm.label != null && alarm.label.endsWith("#0"));
	}

	public static void deleteAlarm(Context context, int alarmId) {
		// Cancelling needs an equal PendingIntent. getPendingIntent rebuilds it from the same
		// action, class and request code, so it matches the one that was scheduled.
		getAlarmManager(context).cancel(getPendingIntent(context, alarmId));
		getPref(context).edit().remove(String.valueOf(alarmId)).commit();
	}

	public static void deleteAllAlarm(Context context) {
		// Each key is an alarm id as written by addAlarm. It is parsed back to rebuild and cancel
		// that alarm's PendingIntent before the whole file is cleared.
		for (String id : getPref(context).getAll().keySet()) {
			getAlarmManager(context).cancel(getPendingIntent(context, Integer.parseInt(id)));
		}
		getPref(context).edit().clear().commit();
	}

	/**
	 * Returns null when nothing is stored under the id or a required key is missing. A missing
	 * label becomes "", and an empty alert becomes a null Uri, which mirrors how addAlarm writes a
	 * null alert.
	 */
	static Alarm getAlarm(Context context, int alarmId) {
		String json = getPref(context).getString(String.valueOf(alarmId), null);
		if (json == null) {
			return null;
		}
		try {
			JSONObject jo = new JSONObject(json);
			Alarm alarm = new Alarm();
			alarm.alarmid = alarmId;
			alarm.enabled = jo.getBoolean("enabled");
			alarm.hour = jo.getInt("hour");
			alarm.minutes = jo.getInt("minutes");
			alarm.daysOfWeek = jo.getInt("days");
			alarm.vibrate = jo.getBoolean("vibrate");
			alarm.label = jo.optString("label");
			alarm.alert = jo.optString("alert").length() == 0 ? null : Uri.parse(jo.optString("alert"));
			return alarm;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 定下闹钟在当前时间之后（skipToday 时从明天起）的第一次响铃
	 */
	static void setNextAlert(Context context, Alarm alarm, boolean skipToday) {
		// A disabled alarm, or one with no day bits, has any pending ring cancelled instead.
		// Without the zero-days check, the loop below would never end.
		if (!alarm.enabled || alarm.daysOfWeek == 0) {
			getAlarmManager(context).cancel(getPendingIntent(context, alarm.alarmid));
			return;
		}
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		c.set(Calendar.HOUR_OF_DAY, alarm.hour);
		c.set(Calendar.MINUTE, alarm.minutes);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// The search starts from today at hour:minutes with seconds zeroed. If that time is not
		// after now, or today is skipped, it starts from tomorrow.
		if (skipToday || c.getTimeInMillis() <= now) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		// Steps one day at a time until that day's bit is set, using bit DAY_OF_WEEK - 1, so
		// Sunday is bit 0. Example: with Mon–Fri (0b0111110), a Saturday call after the alarm time
		// starts at Sunday, whose bit 0 is clear, and then lands on Monday, bit 1.
		while ((alarm.daysOfWeek & (1 << (c.get(Calendar.DAY_OF_WEEK) - 1))) == 0) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		PendingIntent pi = getPendingIntent(context, alarm.alarmid);
		// From API 19, set() may be deferred and batched, so setExact keeps the ring on time.
		if (Build.VERSION.SDK_INT >= 19) {
			getAlarmManager(context).setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
		} else {
			getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
		}
	}

	private static PendingIntent getPendingIntent(Context context, int alarmId) {
		// Only the request code differs between alarms, so each id gets its own PendingIntent.
		// FLAG_UPDATE_CURRENT refreshes the id extra on an existing one.
		Intent intent = new Intent(ZZAlarmManager.ACTION);
		intent.setClass(context, AlarmReceiver.class);
		intent.putExtra(EXTRA_ALARM_ID, alarmId);
		return PendingIntent.getBroadcast(context, alarmId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
	}

	private static AlarmManager getAlarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(SHA_PREF_ALARMS, Context.MODE_PRIVATE);
	}
}
