/*
 * Hosts the home screen: three tab fragments kept in fragments under their index 0 to 2. Each
 * fragment is added once, tagged with that index, and after that only shown or hidden. Each
 * onStart checks the location permission and, once it is granted, the location service. Each
 * onResume and each grant start KeepLive, whose running callback starts LocationService. The
 * activity also observes AppActionManager and executes every AccountUpdateRequest dispatched to
 * it, such as the one LocationWarningConfigActivity sends after a save or delete.
 */
package com.pelraria.busniess.ktccy.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prefaceio.tracker.TrackMethodHook;
import com.pelraria.business.app.base.BaseActivity;
import com.pelraria.business.app.base.BaseFragment;
import com.pelraria.business.app.bean.AccountUpdateRequest;
import com.pelraria.business.app.event.AppActionManager;
import com.pelraria.business.common.toast.ToastUtils;
import com.pelraria.business.common.view.dialog.CommonDialog;
import com.pelraria.business.ParseUtils;
import com.pelraria.business.permission.PermissionCallback;
import com.pelraria.business.permission.PermissionRequester;
import com.pelraria.business.update.manager.UpdateManager;
import com.pelraria.busniess.ktccy.fragment.MapFragment;
import com.pelraria.busniess.ktccy.fragment.MineFragment;
import com.pelraria.busniess.ktccy.fragment.WatchListFragment;
import com.pelraria.busniess.ktccy.utils.MessageManager;
import com.pelraria.busniess.ktccy.utils.PermissionHelper;
import com.pelraria.busniess.login.helper.VipStatusManager;
import com.pelraria.busniess.permission.guide.PermissionGuide;
import com.pelraria.busniess.service.LocationService;
import com.pelraria.keeplive.KeepLive;
import com.pelraria.keeplive.config.ForegroundNotification;
import com.pelraria.keeplive.config.KeepLiveListener;
import com.pelraria.lib.common.utils.MainHandlerHolder;
import com.pelraria.lib.common.utils.NetworkUtil;
import com.xiaoxian.guardian.everyday.R;
import com.xm.xmcommon.XmCommonManager;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * 首页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, Observer {

    // 当前选中的Tab下标
    private int currentTab = -1;
    // Fragments
    private HashMap<Integer, BaseFragment> fragments = new HashMap<>();
    /**
     * Tab indexes serve as keys in fragments and, as strings, as fragment tags. initViews loops
     * from TAB_WATCH to TAB_MINE, so the three values need to stay contiguous.
     */
    private static int TAB_WATCH = 0;
    private static int TAB_MAP = 1;
    private static int TAB_MINE = 2;
    private LinearLayout watchTab;
    private LinearLayout mapTab;
    private LinearLayout mineTab;
    private ImageView watchIcon;
    private ImageView mineIcon;
    private TextView watchLabel;
    private TextView mineLabel;
    /**
     * Activity的外部启动入口
     */
    public static void start(Context context, boolean finish, Bundle bundle) {
        // A context that is not an activity has no task to start into, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK. A BaseActivity caller goes through its own startActivity, which
        // takes the finish flag.
        Intent intent = new Intent(context, MainActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).startActivity(intent, finish);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 关闭页面
     */
    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 初始化沉浸式栏
     */
    @Override
    protected boolean isTranslucent() {
        return true;
    }

    /**
     * 是否支持滑动返回
     */
    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * 是否校验登录
     */
    @Override
    protected boolean needsLogin() {
        return false;
    }

    /**
     * 取消退出方法
     */
    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen instead of finishing, so this activity and its
        // fragments stay alive.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a8);
        // Only shows a toast when offline; startup continues either way.
        checkNetwork();
        initViews();

        XmCommonManager.getInstance().init();
        // 版本检测
        UpdateManager.getInstance().checkUpdate(this);

        // Registered here and removed in onDestroy. While registered, update executes the requests
        // other pages dispatch.
        AppActionManager.getInstance().addObserver(this);
    }

    private void checkNetwork() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtils.show("当前网络不可用，请检查网络！");
        }
    }

    private void initViews() {
        watchTab = findViewById(R.id.ga);
        mapTab = findViewById(R.id.gb);
        mineTab = findViewById(R.id.gc);
        watchTab.setOnClickListener(this);
        mapTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
        watchIcon = findViewById(R.id.jd);
        mineIcon = findViewById(R.id.je);
        watchLabel = findViewById(R.id.jf);
        mineLabel = findViewById(R.id.jg);
        // After a recreate the tab fragments come back in the container by themselves: cache
        // them hidden, so that switchTab shows them instead of adding new ones over them.
        FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
        // Tags are looked up as "0", "1" and "2", the same strings switchTab uses when it adds a
        // fragment.
        for (int tab = TAB_WATCH; tab <= TAB_MINE; tab++) {
            BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(tab));
            if (fragment != null) {
                fragments.put(tab, fragment);
                restored.hide(fragment);
            }
        }
        restored.commitAllowingStateLoss();
        // Opens the watch tab first. Since currentTab is still -1, this always shows or builds it.
        switchTab(TAB_WATCH);
    }

    /**
     * 绑定服务
     */
    private void startKeepLive() {

        // 创建前台进程的必要信息
        ForegroundNotification foregroundNotification =
                new ForegroundNotification(ParseUtils.getString(R.string.fh),
                        ParseUtils.getString(R.string.fg),
                        R.drawable.icon_walk,
                        // 点击通知打开首页
                        (context, intent) -> {
                            // Tapping the foreground notification opens this page from the
                            // notification's context, a service or receiver: it needs a new task.
                            context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        });

        // Called on every onResume and again after permission is granted, so it may run many
        // times. LocationService is started from onRunning.
        KeepLive.startWork(getApplication(), KeepLive.RunMode.ENERGY, foregroundNotification, new KeepLiveListener() {

            @Override
            public void onRunning() {
                //工作进程开启回调
                startService(new Intent(getApplicationContext(), LocationService.class));
            }

            @Override
            public void onStopped() {
                //工作进程停止回调
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //进入首页绑定进程保活
        startKeepLive();
        // 读取红点展示
        MessageManager.getInstance().refreshNoticeRed();
        // 是否强制刷新vip状态
        if (VipStatusManager.getInstance().isRefreshPending()) {
            // Refreshes only when VipStatusManager reports a refresh pending.
            VipStatusManager.getInstance().refreshVipInfo();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back from the settings or permission screens checks
        // again.
        checkLocationSetup();
    }

    /**
     * 首次启动权限判断弹窗
     */
    private CommonDialog locationPermissionDialog;
    private CommonDialog locationServiceDialog;

    /**
     * Without the permission, it shows the explanation dialog; with it, it checks only that the
     * location service is on. Each dialog is built once and shown only when not already showing.
     */
    private void checkLocationSetup() {
        // 权限判断
        if (!PermissionHelper.getInstance().hasLocationPermission(this)) {
            // 权限弹窗
            if (locationPermissionDialog == null) {
                locationPermissionDialog = new CommonDialog(this);
                locationPermissionDialog.build().setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setLeftText(context.getString(R.string.bc))
                        .setRightText(context.getString(R.string.ar))
                        .setTitle(context.getString(R.string.h8))
                        .setBody(context.getString(R.string.fm))
                        .setClickListener(new CommonDialog.CommonDialogListener() {
                            @Override
                            public void onLeft() {
                                locationPermissionDialog.dismiss();
                            }

                            @Override
                            public void onRight() {
                                locationPermissionDialog.dismiss();
                                // The permission request is posted on the main handler to run 500
                                // ms after the dialog closes.
                                MainHandlerHolder.getHandler().postDelayed(
                                        () -> requestLocationPermissions(), 500);
                            }
                        });
            }
            if (!locationPermissionDialog.isShowing()) {
                locationPermissionDialog.show();
            }
        } else {
            // 定位服务判断
            if (!PermissionHelper.getInstance().isLocationEnabled(this)) {
                showLocationServiceDialog();
            }
        }

    }

    /**
     * 权限请求回调
     */
    private PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onGranted() {
            // Granting starts the keep-alive work at once rather than on the next onResume, then
            // checks that the location service is on.
            startKeepLive();

            // 权限通过后读取定位服务开启情况
            if (!PermissionHelper.getInstance().isLocationEnabled(MainActivity.this)) {
                showLocationServiceDialog();
            }
        }

        // Denial does nothing here; the permission dialog comes back on the next onStart.
        @Override
        public void onDenied() {
        }
    };

    /**
     * 请求定位权限
     */
    private void requestLocationPermissions() {
        // From Android 10 (API 29), background location is a separate permission, so it is added
        // to the request there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+
            PermissionRequester.getInstance().requestPermissions(this,
                    new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION
                    }, permissionCallback);
        } else {
            PermissionRequester.getInstance().requestPermissions(this,
                    new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    }, permissionCallback);
        }
        // Called right after the system request starts, with an empty callback.
        PermissionGuide.request(this, () -> {
        });
    }

    /**
     * 定位服务未开启弹窗
     */
    private void showLocationServiceDialog() {
        // Built once and reused, whether the check comes from onStart or from a grant.
        if (locationServiceDialog == null) {
            locationServiceDialog = new CommonDialog(this);
            locationServiceDialog.build().setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setLeftText(context.getString(R.string.bc))
                    .setRightText(context.getString(R.string.fi))
                    .setTitle(context.getString(R.string.fj))
                    .setBody("请在系统设置中开启定位服务")
                    .setClickListener(new CommonDialog.CommonDialogListener() {
                        @Override
                        public void onLeft() {
                            locationServiceDialog.dismiss();
                        }

                        @Override
                        public void onRight() {
                            locationServiceDialog.dismiss();
                            // Opens the system location settings; onStart checks again when the
                            // user returns.
                            PermissionHelper.getInstance().openLocationSettings(MainActivity.this);
                        }
                    });
        }
        if (!locationServiceDialog.isShowing()) {
            locationServiceDialog.show();
        }
    }

    /**
     * Tab切换
     */
    @Override
    public void onClick(View v) {
        TrackMethodHook.onClick(v);
        int type;
        // Clicks on views other than the three tabs return without switching.
        switch (v.getId()) {
            case R.id.ga:
                type = TAB_WATCH;
                break;
            case R.id.gb:
                type = TAB_MAP;
                break;
            case R.id.gc:
                type = TAB_MINE;
                break;
            default:
                return;
        }
        switchTab(type);
    }

    private void switchTab(int type) {
        // Reselecting the current tab does nothing. currentTab starts at -1, so the first call
        // always proceeds.
        if (currentTab == type)
            return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // 隐藏当前Tab
        hideCurrentFragment(ft);
        // currentTab changes before the fragment lookup, so the next switch hides this tab. The
        // map tab deselects both the watch and the mine views, because the page keeps no icon or
        // label for it.
        currentTab = type;
        BaseFragment fragment = fragments.get(type);
        if (fragment != null) {
            if (type == TAB_WATCH) {
                watchLabel.setSelected(true);
                watchIcon.setSelected(true);
                mineLabel.setSelected(false);
                mineIcon.setSelected(false);
            } else if (type == TAB_MAP) {
                watchLabel.setSelected(false);
                watchIcon.setSelected(false);
                mineLabel.setSelected(false);
                mineIcon.setSelected(false);
            } else if (type == TAB_MINE) {
                watchLabel.setSelected(false);
                watchIcon.setSelected(false);
                mineLabel.setSelected(true);
                mineIcon.setSelected(true);
            }
            // 显示以前的Fragment
            ft.show(fragment);
        } else {
            // 新建Fragment
            if (type == TAB_WATCH) {
                watchLabel.setSelected(true);
                watchIcon.setSelected(true);
                mineLabel.setSelected(false);
                mineIcon.setSelected(false);
                fragment = WatchListFragment.Companion.newInstance();
            } else if (type == TAB_MAP) {
                watchLabel.setSelected(false);
                watchIcon.setSelected(false);
                mineLabel.setSelected(false);
                mineIcon.setSelected(false);
                fragment = MapFragment.newInstance();
            } else if (type == TAB_MINE) {
                watchLabel.setSelected(false);
                watchIcon.setSelected(false);
                mineLabel.setSelected(true);
                mineIcon.setSelected(true);
                fragment = MineFragment.Companion.newInstance();
            }
            // 添加到内容区域
            if (fragment == null)
                return;
            fragments.put(type, fragment);
            // Adding with the index as its tag lets initViews find the fragment again after a
            // recreate.
            ft.add(R.id.dn, fragment, String.valueOf(type));
        }
        // commitAllowingStateLoss lets a switch go through even after state is saved; if the
        // activity is later restored, that switch is lost.
        ft.commitAllowingStateLoss();
    }

    private void hideCurrentFragment(FragmentTransaction ft) {
        // Nothing is cached under -1, so the first switch hides nothing.
        BaseFragment fragment = fragments.get(currentTab);
        if (fragment != null) {
            ft.hide(fragment);
        }
    }

    @Override
    protected void onDestroy() {
        // Only the local cache is cleared; the observer is removed after super.onDestroy.
        fragments.clear();
        super.onDestroy();
        AppActionManager.getInstance().deleteObserver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void update(Observable o, Object arg) {
        // Other arguments are ignored. Each AccountUpdateRequest executes inside the notifying
        // call, on the thread AppActionManager notifies from.
        if (arg instanceof AccountUpdateRequest) {
            // 执行对应请求
            AccountUpdateRequest request = (AccountUpdateRequest) arg;
            request.execute();
        }
    }
}
