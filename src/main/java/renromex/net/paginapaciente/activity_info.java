/*
 * Shows the build's version name in its layout's version view.
 */
package renromex.net.paginapaciente;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's name and version.
 */
public class activity_info extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        TextView version = findViewById(R.id.version);
        // BuildConfig.VERSION_NAME is generated at build time, so this text follows the app's
        // versionName.
        version.setText("Versión " + BuildConfig.VERSION_NAME);
    }
}
