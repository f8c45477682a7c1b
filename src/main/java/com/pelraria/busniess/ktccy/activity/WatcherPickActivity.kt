/*
 * Lets the user choose an emergency contact from their watch friends. onCreate builds the list and
 * its adapter in initViews and then asks FriendLocationHelper for friends. When they arrive, it
 * shows either the list or the empty view and hands the list to the adapter. Tapping a row's add
 * button sends that friend's mobile to AccountApi.addEmergencyContact. On success it shows a
 * toast, dispatches an AccountUpdateRequest through AppActionManager and closes the screen. The
 * top add button opens AddWatchActivity when logged in and the login screen otherwise.
 */
package com.pelraria.busniess.ktccy.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.prefaceio.tracker.TrackMethodHook
import com.pelraria.business.ParseUtils
import com.pelraria.business.app.base.BaseActivity
import com.pelraria.business.app.bean.AccountUpdateRequest
import com.pelraria.business.app.event.AppActionManager
import com.pelraria.business.app.device.UserSession
import com.pelraria.business.common.toast.ToastUtils
import com.pelraria.business.http.RequestCallback
import com.pelraria.busniess.ktccy.adapter.WatchFriendAdapter
import com.pelraria.busniess.ktccy.listener.ResultCallback
import com.pelraria.busniess.ktccy.bean.WatchFriendDataBean
import com.pelraria.busniess.ktccy.api.AccountApi
import com.pelraria.busniess.ktccy.api.WatchFriendApi
import com.pelraria.busniess.ktccy.utils.FriendLocationHelper
import com.pelraria.busniess.login.helper.VipStatusManager
import com.pelraria.busniess.login.view.activity.LoginIdiomsActivity
import com.pelraria.lib.common.utils.ActivityNavigator
import com.xiaoxian.guardian.everyday.R
import org.json.JSONObject

class WatcherPickActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ag)
        // initViews must run before the fetch, since the callback writes to adapter, which is
        // created there; if adapter were still null, adapter?.setData would silently drop the
        // list.
        initViews()

        FriendLocationHelper().fetchFriends(false, object: WatchFriendApi.WatchFriendListListener {
            override fun onFriendsLoaded(list: ArrayList<WatchFriendDataBean>) {
                // The friend list can arrive after the screen is gone, so the early return keeps
                // the callback from touching views of a destroyed activity.
                if (isActivityDestroyed()) return

                if (ParseUtils.isCollectionEmpty(list)) {
                    findViewById<RecyclerView>(R.id.rl_watch_list).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.VISIBLE
                } else {
                    findViewById<RecyclerView>(R.id.rl_watch_list).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.GONE
                }

                // The whole list is replaced even when it is empty, so an empty result also clears
                // rows left from an earlier load.
                adapter?.setData(list)
            }
        })
    }

    override fun isSwipeBackEnabled(): Boolean {
        return true
    }

    override fun isTranslucent(): Boolean {
        return true
    }


    /*****************************************************************
     **********************   Private Methods       ******************
     *******************************************************************/
    private fun initTitleBar(title: String) {
        // The back button only finishes this activity, after the click is reported to
        // TrackMethodHook.
        findViewById<TextView>(R.id.tv_left).setOnClickListener {
            TrackMethodHook.onClick(it)
            finish()
        }
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = title
    }

    private fun initViews() {
        findViewById<RecyclerView>(R.id.rl_watch_list).apply {
            layoutManager = LinearLayoutManager(this@WatcherPickActivity)
        }
        adapter = WatchFriendAdapter(this@WatcherPickActivity)
        findViewById<RecyclerView>(R.id.rl_watch_list).adapter = adapter
        adapter?.setItemClickListener(object: ResultCallback<WatchFriendDataBean> {
            override fun onResult(result: WatchFriendDataBean?) {
                // Rows without a result or with a blank mobile are ignored without a message,
                // since the mobile is the only input the request takes.
                if (result == null) return

                if (ParseUtils.isBlank(result.mobile)) return
                AccountApi().addEmergencyContact(result.mobile!!, object: RequestCallback {
                    override fun onSuccess(tag: String?) {
                        ToastUtils.show("添加成功")
                        val data = AccountUpdateRequest()
                        // The AccountUpdateRequest with type 46 is dispatched before finish, so
                        // AppActionManager listeners get it while this screen is still alive.
                        data.type = 46
                        AppActionManager.getInstance().dispatch(data)
                        finish()
                    }

                    override fun onFailure(error: String?) {
                        // The error is read as a JSON body. Code 110 goes to
                        // VipStatusManager; otherwise a non-blank message is shown. A blank error, a
                        // parse error or a blank message all fall through to the generic toast.
                        if (!ParseUtils.isBlank(error)) {
                            try {
                                val obj = JSONObject(error)
                                if (obj.optInt("code", -1) == 110) {
                                    VipStatusManager.handleLockCode(this@WatcherPickActivity, error)
                                    return
                                }
                                val msg = obj.optString("message", "")
                                if (!ParseUtils.isBlank(msg)) {
                                    ToastUtils.show(msg)
                                    return
                                }
                            } catch (e: Exception) {}
                        }
                        ToastUtils.show(R.string.b4)
                    }
                })
            }
        })

        // Login state is checked at tap time, so the target follows the session as it is now, not
        // as it was when the screen opened.
        findViewById<TextView>(R.id.tv_add).setOnClickListener {
            TrackMethodHook.onClick(it)
            val target = if (UserSession.isLoggedIn()) AddWatchActivity::class.java else LoginIdiomsActivity::class.java
            ActivityNavigator.startActivity(this@WatcherPickActivity, target)
        }

        initHintText()
        initTitleBar("选择紧急联系人")
    }

    private fun initHintText() {
        val text = "*在您发出紧急求助时，紧急联系人会在第一时间收到短信提醒"
        val hintText = SpannableString(text)
        // The span covers index 0 up to 1, which is only the leading asterisk, so that one
        // character takes colour bj and the rest keeps the TextView's colour.
        hintText.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.bj)), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        findViewById<TextView>(R.id.tv_hint).text = hintText
    }


    /*****************************************************************
     **************************   Field Section   ******************
     *******************************************************************/
    private var adapter: WatchFriendAdapter? = null

}
