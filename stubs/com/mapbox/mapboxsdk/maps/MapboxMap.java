// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk; its renderer needs a native library):
// the map keeps its style (loaded on the main looper), its camera position and its location component.
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {
    final Handler handler = new Handler(Looper.getMainLooper());
    private final LocationComponent locationComponent = new LocationComponent();
    private final List<Style.OnStyleLoaded> awaitingStyle = new ArrayList<>();
    private Style style;
    private CameraPosition cameraPosition;

    MapboxMap() {}

    /** A new style replaces the old one; only the latest one set finishes loading. */
    public void setStyle(String uri, Style.OnStyleLoaded callback) {
        Style next = style = new Style(uri);
        handler.post(() -> {
            if (style != next) return;
            next.fullyLoaded = true;
            callback.onStyleLoaded(next);
            for (Style.OnStyleLoaded getter : awaitingStyle) getter.onStyleLoaded(next);
            awaitingStyle.clear();
        });
    }

    /** Now when the style is loaded, else once it is. */
    public void getStyle(Style.OnStyleLoaded callback) {
        if (getStyle() != null) callback.onStyleLoaded(style);
        else awaitingStyle.add(callback);
    }

    public Style getStyle() {
        return style != null && style.fullyLoaded ? style : null;
    }

    public void animateCamera(CameraUpdate update, int durationMs) {
        cameraPosition = update.getCameraPosition(this);
    }

    public CameraPosition getCameraPosition() { return cameraPosition; }

    public LocationComponent getLocationComponent() { return locationComponent; }
}
