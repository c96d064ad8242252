package renromex.net.paginapaciente;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shows the athlete's profile and latest activity from Fitbit or Strava, chosen by the "app"
 * preference.
 */
public class ActividadesActivity extends AppCompatActivity {
    // Variables fuera del método onCreate para que sean accesibles desde los callbacks
    ImageView profile_picture;
    TextView name, name_activity;
    TextView distance;
    TextView calories;
    TextView moving_time;
    MetodosGenericos metodosGenericos = new MetodosGenericos();

    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mapbox must be initialised before setContentView inflates the layout that holds the
        // MapView.
        Mapbox.getInstance(getApplicationContext(), getString(R.string.mapbox_access_token));
        setContentView(R.layout.activity_actividades_deporte);
        profile_picture = findViewById(R.id.photo);
        name = findViewById(R.id.name);
        name_activity = findViewById(R.id.name_activity);
        distance = findViewById(R.id.distance);
        calories = findViewById(R.id.calories);
        moving_time = findViewById(R.id.moving_time);


        String short_token = getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("short_token", "");
        String expires_at = getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("expires_at", "");
        String refresh_token = getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("refresh_token", "");
         //Consultamos prooveedor de sesión
        String provider = getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("app", "");
        //Si ya existe un short_token y ha caducado, se renueva llamando al refresh_token endpoint

        if (!short_token.isEmpty() || !short_token.equals("")) {
            //Si la fecha actual supera la de expiración, hay que pedir el nuevo short token
            Long tsLong = Calendar.getInstance().getTimeInMillis();
            // expires_at is read as epoch milliseconds. parseLong throws NumberFormatException if
            // it is empty or not numeric.
            Long expires = Long.parseLong(expires_at);

            if(tsLong>expires){
                metodosGenericos.refresh_token(refresh_token, provider, getApplicationContext());
            }
        }

        mapView = findViewById(R.id.mapView);
        // The MapView gets the saved state, and it stays hidden until a Strava route is decoded.
        mapView.onCreate(savedInstanceState);
        mapView.setVisibility(View.GONE);

