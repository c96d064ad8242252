// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk; its renderer needs a native library):
// the user-location puck; keeps its activation, whether it is shown, and its camera and render modes.
package com.mapbox.mapboxsdk.location;

public final class LocationComponent {
    private boolean activated;
    private boolean enabled;
    private int cameraMode;
    private int renderMode;

    public void activateLocationComponent(LocationComponentActivationOptions options) { activated = true; }

    public void setLocationComponentEnabled(boolean enabled) { this.enabled = enabled; }

    public void setCameraMode(int cameraMode) { this.cameraMode = cameraMode; }

    public void setRenderMode(int renderMode) { this.renderMode = renderMode; }

    public boolean isLocationComponentActivated() { return activated; }

    public boolean isLocationComponentEnabled() { return enabled; }

    public int getCameraMode() { return cameraMode; }

    public int getRenderMode() { return renderMode; }
}
