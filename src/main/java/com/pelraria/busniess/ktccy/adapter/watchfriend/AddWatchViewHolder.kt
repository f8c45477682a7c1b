/*
 * Renders the add-a-friend entry of the watch list. Tapping its text opens the add screen for a
 * logged-in user and the login screen otherwise.
 */
package com.pelraria.busniess.ktccy.adapter.watchfriend

import android.view.View
import android.widget.TextView
import com.prefaceio.tracker.TrackMethodHook
import com.pelraria.business.app.base.BaseActivity
import com.pelraria.business.app.base.BaseViewHolder
import com.pelraria.business.app.device.UserSession
import com.pelraria.busniess.ktccy.activity.AddWatchActivity
import com.pelraria.busniess.ktccy.bean.WatchFriendDataBean
import com.pelraria.busniess.login.view.activity.LoginIdiomsActivity
import com.pelraria.lib.common.utils.ActivityNavigator
import com.xiaoxian.guardian.everyday.R

class AddWatchViewHolder(itemView: View, val activity: BaseActivity) :
    BaseViewHolder<WatchFriendDataBean>(itemView) {
    private val addView: TextView = itemView.findViewById(R.id.l1)

    override fun bind(data: WatchFriendDataBean, position: Int) {
        // The bound data and position are never read. The login check runs at click time, so a
        // login made after binding takes effect on the next tap.
        addView.setOnClickListener {
            TrackMethodHook.onClick(it)
            ActivityNavigator.startActivity(
                activity,
                if (UserSession.isLoggedIn()) AddWatchActivity::class.java else LoginIdiomsActivity::class.java
            )
        }
    }
}
