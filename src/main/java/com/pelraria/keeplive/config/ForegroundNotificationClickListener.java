package com.pelraria.keeplive.config;

import android.content.Context;
import android.content.Intent;

/**
 * Told when the user taps the keep-alive notification.
 */
public interface ForegroundNotificationClickListener {
    void foregroundNotificationClick(Context context, Intent intent);
}
