/*
 * Checks three ways into an account: an SMS code that matches the one the server sent, a wrong
 * code, and a QQ sign-in, whose result must reach the caller's LoginCallback. The SMS tests take a
 * fresh phone number from AppTest and read the sent code back from the local server.
 */
package com.xiaoxian.guardian.everyday.login;

import com.pelraria.business.app.account.bean.LoginInfo;
import com.pelraria.business.app.account.manager.AccountSession;
import com.pelraria.busniess.login.auth.QqAuthManager;
import com.pelraria.busniess.login.callback.LoginCallback;
import com.pelraria.busniess.login.view.activity.QQLoginActivity;
import com.pelraria.busniess.login.view.activity.LoginIdiomsActivity;
import com.xiaoxian.guardian.everyday.AppTest;
import com.xiaoxian.guardian.everyday.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    @Test
    public void smsLoginSavesTheAccountAndClosesTheScreen() throws Exception {
        String phone = newPhone();
        LoginIdiomsActivity a = launch(LoginIdiomsActivity.class, null);
        type(a, R.id.ed_phone, phone);
        // The send button is expected to become clickable once the phone field holds a full
        // number.
        assertTrue("an 11-digit phone enables send", a.findViewById(R.id.m1).isClickable());
        tap(a, R.id.m1);
        settle(1500);
        String code = server.lastSmsCode(phone);
        assertNotNull(code);
        type(a, R.id.ed_code, code);
        tap(a, R.id.lh);
        settle(1500);
        AccountSession session = AccountSession.getInstance(app);
        assertTrue(session.isLoggedIn());
        assertEquals(server.accountByPhone(phone).accid, session.getAccid());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aWrongCodeLogsNobodyIn() throws Exception {
        String phone = newPhone();
        LoginIdiomsActivity a = launch(LoginIdiomsActivity.class, null);
        type(a, R.id.ed_phone, phone);
        tap(a, R.id.m1);
        settle(1500);
        // The typed code is chosen to differ from the one sent: "000000", or "111111" when the
        // server happened to send "000000".
        type(a, R.id.ed_code, "000000".equals(server.lastSmsCode(phone)) ? "111111" : "000000");
        tap(a, R.id.lh);
        settle(1500);
        assertFalse(AccountSession.getInstance(app).isLoggedIn());
        // A failed login keeps the screen open for another try.
        assertFalse(a.isFinishing());
    }

    @Test
    public void aQqLoginReportsItsResultToTheCaller() throws Exception {
        List<String> results = new ArrayList<>();
        // Results are kept as strings: "success", or the platform and the code of a failure joined
        // by a space.
        QqAuthManager.getInstance().authenticate(new LoginCallback() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                results.add("success");
            }

            @Override
            public void onFailure(int platform, int code, String msg) {
                results.add(platform + " " + code);
            }
        });
        QQLoginActivity a = follow(QQLoginActivity.class); // QQ cannot be reached here: sign-in fails
        // Exactly one result must arrive: a failure with platform 3 and code -2.
        assertEquals(List.of("3 -2"), results);
        assertTrue(a.isFinishing());
    }
}
