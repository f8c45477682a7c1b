package com.pelraria.busniess.nativeh5.listener;

/**
 * Handed to BaseWebViewClient by a screen that wants to follow its pages; no members are called yet.
 */
public interface WebClientListener {
}
