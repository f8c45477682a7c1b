/*
 * Keeps a process-wide ordered list of activities in which the last one pushed counts as the top.
 * push and remove keep the list free of nulls and duplicates, and the lookups read from its end.
 * All state is one static list, and no locking is done around it.
 */
package com.pelraria.business.app.activity;

import android.app.Activity;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {

    /**
     * Insertion order is stack order: index size-1 is the top and index size-2 is the one below
     * it.
     */
    private static List<Activity> activities;

    static {
        activities = new ArrayList<>();
    }

    /**
     * 压入Activity
     *
     * @param activity 指定Activity
     */
    public static void push(Activity activity) {
        // The contains check keeps each activity in the list at most once, so pushing the same
        // activity again does not move it to the top.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * 删除Activity
     *
     * @param activity 指定Activity
     */
    public static void remove(Activity activity) {
        if (activity != null && activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    /**
     * 获取栈顶Activity
     *
     * @return Activity
     */
    public static Activity getTop() {
        if (activities.size() == 0) {
            return null;
        }
        return activities.get(activities.size() - 1);
    }

    /**
     * Returns the activity just below the top, or null when fewer than two are held; any exception
     * during the lookup is printed and also gives null.
     */
    public static Activity getPrevious() {
        try {
            if (activities.size() < 2) {
                return null;
            }
            return activities.get(activities.size() - 2);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * Matches on the class's canonical name, so any instance of that class counts; an empty or
     * null name returns false.
     */
    public static boolean hasActivity(String canonicalName) {
        if (!TextUtils.isEmpty(canonicalName) && activities != null) {
            for (Activity activity : activities) {
                if (canonicalName.equals(activity.getClass().getCanonicalName())) {
                    return true;
                }
            }
        }
        return false;
    }

}
