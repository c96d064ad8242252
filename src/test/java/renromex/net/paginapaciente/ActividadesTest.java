/*
 * Robolectric tests of the activity screen. Each test writes the provider, token and expiry into
 * "Preferences", builds ActividadesActivity, and waits on the main looper until the expected views
 * are filled. Normal answers come from TestSupport's local server. Error and empty answers come
 * from a second HttpServer that a per-provider "<app>_url" system property points the clients at.
 * The asserted texts pin down unit conversion and rounding, the empty and error cases, and how a
 * renewed Strava token is stored.
 */
package renromex.net.paginapaciente;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.mapbox.geojson.LineString;
import com.sun.net.httpserver.HttpServer;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ActividadesActivity shows the Strava or Fitbit profile and latest activity from the server
 * stand-in; an expired Strava token is renewed first. The unit rules are read from the screen: Strava
 * 5267.3 m -> 5.27 Km (rounded up, not cut) and 1859 s -> 30 min (whole minutes, cut); Fitbit 2.431 km
 * -> 2.43 Km (two decimals) and 1830000 ms -> 30 min; names are shown without their JSON quotes.
 */
@RunWith(RobolectricTestRunner.class)
public class ActividadesTest {
    /**
     * This is the same "Preferences" file the app reads. It is cleared before every screen is
     * opened.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Shared setup from TestSupport, run before each test and before the preferences are
        // fetched.
        TestSupport.setUp();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    }

    /**
     * Clears every preference so nothing carries over between opens, then stores the token, its
     * expiry and a refresh token named <app>-refresh-1. The wait ends once moving_time has text,
     * which these tests take as the sign that loading has finished.
     */
    private Activity open(String app, String token, long expiresAt) throws Exception {
        prefs.edit().clear().putString("app", app).putString("short_token", token)
                .putString("expires_at", String.valueOf(expiresAt)).putString("refresh_token", app + "-refresh-1").commit();
        // setup() runs create, start and resume, so loading has begun before the wait below.
        Activity a = Robolectric.buildActivity(ActividadesActivity.class, new Intent()).setup().get();
        TestSupport.idleUntil(() -> text(a, R.id.moving_time).length() > 0);
        return a;
    }

    /** Answers the stand-in's data never gives (path -> "status body"), from a second local server; counts what it answered. */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Incremented on the server's thread and read on the test thread, hence atomic.
     */
    private final AtomicInteger answered = new AtomicInteger();

