/*
 * Runs as a foreground service that records a GPS route, accumulating distance and positive
 * elevation gain and persisting them to the "Preferences" shared preferences. onStartCommand
 * either restores a saved route and totals or starts from zero, then registers for GPS updates.
 * Each fix reaches onLocationChanged, which logs its accuracy and, when the "pausa" flag is true,
 * passes the fix to save_location to extend the route and totals. onDestroy stops updates and
 * writes the final encoded path, totals and average accuracy back to preferences.
 */
package renromex.net.paginapaciente;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class LocationService extends Service implements LocationListener{

    public static final String CHANNEL_ID = "ForegroundServiceChannel" ;
    LocationManager locationManager;

    final boolean[] lleno = {false};
    /**
     * Scratch Location objects reused on every fix: location takes the previous route point and
     * location2 the new fix, so distanceTo can measure the step between them.
     */
    Location location = new Location("localizacion 1");
    Location location2 = new Location("localizacion 2");
    /**
     * One-element holders for the previous and latest altitude; onCreate sets both to 0.0 before
     * any fix arrives.
     */
    final Double[] altitude1 = new Double[1];
    final Double[] altitude2 = new Double[1];
    /**
     * Static, so one value is shared by every instance of the class; onStartCommand resets it or
     * restores it from preferences.
     */
    public static float distancia_total;

    /**
     * Route points in arrival order; they are encoded with precision 5, and the same precision is
     * used to decode them, so stored paths round-trip.
     */
    private List<Point> routeCoordinates;
    float desnivel_positivo = 0;
    float desnivel_positivo_total = 0;

    /**
     * Accuracy of every fix received, including fixes that are not recorded; onDestroy averages
     * these.
     */
    ArrayList<Float> arrayGps = new ArrayList<>();
    public String path;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is only driven through start and
        // stop.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Starts an empty route; onStartCommand may replace it with a decoded saved path.
        routeCoordinates = new ArrayList<>();
        altitude1[0] = 0.0;
        altitude2[0] = 0.0;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        createNotificationChannel();

        // Tapping the notification opens Registro_GPS; FLAG_ONE_SHOT lets the PendingIntent be
        // sent only once.
        Intent notificationIntent = new Intent(getApplicationContext(), Registro_GPS.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        Notification notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                .setContentTitle("App de seguimiento")
                .setContentText("Entrenamiento en curso")
                .setSmallIcon(R.drawable.logo)
                .setContentIntent(pendingIntent)
                .build();
        // The notification must be shown here for the service to run in the foreground.
        startForeground(1, notification);

        // "vacio" marks that no path is saved.
        path=getApplicationContext().getSharedPreferences("Preferences", getApplicationContext().MODE_PRIVATE).getString("path","vacio");
        // Resumes only when the stop flag is set and a path exists; otherwise everything starts
        // from zero.
        if(getApplicationContext().getSharedPreferences("Preferences", getApplicationContext().MODE_PRIVATE).getBoolean("running_act_stop",false) && !path.equals("vacio")){
            Log.d("Resultadoe service:", "Condicion serivice");
            routeCoordinates = PolylineUtils.decode(path,5);
            distancia_total = getApplicationContext().getSharedPreferences("Preferences", getApplicationContext().MODE_PRIVATE).getFloat("distancia_total",0);
            desnivel_positivo_total = getApplicationContext().getSharedPreferences("Preferences", getApplicationContext().MODE_PRIVATE).getFloat("desnivel_positivo",0);
        }
        else{
            distancia_total = 0;
            desnivel_positivo_total = 0;
        }

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Updates are requested only with fine location granted; without it no fixes ever reach
        // onLocationChanged.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Minimum interval between fixes in milliseconds, 1000 when unset; the minimum
            // distance is 0, so no fix is dropped for being close.
            Integer gps_time=getApplicationContext().getSharedPreferences("Preferences", getApplicationContext().MODE_PRIVATE).getInt("gps_time",1000);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, gps_time, 0, this);
        }

        // START_STICKY has the system recreate the service after it is killed; the incoming intent
        // is not read, so a null one does no harm.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        // Updates are stopped first so that no later fix changes the route after it is encoded.
        locationManager.removeUpdates(this);
        path = PolylineUtils.encode(routeCoordinates,5);

        float suma = 0;
        for(int i=0;i<arrayGps.size();i++){
            suma=suma+arrayGps.get(i);
        }
        // With no fixes recorded the average is stored as 0.
        float promedio = arrayGps.isEmpty() ? 0 : suma/arrayGps.size();

        SharedPreferences settings = getApplicationContext().getSharedPreferences("Preferences", getApplicationContext().MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("path",path);
        editor.putFloat("desnivel_positivo",round(desnivel_positivo_total,0));
        editor.putFloat("distancia_total", distancia_total);
        editor.putFloat("promedio_gps",promedio);
        // commit writes synchronously, so the values are stored before the service finishes.
        editor.commit();
    }

    @Override
    public void onLocationChanged(Location location) {

        // Accuracy in meters; it is kept for every fix whether or not the fix is recorded.
        float error_GPS = location.getAccuracy();
        arrayGps.add(error_GPS);
        SharedPreferences.Editor editoraccuracy = getApplicationContext().getSharedPreferences("Preferences", getApplicationContext().MODE_PRIVATE).edit();
        // This editor collects the accuracy and, when recording, the path, and is committed at the
        // end; the early return below skips that commit.
        editoraccuracy.putFloat("gps_accuracy", round(error_GPS, 2));

        // A true value, which is also the default when unset, records the fix; false only
        // re-registers for updates.
        Boolean pausa = getApplicationContext().getSharedPreferences("Preferences", getApplicationContext().MODE_PRIVATE).getBoolean("pausa",true);

        Log.d("Resultadoe pausa?", String.valueOf(pausa));
        Log.d("Resultadoe tiempo?", String.valueOf(getApplicationContext().getSharedPreferences("Preferences", getApplicationContext().MODE_PRIVATE).getInt("gps_time",1000)));
        if(pausa==true){
            Log.d("Resultadoe test:", "Longitude: " + location.getLongitude() + " Latitude:" + location.getLatitude() + " Altitude: " + location.getAltitude());
            save_location(location.getLongitude(), location.getLatitude(), location.getAltitude());
            // Re-encoding after save_location is needed because save_location stores the path as
            // it stood before this point; this write replaces it with the route including the new
            // point.
            path = PolylineUtils.encode(routeCoordinates,5);
            editoraccuracy.putString("path", path);
        }else{
            Integer gps_time=getApplicationContext().getSharedPreferences("Preferences", getApplicationContext().MODE_PRIVATE).getInt("gps_time",1000);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                return;
            }
            // Re-registering with the same listener replaces the earlier request, so a changed
            // "gps_time" takes effect.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, gps_time, 0, this);
        }
        editoraccuracy.commit();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Adds one fix to the route and totals and stores them. Example: previous altitude 100.0 m and
     * new 103.5 m add 3.5 to the climb, while the step distance between the two points is added to
     * distancia_total.
     */
    private void save_location(double longitud, double latitud, double altitud) {

        // The previous point is the last one in the route, because the new point is appended only
        // after the distance is measured.
        Integer array_size = routeCoordinates.size();
        if(array_size>0){
            Point ultimas_coordenadas=routeCoordinates.get(array_size-1);
            location.setLatitude(ultimas_coordenadas.latitude());
            location.setLongitude(ultimas_coordenadas.longitude());

            // Shifts altitudes so altitude1 holds the previous fix and altitude2 the current one.
            altitude1[0] = altitude2[0];
            location2.setLatitude(latitud);
            location2.setLongitude(longitud);
            altitude2[0] = altitud;

            // distanceTo gives meters between the previous point and the new fix.
            float distance2 = location.distanceTo(location2);
            Log.d("distancia", String.valueOf(distance2));

            distancia_total = distancia_total + distance2;

            // Example: 100.0 m then 103.5 m adds 3.5. A fix that is level or lower adds
            // nothing and keeps what was climbed.
            desnivel_positivo = (float) (altitude2[0] - altitude1[0]);
            if (desnivel_positivo > 0) {
                desnivel_positivo_total = desnivel_positivo_total + desnivel_positivo;
            }

        }else{
            // The first point adds no distance or climb; it only seeds the altitude for the next
            // comparison.
            altitude2[0] = altitud;
        }

        routeCoordinates.add(Point.fromLngLat(longitud, latitud));

        Log.d("coordenadas", routeCoordinates.toString());
        Log.d("coordenadas", String.valueOf(distancia_total)+" "+ String.valueOf(desnivel_positivo));

        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("Preferences", getApplicationContext().MODE_PRIVATE).edit();

        // The path field here still holds the encoding from before this point was added.
        editor.putString("path", path);
        // The total keeps every small gain; only the stored value is rounded to whole meters, so
        // 12 + 0.4 + 0.4 is stored as 13.
        editor.putFloat("desnivel_positivo", round(desnivel_positivo_total,0));
        editor.putFloat("distancia_total", distancia_total);
        editor.commit();

    }

    /**
     * Formats the total as kilometers with two decimals. Example: 1234.567 m rounds to 1234.57,
     * divides to 1.23457 and rounds to "1.23"; exactly 0 gives "0", while 3 m gives "0.0".
     */
    public String distanciaReal(){
        float metros = round(distancia_total,2);
        String kilometros_texto = null;
        float kilometros = (round(metros/1000, 2));
        if(distancia_total==0){
            kilometros_texto="0";
        }
        else{
            kilometros_texto= String.valueOf(kilometros);
        }
        return kilometros_texto;
    }

    private void createNotificationChannel() {
        // Notification channels exist only from Android O on; on older versions the channel id is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_HIGH
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    /**
     * Rounds half up to the given number of decimals. Going through Float.toString avoids binary
     * float artifacts: 2.345f becomes "2.345" and rounds to 2.35. Halves round away from zero, so
     * -2.5 with 0 decimals gives -3.
     */
    public static float round(float d, int decimal) {
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimal, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

}
