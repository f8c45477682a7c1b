package com.pelraria.business.update.bean;

/**
 * Reply of the update check: code 0 with data when a version is offered.
 */
public class CheckInfo {
    private int code;
    private OtaInfo data;

    public int getCode() {
        return code;
    }

    public OtaInfo getData() {
        return data;
    }
}
