/*
 * Screen that only shows the px_no_encontrado layout; ws_Bloqueado opens it when page_enabled is
 * "0".
 */
package renromex.net.paginapaciente;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class px_no_encontrado extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.px_no_encontrado);
    }

}
