/*
 * Shows a list of strings, one row each with a delete icon, and reports a tap on an icon as a pair
 * of row position and string. bind stores the row position in the icon's tag and registers the
 * adapter itself as the icon's listener. onClick reads the tag back, checks it against the current
 * list and passes the pair to the listener given to setItemClickListener. setData replaces the
 * whole list and redraws every row.
 */
package com.pelraria.busniess.ktccy.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.prefaceio.tracker.TrackMethodHook
import com.pelraria.business.app.base.BaseViewHolder
import com.pelraria.busniess.ktccy.listener.ResultCallback
import com.xiaoxian.guardian.everyday.R

class AlarmListAdapter(private val mContext: Context) : RecyclerView.Adapter<AlarmListAdapter.AlarmViewHolder>(), View.OnClickListener {

    private val dataList = ArrayList<String>()
    private var itemClickListener: ResultCallback<Pair<Int, String>>? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AlarmViewHolder {
        val rootView = LayoutInflater.from(mContext).inflate(R.layout.ah, parent, false)
        return AlarmViewHolder(rootView)
    }

    override fun onBindViewHolder(holder: AlarmViewHolder, position: Int) {
        holder.bind(dataList[position], position)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onClick(v: View?) {
        TrackMethodHook.onClick(v)
        val position = v?.tag
        if (position !is Int) return
        // The tag holds the position from the last bind, so this check stops a stale tag from
        // reading past the list; for example, a tag of 3 with two items returns here.
        if (position < 0 || itemCount <= position) return
        itemClickListener?.onResult(Pair(position, dataList[position]))
    }

    fun setItemClickListener(listener: ResultCallback<Pair<Int, String>>?) {
        this.itemClickListener = listener
    }

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's list do
     * not reach the rows until setData is called again.
     */
    fun setData(list: ArrayList<String>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    inner class AlarmViewHolder(itemView: View) : BaseViewHolder<String>(itemView) {

        private val tvAlarm = itemView.findViewById<TextView>(R.id.kr)
        private val ivDelete = itemView.findViewById<ImageView>(R.id.eo)
        private val divider = itemView.findViewById<View>(R.id.ae)

        override fun bind(data: String, position: Int) {
            tvAlarm.text = data
            ivDelete.tag = position

            // Only the last row hides its divider; with three items, rows 0 and 1 show it and row
            // 2 hides it.
            divider?.visibility = if (position != dataList.size - 1) View.VISIBLE else View.GONE

            ivDelete.setOnClickListener(this@AlarmListAdapter)
        }
    }

}
