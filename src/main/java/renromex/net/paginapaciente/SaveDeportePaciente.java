/*
 * Records a patient activity on the server through two chained POST requests made with Volley.
 * get_id_empresa_px, the only public entry point, asks for the patient's data with m=get_px_data
 * and reads id_empresa from the JSON array reply. From its success callback it then calls
 * save_to_deportes, which posts the activity with m=registra_actividad. Both requests use the URL
 * from the acciones_url system property or its built-in default, a 20-second timeout, and a queue
 * of their own that stops after its request finishes. Failures only show a toast and log.
 */
package renromex.net.paginapaciente;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaveDeportePaciente extends AppCompatActivity {

    /**
     * Sets no layout and keeps no state; the methods below work only from the Context passed to
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Expects idempresa from the lookup in get_id_empresa_px; it is an empty string when that
     * lookup returned no rows. The other arguments are sent unchanged.
     */
    private void save_to_deportes(final String fecha, final String actividad, final String duracion,
                                  final String intensidad, String idempresa, final String actividad_id,
                                  final String id_nut, final String id_px, final String tipo, final Context context){
        // When the system property is set, it overrides the endpoint; otherwise the default
        // address is used.
        String url = System.getProperty("acciones_url", "https://www.portal-salud.example/epco/acciones.php?q=nutrienlace");

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //Volley Respuesta Posteo Formulario

                        Log.d("Respuesta registro:", response);
                        // The body is compared exactly, so "1" means saved and "0" means an insert
                        // error. Any other body, even "1" with a trailing newline, is only logged
                        // above.
                        if(response.equals("1")){
                            //Mensaje de éxito

                            Log.d("Resultadoe save_depo","Guardado");

                        }else if (response.equals("0")){
                            //Mensaje Error
                            Log.d("Resultadoe save_depo","Error de inserción");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Mensaje Errores Volley
                        String message = "";
                        // Only timeout and connection errors get a text; for other failures, such
                        // as server errors, the toast is shown with an empty message.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
                            message = "Error con la conexion al servidor";
                        }

                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        Log.d("Resultadoe Error",error.toString());
                    }
                }) {
            // Volley calls this when it builds the form body, reading the captured arguments.
            // Several keys are renamed: id_nut goes as id_usuario, id_px as id_paciente,
            // actividad_id as id_firebase and tipo as tipo_acti, while m chooses the server
            // action.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Declaramos el HashMap para almacenar los datos
                final Map<String, String> parametros = new HashMap<String, String>();

                parametros.put("id_usuario", id_nut);
                parametros.put("id_paciente", id_px);
                parametros.put("id_empresa", idempresa);
                parametros.put("fecha", fecha);
                parametros.put("actividad", actividad);
                parametros.put("duracion", duracion);
                parametros.put("intensidad", intensidad);
                parametros.put("tipo_acti", tipo);
                parametros.put("m", "registra_actividad");
                parametros.put("id_firebase", actividad_id);


                return parametros;
            }
        };

        // Each call creates and starts a new queue rather than sharing one; it is stopped once
        // its request is done.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        // The first try waits 20000 ms. With the default single retry and multiplier 1.0, the
        // retry waits 20000 + 20000 × 1.0 = 40000 ms, so an unreachable server fails after about
        // 60 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.addRequestEventListener((r, event) -> { if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) requestQueue.stop(); });
        requestQueue.add(stringRequest);
    }

    //get de id_empresa con id_paciente (id_px)
    public void get_id_empresa_px(final String fecha,  final String actividad, final String duracion,
                                  final String intensidad, final String actividad_id,
                                  final String id_nut, final String id_px, final String tipo, final Context context){
        String url = System.getProperty("acciones_url", "https://www.portal-salud.example/epco/acciones.php?q=nutrienlace");
        Log.d("Respuesta date", fecha);
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //Volley Respuesta Posteo Formulario

                        Log.d("Resultadoe Resp emp:", response);
                        // Any parse failure, including a missing id_empresa key, lands in the
                        // catch: a toast says Error and nothing is saved.
                        try {
                            JSONArray json_array = new JSONArray(response);
                            String id_emp = "";
                            // Each element overwrites id_emp, so the last row wins; for example,
                            // [{"id_empresa":"4"},{"id_empresa":"7"}] gives "7". An empty array
                            // leaves "" and the save still runs.
                            for (int i = 0; i < json_array.length(); i++){
                                JSONObject d = json_array.getJSONObject(i);
                                Log.d("Resultadoe id_empresa:", d.getString("id_empresa"));
                                id_emp = d.getString("id_empresa");
                            }

                            //metodo para guardar registro deporte
                            save_to_deportes(fecha, actividad,  duracion, intensidad,  id_emp,
                                    actividad_id, id_nut, id_px, tipo, context);
                        }catch (Exception e){
                            Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
                            Log.d("Resultadoe error:",e.toString());
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Mensaje Errores Volley
                        String message = "";
                        if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
                            message = "Error con la conexion al servidor";
                        }

                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        Log.d("Error",error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Declaramos el HashMap para almacenar los datos
                final Map<String, String> parametros = new HashMap<String, String>();

                // Only the patient id and the action selector are sent; the activity fields stay
                // local until the save.
                parametros.put("id_paciente", id_px);
                parametros.put("m", "get_px_data");


                return parametros;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(context);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The listener is registered before the request is added, so its REQUEST_FINISHED event
        // cannot be missed.
        requestQueue.addRequestEventListener((r, event) -> { if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) requestQueue.stop(); });
        requestQueue.add(stringRequest);
    }
}
