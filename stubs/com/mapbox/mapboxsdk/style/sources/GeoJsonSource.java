// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk; its renderer needs a native library):
// a source keeping its GeoJSON (the real com.mapbox.geojson types).
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.FeatureCollection;

public class GeoJsonSource {
    private final String id;
    private final FeatureCollection geoJson;

    public GeoJsonSource(String id, FeatureCollection features) {
        this.id = id;
        this.geoJson = features;
    }

    public String getId() { return id; }

    public FeatureCollection getGeoJson() { return geoJson; }
}
