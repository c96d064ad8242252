/*
 * Drives the push and notification paths, plus a few public helpers, under Robolectric, checking
 * only their outward effects. A data intent goes in through TestSupport.deliver. The test then
 * reads the posted notification, its channel and the intent stored in its content PendingIntent.
 * The NotAccion broadcast, the notifications page's WebView and back press, and printing through a
 * proxied IPrintManager are checked next. The last tests cover the permission callback, the
 * activity label table and the timeMessages fields. The fields app and nm tie the tests to the one
 * application each test gets.
 */
package renromex.net.paginapaciente;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.IPrintManager;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJobInfo;
import android.print.PrintManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;


import java.lang.reflect.Proxy;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

/** Push message, notification action, notifications page, public helpers. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Each test method runs on a new instance, so app and nm belong to that test's application and
     * see only notifications posted during that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);

    /**
     * Fixed title and message for tests that only look at the channel, ticker or content intent;
     * they are matched again in the first test's assertions.
     */
    private Notification push(String tipo) throws Exception {
        return push(tipo, "Tu cita", "Mañana 10:00");
    }

    /** A data message as FCM delivers it; returns its notification. */
    private Notification push(String tipo, String title, String message) throws Exception {
        // The result is picked by its title rather than by position, so with several notifications
        // each push returns its own. If no notification carries the title, get() throws
        // NoSuchElementException and fails the test; if two share a title, the first in the
        // shadow's list wins.
        TestSupport.deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", title)
                .putExtra("message", message).putExtra("tipo", tipo));
        return shadowOf(nm).getAllNotifications().stream().filter(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
    }

    @Test
    public void pushMessagePostsNotificationOpeningMainActivity() throws Exception {
        Notification n = push("Citas");
        // The channel id and the channel name both equal tipo, and the channel sound is a raw
        // resource URI built from the package name.
        assertEquals("Citas", n.getChannelId());
        assertEquals("Citas", nm.getNotificationChannel("Citas").getName());
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.cita, String.valueOf(nm.getNotificationChannel("Citas").getSound()));
        assertEquals("Citas Renromex", n.tickerText.toString());
        assertEquals("Tu cita", n.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent recovers the Intent wrapped in the PendingIntent, so these are the extras
        // MainActivity would receive on a tap.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // "id" holds the posted notification's id as a string, in the same form that
        // actionCancelsNotificationAndOpensPage sends to NotAccion.
        assertEquals("" + nm.getActiveNotifications()[0].getId(), open.getStringExtra("id"));
        assertEquals("Tu cita", open.getStringExtra("titulo"));
        assertEquals("Mañana 10:00", open.getStringExtra("mensaje"));
        assertEquals("Citas", open.getStringExtra("tipo"));
    }

    @Test
    public void twoMessagesInOneSecondOpenTheirOwnText() throws Exception {
        // The two pushes come a few milliseconds apart, close enough to fall in the same second.
        // Both must stay posted, and the tip's content intent must keep the tip's own title and
        // message, not the earlier message's.
        push("Citas", "Tu cita", "Jueves 9 de mayo, 17:30");
        Thread.sleep(5);
        Notification tip = push("recomendacion", "Consejo", "Toma agua");
        assertEquals(2, nm.getActiveNotifications().length);
        Intent open = shadowOf(tip.contentIntent).getSavedIntent();
        assertEquals(List.of("Consejo", "Toma agua"), List.of(open.getStringExtra("titulo"), open.getStringExtra("mensaje")));
    }

    @Test
    public void messageWithoutTipoStillNotifies() throws Exception {
        // No tipo extra is sent. The ticker falls back to the same text as a "Citas" message, and
        // get(0) is enough because this is the only notification posted in the test.
        TestSupport.deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Aviso").putExtra("message", "Sin tipo"));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(List.of("Aviso", "Citas Renromex"), List.of(n.extras.getString(Notification.EXTRA_TITLE), n.tickerText.toString()));
    }

    @Test
    public void recomendacionHasItsOwnTicker() throws Exception {
        // A "recomendacion" tipo gets a different ticker from the default "Citas Renromex".
        assertEquals("Recomendación nutriólogo", push("recomendacion").tickerText.toString());
    }

    @Test
    public void actionCancelsNotificationAndOpensPage() throws Exception {
        push("Citas");
        int id = nm.getActiveNotifications()[0].getId();
        // The explicit component makes the broadcast reach NotAccion directly. The id goes as a
        // string, matching the "id" extra of the content intent.
        app.sendBroadcast(new Intent(app, NotAccion.class).putExtra("id", "" + id));
        // The receiver runs on the paused main looper, so it must be idled before the cancel,
        // toast and started activity can be observed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals("ENTENDIDO", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NavegadorNotificaciones.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void notificationsPageLoadsLinksAndBackOpensMain() {
        Intent intent = new Intent().setClassName(app, NavegadorNotificaciones.class.getName());
        // setup() takes the activity through create, start and resume, so the WebView has already
        // been configured and given its URL.
        NavegadorNotificaciones page = Robolectric.buildActivity(NavegadorNotificaciones.class, intent).setup().get();
        WebView web = page.findViewById(R.id.notif_web);
        assertEquals("https://www.portal-salud.example/epco/links_app/links.php?id=3", shadowOf(web).getLastLoadedUrl());
        WebSettings s = web.getSettings();
        // JavaScript, DOM storage and wide viewport must all be on. File access must be off and
        // the cache mode LOAD_NO_CACHE.
        assertTrue(s.getJavaScriptEnabled() && s.getDomStorageEnabled() && s.getUseWideViewPort());
        assertFalse(s.getAllowFileAccess());
        assertEquals(WebSettings.LOAD_NO_CACHE, s.getCacheMode());
        page.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void printJobStartsThroughSystemPrintManager() {
        // Robolectric has no print service: give the system one that accepts the job (as the spooler does).
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PRINTING, true);
        ShadowServiceManager.addBinderService(Context.PRINT_SERVICE, IPrintManager.class, (IPrintManager) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IPrintManager.class}, (p, m, a) -> {
                    if (!m.getName().equals("print")) return null;
                    PrintJobInfo info = new PrintJobInfo();
                    info.setLabel((String) a[0]);
                    Bundle b = new Bundle();
                    b.putParcelable(PrintManager.EXTRA_PRINT_JOB, info);
                    // FLAG_IMMUTABLE is needed because recent API levels reject a PendingIntent
                    // that states no mutability.
                    b.putParcelable(PrintManager.EXTRA_PRINT_DIALOG_INTENT, PendingIntent.getActivity(app, 0,
                            new Intent(), PendingIntent.FLAG_IMMUTABLE).getIntentSender());
                    return b;
                }));
        // A system property is JVM-wide, so it is cleared straight after the activity is built, or
        // later tests would also get activity contexts.
        System.setProperty("robolectric.createActivityContexts", "true"); // the activity is its context's outer context, as on a device
        NavegadorNotificaciones page = Robolectric.buildActivity(NavegadorNotificaciones.class).setup().get();
        System.clearProperty("robolectric.createActivityContexts");
        printManager printer = new printManager(page);
        printer.createWebPrintJob(new WebView(page) { // Robolectric's WebView gives no print adapter; Chromium's would
            @Override public PrintDocumentAdapter createPrintDocumentAdapter(String name) {
                return new PrintDocumentAdapter() {
                    @Override public void onLayout(PrintAttributes o, PrintAttributes n, CancellationSignal c, LayoutResultCallback r, Bundle e) {}
                    @Override public void onWrite(PageRange[] p, ParcelFileDescriptor d, CancellationSignal c, WriteResultCallback r) {}
                };
            }
        });
        // The label is exactly what the proxy echoed from the name passed to print, leading space
        // included.
        assertEquals(" Document", printer.mPrintJobs.get(0).getInfo().getLabel());
        assertNotNull(shadowOf(page).getLastIntentSenderRequest());
    }

    @Test
    public void permissionAnswerReachesCallback() {
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).create();
        // A one-element array lets the lambda record the answer. null means the callback never
        // ran, which a false grant would not show.
        Boolean[] answer = {null};
        new FragmentPermissionHelper().startPermissionRequest(c.get(), g -> answer[0] = g, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowActivity.PermissionsRequest req = shadowOf(c.get()).getLastRequestedPermission();
        // The recorded request code is fed back with a grant while the activity is only created.
        // The answer is read after start(), so a helper that delivers its result once the activity
        // is started also passes.
        c.get().onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        c.start();
        assertEquals(Boolean.TRUE, answer[0]);
    }

    @Test
    public void activityLabelsMapToKeyAndBackground() {
        ResourcesActivities r = new ResourcesActivities();
        // Each label maps to a key and a background name. The strings are compared exactly as the
        // code returns them.
        assertArrayEquals(new String[] {"cycling", "ciclismo_bg"}, r.DatosActividad("Ciclismo"));
        assertArrayEquals(new String[] {"walking", "caminata_bg"}, r.DatosActividad("Caminata"));
        assertArrayEquals(new String[] {"running", "correr_bg"}, r.DatosActividad("Correr"));
        assertArrayEquals(new String[] {"mountain", "montain_bg"}, r.DatosActividad("Ciclismo de montaña"));
        assertArrayEquals(new String[] {"senderismo", "senderismo_bg"}, r.DatosActividad("Senderismo"));
        // An unknown label gives two empty strings rather than null.
        assertArrayEquals(new String[] {"", ""}, r.DatosActividad("Natación"));
    }

    @Test
    public void timeFieldsDescribeOneInstant() {
        // an afternoon: the stamp keeps 24-hour time, so it sorts after the morning's
        TestSupport.zoneWhereNowIs(15, 30);
        timeMessages t = new timeMessages();
        // Parsing date and time as an ISO LocalDateTime requires dateF1 as yyyy-MM-dd and timeF1
        // as 24-hour HH:mm or HH:mm:ss. A 12-hour timeF1 would read 15:30 as 03:30, and the epoch
        // check below would fail.
        LocalDateTime at = LocalDateTime.parse(t.dateF1 + "T" + t.timeF1);
        assertEquals(t.saveCurrentTimeUnix, at.atZone(ZoneId.systemDefault()).toEpochSecond());
        assertEquals(t.dateF1 + " " + t.timeF1, t.saveCurrentTimeStamp);
        assertTrue(t.saveCurrentDate.endsWith(String.format("%02d, %d", at.getDayOfMonth(), at.getYear())));
        // (hour + 11) % 12 + 1 turns 24-hour into 12-hour. 15 gives 26 % 12 + 1 = 3, so "03:30"; 0
        // and 12 both give 12. substring(2, 5) is ":mm".
        assertTrue(t.saveCurrentTime.startsWith(String.format("%02d", (at.getHour() + 11) % 12 + 1) + t.timeF1.substring(2, 5)));
    }
}
