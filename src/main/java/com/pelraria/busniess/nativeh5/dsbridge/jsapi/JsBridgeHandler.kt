/*
 * Exposes native Android features to H5 pages through @JavascriptInterface methods that each take
 * a JSON request and, in most cases, a JsCallback. Many handlers read a "callback" name and a
 * nested "params" object from the request and do the native work. They then pass a
 * "javascript:name(json)" string, built by buildJsCallback, to JsCallback.complete. State is tied
 * to the one hosting Activity: a lazily created loading dialog, a URL remembered for half a
 * second, a login listener holder, and the image picker waiting for a result. The host must
 * forward onActivityResult so that a picked image reaches its pending picker. Common requests run
 * on a ThreadUtils worker, while WeChat login and image loads answer through the nested callback
 * classes.
 */
package com.pelraria.busniess.nativeh5.dsbridge.jsapi

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.webkit.JavascriptInterface
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension
import com.pelraria.business.AppContext
import com.pelraria.business.ParseUtils
import com.pelraria.business.app.account.bean.LoginInfo
import com.pelraria.business.app.account.manager.AccountSession
import com.pelraria.business.app.base.BaseActivity
import com.pelraria.business.app.listener.LoginCallbackHolder
import com.pelraria.business.app.device.UserSession
import com.pelraria.business.common.storage.preference.PreferenceUtil
import com.pelraria.business.common.toast.ToastUtils
import com.pelraria.business.common.view.dialog.ProgressDialog
import com.pelraria.business.common.view.dialog.ToastDialogFactory
import com.pelraria.business.update.manager.UpdateManager
import com.pelraria.lib.common.utils.FileUtils
import com.pelraria.business.share.WeChatManager
import com.pelraria.busniess.ktccy.activity.MainActivity
import com.pelraria.busniess.ktccy.utils.PermissionHelper
import com.pelraria.busniess.login.callback.LoginCallback
import com.pelraria.busniess.login.auth.WeChatAuthManager
import com.pelraria.busniess.login.util.ActivityHelper
import com.pelraria.busniess.nativeh5.dsbridge.JsCallback
import com.pelraria.busniess.nativeh5.helper.H5RequestDispatcher
import com.pelraria.busniess.nativeh5.helper.JsCallback as RequestCallback
import com.pelraria.busniess.nativeh5.util.H5CacheUtils
import com.pelraria.busniess.nativeh5.util.H5Navigator
import com.pelraria.busniess.pay.PayDialogFragment
import com.pelraria.busniess.pay.PayH5Activity
import com.pelraria.busniess.polling.helper.PollingHelper
import com.pelraria.common.init.DebugConfig
import com.pelraria.common.util.AppInstallChecker
import com.pelraria.lib.common.image.ImageLoader
import com.pelraria.lib.common.utils.BitmapUtils
import com.pelraria.lib.common.utils.ClipboardUtils
import com.pelraria.lib.common.utils.JsonUtils
import com.pelraria.lib.common.utils.MainHandlerHolder
import com.pelraria.lib.common.utils.StatusBarUtils
import com.pelraria.lib.common.utils.ThreadUtils
import com.xm.xmcommon.business.encrypt.Encryptor
import com.xiaoxian.guardian.everyday.R
import org.json.JSONException
import org.json.JSONObject

/**
 * JavaScript Bridge 处理器
 * 处理 H5 页面通过 JavaScript Bridge 发起的原生功能调用
 */
