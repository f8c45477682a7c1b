package com.pelraria.business.app.bean;

/**
 * An app event: its type code and an optional payload. A Runnable payload is the work the main
 * screen runs on receipt through execute().
 */
public class AccountUpdateRequest {
    private int type;
    private Object payload;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void execute() {
        if (payload instanceof Runnable) {
            ((Runnable) payload).run();
        }
    }
}
