// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk; its renderer needs a native library):
// the map view draws nothing; it holds one MapboxMap and hands it out on the main looper.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final MapboxMap map = new MapboxMap();

    public MapView(Context context) { super(context); }

    public MapView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void getMapAsync(OnMapReadyCallback callback) {
        map.handler.post(() -> callback.onMapReady(map));
    }

    public void onCreate(Bundle savedInstanceState) {}

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onSaveInstanceState(Bundle outState) {}

    public void onLowMemory() {}

    /** A destroyed map delivers nothing more. */
    public void onDestroy() {
        map.handler.removeCallbacksAndMessages(null);
    }
}
