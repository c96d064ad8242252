/*
 * Records an outdoor workout inside a fragment: the user picks a sport, a foreground
 * LocationService is started, a chronometer runs, and a one-second timer refreshes distance and
 * GPS accuracy on screen. Nearly all state passes through the shared "Preferences" file: this
 * fragment writes keys such as running_act, chronometerBase, act, gps_time and pinta_ruta, and
 * only reads path, distancia_total, desnivel_positivo, gps_accuracy and promedio_gps besides
 * resetting some of them. Pausing stops the chronometer and redraws the map with the encoded
 * route, while stopping asks for an effort rating before saving. Saving pushes the record to
 * Firebase, posts a map message to the chat and registers it through two chained HTTP requests.
 * When offline it parks the record in preferences until the .info/connected listener sees a
 * connection and syncs it.
 */
package renromex.net.paginapaciente;

import android.Manifest;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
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
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.content.Context.MODE_PRIVATE;
import static com.mapbox.mapboxsdk.style.layers.Property.NONE;
import static com.mapbox.mapboxsdk.style.layers.Property.VISIBLE;

/**
 * Fragment that hosts the MapView and is its own OnMapReadyCallback, so every getMapAsync(this)
 * call (at creation, after the permission grant and on pause) lands in onMapReady, which chooses
 * between live tracking and drawing the saved route.
 */
public class LocationActivity extends Fragment implements OnMapReadyCallback {

    RelativeLayout rlAct;
    Button btnStart, btnStop, btnPause,btnActividad;
    private View PrivateView;

    private MapView mapView;
    LocationComponent locationComponent;
    /**
     * True while the chronometer is counting; the Pause handler acts only when it is set, and Stop
     * clears it.
     */
    private boolean running;
    Intent intent;
    String id_px, id_nut, name_px, name_nut, actividad;
    SharedPreferences.Editor editor;
    Chronometer simpleChronometer;
    TextView distancia,txt_actividad,gpsStatus,desnivelPositive;
    DatabaseReference myRef;
    CountDownTimer timer;
    /** The ".info/connected" listener, removed in onDestroy. */
    ValueEventListener conexionListener;
    private MapboxMap mapboxMap;
    SeekBar simpleSeekBar;
    /**
     * Loaded from preferences in save(); distanciaTotal is divided by 1000 there to report
     * kilometres, desnivel_positivo is shown in metres.
     */
    float distanciaTotal = 0;
    float desnivel_positivo = 0;
    BottomNavigationView navBar;
    ImageView imageViewBg;
    View view;
    /**
     * Seek-bar position chosen in the rating dialog, saved as the activity's feeling value and
     * sent as intensidad in the HTTP registration.
     */
    int feeling = 0;
    /**
     * Milliseconds shown on the chronometer at the moment of pausing; resuming sets the base to
     * now minus this value, and reset_values zeroes it.
     */
    private long pauseOffset;
    /**
     * Set by startActivity and by Pause, cleared by finaliza_actividad; while true the Start
     * button resumes instead of opening the sport picker and clearing the totals.
     */
    private boolean pausado = false;
    /**
     * Guards onMapReady so a persisted running activity is resumed only once per fragment
     * instance, since onMapReady runs again on every getMapAsync.
     */
    private boolean una_sola_vez = false;
    /**
     * Battery percentage sampled when a fresh activity starts, appended to the device summary
     * string built in save().
     */
    float batteryPct = 0;
    String nombre_dispositivo;
    /**
     * Set to 1 when a power-saving mode is detected at creation; goes into the device summary as
     * the second field.
     */
    int ahorro = 0;
    /**
     * Filled by SendMessage with the formatted date and time of the last chat message, then read
     * by other writers in this class.
     */
    String saveCurrentTime, saveCurrentDate;


