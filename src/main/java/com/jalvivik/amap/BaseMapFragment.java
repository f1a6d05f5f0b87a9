/*
 * A map fragment that opens at the user's best-known position and manages two kinds of overlay on
 * the AMap it wraps. newInstance picks the starting camera and stores the map options in the
 * fragment arguments. onCreateView wraps the base map view in a FrameLayout that is built once and
 * reused, and attaches the marker click handler. Callers add, update and remove markers by their
 * own string keys. A markerMap holds each keyed marker, and markerIdMap lets the click handler
 * turn an SDK marker id back into the caller's key. The current-location marker is kept in a
 * separate field, so clearMarker leaves it in place, while clearAll and removeLocaitonMarker
 * remove it.
 */
package com.jalvivik.amap;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureSupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.jalvivik.amap.util.LocationCacheUtil;

import java.util.HashMap;
import java.util.Map;

public class BaseMapFragment extends TextureSupportMapFragment {
    /**
     * Fallback camera, used only when neither a live fix nor a cached location exists: centred on
     * CFConstants.QUANGUO at zoom 4, facing north and flat.
     */
    private static final CameraPosition QUANGUO = new CameraPosition.Builder().target(CFConstants.QUANGUO).zoom(4).bearing(0).tilt(0).build();

    /**
     * The starting camera is chosen in priority order. First comes CFLocation's last known fix at
     * zoom 15, then the LatLng from LocationCacheUtil at zoom 15, and last the QUANGUO view.
     */
    public static BaseMapFragment newInstance(Context context) {
        BaseMapFragment fragment = new BaseMapFragment();
        Bundle bundle = new Bundle();
        AMapOptions op = new AMapOptions();
        op.tiltGesturesEnabled(false);
        op.zoomControlsEnabled(false);
        op.rotateGesturesEnabled(false);
        CameraPosition cp = QUANGUO;
        AMapLocation aMapLocation = CFLocation.getInstance().getLastKnownLocation();
        if (aMapLocation != null) {
            cp = new CameraPosition.Builder().target(
                    new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude())
            ).zoom(15).bearing(0).tilt(0).build();
        } else {
            LatLng latLng = LocationCacheUtil.getLocationCache(context);
            if (latLng != null) {
                cp = new CameraPosition.Builder().target(latLng).zoom(15).bearing(0).tilt(0).build();
            }
        }
        op.camera(cp);
        // The options are marshalled from a Parcel into a byte array stored under the "MapOptions"
        // argument key. If marshalling throws, the error is only printed, and the fragment still
        // gets the Bundle without that entry.
        try {
            Parcel parcel = Parcel.obtain();
            op.writeToParcel(parcel, 0);
            bundle.putByteArray("MapOptions", parcel.marshall());
            parcel.recycle();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Built on the first onCreateView and kept for the fragment's lifetime, so the same map view
     * and its markers survive view recreation.
     */
    private FrameLayout frameLayout = null;
    /**
     * The last position given to the location marker. It is updated even when no location marker
     * exists, and the update methods compare against it to skip repeated positions.
     */
    private LatLng mCurLocaiton = null;

    /**
     * Maps each caller key to its marker. A key already present makes createMarker do nothing.
     */
    private Map<String, Marker> markerMap = new HashMap<String, Marker>();
    /**
     * Maps an SDK marker id to the caller's key. It is filled only for markers created with
     * isCallBack set to true, and it is the only route by which clicks reach
     * onMarkerClickListener.
     */
    private Map<String, String> markerIdMap = new HashMap<String, String>();

    /**
     * The current-location marker; it is not in markerMap, so neither the key methods nor the
     * click callback ever see it.
     */
    private Marker locationMarkerBg = null;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        // On later calls the kept layout is detached from its old parent first. A view that still
        // has a parent cannot be returned for attachment to a new container.
        if (frameLayout == null) {
            frameLayout = new FrameLayout(getContext());
            View view = super.onCreateView(layoutInflater, container, bundle);
            frameLayout.addView(view, 0);

            // Runs once, after the base map view exists, so listeners and UI settings are not
            // attached twice when the view is recreated.
            initMapEvent();
        } else {
            ViewGroup parent = (ViewGroup) frameLayout.getParent();
            if (parent != null) {
                parent.removeView(frameLayout);
            }
        }
        return frameLayout;
    }