class JsBridgeHandler(
    private val activity: Activity
) {

    /**
     * Created on the first showLoading and set back to null by hideLoading after dismissing, so a
     * show that follows a hide builds a new dialog.
     */
    private var loadingDialog: ProgressDialog? = null
    private var loginListener: LoginCallbackHolder? = null
    /**
     * Holds the URL of the latest openH5Page call for 500 ms, so a repeat of the same URL in that
     * window is dropped.
     */
    private var lastOpenedUrl: String? = null
    /**
     * Picker started by selectImageFromSystem and fed by onActivityResult. Only one is kept, so a
     * new request replaces one still waiting.
     */
    private var pendingImagePicker: ImagePicker? = null

    /**
     * 构建 JavaScript 回调字符串
     */
    fun buildJsCallback(callbackName: String, jsonStr: String?): String {
        // jsonStr is inserted verbatim and must already be valid JSON or a JS expression. For
        // example, "cb" with {"a":1} gives javascript:cb({"a":1}), "" gives javascript:cb() and
        // null gives javascript:cb(null).
        return "javascript:$callbackName($jsonStr)"
    }

    /**
     * 从 JSONObject 获取回调名称
     */
    fun getCallbackName(jsonObject: JSONObject): String {
        // Gives an empty string when the key is absent, which callers test with ParseUtils.isBlank
        // before doing any work.
        return jsonObject.optString("callback", "")
    }

    /**
     * 解析公共请求参数
     */
    fun getParams(jsonObject: JSONObject): JSONObject? {
        // Null when "params" is missing or not an object, and handlers then skip their work
        // through ?.let.
        return jsonObject.optJSONObject("params")
    }

    /**
     * 提交公共请求
     */
    private fun postCommonRequest(requestType: Int, enableProgress: Boolean,
        jsonObject: JSONObject, jsCallback: JsCallback<String>?
    ) {
        // The whole request object is handed over, and the runnable picks out "params" and
        // "callback" itself on the worker thread.
        ThreadUtils.execute(CommonRequestRunnable(requestType, jsonObject, jsCallback))
    }

    /**
     * 打开 H5 页面
     */
    private fun openH5Page(params: JSONObject, showTitle: Boolean, defaultBack: Boolean) {
        val url = params.optString("url")
        if (ParseUtils.isBlank(url)) {
            return
        }
        // 避免快速连续请求
        if (!TextUtils.isEmpty(lastOpenedUrl) && lastOpenedUrl == url) {
            return
        }
        // Setting the URL and clearing it 500 ms later on the main handler means a second tap on
        // the same URL within half a second is ignored. A different URL still opens at once.
        lastOpenedUrl = url
        MainHandlerHolder.getHandler().postDelayed({ lastOpenedUrl = null }, 500L)

        // showTitle picks the titled or untitled page, and defaultBack is used only by the
        // untitled one.
        if (showTitle) {
            H5Navigator.openUrl(activity, url)
        } else {
            H5Navigator.openUrlNoTitle(activity, url, defaultBack)
        }
    }

    /**
     * 显示加载中对话框
     */
    private fun showLoading() {
        if (isActivityDestroyed()) {
            return
        }
        // The cached dialog is reused, so repeated showLoading calls still show a single dialog.
        if (loadingDialog == null) {
            loadingDialog = ToastDialogFactory.createIconToast(activity)
        }
        loadingDialog?.setCancelable(true)
        if (loadingDialog?.isShowing == false) {
            loadingDialog?.show()
        }
    }

    /**
     * 隐藏加载中对话框
     */
    private fun hideLoading() {
        if (isActivityDestroyed()) {
            return
        }
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                // The field is reset only when the dialog was showing, so a created but hidden
                // dialog stays cached.
                loadingDialog = null
            }
        }
    }

    /**
     * 启动微信 APP
     */
    private fun openWechat() {
        val wechatManager = WeChatManager.getInstance(activity)
        if (wechatManager.isWeChatInstalled()) {
            try {
                // Starts the WeChat launcher activity by explicit component in a new task. If
                // starting fails, control falls through to the same toast shown when WeChat is not
                // installed.
                val intent = Intent(Intent.ACTION_MAIN)
                val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.component = cmp
                activity.startActivity(intent)
                return
            } catch (e: Exception) {
                // ignore
            }
        }
        ToastUtils.show(R.string.e3)
    }

    /**
     * Activity 是否已销毁
     */
    private fun isActivityDestroyed(): Boolean {
        // Activity.isDestroyed exists only from API 17, so older devices rely on isFinishing
        // alone.
        return activity.isFinishing ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed)
    }

    /**
     * 清除登录监听器
     */
    fun clearLoginListener() {
        loginListener = null
    }

    /**
     * 处理 Activity 结果
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results with request code 2, RESULT_OK and non-null data reach the pending picker,
        // and any other result leaves it in place.
        if (data == null || resultCode != Activity.RESULT_OK || requestCode != 2) {
            return
        }
        pendingImagePicker?.onImagePicked(data)
    }

    /**
     * 公共请求 Runnable
     */
    private class CommonRequestRunnable(
        private val requestType: Int,
        private val params: JSONObject,
        private val jsCallback: JsCallback<String>?
    ) : Runnable {
        override fun run() {
            // The "params" value is sent as a string together with the callback name. Whatever the
            // dispatcher returns is passed to jsCallback unchanged.
            H5RequestDispatcher.sendRequest(
                requestType,
                params.optString("params"),
                params.optString("callback"),
                object : RequestCallback {
                    override fun invoke(json: String?) {
                        jsCallback?.complete(json)
                    }
                }
            )
        }
    }

    /**
     * Base64 图片加载目标
     */
    private class Base64ImageTarget(
        private val callbackName: String?,
        private val jsCallback: JsCallback<String>?
    ) : com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

        override fun onLoadCleared(placeholder: Drawable?) {
        }

        /**
         * Runs once the bitmap has loaded asynchronously. A non-empty encoding produces
         * name({"img":"..."}) and an empty one produces name(). An exception is printed, and in
         * that case the page gets no call.
         */
        override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.animation.GlideAnimation<in Bitmap>?) {
            try {
                val imgBase64 = BitmapUtils.toBase64(resource)
                if (!TextUtils.isEmpty(imgBase64)) {
                    jsCallback?.complete("javascript:$callbackName({\"img\":\"$imgBase64\"})")
                } else {
                    jsCallback?.complete("javascript:$callbackName()")
                }
            } catch (e: Exception) {
                ThrowableExtension.printStackTrace(e)
            }
        }
    }

    /**
     * 微信登录回调
     */
    private class WechatLoginCallback(
        private val callbackName: String?,
        private val jsCallback: JsCallback<String>?
    ) : LoginCallback {

        /**
         * JSONObject.put with a null value removes the key, so absent login fields are simply left
         * out of the reply. The reply is sent only when a callback name is present.
         */
        override fun onSuccess(loginInfo: LoginInfo) {
            val returnJson = JSONObject()
            try {
                returnJson.put("nick", loginInfo.nickname)
                returnJson.put("headpic", loginInfo.figureurl)
                returnJson.put("openId", loginInfo.openId)
                returnJson.put("unionID", loginInfo.unionid)
                if (!TextUtils.isEmpty(callbackName)) {
                    jsCallback?.complete("javascript:$callbackName($returnJson)")
                }
            } catch (e: JSONException) {
                ThrowableExtension.printStackTrace(e)
            }
        }

        /**
         * On failure the page receives no call at all.
         */
        override fun onFailure(platform: Int, code: Int, msg: String?) {
            // 登录失败
        }
    }

    // ==================== JavaScript 接口方法 ====================

    @JavascriptInterface
    fun goBatteryOptimized(jsonObject: JSONObject?, jsCallback: JsCallback<String>?) {
        // 请求忽略电池优化
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runs only on API 23 and above and does nothing on older devices. It shows a toast
            // when the app is already exempt and otherwise asks for the exemption.
            val permissionHelper = PermissionHelper.getInstance()
            if (permissionHelper.isIgnoringBatteryOptimizations(activity)) {
                ToastUtils.show("已加入白名单")
            } else {
                permissionHelper.requestIgnoreBatteryOptimizations(activity)
            }
        }
    }

    @JavascriptInterface
    fun goAppStartManager(jsonObject: JSONObject?, jsCallback: JsCallback<String>?) {
        // 请求自启或后台运行
        PermissionHelper.openAutoStartSettings(activity)
    }

    @JavascriptInterface
    fun alert(jsonObject: JSONObject?, jsCallback: JsCallback<String>?) {
        // 显示提示消息
        jsonObject?.let { json ->
            val params = getParams(json)
            params?.let {
                // A blank message is dropped without a toast.
                val msg = it.optString("msg")
                if (ParseUtils.isNotBlank(msg)) {
                    ToastUtils.show(msg)
                }
            }
        }
    }

    @JavascriptInterface
    fun bindWechatWithAuthorizationInfo(jsonObject: JSONObject?, jsCallback: JsCallback<String>?) {
        // 微信授权并回传授权信息
        val callbackName = jsonObject?.optString("callback")
        // optString returns "" for a missing key, never null, so this check skips only a null
        // request. Authentication still starts with an empty name, and WechatLoginCallback then
        // sends no reply.
        if (callbackName != null) {
            WeChatAuthManager.getInstance().authenticate(WechatLoginCallback(callbackName, jsCallback))
        }
    }

    @JavascriptInterface
    fun changeStatusBarTextColor(jsonObject: JSONObject?, jsCallback: JsCallback<String>?) {
        // 修改状态栏文字颜色
        jsonObject?.let { json ->
            val params = getParams(json)
            params?.let {
                try {
                    // getString throws when "type" is missing, and the exception is caught below.
                    // The flag passed on is true only for the exact string "1".
                    val type = it.getString("type") ?: return
                    StatusBarUtils.setStatusBarTextColor(activity, "1" == type)
                } catch (e: Exception) {
                    ThrowableExtension.printStackTrace(e)
                }
            }
        }
    }

    @JavascriptInterface
    fun chekcUpdateApp(jsonObject: JSONObject?, jsCallback: JsCallback<String>?) {
        // 检查应用更新
        UpdateManager.getInstance().checkUpdateWithMode(activity, 1)
    }

    @JavascriptInterface
    fun commonRequest(jsonObject: JSONObject?, jsCallback: JsCallback<String>?) {
        // 提交公共请求
        jsonObject?.let {
            // Every call from this entry point uses request type 2.
            val needLoading = it.optBoolean("needDecrypt", false)
            postCommonRequest(2, needLoading, it, jsCallback)
        }
    }

    @JavascriptInterface
    fun copytoClipboard(jsonObject: JSONObject?) {
        // 复制到剪贴板
        jsonObject?.let { json ->
            val params = getParams(json)
            params?.let {
                // Blank content returns without copying, and the toast appears only when the copy
                // reports success.
                val content = it.optString("content")
                if (ParseUtils.isBlank(content)) {
                    return
                }
                if (ClipboardUtils.copy(AppContext.getContext(), content)) {
                    ToastUtils.show(R.string.bm)
                }
            }
        }
    }

    @JavascriptInterface
    fun getAccountInfo(jsonObject: JSONObject?, jsCallback: JsCallback<String>) {
        // 获取账户信息
        jsonObject?.let { json ->
            val callbackName = getCallbackName(json)
            if (ParseUtils.isBlank(callbackName)) {
                return
            }
            val accountSession = AccountSession.getInstance(AppContext.getApplication())
            val accountInfo = accountSession.getAccountInfo()
            // A non-blank server_data is parsed as a JSON object and extended with the current
            // platform and have_invited. Otherwise the whole account object is serialised. A
            // server_data that is not a JSON object makes JSONObject throw JSONException out of
            // this method.
            val serverData = accountInfo.server_data
            val result = if (ParseUtils.isNotBlank(serverData)) {
                val resultJson = JSONObject(serverData)
                resultJson.put("mIntCurPlatform", accountSession.getCurPlatform())
                resultJson.put("have_invited", accountInfo.have_invited)
                resultJson.toString()
            } else {
                // When serialisation gives null, the empty fallback makes the page receive
                // javascript:name().
                JsonUtils.toJson(accountInfo) ?: ""
            }
            jsCallback.complete(buildJsCallback(callbackName, result))
        }
    }

    @JavascriptInterface
    fun getBase64Img(jsonObject: JSONObject?, jsCallback: JsCallback<String>?) {
        // 获取图片的 Base64
        jsonObject?.let { json ->
            val callbackName = json.optString("callback")
            // The callback name is not checked here. The reply comes later from Base64ImageTarget
            // once the image has loaded.
            json.optJSONObject("params")?.let { params ->
                val url = params.optString("url")
                ImageLoader.loadBitmap(
                    activity,
                    url,
                    Base64ImageTarget(callbackName, jsCallback)
                )
            }
        }
    }

    @JavascriptInterface
    fun getCommonParams(jsonObject: JSONObject?, jsCallback: JsCallback<String>?) {
        // 获取公共参数
        jsonObject?.let { json ->
            val callbackName = getCallbackName(json)
            if (ParseUtils.isBlank(callbackName)) {
                return
            }
            // Works on a copy, so the keys added below stay out of the map returned by
            // UserSession.getCommonParams.
            val params = HashMap(UserSession.getCommonParams())
            params["isDebug"] = DebugConfig.getDebugFlag()
            // "0" when verify-code is disabled, "1" otherwise.
            params["isVerifyCode"] = if (PollingHelper.isVerifyCodeDisabled()) "0" else "1"

            // 添加顶部安全区域
            if (StatusBarUtils.getInstance().hasTopInset(activity.window)) {
                val topInset: Int = StatusBarUtils.getInstance().getTopInset(activity.window)
                // Integer arithmetic scales the inset to two thirds and truncates, so 72 gives
                // "48" and 100 gives "66".
                params["topinset"] = (topInset * 2 / 3).toString()
            } else {
                params["topinset"] = "0"
            }
            val jsonStr = JsonUtils.toJson(params)
            jsCallback?.complete(buildJsCallback(callbackName, jsonStr))
        }
    }

    @JavascriptInterface
    fun getEncryptCommonParams(jsonObject: JSONObject?, jsCallback: JsCallback<String>?) {
        // 获取加密后的公共参数
        jsonObject?.let { json ->
            val callbackName = getCallbackName(json)
            if (ParseUtils.isBlank(callbackName)) {
                return
            }
            // No copy is made here, so "lt" is written into the map that getCommonParams returns.
            // A missing token becomes "". The reply has the shape {"params": <encrypted data>}.
            val params = UserSession.getCommonParams()
            val accountSession = AccountSession.getInstance(AppContext.getContext())
            params["lt"] = accountSession.getLoginToken() ?: ""
            val encryptData = Encryptor.encrypt(params)
            val resultJson = JSONObject()
            resultJson.put("params", encryptData)
            jsCallback?.complete(buildJsCallback(callbackName, resultJson.toString()))
        }
    }

    @JavascriptInterface
    fun getOrderInfo(jsonObject: JSONObject?, jsCallback: JsCallback<String>?) {
        // 获取订单信息
        if (jsonObject != null && activity is PayH5Activity) {
            getParams(jsonObject)?.let { params ->
                val orderId = params.optString("orderId", "")
                val payType = params.optString("payType", "")
                activity.setOrderInfo(orderId, payType)

                val callbackName = getCallbackName(jsonObject)
                if (ParseUtils.isBlank(callbackName)) {
                    return
                }
                val resultJson = JSONObject()
                jsCallback?.complete(buildJsCallback(callbackName, resultJson.toString()))
            }
        }
    }

    @JavascriptInterface
    fun getPollingData(jsonObject: JSONObject?, jsCallback: JsCallback<String>?) {
        // 获取轮询数据
        jsonObject?.let { json ->
            val callbackName = getCallbackName(json)
            // No blank-callback check is done here. The stored "polling_all" text is inserted raw,
            // so a missing value gives javascript:name().
            val pollingData = PreferenceUtil.getString("polling_all", "")
            jsCallback?.complete(buildJsCallback(callbackName, pollingData))
        }
    }

    @JavascriptInterface
    fun getQRInviteStr(jsonObject: JSONObject?, jsCallback: JsCallback<String>?) {
        // 请求分享链接
        jsonObject?.let {
            ShareBridge().requestShareLink(it, this, jsCallback)
        }
    }

    @JavascriptInterface
    fun getTinkerPatchTime(jsonObject: JSONObject?, jsCallback: JsCallback<String>?) {
        // 获取补丁包信息
        jsonObject?.let {
            val callbackName = it.optString("callback")
            // The fixed JSON text is wrapped in single quotes, so the page receives a string that
            // it must parse, not an object.
            val result = String.format(
                "{\"versionName\":\"%s\", \"patchTime\":\"%s\",\"fullVersionName\":\"%s\"}",
                "1.0.0",
                "0",
                "1.0.0.0"
            )
            jsCallback?.complete("javascript:$callbackName('$result')")
        }
    }

    @JavascriptInterface
    fun goRoot(jsonObject: JSONObject?, jsCallback: JsCallback<String>?) {
        // 回到首页
        H5Navigator.openMainWithFlag(activity, false)
    }

    @JavascriptInterface
    fun goToViewLogin(jsonObject: JSONObject?) {
        // 退出登录并回到主页
        AccountSession.getInstance(activity).logout()
        // Logout finishes before MainActivity is started. No intent flags are set, so the current
        // activity is not closed by this call.
        activity.startActivity(Intent(activity, MainActivity::class.java))
    }

    @JavascriptInterface
    fun goback(jsonObject: JSONObject?, jsCallback: JsCallback<String>?) {
        // 返回/关闭
        if (activity is MainActivity) {
            ActivityHelper.finishActivity(activity)
        } else {
            activity.finish()
        }
    }

    /**
     * The no-argument call resolves to the private hideLoading overload, not back to this method.
     * showLoading and openWechat below work the same way.
     */
    @JavascriptInterface
    fun hideLoading(jsonObject: JSONObject?, jsCallback: JsCallback<String>?) {
        // 隐藏加载中
        hideLoading()
    }

    @JavascriptInterface
    fun inviteFriend(jsonObject: JSONObject?, jsCallback: JsCallback<String>?) {
        // 获取邀请好友信息
        jsonObject?.let { json ->
            getParams(json)?.let { params ->
                ShareBridge().prepareShareImage(params, activity, this)
            }
        }
    }

    @JavascriptInterface
    fun isInstalledWechat(jsonObject: JSONObject?, jsCallback: JsCallback<String>?) {
        // 检查是否安装微信
        jsonObject?.let { json ->
            val callbackName = getCallbackName(json)
            if (ParseUtils.isBlank(callbackName)) {
                return
            }
            val resultJson = JSONObject()
            val wechatManager = WeChatManager.getInstance(AppContext.getContext())
            // "0" is sent when WeChat is installed and "1" when it is not.
            resultJson.put("isInstall", if (wechatManager.isWeChatInstalled()) "0" else "1")
            jsCallback?.complete(buildJsCallback(callbackName, resultJson.toString()))
        }
    }

    @JavascriptInterface
    fun nativeCache(jsonObject: JSONObject?, jsCallback: JsCallback<String>?) {
        // H5 缓存操作
        jsonObject?.let { json ->
            val callbackName = getCallbackName(json)
            if (ParseUtils.isBlank(callbackName)) {
                return
            }
            getParams(json)?.let { params ->
                val key = params.optString("key")
                if (ParseUtils.isBlank(key)) {
                    return
                }
                val action = params.optString("action", "")
                // Any other action value is ignored. Only a read replies to the page, yet a
                // callback name and key are required for every action.
                when (action) {
                    "1" -> {
                        // 保存缓存
                        val cacheValue = params.optString("value")
                        H5CacheUtils.saveCache(key, cacheValue)
                    }
                    "2" -> {
                        // 读取缓存
                        val cachedValue = H5CacheUtils.loadCacheJson(key)
                        jsCallback?.complete(buildJsCallback(callbackName, cachedValue))
                    }
                    "3" -> {
                        // 删除缓存
                        H5CacheUtils.removeCache(key)
                    }
                }
            }
        }
    }

    @JavascriptInterface
    fun openPage(jsonObject: JSONObject?, jsCallback: JsCallback<String>?) {
        // 打开指定页面
        jsonObject?.let { json ->
            getParams(json)?.let { params ->
                val pageName = params.optString("pageName", "")
                if (ParseUtils.isBlank(pageName)) {
                    return
                }
                // Page names other than "h5" and "pay" are ignored. Both navigation flags default
                // to true when absent.
                when (pageName) {
                    "h5" -> {
                        val showTitle = params.optBoolean("showNavBar", true)
                        val defaultBack = params.optBoolean("useDefaultBack", true)
                        openH5Page(params, showTitle, defaultBack)
                    }
                    "pay" -> {
                        val url = params.optString("url")
                        if (ParseUtils.isBlank(url)) {
                            return
                        }
                        if (activity.isFinishing || activity.isDestroyed) {
                            return
                        }
                        val fragment = PayDialogFragment()
                            .setPayUrl(url)
                        // The host must extend BaseActivity, because any other Activity makes this
                        // cast throw.
                        fragment.showDialog((activity as BaseActivity).supportFragmentManager)
                    }
                }
            }
        }
    }

    @JavascriptInterface
    fun openQQGroup(jsonObject: JSONObject?, jsCallback: JsCallback<String>?) {
        // 打开QQ群
        jsonObject?.optJSONObject("params")?.let { params ->
            val groupKey = params.optString("android_key")
            // When the group cannot be opened, a fixed number is copied and a toast tells the user
            // instead.
            val installed = AppInstallChecker.openQQGroup(activity, groupKey)
            if (!installed) {
                // QQ 群号
                ClipboardUtils.copy(activity, "123456789")
                ToastUtils.show("已复制成功，请加入QQ群联系客服")
            }
        }
    }

    @JavascriptInterface
    fun openWechat(jsonObject: JSONObject?, jsCallback: JsCallback<String>?) {
        // 打开微信
        openWechat()
    }

    @JavascriptInterface
    fun saveBase64Img(jsonObject: JSONObject?, jsCallback: JsCallback<String>?) {
        // 保存 Base64 图片
        jsonObject?.optJSONObject("params")?.let { params ->
            val imageDataBase64 = params.optString("imageDataBase64")
            val fileType = params.optString("fileType")
            if (TextUtils.isEmpty(imageDataBase64) || TextUtils.isEmpty(fileType)) {
                return
            }
            // The name combines the current time in milliseconds with the extension sent by the
            // page, so a time of 12345 and fileType "png" gives ccy_12345.png.
            val fileName = "ccy_${System.currentTimeMillis()}.$fileType"
            FileUtils.saveBase64(imageDataBase64, fileName)
        }
    }

    @JavascriptInterface
    fun selectImageFromSystem(jsonObject: JSONObject?, jsCallback: JsCallback<String>?) {
        // 从系统选择图片
        jsonObject?.let { json ->
            val callbackName = getCallbackName(json)
            if (ParseUtils.isBlank(callbackName)) {
                return
            }
            // No picker is created without a JsCallback, and a new request replaces any picker
            // still waiting for a result.
            if (jsCallback != null) {
                pendingImagePicker = ImagePicker(activity, callbackName, jsCallback)
                pendingImagePicker?.openImagePicker()
            }
        }
    }

    @JavascriptInterface
    fun shareBase64Img(jsonObject: JSONObject?, jsCallback: JsCallback<String>?) {
        // 保存并分享图片
        jsonObject?.optJSONObject("params")?.let { params ->
            ShareBridge().saveAndShareImage(params, activity)
        }
    }

    @JavascriptInterface
    fun shareCard(jsonObject: JSONObject?, jsCallback: JsCallback<String>?) {
        // 分享卡片
        jsonObject?.optJSONObject("params")?.let { params ->
            ShareBridge().shareWebpage(params, activity)
        }
    }

    @JavascriptInterface
    fun showLoading(jsonObject: JSONObject?, jsCallback: JsCallback<String>?) {
        // 显示加载中
        showLoading()
    }

    @JavascriptInterface
    fun showTeachDialog(jsonObject: JSONObject?, jsCallback: JsCallback<String>?) {
        if (isActivityDestroyed()) {
            return
        }
    }

    @JavascriptInterface
    fun showVisitorDialog(jsonObject: JSONObject?, jsCallback: JsCallback<String>?) {
    }

    @JavascriptInterface
    fun uploadActivityLog(jsonObject: JSONObject?) {
        // 读取活动日志参数
        jsonObject?.let { json ->
            getParams(json)?.let { params ->
                params.optString("actentryid")
                params.optString("actid")
                params.optString("materialid")
                params.optString("type")
                params.optString("entrytype")
                params.optString("subactid", "null")
            }
        }
    }
}
