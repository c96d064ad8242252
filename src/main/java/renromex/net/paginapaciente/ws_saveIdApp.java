/*
 * Registers the device with the web service. doInBackground sends the patient key, the FCM token,
 * the device ANDROID_ID as mac and a fixed so value, and returns the response text or an error
 * message. onPostExecute treats a numeric result of 1 or more as success, and only then stores the
 * token in the Preferences file. ws_Paciente starts this task from its token callback.
 */
package renromex.net.paginapaciente;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class ws_saveIdApp extends AsyncTask<String, Integer,String> {
    public static final String SOAP_ADDRESS = "https://www.clinic-service.example/epco/webService/ws_px_app.php";
    private static final String SOAP_ACTION = "um:server#saveUserApp";

    private Context context;
    private String clave ;
    /**
     * Only used in onPostExecute. The request takes px and token from the execute arguments, so
     * execute must receive them in that order.
     */
    private String token;

    /**
     * Constructor que recibe el contexto, la clave del paciente y el token.
     *
     * @param clave      La clave del paciente.
     * @param token      El token de Firebase Messaging del dispositivo.
     */
    public ws_saveIdApp(Context context, String clave, String token) {
        this.context = context;
        this.clave = clave;
        this.token = token;
    }

    //ejecuta el webservice con parametros px, token, mac, so
    @Override
    protected String doInBackground(String... strings) {
        try {
            // The outer try also catches runtime failures, such as a missing or null execute
            // argument, and returns the message instead of ending the task with an exception.
            SoapObject request = new SoapObject("saveUserApp", "saveUserApp");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(System.getProperty("soap_address", SOAP_ADDRESS));

            //Parámetros de la petición SOAP.
            PropertyInfo pi = new PropertyInfo();
            pi.setName("px");
            pi.setValue( strings[0]);
            pi.setType(strings[0].getClass());

            request.addProperty(pi);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setName("token");
            pi2.setValue( strings[1]);
            pi2.setType(strings[1].getClass());

            request.addProperty(pi2);
            //obtiene el ANDROID_ID del celular, se envía como mac
            String mac = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            PropertyInfo pi3 = new PropertyInfo();
            pi3.setName("mac");
            pi3.setValue( mac);
            pi3.setType(mac.getClass());

            request.addProperty(pi3);

            // The constant "0" is sent for every device from this class.
            String so = "0";
            PropertyInfo pi4 = new PropertyInfo();
            pi4.setName("so");
            pi4.setValue( so);
            pi4.setType(so.getClass());

            request.addProperty(pi4);

            Log.i("datos envio", "px, token, mac, so");
            try {
                transport.call(SOAP_ACTION, envelope);

                return envelope.getResponse().toString();
            } catch (IOException e) {
                Log.v("Error", "" + e.getMessage());
                return e.getMessage();
            } catch (XmlPullParserException e) {
                Log.v("Error", "" + e.getMessage());
                return e.getMessage();
            }
        }
        catch (Exception ex){
            Log.v("Error", "" + ex.getMessage());
            return ex.getMessage();
        }

    }

    @Override
    protected void onPostExecute(String result) {
        Log.e("onPostExecute", "" + result);

        // parseInt throws on anything non-numeric, such as a SOAP error message or a null result,
        // and the catch then shows the generic save error.
        try {
            // confirma si nu reseult es um id del px
            int idPd = Integer.parseInt(result);
            // si eel id es menor a un es porque no se guardo el px
            if (idPd < 1){
                // For example, "57" stores the token, while "0" or "-3" only logs and shows the
                // save-failed toast.
                Log.e("Error save px", result);
                Toast.makeText(this.context, "Error al guardar paciente", Toast.LENGTH_LONG).show();

            }
            else{

                SharedPreferences settings = this.context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // Saved under the exact key "token de ususario"; any reader must use the same
                // spelling.
                editor.putString("token de ususario", this.token);
                editor.commit();

            }

        }
        catch (Exception ex){
            Toast.makeText(this.context, "Error al guardar", Toast.LENGTH_LONG).show();
            Log.i("ERROR DE INTERNET", ex.getMessage());
        }
    }
}
