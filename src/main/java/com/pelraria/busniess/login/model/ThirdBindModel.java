/*
 * Stores the given Context and otherwise inherits BaseLoginModel's methods unchanged.
 */
package com.pelraria.busniess.login.model;

import android.content.Context;

/**
 * 进行第三方绑定的模型类
 */
public class ThirdBindModel extends BaseLoginModel {

    private Context context;

    public ThirdBindModel(Context context) {
        this.context = context;
    }

}
