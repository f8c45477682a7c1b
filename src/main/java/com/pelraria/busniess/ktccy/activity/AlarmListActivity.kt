/*
 * Lists the account's emergency contacts, lets the user add new ones through AddAlarmDialog and
 * delete existing ones after confirming. loadAlarms creates AccountApi, shows loading and calls
 * observeAlarms, whose callback fills the adapter and switches between the list view and the empty
 * page. Tapping an item opens a confirm dialog; confirming deletes by the pair's second value and
 * reloads the list. The activity observes AppActionManager from onCreate until onDestroy and
 * fetches again when an AccountUpdateRequest of type 46 arrives. initRecyclerView must run before
 * loadAlarms, because the adapter and the list views have to exist before results arrive.
 */
package com.pelraria.busniess.ktccy.activity

import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.prefaceio.tracker.TrackMethodHook
import com.pelraria.business.ParseUtils
import com.pelraria.business.app.bean.AccountUpdateRequest
import com.pelraria.business.app.base.BaseActivity
import com.pelraria.business.app.event.AppActionManager
import com.pelraria.business.common.toast.ToastUtils
import com.pelraria.business.common.view.dialog.CommonDialog
import com.pelraria.business.http.RequestCallback
import com.pelraria.busniess.ktccy.adapter.AlarmListAdapter
import com.pelraria.busniess.ktccy.listener.ResultCallback
import com.pelraria.busniess.ktccy.api.AccountApi
import com.pelraria.busniess.ktccy.dialog.AddAlarmDialog
import com.xiaoxian.guardian.everyday.R
import java.util.Observable
import java.util.Observer

/**
 * 紧急联系人
 * */
class AlarmListActivity : BaseActivity(), View.OnClickListener, Observer {
    /**
     * Created in initRecyclerView and receives each loaded list of mobiles.
     */
    private var adapter: AlarmListAdapter? = null

    /**
     * Created on the first loadAlarms; until then, calls made through ?. do nothing.
     */
    private var alarmRepo: AccountApi? = null

    private fun initTitleBar(title: String) {
        findViewById<TextView>(R.id.tv_left).setOnClickListener {
            TrackMethodHook.onClick(it)
            finish()
        }
        findViewById<TextView>(R.id.tv_title).text = title
    }

    override fun isSwipeBackEnabled(): Boolean = true

    /**
     * A null pair is ignored; the second value identifies the contact to delete, and on success
     * the list is reloaded.
     */
    private fun deleteContact(contact: Pair<Int, String>?) {
        if (contact != null) {
            alarmRepo?.deleteEmergencyContact(contact.second, object : RequestCallback {
                override fun onSuccess(result: String) {
                    if (isActivityDestroyed()) return
                    loadAlarms()
                    ToastUtils.show("")
                }

                override fun onFailure(error: String) {
                    // A blank error message falls back to the generic string resource.
                    if (ParseUtils.isBlank(error)) {
                        ToastUtils.show(R.string.b4)
                    } else {
                        ToastUtils.show(error)
                    }
                }
            })
        }
    }

    /**
     * Shows loading before the fetch; hideLoading runs in the fetch callback.
     */
    private fun loadAlarms() {
        if (alarmRepo == null) {
            alarmRepo = AccountApi()
        }
        showLoading()
        observeAlarms()
    }

    /**
     * Replaces the adapter data with the loaded mobiles; zero items shows the empty page, and
     * anything else shows the list with its bottom add button.
     */
    private fun observeAlarms() {
        alarmRepo?.fetchEmergencyContacts(object : AccountApi.EmergencyContactsCallback {
            override fun onMobilesLoaded(items: ArrayList<String>) {
                if (isActivityDestroyed()) return
                hideLoading()
                adapter?.setData(items)
                if (items.size == 0) {
                    showEmptyView()
                } else {
                    showListView()
                }
            }
        })
    }

    private fun showListView() {
        findViewById<RecyclerView>(R.id.rl_emergency_list).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_go_add_emergency_bottom).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.cl_empty_page).visibility = View.GONE
    }

    private fun showEmptyView() {
        findViewById<RecyclerView>(R.id.rl_emergency_list).visibility = View.GONE
        findViewById<TextView>(R.id.tv_go_add_emergency_bottom).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.cl_empty_page).visibility = View.VISIBLE
    }

    /**
     * All three areas start hidden until the first result decides between list and empty page.
     * Both add buttons open the same AddAlarmDialog, and an item tap opens a delete dialog that
     * cannot be cancelled by touch or back.
     */
    private fun initRecyclerView() {
        adapter = AlarmListAdapter(this@AlarmListActivity)
        findViewById<RecyclerView>(R.id.rl_emergency_list).apply {
            adapter = this@AlarmListActivity.adapter
            layoutManager = LinearLayoutManager(this@AlarmListActivity)
            visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_go_add_emergency_bottom).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.cl_empty_page).visibility = View.GONE

        findViewById<TextView>(R.id.tv_go_add_emergency).setOnClickListener {
            TrackMethodHook.onClick(it)
            if (isDestroyed) return@setOnClickListener
            AddAlarmDialog()
                .show(supportFragmentManager)
        }
        findViewById<TextView>(R.id.tv_go_add_emergency_bottom).setOnClickListener {
            TrackMethodHook.onClick(it)
            if (isDestroyed) return@setOnClickListener
            AddAlarmDialog()
                .show(supportFragmentManager)
        }
        adapter!!.setItemClickListener(object : ResultCallback<Pair<Int, String>> {
            override fun onResult(result: Pair<Int, String>?) {
                // Inside with, this@with is the tapped pair, which the right button passes to
                // deleteContact.
                with(result) {
                    val commonDialog = CommonDialog(this@AlarmListActivity)
                    commonDialog.build()
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setRightTextColor(Color.parseColor("#FA427A"))
                        .setTitle("")
                        .setBody("是否删除紧急联系人")
                        .setClickListener(object : CommonDialog.CommonDialogListener {
                            override fun onLeft() {
                                commonDialog.dismiss()
                            }

                            override fun onRight() {
                                commonDialog.dismiss()
                                deleteContact(this@with)
                            }
                        })
                    commonDialog.show()
                }
            }
        })
        initTitleBar("")
    }

    override fun isStatusBarEnabled(): Boolean = true


    override fun onClick(v: View?) {
        TrackMethodHook.onClick(v)
        // Only the view with id ej is handled, and it closes the screen.
        if (v?.id == R.id.ej) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a3)
        // Registers for app events before the first load; deregistered in onDestroy so that no
        // updates reach a destroyed screen.
        AppActionManager.getInstance().addObserver(this)
        initRecyclerView()
        loadAlarms()
    }

    override fun onDestroy() {
        super.onDestroy()
        AppActionManager.getInstance().deleteObserver(this)
    }

    /**
     * Ignores anything that is not an AccountUpdateRequest; type 46 fetches again without showing
     * the loading indicator.
     */
    override fun update(observable: Observable?, arg: Any?) {
        if (arg !is AccountUpdateRequest) return
        if (arg.getType() == 46) {
            observeAlarms()
        }
    }
}
