/*
 * Shows a bottom-sheet dialog where the user enters an emergency contact phone number and submits
 * it to the server. The number can be typed, picked from the device contacts after the contacts
 * permission is granted, or picked from a watcher list. Both pickers return through
 * onActivityResult, which fills the input field. Submitting validates the number, calls
 * AccountApi, and on success dispatches an account update request; failures are shown as toasts.
 */
package com.pelraria.busniess.ktccy.dialog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.prefaceio.tracker.TrackMethodHook
import com.pelraria.business.ParseUtils
import com.pelraria.business.app.base.BaseBottomDialogFragment
import com.pelraria.business.app.bean.AccountUpdateRequest
import com.pelraria.business.app.event.AppActionManager
import com.pelraria.business.common.toast.ToastUtils
import com.pelraria.business.http.RequestCallback
import com.pelraria.business.permission.PermissionCallback
import com.pelraria.business.permission.PermissionRequester
import com.pelraria.busniess.ktccy.activity.WatcherPickActivity
import com.pelraria.busniess.ktccy.api.AccountApi
import com.pelraria.busniess.ktccy.utils.ContactUtils
import com.pelraria.busniess.login.helper.VipStatusManager
import com.xiaoxian.guardian.everyday.R
import org.json.JSONObject

class AddAlarmDialog :BaseBottomDialogFragment(), View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.b3
    }

    override fun getShowTag(): String? {
        return "emergency_dialog"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.run {
            findViewById<TextView>(R.id.tv_select_form_contacts).setOnClickListener(this@AddAlarmDialog)
            findViewById<ImageView>(R.id.iv_close).setOnClickListener(this@AddAlarmDialog)
            findViewById<TextView>(R.id.tv_commit_phone).setOnClickListener(this@AddAlarmDialog)
            findViewById<TextView>(R.id.tv_select_form_watcher).setOnClickListener(this@AddAlarmDialog)
        }
    }
    private fun requestContactsPermission() {
        // Asks for READ_CONTACTS at runtime. Only when it is granted does the contacts picker open
        // with request code 111, whose result is handled in onActivityResult; a denial only shows
        // a toast.
        PermissionRequester.getInstance().requestPermissions(activity, arrayOf("android.permission.READ_CONTACTS"),
                object : PermissionCallback {
                    override fun onGranted() {
                        startActivityForResult(Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 111)
                    }

                    override fun onDenied() {
                        ToastUtils.show("必须授权联系人权限后，才能从联系人中选择")
                    }

                })
    }

    // 111: number picked from the contacts, 100: number picked from the watcher list
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Starts empty and is set only by the two known request codes. Any other code returns
        // before the input field is touched.
        var selectPhone = ""
        if (requestCode == 111) {
            // A cancelled contacts pick leaves the field as it was.
            if (resultCode != Activity.RESULT_OK) return
            val contactData = data?.data
            // The pair's second element is the phone number used below; a null result shows a
            // toast asking for a valid contact.
            val contact = ContactUtils.queryNameAndPhone(contactData)
            contact ?: run {
                ToastUtils.show("请选择有效联系人")
                return
            }
            // A contact with an empty number is ignored without a message.
            if (contact.second.length <= 0) {
                return
            }
            selectPhone = contact.second
        }else if(requestCode == 100){
            // A null intent or a missing "backNum" extra becomes "", which fails isNotBlank and
            // returns without filling the field.
            selectPhone = data?.getStringExtra("backNum") ?: ""
            if (!ParseUtils.isNotBlank(selectPhone)) return
        } else {
            return
        }

        // Needs the dialog's view to still exist, since view!! throws when it is null.
        view!!.findViewById<EditText>(R.id.et_input_emergency_phone).setText(selectPhone)
        // Puts the cursor after the last digit of the filled number.
        view!!.findViewById<EditText>(R.id.et_input_emergency_phone).setSelection(selectPhone.length)
    }

    override fun onClick(v: View?) {
        TrackMethodHook.onClick(v)
        when (v?.id) {
            R.id.tv_select_form_contacts -> {
                requestContactsPermission()
            }
            R.id.iv_close -> {
                dismiss()

            }
            R.id.tv_commit_phone -> {
                // The else branch below runs only when the field's text is null.
                if(view!!.findViewById<EditText>(R.id.et_input_emergency_phone).text != null){
                    var phone = view!!.findViewById<EditText>(R.id.et_input_emergency_phone).text.toString()
                    // Only numbers that pass isPhoneNumber are sent to addEmergencyContact.
                    // Anything else gets a format toast.
                    if (ParseUtils.isPhoneNumber(phone)) {
                        // The call is asynchronous, so the dialog stays open until one of the
                        // callbacks runs.
                        AccountApi().addEmergencyContact(phone, object : RequestCallback {
                            override fun onSuccess(result: String) {
                                ToastUtils.show("添加成功")

                                // Closes the dialog first, then dispatches an AccountUpdateRequest
                                // of type 46 through AppActionManager so other listeners can react
                                // to the new contact.
                                dismiss()
                                val request = AccountUpdateRequest()
                                request.setType(46)
                                AppActionManager.getInstance().dispatch(request)

                            }

                            override fun onFailure(reason: String?) {
                                // Stays null unless the failure reason parses as JSON. For
                                // example, {"code":3,"message":"x"} shows "x", while a plain
                                // "timeout" throws in JSONObject, the exception is swallowed, and
                                // R.string.b4 is shown.
                                var message: String? = null
                                if (!ParseUtils.isBlank(reason)) {
                                    try {
                                        val `object` = JSONObject(reason)
                                        val code = `object`.optInt("code", -1)
                                        // Code 110 hands the raw reason to
                                        // VipStatusManager.handleLockCode and returns without any
                                        // toast.
                                        if (code == 110) {
                                            VipStatusManager.handleLockCode(context, reason)
                                            return
                                        }
                                        message = `object`.optString("message", "")
                                    } catch (e: Exception) {

                                    }
                                }
                                if (!ParseUtils.isBlank(message)) {
                                    ToastUtils.show(message)
                                } else {
                                    ToastUtils.show(R.string.b4)
                                }
                            }
                        })
                    } else {
                        ToastUtils.show("手机号格式不正确")
                    }
                }else{
                   ToastUtils.show("请输入正确号码")
                    return
                }

            }
            R.id.tv_select_form_watcher -> {
                // Opens the watcher picker with request code 100, whose "backNum" result is read
                // in onActivityResult, then dismisses this dialog.
                startActivityForResult(Intent(activity, WatcherPickActivity::class.java), 100)
                dismiss()

            }
        }
    }
}
