package com.pelraria.lib.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityNavigator {

    /**
     * Opens the activity; a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK. A null
     * context opens nothing.
     */
    public static void startActivity(Context context, Class<?> target) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, target);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
