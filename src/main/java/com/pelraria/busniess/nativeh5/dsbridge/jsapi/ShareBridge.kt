/*
 * Handles the sharing calls from the JS bridge, and the class holds no state between calls.
 * saveAndShareImage writes a base64 image to a file and shares it as type 2, and shareWebpage
 * builds type 3 ShareParams for ShareManager.shareLink. requestShareLink asks InviteShare for an
 * invite URL and answers later through ShareUrlCallback, which completes the JsCallback with a
 * JSON payload. prepareShareImage does nothing. Each call creates its own ShareManager and
 * ShareParams.
 */
package com.pelraria.busniess.nativeh5.dsbridge.jsapi

import android.app.Activity
import com.pelraria.business.ParseUtils
import com.pelraria.business.common.toast.ToastUtils
import com.pelraria.business.share.ShareManager
import com.pelraria.business.share.ShareParams
import com.pelraria.busniess.ktccy.api.InviteShare
import com.pelraria.busniess.nativeh5.dsbridge.JsCallback
import com.pelraria.lib.common.utils.BitmapUtils
import com.pelraria.lib.common.utils.FileUtils
import com.xiaoxian.guardian.everyday.R
import org.json.JSONObject
import java.io.File

/**
 * 分享相关 JS API（保存并分享图片、图片分享、分享邀请链接、分享网页）
 */
class ShareBridge {

    /**
     * 保存Base64图片并分享
     */
    fun saveAndShareImage(obj: JSONObject, activity: Activity) {
        // optString returns "" for absent keys, so a missing field becomes blank and is caught by
        // the check below.
        val base64 = obj.optString("imageDataBase64")
        val suffix = obj.optString("fileType")
        val platform = obj.optString("platform")

        if (ParseUtils.isBlank(platform) || ParseUtils.isBlank(base64) || ParseUtils.isBlank(suffix)) {
            ToastUtils.show(R.string.f_)
            return
        }
        // A suffix containing a slash, a backslash or a NUL character is refused with the same
        // toast as a missing field.
        if (suffix.contains('/') || suffix.contains('\\') || suffix.contains('\u0000')) {
            ToastUtils.show(R.string.f_)
            return
        }

        // For example, suffix "png" gives "ddsh_<current millis>.png", so each save gets a new
        // name.
        val fileName = "ddsh_" + System.currentTimeMillis() + "." + suffix
        val savePath = FileUtils.saveBase64(base64, fileName)
        // A blank path means FileUtils could not write the decoded data.
        if (ParseUtils.isBlank(savePath)) {
            ToastUtils.show(R.string.f_)
        } else {
            val image = File(savePath)
            if (!image.exists()) {
                ToastUtils.show(R.string.f_)
                return
            }
            val shareManager = ShareManager()
            val shareParams = ShareParams()
            shareParams.setImage(image)
            // Image shares use type 2 here, while shareWebpage uses type 3.
            shareParams.setType(2)
            shareManager.share(activity, shareParams, platform)
        }
    }

    /**
     * 图片分享（空实现）
     */
    fun prepareShareImage(obj: JSONObject, activity: Activity, jsBridgeHandler: JsBridgeHandler) {
    }

    /**
     * 拉取邀请分享链接
     */
    fun requestShareLink(obj: JSONObject, jsBridgeHandler: JsBridgeHandler, callback: JsCallback<*>?) {
        val callbackName = jsBridgeHandler.getCallbackName(obj)
        // If the callback name is blank or params are null, the call returns without ever
        // answering JS.
        if (ParseUtils.isBlank(callbackName)) {
            return
        }
        val params = jsBridgeHandler.getParams(obj)
        if (params == null) {
            return
        }
        // The defaults "101" and "ddsh" apply when the keys are absent from params.
        val from = params.optString("from", "101")
        val qid = params.optString("qid", "ddsh")

        // The answer is asynchronous: JS hears back only if InviteShare later calls onUrlReady.
        InviteShare().shareInvite(from, qid, ShareUrlCallback(callback, jsBridgeHandler, callbackName))
    }

    /**
     * 分享网页
     */
    fun shareWebpage(obj: JSONObject, activity: Activity) {
        val webpageUrl = obj.optString("webpageUrl")
        val title = obj.optString("title")
        val description = obj.optString("description")
        val platform = obj.optString("platform")
        val shareThumbBase64 = obj.optString("shareThumb")
        val params = ShareParams()
        params.setType(3)
        params.setWebpageUrl(webpageUrl)
        params.setTitle(title)
        params.setDescription(description)
        // The thumbnail base64 is decoded to a Bitmap and re-encoded through BitmapUtils before it
        // is attached.
        params.setThumb(BitmapUtils.encode(BitmapUtils.decode(shareThumbBase64)))
        ShareManager().shareLink(activity, params, platform)
    }

    /**
     * Holds the callback, the bridge handler and the JS function name, so the delayed URL reaches
     * the function that asked for it.
     */
    private class ShareUrlCallback(
        private val callback: JsCallback<*>?,
        private val jsBridgeHandler: JsBridgeHandler,
        private val callbackName: String
    ) : InviteShare.UrlCallback {

        override fun onUrlReady(url: String) {
            val res = JSONObject()
            res.put("url", url)
            if (callback != null) {
                // The url is wrapped by JSONObject, which escapes it, so url x gives {"url":"x"}
                // passed to buildJsCallback.
                callback.complete(jsBridgeHandler.buildJsCallback(callbackName, res.toString()))
            }
        }
    }
}
