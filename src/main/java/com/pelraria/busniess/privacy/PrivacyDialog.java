/*
 * A non-cancelable, centered dialog, 300 dp wide, with a white rounded background and one confirm
 * button. Taps that pass ClickUtils.isValidClick on that button are forwarded to a
 * ConfirmListener, which must dismiss the dialog itself.
 */
package com.pelraria.busniess.privacy;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prefaceio.tracker.TrackMethodHook;
import com.pelraria.business.utils.DensityUtil;
import com.pelraria.lib.common.utils.ClickUtils;
import com.pelraria.lib.common.utils.DrawableUtils;
import com.xiaoxian.guardian.everyday.R;

public class PrivacyDialog extends Dialog implements View.OnClickListener {

    public interface ConfirmListener {
        void onConfirm();
    }

    private TextView confirmButton;

    private Context context;

    private ConfirmListener listener;

    private void setWindowSize() {
        this.getWindow().setGravity(Gravity.CENTER);

        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = DensityUtil.dp2px(300);
        this.getWindow().setAttributes(lp);
    }

    private void init(Context context) {
        this.context = context;
        // The inflated view gets a white rounded-rectangle background with a 12 dp radius.
        // setContentView must run before findViewById, because the dialog only searches the
        // content it has been given.
        View view = LayoutInflater.from(this.context).inflate(R.layout.ba, null);
        view.setBackgroundDrawable(DrawableUtils.createRoundRect(context.getResources().getColor(com.sh.sdk.shareinstall.R.color.white), DensityUtil.dp2px(12)));
        setContentView(view);
        confirmButton = findViewById(R.id.ku);
        confirmButton.setOnClickListener(this);
        setWindowSize();
        // The back key and outside touches do not close the dialog, so it leaves only when the
        // listener dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public PrivacyDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        TrackMethodHook.onClick(v);
        // Taps rejected by ClickUtils.isValidClick are dropped before the id check.
        if (!ClickUtils.isValidClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ku) {
            // The dialog does not dismiss itself, and with no listener the button does nothing.
            if (listener != null) {
                listener.onConfirm();
            }
        }
    }
}
