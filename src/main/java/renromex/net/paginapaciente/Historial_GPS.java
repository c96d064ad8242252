package renromex.net.paginapaciente;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened from MenuActivity's "historial_gps" item. It only hosts the ActividadesPxActivity
 * fragment, the patient's latest activities, in the content view.
 */
public class Historial_GPS extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a re-creation the fragment manager restores the fragment already added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ActividadesPxActivity()).commit();
        }
    }

}
