// Stand-in for TinkerPatch's OkHttp request loader (com.tinkerpatch.sdk.server).
package com.tinkerpatch.sdk.server;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

public class OkHttp3Loader {
    final OkHttpClient client;
    final Executor executor;

    public OkHttp3Loader(OkHttpClient client, Executor executor) {
        this.client = client;
        this.executor = executor;
    }
}
