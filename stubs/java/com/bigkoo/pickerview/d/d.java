// Stand-in for Android-PickerView's time-change listener (com.bigkoo.pickerview.d.d, as the code calls it).
package com.bigkoo.pickerview.d;

import java.util.Date;

public interface d {
    /** The date now shown while the user turns the wheels. */
    void a(Date date);
}
