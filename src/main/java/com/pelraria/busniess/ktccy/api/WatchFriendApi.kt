/*
 * Wraps three friend POST requests: loading the watch-friend list, checking whether a phone number
 * is registered, and adding a friend by phone. Each sends the login token under "lt" and runs the
 * response through ParamUtils.encrypt before use. The methods report outcomes differently.
 * fetchWatchFriends always answers its listener, and checkUserRegistered forwards raw text and
 * leaves parsing to the caller. addFriend reports only success through its callback and shows
 * toasts for errors.
 */
package com.pelraria.busniess.ktccy.api

import com.pelraria.business.ParseUtils
import com.pelraria.business.ServerUrls
import com.pelraria.business.app.device.UserSession
import com.pelraria.business.common.toast.ToastUtils
import com.pelraria.business.util.ParamUtils
import com.pelraria.business.http.HttpClient
import com.pelraria.business.http.RequestCallback
import com.pelraria.busniess.ktccy.bean.WatchFriendDataBean
import com.pelraria.busniess.login.helper.LoginExpiryHandler
import com.pelraria.lib.common.utils.JsonUtils
import com.xiaoxian.guardian.everyday.R
import org.json.JSONException
import org.json.JSONObject

class WatchFriendApi {

    interface WatchFriendListListener {
        fun onFriendsLoaded(list: ArrayList<WatchFriendDataBean>)
    }

    /**
     * Each path calls the listener once. It gets an empty list for blank text, a non-zero code,
     * missing data or a transport failure. showErrorToast only adds a toast in the
     * transport-failure case.
     */
    fun fetchWatchFriends(showErrorToast: Boolean, listener: WatchFriendListListener?) {
        val params = HashMap<String, String>()
        params["lt"] = UserSession.getLoginToken()
        HttpClient.post(ServerUrls.friendListUrl, params, object : RequestCallback {
            override fun onSuccess(result: String) {
                val list = ArrayList<WatchFriendDataBean>()
                if (ParseUtils.isBlank(result)) {
                    listener?.onFriendsLoaded(list)
                    return
                }
                val plain = ParamUtils.encrypt(result)
                LoginExpiryHandler.handleLoginExpired(plain)
                if (ParseUtils.isNotBlank(plain)) {
                    // Text that is not JSON counts as a failure: an empty list
                    val jsonObject = try { JSONObject(plain) } catch (e: JSONException) { JSONObject() }
                    val code = jsonObject.optInt("code", -1)
                    if (code == 0) {
                        val data = jsonObject.optJSONObject("data")
                        // data.list is read as a string with optString and then parsed into beans
                        // by JsonUtils.parseList in a second step.
                        val listText = data?.optString("list")
                        if (ParseUtils.isNotBlank(listText)) {
                            val beanList = JsonUtils.parseList(listText, WatchFriendDataBean::class.java)
                            list.addAll(beanList)
                        }
                    }
                }
                listener?.onFriendsLoaded(list)
            }

            override fun onFailure(result: String) {
                listener?.onFriendsLoaded(ArrayList())
                if (showErrorToast)
                    ToastUtils.show(R.string.b4)
            }
        })
    }

    /**
     * A blank response produces no callback at all. A transport failure calls onSuccess(""), so
     * callers see an empty string rather than onFailure. Otherwise the unparsed text from
     * ParamUtils.encrypt is passed on.
     */
    fun checkUserRegistered(phone: String, callback: RequestCallback?) {
        val params = HashMap<String, String>()
        params["lt"] = UserSession.getLoginToken()
        params["mobile_phone"] = phone
        HttpClient.post(ServerUrls.isUserRegUrl, params, object : RequestCallback {
            override fun onSuccess(result: String) {
                if (ParseUtils.isBlank(result)) {
                    return
                }
                val plain = ParamUtils.encrypt(result)
                callback?.onSuccess(plain)
            }

            override fun onFailure(result: String) {
                callback?.onSuccess("")
            }
        })
    }

    /**
     * The callback only hears of success, as onSuccess("success"), and a blank response is
     * ignored. Every error is shown as a toast, using the server "message" when it is not blank
     * and string resource b4 otherwise.
     */
    fun addFriend(phone: String, callback: RequestCallback?) {
        val params = HashMap<String, String>()
        params["lt"] = UserSession.getLoginToken()
        params["mobile_phone"] = phone
        HttpClient.post(ServerUrls.friendAddUrl, params, object : RequestCallback {
            override fun onSuccess(result: String) {
                if (ParseUtils.isBlank(result)) {
                    return
                }
                val plain = ParamUtils.encrypt(result)
                LoginExpiryHandler.handleLoginExpired(plain)
                // Text that is not JSON gets the error toast below
                val jsonObject = try { JSONObject(plain) } catch (e: JSONException) { JSONObject() }
                val code = jsonObject.optInt("code", -1)
                if (code == 0) {
                    callback?.onSuccess("success")
                } else {
                    val errorMessage = jsonObject.optString("message", "")
                    val msg = if (ParseUtils.isNotBlank(errorMessage))
                        errorMessage
                    else
                        ParseUtils.getString(R.string.b4)
                    ToastUtils.show(msg)
                }

            }

            override fun onFailure(result: String) {
                ToastUtils.show(R.string.b4)
            }
        })
    }

}
