/*
 * Handles a broadcast by reading a notification id from the "id" extra, cancelling that
 * notification, showing a short toast and opening NavegadorNotificaciones.
 */
package renromex.net.paginapaciente;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class NotAccion extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The extra must hold a decimal integer as text; a missing or non-numeric value makes
        // Integer.parseInt throw before anything is cancelled.
        String myNotId = intent.getStringExtra("id");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancelamos la notificación que clicamos
        notificationManager.cancel(Integer.parseInt(myNotId));

        Toast.makeText(context, "ENTENDIDO", Toast.LENGTH_SHORT).show();

        // A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed for
        // startActivity to succeed.
        Intent intent_2 = new Intent();
        intent_2.setClassName("renromex.net.paginapaciente", "renromex.net.paginapaciente.NavegadorNotificaciones");
        intent_2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent_2);


    }

    public void performAction1() {
    }

    public void performAction2() {
    }
}
