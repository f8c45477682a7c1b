/*
 * Checks config polling: the request made when the app starts, the events a parsed config
 * dispatches, the interval it stores, and the retries of a failed request. Tests register the
 * observer field on the action manager, which collects every dispatched type. After each test the
 * observer is removed, so no later test keeps feeding this list. Failing is a PollingBase whose
 * request always errors and which counts its own calls.
 */
package com.xiaoxian.guardian.everyday.polling;

import android.os.Looper;

import com.pelraria.business.app.bean.AccountUpdateRequest;
import com.pelraria.business.app.event.AppActionManager;
import com.pelraria.business.common.storage.preference.PreferenceUtil;
import com.pelraria.busniess.polling.PollingBase;
import com.pelraria.busniess.polling.PollingManager;
import com.pelraria.busniess.polling.helper.PollingHelper;
import com.pelraria.busniess.polling.parser.ConfigParser;
import com.pelraria.busniess.welcome.WelcomeActivity;
import com.xiaoxian.guardian.everyday.AppTest;
import com.xm.xmcommon.business.encrypt.Encryptor;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Response;
import rx.Observable;

import static com.xiaoxian.guardian.everyday.deeplink.DeepLinkTest.enterThroughWelcome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PollingTest extends AppTest {
    /**
     * A copy-on-write list takes additions from any thread while the test reads it, without
     * locking.
     */
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    /**
     * Every argument is cast to AccountUpdateRequest; any other type would throw
     * ClassCastException.
     */
    private final Observer observer = (o, arg) -> events.add(((AccountUpdateRequest) arg).getType());

    @After
    public void stopObserving() {
        AppActionManager.getInstance().deleteObserver(observer);
    }

    @Test
    public void theAppStartPollsTheConfigAndItsSwitchesAreRead() throws Exception {
        // Nulling the static field by reflection stops a manager left by an earlier test from
        // carrying into this start.
        Field instance = PollingManager.class.getDeclaredField("instance"); // a fresh app process
        instance.setAccessible(true);
        instance.set(null, null);
        AppActionManager.getInstance().addObserver(observer);
        // The one queued reply is the config encrypted with Encryptor, setting the interval to 600
        // and the audit switch on.
        server.replyOnce("/app-control/polling.config",
                Encryptor.encrypt("{\"queue_request_interval\":600,\"app_audit\":{\"onoff\":true}}"));

        enterThroughWelcome(launch(WelcomeActivity.class, null));
        settle(1500);
        assertTrue(PollingHelper.isPolling());
        assertEquals(600, PreferenceUtil.getLong("queue_request_interval", 0));
        // On failure, the message prints the whole list of types received.
        assertTrue(events.toString(), events.contains(19) && events.contains(24));
    }

    @Test
    public void onlyAChangedAuditSwitchDispatches19() {
        AppActionManager.getInstance().addObserver(observer);
        // Three parses: on, on again, then off. Each dispatches 24, and 19 comes before it only
        // when the switch differs from its last value, giving 19, 24, 24, 19, 24.
        new ConfigParser().parseConfig("{\"app_audit\":{\"onoff\":true}}");
        new ConfigParser().parseConfig("{\"app_audit\":{\"onoff\":true}}");
        new ConfigParser().parseConfig("{\"app_audit\":{\"onoff\":false}}");
        assertEquals(List.of(19, 24, 24, 19, 24), events);
    }

    @Test
    public void aFailedRequestIsRetriedThreeTimesAndTheIntervalComesFromThePreference() throws Exception {
        // The value under Failing's cache key is stored before the poller is built, and must come
        // back as its interval of 900.
        PreferenceUtil.putLong("test_polling_interval", 900);
        Failing poller = new Failing();
        assertEquals(900, poller.interval());
        poller.start();
        settle(1500);
        // One call happens at the start; four 30-second advances then give three retries, so the
        // total stays at 4 although a fourth advance had room for another call.
        assertEquals(1, poller.calls.get());
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            settle(300);
        }
        assertEquals(4, poller.calls.get());
    }

    private static class Failing extends PollingBase {
        final AtomicInteger calls = new AtomicInteger();

        long interval() {
            // Exposes the intervalSeconds that PollingBase holds, for the assertion.
            return intervalSeconds;
        }

        @Override
        protected void onConfigReceived(String configRes) {
        }

        @Override
        protected String getCacheKey() {
            return "test_polling_interval";
        }

        @Override
        protected Observable<Response<String>> createRequest() {
            calls.incrementAndGet();
            // Every request fails at once with an IOException, so each counted call is a failed
            // attempt.
            return Observable.error(new IOException("offline"));
        }
    }
}
