package com.pelraria.common.bean;

/**
 * A push message: title, content, type (1 = message centre) and time in milliseconds.
 */
public class PushMsgBean {
    private String title;
    private String content;
    private int type;
    private long time;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }
}
