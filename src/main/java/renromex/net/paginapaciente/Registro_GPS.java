/*
 * Records a GPS activity session on a Mapbox map screen: the user picks an activity type, a
 * foreground LocationService is started, and a Chronometer plus a self-restarting CountDownTimer
 * show elapsed time, distance and GPS accuracy. Session state lives in the "Preferences"
 * SharedPreferences file so it survives the screen being recreated. Keys such as running_act,
 * chronometerBase, act and gps_time are written here, while path, distancia_total,
 * desnivel_positivo, promedio_gps and gps_accuracy are only read here or reset by reset_values.
 * Pausing stores the elapsed offset and, through getMapAsync and onMapReady, draws the recorded
 * polyline. Stopping asks for a 0–9 effort rating and then calls save(), which writes to Firebase
 * Realtime Database and posts a "mapa" chat message. When offline, save() parks the record in
 * preferences until the ".info/connected" listener sees a connection and sincroniza_actividad
 * uploads it.
 */
package renromex.net.paginapaciente;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is its own OnMapReadyCallback. getMapAsync(this) is called from onCreate, from
 * muestraRutaPause and after a permission grant, and each call runs onMapReady again, which either
 * draws the stored route or shows the live location puck.
 */
public class Registro_GPS extends AppCompatActivity implements OnMapReadyCallback{

    Button btnStart, btnStop, btnPause, btnActividad;
    String actividad, id_nut, id_px, name_px, name_nut, nombre_dispositivo;
    /**
     * Loaded from the distancia_total preference in save(), which divides it by 1000 to get the
     * distancia value it sends, so the stored figure is treated as metres.
     */
    float distanciaTotal = 0;
    float desnivel_positivo = 0F;
    /**
     * Milliseconds the chronometer had counted when Pause was pressed. It is used to rebuild the
     * chronometer base on resume, and reset_values sets it back to 0.
     */
    private long pauseOffset;
    String saveCurrentTime, saveCurrentDate;
    /**
     * True while the chronometer is counting. The Pause handler only acts when it is true, so a
     * second Pause press does nothing.
     */
    private boolean running;
    Intent intent;
    DatabaseReference myRef;
    Chronometer simpleChronometer;
    SeekBar simpleSeekBar;
    LocationComponent locationComponent;
    TextView distancia, txt_actividad, desnivelPositive, gpsStatus;
    SharedPreferences.Editor editor;
    private MapboxMap mapboxMap;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    private MapView mapView;
    RelativeLayout rlAct;
    ImageView imageViewBg;
    /**
     * feeling holds the seek bar rating (0–9) chosen when the activity ends. red_movil becomes 1
     * when the active network at a fresh start is cellular; nothing in this class sets it back to
     * 0.
     */
    int feeling = 0, red_movil;
    /**
     * pausado is true once a session has started (set by startActivity and Pause) and false after
     * finaliza_actividad; it decides whether Start opens the type dialog or resumes. una_sola_vez
     * stops onMapReady from restoring a stored session more than once.
     */
    private boolean pausado = false, una_sola_vez = false;
    /**
     * The current 20-second countdown. startTimer replaces it on every restart, so cancelTimer
     * always reaches the live instance.
     */
    CountDownTimer timer;
    /** The ".info/connected" listener, removed in onDestroy. */
    ValueEventListener conexionListener;
    /**
     * Battery percentage captured only when a new session starts; it becomes the last field of the
     * dispositivo string sent with the record.
     */
    float batteryPct = 0;
    /**
     * Set to 1 by isPowerSaveModeHuaweiXiaomiNormal when a power saving mode is detected; sent as
     * the second field of dispositivo.
     */
    int ahorro = 0;


    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mapbox must be initialised with the access token before setContentView inflates the
        // MapView.
        Mapbox.getInstance(getApplicationContext(), getString(R.string.mapbox_access_token));
        setContentView(R.layout.activity_registro_gps);

        btnStart = findViewById(R.id.start);
        btnStop = findViewById(R.id.end);
        btnPause = findViewById(R.id.pause);
        btnActividad = findViewById(R.id.activ);
        rlAct = findViewById(R.id.header);
        distancia = findViewById(R.id.distancia);
        txt_actividad = findViewById(R.id.actividad);
        desnivelPositive = findViewById(R.id.desnivelPositive);
        simpleChronometer = findViewById(R.id.simpleChronometer);
        imageViewBg = findViewById(R.id.imageViewBg);
        gpsStatus = findViewById(R.id.gpsStatus);
        imageViewBg.setVisibility(View.GONE);
        txt_actividad.setVisibility(View.GONE);
        // Registers the connection listener first, so the "conectado" preference is being kept
        // current by the time save() reads it.
        verifica_internet();

