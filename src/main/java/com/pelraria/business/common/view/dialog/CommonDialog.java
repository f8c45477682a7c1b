/*
 * Builds a centered two-button confirmation dialog and exposes chainable setters for its title,
 * body, button texts and color. build() must run first, because every setter and setClickListener
 * dereferences views and a dialog that only build() assigns. Taps reach the CommonDialogListener
 * through one shared handler that dispatches by view id. The close icon reports onLeft and then
 * dismisses, while the two buttons leave dismissing to the listener.
 */
package com.pelraria.business.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelraria.business.R;
import com.pelraria.business.ParseUtils;
import com.pelraria.business.utils.DensityUtil;

public class CommonDialog {

	private Context context;
	private Dialog dialog;
	private View closeView;
	private TextView titleView;
	private TextView bodyView;
	private TextView leftButton;
	private TextView rightButton;
	private Display display;
	private CommonDialogListener listener;
	
	public CommonDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}
	
	public CommonDialog build() {
		View view = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
		closeView = view.findViewById(R.id.iv_close);
		titleView = view.findViewById(R.id.text_title);
		bodyView = view.findViewById(R.id.text_body);
		leftButton = view.findViewById(R.id.text_left);
		rightButton = view.findViewById(R.id.text_right);
		//调整dialog背景大小  
		view.setMinimumWidth(display.getWidth());
		dialog = new BaseDialog(context, R.style.ActionSheetDialogStyle);
		//定义Dialog布局和参数
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.CENTER);
		// The close icon is wired here rather than in setClickListener, so it works without a
		// listener. listener is read at tap time, and dismiss() runs either way.
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onLeft();
				}
				dismiss();
			}
		});
		return this;
	}
	
	public CommonDialog setCancelable(boolean bool) {
		dialog.setCancelable(bool);
		return this;
	}
	
	public CommonDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		return this;
	}
	
	public CommonDialog setTitle(String title) {
		titleView.setText(title);
		return this;
	}

	/**
	 * Blank text changes nothing, so the body keeps the visibility the layout gives it. Non-blank
	 * text is shown, and the title's top margin becomes 20dp; the cast needs the title's parent to
	 * be a LinearLayout.
	 */
	public CommonDialog setBody(String body) {
		if (!ParseUtils.isBlank(body)) {
			bodyView.setVisibility(View.VISIBLE);
			bodyView.setText(body);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
			layoutParams.topMargin = DensityUtil.dp2px(20);
			titleView.setLayoutParams(layoutParams);
		}
		return this;
	}
	
	public CommonDialog setLeftText(String leftText) {
		leftButton.setText(leftText);
		return this;
	}
	
	public CommonDialog setRightText(String rightText) {
		rightButton.setText(rightText);
		return this;
	}
	
	public CommonDialog setRightTextColor(int color) {
		rightButton.setTextColor(color);
		return this;
	}
	
	/**
	 * show, isShowing and dismiss check the dialog for null, so before build() they do nothing and
	 * isShowing returns false. They also catch exceptions from the window instead of propagating
	 * them.
	 */
	public void show() {
		try {
			if (dialog != null)
				dialog.show();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	
	public boolean isShowing() {
		try {
			if (dialog != null)
				return dialog.isShowing();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return false;
	}
	
	public void dismiss() {
		try {
			if (dialog != null)
				dialog.dismiss();
		} catch (Exception ignored) {
		}
	}
	
	/**
	 * The left and right buttons have no handler until this runs, so taps on them do nothing
	 * before then.
	 */
	public CommonDialog setClickListener(CommonDialogListener listener) {
		this.listener = listener;
		leftButton.setOnClickListener(clickListener);
		rightButton.setOnClickListener(clickListener);
		return this;
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// text_left reports onLeft and text_right reports onRight; neither path dismisses the
			// dialog.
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

	public interface CommonDialogListener {
		void onLeft();
		void onRight();
	}
}
