/*
 * Lets the user add or edit a warning location: a map point, a radius of at least 200 metres, a
 * remark, and a title and address filled in by reverse geocoding. The map camera drives the data.
 * Each time it stops, onCameraChangeFinish records the centre, moves the circle and asks
 * GeocodeSearch for the address; the answer fills the title, the address and usually the remark.
 * Search text goes to WarningPositionManager, and a tapped suggestion only moves the camera. Save
 * and delete also go through WarningPositionManager. On success the page dispatches an
 * AccountUpdateRequest to AppActionManager observers such as MainActivity, then closes. onCreate
 * must run initViews before initData, because initData uses the map and the views.
 */
package com.pelraria.busniess.ktccy.activity;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.help.Tip;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.prefaceio.tracker.TrackMethodHook;
import com.pelraria.business.app.base.BaseActivity;
import com.pelraria.business.app.bean.AccountUpdateRequest;
import com.pelraria.business.app.event.AppActionManager;
import com.pelraria.business.common.toast.ToastUtils;
import com.pelraria.business.common.view.dialog.CommonDialog;
import com.pelraria.business.ParseUtils;
import com.pelraria.busniess.ktccy.adapter.LocationTipAdapter;
import com.pelraria.busniess.ktccy.bean.WaringPositionBean;
import com.pelraria.busniess.ktccy.utils.WarningPositionManager;
import com.xiaoxian.guardian.everyday.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 位置预警_添加 / 编辑
 */
public class LocationWarningConfigActivity extends BaseActivity implements TextWatcher, View.OnClickListener, SeekBar.OnSeekBarChangeListener, AMap.OnCameraChangeListener, AMap.OnMyLocationChangeListener, GeocodeSearch.OnGeocodeSearchListener, LocationTipAdapter.LocationTipListener {
    /* 地图相关 */
    private TextureMapView mapView;
    private AMap map;
    /**
     * Stays null until the first circle is drawn, either from the first location fix or from the
     * saved point in edit mode. The camera and seek bar callbacks check for null and only move or
     * resize an existing circle.
     */
    private Circle radiusCircle;
    /* 地图中心坐标*/
    private LatLng center;
    private GeocodeSearch geocodeSearch;
    /**
     * Set to false once a fix is used, so later location updates leave the map where the user put
     * it.
     */
    private boolean firstLocation = true;
    /* 半径*/
    private int radius = 200;
    private TextView radiusText;
    /**
     * title and address come from the latest reverse-geocode answer and stay null until one
     * arrives. Save writes them into the bean as they are.
     */
    private String title;
    private String address;
    /*控制是否跳过修改备注*/
    private boolean skipRemarkUpdate = false;
    private TextView addressText;
    private TextView titleText;
    private EditText remarkInput;
    private EditText searchInput;
    /* 搜索提示*/
    private RecyclerView tipList;
    /**
     * True while search suggestions are visible; onBackPressed uses it to close the suggestions
     * instead of the page.
     */
    private boolean tipsShown = false;
    private SeekBar radiusSeekBar;
    /* viewModel*/
    private WarningPositionManager viewModel;
    private CommonDialog deleteDialog;
    /* 预警位置实体类*/
    private WaringPositionBean position;
    private TextView saveButton;
    private ImageView deleteButton;
    private LinearLayout tipContainer;
    private ImageView backButton;
    private TextView clearButton;
    private LocationTipAdapter tipAdapter;

