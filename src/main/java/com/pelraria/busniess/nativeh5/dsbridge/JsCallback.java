package com.pelraria.busniess.nativeh5.dsbridge;

/**
 * Hands a "javascript:..." string back to the page (SHBridgeHelper runs it in the WebView).
 */
public interface JsCallback<T> {
    void complete(String js);
}
