/*
 * Turns the session extras into a meeting join URL and hands it to whatever app handles
 * ACTION_VIEW, then closes.
 */
package renromex.net.paginapaciente.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opens the live session (extras titulo, id_sesion, pass_sesion) through the meeting's join link
 * and closes.
 */
public class InitAuthSDKActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String id_sesion = intent.getStringExtra("id_sesion");
        String pass_sesion = intent.getStringExtra("pass_sesion");
        Log.i("Sesion", intent.getStringExtra("titulo") + " " + id_sesion);
        // The password is percent-encoded so characters such as & or spaces stay inside the pwd
        // parameter. The session id is inserted as given.
        Uri link = Uri.parse("https://zoom.us/j/" + id_sesion + "?pwd=" + Uri.encode(pass_sesion));
        startActivity(new Intent(Intent.ACTION_VIEW, link));
        // finish right after startActivity keeps this screen out of the back stack.
        finish();
    }
}
