package renromex.net.paginapaciente;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import renromex.net.paginapaciente.ui.InitAuthSDKActivity;

/**
 * Lists sessions. The join button shows only on the session's day and is enabled only from 5
 * minutes before to 25 minutes after its time.
 */
public class SesionesAdapterCoaching extends RecyclerView.Adapter<SesionesAdapterCoaching.SesionesViewHolder> {
    List<Sesiones> sesionesZoomList;
    private Context mContext;
    private String tipoSesion;

    public SesionesAdapterCoaching(List<Sesiones> sesionesZoomList, Context mContext, String tipoSesion) {
        this.sesionesZoomList = sesionesZoomList;
        this.mContext = mContext;
        this.tipoSesion = tipoSesion;
    }

    @Override
    public SesionesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Se crea conexion con layout del item
      View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sesiones_layout_coaching, parent, false);
        return new SesionesViewHolder(itemView);
    }

    /**
     * Every visibility and enabled state is set again here because holders are recycled across
     * positions.
     */
    @Override
    public void onBindViewHolder(SesionesViewHolder holder, int position) {

        //Se obtienen los datos
        Sesiones sesionesZoom = sesionesZoomList.get(position);
        final String
                fecha = sesionesZoom.getFecha(),
                hora = sesionesZoom.getHora(),
                titulo = sesionesZoom.getTitulo(),
                id_sesion = sesionesZoom.getId_sesion(),
                pass_sesion = sesionesZoom.getPass_sesion();

        //Se muestran datos
        holder.titulo.setText(titulo);

        //conversion de fecha a la zona horaria del dispositivo; la sesión está en hora de Mexico City

        TimeZone tz = TimeZone.getDefault();
        String tzs = tz.getID();
        Log.d("GetTimeZ:",""+tz.getID());
        // fecha needs three dash-separated numbers and hora at least two colon-separated ones;
        // seconds are ignored. Other shapes throw NumberFormatException or
        // ArrayIndexOutOfBoundsException during bind.
        String[]
                dateSplit = fecha.split("-"),
                timeSplit = hora.split(":");

        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("America/Mexico_City"));

        //dentro recibimos valores de tipo entero
        calendar.set(Integer.parseInt(dateSplit[0]), Integer.parseInt(dateSplit[1])-1, // January = 0, February = 1, ...
                Integer.parseInt(dateSplit[2]), Integer.parseInt(timeSplit[0]), Integer.parseInt(timeSplit[1]), 0);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd,HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("America/Mexico_City"));

        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd,HH:mm");
        sdf2.setTimeZone(TimeZone.getTimeZone(tzs));

        System.out.printf("Hora Mexico:\t\t %s\n", sdf.format(calendar.getTime()));
        System.out.printf("Hora Dinamica:\t %s\n", sdf2.format(calendar.getTime()));

        // Splits on the comma in the pattern: index 0 is yyyy-MM-dd and index 1 is HH:mm.
        String[] dateTime = sdf2.format(calendar.getTime()).split(",");

        formatoFechas ff = new formatoFechas();
        // If reformatting fails, the raw fecha is shown.
        String newFormato = fecha;
        try {
            newFormato = ff.newFormato3(dateTime[0]);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.fecha.setText(newFormato);


        //conversion de hora
        String miHora = "";
        SimpleDateFormat parseFormat= new SimpleDateFormat("HH:mm");
        java.util.Date declaredTime =null;
        try {
            declaredTime = parseFormat.parse(dateTime[1]);
            // hh gives hours 01–12 with a marker, e.g. "13:05" becomes "01:05 PM". If parsing
            // fails, miHora stays empty.
            SimpleDateFormat displayFormat= new SimpleDateFormat("hh:mm a");
            miHora = displayFormat.format(declaredTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.hora.setText(miHora);

        //Calcular si se debe mostrrar link
        Date
                actual = null,
                enviada = null;

        SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd" );
        Calendar hoy = Calendar.getInstance();

        try {
            // Formatting and re-parsing today drops the time of day, so the check compares dates
            // only, at midnight in the device zone.
            actual = format.parse(format.format(hoy.getTime()));
            enviada = format.parse(dateTime[0]);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //comprobar si actual es igual a enviada
        if (actual.before(enviada) || actual.after(enviada)) {
            holder.join.setVisibility(View.GONE);
            holder.titulo.setVisibility(View.GONE);
        } else {
            holder.join.setVisibility(View.VISIBLE);
            holder.titulo.setVisibility(View.VISIBLE);
            if (compararHoras(dateTime[1])) {
                holder.join.setEnabled(false);
                // Alpha 60 of 255 dims the button to mark it disabled; 255 restores it.
                holder.join.getBackground().setAlpha(60); //deshabilitado
                Log.d("Comparar mal", "onBindViewHolder: ");
            } else {
                Log.d("Comparar bien", "onBindViewHolder: ");
                holder.join.setEnabled(true);
                holder.join.getBackground().setAlpha(255); //habilitado
            }
        }

        // Set on each bind so the listener captures this row's titulo, id_sesion and pass_sesion,
        // not those of a recycled row.
        holder.join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //aquí es donde se llama al activity InitAuthSDKActivity

                Intent sessionActivity = new Intent(mContext, InitAuthSDKActivity.class);

                  // Required when mContext is not an Activity.
                  sessionActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                sessionActivity.putExtra("titulo", titulo);
                sessionActivity.putExtra("id_sesion", id_sesion);
                sessionActivity.putExtra("pass_sesion", pass_sesion);

                mContext.startActivity(sessionActivity);
            }
        });
    }

    // Devuelve true (boton deshabilitado) si la hora actual esta fuera de la ventana de -5 a +25 minutos de la sesion
    private static boolean compararHoras(String horaSesion){
        boolean isBtnActive = false;

        try {

            // Now and the session are parsed with only HH:mm, so they fall on the same base day and
            // the date is ignored; the bounds are not reformatted, so a 23:50 session ends at
            // 00:15 of the next day. Example: a 10:00 session gives 09:55–10:25. Because before and
            // after are strict, 09:55 and 10:25 count as inside, while 09:54 counts as outside.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Calendar hoy = Calendar.getInstance();
            String horaActual = sdf.format(hoy.getTime());
            Date horasAct = sdf.parse(horaActual);

            java.util.Date horasSes = sdf.parse(horaSesion);

            Calendar calendarFin = Calendar.getInstance();
            calendarFin.setTime(horasSes);
            calendarFin.add(Calendar.MINUTE, -5);
            Date horasFin = calendarFin.getTime();

            Calendar calendarFin2 = Calendar.getInstance();
            calendarFin2.setTime(horasSes);
            calendarFin2.add(Calendar.MINUTE, 25);
            Date horasFin2 = calendarFin2.getTime();

            Log.d("Comparar horasFin:", String.valueOf(horasFin2));
            Log.d("Comparar horasAct:", String.valueOf(horasAct));
            Log.d("Comparar horasSesRest:", String.valueOf(horasFin));

            if (horasAct.before(horasFin) || horasAct.after(horasFin2)) {
                isBtnActive = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isBtnActive;

    }

    @Override
    public int getItemCount() {
        // The list is held by reference; changes made to it elsewhere show only after a notify
        // call.
        return sesionesZoomList.size();
    }

    //Creamos clase para inicializar los campos
    public class SesionesViewHolder extends RecyclerView.ViewHolder {
        public TextView fecha, hora,titulo;
        public Button join;

        public SesionesViewHolder(View itemView) {
            super(itemView);
            // These ids must exist in sesiones_layout_coaching, or findViewById returns null.
            fecha = itemView.findViewById(R.id.list_fecha);
            hora = itemView.findViewById(R.id.list_hora);
            titulo = itemView.findViewById(R.id.titulo);

            join = itemView.findViewById(R.id.join);

        }
    }
}
