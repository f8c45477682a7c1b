/*
 * Keeps the supplied Context and adds nothing else to BaseLoginModel's parameter and saving
 * methods.
 */
package com.pelraria.busniess.login.model;

import android.content.Context;

/**
 * 第三方登录的模型类
 */
public class ThirdLoginModel extends BaseLoginModel {

    private Context context;

    public ThirdLoginModel(Context context) {
        this.context = context;
    }

}
