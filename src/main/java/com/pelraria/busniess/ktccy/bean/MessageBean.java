/*
 * Holds one message-centre entry as the server delivers it, plus a selection flag for the screen.
 */
package com.pelraria.busniess.ktccy.bean;

/**
 * One entry of the message centre. Field names are the reply keys; selected is local state only.
 */
public class MessageBean {

    private String id;
    private String from_accId;
    private String from_mobile;
    private String content;
    /**
     * 1: friend invite, otherwise a location alert
     */
    private int type;
    private String status;
    private String time_str;
    private int is_can_delete;
    /**
     * Coordinates are kept as strings, so callers must parse them.
     */
    private String lng;
    private String lat;
    /**
     * Being transient, the flag is skipped by Java serialization; it starts false and changes only
     * through setSelected.
     */
    private transient boolean selected;

    public String getId() {
        return id;
    }

    public String getFrom_accId() {
        return from_accId;
    }

    public String getFrom_mobile() {
        return from_mobile;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getTime_str() {
        return time_str;
    }

    public int getIs_can_delete() {
        return is_can_delete;
    }

    public String getLng() {
        return lng;
    }

    public String getLat() {
        return lat;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
