/*
 * Sends a nickname change to the server and, when the response code is "0", saves the returned
 * login data, shows a toast, dispatches app event 45 and reports success to the caller. The raw
 * response passes through ParamUtils.encrypt and is parsed into LoginResponseInfo before the code
 * is checked. Any other response shows the server message or a fallback string and reports
 * failure.
 */
package com.pelraria.busniess.login.model

import com.pelraria.business.AppContext
import com.pelraria.business.ParseUtils
import com.pelraria.business.ServerUrls
import com.pelraria.business.app.event.AppActionManager
import com.pelraria.business.common.toast.ToastUtils
import com.pelraria.business.http.HttpClient
import com.pelraria.business.http.RequestCallback
import com.pelraria.business.util.ParamUtils
import com.pelraria.busniess.login.bean.LoginResponseInfo
import com.pelraria.lib.common.utils.JsonUtils
import com.xiaoxian.guardian.everyday.R

import java.util.HashMap

class NicknameModel : BaseLoginModel() {

    /**
     * Saving is skipped when the response carries no data, but updateNickname still shows the
     * success toast, dispatches the event and notifies the caller.
     */
    private fun applyInfo(info: LoginResponseInfo, type: Int) {
        if (info.data == null) return
        super.saveLogin(AppContext.getContext(), info, type, false)
    }

    fun updateNickname(nickName: String, type: Int, callback: RequestCallback?) {
        val params = HashMap<String, String>()
        params["nickname"] = nickName

        HttpClient.post(ServerUrls.updateNicknameUrl, params, object : RequestCallback {
            override fun onSuccess(result: String?) {
                // A blank result, or blank text after conversion, returns without touching
                // callback, so the caller then hears neither onSuccess nor onFailure.
                if (ParseUtils.isBlank(result)) return

                val detail = ParamUtils.encrypt(result)
                if (ParseUtils.isBlank(detail)) return

                val info = JsonUtils.fromJson(detail, LoginResponseInfo::class.java)
                // If info is null, its code is not "0" and its message is null, so the else branch
                // shows the R.string.b4 fallback and reports failure.
                if (info?.code == "0") {
                    applyInfo(info, type)
                    ToastUtils.show("修改成功")
                    AppActionManager.getInstance().dispatch(45)
                    callback?.onSuccess("")
                } else {
                    if (ParseUtils.isNotBlank(info?.message)) {
                        ToastUtils.show(info?.message)
                    } else {
                        ToastUtils.show(R.string.b4)
                    }
                    callback?.onFailure("")
                }
            }

            // On network failure the user sees a toast, and the caller hears of the failure.
            override fun onFailure(error: String?) {
                ToastUtils.show(R.string.b4)
                callback?.onFailure("")
            }
        })
    }
}
