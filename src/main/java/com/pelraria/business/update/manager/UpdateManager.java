/*
 * Runs the app update check and download. checkUpdateWithMode posts the login token to the update
 * URL, decrypts and parses the reply, and stores the version details in this singleton. A manual
 * check (mode 1) then shows a choice dialog; a background check acts by update type: types 3 and 2
 * download only on Wi-Fi, and type 1 asks the user through UpdateDialogController. Download events
 * go as messages to a main-looper Handler, which keeps downloadState and downloading in step and
 * hands finished files to UpdateDialogController. As an Observer, it resumes an interrupted Wi-Fi
 * silent download when notified with request type 1.
 */
package com.pelraria.business.update.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelraria.business.AppContext;
import com.pelraria.business.ParseUtils;
import com.pelraria.business.R;
import com.pelraria.business.ServerUrls;
import com.pelraria.business.app.base.BaseActivity;
import com.pelraria.business.app.bean.AccountUpdateRequest;
import com.pelraria.business.app.activity.ActivityStack;
import com.pelraria.business.app.device.UserSession;
import com.pelraria.business.common.toast.ToastUtils;
import com.pelraria.business.common.view.dialog.CommonDialogFactory;
import com.pelraria.business.common.view.dialog.ProgressDialog;
import com.pelraria.business.common.view.dialog.ToastDialogFactory;
import com.pelraria.business.common.view.dialog.UpdateVersionDialog;
import com.pelraria.business.helper.DialogState;
import com.pelraria.business.http.HttpClient;
import com.pelraria.business.http.RequestCallback;
import com.pelraria.business.notification.download.DownloadNotification;
import com.pelraria.business.update.bean.CheckInfo;
import com.pelraria.business.update.bean.OtaInfo;
import com.pelraria.lib.common.download.DownloadListener;
import com.pelraria.lib.common.download.FileDownloader;
import com.pelraria.lib.common.utils.JsonUtils;
import com.pelraria.lib.common.utils.NetworkUtil;
import com.xm.xmcommon.business.encrypt.Encryptor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class UpdateManager implements Observer {

    private static UpdateManager instance;
    /**
     * Created only in manual mode; both response callbacks dismiss it if it is present.
     */
    private ProgressDialog progressDialog;

    /**
     * Stays -1 until a reply sets it; UpdateDialogController also reads it to choose dialogs.
     */
    private int updateType = -1;//版本更新类型 3--静默 2--强制 1--正常 0--什么都不作
    /**
     * Set on every check before the downloading test, so even a check refused while downloading
     * changes the mode the dialogs see.
     */
    private int checkMode = 0;//检查模式 0--后台检查更新 1--手动检查更新
    private String versionName;
    private String description;
    /**
     * Also fixes the local file path through ApkUtils.getDownloadPath, which needsDownload,
     * startDownload and the completion handler all use.
     */
    private String downloadUrl;
    private String title;
    private String imgUrl;

    private int downloadState = -1;//下载状态 1--已开始下载  2--下载完成  -1-- 未开始
    /**
     * Set true by the start message and false on completion or failure; it guards startDownload
     * and checkUpdateWithMode.
     */
    public boolean downloading = false;

    private UpdateManager() {
    }

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }


    /**
     * Message codes sent by the listener in startDownload: 0 progress with arg1 as percent, 1
     * complete, 2 started, 3 failed. Handling them on the main looper keeps notification, toast
     * and dialog work there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    DownloadNotification.getInstance().updateProgress(msg.arg1);
                    break;
                // Other types go straight to installDownloaded. Type 1 only fills the notification
                // to 100, and no install prompt is raised for it here.
                case 1:
                    downloadState = 2;
                    downloading = false;
                    if (updateType != 1) {
                        UpdateDialogController.getInstance().installDownloaded(ApkUtils.getDownloadPath(downloadUrl));
                    } else {
                        DownloadNotification.getInstance().updateProgress(100);
                    }
                    break;
                // The progress notification is shown only for type 1, matching the type-1-only
                // progress messages.
                case 2:
                    downloadState = 1;
                    downloading = true;
                    if (updateType == 1) {
                        DownloadNotification.getInstance().showDownloading(downloadUrl);
                    }
                    break;
                // Clears downloading but leaves downloadState at 1, which is what lets
                // resumeDownloadOnWifiState restart a silent download.
                case 3:
                    downloading = false;
                    if (updateType == 1) {
                        ToastUtils.show("下载失败");
                    }
                    break;
            }
        }
    };

    public void checkUpdate(Context context) {
        checkUpdateWithMode(context, 0);
    }

    /**
     * Mode 0 is a background check. Mode 1 is a manual check that shows a progress toast and
     * reports each outcome to the user.
     */
    public void checkUpdateWithMode(Context context, int mode) {
        checkMode = mode;
        // No request is sent while a download runs; a manual check explains why with a toast.
        if (checkDownloadingState()) {
            return;
        }
        if (checkMode == 1) {
            progressDialog = ToastDialogFactory.createCancelableToast(context, context.getString(R.string.get_latest_version_info));
            progressDialog.show();
        }

        Map paramsMap = new HashMap();
        // Concatenating an empty string turns the token into text, so a null token is sent as
        // "null".
        paramsMap.put("lt", UserSession.getLoginToken() + "");
        HttpClient.post(ServerUrls.androidUpdateUrl, paramsMap,
                new RequestCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // The body is decrypted with Encryptor before JSON parsing. Any
                            // exception here or in the later handling lands in the catch and is
                            // only printed.
                            CheckInfo checkInfo = JsonUtils.fromJson(Encryptor.decrypt(response), CheckInfo.class);
                            // A non-zero code, no data, or data with neither URL nor version all
                            // mean no update; only a manual check tells the user.
                            if (checkInfo.getCode() != 0) {
                                if (checkMode == 1) {
                                    ToastUtils.show(R.string.up_version_is_latest);
                                }
                                return;
                            }
                            OtaInfo otaInfo = checkInfo.getData();
                            if (otaInfo == null) {
                                if (checkMode == 1) {
                                    ToastUtils.show(R.string.up_version_is_latest);
                                }
                                return;
                            } else {
                                if (TextUtils.isEmpty(otaInfo.getDownloadUrl()) && TextUtils.isEmpty(otaInfo.getVersionName())) {
                                    if (checkMode == 1) {
                                        ToastUtils.show(R.string.up_version_is_latest);
                                    }
                                    return;
                                }
                            }

                            // Fields are stored before the URL checks, so the dialogs see the
                            // latest reply even when no download follows.
                            updateType = ParseUtils.parseInt(otaInfo.getUpdate_type());
                            versionName = otaInfo.getVersionName();
                            description = otaInfo.getDescription();
                            downloadUrl = otaInfo.getDownloadUrl();
                            title = otaInfo.getTitle();
                            imgUrl = otaInfo.getImgUrl();
                            if (ParseUtils.isBlank(downloadUrl)) {
                                return;
                            }

                            // May itself start the install prompt when a matching package is
                            // already on disk, returning false so no new download starts.
                            if (!needsDownload(downloadUrl)) {
                                return;
                            }

                            // A manual check always asks the user first. Background checks act by
                            // type; type 0 and unknown types do nothing.
                            if (checkMode == 1) {
                                showUpdateDialog(context);
                            } else {
                                switch (updateType) {
                                    // Types 3 and 2 both download only on Wi-Fi; off Wi-Fi nothing
                                    // happens until a later check.
                                    case 3:
                                        startDownloadOnWifiSilently();
                                        break;
                                    case 2:
                                        startDownloadOnWifi();
                                        break;
                                    case 1:
                                        downloadSilently();
                                        break;
                                    case 0:

                                    default:
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }
        );
    }


    public int getUpdateType() {
        return updateType;
    }

    public int getCheckMode() {
        return checkMode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDescription() {
        return description;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * Returns true while a download runs. A background check just stops. A manual check shows the
     * Wi-Fi-wait toast for silent type 3 and the in-progress toast for every other type.
     */
    private synchronized boolean checkDownloadingState() {
        if (downloading) {
            if (0 == checkMode) {
                return true;
            }

            if (updateType == 2) {
                ToastUtils.show(R.string.up_version_down_ing);
            } else if (updateType == 3) {
                ToastUtils.show(R.string.up_version_down_wifi);
            } else {
                ToastUtils.show(R.string.up_version_down_ing);
            }
            return true;
        }
        return false;
    }

    private void reportAction(String name) {
    }

    /**
     * All four conditions must hold; a finished download (state 2) or one still running is never
     * restarted here.
     */
    private void resumeDownloadOnWifiState() {
        //当静默安装下载方式选择的是仅在wifi下下载时，如果因为网络原因终止下载，当网络可用时，会恢复继续下载
        if (downloadState == 1 && updateType == 3 && NetworkUtil.isWifi(AppContext.getContext()) && !downloading) {
            startDownload();
        }
    }

    /**
     * Returns true when no file is at the path, its version can't be read, or it differs from the
     * offered version (case ignored). A file matching the offered version returns false: it is
     * deleted if it also equals the installed version, otherwise sent to installDownloaded.
     * Example: installed 1.0 and offered 1.1. A file of 1.1 gets the install prompt, while a file
     * of 1.0 is downloaded again.
     */
    private boolean needsDownload(String url) {
        String downloadPath = ApkUtils.getDownloadPath(url);
        File file = new File(downloadPath);
        if (file.exists()) {
            String downloadedVersionName = ApkUtils.getApkVersionName(AppContext.getContext(), downloadPath);
            //获取不到已下载版本号
            if (TextUtils.isEmpty(downloadedVersionName)) {
                return true;
            }
            //获取到的已下载版本号不等于需要下载版本号
            if (!downloadedVersionName.equalsIgnoreCase(versionName)) {
                return true;
            }
            //获取到的已下载版本号等于现在客户端版本号，则删除该安装包
            if (downloadedVersionName.equalsIgnoreCase(UserSession.getAppVersion())) {
                file.delete();
                if (checkMode == 1) {
                    ToastUtils.show(R.string.up_version_is_latest);
                }
                return false;
            } else {
                //进入更新流程
                UpdateDialogController.getInstance().installDownloaded(downloadPath);
                return false;
            }
        }
        return true;
    }

    /**
     * Manual-mode dialog. For any positive type, confirming starts the download, asking first on
     * mobile data. A type of 0 or below only reports that the app is already the latest version.
     */
    private void showUpdateDialog(Context context) {
        if (updateType > 0) {
            final UpdateVersionDialog dialog = new UpdateVersionDialog(context);
            dialog.setVersionText("V" + versionName);
            dialog.setTitleText(description);
            dialog.setClickListener(new UpdateVersionDialog.UpdateDialogListener() {
                @Override
                public void onClose() {
                    dialog.dismiss();
                    reportAction("close");
                }

                @Override
                public void onUpdate() {
                    dialog.dismiss();
                    reportAction("click");
                    if (!NetworkUtil.isWifi(AppContext.getContext())) {
                        Activity activity = ActivityStack.getTop();
                        if (activity instanceof BaseActivity && ((BaseActivity) activity).isActivityDestroyed()) {
                            return;
                        }
                        CommonDialogFactory.showConfirm(activity, "您当前处于移动网络，确认用流量下载？", null, new CommonDialogFactory.DialogTextCallback() {
                            @Override
                            public void onConfirm(String text) {
                                startDownload();
                            }

                            @Override
                            public void onCancel(String text) {

                            }
                        }).show();
                    } else {
                        startDownload();
                    }

                }
            });
            dialog.show();
            reportAction("show");
        } else {
            ToastUtils.show(R.string.up_version_is_latest);
        }
    }

    /**
     * Background type 1 still asks the user first. Nothing happens when
     * DialogState.canShowDialog() refuses; otherwise UpdateDialogController's prompt calls
     * startDownload on confirm.
     */
    private void downloadSilently() {
        if (!DialogState.canShowDialog()) {
            return;
        }
        UpdateDialogController.getInstance().showUpdateDialog(new UpdateDialogController.DialogCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                startDownload();
            }
        });
    }

    /**
     * Same Wi-Fi-only rule as startDownloadOnWifiSilently; off Wi-Fi the download waits for a
     * later check.
     */
    private void startDownloadOnWifi() {
        if (NetworkUtil.isWifi(AppContext.getContext())) {
            startDownload();
        }
    }

    private void startDownloadOnWifiSilently() {
        if (NetworkUtil.isWifi(AppContext.getContext())) {
            startDownload();
        }
    }

    private void startDownload() {
        if (downloading) {
            return;
        }
        if (checkMode == 1) {
            ToastUtils.show(R.string.up_version_down_already);
        }

        // The target file is derived from the download URL, so it is the same path that
        // needsDownload and the completion handler look at.
        File file = new File(ApkUtils.getDownloadPath(downloadUrl));
        FileDownloader.download(downloadUrl, file,
                new DownloadListener() {
                    private int lastProgress = 0;
                    private long lastUpdateTime;

                    @Override
                    public void onProgress(int progress, long total) {
                        // Progress is forwarded only for type 1, when the value changed and more
                        // than 100 ms passed since the last send; 100 itself is left to
                        // completion. Example: 40 sent at t, then 41 at t+50 ms is dropped, then
                        // 42 at t+150 ms is sent. lastProgress updates even for dropped values.
                        if (updateType == 1) {
                            if (lastProgress != progress) {
                                if (System.currentTimeMillis() - lastUpdateTime > 100) {
                                    if (progress != 100) {
                                        Message msg = Message.obtain();
                                        msg.what = 0;
                                        msg.arg1 = progress;
                                        handler.sendMessage(msg);
                                        lastUpdateTime = System.currentTimeMillis();
                                    }
                                }
                            }
                            lastProgress = progress;
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // Completion, start and failure only post a message; state changes happen
                        // in the handler.
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onFailure() {
                        super.onFailure();
                        handler.sendEmptyMessage(3);
                    }
                });
    }


    /**
     * Expects an AccountUpdateRequest; only request type 1 leads to the Wi-Fi resume check.
     */
    @Override
    public void update(Observable observable, Object o) {
        AccountUpdateRequest req = (AccountUpdateRequest) o;
        if (req.getType() == 1) {
            resumeDownloadOnWifiState();
        }
    }

}
