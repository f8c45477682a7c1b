/*
 * Lets the user enter or pick a phone number and then either send a friend request to it or share
 * an invite link. Once the input holds at least 11 characters, onPhoneEntered runs: non-VIP users
 * get the add popup straight away, while VIP users first get a server lookup whose response code
 * chooses the add or the invite popup. Tapping the popup's action view, or the "other way" text,
 * checks VIP status again: non-VIP users see FunctionLockDialog, and VIP users see a confirm
 * dialog whose confirm button calls performAction with the view's tag. currentPhone is written by
 * showInvitePopup and read by the add branch of performAction, so a popup must have been shown
 * before an add can send anything.
 */
package com.pelraria.busniess.ktccy.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.prefaceio.tracker.TrackMethodHook
import com.pelraria.business.AppContext
import com.pelraria.business.app.account.manager.AccountSession
import com.pelraria.business.app.base.BaseActivity
import com.pelraria.business.app.device.UserSession
import com.pelraria.business.common.toast.ToastUtils
import com.pelraria.business.common.view.dialog.CommonDialogFactory
import com.pelraria.business.http.RequestCallback
import com.pelraria.business.permission.PermissionCallback
import com.pelraria.business.permission.PermissionRequester
import com.pelraria.business.share.ShareParams
import com.pelraria.business.share.ShareManager
import com.pelraria.business.ParseUtils
import com.pelraria.business.utils.DensityUtil
import com.pelraria.busniess.ktccy.api.InviteShare
import com.pelraria.busniess.ktccy.api.WatchFriendApi
import com.pelraria.busniess.ktccy.dialog.FunctionLockDialog
import com.pelraria.busniess.ktccy.utils.ContactUtils
import com.pelraria.lib.common.utils.BitmapUtils
import com.xiaoxian.guardian.everyday.R
import org.json.JSONObject

/**
 * 添加好友页面
 * 添加手机
 */
class AddWatchActivity : BaseActivity(), View.OnClickListener {
    /**
     * Created on first use by searchAccount or performAction and reused after that.
     */
    private var watchApi: WatchFriendApi? = null
    /**
     * Cached between calls to showInvitePopup; dismissPopup drops the reference once it has closed
     * a showing popup, so the next popup is a new instance.
     */
    private var popupWindow: PopupWindow? = null

    /**
     * Tags are stored on clickable views and compared in performAction; any tag other than
     * addContactTag goes to the invite-share branch.
     */
    private val wxInviteTag = "wx_invite"
    private val addContactTag = "add_contact"

    /**
     * Starts empty, so the add branch of performAction sends nothing until showInvitePopup has
     * stored a number.
     */
    private var currentPhone = ""

    /**
     * Looks the number up on the server and picks the popup variant from the "code" field of the
     * JSON response.
     */
    private fun searchAccount(phone: String) {
        val api = watchApi ?: WatchFriendApi().also { watchApi = it }
        api.checkUserRegistered(phone, object : RequestCallback {
            override fun onSuccess(result: String?) {
                // The callback can arrive after the screen has closed; in that case all UI work is
                // skipped.
                if (isActivityDestroyed()) return
                if (ParseUtils.isBlank(result)) {
                    ToastUtils.show(R.string.b4)
                    return
                }
                val json = JSONObject(result)
                // A response without a code defaults to "-1", which falls through to the else
                // branch.
                val code = json.optString("code", "-1")
                // For example, {"code":"0"} shows the add popup, "102" shows the invite popup, and
                // {"code":"5","message":""} shows the fallback string resource as a toast.
                when (code) {
                    "0" -> showInvitePopup(phone, addContactTag)
                    "102" -> showInvitePopup(phone, wxInviteTag)
                    else -> {
                        val msg = json.optString("message", "")
                        ToastUtils.show(if (ParseUtils.isBlank(msg)) ParseUtils.getString(R.string.b4) else msg)
                    }
                }
            }

            override fun onFailure(error: String?) {}
        })
    }

