package com.pelraria.busniess.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.pelraria.business.app.base.BaseActivity;
import com.pelraria.business.app.device.PrivacyChecker;
import com.pelraria.busniess.ktccy.activity.MainActivity;
import com.pelraria.busniess.login.helper.LoginSessionSync;
import com.pelraria.busniess.permission.PermissionHelper;
import com.pelraria.busniess.welcome.install.InstallTracker;
import com.pelraria.busniess.welcome.startup.SdkInit;
import com.pelraria.busniess.welcome.startup.Starter;

/**
 * 启动页：隐私政策同意 → 权限申请 → 业务初始化 → 首页（带上 WakeUpActivity 的参数）
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionHelper.checkPrivacyAndRequest(this, this::onPermissionsReady);
    }

    /** 必要权限已具备，再申请其余权限（1002） */
    private void onPermissionsReady() {
        PermissionHelper.requestPermissions(this, this::enterMain);
    }

    /** 必要权限仍缺少时弹说明框：再次申请（1000）或去设置页（1001） */
    private void checkPermissions() {
        if (PermissionHelper.hasAllPermissions(this)) {
            onPermissionsReady();
        } else {
            PermissionHelper.showPermissionDialog(this);
        }
    }

    private void enterMain() {
        // 到这里用户已同意隐私政策
        PrivacyChecker.setEnabled(true);
        SdkInit.init(this);
        Starter.init();
        InstallTracker.checkAndFetch(this);
        LoginSessionSync.sendLoginInfo(this, "");
        MainActivity.start(this, true, getIntent().getExtras());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1000) {
            checkPermissions();
        } else if (requestCode == 1002) {
            enterMain();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            checkPermissions();
        }
    }
}
