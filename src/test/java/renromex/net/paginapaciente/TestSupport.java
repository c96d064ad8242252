package renromex.net.paginapaciente;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import renromex.net.paginapaciente.server.StandInServer;

/** What the tests share: the server stand-in with the settings pointed at it, a fresh database, Wi-Fi. */
final class TestSupport {
    static StandInServer server;

    /** Call from @Before: starts the server once, empties the database, puts the device on Wi-Fi. */
    static StandInServer setUp() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
        }
        // each Robolectric sandbox has its own server; the settings are the JVM's
        System.setProperty("soap_address", server.url() + "/epco/webService/ws_px_app.php");
        System.setProperty("acciones_url", server.url() + "/epco/acciones.php?q=nutrienlace");
        System.setProperty("strava_url", server.url() + "/");
        System.setProperty("fitbit_url", server.url() + "/");
        // the JVM's own zone, kept in a property that every sandbox sees, comes back for each test
        System.setProperty("test.zone", System.getProperty("test.zone", TimeZone.getDefault().getID()));
        TimeZone.setDefault(TimeZone.getTimeZone(System.getProperty("test.zone")));
        server.actividades.clear();
        server.apps.clear();
        FirebaseDatabase.resetForTest();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        return server;
    }

    /** Hands an FCM event (a message or a new token) to the one MESSAGING_EVENT service the package manager resolves, as firebase-messaging does. */
    static void deliver(Intent event) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo r = app.getPackageManager().resolveService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        Class<? extends Service> type = Class.forName(r.serviceInfo.name).asSubclass(Service.class);
        ((FirebaseMessagingService) Robolectric.buildService(type).create().get()).handleIntent(event);
    }

    /** Moves the default zone to a whole-minute offset from UTC where it is now about hour:minute. */
    static void zoneWhereNowIs(int hour, int minute) {
        long offset = Math.floorMod(hour * 60 + minute - System.currentTimeMillis() / 60_000 % 1440 + 720, 1440) - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    /** Runs the main looper until the condition holds (background threads: AsyncTask, Volley, Retrofit). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