    /**
     * Wires the screen: reads patient and nutritionist ids from preferences, starts the
     * connectivity listener, asks for location permission, attaches the map, resets pinta_ruta so
     * the first map load shows live location, and installs the handlers for Start, Pause, Stop and
     * the sport button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Mapbox.getInstance must run before the layout holding the MapView is inflated, otherwise
        // the map view cannot be created.
        Mapbox.getInstance(getContext(),getString(R.string.mapbox_access_token));

        PrivateView = inflater.inflate(R.layout.activity_location, container, false);
        btnStart = PrivateView.findViewById(R.id.start);
        btnStop = PrivateView.findViewById(R.id.end);
        btnPause = PrivateView.findViewById(R.id.pause);
        btnActividad = PrivateView.findViewById(R.id.activ);
        rlAct = PrivateView.findViewById(R.id.header);
        distancia = PrivateView.findViewById(R.id.distancia);
        txt_actividad = PrivateView.findViewById(R.id.actividad);
        desnivelPositive = PrivateView.findViewById(R.id.desnivelPositive);
        simpleChronometer = PrivateView.findViewById(R.id.simpleChronometer); // initiate a chronometer
        imageViewBg = PrivateView.findViewById(R.id.imageViewBg);
        gpsStatus = PrivateView.findViewById(R.id.gpsStatus);

        imageViewBg.setVisibility(View.GONE);
        txt_actividad.setVisibility(View.GONE);

        // Registers the .info/connected listener early so the conectado flag is current by the
        // time an activity is saved and any pending offline activity can be synced.
        verifica_internet();
        // Mapbox's application context and the fragment context open the same app-wide
        // "Preferences" file, so both are used interchangeably in this class.
        SharedPreferences prefer = Mapbox.getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE);
        check_permissions();


        // Missing keys yield empty strings; these ids are used as path segments for every Firebase
        // write and as form fields in the HTTP requests.
        id_px = prefer.getString("id_paciente", "");
        id_nut = prefer.getString("id_nutriologo", "");
        name_px = prefer.getString("px_name", "");
        name_nut = prefer.getString("nut_name", "");

        myRef = FirebaseDatabase.getInstance().getReference();
        // The host activity's bottom navigation and its companion view are hidden while an
        // activity runs and shown again by reset_values.
        navBar = getActivity().findViewById(R.id.bottom_navigation);
        view = getActivity().findViewById(R.id.view);

        mapView = PrivateView.findViewById(R.id.mapView);
        // MapView needs its lifecycle forwarded: onCreate here, the other stages in the matching
        // fragment callbacks below.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        Log.d("Resultadoe inicio:", "Inicio");


        editor = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).edit();
        editor.putString("app_nutri", "nutrienlace");
        // pinta_ruta false makes onMapReady load the live-location style instead of drawing a
        // stored route; only muestraRutaPause sets it back to true.
        editor.putBoolean("pinta_ruta", false);
        editor.commit(); //Guardo los cambios realizados

        // Runs once per view creation; its result only affects the ahorro value recorded with the
        // activity and the warning dialog.
        isPowerSaveModeHuaweiXiaomiNormal();

        // The same Intent starts LocationService in startActivity and onStart and stops it in
        // finaliza_actividad.
        intent = new Intent(getContext(), LocationService.class);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                running = true;
                // pausa true in preferences marks recording as active; the Pause handler writes
                // false. The flag is only written in this class.
                editor.putBoolean("pausa", true);
                editor.commit(); //Guardo los cambios realizados
                Log.d("Pausado:", String.valueOf(pausado));
                // pausado false means no activity is in progress, so totals are cleared and the
                // sport picker is shown; otherwise this click resumes a paused activity.
                if (!pausado) {
                    reset_values();
                    Log.d("Pausado 2:", "Aquiii");

                    // The picker is built anew on each click; its five options differ only in
                    // sport name, background image and gps_time.
                    View view = getLayoutInflater().inflate(R.layout.select_activity_dialog, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    LinearLayout lay_senderismo,lay_caminata,lay_ciclismo,lay_mountain,lay_correr;

                    lay_senderismo = view.findViewById(R.id.lay_senderismo);
                    lay_caminata = view.findViewById(R.id.lay_caminata);
                    lay_ciclismo = view.findViewById(R.id.lay_ciclismo);
                    lay_mountain = view.findViewById(R.id.lay_mountain);
                    lay_correr = view.findViewById(R.id.lay_correr);

                    builder.setTitle(Html.fromHtml("<font color='#FF7F27'>Tipo de actividad:</font>"));
                    builder.setView(view);
                    builder.setCancelable(true);

                    AlertDialog alertdialog = builder.create();

                    lay_senderismo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actividad = "Senderismo";
                            imageViewBg.setImageResource(R.drawable.senderismo_bg);
                            alertdialog.dismiss();
                            // gps_time is stored in milliseconds per sport: 5000 for Senderismo
                            // and Caminata, 2000 for both cycling options, 4000 for Correr.
                            editor.putInt("gps_time", 5000);
                            editor.commit(); //Guardo los cambios realizados
                            // Dismissing first, then starting: startActivity hides the controls
                            // and the map and starts the chronometer and, for a fresh activity,
                            // the service.
                            startActivity();
                        }
                    });
                    lay_caminata.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actividad = "Caminata";
                            imageViewBg.setImageResource(R.drawable.caminata_bg);
                            alertdialog.dismiss();
                            editor.putInt("gps_time", 5000);
                            editor.commit(); //Guardo los cambios realizados

                            startActivity();
                        }
                    });
                    lay_ciclismo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actividad = "Ciclismo";
                            imageViewBg.setImageResource(R.drawable.ciclismo_bg);
                            alertdialog.dismiss();
                            editor.putInt("gps_time", 2000);
                            editor.commit(); //Guardo los cambios realizados
                            startActivity();
                        }
                    });
                    lay_mountain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actividad = "Ciclismo de montaña";
                            imageViewBg.setImageResource(R.drawable.montain_bg);
                            alertdialog.dismiss();
                            editor.putInt("gps_time", 2000);
                            editor.commit(); //Guardo los cambios realizados
                            startActivity();
                        }
                    });
                    lay_correr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actividad = "Correr";
                            imageViewBg.setImageResource(R.drawable.correr_bg);
                            alertdialog.dismiss();
                            editor.putInt("gps_time", 4000);
                            editor.commit(); //Guardo los cambios realizados

                            startActivity();
                        }
                    });


                    // The dialog is cancelable; backing out leaves the totals already cleared by
                    // reset_values and no activity started.
                    alertdialog.show();
                } else {
                    Log.d("Pausado 3:", String.valueOf(pausado));
                    btnStart.setVisibility(View.GONE);
                    btnStop.setVisibility(View.GONE);
                    btnActividad.setVisibility(View.GONE);
                    btnPause.setVisibility(View.VISIBLE);
                    // Restores elapsed time: with pauseOffset 60000 the base becomes now minus
                    // 60000, so the display continues from 01:00 rather than 00:00.
                    simpleChronometer.setBase(SystemClock.elapsedRealtime() - pauseOffset);
                    simpleChronometer.start();
                    mapView.setVisibility(View.GONE);
                    imageViewBg.setVisibility(View.VISIBLE);
                    txt_actividad.setVisibility(View.VISIBLE);

                }

            }
        });

        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pausado = true;
                una_sola_vez = true;
                // Pausing while nothing is counting only sets the two flags above and changes
                // nothing on screen.
                if (running) {

                    simpleChronometer.stop();
                    Log.d("Resultadoe btn_pause:", "onClick: Pause");
                    editor.putBoolean("pausa", false);
                    editor.commit(); //Guardo los cambios realizados

                    // Captured before running is cleared; e.g. base 5000 and now 65000 give an
                    // offset of 60000 ms.
                    pauseOffset = SystemClock.elapsedRealtime() - simpleChronometer.getBase();
                    running = false;
                    // Picks the sport button icon from the actividad string; a value outside the
                    // five known strings leaves the icon unchanged.
                    if (actividad.equals("Senderismo")){
                        btnActividad.setBackgroundResource(R.drawable.senderismo);
                    }else if (actividad.equals("Caminata")) {
                        btnActividad.setBackgroundResource(R.drawable.walking);

                    }else if (actividad.equals("Ciclismo")){
                        btnActividad.setBackgroundResource(R.drawable.cycling);
                    }else if(actividad.equals("Ciclismo de montaña")){
                        btnActividad.setBackgroundResource(R.drawable.mountain);
                    }else if (actividad.equals("Correr")){
                        btnActividad.setBackgroundResource(R.drawable.running);
                    }
                    // The paused screen offers Start (resume), Stop and the sport button, and
                    // hides Pause.
                    btnStart.setVisibility(View.VISIBLE);
                    btnStop.setVisibility(View.VISIBLE);
                    btnActividad.setVisibility(View.VISIBLE);
                    btnPause.setVisibility(View.GONE);
                    // Switches to route view: onMapReady will show the map and draw the path
                    // recorded so far.
                    muestraRutaPause();
                }
            }
        });

        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop only halts the chronometer here; the service and refresh timer are stopped
                // inside finaliza_actividad.
                simpleChronometer.stop();
                running = false;
                finaliza_actividad();
            }
        });

        // Changing the sport from the paused screen updates the label, images and gps_time in
        // preferences but does not call startActivity.
        btnActividad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                View view = getLayoutInflater().inflate(R.layout.select_activity_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                LinearLayout lay_senderismo,lay_caminata,lay_ciclismo,lay_mountain,lay_correr;

                lay_senderismo = view.findViewById(R.id.lay_senderismo);
                lay_caminata = view.findViewById(R.id.lay_caminata);
                lay_ciclismo = view.findViewById(R.id.lay_ciclismo);
                lay_mountain = view.findViewById(R.id.lay_mountain);
                lay_correr = view.findViewById(R.id.lay_correr);

                // Same picker layout as the Start flow; here each choice also sets the button icon
                // and the visible label.
                builder.setTitle(Html.fromHtml("<font color='#FF7F27'>Tipo de actividad:</font>"));
                builder.setView(view);
                builder.setCancelable(true);

                AlertDialog alertdialog = builder.create();

                lay_senderismo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actividad = "Senderismo";
                        btnActividad.setBackgroundResource(R.drawable.senderismo);
                        imageViewBg.setImageResource(R.drawable.senderismo_bg);
                        txt_actividad.setText(actividad);
                        editor.putInt("gps_time", 5000);
                        editor.commit(); //Guardo los cambios realizados

                        alertdialog.dismiss();
                    }
                });
                lay_caminata.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        actividad = "Caminata";

                        btnActividad.setBackgroundResource(R.drawable.walking);
                        imageViewBg.setImageResource(R.drawable.caminata_bg);
                        txt_actividad.setText(actividad);
                        editor.putInt("gps_time", 5000);
                        editor.commit(); //Guardo los cambios realizados

                        alertdialog.dismiss();
                    }
                });
                lay_ciclismo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actividad = "Ciclismo";
                        btnActividad.setBackgroundResource(R.drawable.cycling);
                        imageViewBg.setImageResource(R.drawable.ciclismo_bg);
                        txt_actividad.setText(actividad);

                        editor.putInt("gps_time", 2000);
                        editor.commit(); //Guardo los cambios realizados

                        alertdialog.dismiss();
                    }
                });
                lay_mountain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actividad = "Ciclismo de montaña";
                        btnActividad.setBackgroundResource(R.drawable.mountain);
                        imageViewBg.setImageResource(R.drawable.montain_bg);
                        txt_actividad.setText(actividad);

                        editor.putInt("gps_time", 2000);
                        editor.commit(); //Guardo los cambios realizados

                        alertdialog.dismiss();
                    }
                });
                lay_correr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actividad = "Correr";
                        btnActividad.setBackgroundResource(R.drawable.running);
                        imageViewBg.setImageResource(R.drawable.correr_bg);
                        txt_actividad.setText(actividad);

                        editor.putInt("gps_time", 4000);
                        editor.commit(); //Guardo los cambios realizados

                        alertdialog.dismiss();
                    }
                });

                alertdialog.show();
            }
        });

        // Shows the location-settings dialog when neither GPS nor network location is on.
        checkLocation();

        // Computed once and reused in the device summary saved with each activity.
        nombre_dispositivo = obtenerNombreDeDispositivo();

        return PrivateView;
    }

    private void gps_time(){
        View view = getLayoutInflater().inflate(R.layout.gps_time_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        NumberPicker numberPicker = view.findViewById(R.id.frecuencia);
        final Integer[] frecuencia = {1};
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(5);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                frecuencia[0] = picker.getValue()*1000;
            }
        });
        builder.setTitle("Frecuencia de actualización GPS:")
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        editor = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).edit();
                        editor.putInt("gps_time", frecuencia[0]);
                        editor.commit(); //Guardo los cambios realizados
                    }
                });
        builder.setView(view);
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Begins or recovers an activity. If running_act is set in preferences, the fragment was
     * recreated mid-activity and the saved chronometer base and sport are restored; otherwise
     * battery level and mobile-network use are sampled, the chronometer starts from now and
     * LocationService starts in the foreground. Both paths then persist base, sport and
     * running_act and start the refresh timer.
     */
    private void startActivity() {
        boolean running_act;
        btnStart.setVisibility(View.GONE);
        btnStop.setVisibility(View.GONE);
        btnActividad.setVisibility(View.GONE);
        btnPause.setVisibility(View.VISIBLE);
        Toast.makeText(getContext(), "Comenzó la actividad", Toast.LENGTH_SHORT).show();
        // The navigation bar stays hidden for the whole activity so the user cannot leave the
        // screen through it.
        navBar.setVisibility(View.GONE);
        view.setVisibility(View.GONE);

        long chronometerBase = 0;
        running_act = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).getBoolean("running_act", false); //Recuperar acutividad si se cierra la app

