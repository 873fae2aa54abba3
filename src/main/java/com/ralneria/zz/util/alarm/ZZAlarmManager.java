/*
 * Rebuilds the scheduled alarms from a list of habits. refreshAlarms first deletes every alarm
 * through Alarms, then adds one enabled, vibrating alarm for each habit that has an alarm set and
 * is not marked saved. It then stores the ids of the alarms it added through AlarmStore, and
 * cancelAllAlarms can also be called on its own to clear them.
 */
package com.ralneria.zz.util.alarm;

import android.content.Context;
import android.media.RingtoneManager;

import com.ralneria.zz.deskclock.Alarm;
import com.ralneria.zz.deskclock.Alarms;
import com.ralneria.zz.entity.MyHabit;
import com.ralneria.zz.localstore.AlarmStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理本地闹钟
 */
public final class ZZAlarmManager {

    private ZZAlarmManager() {
        super();
    }

    public static final String ACTION = "zz.alarm.action";

    public static final String KEY_HABIT_STR = "habit_str";

    public static final String KEY_ALARM_TYPE = "alarm_type";

    public static final String KEY_ALARM_REMARK = "alarm_remark";

    public final static int TYPE_ALARMCLOCK = 0;

    public final static int TYPE_NOTIFICATION = 1;

    /**
     * 删除所有闹钟
     * 
     * @param context
     */
    public static void cancelAllAlarms(Context context) {
    	Alarms.deleteAllAlarm(context);
    }

    /**
     * 刷新所有的闹钟(删除以前的闹钟，并重新设置所有)
     * @param context
     */
    public static void refreshAlarms(Context context, List<MyHabit> habits) {
        // A null list returns before anything is deleted, so existing alarms and the stored id
        // list stay as they were; an empty list deletes all alarms and saves an empty id list.
        if (habits == null)
            return;
        //删除以前的闹钟
        cancelAllAlarms(context);
        List<Integer> list = new ArrayList<Integer>();
        for (MyHabit item : habits) {
            // 设置上的闹钟
            if (item.isAlarmSet() && !item.isSave()) {
                // The value is split as minutes of the day, e.g. 510 gives hour 8 (510 / 60) and
                // minutes 30 (510 % 60).
                int alarmClock = item.getAlarmClock();
                String alarmRecyle = item.getAlarmRecyle();
                Alarm alarm = new Alarm();
                alarm.enabled = true;
                alarm.hour = alarmClock / 60;
                alarm.minutes = alarmClock % 60;
                alarm.daysOfWeek = alarm.getDaysOfWeek(alarmRecyle);
                alarm.vibrate = true;
                // The flag stays 1 unless the habit was checked in today and its getIsReminder()
                // returns 1, in which case it becomes 0.
                int isReminder = 1;
                // 已经打卡的就不动态提醒了
                if (item.hasCheckinToday()) {
                	if(item.getIsReminder() == 1){
                		isReminder = 0;
                	}
                }
                alarm.label = item.getName() + "#" + item.getAlarmType()
                        + "#" + item.getAlarmRemark() + "#" + isReminder;// alarm的name中包含习惯名称&type&alarm remark&是否动态提醒标记
                alarm.alert = RingtoneManager.getActualDefaultRingtoneUri(
                        context, RingtoneManager.TYPE_ALARM);
                // The habit id, narrowed to int, becomes the alarm id, so the saved list holds
                // exactly the ids of the alarms added in this pass.
                alarm.alarmid = (int) item.getId();
                Alarms.addAlarm(context, alarm);
                list.add(alarm.alarmid);
            }
        }
        //本地重新存储闹钟
        AlarmStore.save(list);
    }
}
