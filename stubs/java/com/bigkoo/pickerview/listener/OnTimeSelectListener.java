// Stand-in for Android-PickerView's time-select listener (com.bigkoo.pickerview.listener).
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    /** The confirmed date, and the confirm button. */
    void onTimeSelect(Date date, View v);
}
