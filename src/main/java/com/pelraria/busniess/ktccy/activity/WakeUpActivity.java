/*
 * Acts as an entry point opened with a data URI: it records the wakeway query parameter when
 * present, then always starts WelcomeActivity and finishes itself. The pagetype and pageid
 * parameters, plus from_key set to wakeup, are passed on only when both are non-blank; otherwise
 * the welcome screen starts with no extras.
 */
package com.pelraria.busniess.ktccy.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelraria.business.ParseUtils;
import com.pelraria.business.app.base.BaseActivity;
import com.pelraria.busniess.welcome.WelcomeActivity;
import com.xm.report.WakeWayRecorder;

public class WakeUpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pageId = "";
        String pageType = "";
        Intent intent = getIntent();
        if(intent != null){
            Uri uri = intent.getData();
            if(uri != null ){
               pageType = uri.getQueryParameter("pagetype");
                pageId = uri.getQueryParameter("pageid");
                String wakeWay = uri.getQueryParameter("wakeway");
                if(ParseUtils.isNotBlank(wakeWay)){
                    WakeWayRecorder.getInstance().record(wakeWay);
                }

            }
        }
        Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
        // A URI carrying only one of the two ids is treated as carrying neither.
        if(ParseUtils.isNotBlank(pageType) && ParseUtils.isNotBlank(pageId)){
            final Bundle bundle = new Bundle();
            bundle.putString("pagetype", pageType);
            bundle.putString("pageid", pageId);
            welcomeIntent.putExtra("from_key", "wakeup");
            welcomeIntent.putExtras(bundle);
        }
        startActivity(welcomeIntent);
        finish();
    }
}
