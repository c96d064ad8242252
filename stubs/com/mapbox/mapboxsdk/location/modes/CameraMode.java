// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk; its renderer needs a native library):
// the camera modes of LocationComponent.
package com.mapbox.mapboxsdk.location.modes;

public final class CameraMode {
    public static final int TRACKING = 24;
}
