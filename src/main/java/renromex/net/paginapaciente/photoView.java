/*
 * Shows one chat image full screen and lets the user save it or delete it. onCreate reads the
 * image URL and the deletion keys from the launching Intent and loads the URL into the zoomable
 * view with Glide. It then wires three gestures: close finishes, the x button calls eliminarFoto
 * and then finishes, and a long press starts permisoSave. Saving goes through checkPermission,
 * then either saveImage or requestPermission; the answer to a request comes back in
 * onRequestPermissionsResult, which calls permisoSave again. The x button stays hidden unless a
 * nodo_borrar extra was passed, so deletion is only offered when the caller supplied the keys.
 */
package renromex.net.paginapaciente;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

// imagen grande de android. se concarga una imagen en chat
public class photoView extends AppCompatActivity {
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only on results
     * that carry this value.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;
    /**
     * bitmap and drawable are filled only by saveImage. photo is assigned in onCreate and read by
     * saveImage, so a save can only work after onCreate has run.
     */
    Bitmap bitmap;
    BitmapDrawable drawable;
    PhotoView photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_view);

        //verifica la versin del sistema operativo antes de usar la api
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
            //oculta la barra superior de android
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        TextView close      = findViewById(R.id.close);
        TextView x          = findViewById(R.id.x);
        photo = findViewById(R.id.photo_view);
        String urlFoto      ="";
        String nodo_borrar  ="";
        String mensaje_borrar  ="";
        String foto_borrar  ="";
        String id_holder  ="";

        Intent intent   = getIntent();
         // getStringExtra returns null for any extra the caller did not put, so each of these five
         // values may be null despite the empty defaults above.
         urlFoto      = intent.getStringExtra("url");
         nodo_borrar  = intent.getStringExtra("nodo_borrar");
        // datos para borrar cuando se utiliza solo para ver una imagen
         mensaje_borrar  = intent.getStringExtra("mensaje_borrar");
         foto_borrar  = intent.getStringExtra("foto_borrar");
         id_holder  = intent.getStringExtra("id_holder");

        // esconde la x cuando no hay datos para borrar
        if (nodo_borrar == null || nodo_borrar.isEmpty() || nodo_borrar.equals("")){
            x.setVisibility(View.GONE);
        }

        // Copies into final locals so the anonymous click listener below can capture them.
        final String finalNodo_borrar = nodo_borrar;
        final String finalMensaje_borrar = mensaje_borrar;
        final String finalFoto_borrar = foto_borrar;

        Glide.with(this).load(urlFoto).into(photo);
        photo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                permisoSave();
                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                return true;
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The x view is hidden when nodo_borrar is null or empty, so this listener only
                // runs with a non-null value. The screen closes whether or not anything was
                // deleted.
                if (!finalNodo_borrar.equals("")) {
                    eliminarFoto(finalNodo_borrar,finalMensaje_borrar,finalFoto_borrar);
                }
                finish();
            }
        });
    }

    /**
     * index is the key under px_img and idMessage the key under mensajes, both nested under the
     * doctor and patient ids that ws_Paciente stored in the Preferences file. photo must be a
     * Firebase Storage URL. All three deletions are only started, not awaited, and the caller
     * finishes the activity right after.
     */
    public void eliminarFoto(String index, String idMessage, String photo) {
        // borra el mensaje de chat y la foto del Storage y del Bucket
        System.out.println("Index" + index);
        FirebaseDatabase database   = FirebaseDatabase.getInstance();
        DatabaseReference myRef     = database.getReference();
        SharedPreferences prefs = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        String idPaciente   = prefs.getString("id_paciente", "");
        String idMedico     = prefs.getString("id_nutriologo", "");
        myRef.child("px_img").child(idMedico).child(idPaciente).child(index).removeValue();
        myRef.child("mensajes").child(idMedico).child(idPaciente).child(idMessage).removeValue();
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReferenceFromUrl(photo);
        storageRef.delete();
    }

    private void permisoSave(){
        // When the permission is already granted the save happens at once; otherwise a request is
        // made and the save is retried from onRequestPermissionsResult.
        if (checkPermission()) {
            //Permission Granted-System will work
            saveImage();
        } else {
            requestPermission();
        }
    }

    private void saveImage() {
        // Requires the view to hold a BitmapDrawable, which is the case once Glide has finished
        // loading a bitmap image; before that, or after a failed load, nothing is saved.
        drawable = (BitmapDrawable) photo.getDrawable();
        if (drawable == null) {
            return;
        }
        bitmap = drawable.getBitmap();
        SaveImage image = new SaveImage();
        image.SaveImage(getApplicationContext(),bitmap);
    }


    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // Once the user has denied the permission before, only a toast is shown and no new request
        // is made, so later long presses save nothing until the permission is granted in settings.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to save files. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Results for any other request code are ignored.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grantResults array means the request was cancelled, and it is treated
                // like a denial. On a grant, permisoSave checks the permission again and then
                // saves.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                    permisoSave();
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                    Toast.makeText(this, "No tienes permiso de guardado.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

}
