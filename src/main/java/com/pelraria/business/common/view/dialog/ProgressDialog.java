/*
 * A loading dialog that inflates a layout with a background container, an animated icon and a
 * message view, all looked up once in the constructor. The setters adjust those views afterwards
 * and skip the change when a view was not found. The icon animation is started from the window
 * focus callback.
 */
package com.pelraria.business.common.view.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelraria.business.R;
import com.pelraria.business.utils.DensityUtil;

public class ProgressDialog extends BaseDialog {
    private Context context;
    private LinearLayout container;
    private ImageView progressIcon;
    private TextView messageView;

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View v  = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                        .inflate(R.layout.dialog_progress_nobg, null);
        setContentView(v);
        container = v.findViewById(R.id.ll_progress_bg);
        progressIcon = v.findViewById(R.id.iv_progress);
        messageView = v.findViewById(R.id.tv_msg);

        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (progressIcon == null) {
            return;
        }
        // The icon's background must be an AnimationDrawable, or this cast throws. start() runs on
        // every focus change, whether focus is gained or lost.
        AnimationDrawable background = (AnimationDrawable) progressIcon.getBackground();
        if (background != null) {
            background.start();
        }
    }

    public void setBackgroundRes(int resId) {
        if (container != null) {
            container.setBackgroundResource(resId);
        }
    }

    /**
     * Fixes the icon at 17dp square; the cast requires its parent to be a LinearLayout.
     */
    public void setIconSize() {
        if (progressIcon != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressIcon.getLayoutParams();
            layoutParams.width = DensityUtil.dp2px(17);
            layoutParams.height = DensityUtil.dp2px(17);
            progressIcon.setLayoutParams(layoutParams);
        }
    }

    /**
     * The message view is made visible only here, so a dialog that never calls this keeps the
     * layout's visibility for it.
     */
    public void setMessageText(String message) {
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
    }
}
