/*
 * Screen with two buttons: one opens AddAlarmDialog, and the other sends an alarm through
 * AccountApi.sendAlarmSms. Sending is gated by the sending flag, which rejects repeat taps until a
 * callback clears it. It is also gated by VIP status, which sends non-VIP users to the payment
 * page instead. onCreate sets the layout before initViews and creates alarmApi after that.
 */
package com.pelraria.busniess.ktccy.activity

import android.os.Bundle
import android.view.View
import com.prefaceio.tracker.TrackMethodHook
import com.pelraria.business.AppContext
import com.pelraria.business.ParseUtils
import com.pelraria.business.app.account.manager.AccountSession
import com.pelraria.business.app.base.BaseActivity
import com.pelraria.business.http.RequestCallback
import com.pelraria.business.common.toast.ToastUtils
import com.pelraria.busniess.ktccy.dialog.AddAlarmDialog
import com.pelraria.busniess.ktccy.dialog.NoAlarmDialog
import com.pelraria.busniess.ktccy.api.AccountApi
import com.pelraria.busniess.nativeh5.util.H5Navigator
import com.xiaoxian.guardian.everyday.R
import kotlinx.android.synthetic.main.activity_add_alarm.*

class AddAlarmActivity : BaseActivity(), View.OnClickListener {

    // True from the start of a send request until either callback runs; while it is true, a send
    // tap only shows a toast.
    private var sending: Boolean = false

    private fun initTitleBar(title: String) {
        tv_left.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Each click listener here reports the click to TrackMethodHook before handling
                // it.
                TrackMethodHook.onClick(v)
                finish()
            }
        })
        tv_title.text = title
    }

    private fun initViews() {
        tv_add_emergency_contact.setOnClickListener(this)
        tv_send_immediately.setOnClickListener(this)
        initTitleBar("紧急报警")
    }

    override fun isSwipeBackEnabled(): Boolean {
        return true
    }

    override fun isTitleBarEnabled(): Boolean {
        return true
    }

    override fun onClick(v: View?) {
        TrackMethodHook.onClick(v)
        when (v?.id) {
            R.id.tv_add_emergency_contact -> {
                // Skips showing a dialog through the fragment manager of an activity that is
                // already destroyed.
                if (isDestroyed) {
                    return
                }
                AddAlarmDialog().show(supportFragmentManager)
            }

            R.id.tv_send_immediately -> {
                if (sending) {
                    ToastUtils.show("正在发送报警，请耐心等待")
                    return
                }
                val accountSession = AccountSession.getInstance(AppContext.getContext())
                // Non-VIP users get the payment page and no request is made, so sending stays
                // false.
                if (!accountSession.isVip()) {
                    H5Navigator.openPay(this)
                    return
                }
                // Set before the request so a second tap during the call is rejected; both
                // callbacks reset it, so a failed send can be retried.
                sending = true
                alarmApi?.sendAlarmSms(object:RequestCallback{
                    override fun onSuccess(msg: String?) {
                        sending = false
                        ToastUtils.show("发送成功")
                    }

                    override fun onFailure(msg: String?) {
                        sending = false
                        // One exact server message gets a NoAlarmDialog that leads to
                        // AddAlarmDialog instead of a toast.
                        if("请先添加紧急联系人" == msg){
                            NoAlarmDialog().setClickListener(object: View.OnClickListener{
                                override fun onClick(v: View?) {
                                    TrackMethodHook.onClick(v)
                                    // This click can arrive after the activity is gone, so the
                                    // destroyed check runs again.
                                    if(isDestroyed){
                                        return
                                    }
                                    AddAlarmDialog().show(supportFragmentManager)
                                }
                            }).showIfNotAdded(supportFragmentManager)
                        }else{
                            // A null or blank message falls back to the request_failed string
                            // resource.
                            ToastUtils.show(if (ParseUtils.isBlank(msg)) ParseUtils.getString(R.string.request_failed) else msg)
                        }
                    }
                })
            }
        }
    }
    // Assigned in onCreate after the views are set up; the safe call in onClick does nothing while
    // it is still null.
    private var alarmApi : AccountApi? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews, because the synthetic view references resolve
        // against it.
        setContentView(R.layout.activity_add_alarm)
        initViews()
        alarmApi = AccountApi()
    }
}
