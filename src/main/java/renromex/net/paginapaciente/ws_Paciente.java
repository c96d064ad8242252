/*
 * Validates a patient key against the web service and, on success, logs the patient in.
 * doInBackground sends the first execute argument as px, plus a fixed version value, and returns
 * the response text or an exception message. onPostExecute switches the calling screen to its
 * loading panel, parses the JSON and stores the patient and doctor data in the Preferences file
 * that photoView later reads. It then starts an FCM token fetch, whose callback runs ws_saveIdApp
 * and writes the token under tokens, records the patient with savePxFirebase, opens MenuActivity
 * and finishes. Any failure restores the data panel and shows an invalid-key toast.
 */
package renromex.net.paginapaciente;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class ws_Paciente  extends AsyncTask<String, Integer,String> {
    public static final String SOAP_ADDRESS = "https://www.clinic-service.example/epco/webService/ws_px_app.php";
    private static final String SOAP_ACTION = "um:server#ExistePx";
    private static final String OPERATION_NAME = "ExistePx";
    private static final String WSDL_TARGET_NAMESPACE = "ExistePx";
    /**
     * Set from clave in onPostExecute before the token callback is registered; the callback passes
     * it to ws_saveIdApp as the patient key.
     */
    public String clave_ff = "";

    public final Context context;
    private String clave;
    public ws_Paciente(Context context,String clave){this.context = context; this.clave = clave;}

    @Override
    protected String doInBackground(String... strings) {

        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        // The soap_address system property, when set, overrides the built-in endpoint.
        HttpTransportSE transport = new HttpTransportSE(System.getProperty("soap_address", SOAP_ADDRESS));

        PropertyInfo pi = new PropertyInfo();
        pi.setName("px");
        pi.setValue( strings[0]);
        // execute needs a non-null first argument; getClass on null throws an exception that is
        // not among the caught types.
        pi.setType(strings[0].getClass());

        request.addProperty(pi);

        //dato version
        PropertyInfo v = new PropertyInfo();
        v.setName("version");
        v.setValue("2021");
        v.setType("String");
        request.addProperty(v);

        try {
            transport.call(SOAP_ACTION, envelope);

            return envelope.getResponse().toString();
        } catch (IOException e) {
            Log.v("Error", "" + e.getMessage());
            // A failed call returns the exception message, which is not JSON, so onPostExecute
            // falls into its catch and shows the invalid-key toast.
            return e.getMessage();
        } catch (XmlPullParserException e) {
            Log.v("Error", "" + e.getMessage());
            return e.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        this.clave_ff = this.clave;
        // muestra la carga y oculta los datos y el error

        LinearLayout wrap_loading   = ((Activity)context).findViewById(R.id.wrap_loading);
        LinearLayout wrap_datos     = ((Activity)context).findViewById(R.id.wrap_datos);
        LinearLayout wrap_error     = ((Activity)context).findViewById(R.id.wrap_error);

        // The context must be an Activity whose layout holds these three views; a null from
        // findViewById would throw here, before the try below.
        wrap_loading.setVisibility(View.VISIBLE);
        wrap_datos.setVisibility(View.GONE);
        wrap_error.setVisibility(View.GONE);
        Log.i("JSON RES", "" + result);
        // si existe ele paciente entonces se carga la actividad menu
            try {
                // All seven keys must be present: getString throws on a missing one, which skips
                // saving and navigation and lands in the catch.
                JSONObject jObj = new JSONObject(result);
                String id_paciente = jObj.getString("px");
                String id_nutriologo = jObj.getString("user");
                String px_name = jObj.getString("px_name");
                String px_foto = jObj.getString("px_foto");
                String px_sexo = jObj.getString("px_sexo");
                String nut_name = jObj.getString("nut_name");
                String bloqueoChat = jObj.getString("bloqueo_chat");

                Log.i("ID_DATOS", id_paciente + "==" + id_nutriologo);

                SharedPreferences settings = this.context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();

                    // Stored under the constructor's clave, not the execute argument that was sent
                    // to the service.
                    editor.putString("clave", clave);
                    editor.putString("id_paciente", id_paciente);
                    editor.putString("id_nutriologo", id_nutriologo);
                    editor.putString("px_name", px_name);
                    editor.putString("nut_name", nut_name);
                    editor.putString("px_foto", px_foto);
                    editor.putString("px_sexo", px_sexo);
                    editor.commit();

                    Intent myIntent = new Intent();

                    myIntent.setClass(this.context, MenuActivity.class);

                    // START Token Firebase
                    try {
                        // The token arrives asynchronously, usually after startActivity and finish
                        // below. The callback therefore uses only the context and the ids, never
                        // the views.
                        FirebaseMessaging.getInstance().getToken()
                                .addOnCompleteListener(new OnCompleteListener<String>() {
                                    @Override
                                    public void onComplete(@NonNull Task<String> task) {
                                        if (!task.isSuccessful()) {
                                            Log.w("Error de firebase", "Fetching FCM registration token failed", task.getException());
                                            return;
                                        }

                                        String tokenUsuario = task.getResult();
                                        Log.d("TokenUserApp", "token obtenido");
                                        // Uses clave_ff and the id_paciente local, both fixed
                                        // before this callback was registered.
                                        ws_saveIdApp saveApp = new ws_saveIdApp(context, clave_ff, tokenUsuario);
                                        saveApp.execute(clave_ff, tokenUsuario);

                                        //conectar a firebase para agregar el token del dispositivo
                                        FirebaseDatabase database = FirebaseDatabase.getInstance();
                                        DatabaseReference myRef = database.getReference();

                                        // The path holds a single token per patient, so each new
                                        // device token overwrites the previous one.
                                        myRef.child("tokens").child(id_paciente).child("token").setValue(tokenUsuario);
                                        myRef.child("tokens").child(id_paciente).child("tipo").setValue("paciente");
                                        myRef.child("tokens").child(id_paciente).child("dispositivo").setValue("Android");


                                    }
                                });
                    } catch (Exception ex1) {
                        Log.i("Exception error", ex1.toString());
                    }
                    // END Token Firebase

                    // agrega los datos del paciente a la nube de firebase
                    savePxFirebase(id_paciente,id_nutriologo,clave);
                    // savePxFirebase and the token fetch only start their work; the activity
                    // switches without waiting for them.
                    this.context.startActivity(myIntent);
                    ((Activity) this.context).finish();



            }catch (Exception ex){
                // Hides the loading panel and shows the data panel again so the user can retry;
                // wrap_error stays hidden.
                wrap_loading.setVisibility(View.GONE);
                wrap_datos.setVisibility(View.VISIBLE);

                Toast.makeText(this.context, "Ingresa una clave de paciente v\u00e1lida", Toast.LENGTH_LONG).show();
            }
    }

    //guarda los datos del paciente en firebase
    public void savePxFirebase(String id_paciente,String id_nutriologo,String clave)
    {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference();


        // setValue maps the public fields of this object and replaces whatever was stored at that
        // path.
        pxFirebase pxFirebase = new pxFirebase( id_paciente, id_nutriologo, clave);
        // One record per patient: app_px/{id_nutriologo}/{id_paciente}.
        myRef.child("app_px").child(id_nutriologo).child(id_paciente).setValue(pxFirebase);
    }

}
