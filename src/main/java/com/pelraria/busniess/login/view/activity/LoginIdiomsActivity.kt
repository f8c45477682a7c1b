/*
 * Drives an SMS-code login screen: the phone and code fields enable the send and login buttons,
 * and taps on those buttons go to SmsLoginModel, which reports back through onCodeSent, onError
 * and onSuccess. An error code of "20" builds a captcha dialog, at most once per dialog lifetime,
 * and its WebView result sets captchaPassed and captchaRid; captchaRid then goes out with every
 * later login request. An error code of "96" shows a confirm dialog that switches bizType to "1"
 * and resubmits with the phone and code stored at the last login tap. Separately, the activity
 * observes AppActionManager and closes itself on events 12 and 16.
 */
package com.pelraria.busniess.login.view.activity

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.ishumei.sdk.captcha.SmCaptchaWebView
import com.ishumei.smantifraud.SmAntiFraud
import com.prefaceio.tracker.TrackMethodHook
import com.pelraria.business.AppContext
import com.pelraria.business.ParseUtils
import com.pelraria.business.ServerUrls
import com.pelraria.business.app.base.BaseActivity
import com.pelraria.business.app.bean.AccountUpdateRequest
import com.pelraria.business.app.event.AppActionManager
import com.pelraria.business.common.toast.ToastUtils
import com.pelraria.business.common.view.dialog.CommonDialogFactory
import com.pelraria.business.utils.DensityUtil
import com.pelraria.busniess.login.contract.LoginView
import com.pelraria.busniess.login.model.SmsLoginModel
import com.pelraria.busniess.nativeh5.util.H5Navigator
import com.pelraria.lib.common.utils.ScreenUtils
import com.pelraria.lib.common.widget.LineEditText
import com.pelraria.lib.common.widget.SmsCodeTextView
import com.xiaoxian.guardian.everyday.R

import java.util.Observable
import java.util.Observer

/**
 * 手机号登录页面 (LoginIdiomsActivity)
 *
 * 以手机验证码方式登录/注册的界面。
 * 用户可以输入手机号、短信验证码进行登录。
 */
class LoginIdiomsActivity : BaseActivity(), View.OnClickListener, LoginView, Observer {

    // ======================== 成员变量 ========================

    /** 登录业务 Presenter */
    private var loginModel: SmsLoginModel? = null

    /** 当前输入的手机号 */
    private var phone: String? = null

    /** 当前输入的短信验证码 */
    private var code: String? = null

    /** 验证码校验通过后返回的 rid */
    private var captchaRid: String? = null

    /** 数美验证码 WebView */
    private var captchaWebView: SmCaptchaWebView? = null

    /** 数美验证码弹窗 */
    private var captchaDialog: Dialog? = null

    /** 验证码弹窗的容器 */
    private var captchaContainer: RelativeLayout? = null

    /** 验证码是否校验通过 */
    private var captchaPassed = false

    /** 正在发送短信验证码标识 */
    private var sending = false

    /** 登录业务类型，确认弹窗后置为 "1" */
    private var bizType = "0"

    /** 短信发送回调返回的场景标识 */
    private var scene = "login"

    // ======================== 用户协议/隐私政策 Span ========================

    /** 用户协议链接 Span（点击跳转至协议页面） */
    private val agreementSpan = object : ClickableSpan() {
        // After opening the agreement page, the highlight is made transparent so the tapped span
        // isn't left tinted.
        override fun onClick(widget: View) {
            H5Navigator.openUrlNoTitle(context, ServerUrls.agreementUrl, false)
            clearHighlight(widget as TextView?)
        }

        override fun updateDrawState(ds: TextPaint) {
            // Calling super first lets the base span apply its default link color and underline,
            // which applyLinkStyle then overrides.
            super.updateDrawState(ds)
            applyLinkStyle(ds)
        }
    }

