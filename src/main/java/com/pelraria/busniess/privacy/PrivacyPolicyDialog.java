/*
 * A full-width, non-cancelable privacy policy dialog with agree and refuse buttons. init inflates
 * the layout, finds the two buttons and the content text, sizes the window and then builds the
 * linked text. Taps on the buttons that pass ClickUtils.isValidClick go to a
 * PrivacyActionListener, and the dialog never closes itself. Two clickable spans in the content
 * open the agreement and privacy pages through H5Navigator.
 */
package com.pelraria.busniess.privacy;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prefaceio.tracker.TrackMethodHook;
import com.pelraria.business.AppContext;
import com.pelraria.business.ServerUrls;
import com.pelraria.business.utils.DensityUtil;
import com.pelraria.busniess.nativeh5.util.H5Navigator;
import com.pelraria.lib.common.utils.ClickUtils;
import com.pelraria.lib.common.utils.ScreenUtils;
import com.xiaoxian.guardian.everyday.R;

public class PrivacyPolicyDialog extends Dialog implements View.OnClickListener {
    public interface PrivacyActionListener {
        void onAgree();

        void onRefuse();

    }

    private Context context;
    private PrivacyActionListener listener;

    private TextView refuseButton, agreeButton;
    private TextView contentView;

    /**
     * The first span runs from the first 《 to the first 》, and the second from the last 《 to the
     * last 》. The +1 makes the exclusive end include 》. For "x《ab》y《cd》", the spans are 1..5 and
     * 6..10. With a single pair, both spans cover the same range. With no brackets, the start is
     * -1 and setSpan throws.
     */
    private void setupLinks() {
        String text = context.getResources().getString(R.string.d9);
        int firstStartIndex = text.indexOf("《");
        int firstEndIndex = text.indexOf("》") + 1;
        int secondStartIndex = text.lastIndexOf("《");
        int secondEndIndex = text.lastIndexOf("》") + 1;
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                H5Navigator.openUrlWithTitleFlag(context, true, ServerUrls.agreementUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Link text is drawn in R.color.bi with no underline.
                ds.setColor(context.getResources().getColor(R.color.bi));
                ds.setUnderlineText(false);
            }
        }, firstStartIndex, firstEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                H5Navigator.openUrlWithTitleFlag(context, true, ServerUrls.privacyUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(context.getResources().getColor(R.color.bi));
                ds.setUnderlineText(false);
            }
        }, secondStartIndex, secondEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        contentView.setText(spannable);
        // ClickableSpan only receives taps when LinkMovementMethod is set on the TextView.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    private void init(Context context) {
        this.context = context;
        View view = LayoutInflater.from(this.context).inflate(R.layout.b4, null);
        // The view has no background of its own. The window is given a match-parent width layout
        // so it can span the width set by setWindowSize.
        view.setBackgroundDrawable(null);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refuseButton = findViewById(R.id.ky);
        agreeButton = findViewById(R.id.kq);
        contentView = findViewById(R.id.li);

        refuseButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);

        setWindowSize();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // setupLinks runs last because it needs contentView to have been found.
        setupLinks();
    }

    private void setWindowSize() {
        this.getWindow().setGravity(Gravity.CENTER);
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        int screenWidth = ScreenUtils.getScreenWidth(AppContext.getContext());
        // The width is read through the application context. If the screen width comes back as 0,
        // it falls back to 300 dp; otherwise the dialog spans the full screen.
        lp.width = screenWidth == 0 ? DensityUtil.dp2px(300) : screenWidth;
        lp.horizontalMargin = 0;
        this.getWindow().setAttributes(lp);
    }

    public PrivacyPolicyDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public void setListener(PrivacyActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        TrackMethodHook.onClick(v);
        // Taps rejected by ClickUtils.isValidClick are ignored.
        if (!ClickUtils.isValidClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.kq) {
            if (listener != null) {

                // The dialog is not dismissed here. The listener decides whether to close it, as
                // onAgree does in the permission flow.
                listener.onAgree();
            }
        } else if (id == R.id.ky) {
            if (listener != null) {
                listener.onRefuse();
            }
        }
    }
}
