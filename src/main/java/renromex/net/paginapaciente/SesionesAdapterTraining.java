/*
 * Shows a list of scheduled sessions as cards, converting each session's stored Mexico City date
 * and time into the device's time zone before showing it as a formatted date and a 12-hour time.
 * The Join button and title appear only when the converted date is today. compararHoras then
 * enables the button only from 5 minutes before to 25 minutes after the start. Tapping Join opens
 * InitAuthSDKActivity with the session's title, id and password as extras. Rows are read from the
 * list given to the constructor, and getItemCount follows its size.
 */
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

public class SesionesAdapterTraining extends RecyclerView.Adapter<SesionesAdapterTraining.SesionesViewHolder> {
    List<Sesiones> sesionesZoomList;
    private Context mContext;
    private String tipoSesion;

    public SesionesAdapterTraining(List<Sesiones> sesionesZoomList, Context mContext, String tipoSesion) {
        this.sesionesZoomList = sesionesZoomList;
        this.mContext = mContext;
        this.tipoSesion = tipoSesion;
    }

    @Override
    public SesionesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Define el diseño de vista en el XML
        View itemView;

        // attachToRoot is false because RecyclerView adds the row view to itself.
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sesiones_layout_training, parent, false);

        return new SesionesViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SesionesViewHolder holder, final int position) {
        Sesiones sesiones = sesionesZoomList.get(position);

        String fecha = sesiones.getFecha();
        String hora = sesiones.getHora();
        final String titulo = sesiones.getTitulo();

        final String id_sesion = sesiones.getId_sesion();
        final String pass_sesion = sesiones.getPass_sesion();

        holder.titulo.setText(titulo);

        TimeZone dinamico = TimeZone.getDefault();
        String Stringdinamico = dinamico.getID();
        Log.d("GetTimeZ:", String.valueOf(dinamico.getID()));

        // The date must be "yyyy-MM-dd" and the time "HH:mm". A value with fewer parts or
        // non-numeric parts throws while binding this row.
        String[] fecha_split = fecha.split("-");
        String[] hora_split = hora.split(":");

        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("America/Mexico_City"));

        // Months are 1-based in the data but 0-based in Calendar, hence the -1. The stored date and
        // time are Mexico City time.
        calendar.set(Integer.parseInt(fecha_split[0]), Integer.parseInt(fecha_split[1])-1, Integer.parseInt(fecha_split[2]), Integer.parseInt(hora_split[0]), Integer.parseInt(hora_split[1]), 0);

        SimpleDateFormat sdfAmerica = new SimpleDateFormat("yyyy-MM-dd,HH:mm");
        TimeZone mexico = TimeZone.getTimeZone("America/Mexico_City");
        sdfAmerica.setTimeZone(mexico);
        SimpleDateFormat sdfDinamico = new SimpleDateFormat("yyyy-MM-dd,HH:mm");
        // The device zone is looked up again by its id, so this formatter works in the same zone
        // as dinamico.
        sdfDinamico.setTimeZone(TimeZone.getTimeZone(Stringdinamico));

        System.out.printf("Hora Mexico:\t\t %s\n", sdfAmerica.format(calendar.getTime()));
        System.out.printf("Hora Dinamica:\t %s\n", sdfDinamico.format(calendar.getTime()));

        // The Mexico City time in the device zone, e.g. 09:30 becomes "…,10:30" one hour east of
        // Mexico City.
        String fechahora = sdfDinamico.format(calendar.getTime());

        // Index 0 holds the converted date (yyyy-MM-dd) and index 1 the converted time (HH:mm).
        // Both are used below for display and for the today and time-window checks.
        String[] FechaHora_split = fechahora.split(",");

        formatoFechas cambioFecha = new formatoFechas();

        String fecha_formato;
        // If newFormato3 throws ParseException, fecha keeps the stored Mexico City date, and that
        // raw value is shown instead.
        try {
            fecha_formato = cambioFecha.newFormato3(FechaHora_split[0]);
            fecha = fecha_formato;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.fecha.setText(fecha);

        SimpleDateFormat veinticuatro = new SimpleDateFormat("HH:mm");

        // Stays empty when the converted time cannot be parsed, leaving the hour text blank.
        String newHora = "";
        try {
            Date date = veinticuatro.parse(FechaHora_split[1]);
            // hh counts hours 01-12, so 13:05 becomes 01:05 PM and 12:00 becomes 12:00 PM. The
            // AM/PM text follows the default locale.
            SimpleDateFormat df12H = new SimpleDateFormat("hh:mm a");
            newHora = df12H.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.hora.setText(newHora);

        SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd");
        Date cal1 = null;
        Date hoy = null;


        // Today's date is formatted and parsed back so the time of day is dropped. Both dates then
        // sit at midnight in the default zone and can be compared for equality.
        Calendar c1 = Calendar.getInstance();
        try {
            String dat1 =formatoFecha.format(c1.getTime());

            cal1 = formatoFecha.parse(dat1);
            hoy = formatoFecha.parse(FechaHora_split[0]);


        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        // Neither before nor after means the same day. For example, 2024-05-10 converted and today
        // being 2024-05-10 shows the button, while any other day hides it.
        if (cal1.before(hoy)==false && cal1.after(hoy)==false){
            holder.join.setVisibility(View.VISIBLE);
            holder.titulo.setVisibility(View.VISIBLE);

            // A true result means the current time is outside the join window.
            if (compararHoras(FechaHora_split[1]) == true){
                holder.join.setEnabled(false);
                // An alpha of 60 out of 255 dims the disabled button's background.
                holder.join.getBackground().setAlpha(60);
                Log.d("Comparar mal", "onBindViewHolder: ");
            }else {
                Log.d("Comparar bien", "onBindViewHolder: ");
                holder.join.setEnabled(true);
                holder.join.getBackground().setAlpha(255);
            }
        }else {
            // For other days only the button and title are hidden; the date and hour texts stay
            // visible.
            holder.join.setVisibility(View.GONE);
            holder.titulo.setVisibility(View.GONE);
        }



        // Recycled holders get a fresh listener on each bind, so the click always carries this
        // row's title, id and password.
        holder.join.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(mContext, InitAuthSDKActivity.class);
                // NEW_TASK is required when mContext is not an Activity, such as an application
                // context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("titulo", titulo);
                i.putExtra("id_sesion", id_sesion);
                i.putExtra("pass_sesion",pass_sesion);
                mContext.startActivity(i);
            }
        });
    }

    /**
     * Returns true when the Join button should be disabled. Both times are parsed from "HH:mm"
     * alone, so they fall on the same epoch day and only the time of day is compared. For a 10:00
     * session the button is enabled from 09:55 through 10:25, with both ends inclusive. If parsing
     * fails, false is returned and the button stays enabled.
     */
    private static boolean compararHoras(String HoraSesion) {
        boolean disable = false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

            // Formatting then reparsing the current time strips its date, matching how HoraSesion
            // is parsed.
            String HoraActual = sdf.format(Calendar.getInstance().getTime());
            Date horaAct = sdf.parse(HoraActual);

            Date HoraSes = sdf.parse(HoraSesion);
            Calendar c_menos = Calendar.getInstance();
            c_menos.setTime(HoraSes);
            c_menos.add(Calendar.MINUTE, -5);
            // The bounds are not reformatted, so one past midnight falls on the next day and
            // stays after the start.
            Date horaSesionRest = c_menos.getTime();

            Calendar c_mas = Calendar.getInstance();
            c_mas.setTime(HoraSes);
            c_mas.add(Calendar.MINUTE, +25);
            Date horaSesionFin = c_mas.getTime();

            Log.d("Comparar horasFin:", String.valueOf(horaSesionFin));
            Log.d("Comparar horasAct:", String.valueOf(horaAct));
            Log.d("Comparar horasSesRest:", String.valueOf(horaSesionRest));

            // Equal times are neither before nor after, so exactly 09:55 or 10:25 keeps the button
            // enabled.
            if (horaAct.before(horaSesionRest)==true || horaAct.after(horaSesionFin)==true){
                disable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return disable;
    }

    @Override
    public int getItemCount() {

        return sesionesZoomList.size();
    }

    public class SesionesViewHolder extends RecyclerView.ViewHolder {
        public TextView fecha;
        public TextView hora;
        public TextView titulo;
        public Button join;

        public SesionesViewHolder(View itemView) {
            super(itemView);

            fecha = itemView.findViewById(R.id.list_fecha);
            hora = itemView.findViewById(R.id.list_hora);
            titulo = itemView.findViewById(R.id.titulo);
            join = itemView.findViewById(R.id.join);


        }
    }
}
