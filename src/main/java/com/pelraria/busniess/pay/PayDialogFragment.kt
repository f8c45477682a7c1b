/*
 * Shows a payment web page in a dialog at the bottom of the screen and checks the order outcome
 * afterwards. Callers chain setPayUrl and showDialog. onViewCreated then builds a CommonWebView,
 * attaches PayWebViewClient and loads payUrl. When the page navigates to a URL with kt_order_id,
 * the client stores orderId and sets needCheckOrder, and the next onResume posts both to
 * checkOrderUrl. A response with code 0 opens a PayResultDialog, and dismissing it also dismisses
 * this fragment. A load error reveals an error layout that reloads payUrl when tapped, and the
 * WebView is torn down in onDestroyView and onDestroy.
 */
package com.pelraria.busniess.pay

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension
import com.prefaceio.tracker.TrackMethodHook
import com.pelraria.business.AppContext
import com.pelraria.business.ParseUtils
import com.pelraria.business.ServerUrls
import com.pelraria.business.app.account.manager.AccountSession
import com.pelraria.business.http.HttpClient
import com.pelraria.business.http.RequestCallback
import com.pelraria.business.utils.DensityUtil
import com.pelraria.business.util.ParamUtils
import com.pelraria.busniess.nativeh5.helper.H5UrlInterceptor
import com.pelraria.busniess.nativeh5.view.widget.BaseWebViewClient
import com.pelraria.busniess.nativeh5.view.widget.CommonWebView
import com.tencent.smtt.sdk.WebView
import com.xiaoxian.guardian.everyday.R
import org.json.JSONObject

class PayDialogFragment : DialogFragment() {
    /**
     * Created in onViewCreated and destroyed by releaseWebView.
     */
    private var webView: CommonWebView? = null
    private var payUrl = ""
    /**
     * needCheckOrder and orderId are set together by PayWebViewClient and cleared together by
     * showResultDialog, so one order keeps being checked until a result is shown.
     */
    private var needCheckOrder = false
    private var orderId = ""

    private fun queryOrderStatus() {
        val params = HashMap<String, String>()
        val loginToken = AccountSession.getInstance(AppContext.getContext()).loginToken
        // A null login token is sent as an empty lt field.
        params["lt"] = loginToken ?: ""
        params["order_id"] = this.orderId
        HttpClient.post(ServerUrls.checkOrderUrl, params, object : RequestCallback {
            override fun onSuccess(message: String?) {
                if (ParseUtils.isBlank(message)) {
                    return
                }
                // The response text goes through ParamUtils.encrypt and is then parsed as JSON.
                val decrypt = ParamUtils.encrypt(message)
                if (ParseUtils.isBlank(decrypt)) {
                    return
                }
                val jsonObject = JSONObject(decrypt)
                // Only code 0 with a data object shows a dialog. A missing status defaults to -1,
                // which matches no case in PayResultDialog.
                if (jsonObject.optInt("code", -1) == 0) {
                    val data = jsonObject.optJSONObject("data")
                    if (data != null) {
                        val orderStatus = data.optInt("status", -1)
                        showResultDialog(orderStatus)
                    }
                }
            }

            // Failure is ignored, but the flags stay set, so the next onResume queries again; a
            // non-zero code behaves the same way.
            override fun onFailure(message: String?) {
            }
        })
    }

