/*
 * Follows a food photo from the drawer through SubirFoto to photoView, checking the file in
 * Firebase Storage and the matching px_img and mensajes records. pick taps a drawer item, choose
 * answers SubirFoto's content picker, and upload chains the two on the default network and returns
 * the intent that opens photoView. read fetches a database node with a value listener and an idle
 * of the main looper; a null result means the node is absent. Native graphics mode gives real
 * bitmaps for the picture that is written, decoded and saved.
 */
package renromex.net.paginapaciente;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** A photo picked from the menu is uploaded and recorded; photoView shows, deletes and saves it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // Nothing is cleared here, unlike MenuTest, so these four values are added to whatever
        // TestSupport.setUp leaves.
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit()
                .putString("clave", "ANA2021").putString("id_paciente", "101")
                .putString("id_nutriologo", "7").putString("px_name", "Ana").commit();
    }

    /** Picks the drawer item in MenuActivity; returns the activity. */
    private static MenuActivity pick(int item) {
        // No clave extra is passed, so MenuActivity here has only the stored preferences to go on.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return menu;
    }

    /** SubirFoto from the intent, the picker answering with a picture (or cancelled when null). */
    private static SubirFoto choose(Intent start, Uri picture) {
        SubirFoto subir = Robolectric.buildActivity(SubirFoto.class, start).setup().get();
        Intent picker = shadowOf(subir).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        shadowOf(subir).receiveResult(picker, picture == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picture == null ? null : new Intent().setData(picture));
        shadowOf(Looper.getMainLooper()).idle();
        return subir;
    }

    /**
     * Writes an 8x8 PNG of a single opaque colour to a temp file that is deleted when the JVM
     * exits; a file URI is enough for the picker's answer.
     */
    private static Uri picture() throws Exception {
        File f = File.createTempFile("comida", ".png");
        f.deleteOnExit();
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF00AA00);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> read(String path) {
        // The cast assumes a node with children; a missing node gives null, which the delete and
        // cancel tests rely on.
        Object[] value = new Object[1];
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference(path);
        ValueEventListener l = new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { value[0] = s.getValue(); }
            public void onCancelled(DatabaseError e) { }
        };
        ref.addValueEventListener(l);
        shadowOf(Looper.getMainLooper()).idle();
        return (Map<String, Object>) value[0];
    }

    /** The whole upload of a food picture on Wi-Fi; returns the intent that opens photoView. */
    private static Intent upload() throws Exception {
        // On the default network, openImagen goes straight to SubirFoto with the key and tipo "1",
        // with no tip shown first.
        MenuActivity menu = pick(R.id.openImagen);
        Intent start = shadowOf(menu).getNextStartedActivity();
        assertEquals(SubirFoto.class.getName(), start.getComponent().getClassName());
        assertEquals("ANA2021", start.getStringExtra("clave"));
        assertEquals("1", start.getStringExtra("tipo"));
        SubirFoto subir = choose(start, picture());
        // After a successful pick, SubirFoto is expected to finish and to have started photoView.
        assertTrue(subir.isFinishing());
        return shadowOf(subir).getNextStartedActivity();
    }

    @Test
    public void uploadWritesFileRecordAndMessageThenShowsIt() throws Exception {
        Intent view = upload();
        assertEquals(photoView.class.getName(), view.getComponent().getClassName());
        // nodo and mensaje are the child keys used under px_img and mensajes. foto_borrar must
        // equal url, the download address of the stored file.
        String nodo = view.getStringExtra("nodo_borrar"), mensaje = view.getStringExtra("mensaje_borrar");
        String url = view.getStringExtra("url");
        assertEquals(url, view.getStringExtra("foto_borrar"));
        // The storage object is named after the node key with a .jpg suffix, under the
        // nutritionist and patient ids.
        assertTrue(FirebaseStorage.getFileForTest("px_img/7/101/" + nodo + ".jpg").length() > 0);

        Map<String, Object> img = read("px_img/7/101/" + nodo);
        assertEquals(url, img.get("foto"));
        assertEquals("1", img.get("tipo_foto"));
        assertEquals(mensaje, img.get("id_message"));
        assertEquals(nodo, img.get("id_nodo"));
        assertEquals("Ana", img.get("name"));
        // fecha is compared with a fresh timeMessages value computed during the test.
        assertEquals(new timeMessages().dateF1, img.get("fecha"));

        Map<String, Object> msg = read("mensajes/7/101/" + mensaje);
        assertEquals("image", msg.get("type"));
        assertEquals(url, msg.get("message"));
        assertEquals("101", msg.get("from"));
        assertEquals("7", msg.get("to"));
    }

    @Test
    public void notOnWifiShowsTheTipFirst() throws Exception {
        // Makes the active network report only the cellular transport, so the Wi-Fi check fails
        // for openImagen2.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities cell = ShadowNetworkCapabilities.newInstance();
        shadowOf(cell).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), cell);

        MenuActivity menu = pick(R.id.openImagen2);
        // Instead of starting SubirFoto, the item shows a tip mentioning wifi. Its neutral button
        // then continues the flow with tipo "0".
        assertNull(shadowOf(menu).getNextStartedActivity());
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) tip.findViewById(android.R.id.message)).getText().toString().contains("wifi"));
        tip.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(menu).getNextStartedActivity();
        assertEquals(SubirFoto.class.getName(), start.getComponent().getClassName());
        assertEquals("0", start.getStringExtra("tipo"));
    }

    @Test
    public void cancelledPickJustCloses() throws Exception {
        // Started directly, without the menu, for the cancel path.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SubirFoto.class)
                .putExtra("clave", "ANA2021").putExtra("tipo", "1");
        SubirFoto subir = choose(start, null);
        assertTrue(subir.isFinishing());
        assertNull(shadowOf(subir).getNextStartedActivity());
        // Reading the two roots shows that nothing at all was written to the database.
        assertNull(read("px_img"));
        assertNull(read("mensajes"));
    }

    @Test
    public void photoViewShowsDeletesAndSaves() throws Exception {
        Intent view = upload();
        String nodo = view.getStringExtra("nodo_borrar");
        photoView photo = Robolectric.buildActivity(photoView.class, view).setup().get();
        ImageView image = photo.findViewById(R.id.photo_view);
        // The picture loads asynchronously from the url extra, so the test polls until a drawable
        // is set.
        TestSupport.idleUntil(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());

        // Long press: asks for storage permission, then saves into Pictures once granted.
        image.performLongClick();
        // The first long press only requests the permission. The grant and
        // onRequestPermissionsResult are then applied by hand, and the save happens in that
        // callback.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(photo).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        photo.onRequestPermissionsResult(shadowOf(photo).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Exactly one non-empty file is expected in the app_seguimiento folder under Pictures.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "app_seguimiento").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);

        // x is the delete control. It must be visible for an uploaded photo, and clicking it must
        // finish the activity and remove the image record, the message and the stored file.
        TextView x = photo.findViewById(R.id.x);
        assertEquals(View.VISIBLE, x.getVisibility());
        x.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(photo.isFinishing());
        assertNull(read("px_img/7/101/" + nodo));
        assertNull(read("mensajes/7/101/" + view.getStringExtra("mensaje_borrar")));
        assertFalse(FirebaseStorage.getFileForTest("px_img/7/101/" + nodo + ".jpg").exists());
    }

    @Test
    public void longPressBeforeThePictureShowsSavesNothing() {
        // The permission is granted up front, so only the missing picture can stop the save.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The main looper is never idled before the long press, so no drawable is set. A null
        // listFiles result means the folder was never even created.
        Intent view = new Intent(RuntimeEnvironment.getApplication(), photoView.class).putExtra("url", TestSupport.server.url() + "/img/sin-foto.jpg");
        photoView photo = Robolectric.buildActivity(photoView.class, view).setup().get();
        photo.findViewById(R.id.photo_view).performLongClick();
        assertNull(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "app_seguimiento").listFiles());
    }
}
