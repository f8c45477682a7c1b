/*
 * Shows a one-screen permission guide whose text depends on the sourceType intent extra. onCreate
 * sets the theme and layout, binds the two views and attaches PermissionGuideClickListener to the
 * confirm button.
 */
package com.pelraria.busniess.ktccy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelraria.business.app.base.BaseActivity;
import com.pelraria.business.ParseUtils;
import com.xiaoxian.guardian.everyday.R;

public class PermissionGuideActivity extends BaseActivity {
    private TextView confirmButton;
    private TextView guideText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.dq);
        setContentView(R.layout.ac);
        
        confirmButton = findViewById(R.id.ai);
        guideText = findViewById(R.id.ma);
        
        confirmButton.setOnClickListener(new PermissionGuideClickListener(this));
        
        // 获取引导类型
        int sourceType = getIntent().getIntExtra("sourceType", 0);
        // sourceType 0, which is also the default when the extra is absent, picks one guide
        // string; any other value picks the other.
        String text = ParseUtils.getString(sourceType == 0 ? R.string.e_ : R.string.ea);
        guideText.setText(text);
    }

    final void onConfirmClick(View v) { finish(); }
}
