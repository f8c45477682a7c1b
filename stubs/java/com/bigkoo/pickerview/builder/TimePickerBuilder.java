// Stand-in for Android-PickerView's time picker builder (com.bigkoo.pickerview.builder).
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {
    public final Context context;
    public final OnTimeSelectListener selectListener;
    public OnTimeSelectChangeListener changeListener;
    /** Shown fields: year, month, day, hour, minute, second. */
    public boolean[] type = {true, true, true, false, false, false};
    public boolean cyclic;
    public View.OnClickListener cancelListener;
    public Calendar startDate;
    public Calendar endDate;
    public int visibleItems = 7;
    public float lineSpacing = 1.6f;
    public boolean dialog;

    public TimePickerBuilder(Context context, OnTimeSelectListener selectListener) {
        this.context = context;
        this.selectListener = selectListener;
    }

    /** Listener for each change of the shown date. */
    public TimePickerBuilder setTimeSelectChangeListener(OnTimeSelectChangeListener listener) {
        changeListener = listener;
        return this;
    }

    /** Which of year, month, day, hour, minute, second are shown. */
    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    /** Whether the wheels wrap around. */
    public TimePickerBuilder isCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        return this;
    }

    /** Listener for the cancel button. */
    public TimePickerBuilder addOnCancelClickListener(View.OnClickListener listener) {
        cancelListener = listener;
        return this;
    }

    /** The selectable range. */
    public TimePickerBuilder setRangDate(Calendar start, Calendar end) {
        startDate = start;
        endDate = end;
        return this;
    }

    public TimePickerBuilder setItemVisibleCount(int visibleItems) {
        this.visibleItems = visibleItems;
        return this;
    }

    public TimePickerBuilder setLineSpacingMultiplier(float lineSpacing) {
        this.lineSpacing = lineSpacing;
        return this;
    }

    /** Whether the picker is shown as a dialog, which getDialog() of the picker then returns. */
    public TimePickerBuilder isDialog(boolean dialog) {
        this.dialog = dialog;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(this);
    }
}
