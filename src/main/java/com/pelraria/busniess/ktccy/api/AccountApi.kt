/*
 * Wraps four account POST requests: sending an alarm SMS, and listing, adding and deleting
 * emergency contact mobiles. Each method sends the login token under "lt", runs the response text
 * through ParamUtils.encrypt, parses the result as JSON and treats only a "code" of 0 as success.
 * Transport failures, blank text and text that is not JSON all go down the failure path. Callers
 * get results only through the callback they pass, so a null callback drops the outcome.
 * fetchEmergencyContacts leaves its checks to parseResponse, while the other methods repeat them
 * inline.
 */
package com.pelraria.busniess.ktccy.api

import com.pelraria.business.ParseUtils
import com.pelraria.business.ServerUrls
import com.pelraria.business.app.device.UserSession
import com.pelraria.business.util.ParamUtils
import com.pelraria.business.http.HttpClient
import com.pelraria.business.http.RequestCallback
import com.pelraria.busniess.login.helper.LoginExpiryHandler
import org.json.JSONException
import org.json.JSONObject

class AccountApi {

    /**
     * Called on success and on failure alike, so an empty list stands both for no contacts and for
     * a failed request.
     */
    interface EmergencyContactsCallback {
        fun onMobilesLoaded(list: ArrayList<String>)
    }

    /**
     * Reports onSuccess("") for code 0 and onFailure with the server "message" (or "") for any
     * other code. Blank or unparseable responses and transport errors give onFailure("").
     */
    fun sendAlarmSms(callback: RequestCallback?) {
        val params = HashMap<String, String>()
        params["lt"] = UserSession.getLoginToken()
        HttpClient.post(ServerUrls.sendAlarmSmsUrl, params, object : RequestCallback {
            override fun onSuccess(result: String) {
                if (ParseUtils.isBlank(result)) {
                    callback?.onFailure("")
                    return
                }
                val plain = ParamUtils.encrypt(result)
                if (ParseUtils.isBlank(plain)) {
                    callback?.onFailure("")
                    return
                }
                LoginExpiryHandler.handleLoginExpired(plain)
                // Text that is not JSON becomes an empty object, so its code reads as -1 and it
                // falls to the failure branch.
                val jsonObject = try { JSONObject(plain) } catch (e: JSONException) { JSONObject() }
                val code = jsonObject.optInt("code", -1)
                if (code == 0) {
                    callback?.onSuccess("")
                } else {
                    callback?.onFailure(jsonObject.optString("message", ""))
                }
            }

            override fun onFailure(result: String) {
                callback?.onFailure("")
            }
        })
    }

    fun fetchEmergencyContacts(callback: EmergencyContactsCallback?) {
        val params = HashMap<String, String>()
        params["lt"] = UserSession.getLoginToken()
        HttpClient.post(ServerUrls.getEmergencyContactUrl, params, object : RequestCallback {
            override fun onSuccess(result: String) {
                // For data ["a", "", "b"] the list is [a, b] because blank entries are skipped. A
                // missing "data" array, or any check that fails in parseResponse, leaves the list
                // empty.
                val list = ArrayList<String>()
                val jsonObject = parseResponse(result)
                if (jsonObject != null) {
                    val jsonArray = jsonObject.optJSONArray("data")
                    if (jsonArray != null) {
                        for (i in 0 until jsonArray.length()) {
                            val mobile = jsonArray.optString(i)
                            if (mobile != null && ParseUtils.isNotBlank(mobile))
                                list.add(mobile)
                        }
                    }
                }
                callback?.onMobilesLoaded(list)
            }

            override fun onFailure(result: String) {
                callback?.onMobilesLoaded(ArrayList())
            }
        })
    }

    /**
     * On a non-zero code this hands the whole text from ParamUtils.encrypt to onFailure, not just
     * its "message", so callers must pull out the message themselves.
     */
    fun addEmergencyContact(mobile: String, callback: RequestCallback?) {
        val params = HashMap<String, String>()
        params["lt"] = UserSession.getLoginToken()
        params["mobile"] = mobile
        HttpClient.post(ServerUrls.addEmergencyContactUrl, params, object : RequestCallback {
            override fun onSuccess(result: String) {
                val plain = ParamUtils.encrypt(result)
                if (ParseUtils.isBlank(plain)) {
                    callback?.onFailure("")
                    return
                }
                val jsonObject = try { JSONObject(plain) } catch (e: JSONException) { JSONObject() }
                val code = jsonObject.optInt("code", -1)
                if (code == 0) {
                    callback?.onSuccess("")
                } else {
                    callback?.onFailure(plain)
                }
            }

            override fun onFailure(result: String) {
                callback?.onFailure("")
            }
        })
    }

    /**
     * Handles outcomes the same way as sendAlarmSms, with the target number sent as "mobile".
     */
    fun deleteEmergencyContact(mobile: String, callback: RequestCallback?) {
        val params = HashMap<String, String>()
        params["lt"] = UserSession.getLoginToken()
        params["mobile"] = mobile
        HttpClient.post(ServerUrls.delEmergencyContactUrl, params, object : RequestCallback {
            override fun onSuccess(result: String) {
                val plain = ParamUtils.encrypt(result)
                if (ParseUtils.isBlank(plain)) {
                    callback?.onFailure("")
                    return
                }
                LoginExpiryHandler.handleLoginExpired(plain)
                val jsonObject = try { JSONObject(plain) } catch (e: JSONException) { JSONObject() }
                val code = jsonObject.optInt("code", -1)
                if (code == 0) {
                    callback?.onSuccess("")
                } else {
                    callback?.onFailure(jsonObject.optString("message", ""))
                }
            }

            override fun onFailure(result: String) {
                callback?.onFailure("")
            }
        })
    }

    // Returns the decoded response only when its code is 0
    fun parseResponse(result: String): JSONObject? {
        val plain = ParamUtils.encrypt(result)
        // This runs before the blank check, so the handler also sees blank text. Blank text, text
        // that is not JSON and a non-zero code all yield null.
        LoginExpiryHandler.handleLoginExpired(plain)
        if (ParseUtils.isNotBlank(plain)) {
            val jsonObject = try { JSONObject(plain) } catch (e: JSONException) { JSONObject() }
            val code = jsonObject.optInt("code", -1)
            if (code == 0)
                return jsonObject
        }

        return null
    }
}
