/*
 * Runs a periodic config poll on a shared Timer, which calls requestConfig after
 * initialDelaySeconds and then every intervalSeconds, with the interval read from preferences
 * under the subclass's getCacheKey. Each request comes from the subclass's createRequest and runs
 * on the io scheduler. A decrypted non-empty body goes to onConfigReceived, and onResponse always
 * receives the result. Failures schedule up to three retries 30 seconds apart, setInterval can
 * restart the timer with a new period, and refreshIfDue lets a caller request early once the
 * interval has passed since lastSuccessTime.
 */
package com.pelraria.busniess.polling;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelraria.business.common.storage.preference.PreferenceUtil;
import com.pelraria.lib.common.utils.ThreadUtils;
import com.xm.xmcommon.business.encrypt.Encryptor;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Response;
import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 包名：com.pelraria.busniess.polling
 * 功能描述：轮询服务基类
 */
public abstract class PollingBase {

    /**
     * Static, so one Timer thread serves every subclass instance; a restart replaces only the
     * task.
     */
    protected static Timer timer;
    protected TimerTask timerTask;

    /**
     * 轮询间隔，默认300s
     */
    protected long intervalSeconds = 300;
    /**
     * 初始化轮询间隔时间，默认1s
     */
    protected long initialDelaySeconds = 1;

    /**
     * 失败的尝试的次数
     */
    protected int failureCount;

    /**
     * 是否已开启轮询
     */
    protected boolean started = false;

    protected long lastSuccessTime = System.currentTimeMillis();

    /**
     * 最新的请求时间
     */
    protected long lastRequestTime;

    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 是否正在请求
     */
    public boolean requesting = false;

    protected PollingBase() {
        // Runs from the constructor, so getCacheKey and onInit are called before subclass fields
        // are initialized and must not depend on them.
        loadInterval();
    }

    private void loadInterval() {
        intervalSeconds = PreferenceUtil.getLong(getCacheKey(), intervalSeconds);
        onInit();
    }


    protected void onInit() {
    }

    /**
     * 根据获取本地SharedPreferences缓存的轮询间隔时间
     * 当服务端返回的时间不小于300秒且和本地的SharedPreferences缓存的时间不一致的时候
     * 重新设置轮训，重新开启定时任务
     *
     * @param intervalSeconds 时间间隔
     */
    public void setInterval(long intervalSeconds) {
        // Values under 300, or equal to the current interval, are ignored: with the default of
        // 300, setInterval(600) stores 600 and restarts with the first run after 600 s, while
        // setInterval(120) does nothing.
        if (intervalSeconds >= 300 && intervalSeconds != this.intervalSeconds) {
            this.intervalSeconds = intervalSeconds;
            this.initialDelaySeconds = intervalSeconds;
            // 保存轮询间隔时间
            PreferenceUtil.putLong(getCacheKey(), intervalSeconds);
            // 重新启动定时器
            restartTimer();
        }
    }


    /**
     * 服务端返回的轮询配置，解析获取所有数据
     */
    protected abstract void onConfigReceived(String configRes);

    /**
     * 从SharedPreferences获取的轮询间隔时间对应的key
     */
    protected abstract String getCacheKey();

    /**
     * 服务端返回结果的回调
     */
    protected void onResponse(String result) {
    }

    /**
     * 请求服务端返回的轮询结果
     */
    protected abstract Observable<Response<String>> createRequest();

    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Each scheduled tick starts a fresh retry budget.
                failureCount = 0;
                requestConfig();
            }
        };
        // Seconds are converted to milliseconds, so the defaults give a first run after 1000 ms
        // and then one every 300000 ms.
        timer.schedule(timerTask, initialDelaySeconds * 1000, intervalSeconds * 1000);
    }


    private void cancelTimer() {
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    private void requestConfig() {
        lastRequestTime = System.currentTimeMillis();
        requesting = true;
        createRequest().subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Subscriber<Response<String>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // The first three failures in a row each schedule a retry 30 s later, and the
                // fourth waits for the next tick; the 1 s delay also applies to any later
                // restartTimer.
                if (failureCount < 3) {
                    initialDelaySeconds = 1;
                    scheduleRetry();
                }
                failureCount++;
                lastSuccessTime = System.currentTimeMillis();
                requesting = false;
            }

            @Override
            public void onNext(Response<String> stringResponse) {
                String configRes = Encryptor.decrypt(stringResponse.body());
                if (!TextUtils.isEmpty(configRes)) {
                    // 解析所有数据
                    onConfigReceived(configRes);
                    // failureCount resets only when the decrypted body is non-empty, but an empty
                    // body still reaches onResponse.
                    failureCount = 0;
                }
                onResponse(configRes);
                lastSuccessTime = System.currentTimeMillis();
                requesting = false;
            }
        });
    }

    /**
     * 请求失败后，30秒后再次请求
     */
    private void scheduleRetry() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The main-thread handler only supplies the 30-second delay; the request itself is
                // handed to ThreadUtils.execute.
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        requestConfig();
                    }
                });
            }
        }, 30 * 1000);
    }

    /**
     * Synchronized like start, so a restart and the first start do not build tasks at the same
     * time on this instance.
     */
    private synchronized void restartTimer() {
        cancelTimer();
        startTimer();
    }

    /**
     * 轮询器的入口方法
     */
    public synchronized void start() {
        // Repeated calls do nothing, so this entry point schedules the timer at most once.
        if (started) {
            return;
        }
        started = true;
        startTimer();
    }

    public void refreshIfDue() {
        // With a 300 s interval, a call 200 s after lastSuccessTime returns at once, while a call
        // after 310 s requests immediately.
        if (System.currentTimeMillis() - lastSuccessTime < intervalSeconds * 1000) {
            return;
        }
        lastSuccessTime = System.currentTimeMillis();
        failureCount = 0;
        requestConfig();
    }

}
