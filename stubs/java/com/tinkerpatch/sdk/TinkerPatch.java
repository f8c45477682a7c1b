// Stand-in for the TinkerPatch SDK client (com.tinkerpatch.sdk).
// No patch server exists: settings are kept, no patch or config is ever fetched, a config request fails.
package com.tinkerpatch.sdk;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.service.PatchResult;
import com.tinkerpatch.sdk.server.OkHttp3Loader;
import com.tinkerpatch.sdk.server.callback.ConfigRequestCallback;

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
        private OkHttp3Loader loader;

        public Builder(ApplicationLike applicationLike) {
            this.applicationLike = applicationLike;
        }

        /** The loader for requests to the patch server. */
        public Builder requestLoader(OkHttp3Loader loader) {
            this.loader = loader;
            return this;
        }

        public TinkerPatch build() {
            return new TinkerPatch(applicationLike, loader);
        }
    }

    private static TinkerPatch instance;
    private final ApplicationLike applicationLike;
    private final OkHttp3Loader loader;
    private final Map<String, String> conditions = new HashMap<>();
    private final Set<String> ignoredChannels = new HashSet<>();
    private String channel;
    private int patchIntervalHours, configIntervalHours;
    private boolean restartOnScreenOff = true;
    private ResultCallBack resultCallBack;
    private RollbackCallBack rollbackCallBack;

    private TinkerPatch(ApplicationLike applicationLike, OkHttp3Loader loader) {
        this.applicationLike = applicationLike;
        this.loader = loader;
    }

    public static TinkerPatch init(TinkerPatch tinkerPatch) {
        instance = tinkerPatch;
        return tinkerPatch;
    }

    /** Loads the native libraries of an installed patch: none is ever installed. */
    public TinkerPatch reflectPatchLibrary() {
        return this;
    }

    /** A condition a patch may be limited to. */
    public TinkerPatch setPatchCondition(String key, String value) {
        conditions.put(key, value);
        return this;
    }

    /** Asks the patch server for an update: there is none to ask. */
    public TinkerPatch fetchPatchUpdate(boolean immediately) {
        return this;
    }

    public TinkerPatch setFetchPatchIntervalByHours(int hours) {
        patchIntervalHours = hours;
        return this;
    }

    /** Asks the patch server for the dynamic config: the request fails. */
    public TinkerPatch fetchDynamicConfig(ConfigRequestCallback callback, boolean immediately) {
        if (callback != null) callback.onFail(new Exception("no patch server"));
        return this;
    }

    public TinkerPatch setFetchDynamicConfigIntervalByHours(int hours) {
        configIntervalHours = hours;
        return this;
    }

    public TinkerPatch setAppChannel(String channel) {
        this.channel = channel;
        return this;
    }

    /** A channel that gets no patches. */
    public TinkerPatch addIgnoreAppChannel(String channel) {
        ignoredChannels.add(channel);
        return this;
    }

    /** Whether the app restarts when the screen goes off after a patch is applied (the SDK spells it "Srceen"). */
    public TinkerPatch setPatchRestartOnSrceenOff(boolean restartOnScreenOff) {
        this.restartOnScreenOff = restartOnScreenOff;
        return this;
    }

    public TinkerPatch setPatchResultCallback(ResultCallBack callBack) {
        resultCallBack = callBack;
        return this;
    }

    public TinkerPatch setPatchRollBackCallback(RollbackCallBack callBack) {
        rollbackCallBack = callBack;
        return this;
    }
}
