// Stand-in for TinkerPatch's OkHttp request loader (com.tinkerpatch.sdk.server.e.b, as the code calls it).
package com.tinkerpatch.sdk.server.e;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

public class b {
    final OkHttpClient client;
    final Executor executor;

    public b(OkHttpClient client, Executor executor) {
        this.client = client;
        this.executor = executor;
    }
}