    private void initMapEvent() {
        getMap().setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Clicks on the location marker are never reported to the caller.
                if (locationMarkerBg != null && marker.equals(locationMarkerBg)) {
                    return false;
                }

                if (onMarkerClickListener != null &&
                        markerIdMap.containsKey(marker.getId())) {
                    onMarkerClickListener.onMarkerClick(markerIdMap.get(marker.getId()));
                }
                // Returns false in both cases, so the click is never reported as consumed.
                return false;
            }
        });

        //隐藏缩放控件
        UiSettings uiSettings = getMap().getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);//关闭地图旋转手势
        uiSettings.setTiltGesturesEnabled(false);//关闭地图倾斜手势
    }

    public void setOnMapLoadedListener(AMap.OnMapLoadedListener listener) {
        getMap().setOnMapLoadedListener(listener);
    }

    /**
     * Receives the caller's key for clicked markers; while it is null, clicks are ignored.
     */
    private OnMarkerClickListener onMarkerClickListener = null;

    public void setOnMarkerClickListener(OnMarkerClickListener onMarkerClickListener) {
        this.onMarkerClickListener = onMarkerClickListener;
    }

    /**
     * 创建当前位置
     *
     * @param latLng
     * @param iconRes
     */
    public void createLocationMarker(LatLng latLng, int iconRes, int angle) {
        // Any earlier location marker is destroyed first, so at most one exists.
        removeLocaitonMarker();
        mCurLocaiton = latLng;
        locationMarkerBg = getMap().addMarker(new MarkerOptions()
                .position(mCurLocaiton)
                //锚点位置
                .anchor(0.5f, 0.5f)
                //获取显示图片
                .icon(BitmapDescriptorFactory
                        .fromBitmap(
                                BitmapFactory
                                        .decodeResource(getResources(), iconRes)
                        ))
        );
        locationMarkerBg.setToTop();//设置为顶层
        locationMarkerBg.setRotateAngle(angle);
    }

    /**
     * Changes only the rotation, and does nothing until createLocationMarker has run.
     */
    public void updateLocaitonMarker(float angle) {
        if (locationMarkerBg != null) {
            locationMarkerBg.setToTop();
            locationMarkerBg.setRotateAngle(angle);
        }
    }

    public void updateLocaitonMarkerBg(int iconRes) {
        if (locationMarkerBg != null) {
            locationMarkerBg.setToTop();
            locationMarkerBg.setIcon(BitmapDescriptorFactory
                    .fromBitmap(
                            BitmapFactory
                                    .decodeResource(getResources(), iconRes)
                    )
            );
        }
    }

    /**
     * 定位并改变地图位置
     *
     * @param latLng
     */
    public void updateLocaitonMarker(LatLng latLng) {
        // latLng must not be null, because equals is called on it. An equal position returns
        // early, so repeated identical fixes neither move the marker nor re-animate the camera.
        // The camera keeps its current zoom, but changeCamera resets bearing and tilt to 0.
        if (!latLng.equals(mCurLocaiton)) {
            mCurLocaiton = latLng;
            if (locationMarkerBg != null) {
                locationMarkerBg.setToTop();
                locationMarkerBg.setPosition(mCurLocaiton);
            }

            changeCamera(latLng, getMap().getCameraPosition().zoom);
        }
    }

    /**
     * 更改当前位置，但不改变地图位置
     *
     * @param latLng
     */
    public void updateLocaitonMarkerNoChangeCamera(LatLng latLng) {
        // Uses the same equality filter as the method above. The position is stored even when no
        // location marker exists, so a later createLocationMarker call must pass its own position.
        if (!latLng.equals(mCurLocaiton)) {
            mCurLocaiton = latLng;
            if (locationMarkerBg != null) {
                locationMarkerBg.setToTop();
                locationMarkerBg.setPosition(mCurLocaiton);
            }
        }
    }

    /**
     * 删除当前位置
     */
    public void removeLocaitonMarker() {
        if (locationMarkerBg != null) {
            locationMarkerBg.destroy();
        }
        // Cleared even when the marker was already null, so later update calls become no-ops.
        locationMarkerBg = null;
    }

    public LatLng getCurLocaiton() {
        return mCurLocaiton;
    }

    @Override
    public AMap getMap() {
        return super.getMap();
    }

    public void changeCamera(LatLng latLng, float zoom) {
        // Bearing and tilt are both fixed at 0, so any earlier rotation is undone. For example,
        // changeCamera(p, 15) animates to p at zoom 15, facing north and flat.
        CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, zoom, 0, 0));
        getMap().animateCamera(cu);
    }

    public void changeCamera(LatLngBounds latLngBounds) {
        // 120 is the padding kept between the bounds and the map's edges.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(latLngBounds, 120);
        getMap().animateCamera(cu);
    }

    /**
     * Decodes the resource into a new bitmap on every call, even when the key already exists and
     * the marker is not created.
     */
    public void createMarker(String key, LatLng latLng, int iconRes, boolean isCallBack, boolean hide) {
        createMarker(key, latLng, BitmapDescriptorFactory
                .fromBitmap(
                        BitmapFactory
                                .decodeResource(getResources(), iconRes)
                ), isCallBack, hide);
    }

    public void createMarker(String key, LatLng latLng, int iconRes, boolean isCallBack) {
        createMarker(key, latLng, BitmapDescriptorFactory
                .fromBitmap(
                        BitmapFactory
                                .decodeResource(getResources(), iconRes)
                ), isCallBack);
    }

    /**
     * Only a new key adds a marker. A repeated key leaves the existing marker unchanged, even when
     * the position or icon differs; updateMarker handles changes. With hide set, the marker stays
     * invisible until a later updateMarker call.
     */
    public void createMarker(String key, LatLng latLng, BitmapDescriptor bitmapDescriptor, boolean isCallBack, boolean hide) {
        if (!markerMap.containsKey(key)) {
            MarkerOptions options = new MarkerOptions()
                    .position(latLng)
                    //锚点位置
                    .anchor(0.5f, 0.5f)
                    .icon(bitmapDescriptor);
            if (hide) {
                options.visible(false);
            }
            Marker marker = getMap().addMarker(options);
            marker.setToTop();
            markerMap.put(key, marker);
            if (isCallBack) {
                markerIdMap.put(marker.getId(), key);
            }
        }
    }

    /**
     * Unlike the five-argument version, the marker is always visible and is not raised to the top.
     */
    public void createMarker(String key, LatLng latLng, BitmapDescriptor bitmapDescriptor, boolean isCallBack) {
        if (!markerMap.containsKey(key)) {
            Marker marker = getMap().addMarker(new MarkerOptions()
                    .position(latLng)
                    //锚点位置
                    .anchor(0.5f, 0.5f)
                    .icon(bitmapDescriptor));
            markerMap.put(key, marker);
            if (isCallBack) {
                markerIdMap.put(marker.getId(), key);
            }
        }
    }

    public void updateMarker(String key, LatLng latLng, int iconRes) {
        // An iconRes of -1 means keep the current icon; null is passed on, and the overload below
        // skips setIcon.
        if (iconRes != -1) {
            updateMarker(key, latLng, BitmapDescriptorFactory
                    .fromBitmap(
                            BitmapFactory
                                    .decodeResource(getResources(), iconRes)
                    ));
        } else {
            updateMarker(key, latLng, null);
        }
    }

    public void updateMarker(String key, LatLng latLng, BitmapDescriptor bitmapDescriptor) {
        // Unknown keys are ignored. A null latLng keeps the current position. Every update on a
        // known key makes a hidden marker visible and raises it to the top.
        if (markerMap.containsKey(key)) {
            Marker marker = markerMap.get(key);
            if (bitmapDescriptor != null) {
                marker.setIcon(bitmapDescriptor);
            }
            if (latLng != null) {
                marker.setPosition(latLng);
            }
            if (!marker.isVisible()) {
                marker.setVisible(true);
            }
            marker.setToTop();
        }
    }

    public void changeCameraByMarkers() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Markers created hidden are included too, because markerMap holds markers regardless of
        // whether they are visible.
        for (Map.Entry<String, Marker> entry : markerMap.entrySet()) {
            Marker marker = entry.getValue();
            builder = builder.include(marker.getPosition());
        }
        if (locationMarkerBg != null) {
            builder = builder.include(locationMarkerBg.getPosition());
        }
        changeCamera(builder.build());
    }

    public boolean containsMarkerKey(String key) {
        return markerMap.containsKey(key);
    }

    /**
     * 清除地图所有覆盖物
     */
    public void clearAll() {
        // map.clear removes every overlay, including the location marker, so the references are
        // dropped rather than destroyed one by one. mCurLocaiton is kept, so a later update to
        // that same position is still skipped.
        getMap().clear();
        markerMap.clear();
        markerIdMap.clear();
        locationMarkerBg = null;
    }

    /**
     * 清除所有标记（不含当前位置）
     */
    public void clearMarker() {
        // Each keyed marker is destroyed; the location marker is untouched.
        for (Map.Entry<String, Marker> entry : markerMap.entrySet()) {
            Marker marker = entry.getValue();
            marker.destroy();
        }
        markerMap.clear();
        markerIdMap.clear();
    }

    /**
     * Returns null for an unknown key.
     */
    public Marker getMarker(String key) {
        return markerMap.get(key);
    }

    /**
     * 根据key删除图标
     *
     * @param key
     */
    public void removeMarker(String key) {
        // The id mapping is removed as well, so a stale id can no longer report this key to the
        // click listener.
        if (markerMap.containsKey(key)) {
            Marker marker = markerMap.remove(key);
            markerIdMap.remove(marker.getId());
            marker.destroy();
        }
    }

    /**
     * Receives the key that was given to createMarker, and only for markers created with
     * isCallBack set to true.
     */
    public interface OnMarkerClickListener {
        void onMarkerClick(String key);
    }
}
