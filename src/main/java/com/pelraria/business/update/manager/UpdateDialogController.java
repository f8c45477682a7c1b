/*
 * Shows the update prompts that UpdateManager asks for, reading version name, description, image
 * url, check mode and update type from that singleton. Before a download, showUpdateDialog offers
 * the update and hands the user's confirmation back through a DialogCallback, adding a mobile-data
 * confirm when not on Wi-Fi. After a download, installDownloaded routes the file by mode and type
 * to a direct install or to the silent, force or normal dialog. Background prompts are throttled
 * to one per day through stored timestamps, and the shared DialogState flag records whether an
 * update dialog is up.
 */
package com.pelraria.business.update.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.pelraria.business.AppContext;
import com.pelraria.business.app.base.BaseActivity;
import com.pelraria.business.app.activity.ActivityStack;
import com.pelraria.business.common.storage.preference.PreferenceUtil;
import com.pelraria.business.common.view.dialog.CommonDialogFactory;
import com.pelraria.business.common.view.dialog.UpdateVersionDialog;
import com.pelraria.business.common.view.dialog.UpdateVersionForceDialog;
import com.pelraria.business.helper.ApkInstaller;
import com.pelraria.business.helper.DialogState;
import com.pelraria.business.update.dialog.NormalUpgradeDialog;
import com.pelraria.lib.common.utils.NetworkUtil;

import java.io.File;

public class UpdateDialogController {

    private static UpdateDialogController instance;
    /**
     * Shared by the force and silent paths, so a dialog from either blocks the other while it is
     * showing.
     */
    private UpdateVersionForceDialog forceDialog;
    /**
     * Replaced by each showUpdateDialog call and read later by confirmMobileDownload, so the most
     * recent callback wins.
     */
    private DialogCallback listener;

    private UpdateDialogController() {
    }

    public static synchronized UpdateDialogController getInstance() {
        if (instance == null) {
            instance = new UpdateDialogController();
        }
        return instance;
    }

