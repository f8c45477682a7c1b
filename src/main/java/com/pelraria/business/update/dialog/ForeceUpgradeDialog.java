/*
 * A Dialog subclass with a nested Builder that holds a context and an UpdateListener. The
 * builder's click handler turns a tap on the view with id tv_update_button into a call to
 * UpdateListener.onUpdate.
 */
package com.pelraria.business.update.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.pelraria.business.R;

public class ForeceUpgradeDialog extends Dialog {
    public ForeceUpgradeDialog(Context context) {
        super(context);
    }


    public static class Builder {
        private Context context;
        private UpdateListener listener;


        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on views with any other id are ignored. With no listener set, the update
                // tap does nothing.
                if (v.getId() == R.id.tv_update_button) {
                    if (listener != null) {
                        listener.onUpdate();
                    }
                }
            }
        };


        public interface UpdateListener {
            void onUpdate();

        }

        public Builder(Context context) {
            this.context = context;
        }

    }
}
