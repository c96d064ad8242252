/*
 * Robolectric tests of GPS recording and of the activity history. startRunning opens Registro_GPS,
 * taps start and running, and builds the LocationService that the screen started. fix advances the
 * main-looper clock and feeds a location through the shadow LocationManager, so elapsed minutes
 * and fixes drive the chronometer, distance and climb. pause, stop and click step through the
 * end-of-activity dialogs, and read returns a database path's value once the looper has idled.
 * Results are checked in "Preferences", under actividades/7/101 and mensajes/7/101, and in the
 * posts collected by TestSupport's server.
 */
package renromex.net.paginapaciente;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** Recording a GPS activity, its history and route, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class GpsTest {
    /**
     * The Robolectric application, shared by the screen, the service and the preferences in each
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("Preferences", 0);
    /**
     * Set by startRunning and used by stop and by the restart test, so both need startRunning to
     * have run first.
     */
    private ServiceController<LocationService> service;
    private ActivityController<Registro_GPS> screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // Both location permissions are granted by default; one test later denies fine location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A sticky battery broadcast reporting level 80 of scale 100, there for any code that
        // reads the battery state.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Patient 101 and nutritionist 7 make up the database paths read in these tests.
        prefs.edit().putString("id_paciente", "101").putString("id_nutriologo", "7").commit();
    }

    @After
    public void tearDown() {
        // Clears the proxy host set by the history test, so later network calls are not sent to
        // the closed port.
        System.clearProperty("https.proxyHost");
    }

    @Test
    public void recordPauseStopSavesAndUploads() throws Exception {
        Registro_GPS gps = startRunning();
        // climbs 10 m, dips 5 m, climbs 7 m: the whole gain is 17 m
        fix(16, 19.430, 2240);
        fix(16, 19.431, 2250);
        fix(16, 19.432, 2245);
        fix(16, 19.433, 2252);
        // Four fixes of 16 minutes each give 64 minutes. Another 90 seconds makes about 65:30, so
        // the chronometer shows 1:05:xx and the saved tiempo is 65.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals(17f, prefs.getFloat("desnivel_positivo", 0), 0);
        // Three steps of 0.001 degrees of latitude, about 111 m each, give about 332 m. The delta
        // of 1 m allows for rounding.
        assertEquals(332f, prefs.getFloat("distancia_total", 0), 1);
        // 332 m is shown in kilometres with two decimals, as 0.33 km.
        assertEquals("0.33 km", text(gps.findViewById(R.id.distancia)));
        // The accuracy given in fix, 12f, is shown with one decimal.
        assertEquals("Precisión de tu GPS:12.0 m", text(gps.findViewById(R.id.gpsStatus)));
        // its ticks lag a little here: 1:05:29 or 1:05:30
        assertTrue(text(gps.findViewById(R.id.simpleChronometer)).startsWith("1:05:"));

        pause(gps);
        // After the pause the map holds all four fixes as the route.
        MapboxMap map = map(gps.findViewById(R.id.mapView));
        assertEquals(4, route(map).coordinates().size());
        // The expected centre is the point at index size/2. Here 4 points give index 2, latitude
        // 19.432; in the history test 3 points give index 1, latitude 19.431.
        assertEquals(19.432, map.getCameraPosition().target.getLatitude(), 1e-6);
        // Location tracking on the map is switched off once the run is paused.
        assertFalse(map.getLocationComponent().isLocationComponentEnabled());

        // stop also checks that the service was stopped, destroys it, and returns the feeling
        // dialog.
        AlertDialog feeling = stop(gps);
        ((SeekBar) feeling.findViewById(R.id.simpleSeekBar)).setProgress(9);
        click(feeling, BUTTON_POSITIVE);   // 65 minutes: saved without asking
        // Exactly one activity is expected under the node. Its push key is later matched to the
        // posted record.
        Map<String, Object> saved = read("actividades/7/101");
        String key = saved.keySet().iterator().next();
        Map<?, ?> a = (Map<?, ?>) saved.get(key);
        // Values are stored as text: distance 0.33, time 65 whole minutes, feeling equal to the
        // seekbar progress 9, and the climb as a float text, 17.0.
        assertEquals(List.of("Correr", "0.33", "65", "9", "17.0"), List.of(a.get("actividad"), a.get("distancia"), a.get("tiempo"), a.get("feeling"), a.get("desnivel_positivo")));
        // ruta is a precision-5 encoded polyline of the same points the map drew.
        assertEquals(route(map).coordinates(), PolylineUtils.decode((String) a.get("ruta"), 5));
        Map<?, ?> message = (Map<?, ?>) read("mensajes/7/101").values().iterator().next();
        assertEquals("mapa", message.get("type"));
        // The map message body joins activity, minutes, distance and route with colons.
        assertEquals("Correr:65:0.33:" + a.get("ruta"), message.get("message"));
        // The post to the server is asynchronous, so the test waits for one to arrive.
        TestSupport.idleUntil(() -> !TestSupport.server.actividades.isEmpty());
        Map<String, String> posted = TestSupport.server.actividades.get(0);
        // The post carries the database key as id_firebase, linking the two records. duracion and
        // intensidad repeat tiempo and feeling, and id_empresa is expected to be "3".
        assertEquals(List.of(key, "Correr", "65", "9", "3"), List.of(posted.get("id_firebase"), posted.get("actividad"), posted.get("duracion"), posted.get("intensidad"), posted.get("id_empresa")));
    }

    @Test
    public void screenOffAndBackKeepsTheClimb() {
        Registro_GPS gps = startRunning();
        fix(1, 19.430, 2240);
        fix(2, 19.431, 2250);
        // the screen goes off and comes back: Registro_GPS starts the running service again
        screen.pause().stop().restart().resume();
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // startId 2 delivers the second start to the same service instance, which keeps its
        // running totals.
        service.startCommand(0, 2);
        fix(1, 19.432, 2245);
        fix(2, 19.433, 2252);
        pause(gps);
        click(stop(gps), BUTTON_POSITIVE);   // about 6 minutes: saved without asking
        Map<?, ?> a = (Map<?, ?>) read("actividades/7/101").values().iterator().next();
        // The same 0.33 and 17.0 as the uninterrupted run: distance and climb survive the screen
        // restart.
        assertEquals(List.of("0.33", "17.0"), List.of(a.get("distancia"), a.get("desnivel_positivo")));
    }

    @Test
    public void gentleClimbAddsUp() {
        startRunning();
        // ten fixes 0.3 m apart in height: 2.7 m climbed, stored as whole meters
        for (int i = 0; i < 10; i++) {
            // Each step adds 0.0001 degrees of latitude, about 11 m, and 0.3 m of height. Nine
            // rises of 0.3 m sum to 2.7 m.
            fix(1, 19.430 + i * 0.0001, 2240 + i * 0.3);
        }
        // 2.7 is rounded to 3, so small rises add up before rounding instead of each being
        // dropped.
        assertEquals(3f, prefs.getFloat("desnivel_positivo", 0), 0);
    }

    @Test
    public void closedScreenStopsItsTimerAndConnectionWatch() {
        Registro_GPS gps = startRunning();
        fix(1, 19.430, 2240);
        fix(1, 19.431, 2240);
        // The distance shown before the screen is destroyed.
        String shown = text(gps.findViewById(R.id.distancia));
        // After destroy, neither the next fix nor a lost connection may reach the screen or the
        // preferences.
        screen.pause().stop().destroy();
        fix(1, 19.440, 2240);
        // Drops the database connection while the screen is gone.
        FirebaseDatabase.setConnectedForTest(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The text is unchanged even though the service got a fix 0.009 degrees further on.
        assertEquals(shown, text(gps.findViewById(R.id.distancia)));
        // "conectado" stays true because no listener is left to record the disconnect.
        assertTrue(prefs.getBoolean("conectado", false));
    }

    @Test
    public void approximateLocationOnlyGoesBackToTheMap() {
        // Only approximate location remains, and the run can still be started and ended.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Registro_GPS gps = startRunning();
        pause(gps);
        click(stop(gps), BUTTON_POSITIVE);
        click((AlertDialog) ShadowDialog.getLatestDialog(), BUTTON_NEGATIVE);   // under 5 minutes: not saved
        // Declining returns to the map view with the activity panel hidden.
        assertEquals(View.VISIBLE, gps.findViewById(R.id.mapView).getVisibility());
        assertEquals(View.GONE, gps.findViewById(R.id.actividad).getVisibility());
    }

    @Test
    public void underFiveMinutesAsksAndNoDiscards() {
        Registro_GPS gps = startRunning();
        fix(1, 19.430, 2240);
        fix(1, 19.431, 2250);
        // Two minutes of fixes plus 179 s makes 4:59, just under five minutes, so the save
        // question appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
        pause(gps);
        click(stop(gps), BUTTON_POSITIVE);   // 04:58 or 04:59
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("¿Desea guardar la actividad realizada?", text(ask.findViewById(android.R.id.message)));
        click(ask, BUTTON_NEGATIVE);
        // Declining writes nothing under actividades, resets "path" to "vacio" and posts nothing
        // to the server.
        assertNull(read("actividades"));
        assertEquals("vacio", prefs.getString("path", ""));
        assertTrue(TestSupport.server.actividades.isEmpty());
    }

    @Test
    public void offlineIsQueuedAndUploadedOnReconnect() throws Exception {
        Registro_GPS gps = startRunning();
        // The connection is dropped before any fix, so the finished activity must be queued.
        FirebaseDatabase.setConnectedForTest(false);
        fix(1, 19.430, 2240);
        fix(2, 19.431, 2250);
        pause(gps);
        String shown = text(gps.findViewById(R.id.simpleChronometer));   // 03:00 or 02:59
        click(stop(gps), BUTTON_POSITIVE);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The offline dialog's text begins with this phrase; confirming queues the activity
        // instead of writing it.
        assertTrue(text(ask.findViewById(android.R.id.message)).startsWith("Esta actividad fue realizada sin conexión"));
        click(ask, BUTTON_POSITIVE);
        // Still offline, so nothing is in the database yet.
        assertNull(read("actividades"));
        String day = prefs.getString("fecha", "").substring(0, 10);   // the activity's own yyyy-MM-dd

        // Reconnecting and idling let the queued activity be written.
        FirebaseDatabase.setConnectedForTest(true);
        shadowOf(Looper.getMainLooper()).idle();
        Map<?, ?> a = (Map<?, ?>) read("actividades/7/101").values().iterator().next();
        // For a run under an hour, tiempo is the chronometer text with ':' replaced by '.', so
        // 03:00 becomes 03.00.
        assertEquals(List.of("Correr", "0.11", shown.replace(':', '.')), List.of(a.get("actividad"), a.get("distancia"), a.get("tiempo")));
        // "sincronizar" is false once the queued activity has been written.
        assertFalse(prefs.getBoolean("sincronizar", true));
        // Confirming the dialog shown after the upload sends the map message checked next.
        click((AlertDialog) ShadowDialog.getLatestDialog(), BUTTON_POSITIVE);
        assertEquals("mapa", ((Map<?, ?>) read("mensajes/7/101").values().iterator().next()).get("type"));
        TestSupport.idleUntil(() -> !TestSupport.server.actividades.isEmpty());
        // The post's fecha is the day from the stored "fecha", not the day of the upload.
        assertEquals(List.of(shown.replace(':', '.'), day), List.of(TestSupport.server.actividades.get(0).get("duracion"), TestSupport.server.actividades.get(0).get("fecha")));
    }

    @Test
    public void feelingBands() {
        Registro_GPS gps = startRunning();
        pause(gps);
        AlertDialog feeling = stop(gps);
        SeekBar bar = feeling.findViewById(R.id.simpleSeekBar);
        // Progress 0 to 2 is Fácil, 3 to 5 Moderado, 6 to 8 Difícil, and 9 Esfuerzo Máximo.
        String[] bands = {"Fácil", "Fácil", "Fácil", "Moderado", "Moderado", "Moderado", "Difícil", "Difícil", "Difícil", "Esfuerzo Máximo"};
        for (int p = 0; p <= 9; p++) {
            bar.setProgress(p);
            // setProgress alone is not enough here; the test calls onStopTrackingTouch, as the end
            // of a drag would, before reading the label.
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            assertEquals(bands[p], text(feeling.findViewById(R.id.dificult)));
        }
    }

    @Test
    public void historyCardsOpenTheRouteMap() {
        // Three points 0.001 degrees apart northward, encoded at precision 5, as the recorder
        // stores routes.
        String ruta = PolylineUtils.encode(List.of(Point.fromLngLat(-99.13, 19.430), Point.fromLngLat(-99.13, 19.431), Point.fromLngLat(-99.13, 19.432)), 5);
        FirebaseDatabase.getInstance().getReference("actividades/7/101/-Nx01").setValue(Map.of("actividad", "Correr", "calorias", "0",
                "distancia", "5.234", "fecha", "2024-05-01 07:30 AM", "ruta", ruta, "tiempo", "32.10", "desnivel_positivo", "17.0", "feeling", "7", "year", "2024"));
        // the static map's host is fixed in mapbox-sdk-services: its fetches go to a closed local port instead
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        // Historial_GPS adds the fragment, which reads actividades/7/101 from the database.
        Historial_GPS history = Robolectric.buildActivity(Historial_GPS.class, new Intent(app, Historial_GPS.class)).setup().get();
        // 100 ms lets the database listener fire and the list lay out its first card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View card = ((RecyclerView) history.findViewById(R.id.actividades_list)).getChildAt(0);
        // feeling 7 shows as Difícil and distance 5.234 as 5.23 Km. tiempo and desnivel_positivo
        // are shown as stored, with their units.
        assertEquals(List.of("Correr", "Difícil", "5.23 Km", "32.10 min", "17.0 m"), List.of(text(card.findViewById(R.id.titulo)), text(card.findViewById(R.id.dificult)),
                text(card.findViewById(R.id.distance)), text(card.findViewById(R.id.moving_time)), text(card.findViewById(R.id.desnivel_positivo))));
        // 2024-05-01 was a Wednesday
        assertEquals(R.drawable.m1, shadowOf(((ImageView) card.findViewById(R.id.miercoles)).getDrawable()).getCreatedFromResId());
        // The activity's weekday is expected to get the ...1 image, here m1, and another day the
        // ...2 image, here l2.
        assertEquals(R.drawable.l2, shadowOf(((ImageView) card.findViewById(R.id.lunes)).getDrawable()).getCreatedFromResId());
        ImageView mapa = card.findViewById(R.id.mapaImage);
        // The static map URL holds the URL-encoded polyline, centred on the first point at zoom
        // 13.
        assertTrue(String.valueOf(mapa.getTag(R.id.glide_custom_view_target_tag)).contains("model=https://api.mapbox.com/styles/v1/mapbox/streets-v11/static/path-1.0+3845B5("
                + URLEncoder.encode(ruta, StandardCharsets.UTF_8) + ")/-99.130000,19.430000,13.000000"));

        // Tapping the map image starts ActivityMuestraRuta, which the test builds from the
        // recorded intent.
        mapa.performClick();
        Intent open = shadowOf(history).getNextStartedActivity();
        ActivityMuestraRuta shown = Robolectric.buildActivity(ActivityMuestraRuta.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MapboxMap map = map(shown.findViewById(R.id.rutaMap));
        assertEquals(PolylineUtils.decode(ruta, 5), route(map).coordinates());
        // Centred on the middle of the three points, 19.431.
        assertEquals(19.431, map.getCameraPosition().target.getLatitude(), 1e-6);
    }

    @Test
    public void closedHistoryStopsFollowingActivities() {
        FirebaseDatabase.getInstance().getReference("actividades/7/101/-Nx02").setValue(Map.of("actividad", "Pesas", "calorias", "0",
                "distancia", "0", "fecha", "2024-05-02 07:30 AM", "ruta", "", "tiempo", "40.00", "desnivel_positivo", "0", "feeling", "3", "year", "2024"));
        // setup() makes the fragment start listening before the data is removed below.
        ActivityController<Historial_GPS> history = Robolectric.buildActivity(Historial_GPS.class, new Intent(app, Historial_GPS.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        history.pause().stop().destroy();
        // With a listener still attached, removing every activity would raise the no-activities
        // notice. No dialog shows that the listener was removed.
        FirebaseDatabase.getInstance().getReference("actividades/7/101").removeValue();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void historyWithoutActivitiesShowsTheNotice() {
        Robolectric.buildActivity(Historial_GPS.class, new Intent(app, Historial_GPS.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // With no activities under the node, this notice is shown.
        assertTrue(text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).startsWith("No has registrado ninguna actividad"));
    }

    /** Opens the screen as the menu does, taps start and picks running; the service it starts gets going. */
    private Registro_GPS startRunning() {
        // Built with an explicit intent, the way the menu opens it.
        screen = Robolectric.buildActivity(Registro_GPS.class, new Intent(app, Registro_GPS.class)).setup();
        Registro_GPS gps = screen.get();
        // the window manager tells the app its window is shown (the host leaves it hidden), so the chronometer ticks
        ((ViewRootImpl) gps.getWindow().getDecorView().getParent()).dispatchAppVisibility(true);
        shadowOf(Looper.getMainLooper()).idle();
        // start opens the activity-type dialog, and lay_correr picks running, which starts
        // LocationService.
        gps.findViewById(R.id.start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lay_correr).performClick();
        // The service is built from the intent the screen started, with startId 1.
        service = Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        return gps;
    }

    /** A GPS fix (12 m accuracy) reaching the service's listener the given minutes later. */
    private void fix(int minutes, double latitude, double altitude) {
        // The looper clock moves first, so the elapsed minutes count for the chronometer before
        // the fix arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(-99.13);
        l.setAltitude(altitude);
        l.setAccuracy(12f);
        // The fix's timestamp is the clock time after the advance.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation delivers the fix to the listeners registered on this LocationManager.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pause(Registro_GPS gps) {
        gps.findViewById(R.id.pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stop: the service is stopped (and ends) and the feeling dialog shows. */
    private AlertDialog stop(Registro_GPS gps) {
        gps.findViewById(R.id.end).performClick();
        // getNextStoppedService confirms that the screen stopped the service before the test
        // destroys it.
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A dialog button: its listener runs from the main looper. */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MapboxMap map(MapView view) {
        MapboxMap[] map = new MapboxMap[1];
        // getMapAsync replies through the looper, so idling runs the callback before the map is
        // returned.
        view.getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static LineString route(MapboxMap map) {
        // The route is the geometry of the first feature in the "line-source" source.
        return (LineString) map.getStyle().getSource("line-source").getGeoJson().features().get(0).geometry();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> read(String path) {
        Object[] value = new Object[1];
        // The listener stays attached. One idle delivers the current value, which is null when
        // nothing is stored at the path.
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return (Map<String, Object>) value[0];
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
