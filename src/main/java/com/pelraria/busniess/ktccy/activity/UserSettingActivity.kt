/*
 * Shows the settings screen. initViews wires every entry, including logout, to this activity as
 * click listener, and shows the account-deletion and logout entries only while UserSession reports
 * a login. onClick picks the action by view id. Four entries open a web page through H5Navigator
 * with a URL from ServerUrls, the update entry asks UpdateManager for a check, and logout asks for
 * confirmation before ending the session.
 */
package com.pelraria.busniess.ktccy.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.prefaceio.tracker.TrackMethodHook
import com.pelraria.business.AppContext
import com.pelraria.business.ServerUrls
import com.pelraria.business.app.account.manager.AccountSession
import com.pelraria.business.app.base.BaseActivity
import com.pelraria.business.app.device.UserSession
import com.pelraria.business.common.view.dialog.CommonDialog
import com.pelraria.business.update.manager.UpdateManager
import com.pelraria.busniess.nativeh5.util.H5Navigator
import com.xiaoxian.guardian.everyday.R

/**
 * One onClick serves every entry, so a new entry needs both a setOnClickListener in initViews and
 * a branch in onClick, or its taps do nothing.
 */
class UserSettingActivity: BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ad)
        // initViews has to follow setContentView, because each findViewById in it looks up a view
        // in the layout inflated just above.
        initViews()
    }

    override fun isSwipeBackEnabled(): Boolean {
        return true
    }

    override fun isTranslucent(): Boolean {
        return true
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tv_go_developer).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_go_contact_us).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_go_question).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_go_check_update).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_go_delete_account).setOnClickListener(this)

        // Login state is read once here, so these two entries do not appear or disappear if the
        // session changes while this screen stays open.
        findViewById<TextView>(R.id.tv_go_delete_account).visibility = if (UserSession.isLoggedIn()) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_log_out).visibility = if (UserSession.isLoggedIn()) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_log_out).setOnClickListener(this)
        initTitleBar("设置")
    }

    private fun initTitleBar(title: String) {
        findViewById<TextView>(R.id.tv_left).setOnClickListener {
            TrackMethodHook.onClick(it)
            finish()
        }
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = title
    }

    /**
     * A null view gives a null id, which matches no branch, so only the tracking call runs.
     */
    override fun onClick(v: View?) {
        TrackMethodHook.onClick(v)
        when (v?.id) {
            R.id.tv_go_developer -> {
                H5Navigator.openUrlWithTitleFlag(this, true, ServerUrls.aboutUsUrl)
            }
            R.id.tv_go_contact_us -> {
                H5Navigator.openUrlWithTitleFlag(this, true, ServerUrls.contactUsUrl)
            }
            R.id.tv_go_question -> {
                H5Navigator.openUrlWithTitleFlag(this, true, ServerUrls.questionsUrl)
            }

            R.id.tv_go_check_update -> {
                UpdateManager.getInstance().checkUpdateWithMode(this, 1)
            }
            R.id.tv_go_delete_account -> {
                H5Navigator.openUrlWithTitleFlag(this, true, ServerUrls.accountDestroyUrl)
            }

            R.id.tv_log_out -> {
                val dialog = CommonDialog(this)
                // Back and outside touches cannot close the dialog, so it closes only through one
                // of its two buttons.
                dialog.build().setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setRightTextColor(Color.parseColor("#F84C7E"))
                    .setTitle("提示")
                    .setBody("确定要退出登录？")
                    .setClickListener(object : CommonDialog.CommonDialogListener {
                        override fun onLeft() {
                            dialog.dismiss()
                        }

                        override fun onRight() {
                            dialog.dismiss()
                            // Logout uses the application context, not this activity, and finish
                            // follows so the screen does not remain with entries for a session
                            // that has ended.
                            AccountSession.getInstance(AppContext.getContext()).logout()
                            finish()
                        }
                    })
                dialog.show()
            }
        }
    }

}
