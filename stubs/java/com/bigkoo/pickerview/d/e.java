// Stand-in for Android-PickerView's time-select listener (com.bigkoo.pickerview.d.e, as the code calls it).
package com.bigkoo.pickerview.d;

import android.view.View;

import java.util.Date;

public interface e {
    /** The confirmed date, and the confirm button. */
    void a(Date date, View v);
}
