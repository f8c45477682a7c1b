// Stand-in for the TinkerPatch SDK client (com.tinkerpatch.sdk), with the builder chain as the code calls it.
// No patch server exists: settings are kept, no patch or config is ever fetched, a config request fails.
package com.tinkerpatch.sdk;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.service.PatchResult;
import com.tinkerpatch.sdk.server.c.a_2;
import com.tinkerpatch.sdk.server.e.b;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TinkerPatch {
    public interface ResultCallBack {
        void onPatchResult(PatchResult result);
    }

    public interface RollbackCallBack {
        void onPatchRollback();
    }

    public static class Builder {
        private final ApplicationLike applicationLike;
        private b loader;

        public Builder(ApplicationLike applicationLike) {
            this.applicationLike = applicationLike;
        }

        /** The loader for requests to the patch server. */
        public Builder a(b loader) {
            this.loader = loader;
            return this;
        }

        public TinkerPatch a() {
            return new TinkerPatch(applicationLike, loader);
        }
    }

    private static TinkerPatch instance;
    private final ApplicationLike applicationLike;
    private final b loader;
    private final Map<String, String> conditions = new HashMap<>();
    private final Set<String> ignoredChannels = new HashSet<>();
    private String channel;
    private int patchIntervalHours, configIntervalHours;
    private boolean restartOnScreenOff = true;
    private ResultCallBack resultCallBack;
    private RollbackCallBack rollbackCallBack;

    private TinkerPatch(ApplicationLike applicationLike, b loader) {
        this.applicationLike = applicationLike;
        this.loader = loader;
    }

    public static TinkerPatch init(TinkerPatch tinkerPatch) {
        instance = tinkerPatch;
        return tinkerPatch;
    }

    /** Loads the native libraries of an installed patch: none is ever installed. */
    public TinkerPatch b() {
        return this;
    }

    /** A condition a patch may be limited to. */
    public TinkerPatch a(String key, String value) {
        conditions.put(key, value);
        return this;
    }

    /** Asks the patch server for an update: there is none to ask. */
    public TinkerPatch a(boolean immediately) {
        return this;
    }

    public TinkerPatch b(int hours) {
        patchIntervalHours = hours;
        return this;
    }

    /** Asks the patch server for the dynamic config: the request fails. */
    public TinkerPatch a(a_2 callback, boolean immediately) {
        if (callback != null) callback.a(new Exception("no patch server"));
        return this;
    }

    public TinkerPatch a(int hours) {
        configIntervalHours = hours;
        return this;
    }

    public TinkerPatch a(String channel) {
        this.channel = channel;
        return this;
    }

    /** A channel that gets no patches. */
    public TinkerPatch b(String channel) {
        ignoredChannels.add(channel);
        return this;
    }

    public TinkerPatch b(boolean restartOnScreenOff) {
        this.restartOnScreenOff = restartOnScreenOff;
        return this;
    }

    public TinkerPatch a(ResultCallBack callBack) {
        resultCallBack = callBack;
        return this;
    }

    public TinkerPatch a(RollbackCallBack callBack) {
        rollbackCallBack = callBack;
        return this;
    }
}
