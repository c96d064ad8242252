/*
 * Builds its view in code rather than from a layout. It then hands off to the main screen through
 * a delayed callback on the main looper.
 */
package renromex.net.paginapaciente;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher screen. Shows the logo for a moment, then opens MainActivity and closes.
 */
public class Splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.logo);
        setContentView(logo);

        // The delay is 1500 ms. The posted Runnable is never removed, so it still fires if the
        // user leaves before then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(Splash.this, MainActivity.class));
                // finish takes the splash off the back stack, so Back from MainActivity does not
                // show the logo again.
                finish();
            }
        }, 1500);
    }
}
