package com.pelraria.business.http;

/**
 * Result of one HttpClient request, delivered on the main thread.
 */
public interface RequestCallback {
    void onSuccess(String result);

    void onFailure(String error);
}
