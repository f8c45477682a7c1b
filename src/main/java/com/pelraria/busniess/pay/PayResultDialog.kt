/*
 * Shows the outcome of a payment in a centered dialog. The constructor inflates the layout, sizes
 * the window, wires the confirm button to dismiss and fills the icon and texts through bindResult.
 * show is skipped when the activity is finishing or destroyed. Exceptions from show and dismiss
 * are logged rather than thrown.
 */
package com.pelraria.busniess.pay

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.support.constraint.ConstraintLayout
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension
import com.prefaceio.tracker.TrackMethodHook
import com.pelraria.business.utils.DensityUtil
import com.xiaoxian.guardian.everyday.R

class PayResultDialog(status: Int, private val activity: Activity) : Dialog(activity, R.style.a) {
    /**
     * The values 0, 1 and 2 are matched in bindResult, and any other status, such as -1 from
     * PayDialogFragment, matches none of them.
     */
    private var failedStatus = 0
    private val successStatus = 1
    private val cancelledStatus = 2

    init {
        setContentView(R.layout.bc)
        window?.also {
            // The same 237 dp is used for the window height and for the container's minimum
            // height.
            val layoutParamsHeight = DensityUtil.dp2px(237)
            it.setGravity(Gravity.CENTER)
            val windowLayoutParam = it.attributes
            windowLayoutParam.height = layoutParamsHeight
            windowLayoutParam.width = WindowManager.LayoutParams.WRAP_CONTENT
            windowLayoutParam.gravity = Gravity.CENTER
        }
        val layout = findViewById<ConstraintLayout>(R.id.cl_result_container)
        layout.minHeight = DensityUtil.dp2px(237)
        findViewById<TextView>(R.id.iv_confirm).setOnClickListener {
            TrackMethodHook.onClick(it)
            dismiss()
        }
        bindResult(status)
    }

    private fun bindResult(status: Int) {
        // The when has no else branch, so an unmatched status leaves the icon and texts as the
        // layout inflated them.
        when (status) {
            successStatus -> {
                findViewById<ImageView>(R.id.iv_pay_result_icon).setImageResource(R.drawable.fq)
                findViewById<TextView>(R.id.tv_pay_result_text_1).text = "支付成功"
                findViewById<TextView>(R.id.tv_pay_result_text_2).text = "商品到账时间可能会有延迟，请切换界面刷新即可。"
            }
            failedStatus -> {
                // The failed and cancelled cases share the same icon and differ only in their
                // texts.
                findViewById<ImageView>(R.id.iv_pay_result_icon).setImageResource(R.drawable.fp)
                findViewById<TextView>(R.id.tv_pay_result_text_1).text = "支付失败"
                findViewById<TextView>(R.id.tv_pay_result_text_2).text = "支付数据异常，如有疑问，请联系客服"
            }
            cancelledStatus -> {
                findViewById<ImageView>(R.id.iv_pay_result_icon).setImageResource(R.drawable.fp)
                findViewById<TextView>(R.id.tv_pay_result_text_1).text = "支付取消"
                findViewById<TextView>(R.id.tv_pay_result_text_2).text = "支付数据异常，如有疑问，请联系客服。"
            }
        }
    }

    override fun dismiss() {
        try {
            // An exception here, for example when the window is no longer attached, is logged
            // rather than thrown.
            super.dismiss()
        } catch (e: Exception) {
            ThrowableExtension.printStackTrace(e)
        }
    }

    override fun show() {
        // The tracking hook runs before the checks, so it fires even when the dialog is not shown.
        TrackMethodHook.onDialogShow(this)
        try {
            // isDestroyed exists only from API 17, so older devices check only isFinishing.
            if (activity.isFinishing
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed)
            ) {
                return
            }

            super.show()
        } catch (e: Exception) {
            ThrowableExtension.printStackTrace(e)
        }
    }

}
