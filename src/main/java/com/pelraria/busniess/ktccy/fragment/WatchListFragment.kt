/*
 * Shows the friends the user watches in a pull-to-refresh XRecyclerView and keeps that list
 * current. Loads go through loadWatchFriends into FriendLocationHelper, and each finished load
 * puts the adapter data in place and schedules refreshRunnable on the main handler 20 seconds
 * later. The timer, tab visibility changes, pull-to-refresh and AppActionManager events all
 * trigger loads, and they share the isLoading and isFragmentVisible flags. The observer is
 * registered in onCreateView and removed in onDestroy, while the view-id cache is emptied in
 * onDestroyView.
 */
package com.pelraria.busniess.ktccy.fragment

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.prefaceio.tracker.TrackMethodHook
import com.pelraria.business.app.device.UserSession
import com.pelraria.business.app.base.BaseActivity
import com.pelraria.business.app.base.BaseFragment
import com.pelraria.business.app.bean.AccountUpdateRequest
import com.pelraria.business.app.event.AppActionManager
import com.pelraria.busniess.ktccy.activity.AddAlarmActivity
import com.pelraria.busniess.ktccy.activity.MessageCenterActivity
import com.pelraria.busniess.ktccy.adapter.WatchFriendListAdapter
import com.pelraria.busniess.ktccy.api.WatchFriendApi
import com.pelraria.busniess.ktccy.bean.WatchFriendDataBean
import com.pelraria.busniess.ktccy.dialog.PermissionSettingDialogFragment
import com.pelraria.busniess.ktccy.utils.FriendLocationHelper
import com.pelraria.busniess.ktccy.utils.MessageManager
import com.pelraria.busniess.login.view.activity.LoginIdiomsActivity
import com.pelraria.busniess.polling.helper.PollingHelper
import com.pelraria.common.view.xrecyclerview.XRecyclerView
import com.pelraria.lib.common.utils.ActivityNavigator
import com.pelraria.lib.common.utils.MainHandlerHolder
import com.xiaoxian.guardian.everyday.R

import java.util.Observable
import java.util.Observer

/**
 * 关注列表Fragment
 */
class WatchListFragment : BaseFragment(), View.OnClickListener, XRecyclerView.LoadingListener, Observer {

    companion object {
        /**
         * instance returns the one object built on first access, while newInstance builds a new
         * fragment on every call.
         */
        private val lazyInstance: Lazy<WatchListFragment> = lazy { WatchListFragment() }

        val instance: WatchListFragment
            get() = lazyInstance.value

        fun newInstance() = WatchListFragment()
    }

    private var dataLoader: FriendLocationHelper? = null
    private var adapter: WatchFriendListAdapter? = null
    /**
     * Set to true just before a request and cleared only inside onFriendsLoaded, so at most one
     * load runs at a time.
     */
    private var isLoading = false
    /**
     * Keyed by view id; a null entry is looked up again on the next call instead of being treated
     * as a known miss.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Starts true; onVisibleChanged and event type 4 change it.
     */
    private var isFragmentVisible = true

    /**
     * 定时刷新任务
     */
    private val refreshRunnable: Runnable = Runnable {
        // The timer keeps firing while the flag is false (tab hidden, or event code 4); the flag
        // decides whether it actually reloads.
        if (this.isFragmentVisible) {
            refreshData()
        } else {
            // 20 * 1000L is 20,000 ms, the same period used after a completed load, so the check
            // repeats at that interval.
            MainHandlerHolder.getHandler().postDelayed(this.refreshRunnable, 20 * 1000L)
        }
    }

