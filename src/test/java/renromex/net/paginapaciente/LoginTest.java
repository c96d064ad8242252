/*
 * Drives MainActivity and the pieces around login under Robolectric, checking what each login path
 * writes to the "Preferences" store, which activity is started next, and which dialog or toast
 * appears. Helpers build the activity and feed it a key, a notification intent or a new-token
 * broadcast. Results arrive through callbacks posted after the click or task, so the helpers then
 * wait by idling the main looper, polling with TestSupport.idleUntil, or draining the serial
 * AsyncTask executor before asserting. Token registration and the page-enabled check run the
 * broadcast and ws_Bloqueado directly rather than going through the form.
 */
package renromex.net.paginapaciente;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Key login, stored key, notification dialog, push token, page-enabled check. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Robolectric's application context, used for intents, resources, colours and the settings
     * provider.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Reads the "Preferences" file in private mode; the assertions rely on the code under test
     * writing its login data to this same file.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test here begins from whatever baseline
        // TestSupport.setUp establishes.
        TestSupport.setUp();
    }

    /**
     * Builds a fully set-up MainActivity, types the key into the key field and clicks the enter
     * button. It returns at once, so callers must wait for the asynchronous outcome themselves.
     */
    private MainActivity login(String key) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.clave_usuario)).setText(key);
        main.findViewById(R.id.entrar).performClick();
        return main;
    }

    /**
     * Checks the failure path after a rejected key: the expected toast, the form wrapper still
     * visible, the loading wrapper hidden, and no activity started.
     */
    private void assertForm(MainActivity main, String toast) throws Exception {
        // The toast appears only after the lookup finishes, so polling comes before reading its
        // text.
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.wrap_datos).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.wrap_loading).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** A second patient of the same nutritionist keeps the first one's app_px record. */
    @Test
    public void keyLogsInAndOpensMenu() throws Exception {
        // The key is expected to resolve to patient 101 of nutritionist 7. Waiting on isFinishing
        // ensures MenuActivity has been started and this activity closed before the started intent
        // and the preferences are read.
        MainActivity main = login("ANA2021");
        TestSupport.idleUntil(main::isFinishing);
        assertEquals(MenuActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ANA2021", prefs.getString("clave", ""));
        assertEquals("101", prefs.getString("id_paciente", ""));
        assertEquals("7", prefs.getString("id_nutriologo", ""));
        assertEquals("Ana López", prefs.getString("px_name", ""));
        assertEquals("Laura Méndez", prefs.getString("nut_name", ""));
        assertEquals("F", prefs.getString("px_sexo", ""));

        // Clearing the preferences lets the second login start with no stored key; otherwise
        // MainActivity would skip the form, as storedKeyOpensMenu shows.
        prefs.edit().clear().commit();
        MainActivity other = login("LUIS2021");
        TestSupport.idleUntil(other::isFinishing);
        // A one-element array lets the anonymous listener pass the snapshot value out, since
        // captured locals must be effectively final.
        Object[] node = new Object[1];
        FirebaseDatabase.getInstance().getReference("app_px/7").addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { node[0] = s.getValue(); }
            public void onCancelled(DatabaseError e) { }
        });
        // Idling delivers the listener callback before the comparison. The expected map has both
        // patients keyed by patient id under nutritionist 7, each entry holding its own key.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Map.of("101", Map.of("id_paciente", "101", "id_nutriologo", "7", "clave", "ANA2021"),
                "102", Map.of("id_paciente", "102", "id_nutriologo", "7", "clave", "LUIS2021")), node[0]);
    }

    @Test
    public void emptyKeyKeepsForm() throws Exception {
        // Two spaces are expected to count as an empty key, so whitespace alone must not pass the
        // check.
        assertForm(login("  "), "La clave está vacía");
    }

    @Test
    public void unknownKeyKeepsForm() throws Exception {
        // A key the lookup does not find keeps the user on the form with the validity message
        // instead of the empty-key one.
        assertForm(login("NADIE"), "Ingresa una clave de paciente válida");
    }

    @Test
    public void storedKeyOpensMenu() {
        // With a key already stored, setup alone is expected to forward to MenuActivity with the
        // key as the "clave" extra and to finish, with no click needed.
        prefs.edit().putString("clave", "ANA2021").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ANA2021", next.getStringExtra("clave"));
        assertTrue(main.isFinishing());
    }

    /**
     * Launches MainActivity the way an opened notification does, with id, titulo, mensaje and tipo
     * extras, and checks that the dialog shows the title and the message. The tipo argument varies
     * so callers can check the look for each type.
     */
    private MainActivity notification(String tipo) {
        // beside the four fields, an extra of the kind the system adds to an opened notification
        Intent i = new Intent(app, MainActivity.class).putExtra("id", "5").putExtra("titulo", "Cita")
                .putExtra("mensaje", "Jueves 9 de mayo, 17:30 en consultorio 2").putExtra("tipo", tipo).putExtra("google.message_id", "0:1700000000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        // Idling runs anything posted during setup so that the latest dialog is the notification
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Cita", ((TextView) d.findViewById(R.id.titulo_notificacion)).getText().toString());
        assertEquals("Jueves 9 de mayo, 17:30 en consultorio 2", ((TextView) d.findViewById(R.id.texto_notificacion)).getText().toString());
        return main;
    }

    /**
     * Checks the icon by the drawable resource it was created from, and the title's background
     * colour. A null colour means the title has no background drawable at all. A background that
     * is not a ColorDrawable fails the cast.
     */
    private void assertLook(int image, Integer colour) {
        Dialog d = ShadowDialog.getLatestDialog();
        ImageView img = d.findViewById(R.id.not_image);
        assertEquals(image, shadowOf(img.getDrawable()).getCreatedFromResId());
        ColorDrawable bg = (ColorDrawable) d.findViewById(R.id.titulo_notificacion).getBackground();
        assertEquals(colour, bg == null ? null : bg.getColor());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // real text measures
    public void notificationDialogClosesToPlainRelaunch() {
        MainActivity main = notification("proxima_cita");
        assertLook(R.drawable.cita_programada, app.getColor(R.color.cita_programada));
        Dialog d = ShadowDialog.getLatestDialog();
        // the whole message shows: its lines fit inside the text view
        TextView texto = d.findViewById(R.id.texto_notificacion);
        // getLayout is non-null only after measure and layout, which setup performs. The check
        // compares both the total text height and the first line's width with the view's size.
        assertTrue(texto.getLayout().getHeight() <= texto.getHeight() && texto.getLayout().getLineWidth(0) <= texto.getWidth());
        // Closing is expected to hide the dialog, finish this activity and start MainActivity
        // again.
        d.findViewById(R.id.cerrar_notificacion).performClick();
        assertFalse(d.isShowing());
        assertTrue(main.isFinishing());
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        // Null extras, and not only a missing tipo, so every notification extra, including the
        // system-added one, is dropped from the relaunch.
        assertNull(again.getExtras());
        // Building an activity from that intent shows the relaunch lands on the login form instead
        // of reopening the dialog.
        MainActivity form = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        assertEquals(View.VISIBLE, form.findViewById(R.id.wrap_datos).getVisibility());
    }

    @Test
    public void notificationTypeChoosesImageAndColour() {
        // Each call builds a new activity and dialog. assertLook reads only the latest dialog, so
        // the second check sees only the "aviso" one, which keeps the default icon and has no
        // title background.
        notification("recomendacion");
        assertLook(R.drawable.recomendacion, app.getColor(R.color.recomendacion));
        notification("aviso");
        assertLook(R.drawable.icono, null);
    }

    /** Waits for the AsyncTasks already started (they run one after another) and their onPostExecute. */
    private static void drainTasks() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs work in submission order, so this countdown runs only after every
        // task queued before it has finished its background part. Their onPostExecute calls are
        // posted to the main looper, which the idle call then runs.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Optionally stores a key, fixes the device's ANDROID_ID so the registration payload is
     * predictable, delivers the new-token broadcast, then drains queued tasks.
     */
    private void newToken(String key) throws Exception {
        if (key != null) prefs.edit().putString("clave", key).commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        TestSupport.deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-1"));
        drainTasks();
    }

    @Test
    public void newTokenIsRegistered() throws Exception {
        newToken("ANA2021");
        // Exactly one request is expected. It carries the key as px, the token, the ANDROID_ID
        // under "mac" and so "0". The token is then kept under the preference key "token de
        // ususario".
        assertEquals(1, TestSupport.server.apps.size());
        Map<String, String> sent = TestSupport.server.apps.get(0);
        assertEquals("ANA2021", sent.get("px"));
        assertEquals("tok-1", sent.get("token"));
        assertEquals("a1b2c3d4e5f60718", sent.get("mac"));
        assertEquals("0", sent.get("so"));
        assertEquals("tok-1", prefs.getString("token de ususario", ""));
    }

    @Test
    public void newTokenWithoutKeySendsNothing() throws Exception {
        // With no stored key, nothing reaches the server and no toast appears, so registration is
        // skipped without telling the user.
        newToken(null);
        assertTrue(TestSupport.server.apps.isEmpty());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void newTokenForUnknownKeyShowsError() throws Exception {
        // A key the server rejects gives an error toast and leaves the token unsaved.
        newToken("NADIE");
        assertEquals("Error al guardar paciente", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString("token de ususario", ""));
    }

    /**
     * Runs ws_Bloqueado for the key from a set-up MainActivity and waits for it to finish. The
     * activity must close in both outcomes, and callers inspect where it went.
     */
    private MainActivity bloqueado(String key) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        new ws_Bloqueado(main, key).execute(key);
        drainTasks();
        assertTrue(main.isFinishing());
        return main;
    }

    @Test
    public void enabledPageOpensMenu() throws Exception {
        // An enabled page goes to MenuActivity with the key and stores page_enabled "1" and
        // bloqueo_chat "0".
        Intent next = shadowOf(bloqueado("ANA2021")).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ANA2021", next.getStringExtra("clave"));
        assertEquals("1", prefs.getString("page_enabled", ""));
        assertEquals("0", prefs.getString("bloqueo_chat", ""));
    }

    @Test
    public void disabledPageOpensNotFound() throws Exception {
        // A disabled page goes to px_no_encontrado instead and stores the opposite pair of flags.
        Intent next = shadowOf(bloqueado("LUIS2021")).getNextStartedActivity();
        assertEquals(px_no_encontrado.class.getName(), next.getComponent().getClassName());
        assertEquals("0", prefs.getString("page_enabled", ""));
        assertEquals("1", prefs.getString("bloqueo_chat", ""));
    }
}
