/*
 * Wraps Activity.finish in a static helper, beside a prepare call that does nothing.
 */
package com.pelraria.busniess.login.util

import android.app.Activity
import android.content.Context

object ActivityHelper {

    fun finishActivity(activity: Activity) {
        activity.finish()
    }

    fun prepare(context: Context) {
        // 无操作
    }
}