        if(running_act){
            Log.d("Cronometro", "entro condicion");

            // Defaults of 0 and "" apply only if the keys were never written, which startActivity
            // always does before setting running_act.
            chronometerBase = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).getLong("chronometerBase", 0);
            actividad = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).getString("act", "");

            // The saved base comes from SystemClock.elapsedRealtime, which counts from boot, so
            // the restored chronometer shows the full time since the activity began even if the
            // process was killed in between.
            simpleChronometer.setBase(chronometerBase); // set a chrometer
            simpleChronometer.start(); //iniciamos el cronometro
            txt_actividad.setText(actividad);
            // Walking images are the default, replaced by the switch below when act holds one of
            // the five known strings.
            btnActividad.setBackgroundResource(R.drawable.walking);
            imageViewBg.setImageResource(R.drawable.caminata_bg);

            switch (actividad) {
                case "Senderismo":
                    btnActividad.setBackgroundResource(R.drawable.senderismo);
                    imageViewBg.setImageResource(R.drawable.senderismo_bg);
                    break;
                case "Caminata":
                    btnActividad.setBackgroundResource(R.drawable.walking);
                    imageViewBg.setImageResource(R.drawable.caminata_bg);
                    break;
                case "Ciclismo":
                    btnActividad.setBackgroundResource(R.drawable.cycling);
                    imageViewBg.setImageResource(R.drawable.ciclismo_bg);
                    break;
                case "Ciclismo de montaña":
                    btnActividad.setBackgroundResource(R.drawable.mountain);
                    imageViewBg.setImageResource(R.drawable.montain_bg);
                    break;
                case "Correr":
                    btnActividad.setBackgroundResource(R.drawable.running);
                    imageViewBg.setImageResource(R.drawable.correr_bg);
                    break;
            }
        }else{
            /*Función para obtener nivel de bateria del sistema*/
            IntentFilter ifi = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // The sticky battery broadcast is returned directly because the receiver argument is
            // null, so nothing stays registered.
            Intent battery = getContext().registerReceiver(null, ifi);
            // Level 45 on scale 100 gives 45.0; the float divisor keeps decimals, e.g. level 1 on
            // scale 3 gives 33.333332.
            batteryPct = (battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / (float)battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1));

            /*Verificación si esta conectado mediante Redes Móviles*/
            ConnectivityManager cm  =
                    (ConnectivityManager) Mapbox.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            // From API 23 the active network's capabilities tell whether it uses a cellular
            // transport; older versions ask whether the mobile network is connected. Either way
            // red_movil only moves from 0 to 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
                if (nc != null) {
                    boolean isMobileDev = nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                    Log.d("Dispositivo red:", String.valueOf(isMobileDev));
                    if (isMobileDev){
                        red_movil = 1;
                    }
                }
            } else {
                // Versiones anteriores a Marshmallow
                if (cm != null) {
                    NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (activeNetwork != null) {
                        boolean isMobileDev = activeNetwork.isConnected();
                        Log.d("Dispositivo red:", String.valueOf(isMobileDev));
                        if (isMobileDev){
                            red_movil = 1;
                        }
                    }
                }
            }

            Log.d("Cronometro", "no entro condicion");
            // The new base is now, so the chronometer starts at 00:00; the same value is persisted
            // below for recovery.
            chronometerBase = SystemClock.elapsedRealtime();
            txt_actividad.setText(actividad);
            simpleChronometer.setBase(chronometerBase); // set a chronometer
            simpleChronometer.start(); //iniciamos el cronometro
            // On API 26 and later the platform expects a service started this way to call
            // startForeground within a few seconds of starting.
            ContextCompat.startForegroundService(getContext(), intent);
        }

        // From here on Start acts as resume until finaliza_actividad clears pausado.
        pausado = true;
        Log.d("Pausado start", String.valueOf(true));
        editor = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).edit();
        editor.putLong("chronometerBase", chronometerBase);
        editor.putString("act", actividad);
        // running_act true lets onMapReady and onStart recover the activity after the fragment or
        // process is recreated.
        editor.putBoolean("running_act", true);
        editor.commit();
        // Begins the one-second refresh of distance and GPS accuracy; finaliza_actividad and
        // onDestroy cancel it.
        startTimer();
        imageViewBg.setVisibility(View.VISIBLE);
        txt_actividad.setVisibility(View.VISIBLE);
        // While recording, the map is replaced by the sport image and label; reset_values and the
        // route view bring it back.
        mapView.setVisibility(View.GONE);

    }

    /**
     * Requests a redraw showing the route: with pinta_ruta true, onMapReady decodes the stored
     * path and draws it, unless path is still "vacio".
     */
    private void muestraRutaPause(){
        editor = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).edit();
        editor.putBoolean("pinta_ruta", true);
        editor.commit(); //Guardo los cambios realizados
        Log.d("Resultadoe muestra_rut:", "onClick: Pause");
        mapView.getMapAsync(this);
    }

    /**
     * Asks for fine location only when it is not yet granted; the answer arrives in
     * requestPermissionLauncher, which is registered in a field initializer because AndroidX
     * requires registration before the fragment is created.
     */
    private void check_permissions(){
        if (ContextCompat.checkSelfPermission(Mapbox.getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Log.d("tengo permiso", "tengo permiso");
        } else {
            Log.d("pedir permiso", "pedir permiso");
            requestPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    // Handles the user's answer to the location permission request
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                // Granting enables Start and re-requests the map so onMapReady can activate the
                // location component now that permission exists; refusal disables Start.
                if (isGranted) {
                    btnStart.setEnabled(true);
                    mapView.getMapAsync(this);
                } else {
                    btnStart.setEnabled(false);
                    Toast.makeText(getContext(), "Falta el permiso de ubicación", Toast.LENGTH_SHORT).show();
                }
            });

    /**
     * Ends the activity. It opens the rating dialog and then, without waiting for the answer,
     * stops LocationService, cancels the timer and clears pausado and running_act, so the dialog's
     * Aceptar handler alone decides between asking for confirmation and saving.
     */
    private void finaliza_actividad(){
        btnStop.setVisibility(View.GONE);
        btnActividad.setVisibility(View.GONE);
        btnStart.setVisibility(View.VISIBLE);
        View view = getLayoutInflater().inflate(R.layout.felling_alert_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        TextView dificultad = view.findViewById(R.id.dificult);
        // Stored in a field because the Aceptar handler reads the final position from it.
        simpleSeekBar = view.findViewById(R.id.simpleSeekBar);
        simpleSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    int progressChangedValue = 0;
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        progressChangedValue = progress;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Labels by seek-bar position: 0–2 Fácil, 3–5 Moderado, 6–8 Difícil, 9
                        // Esfuerzo Máximo; any other value leaves the label as it was.
                        if (progressChangedValue >= 0 && progressChangedValue<=2){
                            dificultad.setText("Fácil");
                        }else if (progressChangedValue >= 3 && progressChangedValue<=5){
                            dificultad.setText("Moderado");
                        }else if (progressChangedValue >= 6 && progressChangedValue<=8){
                            dificultad.setText("Difícil");
                        }else if (progressChangedValue == 9){
                            dificultad.setText("Esfuerzo Máximo");
                        }
                    }
                });
        builder.setTitle("¿Cómo se sintió esta actividad?")
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The rating is the seek bar's position when Aceptar is pressed, so an untouched
                // bar saves its initial position.
                Integer progress = simpleSeekBar.getProgress();
                Log.d("Resultadoe progress", String.valueOf(progress));
                feeling = progress;
                // Chronometer text is MM:SS or H:MM:SS. Two parts give whole minutes from the
                // first, e.g. "03:45" gives 3; three parts give hours*60 plus minutes, e.g.
                // "1:02:10" gives 62. Seconds are dropped.
                String[] time = String.valueOf(simpleChronometer.getText()).split(":");
                Integer tiempo = 0;
                if (time.length == 2){
                    tiempo = Integer.valueOf(time[0]);
                }else{
                    Integer min = Integer.valueOf(time[0]);
                    Integer seg = Integer.valueOf(time[1]);
                    tiempo = (min*60)+seg;
                }
                // Under five minutes the user must confirm saving; e.g. 3 goes to the confirmation
                // dialog, 5 saves directly.
                if (tiempo <5){
                    show_alert_save();
                }else{
                    save();
                }
            }
        });
        builder.setView(view);
        // Not cancelable, so the activity always reaches either save or the confirmation dialog.
        builder.setCancelable(false);
        builder.create().show();

        Toast.makeText(getContext(), "Finalizó la actividad", Toast.LENGTH_SHORT).show();
        // stopService uses the same Intent that started LocationService.
        getActivity().stopService(intent);
        cancelTimer();
        pausado = false;
        editor = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).edit();
        // Clearing running_act keeps onMapReady and onStart from reviving this finished activity.
        editor.putBoolean("running_act", false);
        editor.commit();
    }

    /**
     * Keeps the conectado preference in step with Firebase's .info/connected flag; each time the
     * flag turns true it also syncs any activity that save() stored while offline.
     */
    private void verifica_internet(){
        SharedPreferences.Editor editor = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).edit();
        DatabaseReference connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        conexionListener = connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The listener fires once on registration and again on every change, so conectado
                // is refreshed whenever the connection drops or returns.
                boolean connected = snapshot.getValue(Boolean.class);
                if (connected) {
                    editor.putBoolean("conectado", true);
                    editor.commit();

                    //Función para sincronizar la última actividad realizada sin conexión

                    Boolean sinc_actividad = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).getBoolean("sincronizar",false);

                    // sincronizar is set by save() when offline and cleared by
                    // sincroniza_actividad, so a pending activity is pushed on the first connected
                    // event after it was stored.
                    if (sinc_actividad){
                        sincroniza_actividad();
                    }

                } else {

                    AlertDialog.Builder alertDialog =  new AlertDialog.Builder(getContext());

                    editor.putBoolean("conectado", false);
                    editor.commit();

                    Log.d("Resultadoe conexion", "not connected");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }
    /**
     * Confirms saving a short activity. The message mentions delayed saving when conectado is
     * false; Si calls save, which chooses online or offline storage itself, and No discards the
     * totals through reset_values.
     */
    private void show_alert_save(){
        final String message;
        Boolean conectado = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).getBoolean("conectado",false);
        if (!conectado){
            message = "Esta actividad fue realizada sin conexión a internet, se guardará una vez exista conexión, ¿Desea guardar la actividad?";
        }else{
            message = "¿Desea guardar la actividad realizada?";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(message);

        builder.setPositiveButton("Si", (dialog, which) -> {
            save();
        });

        builder.setNegativeButton("No", (dialog, which) -> {
            reset_values();
        });

        AlertDialog dialog = builder.create();

        // Button colours can only be set once the dialog is shown, because getButton returns the
        // buttons only after that.
        dialog.setOnShowListener(dialogInterface -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(LocationActivity.this.getResources().getColor(R.color.green));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(LocationActivity.this.getResources().getColor(R.color.red));

        });
        dialog.show();
    }
    /**
     * Clears the displayed and stored totals (path back to "vacio", distance and climb to 0),
     * resets the chronometer and pause offset, restores the navigation bar and puts the live map
     * back on screen.
     */
    private void reset_values(){
        desnivelPositive.setText("0 m");
        distancia.setText("0 km");
        SharedPreferences.Editor editor = Mapbox.getApplicationContext().getSharedPreferences("Preferences", MODE_PRIVATE).edit();
        editor.putString("path", "vacio");
        editor.putFloat("desnivel_positivo", 0);
        editor.putFloat("distancia_total", 0);
        editor.commit(); //Guardo los cambios realizados
        simpleChronometer.setBase(SystemClock.elapsedRealtime());
        pauseOffset = 0;
        // Looked up again from the host activity before showing it, rather than relying on the
        // reference taken at creation.
        navBar = getActivity().findViewById(R.id.bottom_navigation);
        navBar.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);

        // Flips the visibility of the route layer: a visible "linelayer" is hidden and any other
        // state makes it visible. Nothing happens when no route was ever drawn in the current
        // style.
        mapboxMap.getStyle(new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                Layer mBuildingLayer = style.getLayer("linelayer");
                if (mBuildingLayer != null) {
                    if (VISIBLE.equals(mBuildingLayer.getVisibility().getValue())) {
                        Log.d("Resultadoe layerClear", "Limpia");
                        mBuildingLayer.setProperties(PropertyFactory.visibility(NONE));
                    } else {
                        Log.d("Resultadoe layerClear", "No Limpia");
                        mBuildingLayer.setProperties(PropertyFactory.visibility(VISIBLE));
                    }
                }
            }
        });

        // Without fine-location permission the method stops here, leaving the activity image and
        // label in place and the map hidden.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        boolean detener_procesos = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).getBoolean("detener_procesos",false);
        // detener_procesos is only read in this class; when true the location puck stays off.
        // locationComponent is assigned in enableLocationComponent, so a live-branch style load in
        // onMapReady must have happened first.
        if (!detener_procesos){
            locationComponent.setLocationComponentEnabled(true);
        }

        txt_actividad.setVisibility(View.GONE);
        imageViewBg.setVisibility(View.GONE);
        // Last step: the map replaces the sport image so the next activity starts from the live
        // view.
        mapView.setVisibility(View.VISIBLE);

    }
    /**
     * 1 when the active network used a cellular transport at the start of a fresh activity; part
     * of the device summary.
     */
    int red_movil = 0;
    /**
     * Builds the activity record from preferences and on-screen state. When conectado is true it
     * is pushed to actividades/<id_nut>/<id_px>, announced in the chat and registered over HTTP;
     * otherwise its fields go to flat preference keys with sincronizar set, for
     * sincroniza_actividad. Either way reset_values runs at the end.
     */
    private void save(){
        /*Función para guardar datos de actividad*/

        desnivel_positivo = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).getFloat("desnivel_positivo",0);
        distanciaTotal = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).getFloat("distancia_total",0);
        desnivelPositive.setText(desnivel_positivo + " m");
        // Calories are recorded as "0" in both branches.
        String calorias = "0";

        // promedio_gps is only read in this class; 0 when the key is absent.
        float promedio_gps = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).getFloat("promedio_gps",0);

        // Device summary as name|power-save|cellular|battery, e.g. "Acme X1|0|1|45.0".
        String dispositivo = nombre_dispositivo+"|"+ahorro+"|"+red_movil+"|"+batteryPct;
        // Rounded twice: 2345.678 becomes 2345.68, then 2.34568 after dividing by 1000, then 2.35
        // km.
        float distancia_f = round(distanciaTotal,2);
        float distancia_km = round(distancia_f/1000, 2);

        // Two-part text "03:45" becomes the string "03.45", minutes and seconds joined by a dot;
        // three-part "1:02:10" becomes "62", total minutes.
        String[] time = String.valueOf(simpleChronometer.getText()).split(":");
        String tiempo = "0";
        if (time.length == 2){
            tiempo = time[0]+"."+time[1];
        }else{
            Integer min = Integer.valueOf(time[0]);
            Integer seg = Integer.valueOf(time[1]);
            tiempo = ((min*60)+seg)+"";
        }

        Locale locale = new Locale("es", "ES");
        Calendar calendar = Calendar.getInstance();
        // Dates are formatted as yyyy-MM-dd and combined with a 12-hour time, e.g. "2024-05-03
        // 07:15 PM" in shape.
        SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd", locale);
        String fecha = mdformat.format(calendar.getTime());
        // The hour pattern uses the default locale, unlike the date pattern above, so the AM/PM
        // marker follows the device language.
        SimpleDateFormat mdformatHora = new SimpleDateFormat("hh:mm a");
        String hora = mdformatHora.format(calendar.getTime());

        // Week number follows the default Calendar's week rules, which depend on the device
        // locale.
        int num = calendar.get(Calendar.WEEK_OF_YEAR);

        Boolean conectado = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).getBoolean("conectado",false);
        // path is the encoded route kept in preferences; reset_values sets it to "vacio".
        String ruta = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).getString("path","");
        if (conectado){

            Map<String, Object> actividadMap = new HashMap<>();
            actividadMap.put("actividad", actividad);
            actividadMap.put("distancia", String.valueOf(distancia_km));
            actividadMap.put("tiempo", tiempo);
            actividadMap.put("promedio_gps", promedio_gps);
            actividadMap.put("dispositivo", dispositivo);
            actividadMap.put("calorias", calorias);
            actividadMap.put("ruta", ruta);
            actividadMap.put("fecha", fecha+" "+hora);
            actividadMap.put("feeling", String.valueOf(feeling));
            actividadMap.put("desnivel_positivo", String.valueOf(desnivel_positivo));
            actividadMap.put("week_of_year", String.valueOf(num));
            actividadMap.put("year", String.valueOf(calendar.get(Calendar.YEAR)));

            //Agrego datos de actividad a bd de firebase para el nutriologo
            String actividad_id = myRef.child("actividades").child(id_nut).child(id_px).push().getKey();
            // push().getKey() creates a unique child id locally; the same id is sent to
            // save_to_deportes as id_firebase so both records can be matched.
            myRef.child("actividades").child(id_nut).child(id_px).child(actividad_id).setValue(actividadMap);
            // The chat message and the HTTP registration start right after the write is queued,
            // without waiting for it to complete.
            SendMessage(ruta, actividad, tiempo, String.valueOf(distancia_km));

            //Agrego datos de actividad a bd de más deportes para el paciente
            get_id_empresa_px(fecha,actividad,tiempo,String.valueOf(feeling), actividad_id);

        }else{

            //Guardo datos almacenados para su futura sincronización
            SharedPreferences.Editor editor = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).edit();
            // Only one pending activity is kept: a later offline save overwrites these keys. Climb
            // is stored under "dp", which sincroniza_actividad reads back.
            editor.putString("actividad", actividad);
            editor.putString("distancia", String.valueOf(distancia_km));
            editor.putString("tiempo", tiempo);
            editor.putString("promedio_gps", promedio_gps+"");
            editor.putString("dispositivo", dispositivo);
            editor.putString("calorias", calorias);
            editor.putString("ruta", ruta);
            editor.putString("fecha", fecha+" "+hora);
            editor.putString("feeling", String.valueOf(feeling));
            editor.putString("dp", String.valueOf(desnivel_positivo));
            editor.putString("week_of_year", String.valueOf(num));
            editor.putString("year", String.valueOf(calendar.get(Calendar.YEAR)));

            // Once set, the next connected event seen by the verifica_internet listener pushes
            // this record.
            editor.putBoolean("sincronizar", true);

            editor.commit();
        }

        // Runs in both branches, so the on-screen totals and stored path are cleared as soon as
        // the record is handed off.
        reset_values();


    }

    /**
     * First HTTP step of registering an activity: POSTs the patient id with m=get_px_data, reads
     * id_empresa from the JSON array reply and passes it with the activity data to
     * save_to_deportes.
     */
    private void get_id_empresa_px(String date, String actividad, String duracion, String intensidad, String actividad_id){
        Log.d("Respuesta date", date);

        final StringRequest request = new StringRequest(Request.Method.POST, "https://www.service.example/epco/acciones.php?q=nutrienlace", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                Log.d("Resultadoe Resp emp:", response);
                String id_empresa="";
                try{
                    JSONArray jsonArray = new JSONArray(response);
                    // With several rows the last id_empresa wins; an empty array leaves it as ""
                    // and save_to_deportes still runs.
                    for (int i = 0; i < jsonArray.length(); i++) {


                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Log.d("Resultadoe id_empresa:", jsonObject.getString("id_empresa"));
                    id_empresa = jsonObject.getString("id_empresa");
                        }
                    save_to_deportes(date, actividad, duracion, intensidad, id_empresa, actividad_id);
                }catch(Exception error){
                    Toast.makeText(getContext(), "Error", Toast.LENGTH_LONG).show();
                    Log.d("Resultadoe error:", error.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                String errorSms = "";
                // Only timeout and network-type failures get a message; other errors still show a
                // toast, with empty text.
                if (error instanceof TimeoutError || error instanceof NoConnectionError ||error instanceof NetworkError) {
                    errorSms = "Error con la conexion al servidor";
                }
                Toast.makeText(Mapbox.getApplicationContext(), errorSms, Toast.LENGTH_LONG).show();
                Log.d("Error", error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<>();
                params.put("id_paciente",id_px);
                params.put("m","get_px_data");
                return params;
            }
        };
        // A new RequestQueue is made for each request and stopped once the request is done.
        RequestQueue requestQueue = Volley.newRequestQueue(Mapbox.getApplicationContext());
        // 20000 ms per attempt with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(20000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Stopping the queue on REQUEST_FINISHED ends its worker threads once the single request
        // completes or fails.
        requestQueue.addRequestEventListener((r, event) -> { if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) requestQueue.stop(); });
        requestQueue.add(request);
    }
    /**
     * Second HTTP step: POSTs the activity with m=registra_actividad, including the nutritionist
     * and patient ids, id_empresa and the Firebase key as id_firebase.
     */
    private void save_to_deportes(String date, String actividad, String duracion, String intensidad, String id_empresa, String actividad_id){

        final StringRequest request = new StringRequest(Request.Method.POST, "https://www.service.example/epco/acciones.php?q=nutrienlace", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                Log.d("Respuesta registro:", response);

                // Reply "1" means stored and "0" an insert failure; both, and any other reply, are
                // only logged.
                if(response.equals("1")){
                    Log.d("Resultadoe save_depo", "Guardado");
                }else if (response.equals("0")) {
                    Log.d("Resultadoe save_depo", "Error de inserción");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                String errorSms = "";
                if (error instanceof TimeoutError || error instanceof NoConnectionError ||error instanceof NetworkError) {
                    errorSms = "Error con la conexion al servidor";
                }
                Toast.makeText(Mapbox.getApplicationContext(), errorSms, Toast.LENGTH_LONG).show();
                Log.d("Resultadoe Error", error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<>();
                params.put("id_usuario",id_nut);
                params.put("id_paciente",id_px);
                params.put("id_empresa",id_empresa);
                params.put("fecha",date);
                params.put("actividad",actividad);
                params.put("duracion",duracion);
                params.put("intensidad",intensidad);
                params.put("m","registra_actividad");
                params.put("id_firebase",actividad_id);

                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(Mapbox.getApplicationContext());
        request.setRetryPolicy(new DefaultRetryPolicy(20000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.addRequestEventListener((r, event) -> { if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) requestQueue.stop(); });
        requestQueue.add(request);
    }
    /**
     * Rebuilds the record from the flat keys save() wrote while offline, pushes it under a new
     * Firebase key and clears sincronizar. The chat message and the HTTP registration run only
     * when the user taps Aceptar on the notice dialog.
     */
    private void sincroniza_actividad(){

        /*El objetivo de esta función es sincronizar los datos de la
        * última actividad pendiente por sincronizar*/

        String actividad = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).getString("actividad","");
        String distancia = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).getString("distancia","");
        String tiempo = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).getString("tiempo","");
        String calorias = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).getString("calorias","");
        String ruta = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).getString("ruta","");
        String fecha = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).getString("fecha","");
        String feeling = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).getString("feeling","");
        String desnivel = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).getString("dp","");
        String week_of_year = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).getString("week_of_year","");
        String year = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).getString("year","");

        String promedio_gps = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).getString("promedio_gps","");
        String dispositivo = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).getString("dispositivo","");

        // All values are strings here, whereas the online path in save() stores promedio_gps as a
        // number.
        Map<String, String> actividadMap = new HashMap();
        actividadMap.put("actividad", actividad);
        actividadMap.put("distancia", distancia);
        actividadMap.put("tiempo", tiempo);
        actividadMap.put("promedio_gps", promedio_gps);
        actividadMap.put("dispositivo", dispositivo);
        actividadMap.put("calorias", "0");
        actividadMap.put("ruta", ruta);
        actividadMap.put("fecha", fecha);
        actividadMap.put("feeling", feeling);
        actividadMap.put("desnivel_positivo", desnivel);
        actividadMap.put("week_of_year", week_of_year);
        actividadMap.put("year", year);

        String actividad_id = myRef.child("actividades").child(id_nut).child(id_px).push().getKey();

        myRef.child("actividades").child(id_nut).child(id_px).child(actividad_id).setValue(actividadMap);

        AlertDialog.Builder AlertDialog = new AlertDialog.Builder(getContext());
        AlertDialog.setTitle("Aviso de actividad")
                .setMessage("Se ha guardado la última actividad pendiente.").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // These calls reuse the key from the push above, so the HTTP record points
                        // at this synced entry.
                        SendMessage(ruta, actividad, tiempo, String.valueOf(distancia));
                        get_id_empresa_px(fecha, actividad, tiempo,feeling, actividad_id);
                    }
                });
        AlertDialog.show();

        SharedPreferences.Editor editor = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).edit();

        // Cleared right after the write is queued, not after it is confirmed or the dialog is
        // answered.
        editor.putBoolean("sincronizar", false);

        editor.commit();
    }


    /**
     * Rounds half-up through the float's shortest decimal text, so 1.005f gives 1.01 even though
     * its binary value lies slightly below 1.005.
     */
    public static float round(float value, int places) {
        BigDecimal bigDecimal = new BigDecimal(Float.toString(value));
        bigDecimal = bigDecimal.setScale(places, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.floatValue();
    }
    /**
     * Refreshes the distance label from LocationService.distanciaReal() and colours the accuracy
     * text from the gps_accuracy preference, in metres: above 15 red, above 10 orange, otherwise
     * green; e.g. 12 shows orange and 10 shows green.
     */
    public void setDistanceRealTime(){
        LocationService location = new LocationService();

        distancia.setText(location.distanciaReal()+" km");
        float gpsAccuracy = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).getFloat("gps_accuracy",0);
        if (gpsAccuracy > 15){
            gpsStatus.setTextColor(Color.RED);
        }else if (gpsAccuracy > 10){
            gpsStatus.setTextColor(getResources().getColor(R.color.orange));
        }else{
            gpsStatus.setTextColor(getResources().getColor(R.color.btn_verde));
        }
        Log.d("getGpsAccuracy",String.valueOf(gpsAccuracy));
        gpsStatus.setText("Precisión de tu GPS:"+gpsAccuracy+" m");
    }
    /**
     * A 20-second countdown ticking every second; onFinish starts a fresh one, so the refresh
     * repeats every second until cancelTimer cancels the current timer.
     */
    public void startTimer() {
        timer = new CountDownTimer(20 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setDistanceRealTime();
                Log.d("Cronometro", String.valueOf(simpleChronometer.getText()));
            }

            @Override
            public void onFinish() {
                // Each restart replaces the timer field before starting, so cancelTimer reaches
                // the countdown that is currently running.
                startTimer();
            }
        };
        timer.start();
    }
    public void cancelTimer() {
        // timer stays null until startTimer first runs, e.g. when the fragment is destroyed
        // without an activity.
        if(timer!=null) {
            timer.cancel();
        }
    }

    /**
     * Shows the settings dialog when location is off and returns whether it is on at the moment of
     * the second check.
     */
    private boolean checkLocation() {
        if (!isLocationEnabled())
            showAlertLocation();
        return isLocationEnabled();
    }
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or network location counts as enabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
    private void showAlertLocation() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle("Habilita la Ubicación")
                .setMessage("Su ubicación esta desactivada, por favor active su ubicación.")
                .setPositiveButton("Configuración de ubicación", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogo, int id) {
                        // Opens the system location settings; the user returns manually and no
                        // result is read.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dialog.show();
    }
    /**
     * Runs after every getMapAsync(this). It first recovers a persisted activity once, then either
     * loads the street style with the live location component, when no route is requested or path
     * is "vacio", or decodes the stored path, centres the camera on its middle point and draws it
     * as a line.
     */
    @Override
    public void onMapReady(@NonNull MapboxMap mapboxMap) {
        // Stored for reset_values, which reads the style from it, so the map must have been ready
        // at least once before that runs.
        LocationActivity.this.mapboxMap = mapboxMap;
        Log.d("Resultadoe readymap","onMapReady: ");

        boolean running_act = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).getBoolean("running_act",false); //Recuperar acutividad si se cierra la app

        // una_sola_vez stops later map callbacks from calling startActivity again; Pause also sets
        // it, so redraws after a pause never pass through here.
        if (running_act && !una_sola_vez){
            una_sola_vez = true;
            running = true;
            startActivity();
        }

        Boolean pinta_ruta = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).getBoolean("pinta_ruta",false);

        Log.d("Resultadoe readyMap:", String.valueOf(pinta_ruta));
        String path = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).getString("path","vacio");

        // "vacio" is the value reset_values writes and the default here, so a route is drawn only
        // after a path has been recorded.
        if (!pinta_ruta || path.equals("vacio")){

            mapboxMap.setStyle("mapbox://styles/mapbox/streets-v11", new Style.OnStyleLoaded() {
                @Override
                public void onStyleLoaded(@NonNull Style style) {
                    Log.d("Resultadoe readymap1","onMapReady: ");

                    enableLocationComponent(style);


                }
            });
        }else{
            // The path is decoded as a polyline with precision 5; points are longitude then
            // latitude in GeoJSON order, hence get(0) and get(1) below.
            List<com.mapbox.geojson.Point> path_decode = PolylineUtils.decode(path, 5);

            // Middle point by integer division, e.g. 7 points give index 3 and 8 points give index
            // 4.
            Integer index_dec = (path_decode.size()/2);
            Double porigen_long = path_decode.get(index_dec).coordinates().get(0);
            Double porigen_lat = path_decode.get(index_dec).coordinates().get(1);

            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // Hides the live puck while the route is shown; locationComponent was set during an
            // earlier live-branch style load.
            locationComponent.setLocationComponentEnabled(false);
            mapView.setVisibility(View.VISIBLE);
            imageViewBg.setVisibility(View.GONE);
            txt_actividad.setVisibility(View.GONE);
            // setStyle replaces the whole style, which is why the source and layer are added again
            // on each redraw instead of being updated.
            mapboxMap.setStyle("mapbox://styles/mapbox/streets-v11", new Style.OnStyleLoaded() {
                @Override
                public void onStyleLoaded(@NonNull Style style) {
                    Log.d("Resultadoe Style map", "onStyleLoaded");
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(porigen_lat, porigen_long))
                            .zoom(16)
                            .tilt(20)
                            .build();

                    mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000);
                    // The layer id "linelayer" is the one reset_values looks up to hide the route.
                    style.addSource(new GeoJsonSource("line-source", FeatureCollection.fromFeatures(new com.mapbox.geojson.Feature[]{com.mapbox.geojson.Feature.fromGeometry(LineString.fromLngLats(path_decode))})));
                    style.addLayer(new LineLayer("linelayer", "line-source").withProperties(
                            PropertyFactory.lineWidth(3f),
                            PropertyFactory.lineColor(Color.parseColor("#313471"))
                    ));
                }
            });




        }
    }



    /**
     * Posts a chat message of type "mapa" from patient to nutritionist under
     * mensajes/<id_nut>/<id_px>/<pushId>, with text actividad:tiempo:distancia:ruta, e.g.
     * "Correr:03.45:2.35:" followed by the encoded path.
     */
    private void SendMessage(String ruta, String actividad, String tiempo, String distancia){
        Locale locale = new Locale("es", "ES");
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat currentDate = new SimpleDateFormat("MMM dd, yyyy", locale);
        // The Spanish locale makes the month abbreviation Spanish; the time pattern uses the
        // device locale.
        saveCurrentDate = currentDate.format(calendar.getTime());
        SimpleDateFormat currentTime = new SimpleDateFormat("hh:mm a");
        saveCurrentTime = currentTime.format(calendar.getTime());
        String messageSenderRef = "mensajes/" + id_nut+ "/" + id_px;

        //creamos referencia con ID exclusivo para el mensaje
        String messagePushID = myRef.child("mensajes").child(id_nut).child(id_px).push().getKey();


        //Nuevo mensaje de chat con diferentes indices que queremos asignarle y crear en la base de datos
        Map messageTextBody = new HashMap();
        messageTextBody.put("message", actividad+":"+tiempo+":"+distancia+":"+ruta);
        messageTextBody.put("from", id_px);
        messageTextBody.put("to", id_nut);
        messageTextBody.put("messageID", messagePushID);
        messageTextBody.put("time", saveCurrentTime);
        messageTextBody.put("date", saveCurrentDate);
        messageTextBody.put("tipoImg", "");
        messageTextBody.put("type", "mapa");


        //Ruta en la base de datos del mensaje del paciente
        Map messageBodyDetails = new HashMap();
        // updateChildren with a full path as key writes only this message and leaves sibling
        // messages untouched.
        messageBodyDetails.put(messageSenderRef  + "/" + messagePushID, messageTextBody);

        myRef.updateChildren(messageBodyDetails).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {

                // Failures are not reported; only success is logged.
                if (task.isSuccessful())
                {
                    Log.d("Resultadoe mensaje", "Mensaje enviado");
                }
            }
        });
    }

    private void send_notification(String mensaje){
        String[] token = {""};
        String[] dispositivo = {""};
        myRef.child("tokens").child(id_nut).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try {


                    token[0] = snapshot.child("token").getValue().toString();

                    dispositivo[0] = snapshot.child("dispositivo").getValue().toString();

                    Log.d("SnapNoti:", "token recibido");
                    Log.d("SnapNoti", dispositivo[0]);

                     StringRequest request = new StringRequest(Request.Method.POST, "https://www.service.example/nutriapp/send_notifications.php", new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String response) {
                            Log.d("Respuesta:", response);


                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                            String errorSms = "";
                            if (error instanceof TimeoutError || error instanceof NoConnectionError ||error instanceof NetworkError) {
                                errorSms = "Error con la conexion al servidor";
                            }
                            Toast.makeText(Mapbox.getApplicationContext(), errorSms, Toast.LENGTH_LONG).show();
                            Log.d("Error", error.toString());
                        }
                    }){
                        @Override
                        protected Map<String, String> getParams(){
                            Map<String, String> params = new HashMap<>();

                            params.put("token",token[0]);
                            params.put("body",mensaje);
                            params.put("nombre_u",name_nut);
                            params.put("messageSenderID",id_nut);
                            params.put("nombrePx",name_px);
                            params.put("messageReceiverID",id_px);
                            params.put("device",dispositivo[0]);

                            return params;
                        }
                    };
                    RequestQueue requestQueue = Volley.newRequestQueue(getContext());
                    request.setRetryPolicy(new DefaultRetryPolicy(20000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    requestQueue.addRequestEventListener((r, event) -> { if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) requestQueue.stop(); });
                    requestQueue.add(request);

                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


    }
    /**
     * Uses the model alone when it already starts with the manufacturer, else manufacturer plus
     * model; e.g. "acme" with "X1" gives "Acme X1", and "Acme" with "Acme X1" gives "Acme X1".
     */
    public String obtenerNombreDeDispositivo() {
        String dispositivo = "";
        String fabricante = Build.MANUFACTURER;
        String modelo = Build.MODEL;
        if (modelo.startsWith(fabricante)) {
            dispositivo = primeraLetraMayuscula(modelo);
        } else {
            dispositivo = primeraLetraMayuscula(fabricante) + " " + modelo;
        }
        return dispositivo;
    }
    /**
     * Returns "" for null or empty input and the input itself when it already starts upper-case;
     * otherwise only the first character changes.
     */
    private String primeraLetraMayuscula(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        char primeraLetra = str.charAt(0);
        if (Character.isUpperCase(primeraLetra)) {
            return str;
        }
        return Character.toUpperCase(primeraLetra) + str.substring(1);
    }

    /**
     * Detects a power-saving mode: for two manufacturers it reads a vendor-specific
     * Settings.System key and compares it with a fixed value, otherwise it asks PowerManager. A
     * hit sets ahorro to 1 and shows a warning; a missing setting is logged and leaves ahorro at
     * 0.
     */
    private void isPowerSaveModeHuaweiXiaomiNormal() {
        if(Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")){
            try{
                int powerBatteryMode = Settings.System.getInt(getContext().getContentResolver(),"POWER_SAVE_MODE_OPEN");
                Log.d("Valor modo bateria:",String.valueOf(powerBatteryMode));
                if (powerBatteryMode == 1){
                    ahorro=1;
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage("El modo de ahorro de energía esta activado, esto impide el correcto funcionamiento de la aplicación, desactivalo para evitar inconvenientes.")
                            .setTitle("Aviso Importante:")
                            .setPositiveButton("Entendido", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog dialog = builder.create();

                    dialog.show();

                }
            }catch (Settings.SettingNotFoundException e){
                Log.d("Valor modo bateria:","Error");

            }
        }else if (Build.MANUFACTURER.equalsIgnoreCase("Huawei")){
            try{
                int powerBatteryMode = Settings.System.getInt(getContext().getContentResolver(),"SmartModeStatus");
                Log.d("Valor modo bateria:",String.valueOf(powerBatteryMode));
                if (powerBatteryMode == 4) {
                    ahorro=1;
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage("El modo de ahorro de energía esta activado, esto impide el correcto funcionamiento de la aplicación, desactivalo para evitar inconvenientes.")
                            .setTitle("Aviso Importante:")
                            .setPositiveButton("Entendido", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog dialog = builder.create();

                    dialog.show();
                }
            }catch (Settings.SettingNotFoundException e){
                Log.d("Valor modo bateria:","Error");

            }
        }else{
            // For every other manufacturer the standard PowerManager battery-saver flag decides.
            PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            Log.d("Dispositivo ahorro: ", String.valueOf(powerManager.isPowerSaveMode()));
            if (powerManager.isPowerSaveMode()) {
                ahorro=1;
                Log.d("Resultadoe energy:", "El modo de ahorro de energía esta activado");

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("El modo de ahorro de energía esta activado, esto impide el correcto funcionamiento de la aplicación, desactivalo para evitar inconvenientes.")
                        .setTitle("Aviso Importante:")
                        .setPositiveButton("Entendido", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Only this branch's dialog button opens the system battery-saver
                                // settings; the vendor branches just close.
                                Intent intent = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
                                startActivity(intent);
                            }
                        });
                AlertDialog dialog = builder.create();

                dialog.show();
            }
        }


    }
    private void add_last_messages(){
        Map timestamp = ServerValue.TIMESTAMP;
        myRef.child("last_messages").child(id_nut).child(id_px).child("last_message").setValue(timestamp);
        //<editor-fold defaultstate="collapsed" desc="Conversionde date to last messages ">
        myRef.child("last_messages").child(id_nut).child(id_px).child("last_message").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (Long.parseLong(snapshot.getValue().toString()) >= 0){
                    myRef.child("last_messages").child(id_nut).child(id_px).child("last_message").setValue(  (0L -Long.parseLong(snapshot.getValue().toString())) +"");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        //</editor-fold>
        myRef.child("last_messages").child(id_nut).child(id_px).child("to").setValue(name_px);
        myRef.child("last_messages").child(id_nut).child(id_px).child("id").setValue(id_px);
        myRef.child("last_messages").child(id_nut).child(id_px).child("date").setValue(saveCurrentDate+" "+saveCurrentTime);
    }

    /**
     * Needs a fully loaded style; this is the only place locationComponent is assigned, and it
     * turns on the puck with a tracking camera and compass rendering.
     */
    @SuppressWarnings( {"MissingPermission"})
    private void enableLocationComponent(@NonNull Style loadedMapStyle) {
        locationComponent = mapboxMap.getLocationComponent();

        LocationComponentActivationOptions locationComponentActivationOptions =
                LocationComponentActivationOptions.builder(getContext(), loadedMapStyle)
                        .build();

        // Activate the LocationComponent with options
        locationComponent.activateLocationComponent(locationComponentActivationOptions);

        // Enable to make the LocationComponent visible
        locationComponent.setLocationComponentEnabled(true);

        // Set the LocationComponent's camera mode
        locationComponent.setCameraMode(CameraMode.TRACKING);

        // Set the LocationComponent's render mode
        locationComponent.setRenderMode(RenderMode.COMPASS);

    }
    /**
     * Forwards onStart to the MapView and, when an activity is persisted as running, starts
     * LocationService again in the foreground so recording continues after the fragment returns.
     */
    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();

        boolean running_act = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).getBoolean("running_act",false);
        //Se ejecuta el servicio si la actividad fue detenida
        if(running_act){
            ContextCompat.startForegroundService(getContext(), intent);
        }else {
            mapView.onStart();
        }
    }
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

    /**
     * running_act_stop is set when the fragment stops mid-activity; it is only written, never
     * read, in this class.
     */
    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
        boolean running_act = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).getBoolean("running_act",false);
        if (running_act){
            editor = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).edit();
            editor.putBoolean("running_act_stop", true);
            editor.commit(); //Guardo los cambios realizados
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
    /**
     * Marks an interrupted activity, cancels the refresh timer and removes the connection listener
     * so it no longer writes preferences or syncs after the fragment is gone; the MapView is
     * destroyed last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        boolean running_act = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).getBoolean("running_act",false);
        if (running_act){
            editor = getContext().getSharedPreferences("Preferences", MODE_PRIVATE).edit();
            editor.putBoolean("running_act_stop", true);
            editor.commit(); //Guardo los cambios realizados

        }
        cancelTimer();
        // A fresh reference to the same location is enough for removal, since Firebase matches
        // listeners by location and listener instance.
        FirebaseDatabase.getInstance().getReference(".info/connected").removeEventListener(conexionListener);
        mapView.onDestroy();
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwarded so the map can release caches when the system is short of memory.
        mapView.onLowMemory();
    }
}