    private Activity openWithAnswers(String app, int requests) throws Exception {
        // Port 0 lets the system pick a free port, which getAddress() reads back below.
        HttpServer odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        odd.createContext("/", ex -> {
            // Each answer is a three-digit status, a space and the JSON body. For "401 {...}",
            // substring(0, 3) gives 401 and substring(4) gives the body. Paths with no entry get
            // "404 {}".
            String answer = answers.getOrDefault(ex.getRequestURI().getPath(), "404 {}");
            byte[] body = answer.substring(4).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(Integer.parseInt(answer.substring(0, 3)), body.length);
            ex.getResponseBody().write(body);
            ex.close();
            // The count rises only after the reply has been written and the exchange closed.
            answered.incrementAndGet();
        });
        odd.start();
        try {
            // Set before the activity is built so that its requests for this provider come to this
            // server.
            System.setProperty(app + "_url", "http://127.0.0.1:" + odd.getAddress().getPort() + "/");
            answered.set(0);
            // The expiry is an hour ahead, so no token refresh request is added to the count.
            prefs.edit().clear().putString("app", app).putString("short_token", "t").putString("expires_at", String.valueOf(System.currentTimeMillis() + 3_600_000)).commit();
            Activity a = Robolectric.buildActivity(ActividadesActivity.class, new Intent()).setup().get();
            // First waits for the expected number of requests. It then idles 300 ms more, so an
            // unexpected extra request would show up in the equality check.
            TestSupport.idleUntil(() -> answered.get() >= requests);
            long settle = System.currentTimeMillis() + 300;
            TestSupport.idleUntil(() -> System.currentTimeMillis() > settle);
            assertEquals(requests, answered.get());
            return a;
        } finally {
            // Stopped even when an assertion fails, so the next call starts a fresh server on a
            // new port.
            odd.stop(0);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String picture(Activity a) {
        // Glide stores its request on the view under this tag. Its text includes "[model=" and the
        // image URL, which the tests match.
        return String.valueOf(a.findViewById(R.id.photo).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
    }

    @Test
    public void stravaShowsProfileLatestActivityAndRoute() throws Exception {
        // The expiry is one hour ahead, so the stored token is used as is, as the last assertion
        // checks.
        Activity a = open("strava", "strava-access-1", System.currentTimeMillis() + 3_600_000);
        assertEquals("Ana López", text(a, R.id.name));
        assertTrue(picture(a), picture(a).contains("[model=" + TestSupport.server.url() + "/img/athlete.png"));
        assertEquals("Nombre actividad: Carrera matutina", text(a, R.id.name_activity));
        assertEquals("Distancia: 5.27 Km", text(a, R.id.distance));
        // Strava calories keep their decimal and the "Kcal" unit; Fitbit's use "cal".
        assertEquals("Calorias quemadas: 412.5 Kcal", text(a, R.id.calories));
        assertEquals("Moving time: 30 min", text(a, R.id.moving_time));
        assertEquals("strava-access-1", prefs.getString("short_token", ""));

        MapView mapView = a.findViewById(R.id.mapView);
        assertEquals(View.VISIBLE, mapView.getVisibility());
        AtomicReference<MapboxMap> map = new AtomicReference<>();
        mapView.getMapAsync(map::set);
        // getMapAsync answers later. Waiting for the style as well makes sure the route source and
        // layer exist before they are read.
        TestSupport.idleUntil(() -> map.get() != null && map.get().getStyle() != null);
        CameraPosition camera = map.get().getCameraPosition();
        LineString route = (LineString) map.get().getStyle().getSource("line-source").getGeoJson().features().get(0).geometry();
        // The camera is centred on the route's first point, to within 1e-9 degrees.
        assertEquals(camera.target.getLatitude(), route.coordinates().get(0).latitude(), 1e-9);
        assertEquals(camera.target.getLongitude(), route.coordinates().get(0).longitude(), 1e-9);
        // More than one coordinate shows the polyline was decoded into a line, not a single
        // position.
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
        // In the Fitbit case the map view is expected to be gone.
        assertEquals(View.GONE, a.findViewById(R.id.mapView).getVisibility());
    }

    @Test
    public void expiredStravaTokenIsRefreshed() throws Exception {
        long before = System.currentTimeMillis();
        // An expiry one second in the past forces the refresh path.
        open("strava", "strava-access-1", before - 1000);
        // The refresh is answered asynchronously, so the test waits until the stored token
        // changes.
        TestSupport.idleUntil(() -> !prefs.getString("short_token", "").equals("strava-access-1"));
        assertNotEquals("strava-access-1", prefs.getString("short_token", ""));
        // The stored refresh token still equals the one open() wrote.
        assertEquals("strava-refresh-1", prefs.getString("refresh_token", ""));
        long expiresAt = Long.parseLong(prefs.getString("expires_at", ""));
        // The reply's expiry is in seconds and is stored times 1000. The lower bound therefore
        // drops the milliseconds of before (1700000000123 becomes 1700000000000). Both bounds add
        // six hours, 21 600 000 ms.
        assertTrue(expiresAt >= before / 1000 * 1000 + 21_600_000 && expiresAt <= System.currentTimeMillis() + 21_600_000);
        // the renewed token opens the screen with no further refresh
        String renewed = prefs.getString("short_token", "");
        // Reopening with the renewed token and its new expiry must not refresh again; the next
        // line checks that the token is unchanged.
        assertEquals("Ana López", text(open("strava", renewed, expiresAt), R.id.name));
        assertEquals(renewed, prefs.getString("short_token", ""));
    }

    @Test
    public void errorAnswersLeaveTheScreenUnfilled() throws Exception {
        // Keys are request paths as the second server sees them; getPath leaves out any query
        // string.
        answers.put("/api/v3/athlete", "401 {\"message\":\"Authorization Error\"}");
        answers.put("/1/user/-/profile.json", "401 {\"errors\":[]}");
        // A 401 on the profile request ends the flow. Exactly one request is answered and the name
        // stays empty.
        assertEquals("", text(openWithAnswers("strava", 1), R.id.name));
        assertEquals("", text(openWithAnswers("fitbit", 1), R.id.name));
        // a list answer without its "activities"
        answers.put("/1/user/-/profile.json", "200 {\"user\":{\"displayName\":\"Ana L.\",\"avatar640\":\"\",\"encodedId\":\"7QK\"}}");
        answers.put("/1/user/-/activities/list.json", "200 {}");
        // Two requests are answered, the profile and the list. The list without "activities"
        // leaves the activity name empty while the user name is still shown.
        Activity a = openWithAnswers("fitbit", 2);
        assertEquals(List.of("Ana L.", ""), List.of(text(a, R.id.name), text(a, R.id.name_activity)));
    }

    @Test
    public void noActivityOrNoRouteKeepsTheMapHidden() throws Exception {
        answers.put("/api/v3/athlete", "200 {\"id\":5502,\"firstname\":\"Luis\",\"lastname\":\"Pérez\",\"profile\":\"\"}");
        // An empty activity list means only the athlete and the list are requested, so two
        // requests.
        answers.put("/api/v3/activities/", "200 []");
        Activity a = openWithAnswers("strava", 2);
        assertEquals(List.of("Luis Pérez", ""), List.of(text(a, R.id.name), text(a, R.id.name_activity)));
        // an indoor activity has an empty route
        answers.put("/api/v3/activities/", "200 [{\"id\":\"88\"}]");
        answers.put("/api/v3/activities/88", "200 {\"name\":\"Pesas\",\"distance\":0,\"calories\":80,\"moving_time\":1800,\"map\":{\"summary_polyline\":\"\"}}");
        a = openWithAnswers("strava", 3);
        // 1800 s is 30 whole minutes, and the empty summary_polyline keeps the map hidden.
        assertEquals(List.of("Nombre actividad: Pesas", "Moving time: 30 min"), List.of(text(a, R.id.name_activity), text(a, R.id.moving_time)));
        assertEquals(View.GONE, a.findViewById(R.id.mapView).getVisibility());
    }
}