    /**
     * Reuses the cached PopupWindow but inflates new content on each call, then anchors it 30 px
     * below the phone input.
     */
    private fun showInvitePopup(phone: String, tag: String) {
        currentPhone = phone
        val popup = popupWindow ?: PopupWindow(this).also { popupWindow = it }
        popup.setBackgroundDrawable(ParseUtils.getDrawable(R.drawable.ao))
        // The fixed height of 48 dp is converted to pixels for the current screen density.
        popup.height = DensityUtil.dp2px(48)

        val context = AppContext.getContext()
        val popView = LayoutInflater.from(context).inflate(R.layout.cv, null)
        popup.contentView = popView

        val phoneTv = popView.findViewById<TextView>(R.id.lr)
        phoneTv.text = phone
        val actionTv = popView.findViewById<TextView>(R.id.km)
        // The label reads "添加" only for addContactTag; every other tag gets "邀请".
        actionTv.text = if (tag == addContactTag) "添加" else "邀请"
        actionTv.setOnClickListener(this)
        // onClick reads this tag back and passes it to showConfirmDialog, which in turn decides
        // the branch taken in performAction.
        actionTv.tag = tag
        popup.showAsDropDown(findViewById(R.id.et_input_phone), 0, 30)
    }

    /**
     * performAction runs only when the dialog is confirmed; cancelling does nothing.
     */
    private fun showConfirmDialog(tag: String) {
        CommonDialogFactory.showConfirmWithBody(this, "",
            ParseUtils.getString(R.string.ap), "",
            object : CommonDialogFactory.DialogTextCallback {
                override fun onCancel(text: String?) {}

                override fun onConfirm(reason: String?) {
                    performAction(tag)
                }
            }).show()
    }

    private fun performAction(action: String) {
        if (action == addContactTag) {
            // Does nothing while no number has been captured by showInvitePopup.
            if (ParseUtils.isNotBlank(currentPhone)) {
                val api = watchApi ?: WatchFriendApi().also { watchApi = it }
                api.addFriend(currentPhone, object : RequestCallback {
                    override fun onSuccess(result: String?) {
                        // This toast is shown before the destroyed check, so it appears even when
                        // the screen has already closed.
                        ToastUtils.show("添加请求已发送成功")
                        if (isActivityDestroyed()) return
                        // Closing the popup first and then clearing the field means the watcher
                        // sees empty text and returns early.
                        dismissPopup()
                        val phoneInput = findViewById<EditText>(R.id.et_input_phone)
                        phoneInput?.setText("")
                    }

                    override fun onFailure(error: String?) {}
                })
            }
        } else {
            // Asks InviteShare for a link, passing "101" and a query string that carries the
            // signed-in user's mobile, then builds the share once the URL is ready.
            InviteShare().shareInviteWithParams("101", "", "phone=${UserSession.getMobile()}", object : InviteShare.UrlCallback {
                override fun onUrlReady(url: String?) {
                    // When the screen is gone by the time the URL arrives, only the generic toast
                    // is shown.
                    if (isActivityDestroyed()) {
                        ToastUtils.show(R.string.b4)
                        return
                    }
                    val shareInfo = ShareParams()
                    shareInfo.setType(3)
                    shareInfo.setWebpageUrl(url)
                    shareInfo.setTitle("邀请你成为好友")
                    shareInfo.setDescription("下载多多守护，实时查看我的位置，守护安全，守护爱")
                    val appContext = AppContext.getApplication()
                    // The thumbnail is decoded from a drawable through application resources and
                    // then encoded by BitmapUtils before it is attached.
                    shareInfo.setThumb(BitmapUtils.encode(BitmapFactory.decodeResource(appContext.resources, R.drawable.g8)))
                    ShareManager().share(this@AddWatchActivity, shareInfo, "weChat")
                }
            })
        }
    }

