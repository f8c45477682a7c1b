// Stand-in for Android-PickerView's time-change listener (com.bigkoo.pickerview.listener).
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    /** The date now shown while the user turns the wheels. */
    void onTimeSelectChanged(Date date);
}
