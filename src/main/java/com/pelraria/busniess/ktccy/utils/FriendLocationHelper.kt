/*
 * Builds a friend list with locations, fetching the friends through WatchFriendApi. It can turn
 * each friend's stored "lng,lat" into an address with AMap reverse geocoding, and it prepends an
 * entry for the current user built from the last locate kept in preferences. Geocoding runs on a
 * ThreadUtils worker and posts its results back through the main handler. Early exits for unusable
 * input call back directly on the calling thread. When enrichment is on, an AtomicInteger counts
 * the outstanding lookups so that the list is delivered once, after the last friend resolves.
 */
package com.pelraria.busniess.ktccy.utils

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.pelraria.business.AppContext
import com.pelraria.business.ParseUtils
import com.pelraria.business.app.device.UserSession
import com.pelraria.business.common.storage.preference.PreferenceUtil
import com.pelraria.busniess.ktccy.api.WatchFriendApi
import com.pelraria.busniess.ktccy.api.WatchFriendApi.WatchFriendListListener
import com.pelraria.busniess.ktccy.bean.WatchFriendDataBean
import com.pelraria.busniess.polling.helper.PollingHelper
import com.pelraria.common.util.DateUtils
import com.pelraria.lib.common.utils.MainHandlerHolder
import com.pelraria.lib.common.utils.ThreadUtils
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger

class FriendLocationHelper {
    /**
     * Receives a pair of address (empty when unknown) and formatted time.
     */
    interface LocationCallback {
        fun onLocated(result: Pair<String, String>)
    }

    private var friendLoader: WatchFriendApi? = null
    private var geocodeSearch: GeocodeSearch? = null

    /**
     * Takes epoch seconds as text. Blank or non-positive input formats the current time instead;
     * otherwise the seconds are scaled to milliseconds, so "5" formats the instant 5000 ms after
     * the epoch.
     */
    private fun formatTime(raw: String): String {
        val millis = if (!ParseUtils.isBlank(raw) && ParseUtils.parseDouble(raw) > 0) ParseUtils.parseLong(raw) * 1000 else System.currentTimeMillis()
        return DateUtils.formatDateWithPattern(millis, "yyyy-MM-dd HH:mm")
    }

    private fun ensureGeocodeSearch() {
        if (geocodeSearch == null) {
            geocodeSearch = GeocodeSearch(AppContext.getContext())
        }
    }

    private fun fetchSelf(callback: LocationCallback?) {
        // The stored value is "lng,lat#millis". The millis are cut to seconds because formatTime
        // expects seconds, so "x,y#5000" passes "5".
        val stored = PreferenceUtil.getString("last_locate", "")
        if (ParseUtils.isNotBlank(stored) && stored.contains("#")) {
            val arr = stored.split("#")
            if (arr.size > 1) {
                reverseGeocode(arr[0], (ParseUtils.parseLong(arr[1]) / 1000).toString(), callback)
            }
            return
        }
        val fallbackTime = formatTime((System.currentTimeMillis() / 1000).toString())
        callback?.onLocated("" to fallbackTime)
    }

