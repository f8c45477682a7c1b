/*
 * Full-screen dialog with a close button and a button that asks H5Navigator to open the payment
 * page before dismissing. open builds and shows one in a single call.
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
import com.pelraria.busniess.nativeh5.util.H5Navigator;
import com.xiaoxian.guardian.everyday.R;

public class FunctionLockDialog extends BaseDialog implements View.OnClickListener {

    /**
     * The constructor's context, kept for the pay navigation.
     */
    private Context context;

    public FunctionLockDialog(Context context) {
        super(context, R.style.h4);
        this.context = context;
        initView();
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.b6);
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // ju only closes the dialog; jv opens payment and then closes it.
        findViewById(R.id.ju).setOnClickListener(this);
        findViewById(R.id.jv).setOnClickListener(this);
    }

    /**
     * Each call shows a new instance, so repeated calls stack dialogs.
     */
    public static void open(Context context){
        new FunctionLockDialog(context).show();
    }

    @Override
    public void onClick(View v) {
        TrackMethodHook.onClick(v);
        switch (v.getId()) {
            case R.id.ju:
                dismiss();
                break;
            case R.id.jv:
                H5Navigator.openPay(context);
                dismiss();
                break;
        }
    }

}
