/*
 * Walks the user through the permissions that PermissionHelper lists, in one of two views of the
 * same data: a swipeable pager showing one entry at a time with dots and a next button (mode 0),
 * or a vertical list (mode 1). Tapping the open-permission button, or a list item that is not yet
 * enabled, sets awaitingResult and hands the entry's id to PermissionHelper.handlePermissionClick.
 * onResume then reloads the list or asks the user to confirm. pageIndex ties the title, dots,
 * confirm dialog and resume handling to one entry, so it must stay within the current list.
 */
package com.pelraria.busniess.ktccy.dialog;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prefaceio.tracker.TrackMethodHook;
import com.pelraria.business.ParseUtils;
import com.pelraria.business.ServerUrls;
import com.pelraria.business.app.base.BaseDialogFragment;
import com.pelraria.business.common.storage.preference.PreferenceUtil;
import com.pelraria.business.common.toast.ToastUtils;
import com.pelraria.business.common.view.dialog.NoBgCommonDialog;
import com.pelraria.business.utils.DensityUtil;
import com.pelraria.busniess.ktccy.adapter.DialogPermissionRecyclerAdapter;
import com.pelraria.busniess.ktccy.adapter.DialogPermissionVPAdapter;
import com.pelraria.busniess.ktccy.bean.DialogPermissionBean;
import com.pelraria.busniess.ktccy.utils.PermissionHelper;
import com.pelraria.busniess.ktccy.utils.ViewPagerLayoutManager;
import com.pelraria.busniess.nativeh5.util.H5Navigator;
import com.xiaoxian.guardian.everyday.R;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 按照权限显示弹窗
 */
public class PermissionSettingDialogFragment extends BaseDialogFragment implements View.OnClickListener, DialogPermissionRecyclerAdapter.DialogPermissionItemListener {

    /**
     * 0 : viewpager 模式 | 1 : list 模式
     */
    private int mode = 0;

    /**
     * 当前界面权限下标
     */
    private int pageIndex = 0;

    /**
     * 是否等待check结果
     */
    private boolean awaitingResult = false;

    private DialogPermissionVPAdapter pagerAdapter;
    private DialogPermissionRecyclerAdapter listAdapter;
    private ViewPagerLayoutManager pagerLayoutManager;
    /**
     * Both show the same permissions list through separate adapters; updateModeViews makes only
     * one of them visible.
     */
    private RecyclerView permissionPager, permissionList;

    private NoBgCommonDialog confirmDialog, cancelConfirmDialog;

    private TextView cancelButton, nextButton, completeButton, titleText, guideButton, openPermissionButton;
    private LinearLayout pagerContainer, indicatorContainer;
    private ImageView icon;

    /**
     * Empty until the first refreshData; each refresh replaces it with the helper's list for the
     * current mode and hands that list to both adapters.
     */
    private List<DialogPermissionBean> permissions = new ArrayList<>();
    /**
     * Assigned in onViewCreated; the open-permission click also fetches the singleton if the field
     * is still null.
     */
    private PermissionHelper permissionHelper;

    public static PermissionSettingDialogFragment newInstance() {
        return new PermissionSettingDialogFragment();
    }

    private void initViews(View view) {

        icon = view.findViewById(R.id.cj);

        titleText = view.findViewById(R.id.cn);
        permissionPager = view.findViewById(R.id.cq);
        permissionList = view.findViewById(R.id.ce);

        guideButton = view.findViewById(R.id.cb);
        pagerContainer = view.findViewById(R.id.bz);

        completeButton = view.findViewById(R.id.c0);
        openPermissionButton = view.findViewById(R.id.ci);
        cancelButton = view.findViewById(R.id.c1);
        nextButton = view.findViewById(R.id.c9);
        indicatorContainer = view.findViewById(R.id.cc);

        pagerLayoutManager = new ViewPagerLayoutManager(getContext());
        // A swipe moves pageIndex to the settled page and brings the title, dots and next label in
        // line with it.
        pagerLayoutManager.setOnPageChangeListener(index -> {
            pageIndex = index;
            updatePage();
        });
        permissionPager.setLayoutManager(pagerLayoutManager);
        permissionPager.setNestedScrollingEnabled(false);
        pagerAdapter = new DialogPermissionVPAdapter(getContext());
        permissionPager.setAdapter(pagerAdapter);
        permissionPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        permissionList.setLayoutManager(new LinearLayoutManager(getContext()));
        listAdapter = new DialogPermissionRecyclerAdapter(getContext());
        permissionList.setAdapter(listAdapter);
        permissionList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        listAdapter.setItemListener(this);
        icon.setOnClickListener(this);
        guideButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        openPermissionButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Runs while mode is still 0 and the list is empty, so the pager layout is what shows
        // first.
        updateModeViews();

    }

