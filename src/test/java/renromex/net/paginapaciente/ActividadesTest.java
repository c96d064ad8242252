package renromex.net.paginapaciente;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.mapbox.geojson.LineString;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 16: ActividadesActivity shows the Strava or Fitbit profile and latest activity from the server
 * stand-in; an expired Strava token is renewed first. The unit rules are read from the screen: Strava
 * 5267.3 m -> 5.27 Km (rounded up, not cut) and 1859 s -> 30 min (whole minutes, cut); Fitbit 2.431 km
 * -> 2.43 Km (two decimals) and 1830000 ms -> 30 min; names are shown without their JSON quotes.
 */
@RunWith(RobolectricTestRunner.class)
public class ActividadesTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    }

    private Activity open(String app, String token, long expiresAt) throws Exception {
        prefs.edit().clear().putString("app", app).putString("short_token", token)
                .putString("expires_at", String.valueOf(expiresAt)).putString("refresh_token", app + "-refresh-1").commit();
        Activity a = Robolectric.buildActivity(ActividadesActivity.class, new Intent()).setup().get();
        TestSupport.idleUntil(() -> text(a, R.id.moving_time).length() > 0);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String picture(Activity a) {
        return String.valueOf(a.findViewById(R.id.photo).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
    }

    @Test
    public void stravaShowsProfileLatestActivityAndRoute() throws Exception {
        Activity a = open("strava", "strava-access-1", System.currentTimeMillis() + 3_600_000);
        assertEquals("Ana López", text(a, R.id.name));
        assertTrue(picture(a), picture(a).contains("[model=" + TestSupport.server.url() + "/img/athlete.png"));
        assertEquals("Nombre actividad: Carrera matutina", text(a, R.id.name_activity));
        assertEquals("Distancia: 5.27 Km", text(a, R.id.distance));
        assertEquals("Calorias quemadas: 412.5 Kcal", text(a, R.id.calories));
        assertEquals("Moving time: 30 min", text(a, R.id.moving_time));
        assertEquals("strava-access-1", prefs.getString("short_token", ""));

        MapView mapView = a.findViewById(R.id.mapView);
        assertEquals(View.VISIBLE, mapView.getVisibility());
        AtomicReference<MapboxMap> map = new AtomicReference<>();
        mapView.getMapAsync(map::set);
        TestSupport.idleUntil(() -> map.get() != null && map.get().getStyle() != null);
        CameraPosition camera = map.get().getCameraPosition();
        LineString route = (LineString) map.get().getStyle().getSource("line-source").getGeoJson().features().get(0).geometry();
        assertEquals(camera.target.getLatitude(), route.coordinates().get(0).latitude(), 1e-9);
        assertEquals(camera.target.getLongitude(), route.coordinates().get(0).longitude(), 1e-9);
        assertTrue(route.coordinates().size() > 1);
        assertNotNull(map.get().getStyle().getLayer("linelayer"));
    }

    @Test
    public void fitbitShowsDisplayNameAndLatestActivity() throws Exception {
        Activity a = open("fitbit", "fitbit-access-1", System.currentTimeMillis() + 3_600_000);
        assertEquals("Ana L.", text(a, R.id.name));
        assertTrue(picture(a), picture(a).contains("[model=" + TestSupport.server.url() + "/img/fitbit.png"));
        assertEquals("Nombre actividad: Walk", text(a, R.id.name_activity));
        assertEquals("Distancia: 2.43 Km", text(a, R.id.distance));
        assertEquals("Calorias quemadas: 180 cal", text(a, R.id.calories));
        assertEquals("Moving time: 30 min", text(a, R.id.moving_time));
        assertEquals(View.GONE, a.findViewById(R.id.mapView).getVisibility());
    }

    @Test
    public void expiredStravaTokenIsRefreshed() throws Exception {
        long before = System.currentTimeMillis();
        open("strava", "strava-access-1", before - 1000);
        TestSupport.idleUntil(() -> !prefs.getString("short_token", "").equals("strava-access-1"));
        assertNotEquals("strava-access-1", prefs.getString("short_token", ""));
        assertEquals("strava-refresh-1", prefs.getString("refresh_token", ""));
        long expiresAt = Long.parseLong(prefs.getString("expires_at", ""));
        assertTrue(expiresAt >= before / 1000 * 1000 + 21_600_000 && expiresAt <= System.currentTimeMillis() + 21_600_000);
        // the renewed token opens the screen with no further refresh
        String renewed = prefs.getString("short_token", "");
        assertEquals("Ana López", text(open("strava", renewed, expiresAt), R.id.name));
        assertEquals(renewed, prefs.getString("short_token", ""));
    }
}
