/*
 * Holds one entry of the permission setup dialog: its id, title, text fields and check state.
 * PermissionSettingDialogFragment hands these beans to its adapters, passes the id to
 * PermissionHelper, and treats any checkStatus other than 1 as still to be set.
 */
package com.pelraria.busniess.ktccy.bean;

public class DialogPermissionBean {

    /**
     * id
     */
    private String id;

    /**
     * 标题
     */
    private String title;

    /**
     *  信息
     */
    private String body;

    /**
     *  描述
     */
    private String des;

    /**
     * Check-state text; only the constructors that also take checkStatus, or its setter, fill it.
     */
    private String checkDes;

    /**
     * 权限开启状态
     * 1 :   已开启
     */
    private int checkStatus;

    /**
     * Leaves checkDes null and checkStatus 0, so an entry built this way counts as not enabled.
     */
    public DialogPermissionBean(String id, String title, String body, String des) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.des = des;
    }

    public DialogPermissionBean(String id, String title, String body, String des, String checkDes, int checkStatus) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.des = des;
        this.checkDes = checkDes;
        this.checkStatus = checkStatus;
    }

    /**
     * Leaves body and des null.
     */
    public DialogPermissionBean(String id, String title, String checkDes, int checkStatus) {
        this.id = id;
        this.title = title;
        this.checkDes = checkDes;
        this.checkStatus = checkStatus;
    }

    public String getBody() {
        return body;
    }

    public String getCheckDes() {
        return checkDes;
    }

    public int getCheckStatus() {
        return checkStatus;
    }

    public String getDes() {
        return des;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCheckDes(String checkDes) {
        this.checkDes = checkDes;
    }

    public void setCheckStatus(int checkStatus) {
        this.checkStatus = checkStatus;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
