package com.pelraria.business.app.listener;

/**
 * Marker type of a pending login listener kept by the H5 bridge.
 */
public interface LoginCallbackHolder {
}
