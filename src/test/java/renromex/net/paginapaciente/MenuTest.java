/*
 * Exercises MenuActivity and the screens it opens: the portal WebView, drawer actions, link
 * routing, erase, the info screen, the subscription gate and SesionesGrabadas. Each test starts
 * from TestSupport.setUp plus a stored login for patient 101 of nutritionist 7. start() builds the
 * activity with the key extra and idles the main looper so database callbacks arrive before any
 * assertion. Drawer taps go through the NavigationView menu so the activity's own listener handles
 * them, and the WebViewClient is called directly with a hand-built request to see which URLs leave
 * the app by intent. The paid gate reads suscritos/7, which subscription() writes before start()
 * when a test needs it.
 */
package renromex.net.paginapaciente;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The portal menu, erase, info, the paid gate, recorded sessions. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * The portal address expected for the stored key, which appears as the last query parameter.
     */
    private static final String PORTAL = "https://www.portal.example/epco/acciones.php?q=paciente&android=1&a=ANA2021";
    /**
     * Drawer items behind the subscription gate, in the same order as the activities that
     * paidSectionsOpen expects them to open.
     */
    private static final int[] PAID = {R.id.sesiones_grabadas, R.id.en_vivo, R.id.taller_motivacion,
            R.id.registro_gps, R.id.historial_gps};

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // Clearing first drops anything an earlier test stored, leaving exactly these four values,
        // as a completed login would have stored them.
        prefs().edit().clear().putString("clave", "ANA2021").putString("id_paciente", "101")
                .putString("id_nutriologo", "7").putString("px_name", "Ana").commit();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    }

    /** MenuActivity as MainActivity starts it, with the database callbacks delivered. */
    private static MenuActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class).putExtra("clave", "ANA2021");
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    private static Menu drawer(Activity a) {
        return ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
    }

    /** A tap on a drawer item, through the NavigationView's listener. */
    private static void tap(Activity a, int id) {
        // performIdentifierAction dispatches to the menu's selection listener without the drawer
        // being open. Flag 0 asks for default handling.
        drawer(a).performIdentifierAction(id, 0);
    }

    /**
     * A minimal request for shouldOverrideUrlLoading in which only the URL varies. It always
     * reports a main-frame GET with a user gesture, no redirect and no headers.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Writes suscritos/7 with date_unix in seconds relative to now.
     * expiredSubscriptionCountsAsUnpaid passes -60 (a minute ago) and paidSectionsOpen passes
     * 86400 (a day ahead), and the gate is expected to treat only the future value as paid.
     */
    private static void subscription(long secondsFromNow) {
        Map<String, Object> pago = new HashMap<>();
        pago.put("date", "2030-01-01");
        pago.put("date_unix", System.currentTimeMillis() / 1000 + secondsFromNow);
        FirebaseDatabase.getInstance().getReference("suscritos/7").setValue(pago);
    }

    @Test
    public void portalLoadsKeyAndDrawerRunsPageCalls() {
        MenuActivity menu = start();
        WebView web = menu.findViewById(R.id.web_navegador);
        // The portal URL and the JavaScript bridge name are checked first. The log line shows a
        // database sign-in was made with an identity built from the patient and nutritionist ids.
        assertEquals(PORTAL, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("AndroidInterface") instanceof WebAppInterface);
        assertTrue(ShadowLog.getLogsForTag("loginFirebase").stream()
                .anyMatch(l -> l.msg.equals("Sesion iniciada 101_7@px.example")));
        // No page really loads under Robolectric, so onPageFinished is invoked by hand. It must
        // swap the progress wrapper for the WebView.
        shadowOf(web).getWebViewClient().onPageFinished(web, PORTAL);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.wrap_progress).getVisibility());

        // LinkedHashMap keeps the taps in insertion order. Each item is expected to run its portal
        // function by loading a javascript: URL into the same WebView.
        Map<Integer, String> calls = new LinkedHashMap<>();
        calls.put(R.id.inicio, "volver_px()");
        calls.put(R.id.ver_mediciones, "medicionesApp()");
        calls.put(R.id.verDepote, "obtenerDeportes_px()");
        calls.put(R.id.ver_dietas, "p_Dieta_px()");
        calls.put(R.id.verMeta, "obtenerMetas_px()");
        calls.put(R.id.addEmocion, "obtenerEmociones_px()");
        calls.put(R.id.addMotivacion, "obtenerMotivacion_px()");
        calls.put(R.id.proxCita, "verCitas()");
        calls.put(R.id.verTips, "verRecomendaciones()");
        for (Map.Entry<Integer, String> c : calls.entrySet()) {
            tap(menu, c.getKey());
            assertEquals("javascript:" + c.getValue(), shadowOf(web).getLastLoadedUrl());
        }
        // Reload loads the full portal URL again and returns to the loading state, hiding the
        // WebView until the next onPageFinished.
        tap(menu, R.id.reload);
        assertEquals(PORTAL, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.wrap_progress).getVisibility());
    }

    @Test
    public void externalAndPdfLinksGoOutByIntent() {
        MenuActivity menu = start();
        WebView web = menu.findViewById(R.id.web_navegador);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Returning true means the WebView does not load the link itself; a link outside the
        // portal opens through ACTION_VIEW.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://www.youtube.com/watch?v=x")));
        Intent out = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://www.youtube.com/watch?v=x", out.getDataString());

        // A PDF under the portal also leaves the app, typed application/pdf so that a viewer
        // handles it.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://www.portal.example/sport_pdf/7.pdf")));
        out = shadowOf(menu).getNextStartedActivity();
        assertEquals("application/pdf", out.getType());
        assertEquals("https://www.portal.example/sport_pdf/7.pdf", out.getDataString());

        // Other portal pages stay inside the WebView: false is returned and no intent is started.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://www.portal.example/epco/citas.php")));
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void eraseClearsPreferencesAndRestarts() {
        MenuActivity menu = start();
        // Erase is expected to empty every preference, start Splash and finish.
        tap(menu, R.id.erase);
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(Splash.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void infoShowsNameAndVersion() {
        MenuActivity menu = start();
        tap(menu, R.id.info);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(activity_info.class.getName(), next.getComponent().getClassName());
        // Building the info activity from the captured intent checks its content: the version
        // label comes from BuildConfig, and the first child of the label's parent holds the app
        // name.
        activity_info info = Robolectric.buildActivity(activity_info.class, next).setup().get();
        TextView version = info.findViewById(R.id.version);
        assertEquals("Versión " + BuildConfig.VERSION_NAME, version.getText().toString());
        TextView name = (TextView) ((ViewGroup) version.getParent()).getChildAt(0);
        assertEquals(info.getString(R.string.app_name), name.getText().toString());
    }

    /**
     * Checks the unpaid state. The three grouped drawer sections are hidden, and each paid item,
     * tapped anyway, starts nothing and shows an alert with a fixed title. Each alert is dismissed
     * so that the next tap's alert is the latest one.
     */
    private static void assertRefused(MenuActivity menu) {
        assertFalse(drawer(menu).findItem(R.id.gps).isVisible());
        assertFalse(drawer(menu).findItem(R.id.entrenamiento).isVisible());
        assertFalse(drawer(menu).findItem(R.id.psicologia).isVisible());
        for (int id : PAID) {
            tap(menu, id);
            assertNull(shadowOf(menu).getNextStartedActivity());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Nutrienlace", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            dialog.dismiss();
        }
    }

    @Test
    public void unpaidNutritionistSectionsRefused() {
        assertRefused(start());
        // With no suscritos entry, the gate is expected to store pago as 0. The -1 default tells
        // "written as 0" apart from "never written".
        assertEquals(0, prefs().getInt("pago", -1));
    }

    @Test
    public void expiredSubscriptionCountsAsUnpaid() {
        subscription(-60);
        // A subscription that ended a minute ago must behave exactly like having none.
        assertRefused(start());
    }

    @Test
    public void paidSectionsOpen() {
        subscription(86400);
        MenuActivity menu = start();
        assertTrue(drawer(menu).findItem(R.id.gps).isVisible());
        // opened lines up index by index with PAID. Only SesionesGrabadas also gets an id extra,
        // 0, which selects its first page.
        Class<?>[] opened = {SesionesGrabadas.class, Calendario_sesiones_training.class,
                Calendario_sesiones_coaching.class, Registro_GPS.class, Historial_GPS.class};
        for (int i = 0; i < PAID.length; i++) {
            tap(menu, PAID[i]);
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(opened[i].getName(), next.getComponent().getClassName());
            if (i == 0) assertEquals(0, next.getIntExtra("id", -1));
        }
        // No gate alert was created at any point in this test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void recordedSessionsLoadPageAndSendMeetingLinksOut() {
        // Indexed by the id extra: 0, 1 and 2 load these three pages under the training path.
        String[] pages = {"videos_sesiones.php", "zoom_training.php", "zoom_coaching.php"};
        for (int id = 0; id < 3; id++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SesionesGrabadas.class).putExtra("id", id);
            SesionesGrabadas s = Robolectric.buildActivity(SesionesGrabadas.class, intent).setup().get();
            WebView web = s.findViewById(R.id.webview_videos);
            assertEquals("https://www.portal.example/epco/entrenamiento/" + pages[id], shadowOf(web).getLastLoadedUrl());
            // Link routing is checked only for id 0; the other ids stop after the page URL check.
            if (id > 0) continue;
            WebViewClient client = shadowOf(web).getWebViewClient();
            for (String link : new String[]{"https://us02web.zoom.us/j/123?pwd=x", "https://open.spotify.com/episode/1"}) {
                assertTrue(client.shouldOverrideUrlLoading(web, request(link)));
                Intent out = shadowOf(s).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, out.getAction());
                assertEquals(link, out.getDataString());
            }
            assertFalse(client.shouldOverrideUrlLoading(web, request("https://www.portal.example/epco/entrenamiento/v2.php")));
            assertNull(shadowOf(s).getNextStartedActivity());
            // with no app for a meeting link, the page stays and the link is not loaded in it
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            // With activity checking on, startActivity fails when nothing resolves the intent. The
            // client is still expected to return true, absorbing that failure rather than loading
            // the link in the page.
            assertTrue(client.shouldOverrideUrlLoading(web, request("https://us02web.zoom.us/j/456")));
        }
    }
}
