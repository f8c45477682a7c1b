/*
 * Serializable holder for install-attribution values: a source, an invite code, a mark value, an
 * install batch id and a qqid. Each is a String with a plain getter and setter and no checks, so
 * any of them may be null.
 */
package com.pelraria.busniess.welcome.bean;

import java.io.Serializable;

public class InstallInfo implements Serializable {

    private static final long serialVersionUID = 739716997553486716L;

    private String qqid;
    private String from;
    private String invite_code;
    private String only_mark;
    private String installbatchid;

    public String getFrom() {
        return from;
    }

    public String getInstallbatchid() {
        return installbatchid;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public String getOnly_mark() {
        return only_mark;
    }

    /**
     * The getQid and setQid pair reads and writes the qqid field.
     */
    public String getQid() {
        return qqid;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setInstallbatchid(String installbatchid) {
        this.installbatchid = installbatchid;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public void setOnly_mark(String only_mark) {
        this.only_mark = only_mark;
    }

    public void setQid(String qqid) {
        this.qqid = qqid;
    }
}
