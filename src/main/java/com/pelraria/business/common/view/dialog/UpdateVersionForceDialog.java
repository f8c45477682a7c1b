/*
 * A version-update dialog with a confirm button and a close icon over an image, built in the
 * constructor on a transparent full-screen window. setCloseVisible can hide the close icon so that
 * only confirming is offered. setClickListener maps the close icon to onCancel and the confirm
 * button to onConfirm, and neither path dismisses the dialog. After the first layout pass, a
 * posted task sizes the bottom row and places the close icon relative to the image.
 */
package com.pelraria.business.common.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelraria.business.R;
import com.pelraria.business.ParseUtils;

public class UpdateVersionForceDialog extends Dialog {
    public interface ForceUpdateListener {
        void onCancel();

        void onConfirm();
    }

    private Context context;
    private TextView versionView;
    private TextView tipView;
    private TextView confirmButton;
    private ImageView closeView;
    private LinearLayout bottomLayout;
    private ImageView imageView;
    private ForceUpdateListener listener;

    public UpdateVersionForceDialog(Context context) {
        super(context, R.style.WeslyDialogNobg);
        this.context = context;
        initViews();
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE); //without title
        setContentView(R.layout.dialog_update_version_force);
        // Outside touches dismiss the dialog without calling onCancel, even when the close icon is
        // hidden.
        setCanceledOnTouchOutside(true);

        getWindow().setBackgroundDrawable(new ColorDrawable(0)); //keep the dialog background transparent
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        versionView = findViewById(R.id.text_version);
        confirmButton = findViewById(R.id.confirm);
        closeView = findViewById(R.id.dialog_close);
        tipView = findViewById(R.id.text_tip);
        imageView = findViewById(R.id.dialog_img);
        bottomLayout = findViewById(R.id.dialog_bottom);

        // Runs after layout, so the image has a measured size. Both casts require RelativeLayout
        // parents.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                int imageWidth = imageView.getWidth();
                int imageHeight = imageView.getHeight();
                RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                bottomLayoutParams.width = imageWidth;
                bottomLayout.setLayoutParams(bottomLayoutParams);
                RelativeLayout.LayoutParams closeLayoutParams = (RelativeLayout.LayoutParams) closeView.getLayoutParams();
                // Places the close icon 30% of the image's height down; for example, 400 px gives
                // 120 px. Integer division drops the remainder, so 333 px gives 99 px.
                closeLayoutParams.topMargin = (imageHeight * 3) / 10;
                closeView.setLayoutParams(closeLayoutParams);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    public UpdateVersionForceDialog setVersionText(String version) {
        if (!ParseUtils.isBlank(version)) {
            versionView.setText("发现新版本V" + version);
        }
        return this;
    }

    @SuppressLint("SetTextI18n")
    public UpdateVersionForceDialog setTipText(String tip) {
        if (!ParseUtils.isBlank(tip)) {
            tipView.setText(tip);
        }
        return this;
    }

    /**
     * GONE rather than INVISIBLE, so the hidden icon takes no space and cannot be tapped.
     */
    public UpdateVersionForceDialog setCloseVisible(boolean visible) {
        closeView.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Only the confirm button and the close icon get handlers, and only once this runs.
     */
    public UpdateVersionForceDialog setClickListener(ForceUpdateListener listener) {
        this.listener = listener;
        confirmButton.setOnClickListener(clickListener);
        closeView.setOnClickListener(clickListener);
        return this;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.dialog_close) { //关闭
                if (listener != null) {
                    listener.onCancel();
                }
            } else if (id == R.id.confirm) { //确定
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        }
    };
}
