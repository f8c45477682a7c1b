/*
 * Receives a javascript: call string for the web view side to run.
 */
package com.pelraria.busniess.nativeh5.helper;

public interface JsCallback {
    void invoke(String content);
}
