// Stand-in for AMap's TextureSupportMapFragment (AMap's native map renderer cannot run here): a support Fragment whose view is a plain FrameLayout and whose AMap keeps markers, lines and camera in memory.
package com.amap.api.maps;

import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TextureSupportMapFragment extends Fragment {
    /** Arguments key of the marshalled AMapOptions. */
    private static final String MAP_OPTIONS = "MapOptions";

    private AMap map;

    /**
     * The map exists before the view does (callers set listeners right after creating the
     * fragment); it starts from the camera in the arguments' options, when there are any.
     */
    public AMap getMap() {
        if (map == null) {
            AMapOptions options = readOptions();
            map = new AMap(options != null ? options.getCamera() : null);
            if (options != null) {
                options.applyTo(map.getUiSettings());
            }
        }
        return map;
    }

    private AMapOptions readOptions() {
        Bundle arguments = getArguments();
        byte[] bytes = arguments != null ? arguments.getByteArray(MAP_OPTIONS) : null;
        if (bytes == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return AMapOptions.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(getContext());
        getMap().attachView(view);
        return view;
    }
}
