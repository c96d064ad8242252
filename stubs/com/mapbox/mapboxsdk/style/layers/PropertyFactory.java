// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk; its renderer needs a native library):
// builds layer property values (colours stay colour ints).
package com.mapbox.mapboxsdk.style.layers;

public final class PropertyFactory {
    public static PropertyValue<Float> lineWidth(Float value) { return new PropertyValue<>("line-width", value); }

    public static PropertyValue<Integer> lineColor(int color) { return new PropertyValue<>("line-color", color); }

    public static PropertyValue<String> visibility(String value) { return new PropertyValue<>("visibility", value); }
}
