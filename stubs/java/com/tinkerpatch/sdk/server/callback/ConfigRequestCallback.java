// Stand-in for TinkerPatch's dynamic-config callback (com.tinkerpatch.sdk.server.callback).
package com.tinkerpatch.sdk.server.callback;

import java.util.HashMap;

public interface ConfigRequestCallback {
    /** The config could not be fetched. */
    void onFail(Exception e);

    /** The fetched config. */
    void onSuccess(HashMap<String, String> config);
}