        SharedPreferences preferences = this.getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE);
        id_px = preferences.getString("id_paciente","");
        id_nut = preferences.getString("id_nutriologo", "");
        name_px = preferences.getString("px_name", "");
        name_nut = preferences.getString("nut_name", "");
        myRef = FirebaseDatabase.getInstance().getReference();
        mapView = findViewById(R.id.mapView);
        // MapView needs every activity lifecycle call forwarded to it; the onStart through
        // onLowMemory overrides below do the rest.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        Log.d("Resultadoe inicio:", "Inicio");
        // pinta_ruta starts false so that the first onMapReady shows the live location rather than
        // a stored route.
        editor  = this.getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).edit();
        editor.putString("app_nutri", "nutrienlace");
        editor.putBoolean("pinta_ruta", false);
        editor.commit();

        // If neither fine nor coarse location is granted, only fine is requested and the method
        // returns. ContinuarCarga then runs from onRequestPermissionsResult once the user grants
        // it.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            return;
        }else{
            ContinuarCarga();
        }
    }

    /**
     * Wires the four buttons, checks that a location provider is on and caches the device name. It
     * runs either from onCreate or after the location permission is granted.
     */
    public void ContinuarCarga(){

        // Verifica si el modo de ahorro de energía del dispositivo está activado
       isPowerSaveModeHuaweiXiaomiNormal();

        intent = new Intent(getApplicationContext(), LocationService.class);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "pausa" preference is true while recording and false while paused.
                running = true;
                editor.putBoolean("pausa", true);
                editor.commit();
                Log.d("Pausado:", String.valueOf(pausado));
                // With no session in progress the values are cleared and the type dialog is shown;
                // otherwise this press resumes a paused session.
                if (!pausado) {
                    // Clears the on-screen and stored distance, elevation and path before a new
                    // session. It uses mapboxMap, so it relies on onMapReady having run.
                    reset_values();
                    Log.d("Pausado 2:", "Aquiii");
                    View dialogView = getLayoutInflater().inflate(R.layout.select_activity_dialog, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(Registro_GPS.this);
                    LinearLayout lay_senderismo = dialogView.findViewById(R.id.lay_senderismo);
                    LinearLayout lay_caminata = dialogView.findViewById(R.id.lay_caminata);
                    LinearLayout lay_ciclismo = dialogView.findViewById(R.id.lay_ciclismo);
                    LinearLayout lay_mountain = dialogView.findViewById(R.id.lay_mountain);
                    LinearLayout lay_correr = dialogView.findViewById(R.id.lay_correr);

                    builder.setTitle(Html.fromHtml("<font color='#FF7F27'>Tipo de actividad:</font>"));
                    builder.setView(dialogView);
                    builder.setCancelable(true);
                    AlertDialog alertdialog = builder.create();

                    lay_senderismo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            actividad = "Senderismo";
                            imageViewBg.setImageResource(R.drawable.senderismo_bg);
                            alertdialog.dismiss();
                            // Each activity type stores its own GPS update interval in
                            // milliseconds: 5000 for hiking and walking, 2000 for both cycling
                            // types and 4000 for running. save() sends this value with the record.
                            editor.putInt("gps_time", 5000);
                            editor.commit();
                            // This is the private no-argument startActivity of this class, not the
                            // framework startActivity(Intent).
                            startActivity();
                        }
                    });
                    lay_caminata.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            actividad = "Caminata";
                            imageViewBg.setImageResource(R.drawable.caminata_bg);
                            alertdialog.dismiss();
                            editor.putInt("gps_time", 5000);
                            editor.commit();
                            startActivity();

                        }
                    });

                    lay_ciclismo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            actividad = "Ciclismo";
                            imageViewBg.setImageResource(R.drawable.ciclismo_bg);
                            alertdialog.dismiss();
                            editor.putInt("gps_time", 2000);
                            editor.commit();
                            startActivity();
                        }
                    });

                    lay_mountain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            actividad = "Ciclismo de montaña";
                            imageViewBg.setImageResource(R.drawable.montain_bg);
                            alertdialog.dismiss();
                            editor.putInt("gps_time", 2000);
                            editor.commit();
                            startActivity();
                        }
                    });

                    lay_correr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            actividad = "Correr";
                            imageViewBg.setImageResource(R.drawable.correr_bg);
                            alertdialog.dismiss();
                            editor.putInt("gps_time", 4000);
                            editor.commit();
                            startActivity();
                        }
                    });
                    alertdialog.show();
                }else{
                    Log.d("Pausado 3:", String.valueOf(pausado));
                    btnStart.setVisibility(View.GONE);
                    btnStop.setVisibility(View.GONE);
                    btnActividad.setVisibility(View.GONE);
                    btnPause.setVisibility(View.VISIBLE);
                    // Resuming shifts the base so the display continues from the paused time. For
                    // example, if pauseOffset is 60000 and elapsedRealtime is 100000, the new base
                    // is 40000 and the chronometer shows 01:00 again.
                    simpleChronometer.setBase(SystemClock.elapsedRealtime() -  pauseOffset);
                    simpleChronometer.start();
                    // While recording, the map is hidden behind the activity background image and
                    // label.
                    mapView.setVisibility(View.GONE);
                    imageViewBg.setVisibility(View.VISIBLE);
                    txt_actividad.setVisibility(View.VISIBLE);
                }
            }
        });
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These two flags are set even when running is false, so onMapReady will not
                // restore the stored session after a Pause press.
                pausado = true;
                una_sola_vez = true;
                if (running) {
                    simpleChronometer.stop();
                    Log.d("Resultadoe btn_pause:", "onClick: Pause");
                    editor.putBoolean("pausa", false);
                    editor.commit();
                    // Elapsed milliseconds at the moment of pausing. For example, a base of 1000
                    // paused at elapsedRealtime 61000 gives an offset of 60000.
                    pauseOffset = SystemClock.elapsedRealtime() -  simpleChronometer.getBase();
                    running = false;

                    // Shows the current type's icon on the activity button, which only becomes
                    // visible while paused. An unknown value leaves the icon as it was.
                    if(actividad.equals("Senderismo")){
                        btnActividad.setBackgroundResource(R.drawable.senderismo);
                    }else if(actividad.equals("Caminata")){
                        btnActividad.setBackgroundResource(R.drawable.walking);
                    }else if(actividad.equals("Ciclismo")){
                        btnActividad.setBackgroundResource(R.drawable.cycling);
                    }else if(actividad.equals("Ciclismo de montaña")){
                        btnActividad.setBackgroundResource(R.drawable.mountain);
                    }else if(actividad.equals("Correr")){
                        btnActividad.setBackgroundResource(R.drawable.running);
                    }
                    btnStart.setVisibility(View.VISIBLE);
                    btnStop.setVisibility(View.VISIBLE);
                    btnActividad.setVisibility(View.VISIBLE);
                    btnPause.setVisibility(View.GONE);
                    // Sets pinta_ruta and re-runs onMapReady so the route recorded so far is drawn
                    // on the map.
                    muestraRutaPause();
                }
            }
        });

        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                simpleChronometer.stop();
                running = false;
                // Opens the rating dialog and ends the service and timer; the record itself is
                // saved later, from that dialog.
                finaliza_actividad();
            }
        });

        // Only reachable while paused, when the button is visible. It changes the activity type
        // mid-session by updating the icon, background, label and the stored gps_time, without
        // restarting the chronometer.
        btnActividad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                View dialogView = getLayoutInflater().inflate(R.layout.select_activity_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Registro_GPS.this);
                LinearLayout lay_senderismo = dialogView.findViewById(R.id.lay_senderismo);
                LinearLayout lay_caminata = dialogView.findViewById(R.id.lay_caminata);
                LinearLayout lay_ciclismo = dialogView.findViewById(R.id.lay_ciclismo);
                LinearLayout lay_mountain = dialogView.findViewById(R.id.lay_mountain);
                LinearLayout lay_correr = dialogView.findViewById(R.id.lay_correr);

                builder.setTitle(Html.fromHtml("<font color='#FF7F27'>Tipo de actividad:</font>"));
                builder.setView(dialogView);
                builder.setCancelable(true);
                AlertDialog alertdialog = builder.create();

                lay_senderismo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actividad = "Senderismo";
                        btnActividad.setBackgroundResource(R.drawable.senderismo);
                        imageViewBg.setImageResource(R.drawable.senderismo_bg);
                        txt_actividad.setText(actividad);
                        editor.putInt("gps_time", 5000);
                        editor.commit();
                        alertdialog.dismiss();
                    }
                });
                lay_caminata.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actividad = "Caminata";
                        btnActividad.setBackgroundResource(R.drawable.walking);
                        imageViewBg.setImageResource(R.drawable.caminata_bg);
                        txt_actividad.setText(actividad);
                        editor.putInt("gps_time", 5000);
                        editor.commit();
                        alertdialog.dismiss();
                    }
                });

                lay_ciclismo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actividad = "Ciclismo";
                        btnActividad.setBackgroundResource(R.drawable.cycling);
                        imageViewBg.setImageResource(R.drawable.ciclismo_bg);
                        txt_actividad.setText(actividad);
                        editor.putInt("gps_time", 2000);
                        editor.commit();
                        alertdialog.dismiss();
                    }
                });

                lay_mountain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actividad = "Ciclismo de montaña";
                        btnActividad.setBackgroundResource(R.drawable.mountain);
                        imageViewBg.setImageResource(R.drawable.montain_bg);
                        txt_actividad.setText(actividad);
                        editor.putInt("gps_time", 2000);
                        editor.commit();
                        alertdialog.dismiss();
                    }
                });

                lay_correr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actividad = "Correr";
                        btnActividad.setBackgroundResource(R.drawable.running);
                        imageViewBg.setImageResource(R.drawable.correr_bg);
                        txt_actividad.setText(actividad);
                        editor.putInt("gps_time", 4000);
                        editor.commit();
                        alertdialog.dismiss();
                    }
                });

                alertdialog.show();

            }
        });

        // Shows the location settings prompt if neither the GPS nor the network provider is
        // enabled.
        checkLocation();
        // Cached once here for the dispositivo string built in save().
        nombre_dispositivo = obtenerNombreDeDispositivo();
    }

    /**
     * Lets the user pick a GPS update interval of 1–5 seconds and stores it in gps_time in
     * milliseconds.
     */
    private void gps_time(){
        View view = getLayoutInflater().inflate(R.layout.gps_time_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(Registro_GPS.this);
        NumberPicker numberPicker = view.findViewById(R.id.frecuencia);
        // A one-element array so the anonymous listener can write to it. Until the picker value
        // changes, it keeps its initial 1.
        final Integer[] frecuencia = {1};
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(5);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldval, int newVal) {
                // Converts the picked seconds to milliseconds; for example, picking 3 stores 3000.
                frecuencia[0] = numberPicker.getValue() * 1000;
            }
        });
        builder.setTitle("Frecuencia de actualización GPS:")
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogo, int id) {
                        editor  = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).edit();
                        editor.putInt("gps_time", frecuencia[0]);
                        editor.commit();
                    }
                });
        builder.setView(view);
        builder.setCancelable(false);
        AlertDialog alertdialog = builder.create();
        alertdialog.show();
    }

    /**
     * Starts or restores a session. If running_act says a session is still recorded, it restores
     * the chronometer base and type from preferences. Otherwise it captures battery and network
     * details, starts counting from now and starts the foreground location service. In both cases
     * it then persists the base and type, and starts the refresh timer.
     */
    private void startActivity(){
            btnStart.setVisibility(View.GONE);
            btnStop.setVisibility(View.GONE);
            btnActividad.setVisibility(View.GONE);
            btnPause.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), "Comenzó la actividad", Toast.LENGTH_SHORT).show();
            // Identificar si hay actividaes en pausa
            boolean activity_state = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getBoolean("running_act", false);
            long timeState;
            if(activity_state){
                Log.d("Cronometro", "entro condicion");
                // The stored base is an elapsedRealtime value, so the restored chronometer
                // includes the time the screen was gone.
                timeState = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getLong("chronometerBase", 0);
                actividad = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getString("act", "");
                simpleChronometer.setBase(timeState);
                simpleChronometer.start();
                txt_actividad.setText(actividad);
                // Walking is the default look; the switch overrides it for a known type, and any
                // other stored string keeps the walking images.
                btnActividad.setBackgroundResource(R.drawable.walking);
                imageViewBg.setImageResource(R.drawable.caminata_bg);

                switch (actividad){
                    case "Ciclismo": btnActividad.setBackgroundResource(R.drawable.cycling); imageViewBg.setImageResource(R.drawable.ciclismo_bg);
                        break;
                    case "Senderismo":btnActividad.setBackgroundResource(R.drawable.senderismo); imageViewBg.setImageResource(R.drawable.senderismo_bg);
                        break;
                    case "Ciclismo de montaña":btnActividad.setBackgroundResource(R.drawable.mountain); imageViewBg.setImageResource(R.drawable.montain_bg);
                        break;
                    case "Caminata":btnActividad.setBackgroundResource(R.drawable.walking); imageViewBg.setImageResource(R.drawable.caminata_bg);
                        break;
                    case "Correr":btnActividad.setBackgroundResource(R.drawable.running); imageViewBg.setImageResource(R.drawable.correr_bg);
                        break;
                }
            }else{
                IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent
                // without registering anything.
                Intent batteryStatus = getApplicationContext().registerReceiver(null, iFilter);

                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                // Level scaled to a percentage; for example, level 45 with scale 100 gives 45.0.
                batteryPct = level * 100 / (float)scale;

                ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                // From API 23 the active network's transports are checked. Older versions query
                // the mobile network info directly. Both set red_movil only when cellular is in
                // use.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                    if (capabilities != null) {
                        boolean hasCellularConnection = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                        Log.d("Dispositivo red:", String.valueOf(hasCellularConnection));
                        if(hasCellularConnection){
                            red_movil = 1;
                        }
                    }
                }else if (connectivityManager != null) {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (networkInfo != null) {
                        boolean isConnected = networkInfo.isConnected();
                        Log.d("Dispositivo red:", String.valueOf(isConnected));
                        if(isConnected){
                            red_movil = 1;
                        }
                    }
                }

                Log.d("Cronometro", "no entro condicion");
                // A fresh session counts from now.
                timeState = SystemClock.elapsedRealtime();
                txt_actividad.setText(actividad);
                simpleChronometer.setBase(timeState);
                simpleChronometer.start();
                // The location service is started only for a new session; the restore branch does
                // not start it here.
                ContextCompat.startForegroundService(this.getApplicationContext(), intent);
            }

            // Marks that a session exists, so the next Start press resumes instead of opening the
            // type dialog.
            pausado = true;
            Log.d("Pausado start", String.valueOf(true));

            // Persisting the base, type and running flag lets onMapReady and onStart pick the
            // session up after the screen is recreated.
            editor = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).edit();
            editor.putLong("chronometerBase", timeState);
            editor.putString("act", actividad);
            editor.putBoolean("running_act", true);
            editor.commit();

            // Begins the once-per-second refresh of the distance and accuracy labels.
            startTimer();
            imageViewBg.setVisibility(View.VISIBLE);
            txt_actividad.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);
    }

    /**
     * Asks onMapReady to draw the stored path by setting pinta_ruta before requesting the map
     * again.
     */
    private void muestraRutaPause(){
        editor = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).edit();
        editor.putBoolean("pinta_ruta", true);
        editor.commit();
        Log.d("Resultadoe muestra_rut:", "onClick: Pause");
        mapView.getMapAsync(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // ContinuarCarga wires the buttons before Start is enabled, and getMapAsync
                    // runs onMapReady again now that location access is allowed.
                    ContinuarCarga();
                    btnStart.setEnabled(true);
                    mapView.getMapAsync(this);

                } else {
                    // Without the permission Start stays disabled, so no session can begin.
                    btnStart.setEnabled(false);
                    Toast.makeText(getApplicationContext(), "Falta el permiso de ubicación", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Ends the session: it restores the idle buttons, shows the effort rating dialog and then
     * immediately stops the service and timer and clears running_act. show() does not block, so
     * all of this teardown happens before the user answers the dialog.
     */
    private void finaliza_actividad(){
        btnStop.setVisibility(View.GONE);
        btnActividad.setVisibility(View.GONE);
        btnStart.setVisibility(View.VISIBLE);

        View dialogView = getLayoutInflater().inflate(R.layout.felling_alert_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(Registro_GPS.this);
        final TextView dificultad = dialogView.findViewById(R.id.dificult);
        simpleSeekBar = dialogView.findViewById(R.id.simpleSeekBar);
        simpleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Latest seek bar value, kept so the label can be set when the user lifts their
            // finger.
            int progressChangedValue = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // updated continuously as the user slides the thumb
                progressChangedValue = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // called when the user first touches the SeekBar
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The label changes only when dragging ends: 0–2 is Fácil, 3–5 Moderado, 6–8
                // Difícil and 9 Esfuerzo Máximo. The stored rating is read from the seek bar at
                // Aceptar, not from this label.
                if(progressChangedValue >= 0 && progressChangedValue <= 2){
                    dificultad.setText("Fácil");
                }else if(progressChangedValue >= 3 && progressChangedValue <= 5){
                    dificultad.setText("Moderado");
                }else if(progressChangedValue >= 6 && progressChangedValue <= 8){
                    dificultad.setText("Difícil");
                }else if(progressChangedValue == 9){
                    dificultad.setText("Esfuerzo Máximo");
                }
                // called after the user finishes moving the SeekBar
            }
        });

        builder.setTitle("¿Cómo se sintió esta actividad?")
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogo, int id) {
                        Integer progress_feeling = simpleSeekBar.getProgress();
                        Log.d("Resultadoe progress", String.valueOf(progress_feeling));
                        feeling = progress_feeling;
                        // The chronometer text is either "MM:SS" or "H:MM:SS". Two parts take the
                        // minutes directly, so "12:34" gives 12. Three parts give
                        // hours×60+minutes, so "1:05:30" gives 65.
                        String[] time = String.valueOf(simpleChronometer.getText()).split(":");
                        Integer time_min = 0;
                        if(time.length == 2){
                            time_min = Integer.valueOf(time[0]);
                        }else{
                            Integer min = Integer.valueOf(time[0]);
                            Integer seg = Integer.valueOf(time[1]);
                            time_min = min*60+seg;
                        }
                        // Sessions shorter than 5 minutes ask for confirmation before saving;
                        // longer ones are saved at once.
                        if(time_min < 5){show_alert_save();}else{save();}
                    }
                });
        builder.setView(dialogView);
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();

        // These lines run right after the dialog is shown, before the user answers it.
        Toast.makeText(getApplicationContext(), "Finalizó la actividad", Toast.LENGTH_SHORT).show();
        stopService(intent);
        cancelTimer();
        // Clearing pausado makes the next Start press begin a new session with the type dialog.
        pausado = false;
        editor = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).edit();
        editor.putBoolean("running_act", false);
        editor.commit();
    }

    /**
     * Mirrors the Firebase connection state into the "conectado" preference and uploads a pending
     * offline record once a connection appears.
     */
    private void verifica_internet(){
        // This local editor is captured by the listener, separate from the shared editor field.
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).edit();
        DatabaseReference connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        conexionListener = connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // ".info/connected" is the Firebase Realtime Database path reporting whether this
                // client is connected; the listener fires with its current value and again on
                // every change.
                boolean connected = snapshot.getValue(Boolean.class);
                if (connected) {
                    editor.putBoolean("conectado", true);
                    editor.commit();
                    Boolean sincronizar = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getBoolean("sincronizar", false);
                    // sincronizar is set by an offline save(), so a record saved without a
                    // connection is uploaded the next time the client connects.
                    if(sincronizar){
                        sincroniza_actividad();
                    }
                } else {
                    editor.putBoolean("conectado", false);
                    editor.commit();
                    Log.d("Resultadoe conexion", "not connected");
                }
            }
            @Override
            public void onCancelled(DatabaseError error) {}
        });
    }

    /**
     * Confirmation for short sessions. The message warns about the delayed upload when "conectado"
     * is false. Si saves, and No discards the values through reset_values.
     */
    private void show_alert_save(){
        String mensaje;
        Boolean connected = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getBoolean("conectado", false);
        if(!connected){
            mensaje = "Esta actividad fue realizada sin conexión a internet, se guardará una vez exista conexión, ¿Desea guardar la actividad?";
        }else{
            mensaje = "¿Desea guardar la actividad realizada?";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(Registro_GPS.this);
        builder.setMessage(mensaje);

        builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogo, int id) {
                save();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogo, int id) {
                reset_values();
            }
        });

        AlertDialog dialog = builder.create();
        // Dialog buttons exist only once the dialog is shown, so their colours are set in the show
        // listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener(){
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.green));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.red));
            }
        });
        dialog.show();
    }

    /**
     * Returns the screen and stored counters to an empty session. It zeroes the labels and
     * preferences, marks the path as "vacio" (which onMapReady treats as no route), restarts the
     * chronometer base, hides the drawn route layer, re-enables the location puck and shows the
     * map again.
     */
    private void reset_values(){
        desnivelPositive.setText("0 m");
        distancia.setText("0 km");
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).edit();
        editor.putString("path", "vacio");
        editor.putFloat("desnivel_positivo", 0F);
        editor.putFloat("distancia_total", 0F);
        editor.commit();

        // Zeroes the chronometer display and the pause offset, so a later resume cannot add time
        // from the previous session.
        simpleChronometer.setBase(SystemClock.elapsedRealtime());
        pauseOffset = 0;

        // getStyle calls back with the current style. The "linelayer" layer exists only after
        // onMapReady has drawn a route, hence the null check.
        mapboxMap.getStyle(new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                Layer layer = style.getLayer("linelayer");
                if (layer != null) {
                    // The route layer is hidden whether or not an earlier reset hid it.
                    if ("visible".equals(layer.getVisibility().getValue())) {
                        Log.d("Resultadoe layerClear", "Limpia");
                        layer.setProperties(PropertyFactory.visibility(Property.NONE));
                    } else {
                        Log.d("Resultadoe layerClear", "No Limpia");
                        layer.setProperties(PropertyFactory.visibility(Property.NONE));
                    }
                }
            }
        });

        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }else{
            // The puck is re-enabled unless detener_procesos is set. locationComponent is assigned
            // in enableLocationComponent.
            boolean localizacion = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getBoolean("detener_procesos", false);
            if(!localizacion){locationComponent.setLocationComponentEnabled(true);}

        }

        txt_actividad.setVisibility(View.GONE);
        imageViewBg.setVisibility(View.GONE);
        gpsStatus.setText("");
        mapView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the activity record from the chronometer text, the stored distance and elevation, the
     * date and device details. With a connection it pushes the record and sends a chat message.
     * Without one it stores the record under flat preference keys for sincroniza_actividad. Either
     * way it ends with reset_values.
     */
    private void save(){
        String tiempo="";
        String path;
        desnivel_positivo = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getFloat("desnivel_positivo", 0);
        distanciaTotal = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getFloat("distancia_total", 0);
        Integer gps_time = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getInt("gps_time", 0);
        desnivelPositive.setText(String.valueOf(desnivel_positivo) + " m");
        float promedio_gps = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getFloat("promedio_gps", 0);
        // Pipe-joined device details: name, power save flag, cellular flag and battery percentage,
        // for example "Acme X1|0|1|45.0".
        String dispositivo = nombre_dispositivo + "|" + ahorro + "|" + red_movil + "|" + batteryPct;

        // Distancia en km con dos decimales
        float distancia_km = round(round(distanciaTotal, 2)/1000, 2);
        promedio_gps = round(promedio_gps, 0);
        // Same parsing as in finaliza_actividad. "12:34" becomes "12.34", and "1:05:30" becomes
        // "65" (hours×60+minutes).
        String[] time = String.valueOf(simpleChronometer.getText()).split(":");
        if(time.length == 2){
            tiempo = time[0]+"."+time[1];
        }else{
            Integer min = Integer.valueOf(time[0]);
            Integer seg = Integer.valueOf(time[1]);
            Integer hseg = min*60+seg;
            tiempo = hseg.toString();
        }

        String calorias = "0";
        Locale spanishLocale = new Locale("es", "ES");
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat currentDate = new SimpleDateFormat("yyyy-MM-dd", spanishLocale);
        String fecha = currentDate.format(calendar.getTime());
        // A 12-hour time with an AM/PM marker, appended to the "yyyy-MM-dd" date to form the fecha
        // field.
        SimpleDateFormat currentTime = new SimpleDateFormat("hh:mm a");
        String hora = currentTime.format(calendar.getTime());
        int currentWeekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
        int y = calendar.get(Calendar.YEAR);
        Boolean conexion = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getBoolean("conectado", false);

        path = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getString("path", "");
        // Offline storage uses one fixed set of keys, so a later offline save overwrites an
        // earlier pending one; sincroniza_actividad reads these same keys.
        if(!conexion){
            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).edit();
            editor.putString("actividad", actividad);
            editor.putString("distancia", String.valueOf(distancia_km));
            editor.putString("tiempo", tiempo);
            editor.putString("promedio_gps", String.valueOf(promedio_gps));
            editor.putString("dispositivo", dispositivo);
            editor.putString("calorias", calorias);
            editor.putString("ruta", path);
            editor.putString("fecha", fecha + " " + hora);
            editor.putString("feeling", String.valueOf(feeling));
            // Stored under "dp" here; sincroniza_actividad maps it back to the desnivel_positivo
            // field of the uploaded record.
            editor.putString("dp", String.valueOf(desnivel_positivo));
            editor.putString("week_of_year", String.valueOf(currentWeekOfYear));
            editor.putString("year", String.valueOf(y));
            editor.putBoolean("sincronizar", true);
            editor.putInt("gps_time", gps_time);
            editor.commit();
        }else{
            // Unlike the offline path, promedio_gps and gps_time go into the record as numbers
            // rather than strings.
            Map activitydata = new HashMap();
            activitydata.put("actividad", actividad);
            activitydata.put("distancia", String.valueOf(distancia_km));
            activitydata.put("tiempo", tiempo);
            activitydata.put("promedio_gps", promedio_gps);
            activitydata.put("dispositivo", dispositivo);
            activitydata.put("calorias", calorias);
            activitydata.put("ruta", path);
            activitydata.put("fecha", fecha + " " + hora);
            activitydata.put("feeling", String.valueOf(feeling));
            activitydata.put("desnivel_positivo", String.valueOf(desnivel_positivo));
            activitydata.put("week_of_year", String.valueOf(currentWeekOfYear));
            activitydata.put("year", String.valueOf(y));
            activitydata.put("gps_time", gps_time);

            // push().getKey() generates a new unique child key without writing; the setValue on
            // the next line writes the record under it.
            String actividad_id = myRef.child("actividades").child(id_nut).child(id_px).push().getKey();
            myRef.child("actividades").child(id_nut).child(id_px).child(actividad_id).setValue(activitydata);
            // Posts the route summary as a "mapa" chat message and passes the values on to
            // SaveDeportePaciente with the new record's key.
            SendMessage(path, actividad, tiempo, String.valueOf(distancia_km));
            new SaveDeportePaciente().get_id_empresa_px(fecha, actividad, tiempo, String.valueOf(feeling), actividad_id,  id_nut,  id_px, "1", getApplicationContext());
        }
        reset_values();
    }

    /**
     * Uploads the single record parked by an offline save(). It pushes the record first, then
     * shows a notice whose Aceptar button sends the chat message and the SaveDeportePaciente call.
     * Finally it clears sincronizar, so the connection listener does not upload it again.
     */
    private void sincroniza_actividad(){
        String actividad = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getString("actividad", "");
        String distancia = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getString("distancia", "");
        String tiempo = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getString("tiempo", "");
        String ruta = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getString("ruta", "");
        String fecha = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getString("fecha", "");
        String feeling = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getString("feeling", "");
        String dp = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getString("dp", "");
        String week_of_year = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getString("week_of_year", "");
        String year = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getString("year", "");
        String promedio_gps = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getString("promedio_gps", "");
        String dispositivo = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getString("dispositivo", "");
        // gps_time is read as an int here; the other stored fields were saved as strings.
        Integer gps_time = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getInt("gps_time", 0);

        Map activitydata = new HashMap();
        activitydata.put("actividad", actividad);
        activitydata.put("distancia", distancia);
        activitydata.put("tiempo", tiempo);
        activitydata.put("promedio_gps", promedio_gps);
        activitydata.put("dispositivo", dispositivo);
        activitydata.put("calorias", "0");
        activitydata.put("ruta", ruta);
        activitydata.put("fecha", fecha);
        activitydata.put("feeling", feeling);
        activitydata.put("desnivel_positivo", dp);
        activitydata.put("week_of_year", week_of_year);
        activitydata.put("year", year);
        activitydata.put("gps_time", gps_time);

        String actividad_id = myRef.child("actividades").child(id_nut).child(id_px).push().getKey();
        myRef.child("actividades").child(id_nut).child(id_px).child(actividad_id).setValue(activitydata);

        AlertDialog.Builder builder = new AlertDialog.Builder(Registro_GPS.this);
        builder.setTitle("Aviso de actividad")
                .setMessage("Se ha guardado la última actividad pendiente.")
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogo, int id) {
                // The chat message and SaveDeportePaciente call run only when the notice is
                // acknowledged; the record itself is already written.
                SendMessage(ruta, actividad, tiempo, String.valueOf(distancia));
                // The date part ("yyyy-MM-dd") of the stored activity's "fecha", as save() sends it.
                new SaveDeportePaciente().get_id_empresa_px(fecha.split(" ")[0], actividad, tiempo, String.valueOf(feeling), actividad_id,  id_nut,  id_px, "1", getApplicationContext());
            }
        });
        builder.show();

        // Cleared right after the notice is shown, whether or not it is acknowledged.
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).edit();
        editor.putBoolean("sincronizar", false);
        editor.commit();
    }

    /**
     * Rounds half-up through BigDecimal built from Float.toString, so the decimal digits shown for
     * the float are the ones rounded. For example, round(2.345f, 2) gives 2.35 and round(12.5f, 0)
     * gives 13.
     */
    public static float round(float d, int decimal) {
        BigDecimal bigDecimal = new BigDecimal(Float.toString(d));
        bigDecimal = bigDecimal.setScale(decimal, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.floatValue();
    }

    /**
     * Refreshes the distance label from LocationService.distanciaReal() and colours the accuracy
     * label from the stored gps_accuracy.
     */
    public void setDistanceRealTime() {

        LocationService localisationService = new LocationService();
        distancia.setText(localisationService.distanciaReal()+" km");

        float gpsAccuracy = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getFloat("gps_accuracy", 0);
        // More than 15 m is red, more than 10 up to 15 is orange, and 10 or less is green; for
        // example, 12.0 shows orange.
        if(gpsAccuracy > 15){
            gpsStatus.setTextColor(Color.RED);
        }else if(gpsAccuracy > 10){
            gpsStatus.setTextColor(getResources().getColor(R.color.orange));
        }else{
            gpsStatus.setTextColor(getResources().getColor(R.color.btn_verde));
        }
        Log.d("getGpsAccuracy", String.valueOf(gpsAccuracy));
        gpsStatus.setText("Precisión de tu GPS:"+gpsAccuracy+" m");
    }

    /**
     * A 20-second countdown ticking every second. Each tick refreshes the labels, and onFinish
     * starts a new countdown, so the refresh repeats until cancelTimer.
     */
    public void startTimer() {
       timer =  new CountDownTimer(20000, 1000) { // 20 seconds
            public void onTick(long millisUntilFinished) {
                setDistanceRealTime();
                // on each tick, update the distance and GPS accuracy shown
                Log.d("Cronometro", String.valueOf(simpleChronometer.getText()));
            }

            public void onFinish() {
                // when the 20 seconds is finished, then restart the timer
                startTimer();
            }

        };
        timer.start();
    }

    /**
     * timer is null until the first startTimer, for example when onDestroy runs before any
     * session.
     */
    public void cancelTimer(){
        if(timer != null){
            timer.cancel();
        }
    }

    /**
     * Prompts the user when location is off; the provider check runs again for the returned value,
     * so it reflects any change since the prompt opened.
     */
    private boolean checkLocation() {
        if (!isLocationEnabled())
            showAlertLocation();
        return isLocationEnabled();
    }

    /**
     * Either the GPS or the network provider being on counts as enabled.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private void showAlertLocation() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Habilita la Ubicación")
                .setMessage("Su ubicación esta desactivada, por favor active su ubicación.")
                .setPositiveButton("Configuración de ubicación", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogo, int id) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // This one-argument call resolves to the framework's
                        // startActivity(Intent), not the private no-argument session method.
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogo, int id) {

                    }
                });
        dialog.show();
    }

    /**
     * Runs after each getMapAsync. It restores a recorded session once, then either draws the
     * stored path centred on its middle point with the puck hidden, or loads the style with the
     * live location puck.
     */
    @Override
    public void onMapReady(MapboxMap mapboxMap) {

        this.mapboxMap = mapboxMap;
        Log.d("Resultadoe readymap", "onMapReady: ");

        // Verificar primero si hay una actividad en pausa
        boolean activity_status = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getBoolean("running_act", false);

        // una_sola_vez lets the restore happen only once; later map callbacks, such as the one
        // after Pause, skip it.
        if(activity_status && !una_sola_vez){
            una_sola_vez = true;
            running = true;
            startActivity();
        }

        Boolean show_path = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getBoolean("pinta_ruta", false);
        Log.d("Resultadoe readyMap:", String.valueOf(show_path));

        // "vacio" is both the default and the value reset_values writes, so either means no route
        // to draw.
        String path = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getString("path", "vacio");
        if(show_path && !path.equals("vacio")){
            // Decodes an encoded polyline with precision 5 (coordinates scaled by 1e5) into
            // lng/lat points.
            List<Point> path_decode = PolylineUtils.decode(path, 5);
            Integer ruta_size = path_decode.size();
            // The camera centres on the middle point; for example, a 9-point route uses index 4.
            Integer ruta_mitad = ruta_size/2;

            final Double porigen_long;
            final Double porigen_lat;

            porigen_long = path_decode.get(ruta_mitad).coordinates().get(0);
            porigen_lat = path_decode.get(ruta_mitad).coordinates().get(1);

            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }else{
                // The live puck is hidden while the stored route is shown; reset_values turns it
                // back on.
                locationComponent.setLocationComponentEnabled(false);
            }
            mapView.setVisibility(View.VISIBLE);
            imageViewBg.setVisibility(View.GONE);
            txt_actividad.setVisibility(View.GONE);

            // setStyle replaces the whole style, so the "line-source" source and "linelayer" layer
            // are added fresh each time without clashing with earlier ones.
            mapboxMap.setStyle("mapbox://styles/mapbox/streets-v11", new Style.OnStyleLoaded() {
                @Override
                public void onStyleLoaded(@NonNull Style style) {
                    Log.d("Resultadoe Style map", "onStyleLoaded");
                    CameraPosition position = new CameraPosition.Builder()
                            .target(new LatLng(porigen_lat, porigen_long))
                            .zoom(16)
                            .tilt(20)
                            .build();
                    mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 1000);

                    style.addSource(new GeoJsonSource("line-source",
                            FeatureCollection.fromFeatures(new Feature[]{Feature.fromGeometry(
                                    LineString.fromLngLats(path_decode))})));

                    // "linelayer" is the id reset_values looks up to hide the route.
                    style.addLayer(new LineLayer("linelayer", "line-source").withProperties(
                            PropertyFactory.lineWidth(3f),
                            PropertyFactory.lineColor(Color.parseColor("#313471"))
                    ));
                }
            });
        }else{
            // With no route to show, loading the style also activates the location puck through
            // enableLocationComponent.
            mapboxMap.setStyle("mapbox://styles/mapbox/streets-v11", new Style.OnStyleLoaded() {
                @Override
                public void onStyleLoaded(@NonNull Style style) {
                    Log.d("Resultadoe readymap1", "onMapReady: ");
                    enableLocationComponent(style);
                }
            });
        }
    }

    /**
     * Writes a chat entry of type "mapa" from the patient to the nutritionist. It also stores the
     * formatted date and time in fields that add_last_messages reads.
     */
    private void SendMessage(String ruta, String actividad, String tiempo, String distancia) {
        Locale spanishLocale = new Locale("es", "ES");
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat currentDate = new SimpleDateFormat("MMM dd, yyyy", spanishLocale);
        saveCurrentDate = currentDate.format(calendar.getTime());
        SimpleDateFormat currentTime = new SimpleDateFormat("hh:mm a");
        saveCurrentTime = currentTime.format(calendar.getTime());
        // Multi-path key for updateChildren; together with push_id it addresses
        // mensajes/<id_nut>/<id_px>/<push_id>.
        String chatnodeNutri = "mensajes/" + id_nut + "/" + id_px;

        String push_id = myRef.child("mensajes").child(id_nut).child(id_px).push().getKey();
        Map nutri_message = new HashMap();
        // Colon-joined summary: type, time, distance in km and the encoded route.
        nutri_message.put("message", actividad+":"+tiempo+":"+distancia+":"+ruta);
        nutri_message.put("from", id_px);
        nutri_message.put("to", id_nut);
        nutri_message.put("messageID", push_id);
        nutri_message.put("time", saveCurrentTime);
        nutri_message.put("date", saveCurrentDate);
        nutri_message.put("tipoImg", "");
        nutri_message.put("type", "mapa");

        Map messageBody = new HashMap();
        // updateChildren writes the message at the full path given as the map key.
        messageBody.put(chatnodeNutri + "/" + push_id, nutri_message);

        myRef.updateChildren(messageBody).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                if (task.isSuccessful()) {
                    Log.d("Resultadoe mensaje", "Mensaje enviado");
                }
            }
        });
    }

    /**
     * Looks up the nutritionist's token and device under tokens/<id_nut> and POSTs them with the
     * message to the notification endpoint. The lookup listener stays attached, so each later
     * change under that node sends another request.
     */
    private void send_notification(String mensaje){
        final String[] token = {""};
        final String[] device = {""};
        myRef.child("tokens").child(id_nut).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                try {
                    // A missing token or dispositivo child makes getValue() null; the resulting
                    // exception is caught below and no request is sent.
                    token[0] = snapshot.child("token").getValue().toString();
                    device[0] = snapshot.child("dispositivo").getValue().toString();
                    Log.d("SnapNoti:", token[0]);
                    Log.d("SnapNoti", device[0]);

                    StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://service.example/app/send_notifications.php", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // response
                            Log.d("Respuesta:", response);
                        }
                    },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    String message = "";
                                    // Only timeout and connection errors get a message; other
                                    // errors show an empty toast and are logged.
                                    if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
                                        message = "Error con la conexion al servidor";
                                    }
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                    Log.d("Error", error.toString());
                                }
                            }
                    ) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("token", token[0]);
                            params.put("body", mensaje);
                            params.put("nombre_u", name_nut);
                            params.put("messageSenderID", id_nut);
                            params.put("nombrePx", name_px);
                            params.put("messageReceiverID", id_px);
                            params.put("device", device[0]);
                            return params;
                        }
                    };
                    // A new queue is created per request, and the listener below stops it after
                    // that request finishes.
                    RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // The queue is stopped once its one request is done.
                    queue.addRequestEventListener((r, event) -> { if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) queue.stop(); });
                    queue.add(stringRequest);
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /**
     * Avoids repeating the manufacturer when the model already starts with it. The check is
     * case-sensitive: "acme"/"acme X1" gives "Acme X1", and "acme"/"X1" gives "Acme X1".
     */
    public String obtenerNombreDeDispositivo() {
        String fabricante = Build.MANUFACTURER;
        String modelo = Build.MODEL;
        if (modelo.startsWith(fabricante)) {
            return primeraLetraMayuscula(modelo);
        } else {
            return primeraLetraMayuscula(fabricante) + " " + modelo;
        }
    }

    /**
     * Upper-cases only the first character; null or empty input returns "".
     */
    private String primeraLetraMayuscula(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        char primeraLetra = str.charAt(0);
        if (Character.isUpperCase(primeraLetra)) {
            return str;
        } else {
            return Character.toUpperCase(primeraLetra) + str.substring(1);
        }
    }

    /**
     * Detects a power saving mode through a manufacturer-specific system setting for two
     * manufacturers and PowerManager for all others. It sets ahorro to 1 and shows a warning when
     * the mode is on. Only the generic branch opens the battery saver settings from the dialog.
     */
    private void isPowerSaveModeHuaweiXiaomiNormal() {
        if(Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            //Get the current mode
            try {
                // Settings.System.getInt without a default throws SettingNotFoundException when
                // the key is absent; that is caught below, leaving ahorro at 0.
                int powerSaverMode = Settings.System.getInt(getApplicationContext().getContentResolver(), "POWER_SAVE_MODE_OPEN");
                Log.d("Valor modo bateria:", String.valueOf(powerSaverMode));
                if(powerSaverMode == 1){
                    ahorro = 1;
                    AlertDialog.Builder builder = new AlertDialog.Builder(Registro_GPS.this);
                    builder.setMessage("El modo de ahorro de energía esta activado, esto impide el correcto funcionamiento de la aplicación, desactivalo para evitar inconvenientes.")
                            .setTitle("Aviso Importante:")
                            .setPositiveButton("Entendido", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {}
                            });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            } catch(Settings.SettingNotFoundException e) {
                Log.d("Valor modo bateria:", "Error");
            }
        } else if(Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
            //Get the current mode
            try {
                int powerSaverMode = Settings.System.getInt(getApplicationContext().getContentResolver(), "SmartModeStatus");
                Log.d("Valor modo bateria:", String.valueOf(powerSaverMode));
                // 4 indicates that the power saving mode is turned on
                if(powerSaverMode == 4){
                    ahorro = 1;
                    AlertDialog.Builder builder = new AlertDialog.Builder(Registro_GPS.this);
                    builder.setMessage("El modo de ahorro de energía esta activado, esto impide el correcto funcionamiento de la aplicación, desactivalo para evitar inconvenientes.")
                            .setTitle("Aviso Importante:")
                            .setPositiveButton("Entendido", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {}
                            });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            } catch(Settings.SettingNotFoundException e) {
                Log.d("Valor modo bateria:", "Error");
            }
        } else {
            // The generic check uses the platform's power saving state.
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            Log.d("Dispositivo ahorro: ", String.valueOf(powerManager.isPowerSaveMode()));
            if (powerManager.isPowerSaveMode()) {
                ahorro = 1;
                Log.d("Resultadoe energy:", "El modo de ahorro de energía esta activado");
                AlertDialog.Builder builder = new AlertDialog.Builder(Registro_GPS.this);
                builder.setMessage("El modo de ahorro de energía esta activado, esto impide el correcto funcionamiento de la aplicación, desactivalo para evitar inconvenientes.")
                        .setTitle("Aviso Importante:")
                        .setPositiveButton("Entendido", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent power_settings = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
                                startActivity(power_settings);
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    /**
     * Records the last-message timestamp for the chat list, with the conversation's recipient
     * name, id and date.
     */
    private void add_last_messages(){
        // Guarda en last_messages la marca de tiempo del último mensaje, almacenada en negativo.
        myRef.child("last_messages").child(id_nut).child(id_px).child("last_message").setValue(ServerValue.TIMESTAMP);
        myRef.child("last_messages").child(id_nut).child(id_px).child("last_message").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // The first write stores the server timestamp, and this listener rewrites it as
                // its negative string. The rewrite fires the listener again, but the value is now
                // negative, so the loop stops after one round.
                if(Long.parseLong(snapshot.getValue().toString()) >=0) {
                    myRef.child("last_messages").child(id_nut).child(id_px).child("last_message").setValue(String.valueOf(0-Long.parseLong(snapshot.getValue().toString())));
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });
        myRef.child("last_messages").child(id_nut).child(id_px).child("to").setValue(name_px);
        myRef.child("last_messages").child(id_nut).child(id_px).child("id").setValue(id_px);
        // Uses the date and time last set by SendMessage.
        myRef.child("last_messages").child(id_nut).child(id_px).child("date").setValue(saveCurrentDate + " " + saveCurrentTime);
    }

    /**
     * Activates the Mapbox location puck on the loaded style and stores it in locationComponent,
     * which reset_values and onMapReady toggle later. It follows the user in TRACKING camera mode
     * with COMPASS rendering.
     */
    private void enableLocationComponent(@NonNull Style loadedMapStyle) {
        locationComponent = mapboxMap.getLocationComponent();
        // Activate the LocationComponent
        locationComponent.activateLocationComponent(LocationComponentActivationOptions.builder(getApplicationContext(), loadedMapStyle).build());

        // Enable the LocationComponent so that it's actually visible on the map
        locationComponent.setLocationComponentEnabled(true);

        // Set the component's camera mode
        locationComponent.setCameraMode(CameraMode.TRACKING);

        // Set the component's render mode
        locationComponent.setRenderMode(RenderMode.COMPASS);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
        // If a session is still recorded, the location service is started again; otherwise
        // mapView.onStart is called a second time.
        boolean activity_state = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getBoolean("running_act", false);
        if(activity_state){
            ContextCompat.startForegroundService(this.getApplicationContext(), intent);
        }else{
            mapView.onStart();
        }

    }

    @SuppressLint("MissingPermission")
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
        // running_act_stop records that the screen stopped while a session was still being
        // recorded.
        boolean activity_state = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getBoolean("running_act", false);
        if(activity_state){
            editor = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).edit();
            editor.putBoolean("running_act_stop", true);
            editor.commit();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * On destruction it flags a still-running session, cancels the refresh timer, detaches the
     * connection listener added in verifica_internet and lets the MapView release its resources.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        boolean activity_state = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).getBoolean("running_act", false);
        if(activity_state){
            editor = getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).edit();
            editor.putBoolean("running_act_stop", true);
            editor.commit();
        }
        // The timer and the connection listener end with the screen; a recording is picked up
        // again by the next screen's onMapReady.
        cancelTimer();
        // Removes the listener from a reference to the same ".info/connected" path it was added
        // on.
        FirebaseDatabase.getInstance().getReference(".info/connected").removeEventListener(conexionListener);
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwarded so the MapView can free memory when the system runs low.
        mapView.onLowMemory();
    }
}
