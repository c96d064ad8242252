/*
 * Shows a patient's recorded exercise activities as a scrolling list of cards read live from
 * Firebase Realtime Database. onCreateView inflates the layout and calls InitializeControllers,
 * which sets a reversed layout manager and then creaActivitiesList. That method reads the patient
 * and nutritionist ids from shared preferences, attaches a notice listener and a
 * FirebaseRecyclerAdapter to the same node, and starts both; onDestroyView detaches both. Each
 * bound card parses numbers and the date from strings, marks the weekday, maps feeling to a
 * difficulty label and shows a static route map. The map is cached as a file named by the
 * activity's key and opens full size in ActivityMuestraRuta when tapped.
 */
package renromex.net.paginapaciente;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.firebase.ui.database.SnapshotParser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.mapbox.api.staticmap.v1.MapboxStaticMap;
import com.mapbox.api.staticmap.v1.models.StaticPolylineAnnotation;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;
import com.mapbox.mapboxsdk.maps.MapView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ActividadesPxActivity extends Fragment {

    /**
     * Root view from onCreateView, kept so InitializeControllers can look up the list inside it.
     */
    private View PrivateView;
    private RecyclerView activitiesRecycler;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Raw-typed adapter; it is started at the end of creaActivitiesList and stopped in
     * onDestroyView.
     */
    private FirebaseRecyclerAdapter adapter;
    /**
     * Root reference of the database; it must be set before any query is built from it.
     */
    private DatabaseReference myRef;
    /** The notice listener and where it listens, removed in onDestroyView. */
    private DatabaseReference avisoRef;
    private ValueEventListener avisoListener;
    /**
     * Shared across every bind: it flips on each onBindViewHolder call, and a card is painted
     * white only on calls where it was 0. Bind order, not list position, decides which cards turn
     * white.
     */
    Integer lleno = 0;
    /**
     * Written by GetImageFromUrl.doInBackground on a background thread and returned from there;
     * onPostExecute receives it as its parameter.
     */
    Bitmap bitmap;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one has
     * to stay.
     */
    public ActividadesPxActivity() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_actividades_px, container, false);
        // Must be set before InitializeControllers runs, since creaActivitiesList builds both of
        // its database paths from it.
        myRef = FirebaseDatabase.getInstance().getReference();
        PrivateView = view;
        InitializeControllers();
        return view;
    }

    private void InitializeControllers() {
        activitiesRecycler = PrivateView.findViewById(R.id.actividades_list);
        linearLayoutManager = new LinearLayoutManager(getContext());
        // Reverse layout together with stack-from-end draws the last item of the query, the final
        // child in key order, at the top and anchors the list there.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        activitiesRecycler.setLayoutManager(linearLayoutManager);
        creaActivitiesList();



    }

    private void creaActivitiesList() {
        // Each id falls back to the default given when its key is missing. Together they select
        // the path actividades / nutritionist / patient, which both the list query and the notice
        // listener use.
        SharedPreferences sp = getContext().getSharedPreferences("Preferences", getContext().MODE_PRIVATE);
        String id_px = sp.getString("id_paciente", "");
        String id_nutriologo = sp.getString("id_nutriologo","");

        // limitToLast(20) keeps only the last 20 children in key order, so older activities never
        // reach the adapter.
        Query query = myRef.child("actividades").child(id_nutriologo).child(id_px).limitToLast(20);

        // Runs on the whole node, with no limit, only to warn when nothing is recorded.
        // addValueEventListener keeps it attached, so it runs again on every later change until
        // the view is destroyed.
        avisoRef = myRef.child("actividades").child(id_nutriologo).child(id_px);
        avisoListener = avisoRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(!snapshot.exists()){ //si no hay actividades registradas, avisamos al paciente
                    // getContext() is read when the data arrives, not when the listener is
                    // attached. The dialog only informs; its button has an empty handler, so it
                    // just closes the dialog.
                    AlertDialog.Builder dialogo1 = new AlertDialog.Builder(getContext());
                    dialogo1.setMessage("No has registrado ninguna actividad aún, ve a la pestaña Actividad en el menú para registrar una.").setTitle("Aviso:").setPositiveButton("Entendido", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });

                    AlertDialog titulo1 = dialogo1.create();
                    titulo1.show();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        FirebaseRecyclerOptions<ActividadesPx> options2 = new FirebaseRecyclerOptions.Builder<ActividadesPx>()
                .setQuery(query,new SnapshotParser<ActividadesPx>() {
                    @NonNull
                    @Override
                    public ActividadesPx parseSnapshot(@NonNull DataSnapshot snapshot) {
                        String keySnapAct = snapshot.getKey();
                        Log.d("Resultadoe keySnapAct", keySnapAct);
                        // Each ActividadesPx is built by calling toString on nine child values, so
                        // every record needs actividad, calorias, distancia, fecha, ruta, tiempo,
                        // desnivel_positivo, feeling and year. A missing child gives a null
                        // getValue() and parsing that record fails. The snapshot key goes in last
                        // and later names the cached map file.
                        return new ActividadesPx(snapshot.child("actividad").getValue().toString(), snapshot.child("calorias").getValue().toString(), snapshot.child("distancia").getValue().toString(), snapshot.child("fecha").getValue().toString(), snapshot.child("ruta").getValue().toString(), snapshot.child("tiempo").getValue().toString(),snapshot.child("desnivel_positivo").getValue().toString(),snapshot.child("feeling").getValue().toString(), snapshot.child("year").getValue().toString(), keySnapAct);
                    }
                }).build();


        adapter = new FirebaseRecyclerAdapter<ActividadesPx, ViewHolder>(options2){
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
                // Each card is inflated from activity_actividades_general without attaching it to
                // the parent; RecyclerView attaches it itself.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_actividades_general,parent,false );
                return new ViewHolder(view);
            }


            @Override
            protected void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull ActividadesPx model) {
                String tipo_activity = model.getActividad();
                // distancia must be a numeric string. round keeps two decimals, so 5.678 is shown
                // as 5.68.
                Float distancia_km = Float.parseFloat(model.getDistancia());
                distancia_km = (round(distancia_km,2));
                String tiempo = model.getTiempo();
                String ruta = model.getRuta();
                // Lowercasing and then replacing ".m." with "m" turns a suffix such as "p.m." into
                // "pm".
                String fecha = model.getFecha().toLowerCase();
                fecha = fecha.replace(".m.","m");
                SimpleDateFormat fechaCompleta = new SimpleDateFormat("yyyy-MM-dd");
                GregorianCalendar calendar = new GregorianCalendar();
                Date dateFechaC = null;
                try {
                    // parse(String) reads from the start of the text, so only the leading
                    // yyyy-MM-dd has to match and anything after it is ignored. The parsed date
                    // feeds the weekday switch below.
                    dateFechaC = fechaCompleta.parse(fecha);
                } catch (ParseException e) {
                    System.err.println("No se ha podido parsear la fecha.");
                    e.printStackTrace();
                }
                calendar.setTime(dateFechaC);

                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Each case gives the
                // matching day its 1 drawable and the other six their 2 drawables, so a Thursday
                // gives 5 and only jueves gets j1. All seven images are set in every case, which
                // overwrites whatever a recycled card showed.
                switch (calendar.get(Calendar.DAY_OF_WEEK)){
                    case 1:
                        holder.domingo.setImageResource(R.drawable.d1);
                        holder.lunes.setImageResource(R.drawable.l2);
                        holder.martes.setImageResource(R.drawable.m2);
                        holder.miercoles.setImageResource(R.drawable.m2);
                        holder.jueves.setImageResource(R.drawable.j2);
                        holder.viernes.setImageResource(R.drawable.v2);
                        holder.sabado.setImageResource(R.drawable.s2);
                        break;
                    case 2:
                        holder.domingo.setImageResource(R.drawable.d2);
                        holder.lunes.setImageResource(R.drawable.l1);
                        holder.martes.setImageResource(R.drawable.m2);
                        holder.miercoles.setImageResource(R.drawable.m2);
                        holder.jueves.setImageResource(R.drawable.j2);
                        holder.viernes.setImageResource(R.drawable.v2);
                        holder.sabado.setImageResource(R.drawable.s2);
                        break;
                    case 3:
                        holder.domingo.setImageResource(R.drawable.d2);
                        holder.lunes.setImageResource(R.drawable.l2);
                        holder.martes.setImageResource(R.drawable.m1);
                        holder.miercoles.setImageResource(R.drawable.m2);
                        holder.jueves.setImageResource(R.drawable.j2);
                        holder.viernes.setImageResource(R.drawable.v2);
                        holder.sabado.setImageResource(R.drawable.s2);
                        break;
                    case 4:
                        holder.domingo.setImageResource(R.drawable.d2);
                        holder.lunes.setImageResource(R.drawable.l2);
                        holder.martes.setImageResource(R.drawable.m2);
                        holder.miercoles.setImageResource(R.drawable.m1);
                        holder.jueves.setImageResource(R.drawable.j2);
                        holder.viernes.setImageResource(R.drawable.v2);
                        holder.sabado.setImageResource(R.drawable.s2);
                        break;
                    case 5:
                        holder.domingo.setImageResource(R.drawable.d2);
                        holder.lunes.setImageResource(R.drawable.l2);
                        holder.martes.setImageResource(R.drawable.m2);
                        holder.miercoles.setImageResource(R.drawable.m2);
                        holder.jueves.setImageResource(R.drawable.j1);
                        holder.viernes.setImageResource(R.drawable.v2);
                        holder.sabado.setImageResource(R.drawable.s2);
                        break;
                    case 6:
                        holder.domingo.setImageResource(R.drawable.d2);
                        holder.lunes.setImageResource(R.drawable.l2);
                        holder.martes.setImageResource(R.drawable.m2);
                        holder.miercoles.setImageResource(R.drawable.m2);
                        holder.jueves.setImageResource(R.drawable.j2);
                        holder.viernes.setImageResource(R.drawable.v1);
                        holder.sabado.setImageResource(R.drawable.s2);
                        break;
                    case 7:
                        holder.domingo.setImageResource(R.drawable.d2);
                        holder.lunes.setImageResource(R.drawable.l2);
                        holder.martes.setImageResource(R.drawable.m2);
                        holder.miercoles.setImageResource(R.drawable.m2);
                        holder.jueves.setImageResource(R.drawable.j2);
                        holder.viernes.setImageResource(R.drawable.v2);
                        holder.sabado.setImageResource(R.drawable.s1);
                        break;
                }
                String desnivel_positivo = model.getDesnivel_positivo(); //DESNIVEL POSITIVO

                // feeling must be an integer string; the same value drives both the seek bar and
                // the difficulty label below.
                Integer feeling =  Integer.valueOf(model.getFeeling());

                // Only the white branch sets a color; on the other calls the card keeps whatever
                // background it already has.
                if(lleno == 0){
                    holder.principal.setBackgroundColor(Color.parseColor("#ffffff"));
                    lleno = 1;
                }else{
                    lleno = 0;
                }


               // Matching is exact and case-sensitive; a name outside these five leaves the icon
               // as it was.
               if(tipo_activity.equals("Senderismo")){
                    holder.profile_picture.setImageResource(R.drawable.senderismo);
                }else if(tipo_activity.equals("Caminata")){
                    holder.profile_picture.setImageResource(R.drawable.walking);
                }else if(tipo_activity.equals("Ciclismo")){
                    holder.profile_picture.setImageResource(R.drawable.cycling);
                }else if(tipo_activity.equals("Ciclismo de montaña")){
                    holder.profile_picture.setImageResource(R.drawable.mountain);
                }else if(tipo_activity.equals("Correr")){
                    holder.profile_picture.setImageResource(R.drawable.running);
                }

                //[0,1,2,3] (facil)
                //[4,5,6] (moderado)
                //[7,8] (dificil)
                //[9] (esfuerzo maximo)

                //traemos el feeling para mostrar la dificultad
                if(feeling >= 0 && feeling <= 3){
                    holder.dificult.setText("Fácil");
                }else if(feeling >= 4 && feeling <=6){
                    holder.dificult.setText("Moderado");
                }else if(feeling >= 7 && feeling <=8){
                    holder.dificult.setText("Difícil");
                }else if(feeling == 9){
                    holder.dificult.setText("Esfuerzo Máximo");
                }



                holder.titulo.setText(tipo_activity);
                holder.seekBar.setProgress(feeling);
                // This is the toString of the rounded Float, so a whole distance such as 5 is
                // shown as "5.0 Km".
                holder.distance.setText(distancia_km.toString() + " Km");
                holder.moving_time.setText(tiempo + " min");

                holder.fecha.setText("");
                formatoFechas cambioFecha = new formatoFechas();
                try {
                    // The date is rejoined to ".m" form before formatoFechas.newFormato2 reformats
                    // it. On ParseException the normalized raw text is shown instead.
                    fecha = fecha.replace(" .m",".m");
                    fecha = cambioFecha.newFormato2(fecha);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                holder.fecha.setText(fecha);
                holder.desnivel.setText(desnivel_positivo  + " m");


                //limpiamos el seekbar de las acciones del usuario (onTouch es el evento para layouts, layout touch)
                holder.seekBar.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                    return true; // Disable touch on touch down
                    }
                });



                //si hay información en la ruta
                // validamos que en verdad trae la información ...
                if (!ruta.equals("") && !ruta.isEmpty()) {
                    // In Java source "\\\\" is two backslashes, so doubled backslashes become
                    // single ones. The next line then removes every double quote, which leaves the
                    // bare encoded polyline.
                    ruta = ruta.replace("\\\\", "\\");
                    ruta = ruta.replace("\"", ""); //AQUI YA TENEMOS EL POLYLINE LISTO PARA ENVIAR A MAPBOX

                     //decodificamos el Obj de la ruta polyline para que se muestre en el mapbox


                    List<Point> waypoints = PolylineUtils.decode(ruta, 5);

                    // PolylineUtils.decode with precision 5 yields GeoJSON points whose
                    // coordinates list holds longitude first and latitude second. The first point
                    // becomes the centre of the static map.
                    Double longitud = waypoints.get(0).coordinates().get(0);
                    Double latitud = waypoints.get(0).coordinates().get(1);

                    Log.d("Resultadoe hi",ruta);

                    //validar si existe la imagen en la carpeta; si no la hay, creamos el mapa y lo guardamos para futuras validaciones
                    String KEY_SNAP = model.getKey();

                    try {

                        // The cache file lives at Pictures/app_seguimiento/ followed by the
                        // snapshot key, with no extension. SaveImage writes to the same path, so
                        // the two must change together.
                        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();

                        File myDir = new File(root + "/app_seguimiento");
                        File someFile = new File(myDir,KEY_SNAP);

                        // A cached file is shown straight from disk, and nothing is downloaded.
                        if(someFile.exists()){
                            System.out.println(KEY_SNAP +" --- SI EXISTE");
                            Log.d("Resultadoe Existe", String.valueOf(Uri.fromFile(someFile)));
                            Glide.with(getContext()).load(Uri.fromFile(someFile)).into(holder.mapaImage);
                        } else{
                            System.out.println(KEY_SNAP + " --- NO EXISTE");

                            // One polyline annotation, 1 px wide in RGB 56, 69, 181, is drawn over
                            // a 320 by 220 streets-v11 map at zoom 13, and retina asks for the
                            // high-density image.
                            List<StaticPolylineAnnotation> polylineAnnotations = new ArrayList<>();
                            polylineAnnotations.add(
                                    StaticPolylineAnnotation.builder()
                                            .polyline(ruta)
                                            .strokeWidth(1d)
                                            .strokeColor(56, 69,181)
                                            .build()
                            );


                            String urlMapbox = MapboxStaticMap.builder()
                            .accessToken(getString(R.string.mapbox_access_token))
                                    .styleId("streets-v11")
                                    .cameraPoint(Point.fromLngLat(longitud, latitud))
                                    .cameraZoom(13d)
                                    .width(320)
                                    .height(220)
                                    .retina(true)
                                    .staticPolylineAnnotations(polylineAnnotations)
                                    .build()
                                    .url()
                                    .toString();
                            
                            Log.d("Resultadoe urlMapbox", urlMapbox);
                            // The download for the cache runs on its own AsyncTask and writes the
                            // file only when it finishes. Glide loads the same URL for display
                            // right away, so the first bind fetches the image twice, and later
                            // binds find the file.
                            GetImageFromUrl descargaImagen = new GetImageFromUrl(KEY_SNAP,KEY_SNAP);
                            descargaImagen.execute(urlMapbox);

                            Glide.with(getContext()).load(urlMapbox).into(holder.mapaImage);
                        }
                    }catch(Exception e){
                        // Any exception in the cache lookup or in starting the download lands
                        // here. The same URL is then built again and shown through Glide, without
                        // caching.
                        System.out.println("Error al generar: " + e.toString());
                        List<StaticPolylineAnnotation> polylineAnnotations = new ArrayList<>();
                        polylineAnnotations.add(
                                StaticPolylineAnnotation.builder()
                                        .polyline(ruta)
                                        .strokeWidth(1d)
                                        .strokeColor(56, 69, 181)
                                        .build()
                        );


                        String urlMapbox = MapboxStaticMap.builder()
                                .accessToken(getString(R.string.mapbox_access_token))
                                .styleId("streets-v11")
                                .cameraPoint(Point.fromLngLat(longitud, latitud))
                                .cameraZoom(13d)
                                .width(320)
                                .height(220)
                                .retina(true)
                                .staticPolylineAnnotations(polylineAnnotations)
                                .build()
                                .url()
                                .toString();
                        Glide.with(getContext()).load(urlMapbox).into(holder.mapaImage);
                    }


                    // An anonymous class can only capture effectively final locals, and ruta was
                    // reassigned above, so a final copy is handed to the click listener.
                    String rutaFinal = ruta;
                    holder.mapaImage.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            Intent intent = new Intent(getContext(), ActivityMuestraRuta.class);
                            // The cleaned polyline travels under the polylineActivity key, which
                            // ActivityMuestraRuta reads.
                            intent.putExtra("polylineActivity", rutaFinal);
                            startActivity(intent);
                        }
                    });

                } else {
                    // A recycled card must not keep another activity's map or its click.
                    Glide.with(getContext()).clear(holder.mapaImage);
                    holder.mapaImage.setOnClickListener(null);
                }
            }


        };
        activitiesRecycler.setAdapter(adapter);
        adapter.startListening();


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both were started by onCreateView for this view.
        avisoRef.removeEventListener(avisoListener);
        // Without this, the adapter would keep receiving database events for a view that no longer
        // exists.
        adapter.stopListening();
    }


    /**
     * Rounds half up to the given number of decimals through the float's decimal text. For
     * example, 3.145f becomes "3.145" and then 3.15, where rounding the binary value directly
     * could land lower. The result is converted back to float.
     */
    public static float round(float d, int precision) {

        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(precision, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    /**
     * Downloads one image off the main thread. name is the snapshot key, later used as the file
     * name.
     */
    public class GetImageFromUrl extends AsyncTask<String, Void, Bitmap> {
        String name;
        String descripcion;

        public GetImageFromUrl(String name, String descripcion) {
            this.name = name;
            this.descripcion = descripcion;
        }

        @Override
        protected Bitmap doInBackground(String... url) {
            // Only the first URL passed to execute is used.
            String stringUrl = url[0];
            bitmap = null;
            InputStream inputStream;
            try {
                inputStream = new java.net.URL(stringUrl).openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                // On IOException the bitmap stays null and null is returned, so onPostExecute
                // saves nothing.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // onPostExecute runs on the main thread. A null result, from a failed download or a
            // stream BitmapFactory cannot decode, skips saving.
            if (bitmap != null) {
                SaveImage(bitmap,name); //guardamos la imagen
            }
        }
    }


    /**
     * Writes the bitmap as a JPEG at quality 90 into the same folder the bind step checks,
     * replacing any file with that name. It then asks the media scanner to index the file so it
     * appears in the gallery.
     */
    private void SaveImage(Bitmap finalBitmap, String KEY_SNAP) {

        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();

        File myDir = new File(root + "/app_seguimiento");

        // mkdirs creates the folder and any missing parents, and does nothing if they already
        // exist.
        myDir.mkdirs();
        File file = new File(myDir,KEY_SNAP);
        if(file.exists()){
            file.delete();
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90,out);
            out.flush();
            out.close();

        }catch(Exception e){
            e.printStackTrace();
        }


        // The scan callback only logs the path and the content URI it was given.
        MediaScannerConnection.scanFile(getContext(), new String[] { file.toString() }, null, new MediaScannerConnection.OnScanCompletedListener(){



            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.i("ExternalStorage", "Scanned " + path + " -> uri=" + uri);

            }
        });
    }



    /**
     * Holds the view lookups for one card, so each bind reuses them instead of searching the view
     * tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView lunes;
        public ImageView martes;
        public ImageView miercoles;
        public ImageView jueves;
        public ImageView viernes;
        public ImageView sabado;
        public ImageView domingo;
        public ImageView profile_picture;
        public TextView distance;
        public TextView moving_time;
        public TextView titulo;
        public  RelativeLayout principal;
        public TextView fecha;
        public TextView desnivel;
        public SeekBar seekBar;
        public TextView dificult;
        public ImageView mapaImage;
        public MapView mapViewAct;


        public ViewHolder(View view) {
            super(view);
            lunes = view.findViewById(R.id.lunes);
            martes = view.findViewById(R.id.martes);
            miercoles = view.findViewById(R.id.miercoles);
            jueves = view.findViewById(R.id.jueves);
            viernes = view.findViewById(R.id.viernes);
            sabado = view.findViewById(R.id.sabado);
            domingo = view.findViewById(R.id.domingo);
            profile_picture = view.findViewById(R.id.photo);
            distance = view.findViewById(R.id.distance);
            moving_time = view.findViewById(R.id.moving_time);
            titulo = view.findViewById(R.id.titulo);
            principal = view.findViewById(R.id.principal);
            fecha = view.findViewById(R.id.fecha);
            desnivel = view.findViewById(R.id.desnivel_positivo);
            seekBar = view.findViewById(R.id.simpleSeekBar);
            dificult = view.findViewById(R.id.dificult);
            mapaImage = view.findViewById(R.id.mapaImage);
        }
    }


}
