/*
 * Builds and configures the non-forced upgrade prompt. Builder.create inflates the layout, finds
 * the version text, the scrollable description and two stroke-text buttons, and wraps them in a
 * centered NormalUpgradeDialog. The builder keeps those views in fields, so setVersion and
 * setDescription only take effect after create has run. Taps on the two buttons close the dialog
 * and then report cancel or confirm to the UpdateDialogListener.
 */
package com.pelraria.business.update.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelraria.business.R;
import com.pelraria.business.update.manager.UpdateDialogListener;
import com.pelraria.lib.common.utils.ScreenUtils;
import com.pelraria.lib.common.widget.StrokeTextView;

public class NormalUpgradeDialog extends Dialog {
    public NormalUpgradeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public NormalUpgradeDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private UpdateDialogListener listener;
        NormalUpgradeDialog dialog;
        private TextView versionView;
        private TextView descView;
        private StrokeTextView confirmButton;
        private StrokeTextView cancelButton;
        private View contentView;

        // 点击事件
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the listener sees it
                // already closed. Without a listener, neither step happens and the dialog stays
                // up.
                if (v.getId() == R.id.btn_cancel) {
                    if (listener != null) {
                        dialog.dismiss();
                        listener.onCancel();
                    }
                } else if (v.getId() == R.id.btn_ok) {
                    if (listener != null) {
                        dialog.dismiss();
                        listener.onConfirm();
                    }
                }
            }
        };
        /**
         * The listener is read when a tap happens, so it can be set before or after create.
         */
        public void setListener(UpdateDialogListener listener) {
            this.listener = listener;
        }

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each call inflates a fresh view and overwrites the view fields and the dialog field.
         * Later setVersion, setDescription and button taps therefore act on the newest dialog.
         */
        public NormalUpgradeDialog create(String version) {
            LayoutInflater inflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 加载布局文件
            contentView = inflater.inflate(R.layout.dialog_not_enforcement_update_version, null);
            descView = contentView.findViewById(R.id.tv_update_dsc);
            cancelButton = contentView.findViewById(R.id.btn_cancel);
            cancelButton.setShaderColor(context.getResources().getColor(R.color.color_D18223));
            confirmButton = contentView.findViewById(R.id.btn_ok);
            confirmButton.setShaderColor(context.getResources().getColor(R.color.color_BB3E25));
            versionView = contentView.findViewById(R.id.tv_version);
            cancelButton.setOnClickListener(clickListener);
            confirmButton.setOnClickListener(clickListener);
            // Lets a long description scroll inside its own TextView, not the whole dialog.
            descView.setMovementMethod(ScrollingMovementMethod.getInstance());
            // The ActionSheetDialogStyle theme must be applied through the constructor, because
            // the window attributes below are read from the dialog built with it.
            dialog = new NormalUpgradeDialog(context, R.style.ActionSheetDialogStyle);
            dialog.setContentView(contentView);
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // 设置宽高
            lp.width = (int) (ScreenUtils.getScreenWidth(context) * 0.88f); // 宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            // A touch outside cancels the dialog without going through clickListener, so the
            // listener gets neither onCancel nor onConfirm.
            dialog.setCanceledOnTouchOutside(true);

            return dialog;
        }


        /**
         * Does nothing before create has run, because versionView is null, and does nothing for a
         * null or empty ver. Otherwise it shows the fixed prefix, so "2.3" becomes "发现新版本v2.3".
         */
        public void setVersion(String ver) {
            if (versionView == null || TextUtils.isEmpty(ver)){
                return;
            }
            versionView.setText("发现新版本v" + ver);
        }



        /**
         * Like setVersion, this is silently skipped before create or for null or empty text, and
         * the description view's current text stays as it is.
         */
        public void setDescription(String desc) {
            if (descView == null || TextUtils.isEmpty(desc)){
                return;
            }
            descView.setText(desc);
        }



    }
}
