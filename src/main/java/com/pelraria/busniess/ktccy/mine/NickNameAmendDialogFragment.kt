/*
 * Bottom-sheet dialog for changing the user's nickname. onViewCreated wires two buttons: a close
 * button that dismisses, and a submit button that reads the text field, rejects empty input and
 * passes the text to modifyNickName. That method refuses text containing a line break and shows a
 * progress overlay with a frame animation while NicknameModel sends the update. When the response
 * comes back, the overlay is hidden again. Only success dismisses the dialog, so after a failure
 * the user can edit and resend.
 */
package com.pelraria.busniess.ktccy.mine

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.prefaceio.tracker.TrackMethodHook
import com.pelraria.business.ParseUtils
import com.pelraria.business.app.base.BaseBottomDialogFragment
import com.pelraria.business.common.toast.ToastUtils
import com.pelraria.business.http.RequestCallback
import com.pelraria.busniess.login.model.NicknameModel
import com.xiaoxian.guardian.everyday.R

/**
 * 修改昵称弹窗
 */
class NickNameAmendDialogFragment : BaseBottomDialogFragment() {
    override fun getLayoutId(): Int =
        R.layout.cw

    override fun getShowTag(): String =
        "nice_name_amend_dialog"

    override fun getWindowAnimations(): Int {
        return R.style.jg
    }

    override fun getHeightDp(): Int {
        return 200
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an activity the method returns before any listener is set, so both buttons do
        // nothing.
        if (activity == null) {
            return
        }
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener { v ->
            TrackMethodHook.onClick(v)
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_modify_nickname).setOnClickListener { v ->
            TrackMethodHook.onClick(v)
            val nickName = view.findViewById<EditText>(R.id.et_nick_name)?.text?.toString()
            // isEmpty treats null and "" alike, so the !! below only ever receives a non-null,
            // non-empty string.
            if (TextUtils.isEmpty(nickName)) {
                ToastUtils.show("昵称不能为空")
                return@setOnClickListener
            }
            modifyNickName(nickName!!)
        }
    }

    private fun modifyNickName(nickName: String) {
        // Only a line break is refused here; any other characters are sent as typed.
        if (!ParseUtils.isBlank(nickName) && nickName.contains("\n")) {
            ToastUtils.show("非法符号")
            return
        }
        view?.findViewById<LinearLayout>(R.id.ll_progress_bg)?.visibility = View.VISIBLE
        // The overlay's background must be an AnimationDrawable; it is started here and stopped in
        // both callbacks below.
        val progressAnimation: AnimationDrawable? =
            view?.findViewById<ImageView>(R.id.iv_progress)?.background as AnimationDrawable
        progressAnimation?.start()
        NicknameModel().updateNickname(nickName, 1, object : RequestCallback {
            override fun onSuccess(msg: String?) {
                progressAnimation?.stop()
                view?.findViewById<LinearLayout>(R.id.ll_progress_bg)?.visibility = View.GONE
                dismiss()
            }

            // On failure the overlay is hidden but the dialog stays open with the typed text still
            // in the field.
            override fun onFailure(msg: String?) {
                progressAnimation?.stop()
                view?.findViewById<LinearLayout>(R.id.ll_progress_bg)?.visibility = View.GONE
            }
        })
    }

    override fun onDestroy() {
        // Exceptions from the superclass teardown are caught and printed instead of being
        // rethrown.
        try {
            super.onDestroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
