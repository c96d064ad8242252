// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk; its renderer needs a native library):
// told when the map is ready.
package com.mapbox.mapboxsdk.maps;

import androidx.annotation.NonNull;

public interface OnMapReadyCallback {
    void onMapReady(@NonNull MapboxMap mapboxMap);
}