    /**
     * 初始化页面
     */
    private void initViews(Bundle bundle) {
        /* 地图*/
        mapView = findViewById(R.id.gd);
        // TextureMapView needs the activity lifecycle forwarded; this call pairs with the
        // onResume, onPause, onSaveInstanceState and onDestroy overrides below.
        mapView.onCreate(bundle);
        if (map == null) {
            map = mapView.getMap();
        }
        // 初始化地图
        setupMapUi();

        backButton = findViewById(R.id.dy);
        searchInput = findViewById(R.id.ib);
        clearButton = findViewById(R.id.al);
        tipList = findViewById(R.id.ik);

        remarkInput = findViewById(R.id.d8);
        radiusText = findViewById(R.id.le);
        radiusSeekBar = findViewById(R.id.io);
        titleText = findViewById(R.id.g3);

        addressText = findViewById(R.id.g4);
        saveButton = findViewById(R.id.b_);
        tipContainer = findViewById(R.id.fw);
        deleteButton = findViewById(R.id.br);

        /* 提示列表*/
        tipList.setLayoutManager(new LinearLayoutManager(this));
        tipAdapter = new LocationTipAdapter(this);
        tipAdapter.setListener(this);
        tipList.setAdapter(tipAdapter);

        /* 事件*/
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // Each edit of the search text reaches afterTextChanged, which either starts a POI search
        // or hides the suggestions.
        searchInput.addTextChangedListener(this);
        radiusSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * 移动到定位图标
     */
    private void moveToLocation(LatLng latLng) {
        // center is set here as well as in onCameraChangeFinish. That way a save right after the
        // first fix or an edit-mode load finds a centre without waiting for the camera callback.
        center = latLng;
        map.moveCamera(CameraUpdateFactory.zoomTo(15));
        map.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        /* 自带的定位样式不要*/
        map.setMyLocationEnabled(false);
    }

    /**
     * 画圆圈
     */
    private void drawRadiusCircle(LatLng latLng) {
        // Each call adds a new circle with the current radius, and radiusCircle keeps the latest
        // one. Stroke and fill share one colour, with the fill at alpha 77 of 255 so the map shows
        // through.
        CircleOptions options = new CircleOptions();
        options.center(latLng);
        options.radius(radius);
        options.strokeColor(Color.argb(255, 20, 220, 215));
        options.fillColor(Color.argb(77, 20, 220, 215));
        options.strokeWidth(5);
        radiusCircle = map.addCircle(options);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        viewModel = new WarningPositionManager();
        // 初始化搜索
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        // 判断是添加还是编辑
        position = getIntent().getParcelableExtra("config");
        String toAccid = getIntent().getStringExtra("toAccid");
        if (position == null) {
            // 添加预警位置
            position = new WaringPositionBean();
            position.setTo_accId(toAccid);
            // 隐藏删除按钮
            deleteButton.setVisibility(View.GONE);
            // 定位
            enableMyLocation();
        } else {
            // 跳过下一次修改备注
            if (!ParseUtils.isBlank(position.getRemark())) {
                // The existing remark goes into the input. The flag stops the first usable
                // reverse-geocode answer, which the camera move below triggers, from replacing it
                // with the place title.
                skipRemarkUpdate = true;
                remarkInput.setText(position.getRemark());

            }
            // 半径，最小200米
            radiusSeekBar.setProgress((Integer.parseInt(position.getRadius())) / 100 - 2);
            // 定位
            if (Double.parseDouble(position.getLat()) != 0 || Double.parseDouble(position.getLng()) != 0) {
                // A stored point of 0,0 counts as no location and falls back to a fresh fix;
                // otherwise the map opens on the saved point. The circle is drawn after
                // setProgress above, so it uses the radius that onProgressChanged derived. For
                // example, "500" gives progress 500/100-2 = 3, which maps back to 200+3*100 = 500.
                // A stored 200 gives progress 0, which fires no change, and the field's default of
                // 200 applies.
                LatLng latLng = new LatLng(Double.parseDouble(position.getLat()), Double.parseDouble(position.getLng()));
                moveToLocation(latLng);
                drawRadiusCircle(latLng);
            } else {
                enableMyLocation();
            }
        }
        /* 监听搜索出来的地理描述*/
        viewModel.poiResults.observe(this, poiItems -> {
            // Suggestions appear only for a non-empty result list. An empty result leaves the
            // previous list and its visibility unchanged.
            if (tipAdapter != null && !ParseUtils.isCollectionEmpty(poiItems)) {
                tipAdapter.setTips(poiItems);
                tipContainer.setVisibility(View.VISIBLE);
                tipsShown = true;
            }
        });
        // 监听地图滑动
        map.setOnCameraChangeListener(this);
    }

    /**
     * 获取定位
     */
    private void enableMyLocation() {
        // Turns on the map's location layer with style type 5 and listens for fixes.
        // onMyLocationChange uses only the first fix, and moveToLocation turns the layer off
        // again.
        map.setMyLocationEnabled(true);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(5);
        map.setMyLocationStyle(myLocationStyle);
        map.setOnMyLocationChangeListener(this);
    }

    /**
     * 初始化UI
     */
    private void setupMapUi() {
        // Turns off the built-in location button, zoom, scale and compass controls, and sets the
        // logo bottom margin to -10.
        UiSettings settings = map.getUiSettings();
        // 默认定位按钮
        settings.setMyLocationButtonEnabled(false);
        // 缩放控件
        settings.setZoomControlsEnabled(false);
        // 比例尺控件
        settings.setScaleControlsEnabled(false);
        // 指南针控件
        settings.setCompassEnabled(false);
        // 隐藏指南针控件
        settings.setCompassEnabled(false);
        // 隐藏logo
        settings.setLogoBottomMargin(-10);
    }

    /**
     * 位置预警发生改变
     */
    private void postWarningChanged() {
        // Only dispatches the request. MainActivity observes AppActionManager and calls execute()
        // on each AccountUpdateRequest it receives.
        AccountUpdateRequest request = new AccountUpdateRequest();
        request.setType(44);
        AppActionManager.getInstance().dispatch(request);
    }


    /**
     * 点击搜索提示
     */
    @Override
    public void onItemClick(int position, Tip tip) {
        // Tips without a point are ignored.
        if (tip == null || tip.getPoint() == null)
            return;
        // Moving the camera triggers onCameraChangeFinish, which updates the centre, circle and
        // address. Clicking the clear button then empties the search text, so afterTextChanged
        // hides the list.
        LatLng latLng = new LatLng(tip.getPoint().getLatitude(), tip.getPoint().getLongitude());
        map.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        clearButton.performClick();
    }

    /**
     * 地理编码回调
     */
    @Override
    public void onGeocodeSearched(com.amap.api.services.geocoder.GeocodeResult geocodeResult, int rCode) {

    }

    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // 1000 is the search's success code; on an error the result or its address may be missing.
        if (rCode != 1000 || result == null || result.getRegeocodeAddress() == null)
            return;
        // Only a non-blank first entry updates the title; the address below is refreshed on every
        // answer that gets here.
        List<PoiItem> pois = result.getRegeocodeAddress().getPois();
        if (pois != null && pois.size() > 0 && pois.get(0) != null && !ParseUtils.isBlank(pois.get(0).getTitle())) {
            title = pois.get(0).getTitle();
            titleText.setText(title);
            // Only the first answer with a usable title consumes the flag, so an edit-mode remark
            // survives one geocode. Later camera stops overwrite the remark with the new title.
            if (skipRemarkUpdate) {
                // 初始化预警位置的备注
                skipRemarkUpdate = false;
            } else {
                // 设置备注
                remarkInput.setText(title);
            }

        }
        address = result.getRegeocodeAddress().getFormatAddress();
        addressText.setText(address);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A non-empty query starts a POI search, and its results come back through the poiResults
        // observer set in initData. Emptying the box hides the suggestions and the clear button,
        // and resets tipsShown.
        if (s != null && s.length() > 0) {
            if (viewModel != null)
                viewModel.searchPois(this, s.toString());
            clearButton.setVisibility(View.VISIBLE);
        } else {
            tipContainer.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            tipsShown = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onBackPressed() {
        // With suggestions open, back clears the search, which hides them, instead of leaving the
        // page.
        if (tipsShown) {
            clearButton.performClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Runs after every camera stop, including the moves made in code by moveToLocation and
        // onItemClick. The reverse-geocode query covers 200 metres around the new target in AMAP
        // coordinates, and its answer arrives in onRegeocodeSearched.
        center = cameraPosition.target;
        if (radiusCircle != null) {
            radiusCircle.setCenter(cameraPosition.target);
        }
        geocodeSearch.getFromLocationAsyn(new com.amap.api.services.geocoder.RegeocodeQuery(new com.amap.api.services.core.LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude), 200, GeocodeSearch.AMAP));
    }

    @Override
    public void onClick(View v) {
        TrackMethodHook.onClick(v);
        switch (v.getId()) {
            case R.id.al:
                // Emptying the text runs afterTextChanged, which hides the suggestions and this
                // button.
                searchInput.setText("");
                break;
            case R.id.b_:
                // A remark and a centre (none in add mode before the first fix or camera move) are
                // required, and a line break in the remark is rejected before anything is written
                // into the bean.
                if (remarkInput.length() <= 0) {
                    // 备注不能为空
                    ToastUtils.show("备注不能为空");
                    break;
                }
                if (center == null) {
                    // 定位未完成，还没有中心点
                    ToastUtils.show("正在定位，请稍候");
                    break;
                }
                String remark = remarkInput.getText().toString();
                if (!ParseUtils.isBlank(remark) && remark.contains("\n")) {
                    // 非法符号
                    ToastUtils.show("非法符号");
                    break;
                } else {
                    // 添加 / 编辑确认
                    position.setLng(String.valueOf(center.longitude));
                    position.setLat(String.valueOf(center.latitude));

                    if (remarkInput.length() > 0) {
                        position.setRemark(remark);
                    } else {
                        position.setRemark("");
                    }
                    position.setTitle(title);
                    position.setContent(address);
                    position.setRadius(String.valueOf(radius));

                    // 上传
                    viewModel.uploadWarningPosition(this, position, (success, code, errMsg) -> {
                        if (success) {
                            // 触发预警位置改变事件
                            postWarningChanged();
                            // 成功回退
                            finish();
                        } else {
                            if (code == 110) {
                                /* 110 不提示*/
                            } else {
                                if (!ParseUtils.isBlank(errMsg)) {
                                    try {
                                        String msg = new JSONObject(errMsg).optString("message");
                                        if (!ParseUtils.isBlank(msg)) {
                                            ToastUtils.show(msg);
                                            return;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                                ToastUtils.show(ParseUtils.getString(R.string.b4));
                            }
                        }
                    });
                }
                break;
            case R.id.br:
                // 删除确认
                if (deleteDialog == null) {
                    deleteDialog = new CommonDialog(this);
                    deleteDialog.build().setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setRightTextColor(Color.parseColor("#FA427A"))
                            .setTitle("提示")
                            .setBody("确定要删除该位置")
                            .setClickListener(new CommonDialog.CommonDialogListener() {
                                @Override
                                public void onLeft() {
                                    deleteDialog.dismiss();
                                }

                                @Override
                                public void onRight() {
                                    // Deletes by the bean's account id and position id, and
                                    // handles the answer the same way as the upload. The dialog is
                                    // dismissed right away, without waiting for that answer.
                                    viewModel.removeWarningPosition(LocationWarningConfigActivity.this, position.getTo_accId(), position.getPId(),
                                            (success, code, errMsg) -> {
                                                if (success) {
                                                    // 触发预警位置改变事件
                                                    postWarningChanged();
                                                    // 成功回退
                                                    finish();
                                                } else {
                                                    if (code == 110) {
                                                        /* 110 不提示*/
                                                    } else {
                                                        if (!ParseUtils.isBlank(errMsg)) {
                                                            try {
                                                                String msg = new JSONObject(errMsg).optString("message");
                                                                if (!ParseUtils.isBlank(msg)) {
                                                                    ToastUtils.show(msg);
                                                                    return;
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }

                                                        }
                                                        ToastUtils.show(ParseUtils.getString(R.string.b4));
                                                    }
                                                }
                                            });
                                    deleteDialog.dismiss();
                                }
                            });
                }
                if (!deleteDialog.isShowing()) {
                    deleteDialog.show();
                }
                break;
            case R.id.dy:
                finish();
                break;
        }
    }

    /**
     * 正常启动
     */
    @Override
    protected void onCreate(Bundle bundle) {
        // initViews comes first because initData uses the map, the seek bar and the other views it
        // finds.
        super.onCreate(bundle);
        setContentView(R.layout.a4);
        initViews(bundle);
        initData();
    }

    @Override
    protected void onDestroy() {
        // The map view is destroyed before the activity's own teardown.
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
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

    /**
     * 位置变化时回调方法
     */
    @Override
    public void onMyLocationChange(Location location) {
        // Only the first fix is used. A null or 0,0 fix falls back to the current camera target,
        // so a circle is still drawn and center is still set.
        if (!firstLocation)
            return;
        double lat;
        double lng;
        if (location == null || (location.getLatitude() == 0 && location.getLongitude() == 0)) {
            // 使用初始化的定位
            lat = map.getCameraPosition().target.latitude;
            lng = map.getCameraPosition().target.longitude;
        } else {
            // 获取定位成功
            lat = location.getLatitude();
            lng = location.getLongitude();
        }
        firstLocation = false;
        LatLng latLng = new LatLng(lat, lng);
        moveToLocation(latLng);
        drawRadiusCircle(latLng);
    }

    /**
     * 半径随进度变化
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 is 200 metres and each step adds 100. For example, progress 3 gives 500 and
        // the label "500米". Before any circle exists, only the value and label change.
        radius = 200 + progress * 100;
        radiusText.setText(radius + "米");
        if (radiusCircle != null) {
            radiusCircle.setRadius(radius);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only reports to TrackMethodHook; the radius was already applied in onProgressChanged.
        TrackMethodHook.onStopTrackingTouch(this, seekBar);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
