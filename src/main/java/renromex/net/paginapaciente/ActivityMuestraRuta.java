/*
 * Shows one recorded route full screen on an interactive Mapbox map. onCreate initializes Mapbox
 * with the access token, inflates the layout, reads the encoded polyline from the polylineActivity
 * extra and asks the MapView for its map. When the map is ready it loads the streets-v11 style;
 * once that style has loaded, the polyline is decoded, the camera is animated to its middle point
 * and the route is drawn as a blue line layer. Each lifecycle callback the activity overrides is
 * forwarded to the MapView.
 */
package renromex.net.paginapaciente;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.List;

public class ActivityMuestraRuta extends AppCompatActivity implements OnMapReadyCallback {
    private MapView mapViewMap;
    String polylineActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mapbox.getInstance has to run before setContentView, because the MapView in the layout
        // needs an initialized Mapbox instance when it is inflated.
        Mapbox.getInstance(this, getString(R.string.mapbox_access_token));
        setContentView(R.layout.activity_muestra_ruta);

        // The activity needs this extra; if it is started without extras, getExtras() returns null
        // and this line throws.
        polylineActivity = getIntent().getExtras().getString("polylineActivity");

        mapViewMap = findViewById(R.id.rutaMap);
        // The MapView must receive onCreate with the saved state before getMapAsync is called.
        mapViewMap.onCreate(savedInstanceState);
        mapViewMap.getMapAsync(this);
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        Log.d("Resultadoe readymap1", "onMapReady: ");

        mapboxMap.setStyle("mapbox://styles/mapbox/streets-v11", new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {


                polylineActivity = polylineActivity.replace("\\\\", "\\");
                polylineActivity = polylineActivity.replace("\"", "");

                List<Point> waypoints = PolylineUtils.decode(polylineActivity, 5);
                // Integer division picks the middle point: 9 points give index 4, and 10 give
                // index 5. A route that decodes to no points has no such index.
                Integer posicion = waypoints.size() / 2; //obtenemos el punto medio para mover el centro del mapa
                Double longitud = waypoints.get(posicion).coordinates().get(0);
                Double latitud = waypoints.get(posicion).coordinates().get(1);

                Log.d("Resultadoe StyleReady", "Style: ");

                CameraPosition position = new CameraPosition.Builder()
                        .target(new LatLng(latitud, longitud)) // Sets the new camera position
                        .zoom(13) // Sets the zoom
                        .tilt(10) // Sets the tilt of the camera in degrees
                        .build(); // Creates a CameraPosition from the builder

                mapboxMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(position), 1000);

                // The layer added below finds its data through the source id line-source, so the
                // two ids must stay in step.
                style.addSource(new GeoJsonSource("line-source", FeatureCollection.fromFeatures(new Feature[] {
                        Feature.fromGeometry(LineString.fromLngLats(waypoints))
                })));

                // The layer properties for our line: width and color.
                style.addLayer(new LineLayer("linelayer", "line-source").withProperties(
                        PropertyFactory.lineWidth(3f),
                        PropertyFactory.lineColor(Color.parseColor("#0069ff"))
                ));
            }
        });
    }

    /**
     * These overrides forward the lifecycle to the MapView, which the Mapbox SDK needs in order to
     * start, pause, stop and release the map along with the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapViewMap.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapViewMap.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapViewMap.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapViewMap.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapViewMap.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapViewMap.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapViewMap.onSaveInstanceState(outState);
    }

}
