// Stand-in for the prefaceio auto-tracking hooks: no analytics service, so the hooks do nothing.
package com.prefaceio.tracker;

import android.app.Dialog;
import android.view.View;
import android.widget.SeekBar;

public class TrackMethodHook {
    public static void onClick(View view) {
    }

    public static void onDialogShow(Dialog dialog) {
    }

    public static void onStopTrackingTouch(Object listener, SeekBar seekBar) {
    }
}
