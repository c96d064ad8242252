/*
 * Hosts a patient web portal in a WebView inside a navigation-drawer screen and drives that page
 * through javascript: URLs picked from the drawer. On create, a non-empty key from the
 * "Preferences" shared preferences starts a Firebase subscription check, a Firebase sign-in,
 * WebView setup and the first load, and installs a client that swaps the progress panel for the
 * page when loading finishes and hands some links to other apps. The subscription check stores an
 * int "pago" in the same preferences. estaPagado reads that value to gate several drawer entries,
 * and noPagos also hides three menu groups. Wifi checks decide whether photo upload shows a tip
 * first.
 */
package renromex.net.paginapaciente;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

public class MenuActivity extends AppCompatActivity  implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Kept hidden while a load is in progress and made visible only in onPageFinished.
     */
    WebView webView;
    /**
     * Built once in onCreate and reused by back presses, the reload item and reloadWV; it stays
     * null when the stored key is empty.
     */
    String url;
    String txt_clave;//para el web services
    /**
     * Progress panel, always toggled opposite to webView: visible while loading, gone once a page
     * finishes.
     */
    LinearLayout wrap_progress;
    /**
     * True for 2000 ms after a back press that reloaded the page or closed the drawer; a second
     * back press inside that window leaves the activity.
     */
    boolean doubleBackToExitPressedOnce = false;
    NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Menu");
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // navigationView must be assigned before pagadoNutri runs, because noPagos can be reached
        // synchronously from it (empty nutritionist id) and reads this field to hide menu items.
        navigationView = findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(this);
        // Every read and write in this class uses this same "Preferences" file, with keys "clave",
        // "id_paciente", "id_nutriologo", "pago" and "bloqueado".
        SharedPreferences sharedPreferences = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        txt_clave = sharedPreferences.getString("clave", "");
        wrap_progress = findViewById(R.id.wrap_progress);
        final LinearLayout error = findViewById(R.id.webview_error);
        webView = findViewById(R.id.web_navegador);
        // Starting state for the first load: page hidden, progress shown, until onPageFinished
        // reverses both.
        webView.setVisibility(View.GONE);
        wrap_progress.setVisibility(View.VISIBLE);
        // With an empty key none of the WebView setup below runs, so url stays null, no client is
        // installed and only a toast is shown.
        if (!txt_clave.isEmpty()) {

            // The check is asynchronous, so drawer gates that read "pago" see the value stored by
            // an earlier run until the Firebase listener fires.
            pagadoNutri();


            //Autenticación del usuario en Firebase
            String id_px = sharedPreferences.getString("id_paciente", "");
            String id_nutriologo = sharedPreferences.getString("id_nutriologo", "");

            loginFirebase loginF = new loginFirebase();
            Log.i("loginFirebase", id_px + "_" + id_nutriologo +"@px.example");
            loginF.signIn(id_px+"_"+id_nutriologo +"@px.example",id_px+"_"+id_px);

            url = "https://www.portal.example/epco/acciones.php?q=paciente&android=1&a=" + txt_clave;
            Log.i("url webview", url);
            // Enables JavaScript, which every javascript: URL sent from the drawer relies on.
            initWebView(webView);

            webView.loadUrl(url);

            // Page scripts reach the WebAppInterface bound to this activity under the name
            // AndroidInterface.
            webView.addJavascriptInterface(new WebAppInterface(this), "AndroidInterface");

            webView.setWebViewClient(new WebViewClient() {
                // Runs for every finished load, including reloads from back presses and the
                // drawer, so each one shows the page and hides both the error and progress panels.
                public void onPageFinished(WebView webView, String url) {
                    webView.setVisibility(View.VISIBLE);
                    error.setVisibility(View.GONE);
                    wrap_progress.setVisibility(View.GONE);


                    //Cuando se recarga el sitio web se valida si hay un extra en el intent
                    try {
                        // getExtras can return null when the intent has none; the
                        // NullPointerException from containsKey is then caught below and only
                        // logged.
                        Bundle bundle = getIntent().getExtras();

                        if (bundle.containsKey("r")) {
                            Log.e("Error", "Solo recargar");

                            // Removing "r" before running the script makes it fire at most once
                            // per intent, so later reloads do not repeat it.
                            getIntent().removeExtra("r");
                            // Calls the page function with argument 1, unlike the drawer's sports
                            // item, which calls it with no argument.
                            webView.loadUrl("javascript:obtenerDeportes_px(1)");
                        }
                    } catch (Exception n) {
                        Log.i("Error en inicio", "No intent");
                    }

                }

                // Only logs the code, description and failing URL; panel visibility is left to
                // onPageFinished.
                @TargetApi(android.os.Build.VERSION_CODES.M)
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Log.e("Error 1", "1");
                    Log.e("errorCode", String.valueOf(errorCode));
                    Log.e("description", description);
                    Log.e("failingUrl", failingUrl);
                }

                @TargetApi(Build.VERSION_CODES.KITKAT)
                @Override
                public void onReceivedError(WebView view, final WebResourceRequest request, final WebResourceError error) {
                    // Logs the error object, not a numeric code, and leaves the panels unchanged.
                    Log.e("errorCode", String.valueOf(error));
                    Log.e("Error 2", "2");

                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    Log.e("errorCode", String.valueOf(errorResponse));
                    // Logs the response object before and after handing the error to the default
                    // handling.
                    super.onReceivedHttpError(view, request, errorResponse);
                    Log.e("Error 3", "3");

                }

                @TargetApi(Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Uri miURL = request.getUrl();
                    String host = miURL.getHost();
                    String scheme = miURL.getScheme();
                    String url2 = miURL.toString();
                    Log.d("CONTIENE HOST", "" + host);
                    Log.d("CONTIENE Scheme",scheme);
                    Log.d("CONTIENE url2",url2);

                    // The match is a substring test on the full URL, so "youtube" anywhere in it,
                    // even in a query string, sends the link to an external viewer.
                    if(url2.contains("youtube") || url2.contains("play.google.com") || (url2.contains("forms.gle"))){
                        Log.d("CONTIENE","LINK DE ABRIR");

                        Intent intent = new Intent(Intent.ACTION_VIEW, miURL);
                        startActivity(intent);
                        return true;
                    }
                    // PDF links first try an intent that carries the Uri with type
                    // application/pdf; if no activity can take it, the ActivityNotFoundException
                    // falls back to a plain VIEW intent on the same Uri.
                    if(url2.contains("user_pdf") || url2.contains("diets_pdf") || url2.contains("sport_pdf") ) {
                        Log.d("CONTIENE", "PDF LINK");
                        try {
                            Intent  intentView = new Intent();
                            intentView.setDataAndType(miURL, "application/pdf");
                            startActivity(intentView);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            Intent  intent = new Intent(Intent.ACTION_VIEW,  miURL);
                            startActivity(intent);
                        }

                        return true;
                    }
                    return false;
                }

                // For API 23 and below
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Older overload; its single negated test covers the same six substrings that
                    // the newer overload checks in two groups, and anything else stays in the
                    // WebView.
                    Log.e("URLURL", url);
                    if (!(url.contains("youtube") || url.contains("user_pdf") || url.contains("diets_pdf") || url.contains("sport_pdf") || url.contains("play.google.com") || url.contains("forms.gle"))) {
                        return false;
                    }

                    Intent webIntent;
                    try {
                        // URI_INTENT_SCHEME parses intent: URLs into the intent they describe and
                        // other URLs into a VIEW intent on the URL; a parse failure returns false
                        // so the WebView loads it itself.
                        webIntent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException e) {
                        Log.e("Error", e.getMessage());
                        return false;
                    }
                    // Adding BROWSABLE and clearing component and selector limits the launch to
                    // activities that accept browsable links, not a component named inside the
                    // URL.
                    webIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    webIntent.setComponent(null);
                    webIntent.setSelector(null);
                    // If nothing resolves the link is dropped, but true is still returned, so the
                    // WebView does not navigate either.
                    if (webIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(webIntent);
                    }
                    return true;
                }
            });
        } else {
            // Only a toast; the screen keeps showing the progress panel and no page is loaded.
            Toast.makeText(getApplicationContext(), "La clave está vacía", Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void onBackPressed() {
        // Drawer open: close it. Otherwise the first press reloads url behind the progress panel
        // and a second press within 2000 ms exits. E.g. press at 0 s reloads, press at 1.5 s
        // exits, press at 2.5 s reloads again.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            // Reset here but set true again below, so a back press right after closing the drawer
            // also exits.
            doubleBackToExitPressedOnce = false;
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            webView.setVisibility(View.GONE);
            wrap_progress.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        }
        doubleBackToExitPressedOnce = true;
        // Each press posts its own reset and earlier ones are not cancelled, so a reset from an
        // earlier press can clear the flag less than 2000 ms after the latest press.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // No item is handled here; every selection goes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Local copy shadows the field; it is null if onCreate found an empty key.
        final String url = this.url;
        // Full reload clears "r" so onPageFinished does not run the sports script again.
        if (id == R.id.reload) {
            //Eliminar  el extra del intent cuando se recarga toda la pagina
            getIntent().removeExtra("r");
            webView.setVisibility(View.GONE);
            wrap_progress.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        } else if (id == R.id.inicio) {
            // These items call functions defined by the loaded page, so they only do something
            // once a portal page has finished loading.
            webView.loadUrl("javascript:volver_px()");
        } else if (id == R.id.ver_mediciones) {
            webView.loadUrl("javascript:medicionesApp()");
        } else if (id == R.id.verDepote) {
            webView.loadUrl("javascript:obtenerDeportes_px()");
        }else if (id == R.id.ver_dietas) {

                webView.loadUrl("javascript:p_Dieta_px()");
        } else if (id == R.id.verMeta) {
            webView.loadUrl("javascript:obtenerMetas_px()");
        } else if (id == R.id.openImagen) {
            // Off wifi, a cancellable tip dialog appears and the upload screen opens only from its
            // OK button; on wifi it opens directly. This item passes tipo "1" and the next one
            // passes "0", both as strings.
            if(!isWifi()) {
                Log.i("No abrir la actividad","Alimento");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Para reducir el tiempo de carga, utiliza una conexión wifi para subir tus imágenes")
                        .setTitle("Tip")
                        .setCancelable(true)
                        .setNeutralButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        Intent start = new Intent(getApplicationContext(), SubirFoto.class);
                                        start.putExtra("clave", txt_clave);
                                        start.putExtra("tipo","1");
                                        startActivity(start);
                                        // The dialog is dismissed only after the upload activity
                                        // has been started.
                                        dialog.cancel();
                                    }
                                });

                AlertDialog alert = builder.create();
                alert.show();
            }else {
                Intent start = new Intent(this, SubirFoto.class);
                start.putExtra("clave", txt_clave);

                start.putExtra("tipo","1");
                startActivity(start);
            }
        } else if(id == R.id.openImagen2){
            if(!isWifi()) {
                // Only this branch closes the options and context menus before showing the dialog.
                closeOptionsMenu();
                closeContextMenu();
                Log.i("No abrir la actividad","Deporte");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Para reducir el tiempo de carga, utiliza una conexión wifi para subir tus imágenes")
                        .setTitle("Tip")
                        .setCancelable(true)
                        .setNeutralButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent start = new Intent(getApplicationContext(), SubirFoto.class);
                                        start.putExtra("clave", txt_clave);
                                        start.putExtra("tipo","0");
                                        startActivity(start);
                                        dialog.cancel();
                                    }
                                });

                AlertDialog alert = builder.create();
                alert.show();
            }else {
                Intent start = new Intent(this, SubirFoto.class);
                start.putExtra("clave", txt_clave);
                start.putExtra("tipo","0");
                startActivity(start);
            }

        }else if (id == R.id.addEmocion) {
            webView.loadUrl("javascript:obtenerEmociones_px()");
        } else if (id == R.id.addMotivacion) {
            webView.loadUrl("javascript:obtenerMotivacion_px()");
        } else if (id == R.id.proxCita) {
            webView.loadUrl("javascript:verCitas()");
        } else if (id == R.id.verTips) {
            webView.loadUrl("javascript:verRecomendaciones()");
        } else if (id == R.id.erase) {
            // Clears every preference, including the key and "pago", then restarts at Splash and
            // finishes this activity so back does not return to it.
            Log.d("Borrar los datos", "Erase data");
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            sharedPreferences.edit().clear().apply();
            Intent intent = new Intent(this, Splash.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.info) {
            Log.d("Abrir info","Abrir la actividad de informacion de la app");
            Intent intent = new Intent(this, activity_info.class);
            startActivity(intent);
        } else if (id == R.id.sesiones_grabadas){

            // The five entries below share this gate: open the screen when "pago" is positive,
            // otherwise show the activation prompt.
            if(estaPagado()){
                Intent intent = new Intent(this, SesionesGrabadas.class);
                // Passes int extra "id" with value 0 to the recorded sessions screen.
                intent.putExtra("id",0);
                startActivity(intent);
            }else{
                compraNutrienlace();
            }
        }else if(id == R.id.en_vivo){
            if(estaPagado()){
                Intent intent = new Intent(this, Calendario_sesiones_training.class);
                startActivity(intent);
            }else{
                compraNutrienlace();
            }
        }else if(id == R.id.taller_motivacion) {
            if(estaPagado()){
                Intent intent = new Intent(this, Calendario_sesiones_coaching.class);
                startActivity(intent);
            }else{
                compraNutrienlace();
            }
        }else if(id == R.id.registro_gps){
            if(estaPagado()){
                Intent intent = new Intent(this, Registro_GPS.class);
                startActivity(intent);
            }else{
                compraNutrienlace();
            }
        }else if(id == R.id.historial_gps){
            if(estaPagado()){
                Intent intent = new Intent(this, Historial_GPS.class);
                startActivity(intent);
            }else{
                compraNutrienlace();
            }
        }
            // Runs for every item, including the ones that start other activities; returning true
            // marks the item as selected.
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true;
        }

    /**
     * Reads "pago" with default 0; shown code writes only 1 (in pagadoNutri) or 0 (in noPagos), so
     * this is true only after a subscription check stored 1.
     */
    public Boolean estaPagado(){
        SharedPreferences sp = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        Integer pago = sp.getInt("pago", 0);
        return pago>0 ;
    }
    /**
     * Cancellable dialog with a title and message but no buttons; it is dismissed by back or by
     * touching outside.
     */
    public void compraNutrienlace(){
        Log.i("Nutricionista no pago","Nutricionista no pago");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Pide a tu Nutricionista que active el paquete de  servicios  Nutrienlace")
                .setTitle("Nutrienlace")
                .setCancelable(true);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Settings for the portal page: JavaScript, file access and DOM storage on, no cache, wide
     * viewport fitted to the screen, single-column layout, and overlay scrollbars that fade.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(WebView myWebView) {
        // Prepare WebView
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes every reload from back or the drawer fetch from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        myWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        myWebView.setScrollbarFadingEnabled(true);
        // Hardware layer on API 19 and above, software layer on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            myWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Looks the WebView up again instead of using the field, and reloads url without showing the
     * progress panel.
     */
    public void reloadWV() {

        final WebView webView = findViewById(R.id.web_navegador);
        webView.loadUrl(url);
    }

    //Decodificar

    public static String decode(String str) {
        // Base64.DEFAULT decoding followed by UTF-8 conversion; malformed Base64 makes decode
        // throw IllegalArgumentException.
        byte[] bytes = Base64.decode(str,Base64.DEFAULT);
        return new String(bytes, StandardCharsets.UTF_8);

    }

    /**
     * Compares the current time in seconds with date_unix from the suscritos/<nutritionist id>
     * node: later than date_unix counts as expired and goes to noPagos, otherwise "pago" is set to
     * 1. E.g. now 1000 with date_unix 1000 counts as paid, but now 1001 counts as expired.
     */
    public void  pagadoNutri(){
        // Milliseconds divided by 1000 gives whole seconds, so it matches date_unix.
        Long unix_time = Calendar.getInstance().getTimeInMillis()/1000L;
        SharedPreferences sharePreferences = getApplicationContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        String  Id_nutri = sharePreferences.getString("id_nutriologo", "");
        Log.i("is Temporal","SUSCRITOS: "+Id_nutri+"  "+unix_time);
        // Without a nutritionist id there is no node to read, so the patient is treated as unpaid
        // straight away.
        if(Id_nutri==""||Id_nutri.isEmpty()||Id_nutri==null){
            Log.i("No ha pagado","No existe pago id_usuario");
            noPagos();
            return;
        }
        try {
            // addValueEventListener stays registered, so every later change to the node re-runs
            // this check and can switch "pago" either way.
            FirebaseDatabase.getInstance().getReference().child("suscritos").child(Id_nutri).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    Log.i("SUSCRITOS",dataSnapshot.getValue()+"");
                    // A missing node counts as unpaid.
                    if (dataSnapshot.getValue() == null || dataSnapshot.getKey() == null) {
                        Log.i("No ha pagado","No existe pago null");
                        noPagos();
                        return;
                    }
                    Pago pago = dataSnapshot.getValue(Pago.class);
                    Log.i("No ha pagado", pago.toString());
                    Log.i("No ha pagado fecha",unix_time.toString()+" --  "+ pago.date_unix.toString());
                    if(unix_time>pago.date_unix ){
                        Log.i("No ha pagado", "Ha caducado la suscripcion");
                        noPagos();

                    }else{
                        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("pago",1);
                        // commit writes synchronously, so estaPagado sees 1 as soon as this
                        // callback returns.
                        editor.commit();
                        Log.i("Datasnapshot",dataSnapshot.getValue().toString());
                        Log.i("NO","Si ha pagado la cuota");
                    }
                }
                // A cancelled read changes nothing, so "pago" keeps whatever value was stored
                // before.
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }catch ( NullPointerException n){
            // A NullPointerException while setting up the listener also counts as unpaid.
            Log.i("No ha pagado", "No pude acceder al firebase");
            noPagos();
        }
    }
        /**
         * Stores 0 and hides the gps, entrenamiento and psicologia menu items. Shown code never
         * makes them visible again, so they stay hidden for this activity even if a later snapshot
         * stores 1.
         */
        public void noPagos(){
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("pago",0);
            editor.commit();
            Menu nav_Menu = navigationView.getMenu();
            nav_Menu.findItem(R.id.gps).setVisible(false);
            nav_Menu.findItem(R.id.entrenamiento).setVisible(false);
            nav_Menu.findItem(R.id.psicologia).setVisible(false);
    }

     /**
      * Stores "bloqueado" as true when silenciados/<nutritionist id> has a child named with the
      * patient id, false otherwise; the listener keeps running and rewrites the flag on every
      * change.
      */
     public void notificacionesBloqueadas(){
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);

         String  id_nutri = sharedPreferences.getString("id_nutriologo", "");

         String id_px = sharedPreferences.getString("id_paciente","");
         Log.i("Bloqueado",id_nutri +" -- "+id_px);

         FirebaseDatabase.getInstance().getReference().child("silenciados").child(id_nutri).addValueEventListener(new ValueEventListener() {
             @Override
             public void onDataChange(DataSnapshot dataSnapshot) {

             Log.i("Bloqueado",dataSnapshot.toString());
             Boolean bloquedo = false;

             if( dataSnapshot.hasChild(id_px) ){
                 Log.i("Bloqueado","Si esta bloqueado");
                 bloquedo = true;
             }else{
                 Log.i("Bloqueado","No esta bloqueado");
                 bloquedo = false;
             }

             SharedPreferences sp = getApplicationContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
             SharedPreferences.Editor editor = sp.edit();
             editor.putBoolean("bloqueado",bloquedo);
             editor.commit();
         }

         @Override
         public void onCancelled(DatabaseError databaseError) {

         }
     });

    }
    //Vaidar conexion a wifi

    private boolean isWifi() {
        // On API 23 and above it checks the active network's capabilities, which are null with no
        // active network, giving false; older releases use the legacy TYPE_WIFI network info.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager manager = (ConnectivityManager) getApplicationContext().getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
            NetworkCapabilities cap = manager.getNetworkCapabilities(manager.getActiveNetwork());

            return  cap!=null && cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        }else{
            return conectadoWifi();
        }
    }

    /**
     * Same structure as isWifi, but it tests the cellular transport or the legacy TYPE_MOBILE
     * info.
     */
    private boolean isMobile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager manager = (ConnectivityManager) getApplicationContext().getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
            NetworkCapabilities cap = manager.getNetworkCapabilities(manager.getActiveNetwork());

            return  cap!=null && cap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        }else{
            return conectadoRedMovil();
        }
    }

    private Boolean conectadoWifi() {
        // Returns false when the service or the wifi network info is missing, and otherwise the
        // info's connected state.
        ConnectivityManager connManager =(ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo connectionInfo =connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (connectionInfo != null) {
                return connectionInfo.isConnected();
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    protected Boolean conectadoRedMovil() {
        // Returns false when the service or the mobile network info is missing, and otherwise the
        // info's connected state.
        ConnectivityManager connManager =(ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo connectionInfo =connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (connectionInfo != null) {
                return connectionInfo.isConnected();
            }else{
                return false;
            }
        }else{
            return false;
        }
    }
    public boolean internetIsConnected() {
        try {
            // Starts a single-packet ping as a child process; waitFor blocks the calling thread
            // until it exits. Exit status 0 gives true, and any exception gives false.
            Process p = Runtime.getRuntime().exec("ping -c 1 google.com");
            return p.waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
