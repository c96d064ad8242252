/*
 * Uploads a photo through a fixed chain: a content picker, a Storage upload, a download URL
 * lookup, then two Realtime Database writes and a hand-off to the viewer. The patient id and the
 * nutritionist id come from "Preferences" and decide every path. Both push keys are made locally
 * before the upload, so the image record, the chat message and the viewer's extras can refer to
 * each other. Each step runs only in the previous step's success listener.
 */
package renromex.net.paginapaciente;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Opened with the extras "clave" and "tipo" ("1" food, "0" sport). The patient picks a picture; it
 * is uploaded to px_img/<nut>/<px>/ in Storage, recorded as a Px_img under px_img/<nut>/<px> and
 * sent as an image chat message, then photoView shows it. A cancelled pick just closes.
 */
public class SubirFoto extends AppCompatActivity {
    /**
     * Kept exactly as the "tipo" extra gives it. It goes unchanged into the Px_img record and into
     * the message's tipoImg.
     */
    String tipo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tipo = getIntent().getStringExtra("tipo");
        // Registration happens in onCreate, before the activity is started, as the Activity Result
        // API requires. launch opens the picker at once, filtered to image types.
        registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri uri) {
                // A null Uri means the user cancelled the pick, so nothing is uploaded.
                if (uri == null) {
                    finish();
                } else {
                    subirFoto(uri);
                }
            }
        }).launch("image/*");
    }

    private void subirFoto(Uri uri) {
        SharedPreferences prefs = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        final String id_px = prefs.getString("id_paciente", "");
        final String id_nut = prefs.getString("id_nutriologo", "");
        final String name = prefs.getString("px_name", "");
        final DatabaseReference myRef = FirebaseDatabase.getInstance().getReference();
        // push().getKey() only makes a unique, time-ordered key on the device and writes nothing
        // yet. This key names both the database record and the Storage file.
        final String id_nodo = myRef.child("px_img").child(id_nut).child(id_px).push().getKey();
        // The message key is made now, so the image record can carry it before the message itself
        // is written.
        final String id_message = myRef.child("mensajes").child(id_nut).child(id_px).push().getKey();
        // The Storage object is always named <id_nodo>.jpg, whatever format the picked file has.
        final StorageReference foto = FirebaseStorage.getInstance().getReference().child("px_img").child(id_nut).child(id_px).child(id_nodo + ".jpg");

        foto.putFile(uri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The download URL can only be requested once the upload has finished, which is
                // why this listener is nested inside the upload's success listener.
                foto.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUri) {
                        String url = downloadUri.toString();
                        timeMessages time = new timeMessages();
                        // The argument order follows Px_img's constructor. It takes the dateF1 and
                        // timeF1 formats, while the message below uses saveCurrentDate and
                        // saveCurrentTime.
                        Px_img img = new Px_img(time.dateF1, url, time.timeF1, tipo, id_message, name, "0", id_nodo);
                        // Neither setValue is awaited, so the viewer opens while both writes are
                        // still completing.
                        myRef.child("px_img").child(id_nut).child(id_px).child(id_nodo).setValue(img);

                        // The download URL itself is the message body, and type "image" marks it
                        // as a picture rather than text.
                        Map message = new HashMap();
                        message.put("message", url);
                        message.put("from", id_px);
                        message.put("to", id_nut);
                        message.put("messageID", id_message);
                        message.put("time", time.saveCurrentTime);
                        message.put("date", time.saveCurrentDate);
                        message.put("tipoImg", tipo);
                        message.put("type", "image");
                        myRef.child("mensajes").child(id_nut).child(id_px).child(id_message).setValue(message);

                        // The three *_borrar extras carry what identifies the record, the message
                        // and the file just created.
                        Intent intent = new Intent(SubirFoto.this, photoView.class);
                        intent.putExtra("url", url);
                        intent.putExtra("nodo_borrar", id_nodo);
                        intent.putExtra("mensaje_borrar", id_message);
                        intent.putExtra("foto_borrar", url);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("SubirFoto", "No se pudo subir la imagen", e);
                // The toast uses SubirFoto.this as its context. finish then closes the screen so
                // the user is not left on an empty activity.
                Toast.makeText(SubirFoto.this, "No se pudo subir la imagen", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }
}
