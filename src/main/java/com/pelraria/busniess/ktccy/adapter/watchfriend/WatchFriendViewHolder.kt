/*
 * Binds one friend row of the watch list: nickname, last update time and a position line whose
 * text depends on the row position, the account's VIP state and whether the friend relation was
 * deleted. The bound item is kept in friendData so the shared onClick handler acts on whatever was
 * bound last. Tapping the row shows a toast for a deleted friend, opens the trace screen, or opens
 * the H5 pay page. Tapping the settings text opens a dialog that receives the current friend data.
 */
package com.pelraria.busniess.ktccy.adapter.watchfriend

import android.view.View
import android.widget.TextView
import com.prefaceio.tracker.TrackMethodHook
import com.pelraria.business.app.account.manager.AccountSession as AccountManager
import com.pelraria.business.app.base.BaseActivity
import com.pelraria.business.app.base.BaseViewHolder
import com.pelraria.business.common.toast.ToastUtils
import com.pelraria.busniess.ktccy.activity.TraceActivity
import com.pelraria.busniess.ktccy.bean.WatchFriendDataBean
import com.pelraria.busniess.ktccy.dialog.UpdateFriendDialogFragment
import com.pelraria.busniess.nativeh5.util.H5Navigator
import com.pelraria.busniess.polling.helper.PollingHelper
import com.xiaoxian.guardian.everyday.R

class WatchFriendViewHolder(itemView: View, private val activity: BaseActivity) :
    BaseViewHolder<WatchFriendDataBean>(itemView),
    View.OnClickListener {

    private val tvNickName: TextView = itemView.findViewById(R.id.lp)
    private val tvLastUpdateTime: TextView = itemView.findViewById(R.id.lc)
    private val tvLastPos: TextView = itemView.findViewById(R.id.lb)
    private val tvSetting: TextView = itemView.findViewById(R.id.m3)
    private val layoutItem: View = itemView.findViewById(R.id.b6)

    private var friendData: WatchFriendDataBean? = null

    override fun bind(data: WatchFriendDataBean, position: Int) {
        tvNickName.text = data.nickName
        tvLastUpdateTime.text = data.last_position_time
        var posStr = "对方已解除好友关系，如您希望继续查看ta的位置，请重新添加"
        // Row 0 or a VIP account sees the stored position text, or empty if that is null. Other
        // rows get a prompt built from the friend's mobile. In both branches a deleted friend
        // keeps the default text set above.
        if (position == 0 || AccountManager.getInstance(activity).isVip) {
            if (!data.isDeleted) posStr = data.last_position_str ?: ""
        } else {
            if (!data.isDeleted) posStr = "已追踪到${data.mobile}的位置，点击查看"
        }
        tvLastPos.text = posStr
        // The settings action is hidden on the user's own row.
        tvSetting.visibility = if (data.isSelf) View.GONE else View.VISIBLE
        friendData = data
        layoutItem.setOnClickListener(this)
        tvSetting.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        TrackMethodHook.onClick(v)
        when (v?.id) {
            R.id.b6 -> {
                if (friendData == null) return
                if (friendData?.isDeleted == true) {
                    ToastUtils.show("您已被对方删除好友，请重新添加，对方同意后才能查看对方轨迹")
                    return
                }
                // True only for a non-VIP account viewing someone else's row, and a null isSelf
                // counts as false. For example, a non-VIP account tapping a friend row while no
                // polling runs goes to the pay page.
                val vip =
                    AccountManager.getInstance(activity).isVip.not() && friendData?.isSelf?.not() ?: false
                if (vip.not() || PollingHelper.isPolling())
                    TraceActivity.startWithAccid(
                        activity, if (friendData?.isSelf == true) "" else friendData?.accId,
                        if (friendData?.isSelf == true) "" else friendData?.last_position
                    )
                else H5Navigator.openPay(activity)
            }
            R.id.m3 -> {
                val updateFriendDialogFragment = UpdateFriendDialogFragment.newInstance()
                updateFriendDialogFragment.dimAmount = 1F
                updateFriendDialogFragment.show(
                    activity.supportFragmentManager,
                    "UpdateFriendDialogFragment"
                )
                // The data is handed over after show has been requested, so the dialog receives
                // friendData from this click.
                updateFriendDialogFragment.setData(friendData)
            }
        }

    }
}