    private fun showResultDialog(orderStatus: Int) {
        // The flags are cleared before the activity check, so queries stop even when no dialog can
        // be shown.
        orderId = ""
        needCheckOrder = false
        val activity = activity
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            val dialog = PayResultDialog(orderStatus, activity)
            // Closing the result dialog closes this payment fragment too.
            dialog.setOnDismissListener { dismiss() }
            dialog.show()
        }
    }

    /**
     * Declared inner so it can write orderId and needCheckOrder and call showErrorLayout.
     */
    private inner class PayWebViewClient(activity: Activity, webView: WebView) : BaseWebViewClient(activity, webView, null) {
        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            showErrorLayout()
        }

        override fun shouldOverrideUrlLoading(view: WebView, requestUrl: String): Boolean {
            var url = requestUrl
            // Example: "pay?a=1&kt_order_id=123" splits into "pay?a=1&" and "=123". substring(1)
            // gives "123", and the replace yields "pay?a=1". If nothing follows the marker, only
            // the part before it is kept.
            if (url.contains("kt_order_id")) {
                val urls = url.split("kt_order_id")
                if (urls[1].isNotEmpty()) {
                    orderId = urls[1].substring(1)
                    needCheckOrder = true
                    url = url.replace("&kt_order_id=${orderId}", "")
                } else {
                    url = urls[0]
                }
            }
            // H5UrlInterceptor decides the override using the possibly stripped URL.
            return H5UrlInterceptor.handleUrl(view, url, "", activity)
        }

    }

    private fun releaseWebView() {
        try {
            // onDestroy runs after onDestroyView, when view is normally null, so this guard makes
            // that second call a no-op.
            if (view?.findViewById<LinearLayout>(R.id.web_container) == null) return
            // The WebView is detached from its container before it is stopped and destroyed.
            view?.findViewById<LinearLayout>(R.id.web_container)?.removeAllViews()
            webView?.stopLoading()
            webView?.webChromeClient = null
            webView?.webViewClient = null
            webView?.visibility = View.GONE
            webView?.removeAllViews()
            webView?.destroy()
        } catch (e: Exception) {
            ThrowableExtension.printStackTrace(e)
        }
    }

    private fun showErrorLayout() {
        // Requires the fragment view to exist; it is called from the WebView's error callback.
        view!!.findViewById<RelativeLayout>(R.id.error_layout).visibility = View.VISIBLE
        webView?.loadUrl("")
    }

    private fun hideErrorLayout() {
        view!!.findViewById<RelativeLayout>(R.id.error_layout).visibility = View.GONE
    }

    /**
     * Returns this so it can be chained with showDialog; payUrl must be set before onViewCreated,
     * which loads it.
     */
    fun setPayUrl(url: String): PayDialogFragment {
        payUrl = url
        return this
    }

    fun showDialog(fm: FragmentManager?) {
        try {
            // isAdded prevents adding the same instance twice, and commitAllowingStateLoss lets
            // the add go through even after state is saved. A null manager does nothing.
            if (!isAdded) {
                fm?.beginTransaction()?.add(this, "payFragment")?.commitAllowingStateLoss()
            }
        } catch (e: Exception) {
            ThrowableExtension.printStackTrace(e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.di)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // DialogFragment creates its dialog before onCreateView, so dialog is present here, and
        // the title feature is requested before any content is set.
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.bb, container, false)
    }

    override fun onDestroy() {
        try {
            releaseWebView()
            super.onDestroy()
        } catch (e: Exception) {
            ThrowableExtension.printStackTrace(e)
        }
    }

    override fun onDestroyView() {
        releaseWebView()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Both are needed: the flag marks a pending check, and the id is what the request sends.
        if (needCheckOrder && ParseUtils.isNotBlank(orderId)) {
            queryOrderStatus()
        }
    }

    override fun onStart() {
        super.onStart()
        val bottomSheetDialog = dialog
        if (bottomSheetDialog != null) {
            val window = bottomSheetDialog.window
            if (window != null) {
                window.setGravity(Gravity.BOTTOM)
                val layoutParams = window.attributes
                // The window is set to full width and 225 dp high, pinned to the bottom edge.
                val layoutHeight = DensityUtil.dp2px(225)
                layoutParams?.height = layoutHeight
                window.attributes = layoutParams
                window.setWindowAnimations(R.style.jg)
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, layoutHeight)
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an activity no WebView is built, and the error layout click is never wired.
        val activity = activity ?: return
        webView = CommonWebView(activity)
        // Tapping the error layout reloads payUrl and hides the layout again.
        view.findViewById<RelativeLayout>(R.id.error_layout).setOnClickListener {
            TrackMethodHook.onClick(it)
            webView?.loadUrl(payUrl)
            hideErrorLayout()
        }

        val commonWebView = webView ?: return
        // The client is attached before the first loadUrl, so every navigation from the start goes
        // through the order id check.
        commonWebView.webViewClient = PayWebViewClient(activity, commonWebView)
        view.findViewById<LinearLayout>(R.id.web_container).addView(commonWebView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        commonWebView.loadUrl(payUrl)
        commonWebView.setBackgroundColor(ParseUtils.getColor(com.sh.sdk.shareinstall.R.color.transparent))
        commonWebView.finishSetup()
    }
}
