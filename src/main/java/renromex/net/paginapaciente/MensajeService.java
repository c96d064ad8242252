/*
 * Turns each incoming Firebase data message into a system notification that opens MainActivity
 * when tapped. onMessageReceived reads title, message and tipo from the data map and passes them,
 * with a time-based id, to notNuevas. notNuevas builds the launch intent, picks the ticker text
 * and sound from tipo, and posts the notification. On Android O and later it first registers a
 * notification channel whose id and name are both tipo.
 */
package renromex.net.paginapaciente;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.messaging.RemoteMessage;

public class MensajeService extends FirebaseId {

    public MensajeService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The notification id is the current time in milliseconds, cast to int, so messages
        // arriving within the same second keep their own notifications.
        int id = (int)System.currentTimeMillis();

        // Obtener el título y el mensaje del objeto RemoteMessage
        String titulo = remoteMessage.getData().get("title");
        // Map.get returns null for a missing key, so a message without title or message yields
        // null here.
        String mensaje = remoteMessage.getData().get("message");
        // A message without "tipo" gets the text "null", as the extras below do.
        String Tipo = "" + remoteMessage.getData().get("tipo");

        notNuevas(id, titulo, mensaje, Tipo);
    }

    /**
     * The id serves as both the notification id and the PendingIntent request code, so each
     * notification gets its own PendingIntent.
     */
    private void notNuevas(int id, String titulo, String body, String tipo) {
        String Ticker = "";

        Intent intent = new Intent(this, MainActivity.class);

        // Concatenating with "" makes every extra a String; a null value arrives as the text
        // "null".
        intent.putExtra("id", "" + id);
        intent.putExtra("titulo", "" + titulo);
        intent.putExtra("mensaje", "" + body);
        intent.putExtra("tipo", "" + tipo);

        // Only the exact, case-sensitive "recomendacion" gets the nutritionist ticker; any other
        // tipo, including "null", gets the appointments ticker.
        if (tipo.equals("recomendacion")) {
            Ticker = "Recomendación nutriólogo";

        } else {
            Ticker = "Citas Renromex";
        }

        // FLAG_ONE_SHOT lets this PendingIntent fire only once.
        PendingIntent pIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri soundUri;
        // The match is case-sensitive, so tipo "citas" falls to the else branch and plays the
        // notificacion sound.
        if (tipo.equals("Citas")) {
            // Ruta al recurso de sonido.
            soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + this.getPackageName() + "/" + R.raw.cita);
        } else {
            // Ruta al recurso de sonido.
            soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + this.getPackageName() + "/" + R.raw.notificacion);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Each distinct tipo gets its own channel; re-creating an existing channel id does not
            // change its sound, so the first sound registered for a tipo stays.
            String NOTIFICATION_CHANNEL_ID = tipo;

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(titulo);
            notificationChannel.canShowBadge();
            notificationChannel.setShowBadge(true);
            notificationChannel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);

            notificationManager.createNotificationChannel(notificationChannel);

            // The builder is given tipo, the channel just created, so on O and later the sound
            // comes from the channel instead of the notification.
            Notification notification = new Notification.Builder(this, tipo)
                    .setContentTitle(titulo)
                    .setContentText(body)
                    .setBadgeIconType(Notification.BADGE_ICON_SMALL)
                    .setNumber(1)
                    .setTicker(Ticker)
                    .setSmallIcon(R.drawable.icono)
                    .setAutoCancel(true)
                    .setContentIntent(pIntent)
                    .build();

            notificationManager.notify(id, notification);
        } else {

            // Before O there are no channels, so the sound is set on the notification itself.
            Notification notify = new Notification.Builder(MensajeService.this)
                    .setContentTitle(titulo).setContentText(body).setTicker(Ticker)
                    .setStyle(new Notification.BigTextStyle().bigText(body))
                    .setContentIntent(pIntent)
                    .setSound(soundUri)
                    .setSmallIcon(R.drawable.icono)
                    .setAutoCancel(true).build();


            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(id, notify);
        }
    }
}
