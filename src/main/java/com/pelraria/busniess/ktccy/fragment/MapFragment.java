/*
 * Redraws the map each time it becomes visible. It clears the map, adds and centres on the user's
 * own last position, then, if allowed, fetches the watched friends and adds one marker per friend.
 * The MapView is created in code, and each fragment lifecycle call is forwarded to it. aMap and
 * mapView are nulled with the view, and the async friend callback checks this before drawing.
 */
package com.pelraria.busniess.ktccy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.pelraria.business.AppContext;
import com.pelraria.business.ParseUtils;
import com.pelraria.business.app.account.manager.AccountSession;
import com.pelraria.business.app.base.BaseFragment;
import com.pelraria.business.common.storage.preference.PreferenceUtil;
import com.pelraria.busniess.ktccy.bean.WatchFriendDataBean;
import com.pelraria.busniess.ktccy.utils.FriendLocationHelper;
import com.pelraria.busniess.polling.helper.PollingHelper;

/**
 * 地图页: the user's last position (pref last_locate, "lng,lat#millis") and the friends' last
 * positions. Friends' positions are shown under the same rule as their traces: VIP or polling.
 */
public class MapFragment extends BaseFragment {

    private MapView mapView;
    private AMap aMap;
    /**
     * Created on first use and kept, so later visits reuse the same loader.
     */
    private FriendLocationHelper friendLoader;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(getContext());
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        return mapView;
    }

    @Override
    public void onVisibleChanged(boolean isVisibleToUser) {
        super.onVisibleChanged(isVisibleToUser);
        if (isVisibleToUser) {
            showPositions();
        }
    }

    private void showPositions() {
        if (aMap == null) {
            return;
        }
        // Clearing first keeps repeated visits from stacking duplicate markers.
        aMap.clear();
        // With no saved value, "" splits to [""]. Its first part has no comma, so toLatLng returns
        // null and no self marker or camera move happens.
        LatLng self = toLatLng(PreferenceUtil.getString("last_locate", "").split("#")[0]);
        if (self != null) {
            aMap.addMarker(new MarkerOptions().position(self).title("我自己"));
            // Zoom 15 with no tilt or bearing.
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(self, 15, 0, 0)));
        }
        // Returning here still leaves the self marker in place.
        if (!AccountSession.getInstance(AppContext.getContext()).isVip() && !PollingHelper.isPolling()) {
            return;
        }
        if (friendLoader == null) {
            friendLoader = new FriendLocationHelper();
        }
        friendLoader.fetchFriends(false, list -> {
            // The fetch is asynchronous, and the view may have been destroyed meanwhile, which
            // nulls aMap.
            if (aMap == null) {
                return;
            }
            for (WatchFriendDataBean friend : list) {
                LatLng point = toLatLng(friend.getLast_position());
                // Friends flagged as self or deleted get no marker, and neither do friends without
                // a usable position.
                if (point != null && !friend.isSelf() && !friend.isDeleted()) {
                    aMap.addMarker(new MarkerOptions().position(point)
                            .title(ParseUtils.isBlank(friend.getNickName()) ? friend.getMobile() : friend.getNickName()));
                }
            }
        });
    }

    /**
     * "lng,lat" to a point; null when it is not two non-zero numbers.
     */
    private static LatLng toLatLng(String geo) {
        // A null input becomes an empty array, so it fails the length check.
        String[] parts = geo == null ? new String[0] : geo.split(",");
        if (parts.length != 2) {
            return null;
        }
        double lng = ParseUtils.parseDouble(parts[0]);
        double lat = ParseUtils.parseDouble(parts[1]);
        // For "116.4,39.9" this gives LatLng(39.9, 116.4): the string puts longitude first, while
        // LatLng takes latitude first. A zero in either part rejects the point.
        return lng == 0 || lat == 0 ? null : new LatLng(lat, lng);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        // Nulling both stops showPositions and late friend callbacks from drawing on a destroyed
        // map.
        mapView = null;
        aMap = null;
        super.onDestroyView();
    }
}
