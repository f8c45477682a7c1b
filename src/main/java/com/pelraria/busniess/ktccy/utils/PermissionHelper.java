/*
 * Maps string permission-type keys such as "type_location" to a status check and to the hint or
 * settings screen shown for them, behind a lazily created singleton. getPermissionStatus reads
 * live system state for location, battery optimisation and notifications, and for the other keys
 * it reads a boolean stored under the name from getPermissionKey. handlePermissionClick routes a
 * key to a toast, a settings intent or both, and the app-settings and auto-start openers then also
 * start PermissionGuideActivity. getDialogPermissions builds the rows of a permission dialog and,
 * as it goes, recomputes the shared allGranted flag that isAllGranted returns.
 */
package com.pelraria.busniess.ktccy.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelraria.business.ParseUtils;
import com.pelraria.business.common.storage.preference.PreferenceUtil;
import com.pelraria.business.common.toast.ToastUtils;
import com.pelraria.business.common.toast.compat.os.rom.RomUtils;
import com.pelraria.business.permission.PermissionChecker;
import com.pelraria.busniess.ktccy.activity.PermissionGuideActivity;
import com.pelraria.busniess.ktccy.bean.DialogPermissionBean;
import com.pelraria.lib.common.utils.NotificationUtils;
import com.xiaoxian.guardian.everyday.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * Created on the first getInstance call and then held in this static field.
     */
    private static PermissionHelper instance;
    /**
     * Written only by getDialogPermissions, so it is false until that runs and afterwards reflects
     * its latest call.
     */
    private boolean allGranted = false;

    private PermissionHelper() {
    }

    /**
     * Checks for null before the class lock and again inside it, so concurrent first calls still
     * build only one instance.
     */
    public static PermissionHelper getInstance() {
        if (instance == null) {
            synchronized (PermissionHelper.class) {
                if (instance == null) {
                    instance = new PermissionHelper();
                }
            }
        }
        return instance;
    }


    /**
     * 获取权限状态
     *
     * @param context
     * @param key
     * @return 状态码：0:未开启、1:已开启；需手动设置的项已在本地记录时返回 -1
     */
    public int getPermissionStatus(Context context, String key) {
        // Stays 0 for a key whose branch sets nothing, such as battery optimisation below Android
        // M.
        int status = 0;
        // Switching on a null key throws NullPointerException, here and in the other string
        // switches of this class.
        switch (key) {
            case "type_location":
                // Counts as on only when the app holds the location permissions and the device's
                // location setting is also on.
                status = hasLocationPermission(context) && isLocationEnabled(context) ? 1 : 0;
                break;
            case "type_battery_optimized":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    status = isIgnoringBatteryOptimizations(context) ? 1 : 0;
                }
                break;
            case "type_notify":
                status = NotificationUtils.isNotificationEnabled(context) ? 1 : 0;
                break;
            // Keys without a live check can only yield 0 or -1, never 1. For "type_app_lock", the
            // boolean under "permission_app_lock" gives -1 when true and 0 when false or absent.
            default:
                // 其余权限以本地记录为准
                status = PreferenceUtil.getBoolean(getPermissionKey(key), false) ? -1 : 0;
                break;
        }
        return status;
    }

    /**
     * 根据不同权限类型发起相应的请求或操作
     *
     * @param context
     * @param key
     */
    public void handlePermissionClick(Context context, String key) {
        // Keys not listed below fall through without any action.
        switch (key) {
            case "type_close_power_saving":
                ToastUtils.show("请确保【省电模式】、【超级省电】处于关闭状态");
                // Nothing happens after the toast if no activity handles the power usage summary
                // intent.
                openPowerUsageSummary(context);
                break;
            case "type_sleep_network":
                // 华为手机直接打开省电设置
                if (RomUtils.isHuawei()) {
                    // Huawei devices return here, so they skip the generic toast and the power
                    // usage screen below.
                    ToastUtils.show("请开启休眠时始终保持网络连接");
                    openHuaweiPowerSettings(context);
                    return;
                }
                ToastUtils.show("请点击更多电池设置");
                openPowerUsageSummary(context);
                break;
            case "type_app_start_manager":
                openAutoStartSettings(context);
                break;
            case "type_app_lock":
                // Only a hint is shown for this key, and no screen is opened.
                ToastUtils.show("请点击菜单键或从底部往上滑");
                break;
            case "type_close_high_power_alert":
                // Also starts the permission guide with sourceType 1 after the app details screen.
                openAppSettings(context);
                break;
            case "type_battery_optimized":
                // Below Android M this key does nothing, which matches getPermissionStatus leaving
                // it at 0 there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (isIgnoringBatteryOptimizations(context)) {
                        ToastUtils.show("已加入白名单");
                        return;
                    }
                    // requestIgnoreBatteryOptimizations checks the whitelist again before it
                    // starts the system request.
                    requestIgnoreBatteryOptimizations(context);
                }
                break;
            case "type_notify":
                NotificationUtils.openNotificationSettings(context);
                break;
            case "type_location":
                openLocationSettings(context);
                break;
        }
    }

    /**
     * Gives the preference name for the five keys that have no live system check, and
     * getPermissionStatus reads that name in its default branch. Any other key gets an empty
     * string.
     */
    public static String getPermissionKey(String permissionId) {
        String key = "";
        switch (permissionId) {
            case "type_close_power_saving":
                key = "permission_close_power_saving";
                break;
            case "type_app_start_manager":
                key = "permission_app_start_manager";
                break;
            case "type_app_lock":
                key = "permission_app_lock";
                break;
            case "type_close_high_power_alert":
                key = "permission_close_high_power_alert";
                break;
            case "type_sleep_network":
                key = "permission_sleep_network";
                break;
        }
        return key;
    }

    /**
     * 打开应用设置
     *
     * @param context
     */
    public static void openAppSettings(Context context) {
        final Intent intent = new Intent();
        final int apiVersion = Build.VERSION.SDK_INT;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // GINGERBREAD is API 9 and FROYO is API 8, so one of the two branches applies at every API
        // level.
        if (apiVersion >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
        } else if (apiVersion <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        // This call is not wrapped in a try, so if it throws, the guide below is never started.
        context.startActivity(intent);

        //跳转权限引导页
        Intent guideIntent = new Intent(context, PermissionGuideActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing guide instance in the task is brought forward
        // and receives the new intent, instead of a second copy being stacked.
        guideIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // sourceType 1 marks the app-details route; openAutoStartSettings sends 0.
        guideIntent.putExtra("sourceType", 1);
        context.startActivity(guideIntent);
    }

    /**
     * 打开厂商自启动管理界面，随后打开权限引导页
     */
    public static void openAutoStartSettings(Context context) {
        Intent intent = new Intent();
        try {
            //直接跳转厂商自启动设置界面
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Stays null only in the fallback branch, where setComponent(null) below leaves the
            // action and package data to pick the screen.
            ComponentName comp = null;
            // The vendor checks run in this order and the first match wins, so a ROM matching
            // several checks gets the earliest one's screen.
            if (RomUtils.isMiui()) {
                //小米自启动
                comp = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            } else if (RomUtils.isSamsung()) {
                //三星自启动
                comp = new ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity");
            } else if (RomUtils.isHuawei()) {
                //华为自启动
                comp = ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");
            } else if (RomUtils.isVivo()) {
                //vivo自启动
                comp = ComponentName.unflattenFromString("com.iqoo.secure/.safeguard.PurviewTabActivity");
            } else if (RomUtils.isMeizu()) {
                //魅族自启动
                comp = ComponentName.unflattenFromString("com.meizu.safe/.permission.PermissionMainActivity");
            } else if (RomUtils.isOppo()) {
                //OPPO自启动
                comp = ComponentName.unflattenFromString("com.oppo.safe/.permission.startup.StartupAppListActivity");
            } else if (RomUtils.isCoolpad()) {
                //酷派自启动
                comp = ComponentName.unflattenFromString("com.yulong.android.coolsafe/.ui.activity.autorun.AutoRunListActivity");
            } else {
                //默认跳转app详情页
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
            }
            // Vendor branches set an explicit component with no action. If that component is
            // absent on the device, startActivity throws and the catch opens the general settings
            // screen instead.
            intent.setComponent(comp);
            context.startActivity(intent);
        } catch (Exception e) {
            // 跳转系统设置页
            context.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }

        //跳转权限引导页
        Intent guideIntent = new Intent(context, PermissionGuideActivity.class);
        // Reached after either the vendor screen or the general settings fallback has been
        // started.
        guideIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // sourceType 0 marks the auto-start route.
        guideIntent.putExtra("sourceType", 0);
        context.startActivity(guideIntent);
    }

    /**
     * 打开华为省电设置界面
     */
    private void openHuaweiPowerSettings(Context context) {
        // Unlike the public openers, this sets no FLAG_ACTIVITY_NEW_TASK and catches nothing. It
        // expects a context that can start activities directly and a device that has this Huawei
        // screen.
        Intent intent = new Intent();
        intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.power.ui.PowerSettingActivity");
        context.startActivity(intent);
    }

    /**
     * 打开电池使用情况界面
     */
    private void openPowerUsageSummary(Context context) {
        Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
        // resolveActivity returns null when no installed app handles the action, so the start is
        // skipped instead of throwing.
        if (context.getPackageManager().resolveActivity(intent, 0) != null) {
            context.startActivity(intent);
        }
    }


    /**
     * 判断定位权限是否已授予
     *
     * @param context
     * @return
     */
    public boolean hasLocationPermission(Context context) {
        boolean isEnabled = false;
        // From Android Q on, the background location permission is added to the set passed to the
        // checker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isEnabled = PermissionChecker.getInstance().hasPermissions(context, new String[]{"android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION"});
        } else {
            isEnabled = PermissionChecker.getInstance().hasPermissions(context, new String[]{"android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION"});
        }
        return isEnabled;
    }

    /**
     * Android KitKat and later expose a single location mode, while older versions list the
     * enabled providers as a string.
     */
    public boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
                // Any mode other than OFF counts as enabled, for example a battery-saving-only
                // mode.
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
                // A missing setting is treated as location off.
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // TextUtils.isEmpty is true for null and for an empty string, so a device with no
            // providers reads as disabled.
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * 应用是否已在电池优化白名单中
     */
    public boolean isIgnoringBatteryOptimizations(Context context) {
        // Any exception, including one from a null PowerManager, yields false, which callers read
        // as not whitelisted. The PowerManager call exists from Android M on, and the callers in
        // this class check for M first.
        boolean status = false;
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            status = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        } catch (Exception e) {
            // do nothing
        }
        return status;
    }

    /**
     * Opens the system request to exempt this package from battery optimisation, but only while it
     * is not already exempt. Any exception, including one from a failed startActivity, is ignored.
     */
    public void requestIgnoreBatteryOptimizations(Context context) {
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (!powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // This action expects its target as a package: URI.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Sets no FLAG_ACTIVITY_NEW_TASK, so the caller's context must be able to start an activity
     * without it.
     */
    public void openLocationSettings(Context context) {
        final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }

    public boolean isAllGranted() {
        return allGranted;
    }

    /**
     * Builds the rows in a fixed order: power saving, sleep network, location (mode 1 only),
     * auto-start, battery optimisation, app lock, high-power alert, then notifications (mode 1
     * only). allGranted starts true and is ANDed with status != 0 for each key checked, so a
     * recorded -1 counts as granted just like 1.
     */
    public List<DialogPermissionBean> getDialogPermissions(Context context, int mode) {
        List<DialogPermissionBean> permissions = new ArrayList<>();
        // content and des are shared by every row. Only rows whose status is -1 get des; the
        // others get an empty string.
        String content = ParseUtils.getString(R.string.b9);
        String des = ParseUtils.getString(R.string.bg);
        allGranted = true;

        // 关闭省电模式
        int settingepowersave = getPermissionStatus(context, "type_close_power_saving");
        allGranted &= settingepowersave != 0;
        DialogPermissionBean closePowerBean = new DialogPermissionBean("type_close_power_saving", ParseUtils.getString(R.string.g2), content,
                ParseUtils.getString(R.string.bs), settingepowersave == -1 ? des : "", settingepowersave);
        permissions.add(closePowerBean);
        // 休眠时保持联网
        int sleepNetwork = getPermissionStatus(context, "type_sleep_network");
        allGranted &= sleepNetwork != 0;
        DialogPermissionBean sleepNetworkBean = new DialogPermissionBean("type_sleep_network", ParseUtils.getString(R.string.g5), content,
                ParseUtils.getString(R.string.bt), sleepNetwork == -1 ? des : "", sleepNetwork);
        permissions.add(sleepNetworkBean);

        if (mode == 1) {
            // 位置权限
            int location = getPermissionStatus(context, "type_location");
            allGranted &= location != 0;
            // This row and the notification row use the four-argument constructor, which takes no
            // shared content text.
            DialogPermissionBean locationBean = new DialogPermissionBean("type_location", ParseUtils.getString(R.string.g3),
                    location == -1 ? des : "", location);
            permissions.add(locationBean);
        }

        // 自启动权限
        int boot = getPermissionStatus(context, "type_app_start_manager");
        allGranted &= boot != 0;
        DialogPermissionBean bootBean = new DialogPermissionBean("type_app_start_manager", ParseUtils.getString(R.string.fz), content,
                ParseUtils.getString(R.string.bp), boot == -1 ? des : "", boot);
        permissions.add(bootBean);

        // 忽略电池优化
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The battery status always feeds into allGranted, even when its row is hidden. Below
            // Android M it is neither shown nor checked.
            int batteryoptimization = getPermissionStatus(context, "type_battery_optimized");
            allGranted &= batteryoptimization != 0;
            // Outside mode 1, this row shows only while the app is not whitelisted. For example,
            // mode 0 with the app whitelisted yields five rows, while mode 1 from Android M on
            // always yields eight.
            if (mode == 1 || batteryoptimization == 0) {
                DialogPermissionBean batteryoptimizationBean = new DialogPermissionBean("type_battery_optimized", ParseUtils.getString(R.string.g0), content,
                        ParseUtils.getString(R.string.bq), batteryoptimization == -1 ? des : "", batteryoptimization);
                permissions.add(batteryoptimizationBean);
            }
        }
        // 应用锁定
        int applockStatus = getPermissionStatus(context, "type_app_lock");
        allGranted &= applockStatus != 0;
        DialogPermissionBean appLockBean = new DialogPermissionBean("type_app_lock", ParseUtils.getString(R.string.fy), content,
                ParseUtils.getString(R.string.bo), applockStatus == -1 ? des : "", applockStatus);
        permissions.add(appLockBean);
        // 关闭高耗电提醒
        int alertStatus = getPermissionStatus(context, "type_close_high_power_alert");
        allGranted &= alertStatus != 0;
        DialogPermissionBean alertBean = new DialogPermissionBean("type_close_high_power_alert", ParseUtils.getString(R.string.g1), content,
                ParseUtils.getString(R.string.br), alertStatus == -1 ? des : "", alertStatus);
        permissions.add(alertBean);

        if (mode == 1) {
            // 通知权限
            int notifyStatus = getPermissionStatus(context, "type_notify");
            allGranted &= notifyStatus != 0;
            DialogPermissionBean notifyBean = new DialogPermissionBean("type_notify", ParseUtils.getString(R.string.g4), notifyStatus == -1 ? des : "",
                    notifyStatus);
            permissions.add(notifyBean);
        }
        return permissions;
    }
}
