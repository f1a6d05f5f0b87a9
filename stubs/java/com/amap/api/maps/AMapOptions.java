// Stand-in for AMap's AMapOptions (AMap's native map renderer cannot run here): start camera and gesture switches, parcelled into a map fragment's arguments.
package com.amap.api.maps;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Only three gesture or control switches and the camera are kept here, unlike AMap's AMapOptions,
 * which also carries map type, scale controls and other settings.
 */
public class AMapOptions implements Parcelable {
    private boolean tiltGesturesEnabled = true;
    private boolean zoomControlsEnabled = true;
    private boolean rotateGesturesEnabled = true;
    private CameraPosition camera;

    public AMapOptions tiltGesturesEnabled(boolean enabled) {
        this.tiltGesturesEnabled = enabled;
        return this;
    }

    public AMapOptions zoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
        return this;
    }

    public AMapOptions rotateGesturesEnabled(boolean enabled) {
        this.rotateGesturesEnabled = enabled;
        return this;
    }

    public AMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    CameraPosition getCamera() {
        return camera;
    }

    void applyTo(UiSettings uiSettings) {
        uiSettings.setTiltGesturesEnabled(tiltGesturesEnabled);
        uiSettings.setZoomControlsEnabled(zoomControlsEnabled);
        uiSettings.setRotateGesturesEnabled(rotateGesturesEnabled);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tiltGesturesEnabled ? 1 : 0);
        dest.writeInt(zoomControlsEnabled ? 1 : 0);
        dest.writeInt(rotateGesturesEnabled ? 1 : 0);
        boolean hasCamera = camera != null && camera.target != null;
        dest.writeInt(hasCamera ? 1 : 0);
        if (hasCamera) {
            dest.writeDouble(camera.target.latitude);
            dest.writeDouble(camera.target.longitude);
            dest.writeFloat(camera.zoom);
            dest.writeFloat(camera.tilt);
            dest.writeFloat(camera.bearing);
        }
    }

    public static final Creator<AMapOptions> CREATOR = new Creator<AMapOptions>() {
        @Override
        public AMapOptions createFromParcel(Parcel source) {
            AMapOptions options = new AMapOptions();
            options.tiltGesturesEnabled = source.readInt() == 1;
            options.zoomControlsEnabled = source.readInt() == 1;
            options.rotateGesturesEnabled = source.readInt() == 1;
            if (source.readInt() == 1) {
                LatLng target = new LatLng(source.readDouble(), source.readDouble());
                float zoom = source.readFloat();
                float tilt = source.readFloat();
                float bearing = source.readFloat();
                options.camera = new CameraPosition(target, zoom, tilt, bearing);
            }
            return options;
        }

        @Override
        public AMapOptions[] newArray(int size) {
            return new AMapOptions[size];
        }
    };
}