    /**
     * Any showing popup is dismissed first, so the next popup replaces it; non-VIP users skip the
     * server lookup and get the add popup directly.
     */
    private fun onPhoneEntered(phone: String) {
        dismissPopup()
        val account = AccountSession.getInstance(AppContext.getContext())
        if (!account.isVip()) {
            showInvitePopup(phone, addContactTag)
            return
        }
        searchAccount(phone)
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tv_add_from_contacts).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_other_way).setOnClickListener(this)
        val otherWayTv = findViewById<TextView>(R.id.tv_other_way)
        // Tagged so that a VIP user's confirm on this view leads into the invite-share branch.
        otherWayTv.tag = wxInviteTag

        val phoneInput = findViewById<EditText>(R.id.et_input_phone)
        phoneInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Empty text returns early and leaves any popup as it is. At 11 or more characters
            // each edit triggers a new lookup; shorter text dismisses the popup. For example,
            // typing the 11th digit calls onPhoneEntered, and deleting back to 10 closes the
            // popup.
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString() ?: return
                if (text.isEmpty()) return
                if (text.length >= 11) {
                    onPhoneEntered(text)
                } else {
                    dismissPopup()
                }
            }
        })
    }

    /**
     * The reference is cleared only when the popup was actually showing; a hidden popup stays
     * cached.
     */
    private fun dismissPopup() {
        popupWindow?.let {
            if (it.isShowing) {
                it.dismiss()
                popupWindow = null
            }
        }
    }

    /**
     * If permission is granted, opens the contacts picker with request code 111, which
     * onActivityResult checks for.
     */
    private fun requestContactPermission() {
        val permissions = arrayOf(Manifest.permission.READ_CONTACTS)
        val permissionRequester = PermissionRequester.getInstance()
        permissionRequester.requestPermissions(this, permissions, object : PermissionCallback {
            override fun onGranted() {
                val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
                startActivityForResult(intent, 111)
            }

            override fun onDenied() {
                ToastUtils.show("必须授权联系人权限后，才能从联系人中选择")
            }
        })
    }

    override fun isSwipeBackEnabled(): Boolean = true

    /**
     * Handles only request 111 with RESULT_OK and uses the second value of the contact query as
     * the phone number.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                if (isActivityDestroyed()) return
                val contactUri = data?.data
                val contactInfo = ContactUtils.queryNameAndPhone(contactUri)
                if (contactInfo != null) {
                    val phone = contactInfo.second
                    if (phone.isNotEmpty()) {
                        val phoneInput = findViewById<EditText>(R.id.et_input_phone)
                        // setText also fires the watcher; the explicit onPhoneEntered call below
                        // also covers numbers shorter than 11 characters.
                        phoneInput.setText(phone)
                        // Moves the cursor to the end of the inserted number.
                        phoneInput.setSelection(phone.length)
                        onPhoneEntered(phone)
                    }
                } else {
                    ToastUtils.show("请选择有效联系人")
                }
            }
        }
    }

    override fun onClick(v: View?) {
        TrackMethodHook.onClick(v)
        when (v?.id) {
            R.id.tv_add_from_contacts -> requestContactPermission()
            // Both views carry string tags set in initViews or showInvitePopup, which the cast
            // below relies on.
            R.id.tv_other_way, R.id.km -> {
                val account = AccountSession.getInstance(this)
                if (!account.isVip()) {
                    FunctionLockDialog.open(this)
                } else {
                    showConfirmDialog(v?.tag as String)
                }
            }
            R.id.iv_back -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews, because initViews looks up views by id.
        setContentView(R.layout.a1)
        initViews()
    }

    /**
     * Repeats the lookup when the field already holds 11 or more characters as the screen comes
     * back into view.
     */
    override fun onResume() {
        super.onResume()
        val phoneInput = findViewById<EditText>(R.id.et_input_phone)
        if (phoneInput?.length()!! >= 11) {
            onPhoneEntered(phoneInput?.text.toString())
        }
    }
}
