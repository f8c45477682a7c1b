/*
 * Builds the account tab. When the view is created, it fills the nickname, avatar and VIP banner
 * from the account session, gives every entry the same click listener, and routes each click by
 * view id to a login check, a dialog, an activity or an H5 page. From onCreateView until
 * onDestroyView the fragment also observes the app-wide action manager. AccountUpdateRequest
 * events re-run the same refresh methods, so the header, banner and notice dot follow account and
 * message changes without rebuilding the view. Views are reached through synthetic layout
 * references, so every refresh needs the inflated layout.
 */
package com.pelraria.busniess.ktccy.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.prefaceio.tracker.TrackMethodHook
import com.pelraria.business.AppContext as App
import com.pelraria.business.ParseUtils
import com.pelraria.business.ServerUrls
import com.pelraria.business.app.account.manager.AccountSession as AccountManager
import com.pelraria.business.app.base.BaseFragment
import com.pelraria.business.app.bean.AccountUpdateRequest
import com.pelraria.business.app.event.AppActionManager
import com.pelraria.business.app.device.UserSession
import com.pelraria.business.common.storage.preference.PreferenceUtil
import com.pelraria.business.track.ViewReporter
import com.pelraria.busniess.ktccy.activity.AlarmListActivity
import com.pelraria.busniess.ktccy.activity.MessageCenterActivity
import com.pelraria.busniess.ktccy.activity.TraceActivity
import com.pelraria.busniess.ktccy.activity.UserSettingActivity
import com.pelraria.busniess.ktccy.dialog.PermissionSettingDialogFragment
import com.pelraria.busniess.ktccy.mine.NickNameAmendDialogFragment
import com.pelraria.busniess.ktccy.utils.MessageManager
import com.pelraria.busniess.login.view.activity.LoginIdiomsActivity
import com.pelraria.busniess.nativeh5.util.H5Navigator
import com.pelraria.busniess.polling.helper.PollingHelper
import com.pelraria.lib.common.image.ImageLoader
import com.pelraria.lib.common.utils.ActivityNavigator
import com.xiaoxian.guardian.everyday.R
import kotlinx.android.synthetic.main.bm.*
import java.util.Observable
import java.util.Observer

/**
 * Acts as the single click listener for all entries and as an Observer, so the action manager can
 * push account updates into it.
 */
class MineFragment : BaseFragment(), View.OnClickListener, Observer {
    companion object {
        /**
         * instance is built once, on first access, and then shared; newInstance returns a new
         * fragment on each call.
         */
        val instance by lazy { MineFragment() }

        fun newInstance() = MineFragment()
    }

    /**
     * Called from onViewCreated, after inflation, so the synthetic view references resolve; the
     * header and banner are filled before any listener is attached.
     */
    private fun initView() {
        refreshUserInfo()
        refreshVipStatus()
        tv_modify_nickname.setOnClickListener(this)
        iv_permission_teach.setOnClickListener(this)
        cl_setting.setOnClickListener(this)
        iv_notify.setOnClickListener(this)
        cl_mine_vip_banner.setOnClickListener(this)
        cl_mine_trace.setOnClickListener(this)
        cl_teach.setOnClickListener(this)
        cl_setting_teach.setOnClickListener(this)
        cl_emergent_contact.setOnClickListener(this)
        cl_nickname_container.setOnClickListener(this)
        iv_round_header.setOnClickListener(this)
        cl_permission_setting.setOnClickListener(this)
        // VIP banner and emergency contact entry are hidden together
        val entryVisibility = if (PollingHelper.shouldHideVipEntries()) View.GONE else View.VISIBLE
        cl_mine_vip_banner.visibility = entryVisibility
        cl_emergent_contact.visibility = entryVisibility
        // the tab is built after the last red-dot refresh (event 43): show the state read then
        iv_notify_red_dot?.visibility = if (MessageManager.getInstance().isNoticeRed) View.VISIBLE else View.GONE
    }

    /**
     * Returns early when the fragment has no activity or the activity is destroyed, which covers
     * update() calls that arrive late. When logged out, the nickname is empty and the hint asks
     * the user to log in. The avatar is loaded from the session's figureUrl with R.drawable.fc
     * passed in, whether or not the user is logged in.
     */
    private fun refreshUserInfo() {
        if (activity == null || activity!!.isDestroyed) {
            return
        }
        val session = AccountManager.getInstance(App.getContext())
        tv_nickname.text =
                if (UserSession.isLoggedIn()) session.nickname else ""
        ImageLoader.loadImage(context, iv_round_header, session.figureUrl, R.drawable.fc)
        tv_modify_nickname.text =
                if (UserSession.isLoggedIn()) "点击可自定义昵称" else "登录后获取更多服务"
    }