    /**
     * Needs pageIndex inside permissions. The dot loop runs only once the dots exist, and the next
     * label changes on the last page, where a next click dismisses instead of advancing.
     */
    private void updatePage() {
        titleText.setText(permissions.get(pageIndex).getTitle());
        if (indicatorContainer.getChildCount() > pageIndex) {
            for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
                indicatorContainer.getChildAt(i).setSelected(i == pageIndex);
            }
        }
        if (pageIndex == permissions.size() - 1) {
            nextButton.setText(ParseUtils.getString(R.string.c0));
        } else {
            nextButton.setText(ParseUtils.getString(R.string.e0));
        }
    }

    /**
     * Reads the list for the current mode, pushes it to both adapters and redraws the title and
     * dots; it assumes the list has an entry at pageIndex. The complete button reads finish when
     * the helper reports everything granted, and cancel-setup otherwise.
     */
    private void refreshData() {
        permissions = permissionHelper.getDialogPermissions(getContext(), mode);
        pagerAdapter.setBeans(permissions);
        listAdapter.setBeans(permissions);

        titleText.setText(permissions.get(pageIndex).getTitle());

        buildIndicators();

        completeButton.setText(PermissionHelper.getInstance().isAllGranted() ? "完成" : "取消设置");
    }

    private void updateModeViews() {
        if (mode == 0) {
            permissionPager.setVisibility(View.VISIBLE);
            permissionList.setVisibility(View.GONE);
            pagerContainer.setVisibility(View.VISIBLE);
            completeButton.setVisibility(View.GONE);

            titleText.setVisibility(View.VISIBLE);

            indicatorContainer.setVisibility(View.VISIBLE);

            // After list mode, pageIndex may hold a tapped row position; re-reading the pager's
            // first visible item puts it back on the page actually shown, while -1 (no item laid
            // out) keeps the old value.
            if (pagerLayoutManager.findFirstVisibleItemPosition() != -1) {
                pageIndex = pagerLayoutManager.findFirstVisibleItemPosition();
            }
        } else {
            permissionPager.setVisibility(View.GONE);
            permissionList.setVisibility(View.VISIBLE);
            pagerContainer.setVisibility(View.GONE);
            completeButton.setVisibility(View.VISIBLE);

            titleText.setVisibility(View.GONE);

            indicatorContainer.setVisibility(View.GONE);
        }

    }

    private void buildIndicators() {
        indicatorContainer.removeAllViews();
        // Each dot is 2 * 2dp square with 2dp above and below, and one LayoutParams object serves
        // every dot.
        int w = DensityUtil.dp2px(2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w * 2, w * 2);
        for (int i = 0; i < permissions.size(); i++) {
            View view = new View(getContext());
            view.setSelected(i == pageIndex);
            view.setBackgroundResource(R.drawable.am);
            params.topMargin = w;
            params.bottomMargin = w;
            view.setLayoutParams(params);
            indicatorContainer.addView(view);
        }
    }

    @Override
    public void onItemClick(int position, DialogPermissionBean bean) {
        if (bean == null) {
            return;
        }
        // Entries already at status 1 ignore taps; otherwise pageIndex moves to the tapped row so
        // that onResume checks that entry.
        if (bean.getCheckStatus() != 1) {
            awaitingResult = true;
            pageIndex = position;
            permissionHelper.handlePermissionClick(getContext(), bean.getId());
        }
    }

    public void showConfirmDialog() {
        // The entry is captured now, so the buttons act on it even if pageIndex changes before the
        // user answers.
        DialogPermissionBean permission = permissions.get(pageIndex);
        confirmDialog = new NoBgCommonDialog(getContext());
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setLeftText(ParseUtils.getString(R.string.bc))
                .setRightText(ParseUtils.getString(R.string.bj))
                .setTitleText(ParseUtils.getString(R.string.h8))
                .setBodyText(String.format(ParseUtils.getString(R.string.bk), permission.getTitle()))
                .setClickListener(new NoBgCommonDialog.NoBgDialogListener() {
                    @Override
                    public void onLeft() {
                        confirmDialog.dismiss();
                        ToastUtils.show("请确保已" + permission.getTitle());
                    }

                    @Override
                    public void onRight() {
                        // Records the user's confirmation under the helper's key for this id, then
                        // reloads the list.
                        PreferenceUtil.putBoolean(PermissionHelper.getPermissionKey(permission.getId()), true);
                        confirmDialog.dismiss();
                        refreshData();
                        // In pager mode it then moves on by simulating a next click, except on the
                        // last page, where a next click would dismiss.
                        if (mode == 0 && pageIndex != permissions.size() - 1) {
                            nextButton.performClick();
                        }
                    }
                });
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    public void showExitDialog() {
        cancelConfirmDialog = new NoBgCommonDialog(getContext());
        cancelConfirmDialog.setCancelable(false);
        cancelConfirmDialog.setCanceledOnTouchOutside(false);
        cancelConfirmDialog.setLeftText(ParseUtils.getString(R.string.bd))
                .setRightText(ParseUtils.getString(R.string.bl))
                .setTitleText(ParseUtils.getString(R.string.h8))
                .setBodyText(ParseUtils.getString(R.string.b8))
                .setClickListener(new NoBgCommonDialog.NoBgDialogListener() {
                    @Override
                    public void onLeft() {
                        // The left button leaves setup and closes both the prompt and this
                        // fragment; the right button only closes the prompt.
                        cancelConfirmDialog.dismiss();
                        dismiss();
                    }

                    @Override
                    public void onRight() {
                        cancelConfirmDialog.dismiss();
                    }
                });
        if (!cancelConfirmDialog.isShowing()) {
            cancelConfirmDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        TrackMethodHook.onClick(v);
        int id = v.getId();
        if (id == R.id.cj) {
            // The mode is toggled before updateModeViews and refreshData so that both read the new
            // mode; the helper is asked for the list again per mode.
            mode = mode == 0 ? 1 : 0;

            updateModeViews();
            refreshData();
        } else if (id == R.id.cb) {
            H5Navigator.openUrlWithTitleFlag(getActivity(), true, ServerUrls.setPhoneUrl);
        } else if (id == R.id.ci) {
            awaitingResult = true;
            if (permissionHelper == null) {
                permissionHelper = PermissionHelper.getInstance();
            }
            // Targets the entry at pageIndex; onResume uses the same index to decide how to check
            // the result.
            permissionHelper.handlePermissionClick(getContext(), permissions.get(pageIndex).getId());
        } else if (id == R.id.c0 || id == R.id.c1) {
            // Complete and cancel follow one rule: close at once when everything is granted,
            // otherwise ask before leaving.
            if (PermissionHelper.getInstance().isAllGranted()) {
                dismiss();
            } else {
                showExitDialog();
            }
        } else if (id == R.id.c9) {
            // Example: with three entries, a click at pageIndex 1 scrolls to 2; a click at 2, or
            // any click in list mode, dismisses.
            if (mode == 0 && pageIndex < permissions.size() - 1) {
                if (pagerLayoutManager != null) {
                    pageIndex++;
                    permissionPager.smoothScrollToPosition(pageIndex);
                    updatePage();
                }
            } else {
                dismiss();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back presses and outside touches do nothing; only the buttons close this dialog.
        setCancelable(false);
        // No dim behind this dialog.
        getDialog().getWindow().setDimAmount(0.f);

        return inflater.inflate(R.layout.bj, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set just before the hand-off to PermissionHelper, so only the resume after that hand-off
        // is handled; it is cleared at the end of this block.
        if (awaitingResult) {
            String permissionId = permissions.get(pageIndex).getId();
            if (
                    "type_location".equals(permissionId)
                            || "type_battery_optimized".equals(permissionId)
                            || "type_notify".equals(permissionId)
            ) {
                //刷新权限
                refreshData();
                // 未设置成功提示
                if (mode == 0) {
                    // Only in pager mode, and only for battery optimization, does a status other
                    // than 1 produce a toast naming the entry.
                    if ("type_battery_optimized".equals(permissionId) && PermissionHelper.getInstance().getPermissionStatus(getContext(), "type_battery_optimized") != 1) {
                        ToastUtils.show("请确保已" + permissions.get(pageIndex).getTitle());
                    }
                }
            } else {
                //弹框确认
                showConfirmDialog();
            }
            awaitingResult = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and adapters must exist before refreshData fills them, and the helper must be set
        // before refreshData reads from it.
        initViews(view);
        this.permissionHelper = PermissionHelper.getInstance();
        refreshData();
    }
}
