package com.pelraria.busniess.ktccy.callback;

import com.pelraria.busniess.ktccy.bean.LocationInfoRes;

/**
 * 定位相关回调
 */
public interface LocationCallbacks {

    /**
     * 定位回调
     */
    interface LocationListener {
        /**
         * 获取定位成功
         */
        void onLocation(LocationInfoRes locationInfo);

        /**
         * 获取定位失败
         */
        void onFailure(int code, String errMsg);
    }
}