    /**
     * Uses the same early return as refreshUserInfo. The right-hand drawable is g5 for VIP
     * accounts and g6 otherwise. The tips line shows the session's VIP expiry date or an unlock
     * prompt, and the banner view is then reported to ViewReporter with the value 3.
     */
    private fun refreshVipStatus() {
        if (activity == null || activity!!.isDestroyed) {
            return
        }
        val session = AccountManager.getInstance(App.getContext())
        tv_mine_vip_status.text = if (session.isVip()) "" else ""
        if (session.isVip()) tv_mine_vip_status.setCompoundDrawablesWithIntrinsicBounds(
                null, null, activity?.getDrawable(R.drawable.g5),
                null
        ) else tv_mine_vip_status.setCompoundDrawablesWithIntrinsicBounds(null, null, activity?.getDrawable(R.drawable.g6), null)
        tv_mine_vip_tips.text = if (session.isVip()) "${AccountManager.getInstance(context).vipExpireDate}"
        else "解锁使用更多功能"
        tv_mine_vip_lock.text = if (session.isVip()) "" else ""

        if (session.isVip()) {
            ViewReporter.reportView("", "", 3, "", "", cl_mine_vip_banner)
        } else {
            ViewReporter.reportView("", "", 3, "", "", cl_mine_vip_banner)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Each created view registers once here, and the matching removal in onDestroyView keeps
        // update() from reaching views that no longer exist.
        AppActionManager.getInstance().addObserver(this)
        return inflater.inflate(R.layout.bm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Returns true when logged in; otherwise it opens the login screen and returns false, so
     * callers simply skip their action.
     */
    private fun checkLogin(): Boolean {
        if (!UserSession.isLoggedIn()) {
            ActivityNavigator.startActivity(activity, LoginIdiomsActivity::class.java)
            return false
        }
        return true
    }

    override fun onClick(v: View?) {
        // Reports the click before dispatch, so clicks on ids that no branch handles are still
        // tracked; a null view gives a null id that matches no branch.
        TrackMethodHook.onClick(v)
        val id = v?.id
        when (id) {
            R.id.lm -> {   // 昵称修改
                // Returns before checkLogin when the fragment is detached, since the dialog is
                // shown on the activity's fragment manager.
                if (activity == null) return
                if (checkLogin()) {
                    val dialogFragment = NickNameAmendDialogFragment()
                    dialogFragment.show(activity!!.supportFragmentManager)
                }
            }
            R.id.f0 -> {// 权限教学
                val dialog = PermissionSettingDialogFragment.newInstance()
                dialog.show(activity!!.supportFragmentManager, "PermissionSettingDialogFragment")
            }
            R.id.b2 -> {// 设置
                ActivityNavigator.startActivity(activity, UserSettingActivity::class.java)
            }
            R.id.ex -> { //预警通知
                if (checkLogin()) {
                    MessageCenterActivity.start(activity)
                }
            }
            R.id.ax -> { //隐私轨迹
               // The stored location is expected as two parts joined by '#', and only the first
               // part is passed on. For "a#b" the split gives ["a","b"], size 2, so geo is "a".
               // "a#" drops its trailing empty part, leaving size 1, and a value without '#' also
               // gives size 1; both open nothing. A blank value returns at once.
               val locate = PreferenceUtil.getString("last_locate", "")
                if (ParseUtils.isBlank(locate)) {
                    return
                }
                val split = locate.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (split.size == 2) {
                    val geo = split[0]
                    TraceActivity.startWithGeo(activity, geo)
                }
            }
            R.id.ay -> {  // 会员
                // The pay page opens only after the login check, but the banner click is reported
                // with the value 1 whether or not the user is logged in.
                if (checkLogin()) {
                    H5Navigator.openPay(activity)
                }
                val session = AccountManager.getInstance(App.getContext())
                if (session.isVip()) {
                    ViewReporter.reportView("", "", 1, "", "", cl_mine_vip_banner)
                } else {
                    ViewReporter.reportView("", "", 1, "", "", cl_mine_vip_banner)
                }
            }
            R.id.b4 -> {  // 如何使用
                H5Navigator.openUrlWithTitleFlag(activity, true, ServerUrls.useLearnUrl)
            }
            R.id.b0 -> {  // 设置位置
                H5Navigator.openUrlWithTitleFlag(activity, true, ServerUrls.setLocationUrl)
            }
            R.id.b3 -> {// 更换绑定手机
                H5Navigator.openUrlWithTitleFlag(activity, true, ServerUrls.setPhoneUrl)
            }
            R.id.av -> { //紧急联系人
                if (checkLogin()) {
                    ActivityNavigator.startActivity(activity, AlarmListActivity::class.java)
                }
            }
            // The round header and the nickname container only lead to login; for a logged-in user
            // the click does nothing.
            R.id.az, R.id.f9 -> {
                if (!UserSession.isLoggedIn()) {
                    ActivityNavigator.startActivity(activity, LoginIdiomsActivity::class.java)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // registered with each view in onCreateView; events need the view
        AppActionManager.getInstance().deleteObserver(this)
    }

    override fun update(o: Observable?, arg: Any?) {
        // Any argument that is not an AccountUpdateRequest is ignored, as is any type not listed
        // below.
        if (arg !is AccountUpdateRequest) return
        // Types 2, 3 and 6 refresh both the header and the VIP banner, 45 refreshes only the
        // header, and 43 redraws the notice dot from MessageManager.
        when (arg.type) {
            2,
            3,
            6 -> {
                refreshUserInfo()
                refreshVipStatus()
            }
            45 -> refreshUserInfo()
            43 -> {
                val manager = MessageManager.getInstance()
                if (manager.isNoticeRed) {
                    // The safe call skips the update when the synthetic lookup finds no dot view.
                    iv_notify_red_dot?.visibility = View.VISIBLE
                } else {
                    iv_notify_red_dot?.visibility = View.GONE
                }
            }
        }
    }
}
