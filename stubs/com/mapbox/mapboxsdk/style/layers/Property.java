// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk; its renderer needs a native library):
// property constants.
package com.mapbox.mapboxsdk.style.layers;

public final class Property {
    public static final String NONE = "none";
    public static final String VISIBLE = "visible";
}
