/*
 * Holds a context, the default display and a single-button listener, with a click handler that
 * forwards only taps on the text_right view to SingleButtonListener.onClick.
 */
package com.pelraria.business.common.view.dialog;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.pelraria.business.R;

public class CommonSingleBtnDialog {

    private Context context;
    private Display display;

    private SingleButtonListener listener;

    public CommonSingleBtnDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any id other than text_right is ignored, and a null listener makes the tap a no-op.
            int id = v.getId();

            if (id == R.id.text_right) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        }
    };

    public interface SingleButtonListener{
        void onClick();
    }
}