    /** 隐私政策链接 Span（点击跳转至隐私协议页面） */
    private val privacySpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            H5Navigator.openUrlNoTitle(context, ServerUrls.privacyUrl, false)
            clearHighlight(widget as TextView?)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            applyLinkStyle(ds)
        }
    }

    /**
     * 设置链接文字的样式（颜色、无下划线、无阴影）
     */
    private fun applyLinkStyle(paint: TextPaint) {
        paint.color = resources.getColor(R.color.ax)
        paint.isUnderlineText = false
        paint.clearShadowLayer()
    }

    /**
     * 清除文本控件的高亮颜色
     */
    private fun clearHighlight(textView: TextView?) {
        textView?.highlightColor = Color.TRANSPARENT
    }

    // ======================== 生命周期 ========================

    override fun onCreate(savedInstanceState: Bundle?) {
        // The model gets the application context and this activity as its LoginView, so its
        // results arrive through onCodeSent, onError and onSuccess.
        super.onCreate(savedInstanceState)
        loginModel = SmsLoginModel(AppContext.getContext(), this)
        setContentView(R.layout.a7)
        initViews()
        // This registration is paired with deleteObserver in onDestroy; while it stands, update
        // can finish the page.
        AppActionManager.getInstance().addObserver(this)
    }

    override fun onDestroy() {
        // The code button's countdown is stopped and any open captcha dialog is closed before the
        // base teardown runs.
        findViewById<SmsCodeTextView>(R.id.m1).cancelCountDown()
        dismissCaptchaDialog()
        super.onDestroy()
        // Detaching the model callback and the observer undoes the setup made in onCreate.
        loginModel?.clearCallback()
        AppActionManager.getInstance().deleteObserver(this)
    }

    override fun isStatusBarEnabled(): Boolean = true

    override fun isTranslucent(): Boolean = true

    // ======================== 初始化 UI ========================

    /**
     * 初始化所有 View 控件
     * - 设置用户协议/隐私政策富文本
     * - 绑定点击事件（关闭、发送验证码、登录按钮、清除按钮）
     * - 监听输入框内容变化，控制按钮可点击状态
     */
    private fun initViews() {
        // 设置协议/隐私文本的超链接
        val tvAgreement = findViewById<TextView>(R.id.tv_login_agreement)
        // Index 15 is the joining character between the two titles, so the agreement span covers 7
        // up to 15 exclusive and the privacy span runs from 16 to the end (length 20); changing
        // this sentence means recomputing both offsets.
        val ssb = SpannableString("登录注册即同意多多守护用户协议和隐私政策")
        ssb.setSpan(agreementSpan, 7, 15, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        ssb.setSpan(privacySpan, 16, ssb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        tvAgreement.setTextColor(tvAgreement.resources.getColor(R.color.b1))
        tvAgreement.text = ssb
        // LinkMovementMethod routes taps to the spans' onClick; without it the links would be
        // drawn but would not respond.
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()

        // 绑定点击事件
        findViewById<ImageView>(R.id.em).setOnClickListener(this)
        // All four views share this activity's onClick, which dispatches on the view id.
        findViewById<SmsCodeTextView>(R.id.m1).setOnClickListener(this)
        findViewById<TextView>(R.id.lh).setOnClickListener(this)
        findViewById<ImageView>(R.id.ek).setOnClickListener(this)

        // ---- 手机号输入框变化监听 ----
        // 规则：
        //   - 输入框有内容时显示清除按钮（iv_clear_input_num）
        //   - 手机号为 11 位且未在倒计时时，启用发送验证码按钮
        //   - 否则禁用按钮
        val edPhone = findViewById<LineEditText>(R.id.ed_phone)
        edPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // This runs on every edit, and it counts characters rather than digits: with 10
            // characters the send button stays disabled, the 11th enables it, and a 12th disables
            // it again.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val ivClear = findViewById<ImageView>(R.id.ek)
                ivClear.visibility = if ((s?.length ?: 0) > 0) View.VISIBLE else View.GONE
                // 手机号长度等于 11 位且未在倒计时时可以发送验证码
                if (s != null && s.length == 11 &&
                    !findViewById<SmsCodeTextView>(R.id.m1).isCountingDown()
                ) {
                    if (findViewById<SmsCodeTextView>(R.id.m1) != null) {
                        findViewById<SmsCodeTextView>(R.id.m1).isClickable = true
                        findViewById<SmsCodeTextView>(R.id.m1)
                            .setTextColor(ParseUtils.getColor(R.color.dg))
                        findViewById<SmsCodeTextView>(R.id.m1)
                            .setBackgroundResource(R.drawable.aa)
                    }
                } else {
                    // The button is restyled only when it is currently clickable, so repeated
                    // edits while it is disabled don't reapply the same color and background.
                    if (findViewById<SmsCodeTextView>(R.id.m1).isClickable) {
                        findViewById<SmsCodeTextView>(R.id.m1).isClickable = false
                        findViewById<SmsCodeTextView>(R.id.m1)
                            .setTextColor(ParseUtils.getColor(R.color.b9))
                        findViewById<SmsCodeTextView>(R.id.m1)
                            .setBackgroundResource(R.drawable.aq)
                    }
                }
            }
        })

        // ---- 验证码输入框变化监听 ----
        // 规则：手机号和验证码均有内容时启用登录按钮
        val edCode = findViewById<LineEditText>(R.id.ed_code)
        edCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val loginButton = findViewById<TextView>(R.id.lh)
                val hasCode = (s?.length ?: 0) > 0
                val hasPhone = (findViewById<LineEditText>(R.id.ed_phone).text?.length ?: 0) > 0
                // The login button needs only both fields to be non-empty; the 11-character rule
                // applies to the send button alone.
                if (hasCode && hasPhone) {
                    loginButton.isClickable = true
                    loginButton.setBackgroundResource(R.drawable.ai)
                    loginButton.setTextColor(ParseUtils.getColor(com.sh.sdk.shareinstall.R.color.white))
                } else {
                    loginButton.setBackgroundResource(R.drawable.ao)
                    loginButton.setTextColor(ParseUtils.getColor(R.color.b1))
                    loginButton.isClickable = false
                }
            }
        })
    }

    // ======================== 核心交互方法 ========================

    /**
     * 请求发送短信验证码
     *
     * 调用链路：
     *   1. 校验手机号格式
     *   2. 标记正在发送中（防止重复点击）
     *   3. 调用 Presenter 发送短信
     *   4. 聚焦验证码输入框
     */
    private fun requestSmsCode() {
        // Besides the 11-character gate in the phone watcher, the format is checked again with
        // ParseUtils.isPhoneNumber at tap time.
        val edPhone = findViewById<LineEditText>(R.id.ed_phone)
        val phoneValue = edPhone.text.toString()
        if (!ParseUtils.isPhoneNumber(phoneValue)) {
            ToastUtils.show("请输入正确的手机号")
            return
        }
        // The flag is cleared only by onCodeSent or onError. Until one of them arrives,
        // further taps are ignored.
        if (sending) return
        sending = true
        // The scene is always "login" here, whatever onCodeSent later stores in scene.
        loginModel?.sendSmsCode(phoneValue, "login")
        // 自动聚焦到验证码输入框
        findViewById<LineEditText>(R.id.ed_code).requestFocus()
    }

    /**
     * 退出登录页面并结束当前 Activity
     */
    private fun exitPage() {
        // exitPage is called only from onSuccess; it opens the main screen, clears loading and
        // then finishes.
        H5Navigator.openMain(this)
        hideLoading()
        finish()
    }

    /**
     * 短信发送后更新发送验证码按钮的状态
     */
    private fun resetSmsButton() {
        // Once the countdown starts, the phone watcher's isCountingDown check keeps edits from
        // re-enabling the button.
        findViewById<SmsCodeTextView>(R.id.m1).startCountDown()
        findViewById<SmsCodeTextView>(R.id.m1).setBackgroundResource(R.drawable.aq)
    }

    /**
     * 创建数美验证码弹窗
     *
     * 使用 SmCaptchaWebView 组件，通过 SmOption 初始化配置，
     * 验证通过后的 rid 将在登录请求中传给服务端。
     */
    private fun createCaptchaDialog() {
        captchaDialog = Dialog(this@LoginIdiomsActivity, R.style.h3)
        // 创建 RelativeLayout 容器
        captchaContainer = RelativeLayout(this@LoginIdiomsActivity)

        // 计算验证码 WebView 尺寸（屏幕宽度减去 60dp，比例 300:210）
        val width = ScreenUtils.getScreenWidth(this@LoginIdiomsActivity) - DensityUtil.dp2px(60)
        // For example, on a 1080px screen where 60dp is 180px, width is 900 and height is 900 /
        // 300 * 210 = 630.
        val height = (width.toDouble() / 300.0 * 210.0).toInt()

        captchaWebView = SmCaptchaWebView(this@LoginIdiomsActivity)
        val params = RelativeLayout.LayoutParams(width, height)
        captchaWebView!!.layoutParams = params

        // 验证码加载失败时显示的错误提示（点击可刷新重试）
        val tvError = TextView(this@LoginIdiomsActivity).apply {
            text = getString(R.string.g8)
            setWidth(width)
            setHeight(height)
            textSize = 15f
            gravity = Gravity.CENTER
            visibility = View.GONE
            setBackgroundColor(resources.getColor(R.color.bc))
            setTextColor(resources.getColor(R.color.au))
        }
        // Tapping the error text hides it and reloads the captcha; if loading fails again, onError
        // shows it once more.
        tvError.setOnClickListener { view ->
            TrackMethodHook.onClick(view)
            tvError.visibility = View.GONE
            captchaWebView?.reloadCaptcha()
        }

        // 验证码结果监听（加载就绪、验证成功、验证失败）
        val captchaResultListener = object : SmCaptchaWebView.ResultListener {
            // Every failure shows the same retry text, because statusCode is not inspected.
            override fun onError(statusCode: Int) {
                tvError.visibility = View.VISIBLE
            }

            // After a successful reload this hides the retry text that an earlier onError left
            // visible.
            override fun onReady() {
                if (tvError.visibility == View.VISIBLE) {
                    tvError.visibility = View.GONE
                }
            }

            override fun onSuccess(result: CharSequence, success: Boolean) {
                // captchaPassed follows every result, so a failed attempt resets it to false, but
                // captchaRid keeps the last good value because it is overwritten only on success
                // with a non-empty result.
                captchaPassed = success
                if (success && !TextUtils.isEmpty(result)) {
                    captchaRid = result.toString()
                }
                if (captchaPassed) {
                    // 验证通过后关闭弹窗
                    dismissCaptchaDialog()
                }
            }
        }

        // 弹窗关闭时清理资源，避免泄漏
        captchaDialog?.setOnDismissListener {
            // Nulling captchaWebView here makes the next "20" response rebuild the whole dialog
            // through the null check in onError.
            captchaDialog = null
            // With captchaContainer null, submitLogin takes its plain branch, which always sends
            // the request and shows loading.
            captchaContainer = null
            captchaWebView = null
        }

        // 配置数美组件参数
        val option = SmCaptchaWebView.SmOption().apply {
            setOrganization(getString(R.string.fb))                            // 组织ID
            setAppId(packageName)                                               // 应用包名
            setDeviceId(SmAntiFraud.getDeviceId())                              // 设备ID
        }

        // 初始化 WebView
        captchaWebView?.initWithOption(option, captchaResultListener)
        // 将 WebView 和错误提示添加到容器中，并设置为弹窗内容
        captchaContainer?.removeAllViews()
        // The WebView is added first and the error text second, so the text sits on top at the
        // same size and top-left position.
        captchaContainer?.addView(captchaWebView)
        captchaContainer?.addView(tvError)
        captchaDialog?.setContentView(captchaContainer)
    }

    /**
     * 关闭验证码弹窗
     */
    private fun dismissCaptchaDialog() {
        // Nothing happens when no dialog exists or it is already hidden, so onDestroy and the
        // captcha success path can both call this.
        if (captchaDialog != null && captchaDialog!!.isShowing) {
            captchaDialog!!.dismiss()
        }
    }

    /**
     * 提交登录请求
     *
     * 逻辑：
     *   - 验证码容器可见时：验证码已通过才发起登录，否则提示
     *   - 否则：直接发起登录并显示加载状态
     */
    private fun submitLogin() {
        // These are the phone and code stored at the last login tap, not the fields' current text;
        // submitLogin is reached only from the "96" confirm callback.
        val phoneValue = phone
        val codeValue = code
        // A new RelativeLayout is visible by default, so this branch is taken whenever a captcha
        // dialog has been built and not yet dismissed.
        if (captchaContainer != null && captchaContainer!!.visibility == View.VISIBLE) {
            // 验证码容器可见
            if (captchaPassed) {
                // 验证码验证通过，将 rid + 验证码 发送给服务端校验
                loginModel?.verifyAndLogin(phoneValue, codeValue, captchaRid, bizType)
            } else {
                // On this path no request is sent and no loading is shown.
                ToastUtils.show(R.string.be)
            }
        } else {
            // Unlike the login tap in onClick, loading is shown here after the request has been
            // started.
            loginModel?.verifyAndLogin(phoneValue, codeValue, captchaRid, bizType)
            showLoading(true)
        }
    }

    // ======================== LoginView 回调 ========================

    /**
     * 短信发送成功回调，返回的场景标识非空时更新 scene
     */
    override fun onCodeSent(type: String?) {
        sending = false
        if (type != null) {
            scene = type
        }
        hideLoading()
        // The countdown starts only once the send is confirmed, so a failed send goes to onError
        // and leaves the button usable.
        resetSmsButton()
    }

    /**
     * 登录验证失败回调
     *
     * 1. code = "20"：需要先通过验证码（弹窗显示）
     * 2. code = "96"：弹出确认框，onConfirm（右按钮）回调时将 bizType 设为 "1" 并重新提交登录
     * 3. 其他：有提示信息时弹出提示
     */
    override fun onError(code: String?, info: String?) {
        // Clearing both the send guard and the loading state here covers a failed send as well as
        // a failed login.
        sending = false
        hideLoading()
        if ("20" == code) {
            // 二次验证：需要通过验证码
            if (captchaWebView == null) {
                // The dialog is built only when no WebView exists, that is on the first "20" or
                // after a dismissal nulled it; otherwise the existing dialog is reused, and in
                // both cases the code field is emptied before the dialog shows.
                createCaptchaDialog()
            }
            // 清空验证码输入框
            findViewById<LineEditText>(R.id.ed_code).setText("")
            captchaDialog?.show()
        } else if ("96" == code) {
            // 弹出确认框
            CommonDialogFactory.showNonCancelable(
                this, info, "",
                object : CommonDialogFactory.DialogTextCallback {
                    override fun onCancel(from: String?) {}
                    override fun onConfirm(from: String?) {
                        // Only confirm resubmits; cancel does nothing. bizType stays "1" for every
                        // later login from this page.
                        bizType = "1"
                        // submitLogin reuses the stored phone and code, so the user doesn't have
                        // to tap login again.
                        submitLogin()
                    }
                }
            ).show()
        } else if (!TextUtils.isEmpty(info)) {
            // 其他错误直接弹出提示
            ToastUtils.show(info)
        }
    }

    /**
     * 登录成功回调
     */
    override fun onSuccess(msg: String?) {
        hideLoading()
        if (TextUtils.isEmpty(msg)) {
            ToastUtils.show(R.string.d7)
        } else {
            ToastUtils.show(msg)
        }
        // A successful login leaves the page for the main screen after the toast.
        exitPage()
    }

    // ======================== 点击事件处理 ========================

    override fun onClick(v: View?) {
        // The tracking hook runs for every click before the id dispatch.
        TrackMethodHook.onClick(v)
        val id = v?.id
        when {
            // 点击关闭按钮 → 结束页面
            id != null && id == R.id.em -> {
                finish()
            }
            // 点击获取验证码 → 发送短信验证码
            id != null && id == R.id.m1 -> {
                requestSmsCode()
            }
            // 点击登录按钮 → 提交登录请求
            id != null && id == R.id.lh -> {
                // Loading is shown before the request, and hideLoading runs in the result
                // callbacks.
                showLoading(true)
                // 从输入框获取手机号和验证码
                val edPhone = findViewById<LineEditText>(R.id.ed_phone)
                // Both values are kept in fields so that submitLogin can resend the same pair
                // after the "96" confirmation.
                phone = edPhone.text?.toString()
                val edCode = findViewById<LineEditText>(R.id.ed_code)
                code = edCode.text?.toString()
                // 验证并登录
                loginModel?.verifyAndLogin(phone, code, captchaRid, bizType)
            }
            // 点击清除按钮 → 清空手机号和验证码输入框
            id != null && id == R.id.ek -> {
                // Clearing the phone fires its watcher, which hides this clear button and disables
                // the send button.
                findViewById<LineEditText>(R.id.ed_phone).setText("")
                findViewById<LineEditText>(R.id.ed_code).setText("")
            }
        }
    }

    // ======================== 应用事件观察者 ========================

    /**
     * 监听应用级事件 Observer（事件类型 12/16 时结束页面）
     */
    override fun update(o: Observable?, arg: Any?) {
        // Only AccountUpdateRequest arguments are handled; any other notification from the manager
        // is ignored.
        if (arg is AccountUpdateRequest) {
            val eventId = arg.type
            if (eventId == 12 || eventId == 16) {
                // isActivityDestroyed skips finishing a page that is already torn down, and any
                // exception thrown here is printed instead of reaching the notifying code.
                try {
                    if (!isActivityDestroyed()) {
                        finish()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
