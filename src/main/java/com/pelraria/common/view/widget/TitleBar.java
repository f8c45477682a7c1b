package com.pelraria.common.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelraria.business.utils.DensityUtil;
import com.xiaoxian.guardian.everyday.R;

/**
 * Page title bar built in code: a status-bar-high strip on top (the page draws under the status
 * bar), then a back button, a close button next to it, a centred title and a right image button.
 */
public class TitleBar extends LinearLayout {

    public interface OnLeftClickListener {
        void onClick();
    }

    public interface OnLeftSecondClickListener {
        void onClick();
    }

    private final View statusBar;
    private final ImageView backButton;
    private final ImageView closeButton;
    private final ImageView rightButton;
    private final TextView titleView;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        statusBar = new View(context);
        int heightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        addView(statusBar, LayoutParams.MATCH_PARENT, heightId > 0 ? getResources().getDimensionPixelSize(heightId) : 0);
        RelativeLayout bar = new RelativeLayout(context);
        addView(bar, LayoutParams.MATCH_PARENT, DensityUtil.dp2px(context, 48));
        backButton = addButton(bar, R.id.title_bar_back, R.drawable.ic_back, RelativeLayout.ALIGN_PARENT_START);
        closeButton = addButton(bar, R.id.title_bar_close, R.drawable.ic_close, RelativeLayout.END_OF);
        rightButton = addButton(bar, R.id.title_bar_right, 0, RelativeLayout.ALIGN_PARENT_END);
        titleView = new TextView(context);
        titleView.setId(R.id.title_bar_title);
        titleView.setTextSize(17);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        bar.addView(titleView, lp);
    }

    private ImageView addButton(RelativeLayout bar, int id, int icon, int rule) {
        ImageView button = new ImageView(getContext());
        button.setId(id);
        button.setScaleType(ImageView.ScaleType.CENTER);
        if (icon != 0) {
            button.setImageResource(icon);
        }
        int size = DensityUtil.dp2px(getContext(), 48);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        if (rule == RelativeLayout.END_OF) {
            lp.addRule(rule, R.id.title_bar_back);
        } else {
            lp.addRule(rule);
        }
        bar.addView(button, lp);
        return button;
    }

    public void setLeftBtnVisibility(boolean visible) {
        backButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBackEnabled(boolean enabled) {
        backButton.setEnabled(enabled);
    }

    public void setTitelText(String title) {
        titleView.setText(title);
    }

    public void setLeftBtnOnClickListener(final OnLeftClickListener listener) {
        backButton.setOnClickListener(v -> listener.onClick());
    }

    public void setLeftSecondBtnOnClickListener(final OnLeftSecondClickListener listener) {
        closeButton.setOnClickListener(v -> listener.onClick());
    }

    public void setCustomStatusBarColor(int colorRes) {
        statusBar.setBackgroundResource(colorRes);
    }

    public void setRightImgBtnVisibility(int visibility) {
        rightButton.setVisibility(visibility);
    }

    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }
}
