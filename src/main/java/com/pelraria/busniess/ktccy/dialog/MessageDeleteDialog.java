/*
 * Full-screen two-button dialog built directly on Dialog rather than BaseDialog. View c1 reports
 * onConfirm and c4 reports onCancel to a MessageDeleteListener. Neither click closes the dialog,
 * so the listener must dismiss it.
 */
package com.pelraria.busniess.ktccy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.prefaceio.tracker.TrackMethodHook;
import com.xiaoxian.guardian.everyday.R;

/**
 * desc   : 删除会话对话框
 */
public class MessageDeleteDialog extends Dialog implements View.OnClickListener {

    private MessageDeleteListener listener;

    /**
     * Returns this for chaining; until this is called, taps are ignored.
     */
    public MessageDeleteDialog setListener(MessageDeleteListener listener) {
        this.listener = listener;
        return this;
    }

    public interface MessageDeleteListener{
        void onConfirm();
        void onCancel();
    }

    private Context context;

    public MessageDeleteDialog(Context context) {
        super(context, R.style.h4);
        this.context = context;
        initView();
    }

    private void initView() {
        // The window feature is requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.b8);
        // An outside touch cancels the dialog without calling either listener method.
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        findViewById(R.id.c4).setOnClickListener(this);
        findViewById(R.id.c1).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        TrackMethodHook.onClick(v);
        if(listener == null){
            return;
        }
        if (v.getId() == R.id.c1) {
            listener.onConfirm();
        } else if (v.getId() == R.id.c4) {
            listener.onCancel();
        }
    }
}
