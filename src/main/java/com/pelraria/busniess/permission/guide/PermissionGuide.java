package com.pelraria.busniess.permission.guide;

import android.app.Activity;
import android.content.Intent;

import com.pelraria.busniess.ktccy.activity.PermissionGuideActivity;

/**
 * Opens the permission guide overlay over the system prompt, then reports back.
 */
public class PermissionGuide {

    public interface GuideCallback {
        void onShown();
    }

    public static void request(Activity activity, GuideCallback callback) {
        Intent intent = new Intent(activity, PermissionGuideActivity.class);
        intent.putExtra("sourceType", 1);
        activity.startActivity(intent);
        if (callback != null) {
            callback.onShown();
        }
    }
}
