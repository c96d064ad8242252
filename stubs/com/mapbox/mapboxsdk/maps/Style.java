// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk; its renderer needs a native library):
// a style: its URL and the sources and layers added to it.
package com.mapbox.mapboxsdk.maps;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.LinkedHashMap;
import java.util.Map;

public class Style {
    private final String uri;
    private final Map<String, GeoJsonSource> sources = new LinkedHashMap<>();
    private final Map<String, Layer> layers = new LinkedHashMap<>();
    boolean fullyLoaded;

    Style(String uri) { this.uri = uri; }

    public String getUri() { return uri; }

    public boolean isFullyLoaded() { return fullyLoaded; }

    public void addSource(GeoJsonSource source) { sources.put(source.getId(), source); }

    public GeoJsonSource getSource(String id) { return sources.get(id); }

    public void addLayer(Layer layer) { layers.put(layer.getId(), layer); }

    public Layer getLayer(String id) { return layers.get(id); }

    public interface OnStyleLoaded {
        void onStyleLoaded(@NonNull Style style);
    }
}
