/*
 * Static helpers that chain the privacy policy prompt and runtime permission requests.
 * checkPrivacyAndRequest shows PrivacyPolicyDialog while a stored preference flag is true.
 * Agreeing clears the flag, initializes XmCommonManager and requests any missing permissions.
 * Requests go out through ActivityCompat with request codes 1000 or 1002, and the settings screen
 * is opened with 1001. The callback fires here only when nothing is missing, so in all other cases
 * the activity's own result handling must pick up the outcome.
 */
package com.pelraria.busniess.permission;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelraria.business.AppContext;
import com.pelraria.business.common.storage.preference.PreferenceUtil;
import com.pelraria.business.common.toast.ToastUtils;
import com.pelraria.business.permission.PermissionUtils;
import com.pelraria.busniess.privacy.PrivacyDialog;
import com.pelraria.busniess.privacy.PrivacyPolicyDialog;
import com.pelraria.lib.common.utils.MainHandlerHolder;
import com.xiaoxian.guardian.everyday.R;
import com.xm.xmcommon.XmCommonManager;

import java.util.List;

public class PermissionHelper {

    public interface PermissionCallback {
        void onComplete();
    }

    /**
     * Works on the list from getLackedOtherPermissions, not getLackedPermissions. The callback is
     * only called when nothing is missing, and then it must not be null. Otherwise the result
     * arrives at the activity with request code 1002 and the callback is never called.
     */
    public static void requestPermissions(Activity activity, PermissionCallback callback) {
        List<String> permissions = PermissionUtils.getLackedOtherPermissions(activity);
        if (permissions == null || permissions.isEmpty()) {
            callback.onComplete();
            return;
        }
        // Copies the list into an array of exactly its size, which is the form requestPermissions
        // accepts.
        final String[] permissionArray = new String[permissions.size()];
        permissions.toArray(permissionArray);
        ActivityCompat.requestPermissions(activity, permissionArray, 1002);

    }

    public static boolean hasAllPermissions(Activity activity) {
        List<String> list = PermissionUtils.getLackedPermissions(activity);
        // A null list and an empty list both count as having every permission.
        return list == null || list.isEmpty();
    }

    public static void showPermissionDialog(Activity activity) {
        PrivacyDialog dialog = new PrivacyDialog(activity, R.style.h3);
        dialog.setListener(new PrivacyDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Dismisses first, then reads the missing permissions again at tap time, because
                // the set may have changed while the dialog was open.
                dialog.dismiss();
                List<String> permissions = PermissionUtils.getLackedPermissions(activity);
                if (permissions == null || permissions.isEmpty()) {
                    return;
                }
                // When canRequestPermissions says no, the runtime prompt is skipped and the
                // settings screen is opened with code 1001 instead.
                if (PermissionUtils.canRequestPermissions(activity, permissions)) {
                    final String[] permissionArray = new String[permissions.size()];
                    permissions.toArray(permissionArray);
                    ActivityCompat.requestPermissions(activity, permissionArray, 1000);
                } else {
                    PermissionUtils.openPermissionSettings(activity, 1001);
                }
            }
        });
        // An exception thrown by show is printed rather than passed on to the caller.
        try {
            dialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 检查隐私政策并请求权限（带回调）
     * @param activity Activity
     * @param callback 完成回调
     */
    public static void checkPrivacyAndRequest(Activity activity, PermissionCallback callback) {
        // The key defaults to true, so the policy is shown until onAgree stores false.
        boolean isShowTips = PreferenceUtil.getBoolean("key_show_bdd_privacy_policy", true);
        if (isShowTips) {
            showPrivacyPolicy(activity, callback);
        } else {
            requestPermissionsNow(activity, callback);
        }
    }

    /**
     * Unlike requestPermissions, this one checks the callback for null and uses
     * getLackedPermissions. The callback again fires only when nothing is missing.
     */
    private static void requestPermissionsNow(Activity activity, PermissionCallback callback) {
        List<String> permissions = PermissionUtils.getLackedPermissions(activity);
        if (permissions == null || permissions.isEmpty()) {
            // 已有全部权限
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }
        final String[] permissionArray = new String[permissions.size()];
        permissions.toArray(permissionArray);
        // 批量请求缺少的权限
        ActivityCompat.requestPermissions(activity, permissionArray, 1000);
    }

    private static void showPrivacyPolicy(Activity activity, PermissionCallback callback) {
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(activity, R.style.h3);
        dialog.setListener(new PrivacyPolicyDialog.PrivacyActionListener() {
            @Override
            public void onAgree() {
                dialog.dismiss();
                // The flag is stored before initialization and the request, so later calls skip
                // the policy even if a step after it fails.
                PreferenceUtil.putBoolean("key_show_bdd_privacy_policy", false);
                XmCommonManager.getInstance().init(AppContext.getApplication());
                requestPermissionsNow(activity, callback);
            }

            @Override
            public void onRefuse() {
                // Refusing only shows a toast. The dialog cannot be cancelled, so it stays open
                // and the callback is not called.
                ToastUtils.show(R.string.bw);
            }

        });
        // The dialog is shown 300 ms later on the main handler. An exception thrown by show at
        // that point is caught and printed.
        MainHandlerHolder.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.show();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }, 300);
    }
}
