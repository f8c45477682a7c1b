/*
 * A dialog subclass that sets up its own transparent, full-screen window and layout in the
 * constructor, so it can be configured and shown as soon as it is created. Its chainable setters
 * fill the title, body and button texts. setClickListener routes left and right taps to a
 * NoBgDialogListener by view id, and nothing here dismisses the dialog on a tap.
 */
package com.pelraria.business.common.view.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelraria.business.R;
import com.pelraria.business.ParseUtils;
import com.pelraria.business.utils.DensityUtil;

public class NoBgCommonDialog extends BaseDialog {
    public interface NoBgDialogListener {
        void onLeft();

        void onRight();
    }

    private Context context;
    private TextView titleView;
    private TextView bodyView;
    private TextView leftButton;
    private TextView rightButton;
    private NoBgDialogListener listener;

    public NoBgCommonDialog(Context context) {
        super(context, R.style.WeslyDialogNobg);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //without title
        setContentView(R.layout.no_bg_common_dialog);
        setCanceledOnTouchOutside(true);

        getWindow().setBackgroundDrawable(new ColorDrawable(0)); //keep the dialog background transparent
        // MATCH_PARENT in both directions makes the window cover the screen, so the layout
        // positions the visible panel over the transparent background.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        titleView = findViewById(R.id.text_title);
        bodyView = findViewById(R.id.text_body);
        leftButton = findViewById(R.id.text_left);
        rightButton = findViewById(R.id.text_right);
    }

    public NoBgCommonDialog setTitleText(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * A blank body changes nothing. Otherwise the body is shown and the title gets a 20dp top
     * margin, which needs a LinearLayout parent for the cast to hold.
     */
    public NoBgCommonDialog setBodyText(String body) {
        if (!ParseUtils.isBlank(body)) {
            bodyView.setVisibility(View.VISIBLE);
            bodyView.setText(body);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.topMargin = DensityUtil.dp2px(20);
            titleView.setLayoutParams(layoutParams);
        }
        return this;
    }

    public NoBgCommonDialog setLeftText(String leftText) {
        leftButton.setText(leftText);
        return this;
    }

    public NoBgCommonDialog setRightText(String rightText) {
        rightButton.setText(rightText);
        return this;
    }

    /**
     * The buttons have no handlers until this runs. The listener is read on each tap, so a null
     * listener is tolerated.
     */
    public NoBgCommonDialog setClickListener(NoBgDialogListener listener) {
        this.listener = listener;
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        return this;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.text_left) {
                if (listener != null) {
                    listener.onLeft();
                }
            } else if (id == R.id.text_right) {
                if (listener != null) {
                    listener.onRight();
                }
            }
        }
    };
}
