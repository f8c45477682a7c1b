/*
 * Finds the current process name and compares it with the package name to tell whether the code
 * runs in the app's main process.
 */
package com.pelraria.business.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

public class ProcessUtils {

    /**
     * The main process is the one named after the package. An unknown process name counts as main.
     */
    public static boolean isMainProcess(Context context) {
        // From API 28 the name comes straight from Application; earlier versions search the
        // running processes for the entry with this process's pid.
        String name = Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (name == null && am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    name = info.processName;
                }
            }
        }
        // A secondary process is named after the package plus a ":suffix", so it fails the
        // equality and yields false.
        return name == null || name.equals(context.getPackageName());
    }
}
