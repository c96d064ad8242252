/*
 * Captures the current moment once, in the constructor, and exposes it in several text formats
 * plus whole seconds since the epoch. Every value comes from the same Calendar, so all fields
 * describe the same instant.
 */
package renromex.net.paginapaciente;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class timeMessages {


    public String saveCurrentTimeStamp;
    public String saveCurrentDate;
    public String saveCurrentTime;
    public String dateF1;
    public String timeF1;
    public long saveCurrentTimeUnix;

    public timeMessages(){
        Locale esLoc = new Locale("es", "ES");
        Calendar calForDate = Calendar.getInstance();

        // 24-hour HH, as in timeF1, so an afternoon stamp sorts after the morning's.
        SimpleDateFormat currentTimeStampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",esLoc);
        saveCurrentTimeStamp = currentTimeStampFormat.format(calForDate.getTime());

        SimpleDateFormat currentDateFormat = new SimpleDateFormat("MMM dd, yyyy",esLoc);
        saveCurrentDate = currentDateFormat.format(calForDate.getTime());

        // 12-hour clock with an AM/PM marker, using the device's default locale rather than esLoc:
        // 15:05 becomes 03:05 followed by that locale's afternoon marker.
        SimpleDateFormat currentTimeFormat = new SimpleDateFormat("hh:mm a");
        saveCurrentTime = currentTimeFormat.format(calForDate.getTime());

        SimpleDateFormat currentDateFormat1 = new SimpleDateFormat("yyyy-MM-dd",esLoc);
        dateF1 = currentDateFormat1.format(calForDate.getTime());
        SimpleDateFormat currentTimeFormat2 = new SimpleDateFormat("HH:mm:ss");
        timeF1 = currentTimeFormat2.format(calForDate.getTime());

        // Integer division drops the milliseconds, so 1999 ms gives 1 second.
        saveCurrentTimeUnix = calForDate.getTimeInMillis() /1000 ;

    }



}
