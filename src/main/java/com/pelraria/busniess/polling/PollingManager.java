/*
 * Singleton poller for the app configuration. It builds each request from the common user
 * parameters plus the login state, encrypts them with Encryptor and posts them to the polling
 * config URL. ConfigParser parses the config text it receives, and the parsed
 * queue_request_interval goes back to setInterval, which may reschedule the base class timer.
 */
package com.pelraria.busniess.polling;

import com.pelraria.business.ServerUrls;
import com.pelraria.business.app.device.UserSession;
import com.pelraria.business.http.ApiFactory;
import com.pelraria.business.http.ApiService;
import com.pelraria.busniess.polling.bean.PollingConfigInfo;
import com.pelraria.busniess.polling.parser.ConfigParser;
import com.xm.xmcommon.business.encrypt.Encryptor;

import java.util.Map;

import retrofit2.Response;
import rx.Observable;

public class PollingManager extends PollingBase {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile PollingManager instance;

    private PollingManager() {
        super();
    }

    public static PollingManager getInstance() {
        if (instance == null) {
            synchronized (PollingManager.class) {
                if (instance == null) {
                    instance = new PollingManager();
                }
            }
        }
        return instance;
    }

    /**
     * 应用解析后的轮询配置
     */
    private void applyConfig(PollingConfigInfo configInfo) {
        if (configInfo == null) {
            return;
        }
        //进行相关业务配置
        setInterval(configInfo.getPolling_interval());
    }

    /**
     * 解析服务端返回的轮询配置
     *
     * @param configRes 服务端返回的轮询配置
     * @return 解析结果
     */
    private PollingConfigInfo parseConfig(String configRes) {
        return new ConfigParser().parseConfig(configRes);
    }


    @Override
    protected void onConfigReceived(String configRes) {
        applyConfig(parseConfig(configRes));
    }

    @Override
    protected String getCacheKey() {
        // Also the preference key under which the interval is saved and read back at construction.
        return "queue_request_interval";
    }

    @Override
    protected Observable<Response<String>> createRequest() {
        ApiService apiService = ApiFactory.create(ApiService.class);
        String hasLogin;
        String ttAccId;
        // Logged-out users send haslogin "0" and the literal string "null" as ttaccid.
        if (UserSession.isLoggedIn()) {
            ttAccId = UserSession.getAccountId();
            hasLogin = "1";
        } else {
            ttAccId = "null";
            hasLogin = "0";
        }
        Map<String, String> param = UserSession.getCommonParams();
        param.put("haslogin", hasLogin);
        param.put("ttaccid", ttAccId);

        // The whole parameter map, including the two entries added above, is encrypted before it
        // is posted.
        Map<String, String> postParam = Encryptor.encryptParams(param);
        return apiService.postForm(ServerUrls.pollingConfigUrl, postParam);
    }
}
