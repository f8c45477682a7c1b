/*
 * An update prompt built on the platform Dialog that sets up a transparent full-screen window and
 * its layout in the constructor. setTitleText and setVersionText fill optional text views only for
 * non-blank input. setClickListener maps the left view to onClose and the right view to onUpdate.
 * Neither path dismisses the dialog, so the listener decides whether it closes.
 */
package com.pelraria.business.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelraria.business.R;
import com.pelraria.business.ParseUtils;

public class UpdateVersionDialog extends Dialog {
    public interface UpdateDialogListener {
        void onClose();

        void onUpdate();
    }

    private Context context;
    private TextView titleView;
    private TextView versionView;
    private TextView leftButton;
    private TextView rightButton;
    private UpdateDialogListener listener;
    private ImageView imageView;
    private LinearLayout bottomLayout;

    public UpdateVersionDialog(Context context) {
        super(context, R.style.WeslyDialogNobg);
        this.context = context;
        initViews();
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE); //without title
        setContentView(R.layout.dialog_update_version);
        setCanceledOnTouchOutside(true);

        getWindow().setBackgroundDrawable(new ColorDrawable(0)); //keep the dialog background transparent
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // The title text goes into the view whose id is text_body; this class has no separate body
        // view.
        titleView = findViewById(R.id.text_body);
        leftButton = findViewById(R.id.text_left);
        rightButton = findViewById(R.id.text_right);
        versionView = findViewById(R.id.dialog_ver);
        imageView = findViewById(R.id.dialog_img);
        bottomLayout = findViewById(R.id.dialog_bottom);

        // Posting defers this until after the first layout pass, when the image has a measured
        // width; read directly in the constructor, the width would still be 0. The bottom row then
        // gets the image's width, for example 600 px, so the two line up. The cast requires a
        // LinearLayout parent.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                int imageWidth = imageView.getWidth();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
                layoutParams.width = imageWidth;
                bottomLayout.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Blank input leaves the view as the layout declares it. A blank call after a non-blank one
     * keeps the earlier text.
     */
    public UpdateVersionDialog setTitleText(String title) {
        if (!ParseUtils.isBlank(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        return this;
    }

    public UpdateVersionDialog setVersionText(String version) {
        if (!ParseUtils.isBlank(version)) {
            versionView.setVisibility(View.VISIBLE);
            versionView.setText(version);
        }
        return this;
    }

    public UpdateVersionDialog setClickListener(UpdateDialogListener listener) {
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
                    listener.onClose();
                }
            } else if (id == R.id.text_right) {
                if (listener != null) {
                    listener.onUpdate();
                }
            }
        }
    };
}
