package com.pelraria.lib.common.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * "Send code" button: startCountDown shows the seconds left of 60 and blocks clicks; at the end
 * (or on cancelCountDown) the original text comes back and it can be clicked again.
 */
public class SmsCodeTextView extends AppCompatTextView {

    private CountDownTimer timer;
    private CharSequence idleText;

    public SmsCodeTextView(Context context) {
        super(context);
    }

    public SmsCodeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startCountDown() {
        cancelCountDown();
        idleText = getText();
        setClickable(false);
        timer = new CountDownTimer(60_000, 1_000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                cancelCountDown();
            }
        }.start();
    }

    public void cancelCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            setText(idleText);
            setClickable(true);
        }
    }

    public boolean isCountingDown() {
        return timer != null;
    }
}
