// Stand-in for Android-PickerView's time picker (com.bigkoo.pickerview.view): a dialog with a cancel button,
// a title, a confirm button and one NumberPicker per shown field.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final TimePickerBuilder options;
    private final Dialog dialog;
    private final LinearLayout container;
    private final TextView title;
    private final NumberPicker[] wheels = new NumberPicker[6];

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
        android.content.Context c = options.context;
        container = new LinearLayout(c);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(c);
        Button cancel = new Button(c);
        cancel.setId(android.R.id.button2);
        cancel.setText(android.R.string.cancel);
        title = new TextView(c);
        title.setId(android.R.id.title);
        title.setGravity(Gravity.CENTER);
        Button confirm = new Button(c);
        confirm.setId(android.R.id.button1);
        confirm.setText(android.R.string.ok);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);
        container.addView(bar);

        // Only the year wheel takes the range; the month and day wheels always run 1 to 12 and 1
        // to 31, where Android-PickerView narrows them to the range and the month's length.
        Calendar start = options.startDate, end = options.endDate;
        int[] min = {start == null ? 1900 : start.get(Calendar.YEAR), 1, 1, 0, 0, 0};
        int[] max = {end == null ? 2100 : end.get(Calendar.YEAR), 12, 31, 23, 59, 59};
        LinearLayout row = new LinearLayout(c);
        for (int i = 0; i < 6; i++) {
            // The builder's visible item count and line spacing are not applied to these wheels,
            // unlike Android-PickerView.
            NumberPicker wheel = new NumberPicker(c);
            wheel.setMaxValue(max[i]);
            wheel.setMinValue(min[i]);
            wheel.setWrapSelectorWheel(options.cyclic);
            wheel.setOnValueChangedListener((p, oldValue, newValue) -> {
                if (options.changeListener != null) options.changeListener.onTimeSelectChanged(selected());
            });
            wheels[i] = wheel;
            if (options.type[i]) row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        container.addView(row);

        FrameLayout root = new FrameLayout(c);
        root.addView(container);
        // Always shown in a Dialog, even when isDialog is false, where Android-PickerView attaches
        // the picker to the activity's root view instead.
        dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);

        cancel.setOnClickListener(v -> {
            if (options.cancelListener != null) options.cancelListener.onClick(v);
            dialog.dismiss();
        });
        confirm.setOnClickListener(v -> {
            Date date = selected();
            dialog.dismiss();
            if (options.selectListener != null) options.selectListener.onTimeSelect(date, v);
        });
        setDate(Calendar.getInstance());
    }

    /** The date on the wheels, the day cut to the month's length and the whole kept inside the range. */
    private Date selected() {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
        cal.set(Calendar.DAY_OF_MONTH, Math.min(wheels[2].getValue(), cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
        for (int i = 3; i < 6; i++) cal.set(FIELDS[i], wheels[i].getValue());
        if (options.startDate != null && cal.before(options.startDate)) return options.startDate.getTime();
        if (options.endDate != null && cal.after(options.endDate)) return options.endDate.getTime();
        return cal.getTime();
    }

    /** Sets the title text. */
    public void setTitleText(String text) {
        title.setText(text);
    }

    /** Turns the wheels to the given date. */
    public void setDate(Calendar date) {
        for (int i = 0; i < 6; i++) wheels[i].setValue(date.get(FIELDS[i]) + (i == 1 ? 1 : 0));
    }

    /** Shows the picker. */
    public void show() {
        dialog.show();
    }

    /** The container of the picker's views inside the dialog. */
    public ViewGroup getDialogContainerLayout() {
        return container;
    }

    /** The dialog, when the picker is built as one; null otherwise. */
    public Dialog getDialog() {
        return options.dialog ? dialog : null;
    }
}
