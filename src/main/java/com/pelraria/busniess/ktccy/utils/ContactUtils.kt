/*
 * Turns a contact URI into a display name and phone number using two content-resolver queries. The
 * first query reads the contact's display name and ID; the second looks up the phone rows for that
 * ID. A null URI, an empty cursor or a blank number yields null. Each cursor is closed as soon as
 * its values are read.
 */
package com.pelraria.busniess.ktccy.utils

import android.net.Uri
import android.provider.ContactsContract
import com.pelraria.business.AppContext
import com.pelraria.business.ParseUtils

class ContactUtils {
    companion object {
        fun queryNameAndPhone(uri: Uri?): Pair<String, String>? {
            if (uri == null) return null
            return with(uri) {
                val cursor = AppContext.getApplication().contentResolver?.query(
                    this, null, null,
                    null,
                    null
                )
                // If the resolver or the query returns null, let is skipped and the whole
                // expression, and so the method, yields null.
                cursor?.let { cu ->
                    if (cu.count == 0) {
                        // This return leaves queryNameAndPhone itself, because let is inline.
                        cu.close()
                        return null
                    }
                    cu.moveToFirst()
                    val name = cu.getString(cu.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                    val contactId = cu.getString(cu.getColumnIndex(ContactsContract.Contacts._ID))
                    cu.close()

                    val phoneCursor = AppContext.getApplication().contentResolver?.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                        arrayOf(contactId.toString()),
                        null
                    )
                    phoneCursor?.let { cv ->
                        if (cv.count == 0) {
                            cv.close()
                            return null
                        }
                        // A contact with several numbers yields only the number from the first
                        // row.
                        cv.moveToFirst()
                        val phone = cv.getString(cv.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                        cv.close()
                        if (ParseUtils.isBlank(phone)) {
                            return null
                        }
                        (name ?: "") to phone.replace(" ", "").replace("+86", "")
                    }
                }
            }
        }
    }
}
