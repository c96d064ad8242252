/*
 * Background SOAP call that asks the web service whether a patient's page and chat are blocked,
 * then routes the app. doInBackground sends the first execute argument as px and returns either
 * the response text or an exception message. onPostExecute runs on the UI thread, parses that text
 * as JSON, and stores bloqueo_chat and page_enabled in the Preferences file. It then starts either
 * px_no_encontrado or MenuActivity and finishes the caller, which must be an Activity because it
 * is cast to one.
 */
package renromex.net.paginapaciente;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class ws_Bloqueado extends AsyncTask<String, Integer,String> {
    public static final String SOAP_ADDRESS = "https://www.clinic-service.example/epco/webService/ws_px_app.php";
    private static final String SOAP_ACTION = "um:server#userBloqueado";
    private static final String OPERATION_NAME = "userBloqueado";
    private static final String WSDL_TARGET_NAMESPACE = "userBloqueado";
    public String clave_ff = "";

    public final Context context;
    /**
     * Passed on to MenuActivity as the clave extra; the request itself uses the execute argument
     * instead.
     */
    private String clave;
    public ws_Bloqueado(Context context, String clave){this.context = context; this.clave = clave;}

    @Override
    protected String doInBackground(String... strings) {

        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        // The soap_address system property, when set, replaces the built-in endpoint.
        HttpTransportSE transport = new HttpTransportSE(System.getProperty("soap_address", SOAP_ADDRESS));

        PropertyInfo pi = new PropertyInfo();
        pi.setName("px");
        pi.setValue( strings[0]);
        // execute must receive a non-null first argument: getClass on null throws, and only
        // IOException and XmlPullParserException are caught here.
        pi.setType(strings[0].getClass());

        request.addProperty(pi);

        try {
            transport.call(SOAP_ACTION, envelope);

            return envelope.getResponse().toString();
        } catch (IOException e) {
            Log.v("Error", "" + e.getMessage());
            // On failure the exception message is returned as the result, so onPostExecute gets
            // non-JSON text or null, and its parse fails.
            return e.getMessage();
        } catch (XmlPullParserException e) {
            Log.v("Error", "" + e.getMessage());
            return e.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        Log.i("JSON RES", "" + result);
        // si la página está habilitada se carga la actividad menu
            try {
                // A parse failure or a missing key lands in the catch below, which only logs: no
                // preference is written and no screen is opened.
                JSONObject jObj = new JSONObject(result);

                String bloqueo_chat = jObj.getString("bloqueo_chat");
                String page_enabled = jObj.getString("page_enabled");

                SharedPreferences settings = this.context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();

                    editor.putString("bloqueo_chat", bloqueo_chat);
                    editor.putString("page_enabled", page_enabled);
                    editor.commit();

                // Only the exact string "0" blocks; any other value, including an empty one, opens
                // the menu.
                if (page_enabled.equals("0")){
                    Intent myIntent = new Intent();

                    myIntent.setClass(this.context, px_no_encontrado.class);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(myIntent);
                    ((Activity) this.context).finish();
                    Log.d("Expediente", "page_enabled += " +  page_enabled);
                }else{
                    Log.i("JSON RES", "Abrir Menu Activity");
                    Intent myIntent = new Intent();

                    myIntent.setClass(this.context, MenuActivity.class);
                    myIntent.putExtra("clave", clave);//Opcional parametros
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(myIntent);
                    ((Activity) this.context).finish();

                }
            }catch (Exception ex){
                Log.d("Error", "" + ex.getMessage());
            }
    }
}
