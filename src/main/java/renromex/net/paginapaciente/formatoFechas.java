package renromex.net.paginapaciente;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns stored dates into their Spanish display form, e.g. "martes 5 de marzo de 2024".
 * Text that does not parse throws ParseException.
 */
public class formatoFechas {
    Locale esLoc = new Locale("es", "ES");

    // fecha as yyyy-MM-dd
    public String newFormato3(String fecha) throws ParseException {
        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(fecha);
        return new SimpleDateFormat("EEEE d 'de' MMMM 'de' yyyy", esLoc).format(date);
    }

    // fecha as yyyy-MM-dd hh:mm a, the way Registro_GPS stores an activity's date and time
    public String newFormato2(String fecha) throws ParseException {
        Date date = new SimpleDateFormat("yyyy-MM-dd hh:mm a").parse(fecha);
        return new SimpleDateFormat("EEEE d 'de' MMMM 'de' yyyy, hh:mm a", esLoc).format(date);
    }
}
