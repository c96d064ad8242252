// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk; its renderer needs a native library):
// a line layer drawn from a source.
package com.mapbox.mapboxsdk.style.layers;

public class LineLayer extends Layer {
    private final String sourceId;

    public LineLayer(String id, String sourceId) {
        super(id);
        this.sourceId = sourceId;
    }

    public String getSourceId() { return sourceId; }

    public LineLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }
}