    /**
     * 获取关注的人列表
     */
    private fun loadWatchFriends(showLoading: Boolean) {
        // Needs an attached, live activity; the callback checks again because the activity can be
        // destroyed while the request is pending.
        val activity = activity ?: return
        if (activity.isDestroyed) {
            return
        }

        // 防止重复加载
        if (isLoading) {
            return
        }

        if (dataLoader == null) {
            dataLoader = FriendLocationHelper()
        }

        // Set before the call so the timer, pull-to-refresh or an event arriving mid-request
        // returns at the guard above.
        isLoading = true

        // 回调处理数据更新
        dataLoader!!.loadFriends(showLoading, true, object : WatchFriendApi.WatchFriendListListener {
            override fun onFriendsLoaded(data: ArrayList<WatchFriendDataBean>) {
                // Cleared before the activity check so that a discarded result still lets later
                // loads run.
                isLoading = false

                // 检查Activity状态
                val activity = this@WatchListFragment.activity
                if (activity == null || activity.isDestroyed) {
                    return
                }

                // 更新适配器数据
                adapter?.setData(data)

                // Cast as nullable because findCachedViewById returns null once the fragment has
                // no view.
                val recyclerView = findCachedViewById(R.id.rl_trace_list) as XRecyclerView?
                if (recyclerView != null) {
                    recyclerView.refreshComplete()
                }

                // 重新设置定时刷新
                MainHandlerHolder.getHandler().removeCallbacks(refreshRunnable)
                // Removing first keeps only one pending refresh; for example, a load that finishes
                // at time t schedules the next one for t + 20 s.
                MainHandlerHolder.getHandler().postDelayed(refreshRunnable, 20 * 1000L)
            }
        })
    }

    /**
     * 定时刷新数据
     */
    private fun refreshData() {
        // The false argument refreshes without a loading indicator.
        loadWatchFriends(false)
    }

