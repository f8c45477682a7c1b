/*
 * Holds one warning-position record with coordinates, radius, remark, time and status text, and
 * makes it Parcelable so it can be passed between components. The Parcel constructor reads fields
 * in the same order that writeToParcel writes them: twelve strings, then one int.
 */
package com.pelraria.busniess.ktccy.bean

import android.os.Parcel
import android.os.Parcelable

data class WaringPositionBean(
    var accId: String? = "",
    var to_accId: String? = "",
    var lng: String? = "",
    var lat: String? = "",
    var title: String? = "",
    var content: String? = "",
    var radius: String? = "", //半径
    var remark: String? = "", //备注
    var time: String? = "",
    var pId: String? = "",
    var time_str: String? = "",
    var status: String? = "",
    var sourceType: Int = 0
) : Parcelable {

    /**
     * The read order must match writeToParcel. Inserting a field in only one of them shifts every
     * later value, for example putting the lat string into lng.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    )

    /**
     * Null strings are written as null, and readString restores them as null rather than the empty
     * default.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accId)
        parcel.writeString(to_accId)
        parcel.writeString(lng)
        parcel.writeString(lat)
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeString(radius)
        parcel.writeString(remark)
        parcel.writeString(time)
        parcel.writeString(pId)
        parcel.writeString(time_str)
        parcel.writeString(status)
        parcel.writeInt(sourceType)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because Android looks up the Parcelable creator by that static field name.
     */
    companion object CREATOR : Parcelable.Creator<WaringPositionBean> {
        override fun createFromParcel(parcel: Parcel): WaringPositionBean {
            return WaringPositionBean(parcel)
        }

        override fun newArray(size: Int): Array<WaringPositionBean?> {
            // Used when a Parcel reads a typed array, and it returns slots that are all null.
            return arrayOfNulls(size)
        }
    }
}
