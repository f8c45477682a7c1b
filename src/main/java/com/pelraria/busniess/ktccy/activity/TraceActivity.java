/*
 * Shows, on an AMap map, the track of positions recorded in a chosen time window, either for the
 * signed-in user or for an account id passed in the intent. onCreate forwards the map lifecycle,
 * then loadIntentData centers the camera and sets the default window from the start of today to
 * now, which bindViews then displays. Picking a time runs setDateText and validateTimeRange
 * through the picker listener. The query button clears old overlays, checks network and login, and
 * asks LocationQuery for positions. Results arrive in onLocation or onFailure, and showRoute fills
 * the shared points list that drawPolyline and startMovingPoint both read.
 */
package com.pelraria.busniess.ktccy.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.maps.utils.overlay.MovingPointOverlay;
import com.prefaceio.tracker.TrackMethodHook;
import com.pelraria.business.ParseUtils;
import com.pelraria.business.app.device.UserSession;
import com.pelraria.business.app.base.BaseActivity;
import com.pelraria.business.common.storage.preference.PreferenceUtil;
import com.pelraria.business.common.toast.ToastUtils;
import com.pelraria.business.utils.DensityUtil;
import com.pelraria.busniess.datepicker.TimePickerHelper;
import com.pelraria.busniess.ktccy.bean.LocationInfoRes;
import com.pelraria.busniess.ktccy.callback.LocationCallbacks;
import com.pelraria.busniess.ktccy.dialog.PermissionSettingDialogFragment;
import com.pelraria.busniess.ktccy.api.LocationQuery;
import com.pelraria.busniess.login.view.activity.LoginIdiomsActivity;
import com.pelraria.common.util.DateUtils;
import com.pelraria.lib.common.utils.ActivityNavigator;
import com.pelraria.lib.common.utils.NetworkUtil;
import com.xiaoxian.guardian.everyday.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TraceActivity extends BaseActivity implements View.OnClickListener,
        LocationCallbacks.LocationListener {
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView startTimeLabel;
    private TextView endTimeLabel;
    private ImageView queryButton;
    private ConstraintLayout rootLayout;
    private MapView mapView;
    private AMap aMap;
    private long startTime;
    private long endTime;
    private TimePickerHelper timePicker;
    /**
     * Also tells validateTimeRange which end the user edited, so that method adjusts the other
     * end.
     */
    private int pickerType = 1; // 时间选择器类型，开始：1 结束：2
    /**
     * Track points in drawing order, refilled by showRoute and read by drawPolyline and
     * startMovingPoint; cleared before each query.
     */
    private List<LatLng> points = new ArrayList<>();
    private Polyline polyline;
    private MovingPointOverlay movingOverlay;
    /**
     * Created together with movingOverlay on the first route and reused afterwards; clearOverlays
     * only hides it.
     */
    private Marker carMarker;
    private LocationInfoRes locationInfo;
    /**
     * Account whose track is shown; blank means the signed-in user's own track, which also selects
     * the title and the query method.
     */
    private String targetAccid;
    private LocationQuery locationQuery;

    /**
     * Adds a marker centered on the point (anchor 0.5, 0.5) with a bitmap decoded from the
     * drawable resource; the marker is not kept, so clearOverlays does not remove it.
     */
    private void addMarker(double lat, double lng, int iconId) {
        LatLng latLng = new LatLng(lat, lng);
        MarkerOptions options = new MarkerOptions();
        options.anchor(0.5f, 0.5f);
        options.position(latLng);
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), iconId)));
        aMap.addMarker(options);
    }

    /**
     * 选择时间
     *
     * @param type 1 start  2 end
     */
    private void showTimePicker(int type) {
        // Stored before the picker opens so the confirm callback and validateTimeRange know which
        // end is being edited.
        pickerType = type;
        if (timePicker == null) {
            timePicker = new TimePickerHelper(this);
        }
        // The listener is reattached on every call; its onConfirm passes the type back to
        // setDateText.
        bindPickerListener();
        Calendar calendar = Calendar.getInstance();
        // The picker opens on the current value of the chosen end, e.g. type 2 opens on endTime.
        calendar.setTimeInMillis(type == 1 ? startTime : endTime);
        timePicker.setDate(type, calendar);
    }

    /**
     * Both starters put extras under the keys loadIntentData reads; this one leaves accid unset,
     * so the own-track mode is used.
     */
    public static void startWithGeo(Activity activity, String geo) {
        Intent intent = new Intent(activity, TraceActivity.class);
        intent.putExtra("geo", geo);
        activity.startActivity(intent);
    }

    public static void startWithAccid(Activity activity, String accid, String geo) {
        Intent intent = new Intent(activity, TraceActivity.class);
        intent.putExtra("accid", accid);
        intent.putExtra("geo", geo);
        activity.startActivity(intent);
    }

    @Override
    protected boolean isTranslucent() {
        return true;
    }

    @Override
    protected boolean useDarkStatusBarText() {
        return true;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Inflates a bar whose text opens the permission settings dialog and shows it as a focusable
     * popup just under v.
     */
    private void showPermissionTip(View v) {
        View tipView = LayoutInflater.from(this).inflate(R.layout.c4, null);
        TextView settingView = tipView.findViewById(R.id.m_);
        String tip = getResources().getString(R.string.e4);
        // Colors the text after the last full-width comma; if there is none, lastIndexOf gives -1
        // and start becomes 0, so the whole string is colored.
        int start = tip.lastIndexOf("，") + 1;
        SpannableString spannableString = new SpannableString(tip);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bg)), start, tip.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        settingView.setText(spannableString);
        PopupWindow pop = new PopupWindow(tipView, ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dp2px(68), true);
        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackMethodHook.onClick(view);
                PermissionSettingDialogFragment
                        .newInstance()
                        .show(getSupportFragmentManager(), "PermissionSettingDialogFragment");
                pop.dismiss();
            }
        });
        pop.setBackgroundDrawable(new ColorDrawable());
        int[] location = {0, 0};
        v.getLocationInWindow(location);
        // Placed at x 0 and 3 dp below the bottom edge of v, using v's top in window coordinates;
        // e.g. a top of 200 px and a height of 100 px give y = 300 px plus 3 dp.
        pop.showAtLocation(v, Gravity.NO_GRAVITY, 0, location[1] + v.getHeight() + DensityUtil.dp2px(3));
    }

    private void initTitleBar(String title) {
        findViewById(R.id.ld).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackMethodHook.onClick(view);
                finish();
            }
        });
        TextView titleView = findViewById(R.id.mb);
        titleView.setText(title);
    }

    private void setDateText(String dateText, int type) {
        // The text is parsed back to millis first; a type other than 1 or 2 changes neither a
        // field nor a view.
        long time = DateUtils.parseDate(dateText, true);
        TextView v = null;
        switch (type) {
            case 1:
                startTime = time;
                v = startTimeView;
                break;
            case 2:
                endTime = time;
                v = endTimeView;
                break;
        }
        if (v != null) {
            v.setText(dateText);
        }
    }

    private void showRoute(LocationInfoRes res) {
        // Old points and the previous polyline are dropped before the new data is checked, so an
        // empty result leaves no track on the map.
        points.clear();
        locationInfo = res;
        if (polyline != null) {
            polyline.remove();
        }
        // Fewer than two returned positions cannot form a line, so the permission tip is shown
        // instead.
        if (res == null || res.getData() == null || res.getData().getList() == null ||
                res.getData().getList().size() <= 1) {
            showPermissionTip(rootLayout);
        } else {
            List<LocationInfoRes.PositionBean> positions = res.getData().getList();
            // Iterates from the last element to the first, so the path runs in the reverse of the
            // returned order.
            for (int i = positions.size() - 1; i >= 0; i--) {
                LocationInfoRes.PositionBean p = positions.get(i);
                try {
                    double lat = Double.parseDouble(p.getLat());
                    double lng = Double.parseDouble(p.getLng());
                    // Entries that fail to parse fall into the empty catch and those with a zero
                    // or negative coordinate are dropped, so points may end with fewer than two
                    // entries; startMovingPoint checks for that.
                    if (lat > 0 && lng > 0) {
                        points.add(new LatLng(lat, lng));
                    }
                } catch (Exception ignored) {
                }
            }

            //绘制轨迹，添加车辆位置
            drawPolyline();
            startMovingPoint();
        }
    }

    /**
     * Expects geo as "longitude,latitude"; e.g. "116.4,39.9" gives index 5, lng 116.4 and lat
     * 39.9, then a marker and a camera at zoom 17 with no tilt or bearing.
     */
    private void moveCameraTo(String geo) {
        if (!ParseUtils.isBlank(geo)) {
            int index = geo.indexOf(",");
            // A comma at position 0 or 1 is rejected, as is a string with no comma (index -1);
            // unparseable numbers leave the camera unchanged.
            if (index > 1) {
                String lngStr = geo.substring(0, index);
                String latStr = geo.substring(index + 1);
                try {
                    double lng = Double.valueOf(lngStr);
                    double lat = Double.valueOf(latStr);
                    addMarker(lat, lng, R.drawable.fy);
                    aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lng), 17, 0, 0)));
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Only warns; onCreate carries on, and the query button checks the network again itself.
     */
    private void checkNetwork() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtils.show("当前网络不可用，请检查网络！");
        }
    }

    /**
     * Needs startTime and endTime already set by loadIntentData, since it formats them into the
     * two time views. The label and the value view of each end open the same picker.
     */
    private void bindViews() {
        startTimeLabel = findViewById(R.id.m8);
        startTimeView = findViewById(R.id.m7);
        endTimeLabel = findViewById(R.id.l0);
        endTimeView = findViewById(R.id.kz);
        queryButton = findViewById(R.id.f7);
        rootLayout = findViewById(R.id.b5);
        startTimeView.setOnClickListener(this);
        startTimeLabel.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        endTimeLabel.setOnClickListener(this);
        queryButton.setOnClickListener(this);

        startTimeView.setText(DateUtils.formatDate(startTime, true));
        endTimeView.setText(DateUtils.formatDate(endTime, true));
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            targetAccid = intent.getStringExtra("accid");
            String geo = intent.getStringExtra("geo");
            //未传入位置时，使用上次定位的位置
            if (ParseUtils.isBlank(targetAccid) && ParseUtils.isBlank(geo)) {
                String lastPoint = PreferenceUtil.getString("last_locate", "");
                if (ParseUtils.isBlank(lastPoint)) {
                    geo = "";
                } else {
                    String[] parts = lastPoint.split("#");
                    if (parts.length == 2) {
                        geo = parts[0];
                    } else {
                        geo = "";
                    }
                }
            }
            // Runs even with an empty geo, in which case moveCameraTo does nothing; aMap must
            // already exist, which onCreate ensures.
            moveCameraTo(geo);
        }
        startTime = DateUtils.getTodayStart();
        endTime = System.currentTimeMillis();
    }

    /**
     * Stops the animation, removes the polyline and hides the car marker rather than removing it,
     * so startMovingPoint can reuse the marker and overlay.
     */
    private void clearOverlays() {
        if (movingOverlay != null) {
            movingOverlay.stopMove();
        }

        if (polyline != null) {
            polyline.remove();
        }

        if (carMarker != null) {
            carMarker.setVisible(false);
        }
    }

    /**
     * Enforces three rules in order: the end is not after now, the span is at most 24 hours, and
     * the start is not after the end. The end the user did not edit (pickerType) is the one moved.
     * canToast limits each call to one toast.
     */
    private void validateTimeRange() {
        // Example with pickerType 1: start yesterday 08:00 and end today 10:00, with now later
        // than that; the span is 26 h, so one toast shows and end becomes today 08:00, which is
        // before now and is kept.
        boolean canToast = true;
        if (endTime > System.currentTimeMillis()) {
            ToastUtils.show(getResources().getString(R.string.by));
            endTime = System.currentTimeMillis();
            endTimeView.setText(DateUtils.formatDate(endTime, true));
            canToast = false;
        }

        // The limit is 86,400,000 ms; the int form 24 * 60 * 60 * 1000 used in the branches has
        // the same value and does not overflow.
        if (endTime - startTime > 24 * 60 * 60 * 1000L) {
            if (canToast) {
                ToastUtils.show(getResources().getString(R.string.bz));
                canToast = false;
            }
            if (pickerType == 1) {
                if (startTime > System.currentTimeMillis()) {
                    startTime = System.currentTimeMillis() - (24 * 60 * 60 * 1000);
                    startTimeView.setText(DateUtils.formatDate(startTime, true));
                }
                endTime = startTime + (24 * 60 * 60 * 1000);
                if (endTime > System.currentTimeMillis()) {
                    endTime = System.currentTimeMillis();
                }
                endTimeView.setText(DateUtils.formatDate(endTime, true));
            } else {
                // With pickerType 2 the end is clamped to now and the start is pulled to exactly
                // 24 h before it.
                if (endTime > System.currentTimeMillis()) {
                    endTime = System.currentTimeMillis();
                }
                endTimeView.setText(DateUtils.formatDate(endTime, true));

                startTime = endTime - (24 * 60 * 60 * 1000);
                startTimeView.setText(DateUtils.formatDate(startTime, true));
            }
        }

        // Example with pickerType 2: start today 09:00 and end picked as today 08:00; start
        // becomes yesterday 08:00, so the window keeps the end the user chose.
        if (startTime > endTime) {
            // Skipped when an earlier rule already showed a toast in this call.
            if (canToast) {
                ToastUtils.show(getResources().getString(R.string.fe));
            }
            if (pickerType == 1) {
                if (startTime > System.currentTimeMillis()) {
                    startTime = System.currentTimeMillis() - (24 * 60 * 60 * 1000);
                    startTimeView.setText(DateUtils.formatDate(startTime, true));
                }
                endTime = startTime + (24 * 60 * 60 * 1000);
                if (endTime > System.currentTimeMillis()) {
                    endTime = System.currentTimeMillis();
                }
                endTimeView.setText(DateUtils.formatDate(endTime, true));
            } else {
                startTime = endTime - (24 * 60 * 60 * 1000);
                startTimeView.setText(DateUtils.formatDate(startTime, true));
            }
        }
    }

    // 时间选择器
    private void bindPickerListener() {
        // onTimeChanged is left empty, so only a confirmed value updates the fields and triggers
        // validation.
        if (timePicker != null) {
            timePicker.setListener(new TimePickerHelper.TimeSelectListener() {
                @Override
                public void onTimeChanged(String time, int type) {

                }

                @Override
                public void onConfirm(String time, int type) {
                    setDateText(time, type);
                    validateTimeRange();
                }
            });
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ae);
        mapView = findViewById(R.id.gd);
        // The map view must receive onCreate with the saved state before getMap is used; the null
        // check keeps an existing map.
        mapView.onCreate(savedInstanceState);//此方法必须重写
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // Order matters: loadIntentData needs aMap for the camera and sets the times that
        // bindViews formats.
        loadIntentData();//加载数据
        bindViews();//初始化控件
        // The title depends on whether an account id came in the intent.
        initTitleBar(TextUtils.isEmpty(targetAccid) ? getResources().getString(R.string.dr) : getResources().getString(R.string.ce));
        // The activity is passed as listener, so results come back through onLocation and
        // onFailure.
        locationQuery = new LocationQuery(this);
        checkNetwork();
    }

    @Override
    protected void onDestroy() {
        // The move listener is cleared before the overlay is destroyed, and the query is detached
        // so no late result reaches this activity.
        mapView.onDestroy();
        if (movingOverlay != null) {
            movingOverlay.setMoveListener(null);
            movingOverlay.destroy();
        }
        if (locationQuery != null) {
            locationQuery.detach();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MapView needs each activity lifecycle call forwarded to it, here and in onResume,
        // onSaveInstanceState and onDestroy.
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        mapView.onSaveInstanceState(bundle);
    }



    @Override
    public void onClick(View v) {
        TrackMethodHook.onClick(v);
        switch (v.getId()) {
            case R.id.m7:
            case R.id.m8:
                showTimePicker(1);  //开始时间
                break;
            case R.id.kz:
            case R.id.l0:
                showTimePicker(2);  //结束时间
                break;
            case R.id.f7:
                // Returns before touching overlays when offline, so the current track stays
                // visible.
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    ToastUtils.show("当前网络不可用，请检查网络！");
                    return;
                }
                // Overlays are cleared even when the user is not logged in and is sent to the
                // login screen.
                clearOverlays();
                if (UserSession.isLoggedIn()) {
                    // The window is corrected first, so the request uses the clamped end rather
                    // than one after now.
                    validateTimeRange();
                    points.clear();
                    if (ParseUtils.isBlank(targetAccid)) { // 我的轨迹
                        if (locationQuery != null) {
                            // Loading stays visible until onLocation or onFailure hides it.
                            showLoading(true);
                            locationQuery.queryMyLocations(startTime, endTime);
                        }
                    } else { // 孩子轨迹
                        if (locationQuery != null) {
                            showLoading(true);
                            locationQuery.queryLocations(targetAccid, startTime, endTime);
                        }
                    }
                } else {
                    ActivityNavigator.startActivity(this, LoginIdiomsActivity.class);
                }
                break;
        }
    }

    @Override
    public void onLocation(LocationInfoRes res) {
        showRoute(res);
        hideLoading();
    }

    @Override
    public void onFailure(int code, String msg) {
        // A failed query shows the same permission tip as an empty result.
        hideLoading();
        showPermissionTip(rootLayout);
    }

    /**
     * 开始轨迹平滑移动
     */
    private void startMovingPoint() {
        // At least two points are needed both for the bounds and for the moving marker.
        if (points.size() > 1) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng latLng : points) {
                builder.include(latLng);
            }
            LatLngBounds bounds = builder.build();
            // Fits the camera to all points with 50 px padding.
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));

            // The marker and overlay are built once and reused on later queries.
            if (movingOverlay == null) {
                carMarker =
                        aMap.addMarker(new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.g0))
                                .anchor(0.5f, 0.5f));
                movingOverlay = new MovingPointOverlay(aMap, carMarker);
            }

            LatLng first = points.get(0);
            // Gets from SpatialRelationUtil an index for the first point, writes the first point
            // into that slot and animates only from there to the end; when that index is 0 the
            // whole list is used.
            Pair<Integer, LatLng> pair = SpatialRelationUtil.calShortestDistancePoint(points, first);
            points.set(pair.first, first);
            movingOverlay.setPoints(points.subList(pair.first, points.size()));
            // The total duration is fixed at 10 however many points the path has.
            movingOverlay.setTotalDuration(10);
            movingOverlay.startSmoothMove();
            carMarker.showInfoWindow();
            // Makes the marker visible again after clearOverlays hid it.
            if (!carMarker.isVisible()) {
                carMarker.setVisible(true);
            }
        }
    }

    /**
     * 绘制轨迹
     */
    private void drawPolyline() {
        PolylineOptions polylineOptions = new PolylineOptions()
                .addAll(points)
                .useGradient(false)
                .width(DensityUtil.dp2px(4))
                .color(getResources().getColor(R.color.bh))
                .lineCapType(PolylineOptions.LineCapType.LineCapRound);
        polyline = aMap.addPolyline(polylineOptions);
    }
}
