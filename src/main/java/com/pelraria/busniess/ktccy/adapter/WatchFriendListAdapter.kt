/*
 * Lists watch friends with two row kinds. Ordinary rows are built as WatchFriendViewHolder, and
 * the last position can instead be built as AddWatchViewHolder. getItemViewType chooses the kind,
 * and onCreateViewHolder inflates the matching layout. Both kinds receive the friend at their
 * position through bind, so the last row is bound to the last list item even when it is drawn as
 * the add row.
 */
package com.pelraria.busniess.ktccy.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.pelraria.business.app.base.BaseActivity
import com.pelraria.business.app.base.BaseViewHolder
import com.pelraria.busniess.ktccy.bean.WatchFriendDataBean
import com.pelraria.busniess.ktccy.adapter.watchfriend.AddWatchViewHolder
import com.pelraria.busniess.ktccy.adapter.watchfriend.WatchFriendViewHolder
import com.pelraria.busniess.polling.helper.PollingHelper
import com.xiaoxian.guardian.everyday.R

class WatchFriendListAdapter(private val mContext: BaseActivity) : RecyclerView.Adapter<BaseViewHolder<WatchFriendDataBean>>() {

    private val dataList = ArrayList<WatchFriendDataBean>()
    private val inflater: LayoutInflater = LayoutInflater.from(mContext)
    private val itemViewType = 1
    private val footerViewType = 2

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<WatchFriendDataBean> {
        val holder: BaseViewHolder<WatchFriendDataBean>
        // Any type other than itemViewType falls to the else branch and gets the add-row layout.
        if (viewType == itemViewType) {
            val rootView = inflater.inflate(R.layout.aj, parent, false)
            holder = WatchFriendViewHolder(rootView, mContext)
        } else {
            val rootView = inflater.inflate(R.layout.ai, parent, false)
            holder = AddWatchViewHolder(rootView, mContext)
        }
        return holder
    }

    override fun onBindViewHolder(holder: BaseViewHolder<WatchFriendDataBean>, position: Int) {
        holder.bind(dataList[position], position)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        // The last position becomes the add row only while PollingHelper.isPolling() is false;
        // with four items, positions 0 to 2 are always item rows and position 3 is the add row
        // unless polling is on.
        if (position != itemCount - 1 || PollingHelper.isPolling()) return itemViewType

        return footerViewType
    }

    fun setData(list: ArrayList<WatchFriendDataBean>) {
        dataList.clear()
        dataList.addAll(list)
        // notifyDataSetChanged makes RecyclerView ask getItemViewType again, so a change in
        // polling state reaches the last row only on a refresh like this one.
        notifyDataSetChanged()
    }

}