    /**
     * 按id查找视图并缓存，视图不存在时返回null
     */
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cached = viewCache!![id]
        if (cached == null) {
            // Returns null without caching when there is no root view.
            val root = this.view ?: return null
            cached = root.findViewById<View>(id)
            viewCache!![id] = cached
        }
        return cached
    }

    fun clearFindViewByIdCache() {
        // Called from onDestroyView so that a recreated view hierarchy does not get views from the
        // old one.
        viewCache?.clear()
    }

    override fun onVisibleChanged(isVisibleToUser: Boolean) {
        super.onVisibleChanged(isVisibleToUser)
        // Showing the tab loads with an indicator; hiding it cancels the pending timer, and the
        // next completed load restarts it.
        isFragmentVisible = isVisibleToUser
        if (isVisibleToUser) {
            loadWatchFriends(true)
        } else {
            MainHandlerHolder.getHandler().removeCallbacks(refreshRunnable)
        }
    }

    /**
     * 初始化UI视图
     */
    fun initViews() {
        // 设置点击监听器
        (findCachedViewById(R.id.ep) as ImageView).setOnClickListener(this)
        (findCachedViewById(R.id.f0) as ImageView).setOnClickListener(this)
        (findCachedViewById(R.id.ex) as ImageView).setOnClickListener(this)

        // initViews runs from onViewCreated, and these non-null casts require each id to exist in
        // the inflated layout.
        val recyclerView = findCachedViewById(R.id.rl_trace_list) as XRecyclerView
        recyclerView.setLayoutManager(LinearLayoutManager(context))

        // 创建并设置适配器
        adapter = WatchFriendListAdapter(activity as BaseActivity)
        if (dataLoader == null) {
            dataLoader = FriendLocationHelper()
        }

        // The adapter is created above, so this callback's setData finds it whether or not it is
        // attached to the list yet.
        dataLoader!!.fetchSelfList(object : WatchFriendApi.WatchFriendListListener {
            override fun onFriendsLoaded(data: ArrayList<WatchFriendDataBean>) {
                adapter?.setData(data)
            }

        })

        (findCachedViewById(R.id.rl_trace_list) as XRecyclerView).adapter = adapter
        // 设置item之间的间距
        (findCachedViewById(R.id.rl_trace_list) as XRecyclerView).addItemDecoration(
            TopBottomSpacingDecoration()
        )

        // 设置下拉刷新和上拉加载
        (findCachedViewById(R.id.rl_trace_list) as XRecyclerView).setLoadingListener(this)
        (findCachedViewById(R.id.rl_trace_list) as XRecyclerView).setNoMore(true)

        (findCachedViewById(R.id.rl_trace_list) as XRecyclerView).setEmptyView(
            View(context), EmptyLoadingListener()
        )

        // 根据轮询状态显示或隐藏紧急按钮
        (findCachedViewById(R.id.ep) as ImageView)
            .setVisibility(if (PollingHelper.isRunning()) View.GONE else View.VISIBLE)
    }

    // XRecyclerView刷新监听
    override fun onRefresh() {
        // If a load is already running, the guard returns here, and the running load calls
        // refreshComplete when it finishes.
        loadWatchFriends(true)
    }

    override fun onLoadMore() {
    }

    override fun onClick(v: View?) {
        TrackMethodHook.onClick(v)
        // A null view yields a null id, which matches no branch.
        val id = v?.id

        // This button is hidden in initViews while PollingHelper reports running; without a login,
        // it opens the login screen instead.
        if (id == R.id.ep) {
            if (UserSession.isLoggedIn()) {
                ActivityNavigator.startActivity(activity!!, AddAlarmActivity::class.java)
            } else {
                ActivityNavigator.startActivity(activity, LoginIdiomsActivity::class.java)
            }
        } else if (id == R.id.f0) {
            PermissionSettingDialogFragment.newInstance()
                .show(activity!!.supportFragmentManager, "PermissionSettingDialogFragment")
        } else if (id == R.id.ex) {
            if (UserSession.isLoggedIn()) {
                MessageCenterActivity.start(activity)
            } else {
                ActivityNavigator.startActivity(activity, LoginIdiomsActivity::class.java)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The observer stays registered until onDestroy, so events can arrive after onDestroyView;
        // view lookups then return null.
        AppActionManager.getInstance().addObserver(this)
        return inflater.inflate(R.layout.bn, container, false)
    }

    override fun onDestroy() {
        // 取消观察者注册
        AppActionManager.getInstance().deleteObserver(this)
        // Drops any pending refresh so the handler no longer holds this fragment after
        // destruction.
        MainHandlerHolder.getHandler().removeCallbacks(refreshRunnable)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewByIdCache()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun update(o: Observable?, arg: Any?) {
        // Only AccountUpdateRequest arguments are handled; any other argument or an unknown type
        // code does nothing.
        if (arg !is AccountUpdateRequest) {
            return
        }

        when (arg.type) {
            // Types 2, 3, 6 and 44 reload whether or not the tab is visible, while 42 reloads only
            // when it is.
            2, 3, 6 -> refreshData()
            4 -> {
                if (arg.payload is Boolean) {
                    // A payload that is not a Boolean leaves the flag unchanged.
                    this.isFragmentVisible = arg.payload as Boolean
                }
            }

            // 更新消息小红点
            43 -> {
                val messageManager = MessageManager.getInstance()
                (findCachedViewById(R.id.iv_notify_red_dot) as ImageView?)?.let {
                    // Reads MessageManager's flag each time this event arrives; the safe call
                    // skips this when the view is gone.
                    it.setVisibility(if (messageManager.isNoticeRed) View.VISIBLE else View.GONE)
                }

            }

            42 -> if (!this.isFragmentVisible) {
                return
            } else {
                refreshData()
            }

            44 -> refreshData()
        }
    }

    /**
     * 顶部项间距装饰
     * 为RecyclerView的项添加上下间距
     */
    internal class TopBottomSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            if (outRect != null) {
                // Adds 10 px above and 10 px below every item, so two neighbouring items end up 20
                // px apart.
                outRect.top += 10
            }
            if (outRect != null) {
                outRect.bottom += 10
            }
        }
    }

    /**
     * 空实现的加载状态监听器
     */
    internal class EmptyLoadingListener : XRecyclerView.LoadingStateListener {
        /**
         * Both callbacks do nothing; the list's empty view is a plain blank View.
         */
        override fun onLoadingStart(view: View?) {
        }

        override fun onLoadingStateChanged(view: View?, isEmpty: Boolean) {
        }
    }
}
