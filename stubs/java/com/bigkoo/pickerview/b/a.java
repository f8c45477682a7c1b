// Stand-in for Android-PickerView's time picker builder (com.bigkoo.pickerview.b.a, as the code calls it).
package com.bigkoo.pickerview.b;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.d.d;
import com.bigkoo.pickerview.d.e;

import java.util.Calendar;

public class a {
    public final Context context;
    public final e selectListener;
    public d changeListener;
    /** Shown fields: year, month, day, hour, minute, second. */
    public boolean[] type = {true, true, true, false, false, false};
    public boolean cyclic;
    public View.OnClickListener cancelListener;
    public Calendar startDate;
    public Calendar endDate;
    public int visibleItems = 7;
    public float lineSpacing = 1.6f;
    public boolean dialog;

    public a(Context context, e selectListener) {
        this.context = context;
        this.selectListener = selectListener;
    }

    /** Listener for each change of the shown date. */
    public a a(d listener) {
        changeListener = listener;
        return this;
    }

    /** Which of year, month, day, hour, minute, second are shown. */
    public a a(boolean[] type) {
        this.type = type;
        return this;
    }

    /** Whether the wheels wrap around. */
    public a a(boolean cyclic) {
        this.cyclic = cyclic;
        return this;
    }

    /** Listener for the cancel button. */
    public a a(View.OnClickListener listener) {
        cancelListener = listener;
        return this;
    }

    /** The selectable range. */
    public a a(Calendar start, Calendar end) {
        startDate = start;
        endDate = end;
        return this;
    }

    public a a(int visibleItems) {
        this.visibleItems = visibleItems;
        return this;
    }

    public a a(float lineSpacing) {
        this.lineSpacing = lineSpacing;
        return this;
    }

    /** Whether the picker is shown as a dialog, which j() of the picker then returns. */
    public a b(boolean dialog) {
        this.dialog = dialog;
        return this;
    }

    public com.bigkoo.pickerview.view.a a() {
        return new com.bigkoo.pickerview.view.a(this);
    }
}
