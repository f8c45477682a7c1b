/*
 * Shows a centred dialog of a fixed 300 by 331 dp with a close button and an add button. Callers
 * set an optional click listener with setClickListener, which returns the dialog for chaining, and
 * then call showIfNotAdded. Both buttons dismiss the dialog. The add button also forwards the
 * click to the listener, so without a listener it only closes.
 */
package com.pelraria.busniess.ktccy.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.prefaceio.tracker.TrackMethodHook
import com.pelraria.business.AppContext
import com.pelraria.business.app.base.BaseDialogFragment
import com.pelraria.business.utils.DensityUtil
import com.xiaoxian.guardian.everyday.R

class NoAlarmDialog : BaseDialogFragment(), View.OnClickListener{

    /**
     * Stays null until setClickListener is called; the add button then only dismisses.
     */
    private var mClickListener: View.OnClickListener? = null
    private fun getLayoutId(): Int {
        return R.layout.b9
    }

    private fun getDialogTag(): String {
        return "emergency_no_dialog"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // transparent window without a title bar
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onStart() {
        super.onStart()
        // The size is applied in onStart because the dialog's window is only available by then.
        // dp2px converts the dp values to pixels for the current screen density.
        dialog?.window!!.setLayout(DensityUtil.dp2px(AppContext.getContext(), 300),
                DensityUtil.dp2px(AppContext.getContext(), 331))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.run {
            findViewById<ImageView>(R.id.iv_close).setOnClickListener(this@NoAlarmDialog)
            findViewById<TextView>(R.id.tv_add).setOnClickListener(this@NoAlarmDialog)
        }
    }


    fun setClickListener(clickListener: View.OnClickListener): NoAlarmDialog {
        mClickListener = clickListener
        return this
    }

    /**
     * The isAdded check keeps a second call from adding the same fragment twice. A null
     * fragmentManager does nothing. commitAllowingStateLoss lets the commit go through even after
     * the host's state has been saved.
     */
    fun showIfNotAdded(fragmentManager: FragmentManager?) {
        try {
            if (!isAdded) {
                fragmentManager?.beginTransaction()?.apply {
                    add(this@NoAlarmDialog, getDialogTag())
                }?.commitAllowingStateLoss()
            }
        } catch (e: Exception) {
            // Exceptions from the transaction are printed and not rethrown.
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        TrackMethodHook.onClick(v)
        when (v?.id) {
            R.id.iv_close -> {
                dismiss()

            }
            R.id.tv_add -> {
                dismiss()
                // Looks up the add button after dismissing. If the view is already gone, the
                // listener receives null.
                mClickListener?.onClick(view?.findViewById<TextView>(R.id.tv_add))

            }
        }
    }

}
