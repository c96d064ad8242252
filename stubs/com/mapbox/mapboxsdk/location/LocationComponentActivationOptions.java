// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk; its renderer needs a native library):
// the options LocationComponent is activated with.
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.Style;

public final class LocationComponentActivationOptions {
    public static Builder builder(Context context, Style style) { return new Builder(); }

    public static final class Builder {
        public LocationComponentActivationOptions build() { return new LocationComponentActivationOptions(); }
    }
}
