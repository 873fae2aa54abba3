/*
 * Process-wide registry of Activity objects, reached through a singleton created on the first
 * getInstance call. Callers add activities, then look them up, finish them or drop them by class
 * name, or finish them all. exit also ends the process.
 */
package com.ralneria.zz.activity;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ZZActivityManager {

    public List<Activity> getActivityList() {
        return activityList;
    }

    private List<Activity> activityList = new LinkedList<Activity>();

    private ZZActivityManager() {
    }

    private static ZZActivityManager instance;

    public static ZZActivityManager getInstance(){
        if (instance == null) {
            instance = new ZZActivityManager();
        }
        return instance;
    }

    // add Activity
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * Compares getLocalClassName, which is relative to the application package, and returns true
     * on the first match.
     */
    public boolean findActivity(String cls) {
        boolean b = false;
        for (Activity activity : activityList) {
            if (activity.getLocalClassName().equals(cls)) {
                return true;
            }
        }
        return b;

    }

    /**
     * Compares the simple class name instead, finishes only the first match and does not remove it
     * from the list.
     */
    public boolean finishActivity(String cls) {
        boolean b = false;
        for (Iterator<Activity> iter = activityList.iterator();iter.hasNext();) {
            Activity activity = iter.next();
            if (activity.getClass().getSimpleName().equals(cls)) {
                activity.finish();
                return true;
            }
        }
        return b;

    }

    public void finishAddActivity() {
        for (Activity activity : activityList) {
            activity.finish();
            String a = activity.getLocalClassName();
        }
    }

    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // Ends the process right after the finish calls are issued.
        System.exit(0);
    }

    /**
     * Drops only the first activity whose local class name matches; if none matches, the list is
     * unchanged.
     */
    public void remove(String cls) {
        int size = activityList.size();
        for (int i = 0; i < size; i++) {
            if (activityList.get(i).getLocalClassName().equals(cls)) {
                activityList.remove(activityList.get(i));
                size = size - 1;
                break;
            }
        }
    }
}
