// Stand-in for Shumei's captcha view (com.ishumei.sdk.captcha): no captcha service exists, so the view asks
// for an answer itself; a non-empty answer passes with a fresh rid, an empty one fails.
package com.ishumei.sdk.captcha;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.UUID;

public class SmCaptchaWebView extends LinearLayout {
    public interface ResultListener {
        void onError(int code);

        void onReady();

        void onSuccess(CharSequence rid, boolean pass);
    }

    public static class SmOption {
        String organization, appId, deviceId;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
    }

    private EditText answer;
    private ResultListener listener;

    public SmCaptchaWebView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void initWithOption(SmOption option, ResultListener listener) {
        this.listener = listener;
        removeAllViews();
        answer = new EditText(getContext());
        answer.setId(android.R.id.input);
        answer.setHint("captcha");
        Button submit = new Button(getContext());
        submit.setId(android.R.id.button1);
        submit.setText(android.R.string.ok);
        submit.setOnClickListener(v -> {
            boolean pass = answer.getText().toString().trim().length() > 0;
            listener.onSuccess(pass ? UUID.randomUUID().toString() : "", pass);
        });
        addView(answer);
        addView(submit);
        listener.onReady();
    }

    public void reloadCaptcha() {
        if (answer == null) return;
        answer.setText("");
        listener.onReady();
    }
}