        //Conseguir el token de las preferencias
        short_token = getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("short_token", "");
        // The token is read again so that a value stored by the refresh is used if it has been
        // written by now.
        get_athlete_data(short_token);
    }

    private void get_athlete_data(String short_token){
        //Averiguar proovedor de sesión
        String provider = getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("app", "");

        // Only "fitbit" and "strava" load data. Any other value, including an empty preference,
        // leaves the screen unfilled.
        switch(provider){
            case "fitbit":

                // Consultamos info de fitbit atleta

                Retrofit fitbitData = new Retrofit.Builder()
                        .baseUrl(System.getProperty("fitbit_url", "https://api.fitbit.com/"))
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                //Instanciamos la interfaz
                AthleteFitData athleteFitData = fitbitData.create(AthleteFitData.class);

                // The same header is reused for the follow-up activity request.
                String authHeader = "Bearer " + short_token;
                Call<JsonObject> calljson = athleteFitData.getAthleteInfo(authHeader);

                calljson.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        Log.d("Resultadoe body", String.valueOf(response.body()));
                        //Obtenemos la información relevantes del atleta
                        JsonObject jsonObject = response.body();
                        // body() is null for an error answer (e.g. an expired token); the screen
                        // then stays unfilled.
                        if (jsonObject == null) {
                            return;
                        }
                        JsonObject user = jsonObject.getAsJsonObject("user");
                        // getAsString() gives the plain text, without the JSON quotes.
                        String displayName = user.get("displayName").getAsString();
                        String avatar = user.get("avatar640").toString().replace("\"","");
                        String fitbit_id = user.get("encodedId").getAsString();

                        Log.d("Resultadoe name", displayName);

                        //Modificamos las vistas con la información del perfil
                        Glide.with(getApplicationContext()).load(avatar).into(profile_picture);
                        name.setText(displayName);

                        //Llamamos a la función que averigua la ultima actividad registrada con fecha de hoy para opbtener la  que se registro hoy
                        get_last_fitbitActivitie_info(authHeader, fitbit_id);
                    }
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {

                    }
                });

                break;

            case "strava":
                // Consultamos la información del perfil del atleta para sacar el ID necesario para obtener las activdiades que ha registrado

                Retrofit athlete_data = new Retrofit.Builder()
                        .baseUrl(System.getProperty("strava_url", "https://www.strava.com/"))
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                //Instanciamos la interfaz
                AthleteService athleteService = athlete_data.create(AthleteService.class);

                // The same header is reused for both Strava activity requests.
                String finalAuthHeader = "Bearer " + short_token;
                Call<Athlete> call = athleteService.getAthlete(finalAuthHeader);

                call.enqueue(new Callback<Athlete>() {
                    @Override
                    public void onResponse(Call<Athlete> call, Response<Athlete> response) {
                        // An error answer has no body and leaves the screen unfilled.
                        if (response.body() == null) {
                            return;
                        }
                        //Obtenemos la información relevantes del atleta
                        Integer id = response.body().getId();
                        String firstname = response.body().getFirstname();
                        String lastname = response.body().getLastname();
                        String profilePicture = response.body().getProfile();

                        Log.d("Resultadoe body", String.valueOf(response.body().getId()));
                        Log.d("Resultadoe body", String.valueOf(response.body().getFirstname()));

                        //Modificamos las vistas con la información del perfil
                        Glide.with(getApplicationContext()).load(profilePicture).into(profile_picture);
                        name.setText(firstname + " " + lastname);

                        //Llamamos a la función que averigua la ultima actividad realizada para conseguir sus datos despues
                        get_athlete_activities(finalAuthHeader, id);
                    }

                    @Override
                    public void onFailure(Call<Athlete> call, Throwable t) {
                        Log.d("Resultadoe", "Fallo traer información del atleta :(");
                    }
                });
        }
    }
    private void get_last_fitbitActivitie_info(String authHeader, String fitbit_id){
        Retrofit fitbitData = new Retrofit.Builder()
                .baseUrl(System.getProperty("fitbit_url", "https://api.fitbit.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        //Instanciamos la interfaz
        ActivityFitData activityFitData = fitbitData.create(ActivityFitData.class);

        String date = metodosGenericos.sumarRestarDiasFecha();
        Call<JsonObject> calljson = activityFitData.getActivitieInfo(authHeader, fitbit_id, date, 0, "desc", 1);

        calljson.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d("Resultadoe body", String.valueOf(response.body()));

                //Declaramos las variable donde se va a guardar la info y alojamos que tipo de información estamos trabajando
                String activeDuration = "0", activityName = "", calories = "0", distance = "0";

                // Convertimos el Success en un JSONObject para la posibilidad de extraer sus datos
                JSONObject obj = null;
                try {
                    // String.valueOf turns the body back into JSON text. If parsing fails (no body
                    // gives "null"), nothing is shown.
                    obj = new JSONObject(String.valueOf(response.body()));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // Sacamos la lista de actividades
                JSONArray activitiesList = null;
                try {
                    activitiesList = obj.getJSONArray("activities");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // Obtenemos los items del array
                JSONObject objectActivitie = null;
                // Each pass overwrites the four values, so the last array item is the one shown.
                // An empty array leaves the defaults, giving "0 min" and "0.0 Km".
                for (int c = 0; c < activitiesList.length(); c++){
                    try {
                        objectActivitie = activitiesList.getJSONObject(c);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //  Extraemos los datos que nos interesan
                    try {
                        activeDuration = objectActivitie.getString("activeDuration");
                        activityName = objectActivitie.getString("activityName");
                        calories = objectActivitie.getString("calories");
                        distance = objectActivitie.getString("distance");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Convertimos el tiempo de milisegundos @ minutos
                Integer moving_time = Integer.parseInt(activeDuration)/60000;

                //Redondear la distancia a 2 decimales
                Float distance_km  = round(Float.parseFloat(distance), 2);

                //Modificamos la informacion de los TextView
                name_activity.setText("Nombre actividad: " + activityName);
                // The qualifier is needed because the local Strings distance and calories shadow
                // the fields. The duration in milliseconds becomes whole minutes, e.g. 1830000 /
                // 60000 = 30. Distance is rounded to 2 decimals, e.g. 5.267 -> 5.27.
                ActividadesActivity.this.distance.setText("Distancia: " + distance_km.toString() + " Km");
                ActividadesActivity.this.calories.setText("Calorias quemadas: " + calories + " cal");
                ActividadesActivity.this.moving_time.setText("Moving time: " + moving_time.toString() + " min");
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }

    private void get_athlete_activities(String authHeader, Integer id){
        Retrofit activities = new Retrofit.Builder()
                .baseUrl(System.getProperty("strava_url", "https://www.strava.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        //Instanciamos la interfaz
        ActivitiesService activitiesService = activities.create(ActivitiesService.class);

        Call<List<Activities>> call = activitiesService.getActivities(authHeader, id, "true");

        call.enqueue(new Callback<List<Activities>>() {
            @Override
            public void onResponse(Call<List<Activities>> call, Response<List<Activities>> response) {

                //Obtenemos la información relevantes de actividades
                List<Activities> activitiesList = response.body();
                // The first list item is taken as the latest activity. With no list (an error
                // answer) or an empty one there is nothing to show.
                if (activitiesList == null || activitiesList.isEmpty()) {
                    return;
                }
                String activitie_id = activitiesList.get(0).getId();


                Log.d("Resultadoe body", String.valueOf(activitiesList.get(0).getId()));

                //Llamamos a post peticion para conseguir la ultima actividad registrada
                get_athlete_activitie_info(authHeader, activitie_id);
            }

            @Override
            public void onFailure(Call<List<Activities>> call, Throwable t) {
                Log.d("Resultadoe", "Fallo traer información de actividades :(");
            }
        });

    }
    private void get_athlete_activitie_info(String authHeader, String id_activity){

        SpecificActivitieService specificActivitie = new Retrofit.Builder()
                .baseUrl(System.getProperty("strava_url", "https://www.strava.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(SpecificActivitieService.class);

        Call<JsonObject> call = specificActivitie.getActivitieInfo(authHeader, id_activity, "true");

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() == null) {
                    return;
                }
                // getAsString() gives the name without its JSON quotes; String.valueOf gives the
                // other values' JSON text, so a missing key becomes "null".
                String name = response.body().get("name").getAsString();
                String distance  = String.valueOf(response.body().get("distance"));
                String calories = String.valueOf(response.body().get("calories"));
                String moving_time = String.valueOf(response.body().get("moving_time"));

                // Seconds become whole minutes, e.g. 1859 / 60 = 30. parseInt throws if the value
                // is "null" or has a decimal part.
                Integer movingTime = Integer.parseInt(moving_time)/60;

                //Redondear a 2 digitos
                Float distance_km = round(Float.parseFloat(distance)/1000, 2); //La distancia viene en metros -> km

                //Modificamos la informacion de los TextView
                name_activity.setText("Nombre actividad: " + name);
                // Fields are qualified because the locals shadow them. Metres become kilometres,
                // e.g. 5267.3 / 1000 = 5.2673 -> 5.27.
                ActividadesActivity.this.distance.setText("Distancia: " + distance_km.toString() + " Km");
                ActividadesActivity.this.calories.setText("Calorias quemadas: " + calories + " Kcal");
                ActividadesActivity.this.moving_time.setText("Moving time: " + movingTime.toString() + " min");

                //Consigo el polyline del mapa para pintar las coordenadas en el mapa
                JsonObject map  = response.body().getAsJsonObject("map");
                // toString keeps the JSON quoting and escaping. The replace that follows restores
                // single backslashes and strips the quotes, so the encoded polyline can be
                // decoded.
                String polyline_json  = map.get("summary_polyline").toString();

                Log.d("Resultadoe Map", map.toString());

                //Hacemos un replace para quitar los \ y las " que sobran
                polyline_json = polyline_json.replace("\\\\", "\\").replace("\"","");
                Log.d("Resultadoe polylinea", polyline_json);

                //Decoficamos el Polyline para sacar el path con las cordenadas
                List<Point> path = PolylineUtils.decode(polyline_json, 5);
                // An activity with no route (indoor or entered by hand) keeps the map hidden.
                if (path.isEmpty()) {
                    return;
                }
                // Precision 5 means five decimal places per coordinate. The simplified path is
                // only drawn. The camera uses the first point of the full path.
                List<Point> after_path = PolylineUtils.simplify(path, 0.0001);
                // Point coordinates are ordered longitude, then latitude.
                Double porigen_long = path.get(0).coordinates().get(0);
                Double porigen_lat = path.get(0).coordinates().get(1);

                Log.d("Resultadoe path", String.valueOf(path));

                //Hacemos visible el mapa
                mapView.setVisibility(View.VISIBLE);

                //Pintamos el recorrido realizado por el atleta en el mapa

                mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(@NonNull MapboxMap mapboxMap) {

                        // The source and layer are added inside onStyleLoaded because a style must
                        // be loaded before they can be added. The layer finds its source by the id
                        // "line-source".
                        mapboxMap.setStyle("mapbox://styles/mapbox/outdoors-v11",
                                // Se coloca la cámara en el punto de origen del recorrido
                                new Style.OnStyleLoaded(){
                                    @Override
                                    public void onStyleLoaded(@NonNull Style style){
                                        Log.d("Resultadoe", "onStyleLoaded: ");
                                        // LatLng takes latitude first, the reverse of Point. The
                                        // camera moves to zoom 20 over 1000 ms.
                                        CameraPosition position = new CameraPosition.Builder()
                                                .target(new LatLng(porigen_lat, porigen_long))
                                                .zoom(20)
                                                .tilt(20)
                                                .build();

                                        mapboxMap.animateCamera(CameraUpdateFactory
                                                .newCameraPosition(position), 1000);

                                        //Indicamos el geoJson y la capa para pintar el path de lo realizado por el atleta en el mapa por medio de lineLayers
                                        style.addSource(new GeoJsonSource("line-source",
                                                FeatureCollection.fromFeatures(new Feature[] {
                                                        Feature.fromGeometry(LineString.fromLngLats(after_path)) })));

                                        style.addLayer(new LineLayer("linelayer", "line-source")
                                                .withProperties(PropertyFactory.lineWidth(3f), PropertyFactory.lineColor(Color.parseColor("#f15103"))) );
                                    }});
                    }
                });
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }
    // The MapView follows the screen's life cycle.
    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Float.toString gives BigDecimal the short decimal text rather than the binary value, and
     * HALF_UP rounds, e.g. 2.345 -> 2.35. NaN or infinity makes BigDecimal throw
     * NumberFormatException.
     */
    public static float round(float d, int decimal) {
        // BigDecimal evita los errores de redondeo de float
        return new BigDecimal(Float.toString(d)).setScale(decimal, BigDecimal.ROUND_HALF_UP).floatValue();
    }

}