    private fun reverseGeocode(coords: String, epochSeconds: String, callback: LocationCallback?) {
        val timeStr = formatTime(epochSeconds)
        // The coordinates are "lng,lat" with longitude first. A missing comma or a bare "," still
        // reports a time, with an empty address.
        if (!coords.contains(",") || coords == ",") {
            callback?.onLocated("" to timeStr)
            return
        }
        val parts = coords.split(",")
        if (parts.size != 2) {
            callback?.onLocated("" to timeStr)
            return
        }
        ensureGeocodeSearch()
        // getFromLocation blocks on a network request, so it runs off the calling thread.
        ThreadUtils.execute {
            val lng = ParseUtils.parseDouble(parts[0])
            val lat = ParseUtils.parseDouble(parts[1])
            // A zero in either coordinate counts as no position and gives an empty address.
            if (lng == 0.0 || lat == 0.0) {
                MainHandlerHolder.getHandler().post { callback?.onLocated("" to timeStr) }
                return@execute
            }
            var addressStr = ""
            try {
                // The query searches within 200 metres of the point, in AMap's coordinate system.
                // Any exception leaves the address empty, but the time is still reported.
                val geoCodeResult = geocodeSearch!!.getFromLocation(
                    RegeocodeQuery(LatLonPoint(lat, lng), 200f, GeocodeSearch.AMAP)
                )
                addressStr = geoCodeResult?.formatAddress ?: ""
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val finalAddress = addressStr
            MainHandlerHolder.getHandler().post { callback?.onLocated(finalAddress to timeStr) }
        }
    }

    /**
     * Mutates the given list: it inserts the user's own entry at index 0, appends an empty bean
     * when polling is off, then delivers that same list. Delivery waits for fetchSelf, so it may
     * arrive later on the main thread.
     */
    private fun deliverWithSelf(data: ArrayList<WatchFriendDataBean>, callback: WatchFriendListListener?) {
        fetchSelf(object : LocationCallback {
            override fun onLocated(result: Pair<String, String>) {
                val selfBean = WatchFriendDataBean().apply {
                    is_self = 1
                    nickName = "我自己"
                    last_position_str = result.first
                    last_position_time = result.second
                    accId = UserSession.getAccountId()
                }
                data.add(0, selfBean)
                if (!PollingHelper.isPolling()) {
                    val placeholder = WatchFriendDataBean()
                    data.add(placeholder)
                }
                callback?.onFriendsLoaded(data)
            }
        })
    }

    /**
     * Delivers a list holding only the own entry, plus the trailing empty bean when polling is
     * off, without calling WatchFriendApi.
     */
    fun fetchSelfList(callback: WatchFriendListListener?) {
        val data = ArrayList<WatchFriendDataBean>()
        fetchSelf(object : LocationCallback {
            override fun onLocated(result: Pair<String, String>) {
                val selfBean = WatchFriendDataBean().apply {
                    is_self = 1
                    nickName = "我自己"
                    last_position_str = result.first
                    last_position_time = result.second
                    accId = UserSession.getAccountId()
                }
                data.add(0, selfBean)
                if (!PollingHelper.isPolling()) {
                    val placeholder = WatchFriendDataBean()
                    data.add(placeholder)
                }
                callback?.onFriendsLoaded(data)
            }
        })
    }

    fun fetchFriends(enrich: Boolean, callback: WatchFriendListListener?) {
        loadFriends(false, enrich, callback)
    }

    /**
     * Logged-out users get only the own entry. With enrich false, the fetched list goes to the
     * callback unchanged, with no own entry and no trailing bean. With enrich true, each friend is
     * geocoded first and deliverWithSelf then adds those entries.
     */
    fun loadFriends(showErrorToast: Boolean, enrich: Boolean, callback: WatchFriendListListener?) {
        if (!UserSession.isLoggedIn()) {
            val empty = ArrayList<WatchFriendDataBean>()
            deliverWithSelf(empty, callback)
            return
        }
        if (friendLoader == null) {
            friendLoader = WatchFriendApi()
        }
        friendLoader!!.fetchWatchFriends(showErrorToast, object : WatchFriendListListener {
            override fun onFriendsLoaded(friends: ArrayList<WatchFriendDataBean>) {
                if (enrich) {
                    // An empty list still needs the own entry, and the counter below would never
                    // reach zero.
                    if (friends.size <= 0) {
                        deliverWithSelf(friends, callback)
                    } else {
                        val remaining = AtomicInteger(friends.size)
                        // The loop walks a copy because a callback that runs synchronously can
                        // reach deliverWithSelf, which adds to friends.
                        for (friend in friends.toList()) {
                            if (ParseUtils.isBlank(friend.nickName)) {
                                // A friend without a nickname is shown by mobile number instead.
                                friend.nickName = friend.mobile
                            }
                            reverseGeocode(friend.last_position ?: "", friend.last_position_time ?: "", object : LocationCallback {
                                override fun onLocated(result: Pair<String, String>) {
                                    friend.last_position_str = result.first
                                    friend.last_position_time = result.second
                                    // reverseGeocode calls back on every path, either
                                    // synchronously or via the main handler. With three friends,
                                    // only the third decrement reaches zero, so the list is
                                    // delivered exactly once.
                                    if (remaining.decrementAndGet() == 0) {
                                        deliverWithSelf(friends, callback)
                                    }
                                }
                            })
                        }
                    }
                } else {
                    callback?.onFriendsLoaded(friends)
                }
            }
        })
    }
}
