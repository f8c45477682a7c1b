/*
 * Holds one watch-friend record and makes it Parcelable so it can be passed between Android
 * components. WatchFriendApi builds lists of it from the friend-list response.
 */
package com.pelraria.busniess.ktccy.bean

import android.os.Parcel
import android.os.Parcelable

data class WatchFriendDataBean(
    var accId: String? = "",
    var be_deleted: Int = 0,//是否被对方删除
    var is_add_again: Int = 0,//是否可以再次添加
    var nickName: String? = "",
    var mobile: String? = "",
    var last_position_time: String? = "",
    var last_position: String? = "",
    var last_position_str: String? = "",
    var is_self: Int = 0,//自己的定位数据flag
    var id_add_alarm: Int = 0, //是否开启添加闹钟
    var position_list: ArrayList<WaringPositionBean>? = null
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field must change both, or later values shift into the wrong properties.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.createTypedArrayList(WaringPositionBean.CREATOR)
    ) {
    }

    /**
     * Only the value 1 counts as true for these flags; 0 and any other number read as false.
     */
    val isDeleted: Boolean
        get() = be_deleted == 1

    val isAddAlarm: Boolean
        get() = id_add_alarm == 1

    val isSelf: Boolean
        get() = is_self == 1

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accId)
        parcel.writeInt(be_deleted)
        parcel.writeInt(is_add_again)
        parcel.writeString(nickName)
        parcel.writeString(mobile)
        parcel.writeString(last_position_time)
        parcel.writeString(last_position)
        parcel.writeString(last_position_str)
        parcel.writeInt(is_self)
        parcel.writeInt(id_add_alarm)
        parcel.writeTypedList(position_list)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android's Parcelable lookup finds it. newArray returns null-filled slots
     * for the framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<WatchFriendDataBean> {
        override fun createFromParcel(parcel: Parcel): WatchFriendDataBean {
            return WatchFriendDataBean(parcel)
        }

        override fun newArray(size: Int): Array<WatchFriendDataBean?> {
            return arrayOfNulls(size)
        }
    }

}
