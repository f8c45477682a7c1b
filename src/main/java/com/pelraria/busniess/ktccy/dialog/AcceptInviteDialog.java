/*
 * Full-screen, transparent dialog with three tappable views that map to accept, reject and close
 * on an AcceptInviteListener. Clicks only notify the listener and none of them dismisses the
 * dialog, so the listener decides what happens next.
 */
package com.pelraria.busniess.ktccy.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.prefaceio.tracker.TrackMethodHook;
import com.pelraria.business.common.view.dialog.BaseDialog;
import com.xiaoxian.guardian.everyday.R;

public class AcceptInviteDialog extends BaseDialog implements View.OnClickListener {

    private AcceptInviteListener listener;
    private Context context;
    /**
     * Returns this so the listener can be set in a chain right after construction.
     */
    public AcceptInviteDialog setListener(AcceptInviteListener listener) {
        this.listener = listener;
        return this;
    }

    public interface AcceptInviteListener {
        void onAccept();

        void onReject();

        void onClose();
    }

    public AcceptInviteDialog(Context context) {
        super(context, R.style.h4);
        this.context = context;
        initView();
    }

    private void initView() {
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.b2);
        setCanceledOnTouchOutside(true);
        // A transparent background and match-parent size let layout b2 draw its own panel over the
        // whole screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        findViewById(R.id.c2).setOnClickListener(this);
        findViewById(R.id.bx).setOnClickListener(this);
        findViewById(R.id.cf).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        TrackMethodHook.onClick(v);
        // Without a listener, taps do nothing and the dialog stays open.
        if(listener == null){
            return;
        }
        int id = v.getId();
        if (id == R.id.c2) {
            listener.onAccept();
        } else if (id == R.id.bx) {
            listener.onReject();
        } else if (id == R.id.cf) {
            listener.onClose();
        }
    }
}
