/*
 * Seeds session rows in Firebase under sesiones/Training and sesiones/Coaching, then checks what
 * the two calendar screens show. The helpers either write rows through session() and let the
 * screen read them, or build Sesiones objects with stored() and bind them straight into a screen's
 * adapter. rows() then idles the looper and lays out the list so its children exist. Each test
 * starts from TestSupport.setUp with the default zone set to Mexico City; tests that move the zone
 * do it afterwards, so session() formats in whatever zone is then the default. The tests cover
 * today-only filtering, the 12-hour display, the join window and the hand-off to
 * InitAuthSDKActivity.
 */
package renromex.net.paginapaciente;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import renromex.net.paginapaciente.ui.InitAuthSDKActivity;

/** Today's live sessions (stored in Mexico City time, shown in the device's), the join window, and joining a meeting. */
@RunWith(RobolectricTestRunner.class)
public class SesionesTest {

    /**
     * Used both as the default device zone and as the fixed zone stored() formats in, whatever the
     * device zone is.
     */
    private static final TimeZone MEXICO = TimeZone.getTimeZone("America/Mexico_City");

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // the clinic stores its sessions in Mexico City time; the device is there too unless a test moves it
        TimeZone.setDefault(MEXICO);
    }

    /** A session row as the clinic writes it under sesiones/<kind>: fecha yyyy-MM-dd, hora HH:mm. */
    private static void session(String kind, Calendar when, String titulo, String id) {
        // fecha and hora come from SimpleDateFormat in the current default zone, so a test that
        // moves the zone before calling session() changes the stored text.
        Map<String, Object> row = new HashMap<>();
        row.put("fecha", new SimpleDateFormat("yyyy-MM-dd").format(when.getTime()));
        row.put("hora", new SimpleDateFormat("HH:mm").format(when.getTime()));
        row.put("date_unix", String.valueOf(when.getTimeInMillis() / 1000));
        row.put("titulo", titulo);
        row.put("id_sesion", id);
        // The password is "p" plus the id, which coachingJoinOpensTheMeeting expects as the link's
        // pwd parameter.
        row.put("pass_sesion", "p" + id);
        // push() creates a new child key on each call, so rows accumulate rather than replace each
        // other. The write is not awaited here; rows() idles the looper before reading.
        FirebaseDatabase.getInstance().getReference("sesiones/" + kind).push().setValue(row);
    }

    /** A session row as stored, in Mexico City time. */
    private static Sesiones stored(Calendar when, String id) {
        SimpleDateFormat fecha = new SimpleDateFormat("yyyy-MM-dd"), hora = new SimpleDateFormat("HH:mm");
        fecha.setTimeZone(MEXICO);
        hora.setTimeZone(MEXICO);
        // Unlike session(), the text is always in Mexico City time, so a test can move the device
        // zone and still build rows as the clinic stores them.
        return new Sesiones(fecha.format(when.getTime()), hora.format(when.getTime()), "0", id, "p" + id, "Sesión " + id);
    }

    /** Binds each position in turn to one row holder of the screen's adapter, as a recycled row is; returns the row. */
    private static View bindInTurn(Class<? extends Activity> screen, List<Sesiones> sessions) {
        // The activity only supplies a context for the adapter and its views; its own list is
        // never read here.
        Activity a = Robolectric.buildActivity(screen).setup().get();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = screen == Calendario_sesiones_training.class
                ? (RecyclerView.Adapter) new SesionesAdapterTraining(sessions, a, null) : (RecyclerView.Adapter) new SesionesAdapterCoaching(sessions, a, null);
        // One holder, created with view type 0, is reused for every position. The returned row
        // therefore shows the last position after every earlier bind, so state left by an earlier
        // row, such as a disabled join button, must be reset.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(a), 0);
        for (int i = 0; i < sessions.size(); i++) {
            adapter.onBindViewHolder(holder, i);
        }
        return holder.itemView;
    }

    private static RecyclerView rows(Activity a) {
        // Pending database callbacks reach the screen only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = a.findViewById(R.id.sesiones_list);
        // Without a measure and layout pass at a fixed 1000 by 2000 pixel size, RecyclerView
        // creates no child views and getChildCount stays 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void trainingShowsTodaysSessionsWithJoinWindow() {
        Calendar now = Calendar.getInstance();
        Calendar other = (Calendar) now.clone();
        // The second session lies one hour from now while staying on today's date. At 09:10 it is
        // 10:10; at 23:05 it is 22:05.
        other.add(Calendar.MINUTE, now.get(Calendar.HOUR_OF_DAY) < 22 ? 60 : -60);
        Calendar tomorrow = (Calendar) now.clone();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        session("Training", now, "Ahora", "1");
        session("Training", other, "Otra hora", "2");
        session("Training", tomorrow, "Mañana", "3");

        Activity a = Robolectric.buildActivity(Calendario_sesiones_training.class).setup().get();
        RecyclerView list = rows(a);
        assertEquals(View.GONE, a.findViewById(R.id.mensaje).getVisibility());
        // Only today's two rows appear; tomorrow's is filtered out.
        assertEquals(2, list.getChildCount());
        String fecha = new SimpleDateFormat("EEEE d 'de' MMMM 'de' yyyy", new Locale("es", "ES")).format(now.getTime());
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            Calendar when = text(row, R.id.titulo).equals("Ahora") ? now : other;
            assertEquals(fecha, text(row, R.id.list_fecha));
            // (HOUR + 11) % 12 + 1 maps Calendar.HOUR 0 to 12: (0 + 11) % 12 + 1 = 12, while 5
            // stays 5.
            assertEquals(String.format("%02d:%02d %s", (when.get(Calendar.HOUR) + 11) % 12 + 1, when.get(Calendar.MINUTE),
                    when.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM"), text(row, R.id.list_hora));
            // Join is enabled only for the current session; one an hour away on either side is
            // outside the window.
            assertEquals(when == now, row.findViewById(R.id.join).isEnabled());
        }
    }

    @Test
    public void noonShowsAsTwelve() {
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 15);
        session("Training", noon, "Mediodía", "4");
        session("Coaching", noon, "Mediodía", "5");
        for (Class<? extends Activity> screen : List.of(Calendario_sesiones_training.class, Calendario_sesiones_coaching.class)) {
            // Both screens must show 12:15 for a session at 12:15, not 00:15.
            assertEquals("12:15", text(rows(Robolectric.buildActivity(screen).setup().get()).getChildAt(0), R.id.list_hora).substring(0, 5));
        }
    }

    @Test
    public void noSessionTodayShowsMensaje() {
        Activity a = Robolectric.buildActivity(Calendario_sesiones_training.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The message shows before any row exists.
        assertEquals(View.VISIBLE, a.findViewById(R.id.mensaje).getVisibility());

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        session("Training", tomorrow, "Mañana", "3");
        // A session dated tomorrow is filtered out, so the list stays empty and the message stays
        // visible.
        assertEquals(0, rows(a).getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mensaje).getVisibility());
    }

    @Test
    public void coachingJoinOpensTheMeeting() {
        Calendar now = Calendar.getInstance();
        // Four minutes ahead falls inside the join window.
        now.add(Calendar.MINUTE, 4);
        session("Coaching", now, "Motivación", "8123");
        Activity a = Robolectric.buildActivity(Calendario_sesiones_coaching.class).setup().get();
        Button join = rows(a).getChildAt(0).findViewById(R.id.join);
        assertTrue(join.isEnabled());
        join.performClick();

        Intent start = shadowOf(a).getNextStartedActivity();
        assertEquals(InitAuthSDKActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("Motivación", start.getStringExtra("titulo"));
        // Built with the intent the click started, InitAuthSDKActivity turns it into a VIEW link
        // whose path ends with the session id and whose pwd is the session password, then finishes
        // itself.
        InitAuthSDKActivity sdk = Robolectric.buildActivity(InitAuthSDKActivity.class, start).setup().get();
        Intent meeting = shadowOf(sdk).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, meeting.getAction());
        Uri link = meeting.getData();
        assertTrue(link.getPath().endsWith("/8123"));
        assertEquals("p8123", link.getQueryParameter("pwd"));
        assertTrue(sdk.isFinishing());
    }

    @Test
    public void rowsShowDeviceTimeAndARecycledRowCanJoin() {
        // The device is moved to another zone while stored() keeps Mexico City text, so the shown
        // hour must be converted to the device's zone rather than copied from the stored hora.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Bogota"));
        Calendar now = Calendar.getInstance(), tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        String shown = new SimpleDateFormat("hh:mm a").format(now.getTime());
        for (Class<? extends Activity> screen : List.of(Calendario_sesiones_training.class, Calendario_sesiones_coaching.class)) {
            // Tomorrow's row is bound first and the current one last. The recycled row must show
            // the current time and leave join visible and enabled.
            View row = bindInTurn(screen, List.of(stored(tomorrow, "1"), stored(now, "2")));
            assertEquals(shown, text(row, R.id.list_hora));
            assertEquals(View.VISIBLE, row.findViewById(R.id.join).getVisibility());
            assertTrue(row.findViewById(R.id.join).isEnabled());
        }
    }

    @Test
    public void joinOpensForASessionJustBeforeMidnight() {
        // A session at 23:50 must still be joinable even though its window may reach past
        // midnight.
        TestSupport.zoneWhereNowIs(23, 50);
        View row = bindInTurn(Calendario_sesiones_coaching.class, List.of(stored(Calendar.getInstance(), "3")));
        // Only "11:5" is compared, since the clock may pass 23:50 before the row is bound.
        assertTrue(text(row, R.id.list_hora).startsWith("11:5"));
        assertTrue(row.findViewById(R.id.join).isEnabled());
    }

    @Test
    public void closedScreenStopsFollowingSessions() {
        Calendar now = Calendar.getInstance(), tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        for (Class<? extends Activity> screen : List.of(Calendario_sesiones_training.class, Calendario_sesiones_coaching.class)) {
            String kind = screen == Calendario_sesiones_training.class ? "Training" : "Coaching";
            session(kind, tomorrow, "Mañana", "3");
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            RecyclerView list = rows(controller.get());
            // The list reference is kept from before the screen is destroyed. A row for now
            // written afterwards must not reach its adapter.
            controller.pause().stop().destroy();
            session(kind, now, "Ahora", "1");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, list.getAdapter().getItemCount());
        }
    }
}
