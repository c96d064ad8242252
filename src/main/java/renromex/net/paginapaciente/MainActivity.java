/*
 * Works as the entry screen: it checks connectivity and shows an error panel when offline. When
 * launched with extras, it shows a notification dialog styled by its "tipo" field. Otherwise it
 * reads stored credentials and either shows the login form or goes straight to MenuActivity. A
 * login click validates the entered key and hands it to ws_Paciente.
 */
package renromex.net.paginapaciente;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    EditText clave;
    Button entrar;

    /**
     * Loading, form and error panels; each branch below shows one of them and hides the others.
     */
    LinearLayout loading,datos,err;
    Dialog myNotification;
    Button btnCerrar;
    TextView titulo_not,texto_not;
    ImageView img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        loading = findViewById(R.id.wrap_loading);
        datos = findViewById(R.id.wrap_datos);
        err = findViewById(R.id.wrap_error);
        // The dialog is always created but only filled and shown when the intent carries extras.
        myNotification = new Dialog(this);

        // When offline, only the error panel is shown and nothing else happens in this method.
        if(!estaConectado()){
            datos.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            err.setVisibility(View.VISIBLE);
        }else{
            Bundle extras = getIntent().getExtras();

            // Any extras at all lead to the notification dialog; "tipo" must be present, because
            // it is compared with equals.
            if(extras !=null){
                String id = extras.getString("id");
                String titulo = extras.getString("titulo");
                String mensaje = extras.getString("mensaje");
                String tipo = extras.getString("tipo");

                myNotification.setContentView(R.layout.pop_up_notificaciones);
                btnCerrar = myNotification.findViewById(R.id.cerrar_notificacion);
                titulo_not = myNotification.findViewById(R.id.titulo_notificacion);
                texto_not = myNotification.findViewById(R.id.texto_notificacion);
                img = myNotification.findViewById(R.id.not_image);

                // Only "proxima_cita" and "recomendacion" change the image and title color; other
                // values keep the layout defaults.
                if(tipo.equals("proxima_cita")){
                    img.setImageResource(R.drawable.cita_programada);
                    titulo_not.setBackgroundColor(getResources().getColor(R.color.cita_programada));
                }else{
                    if(tipo.equals("recomendacion")){
                        img.setImageResource(R.drawable.recomendacion);
                        titulo_not.setBackgroundColor(getResources().getColor(R.color.recomendacion));
                    }
                }


                titulo_not.setText(titulo);
                texto_not.setText(mensaje);

                btnCerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myNotification.dismiss();
                        // Closes this instance and relaunches it with no extras at all (the
                        // system may add its own beside the four fields), so the next onCreate
                        // runs the login or menu branch.
                        finish();
                        getIntent().removeExtra("id");
                        getIntent().removeExtra("titulo");
                        getIntent().removeExtra("mensaje");
                        getIntent().removeExtra("tipo");
                        getIntent().replaceExtras((Bundle) null);
                        startActivity(getIntent());
                    }
                });

                // Neither back nor an outside touch closes the dialog, so the close button is the
                // only way out.
                myNotification.setCancelable(false);
                myNotification.setCanceledOnTouchOutside(false);
                myNotification.show();


            }else{

                String clave2 = getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("clave", "");
                String id_paciente = getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("id_paciente", "");
                String id_nutriologo = getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("id_nutriologo", "");

                // The form is shown only when the key, patient id and nutritionist id are all
                // empty; any stored value skips straight to the menu.
                if((clave2.equals("") || clave2.equals(null)) && (id_paciente.equals("") || id_paciente.equals(null)) && (id_nutriologo.equals("") || id_nutriologo.equals(null))){
                    loading.setVisibility(View.GONE);
                    datos.setVisibility(View.VISIBLE);
                    clave = findViewById(R.id.clave_usuario);
                    // clave2 is empty in this branch, so this leaves the field blank.
                    clave.setText(clave2);
                    entrar = findViewById(R.id.entrar);
                    entrar.setOnClickListener(this);
                }else{
                    Intent intent3 = new Intent(getApplicationContext(), MenuActivity.class);
                    intent3.putExtra("clave", clave2);
                    startActivity(intent3);
                    // Finishing keeps back navigation from returning to this screen.
                    finish();
                }

            }

        }
    }


    @Override
    public void onClick(View v) {
        // Shows the loading panel before validating; err was set in onCreate, which is the only
        // path that registers this listener.
        loading = findViewById(R.id.wrap_loading);
        datos = findViewById(R.id.wrap_datos);
        datos.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        err.setVisibility(View.GONE);

        switch (v.getId()) {
            case R.id.entrar:
                String clave2 = clave.getText().toString().trim();

                // The key is trimmed first, so input made only of spaces counts as empty and the
                // form comes back.
                if (clave2.equals("") || clave2.equals(null)) {

                    datos.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "La clave está vacía", Toast.LENGTH_LONG).show();

                } else {
                    // The key goes both to the ws_Paciente constructor and to execute.
                    ws_Paciente ws_paciente = new ws_Paciente(this, clave2);
                    ws_paciente.execute(clave2);
                }
                break;
        }
    }

    /**
     * From Android M on, it checks the active network's capabilities and counts only Wi-Fi or
     * cellular transport as connected, so a network with only other transports reads as offline;
     * older versions use estaConectado2.
     */
    protected Boolean estaConectado()
    {
        ConnectivityManager conexion = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean estas_conectado = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            NetworkCapabilities capabilities = conexion.getNetworkCapabilities(conexion.getActiveNetwork());
            if (capabilities != null)
            {
                Log.i("Es wifi", String.valueOf(capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)));
                Log.i("Es celular", String.valueOf(capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)));
            }else
                Log.i("No hay ninguna conexion", "capabilities");

            if (capabilities != null)
                estas_conectado = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        }else
            return estaConectado2();


        return estas_conectado;
    }


    /**
     * Fallback for versions before M that checks the Wi-Fi and mobile network types one at a time.
     */
    protected Boolean estaConectado2(){
        if(conectadoWifi() || conectadoRedMovil()){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Returns false when there is no connectivity service or no Wi-Fi network info;
     * conectadoRedMovil does the same for the mobile type.
     */
    protected Boolean conectadoWifi(){
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
        if(connectivityManager != null){
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(networkInfo != null){
                return networkInfo.isConnected();
            }
        }
        return false;
    }
    protected Boolean conectadoRedMovil(){
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
        if(connectivityManager != null){
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if(networkInfo != null){
                return networkInfo.isConnected();
            }
        }
        return false;
    }

}