    public interface DialogCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * The callback is stored before the early returns, so it is replaced even when no dialog
     * appears.
     */
    public void showUpdateDialog(DialogCallback callback) {
        listener = callback;
        // A live top activity is needed to host the dialog; with none, or one marked destroyed,
        // nothing is shown.
        Activity activity = ActivityStack.getTop();
        if (activity == null) {
            return;
        }
        if (activity instanceof BaseActivity && ((BaseActivity) activity).isActivityDestroyed()) {
            return;
        }
        long now = System.currentTimeMillis();
        // The stored time defaults to 0, so the very first background check always counts as a day
        // passed.
        boolean isShow = isOneDayPassed(now, PreferenceUtil.getLong("today_first_show_time", 0L));
        final UpdateVersionDialog dialog = new UpdateVersionDialog(activity);
        dialog.setVersionText("V" + UpdateManager.getInstance().getVersionName());
        dialog.setTitleText(UpdateManager.getInstance().getDescription());
        dialog.setClickListener(new UpdateVersionDialog.UpdateDialogListener() {
            @Override
            public void onClose() {
                dialog.dismiss();
                if (NetworkUtil.isWifi(activity)) {
                    UpdateDialogController.getInstance();
                }
            }

            @Override
            public void onUpdate() {
                dialog.dismiss();
                confirmMobileDownload();
            }
        });
        // Background checks (mode 0) show at most once per day and record the show time and the
        // showing flag; manual checks (mode 1) always show and touch neither. For any other mode
        // the dialog is built but not shown.
        if (isShow && UpdateManager.getInstance().getCheckMode() == 0) {
            dialog.show();
            PreferenceUtil.putLong("today_first_show_time", now);
            DialogState.isDialogShowing = true;
        } else if (UpdateManager.getInstance().getCheckMode() == 1) {
            dialog.show();
        }

        /**
         * dialog取消回调恢复已展示标志
         */
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DialogState.isDialogShowing = false;
            }
        });

    }

    /**
     * A manual check installs at once whatever the type. Otherwise type 3 goes to the silent
     * dialog, 2 to the force dialog and 1 to the normal dialog; any other type does nothing.
     */
    public void installDownloaded(String downloadPath) {
        if (UpdateManager.getInstance().getCheckMode() == 1) {
            ApkInstaller.installFromPath(AppContext.getContext(), downloadPath, AppContext.getContext().getPackageName());
        } else if (UpdateManager.getInstance().getUpdateType() == 3) {
            showSilentUpdateDialog(downloadPath);
        } else if (UpdateManager.getInstance().getUpdateType() == 2) {
            showForceUpdateDialog(downloadPath);
        } else if (UpdateManager.getInstance().getUpdateType() == 1) {
            showNormalUpgradeDialog(downloadPath);
        }
    }

    /**
     * Needs a non-empty path to an existing file and a live top activity. It uses the same daily
     * key as showUpdateDialog, so in background mode showing either dialog holds back the other
     * for a day.
     */
    public void showNormalUpgradeDialog(String downloadPath) {
        if (TextUtils.isEmpty(downloadPath)) {
            return;
        }
        final File file = new File(downloadPath);
        if (!file.exists()) {
            return;
        }
        final Activity currentActivity = ActivityStack.getTop();
        if (currentActivity == null) {
            return;
        }
        if (currentActivity instanceof BaseActivity && ((BaseActivity) currentActivity).isActivityDestroyed()) {
            return;
        }
        long now = System.currentTimeMillis();
        boolean isShow = isOneDayPassed(now, PreferenceUtil.getLong("today_first_show_time", 0L));
        NormalUpgradeDialog.Builder builder = new NormalUpgradeDialog.Builder(currentActivity);
        final NormalUpgradeDialog dialog = builder.create(UpdateManager.getInstance().getImgUrl());
        builder.setVersion(UpdateManager.getInstance().getVersionName());
        builder.setDescription(UpdateManager.getInstance().getDescription());
        builder.setListener(new UpdateDialogListener() {
            @Override
            public void onConfirm() {
                // Installs the file that is already on disk, using the activity captured when the
                // dialog was built.
                ApkInstaller.installFile(currentActivity, file, currentActivity.getPackageName());
            }

            @Override
            public void onCancel() {
            }
        });
        if (isShow && UpdateManager.getInstance().getCheckMode() == 0) {
            dialog.show();
            PreferenceUtil.putLong("today_first_show_time", now);
            DialogState.isDialogShowing = true;
        } else if (UpdateManager.getInstance().getCheckMode() == 1) {
            dialog.show();
        }
        /**
         * dialog取消回调恢复已展示标志
         */
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DialogState.isDialogShowing = false;
            }
        });
    }

    /**
     * Counts whole days between the two times, truncated. A gap of 90,000,000 ms gives 90,000,000
     * / 86,400,000 = 1, so true; 80,000,000 ms gives 0, so false. A last time in the future gives
     * a negative count, so false.
     */
    private boolean isOneDayPassed(final long now, final long lastTime) {
        int daysBetween = (int) ((now - lastTime) / (24 * 60 * 60 * 1000));
        return daysBetween >= 1;
    }

    /**
     * Off Wi-Fi it asks before using mobile data and forwards a confirm to the stored callback;
     * cancelling does nothing. On Wi-Fi the callback's onConfirm is called at once.
     */
    private void confirmMobileDownload() {
        if (!NetworkUtil.isWifi(AppContext.getContext())) {
            Activity activity = ActivityStack.getTop();
            if (activity instanceof BaseActivity && ((BaseActivity) activity).isActivityDestroyed()) {
                return;
            }
            CommonDialogFactory.showConfirm(activity, "您当前处于移动网络，确认用流量下载？", null, new CommonDialogFactory.DialogTextCallback() {
                @Override
                public void onCancel(String text) {
                }

                @Override
                public void onConfirm(String text) {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            }).show();
        } else {
            listener.onConfirm();
        }
    }


    /**
     * Force prompt for a downloaded package. Back and outside touch are disabled and the close
     * control is hidden, so confirming, which installs, is the only way out.
     */
    public void showForceUpdateDialog(String downloadPath) {
        if (TextUtils.isEmpty(downloadPath)) {
            return;
        }

        final Activity currentActivity = ActivityStack.getTop();
        if (currentActivity == null) {
            return;
        }
        if (currentActivity instanceof BaseActivity && ((BaseActivity) currentActivity).isActivityDestroyed()) {
            return;
        }

        final File file = new File(downloadPath);
        if (!file.exists()) {
            return;
        }

        // Validity is checked before the already-showing test, so a bad file is removed even while
        // a dialog is up.
        if (!ApkUtils.isApkValid(currentActivity, downloadPath)) {
            //制作包步骤错误,无法解析该文件，需要删除
            file.delete();
            return;
        }

        //dialog已在显示,直接返回
        if (forceDialog != null && forceDialog.isShowing()) {
            return;
        }

        // A new dialog is built each time, tied to the current top activity, and it replaces the
        // reference to any dismissed one.
        forceDialog = new UpdateVersionForceDialog(currentActivity);
        forceDialog.setVersionText(UpdateManager.getInstance().getVersionName());
        forceDialog.setTipText(UpdateManager.getInstance().getDescription());
        forceDialog.setCancelable(false);
        forceDialog.setCanceledOnTouchOutside(false);
        forceDialog.setCloseVisible(false);
        forceDialog.setClickListener(new UpdateVersionForceDialog.ForceUpdateListener() {
            @Override
            public void onConfirm() {
                forceDialog.dismiss();
                ApkInstaller.installFile(currentActivity, file, currentActivity.getPackageName());
            }

            @Override
            public void onCancel() {
            }
        });
        forceDialog.show();
    }


    /**
     * Silent prompt. Once the user has closed one, the flag_silent_update preference stops it for
     * good; otherwise it shows at most once per day under its own time key, separate from the
     * other dialogs.
     */
    public void showSilentUpdateDialog(String downloadPath) {
        if (TextUtils.isEmpty(downloadPath)) {
            return;
        }
        boolean neverShowAgain = PreferenceUtil.getBoolean("flag_silent_update", false);
        if (neverShowAgain) {
            return;
        }

        final File file = new File(downloadPath);
        if (!file.exists()) {
            return;
        }

        final Activity currentActivity = ActivityStack.getTop();
        if (currentActivity == null) {
            return;
        }
        if (currentActivity instanceof BaseActivity && ((BaseActivity) currentActivity).isActivityDestroyed()) {
            return;
        }

        //dialog已在显示,直接返回
        if (forceDialog != null && forceDialog.isShowing()) {
            return;
        }

        forceDialog = new UpdateVersionForceDialog(currentActivity);
        forceDialog.setVersionText(UpdateManager.getInstance().getVersionName());
        forceDialog.setTipText(UpdateManager.getInstance().getDescription());
        // Unlike the force dialog, the close control is shown here. Closing sets the never-show
        // flag and confirming installs.
        forceDialog.setCloseVisible(true);
        forceDialog.setClickListener(new UpdateVersionForceDialog.ForceUpdateListener() {

            @Override
            public void onCancel() {
                forceDialog.dismiss();
                //记录当前用户选择以后在自己当前的机器上都不显示这个静默更新突破的提示
                PreferenceUtil.putBoolean("flag_silent_update", true);
            }

            @Override
            public void onConfirm() {
                forceDialog.dismiss();
                ApkInstaller.installFile(currentActivity, file, currentActivity.getPackageName());
            }
        });

        // The daily test comes after the dialog is built; on a day already used, the built dialog
        // is simply not shown.
        long now = System.currentTimeMillis();

        boolean isShow = isOneDayPassed(now, PreferenceUtil.getLong("today_slient_show_time", 0L));

        if (!isShow) {
            return;
        }

        //每天只展示一次，记录当天展示时间
        PreferenceUtil.putLong("today_slient_show_time", now);


        // Back and outside touch are disabled, so only close or confirm dismisses it.
        forceDialog.setCancelable(false);
        forceDialog.setCanceledOnTouchOutside(false);
        forceDialog.show();
    }

}
