package renromex.net.paginapaciente;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Shows today's sessions from sesiones/Training, or mensaje when there are none.
 */
public class Calendario_sesiones_training extends AppCompatActivity {

    //RecyclerView
    private RelativeLayout mensaje;
    private RecyclerView sesionesZoomList;
    private LinearLayoutManager linearLayoutManager;
    private SesionesAdapterTraining sesionesAdapterTraining;
    private final List<Sesiones> sesionesList = new ArrayList<>();
    private String tipo;
    private DatabaseReference myRef;
    /**
     * numHijos comes from the value listener; contador counts sessions not dated today.
     */
    long numHijos = 0, contador = 0;
    /**
     * Keeps the child listener attached only once although onDataChange repeats on every change.
     */
    boolean banderaAux = false;
    /** Kept so that onDestroy can remove them. */
    private ValueEventListener sesionesListener;
    private ChildEventListener hijosListener;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calendario_sesiones_training);
        FirebaseApp.initializeApp(this);
        mensaje = findViewById(R.id.mensaje);
        myRef = FirebaseDatabase.getInstance().getReference();
        // Must come before the listeners, since their callbacks touch the adapter and list.
        InitializeControllers();
        sesionesListener = FirebaseDatabase.getInstance().getReference().child("sesiones").child("Training").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                numHijos = dataSnapshot.getChildrenCount();

                 // A missing Training node has a null value, rendered as "null" here.
                 if (String.valueOf(dataSnapshot.getValue()).equals("null")){
                     mensaje.setVisibility(View.VISIBLE);
                }else {
                     // Hidden unless every session counted so far is from another day.
                     mensaje.setVisibility(contador == numHijos ? View.VISIBLE : View.GONE);
                     //Las sesiones se cargan una sola vez
                     if(!banderaAux){
                         obtiene_sesiones();
                         banderaAux = true;
                     }
                 }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
    private void InitializeControllers(){
        tipo = getIntent().getStringExtra("tipo_sesion");
        sesionesAdapterTraining = new SesionesAdapterTraining(sesionesList, Calendario_sesiones_training.this, tipo);

        sesionesZoomList = findViewById(R.id.sesiones_list);
        linearLayoutManager = new LinearLayoutManager(this);
        //Muestra la lista vertical
        sesionesZoomList.setLayoutManager(linearLayoutManager);
        //recibe el adaptador
        sesionesZoomList.setAdapter(sesionesAdapterTraining);
    }

    private void obtiene_sesiones(){
        // Existing Training sessions arrive one by one in date_unix order, then each new one;
        // contador keeps growing across them.
        hijosListener = myRef.child("sesiones").child("Training").orderByChild("date_unix").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // A null Sesiones or a null or bad fecha throws; that session is skipped and
                // counted as not from today.
                try {
                    //Get data as an object of our Custom Model Class
                    Sesiones sesiones= snapshot.getValue(Sesiones.class);
                    Log.d("Sesiones", "" + sesiones);
                    Date fecha1;
                    // Parsing ignores text after the date, so "2024-03-05 10:00" reads as
                    // 2024-03-05; formatting both sides with one pattern turns the same-day test
                    // into string equality.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    //Convierte la fecha de la sesión, que está en string a date
                    fecha1 = sdf.parse(sesiones.getFecha()); //fecha de la sesion
                    //Saca la fecha y hora del dispositivo
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY,0);
                    calendar.set(Calendar.MINUTE,0);
                    calendar.set(Calendar.SECOND,0);
                    String fechaSistema = sdf.format(calendar.getTime());
                    //obtiene la fecha sin hora
                    String fh1 = sdf.format(fecha1.getTime()); //fecha de la sesion
                    Log.d("Compara hora1", "" + fh1);
                    Log.d("Compara hora2", "" + fechaSistema);
                    // Only logged; positive when the session day precedes today, e.g. "2024-03-05"
                    // against "2024-03-04" gives 1.
                    int h1 = fechaSistema.compareTo(fh1);
                    Log.d("Compara horas", "" + h1);
                    //Si la fecha de la sesion es igual a la fecha actual
                    if(fh1.compareTo(fechaSistema) == 0){
                        //agrega la sesion al arreglo de cada uno de los mensajes
                        sesionesList.add(sesiones);
                        //Notifica al adaptador que hay nuevos mensajes
                        sesionesAdapterTraining.notifyDataSetChanged();
                    }else{
                        contador++;
                        // Reached only when every child is not from today; a session from today
                        // keeps contador short of numHijos.
                        if(contador == numHijos){
                            mensaje.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                    // A session that can't be read is not from today either.
                    contador++;
                    if(contador == numHijos){
                        mensaje.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myRef.child("sesiones").child("Training").removeEventListener(sesionesListener);
        if (hijosListener != null) {
            myRef.child("sesiones").child("Training").orderByChild("date_unix").removeEventListener(hijosListener);
        }
    }
    /**
     * Moves fecha by dias days and sets 00:00:00 local; 2024-12-31 with +1 gives 2025-01-01.
     * Milliseconds are left unchanged.
     */
    public Date sumarRestarDiasFecha(Date fecha, int dias){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fecha); // Configuramos la fecha que se recibe
        calendar.add(Calendar.DAY_OF_YEAR, dias);  // numero de días a añadir, o restar en caso de días<0
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        return calendar.getTime(); // Devuelve el objeto Date con los nuevos días añadidos
    }
}
