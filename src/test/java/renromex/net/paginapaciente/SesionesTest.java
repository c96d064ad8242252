package renromex.net.paginapaciente;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import renromex.net.paginapaciente.ui.InitAuthSDKActivity;

/** Jobs 12 and 13: today's live sessions, the join window, and joining a meeting. */
@RunWith(RobolectricTestRunner.class)
public class SesionesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    /** A session row as the clinic writes it under sesiones/<kind>: fecha yyyy-MM-dd, hora HH:mm. */
    private static void session(String kind, Calendar when, String titulo, String id) {
        Map<String, Object> row = new HashMap<>();
        row.put("fecha", new SimpleDateFormat("yyyy-MM-dd").format(when.getTime()));
        row.put("hora", new SimpleDateFormat("HH:mm").format(when.getTime()));
        row.put("date_unix", String.valueOf(when.getTimeInMillis() / 1000));
        row.put("titulo", titulo);
        row.put("id_sesion", id);
        row.put("pass_sesion", "p" + id);
        FirebaseDatabase.getInstance().getReference("sesiones/" + kind).push().setValue(row);
    }

    private static RecyclerView rows(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = a.findViewById(R.id.sesiones_list);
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
        other.add(Calendar.MINUTE, now.get(Calendar.HOUR_OF_DAY) < 22 ? 60 : -60);
        Calendar tomorrow = (Calendar) now.clone();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        session("Training", now, "Ahora", "1");
        session("Training", other, "Otra hora", "2");
        session("Training", tomorrow, "Mañana", "3");

        Activity a = Robolectric.buildActivity(Calendario_sesiones_training.class).setup().get();
        RecyclerView list = rows(a);
        assertEquals(View.GONE, a.findViewById(R.id.mensaje).getVisibility());
        assertEquals(2, list.getChildCount());
        String fecha = new SimpleDateFormat("EEEE d 'de' MMMM 'de' yyyy", new Locale("es", "ES")).format(now.getTime());
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            Calendar when = text(row, R.id.titulo).equals("Ahora") ? now : other;
            assertEquals(fecha, text(row, R.id.list_fecha));
            assertEquals(String.format("%02d:%02d %s", (when.get(Calendar.HOUR) + 11) % 12 + 1, when.get(Calendar.MINUTE),
                    when.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM"), text(row, R.id.list_hora));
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
            assertEquals("12:15", text(rows(Robolectric.buildActivity(screen).setup().get()).getChildAt(0), R.id.list_hora).substring(0, 5));
        }
    }

    @Test
    public void noSessionTodayShowsMensaje() {
        Activity a = Robolectric.buildActivity(Calendario_sesiones_training.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.mensaje).getVisibility());

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        session("Training", tomorrow, "Mañana", "3");
        assertEquals(0, rows(a).getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mensaje).getVisibility());
    }

    @Test
    public void coachingJoinOpensTheMeeting() {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.MINUTE, 4);
        session("Coaching", now, "Motivación", "8123");
        Activity a = Robolectric.buildActivity(Calendario_sesiones_coaching.class).setup().get();
        Button join = rows(a).getChildAt(0).findViewById(R.id.join);
        assertTrue(join.isEnabled());
        join.performClick();

        Intent start = shadowOf(a).getNextStartedActivity();
        assertEquals(InitAuthSDKActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("Motivación", start.getStringExtra("titulo"));
        InitAuthSDKActivity sdk = Robolectric.buildActivity(InitAuthSDKActivity.class, start).setup().get();
        Intent meeting = shadowOf(sdk).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, meeting.getAction());
        Uri link = meeting.getData();
        assertTrue(link.getPath().endsWith("/8123"));
        assertEquals("p8123", link.getQueryParameter("pwd"));
        assertTrue(sdk.isFinishing());
    }
}
