/*
 * Receives each refreshed messaging token and, when a clave is stored in the "Preferences" file,
 * hands the clave and token to ws_saveIdApp; with no stored clave it only logs. getToken_2 reads
 * that same stored clave for callers holding a Context.
 */
package renromex.net.paginapaciente;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FirebaseId extends FirebaseMessagingService {
    @Override
    public void onNewToken(@NonNull String s){
        super.onNewToken(s);
        Log.e("newToken", "Token recibido");
        registerToken(s);
    }
    /**
     * Reads clave from the "Preferences" file; returns "" when it is absent.
     */
    public static String getToken_2(@NonNull Context context){
        return context.getSharedPreferences("Preferences", MODE_PRIVATE).getString("clave", "");
    }

    private void registerToken(String token){
        String key = getSharedPreferences("Preferences", MODE_PRIVATE).getString("clave", "");
        // An empty stored clave, the default when absent, counts as no registered user, so the
        // token is not sent.
        if (key != null && !key.isEmpty() && key != ""){
            new ws_saveIdApp(FirebaseId.this, key, token).execute(key, token);
        }
        else{
            Log.i("Token NO","User no registrado");
        }
    }
}
