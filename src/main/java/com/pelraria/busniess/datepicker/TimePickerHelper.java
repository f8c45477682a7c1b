/*
 * Wraps a bottom-sheet TimePickerView from the pickerview library, built once in the constructor.
 * The picker shows year through minute and limits selection to the week before construction up to
 * that moment. Each show goes through setDate, which records a type code and a starting date, sets
 * the title and opens the picker. Selection, scroll changes and cancel are all reported to one
 * TimeSelectListener as formatted strings, tagged with the type from the last setDate call.
 */
package com.pelraria.busniess.datepicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.prefaceio.tracker.TrackMethodHook;
import com.xiaoxian.guardian.everyday.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimePickerHelper {
    private TimePickerView pickerView;
    private TimeSelectListener listener;
    private int type;
    private Activity activity;
    private Date date;


    public TimePickerHelper(Activity activity){
        this.activity = activity;
        initPicker(activity);
    }

    /**
     * Formats as a four-digit year, two-digit month and day, and 24-hour hours and minutes with no
     * seconds, using the device's default locale. A new formatter is created on each call.
     */
    private String formatDate(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return sdf.format(date);
    }

    private void initPicker(Context context){
        Calendar startDate = Calendar.getInstance();
        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, so the start is exactly one week before
        // construction. The end is also fixed at construction, so a helper kept alive for long
        // will not allow times after it was created.
        startDate.setTimeInMillis(System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000);
        pickerView  = new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
               if (listener != null){
                   // Reports the confirmed time together with the type last passed to setDate.
                   // That type is 0 if setDate has never run.
                   listener.onConfirm(formatDate(date), type);
               }
            }
        }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
                if (listener != null){
                    listener.onTimeChanged(formatDate(date), type);
                }
            }
        }).setType(new boolean[]{true, true, true, true, true, false}).isCyclic(false)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrackMethodHook.onClick(v);
                        // Cancel also reports through onConfirm, but it sends the date given to
                        // setDate rather than the scrolled value. Before any setDate call, date is
                        // null and nothing is sent.
                        if (listener != null && date != null){
                            listener.onConfirm(formatDate(date), type);
                        }
                    }
                })
                .setRangDate(startDate, Calendar.getInstance())
                .setItemVisibleCount(7).setLineSpacingMultiplier(2.0f).isDialog(true).build();

        // Styling is skipped when no dialog is returned. The view returned by
        // getDialogContainerLayout() is then left with its default layout.
        Dialog dialog = pickerView.getDialog();
        if (dialog != null) {
            // Full width with zero side margins and bottom gravity, so the picker sits edge to
            // edge at the bottom of the screen.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            pickerView.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.jq);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }

        }


    }

    /**
     * Type 1 picks the R.string.fd title, and any other value picks R.string.bx. The type and date
     * are stored before show, so callbacks fired after opening see the new values. The calendar
     * must not be null.
     */
    public void setDate(int type, Calendar calendar){
        this.date = calendar.getTime();
        this.type = type;
        pickerView.setTitleText(activity.getResources().getString(type == 1 ? R.string.fd : R.string.bx));
        pickerView.setDate(calendar);
        pickerView.show();
    }

    public void setListener(TimeSelectListener listener) {
        this.listener = listener;
    }



    public interface TimeSelectListener{
        void onConfirm(String time, int type);
        void onTimeChanged(String time, int type);
    }
}
