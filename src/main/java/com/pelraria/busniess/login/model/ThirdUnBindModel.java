/*
 * Only stores a Context; all behaviour comes from BaseLoginModel.
 */
package com.pelraria.busniess.login.model;

import android.content.Context;

/**
 * 进行第三方账号解绑的模型类
 */
public class ThirdUnBindModel extends BaseLoginModel {

    private Context context;

    public ThirdUnBindModel(Context context) {
        this.context = context;
    }

}
