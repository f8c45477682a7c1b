/*
 * Lists watch friends so the user can pick emergency contacts. Each row shows a name and a mobile
 * number, plus an add button whose look and behaviour follow isAddAlarm. Only rows not yet added
 * get a clickable button. onClick reads the position from the button's tag, checks it against the
 * list, and hands the friend at that position to the listener given to setItemClickListener.
 * setData copies in a new list and redraws all rows.
 */
package com.pelraria.busniess.ktccy.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prefaceio.tracker.TrackMethodHook
import com.pelraria.business.ParseUtils
import com.pelraria.business.app.base.BaseActivity
import com.pelraria.business.app.base.BaseViewHolder
import com.pelraria.busniess.ktccy.listener.ResultCallback
import com.pelraria.busniess.ktccy.bean.WatchFriendDataBean
import com.xiaoxian.guardian.everyday.R

class WatchFriendAdapter(private val mContext: BaseActivity) : RecyclerView.Adapter<WatchFriendAdapter.WatchPickViewHolder>(), View.OnClickListener {

    private val dataList = ArrayList<WatchFriendDataBean>()
    private var itemClickListener: ResultCallback<WatchFriendDataBean>? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): WatchPickViewHolder {
        // Rows are inflated with the hosting activity as context, so they take that activity's
        // theme.
        val rootView = LayoutInflater.from(mContext).inflate(R.layout.ak, parent, false)
        return WatchPickViewHolder(rootView)
    }

    override fun onBindViewHolder(holder: WatchPickViewHolder, position: Int) {
        holder.bind(dataList[position], position)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onClick(v: View?) {
        TrackMethodHook.onClick(v)
        val position = v?.tag
        if (position !is Int) return
        // A tag from an earlier bind can point past a list that setData has shrunk; for example, a
        // tag of 5 with three friends returns here instead of throwing.
        if (position < 0 || itemCount <= position) return

        // The listener gets the friend object itself, not its position, so the caller reads the
        // mobile straight from it.
        itemClickListener?.onResult(dataList[position] )
    }

    fun setItemClickListener(listener: ResultCallback<WatchFriendDataBean>?) {
        this.itemClickListener = listener
    }

    fun setData(list: ArrayList<WatchFriendDataBean>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    inner class WatchPickViewHolder(itemView: View) : BaseViewHolder<WatchFriendDataBean>(itemView) {

        private val tvNickName = itemView.findViewById<TextView>(R.id.lp)
        private val tvPhone = itemView.findViewById<TextView>(R.id.lw)
        private val tvAdd = itemView.findViewById<TextView>(R.id.kn)
        private val bottomLine = itemView.findViewById<View>(R.id.ae)


        override fun bind(data: WatchFriendDataBean, position: Int) {
            // With a blank nickname the mobile moves into the name line and the phone line is
            // hidden, so no row shows the number twice.
            if (ParseUtils.isBlank(data.nickName)) {
                tvNickName.text = data.mobile
                tvPhone.visibility = View.GONE
            } else {
                tvNickName.text = data.nickName
                tvPhone.text = data.mobile
                tvPhone.visibility = View.VISIBLE
            }
            // Rows already added show a static label and drop a recycled row's click listener. The
            // position tag and click listener are set only in the not-added branch.
            if (data.isAddAlarm) {
                tvAdd.setBackgroundResource(R.drawable.aq)
                tvAdd.setTextColor(ParseUtils.getColor(R.color.b1))
                tvAdd.text = "已添加"
                tvAdd.setOnClickListener(null)
            } else {
                tvAdd.setBackgroundResource(R.drawable.aa)
                tvAdd.setTextColor(ParseUtils.getColor(R.color.dg))
                tvAdd.tag = position
                tvAdd.text = "添加"
                tvAdd.setOnClickListener(this@WatchFriendAdapter)
            }


            // The bottom line is hidden only on the last row; with four friends, rows 0 to 2 show
            // it and row 3 does not.
            bottomLine.visibility = if (position != dataList.size - 1) View.VISIBLE else View.GONE
        }
    }

}
