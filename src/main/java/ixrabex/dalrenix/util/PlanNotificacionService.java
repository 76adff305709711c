/*
 * Posts one reminder notification each time the service handles an intent. It first clears the
 * app's shown notifications and, on Android 8 and later, registers the channel. It then picks a
 * random text from a resource array and attaches a tap action that opens InicioActivity with its
 * parent stack. The caller's id extra becomes the notification id.
 */
package ixrabex.dalrenix.util;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import ixrabex.dalrenix.R;
import ixrabex.dalrenix.actividades.InicioActivity;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.util.Random;

public class PlanNotificacionService extends IntentService {
    public PlanNotificacionService() {
        super("Servicio de notificaciones planificadas de Dalrenix");
    }

    @Override
    protected void onHandleIntent(Intent pIntent) {
        // If the extra is missing, the id falls back to 0, the same id as the first scheduled
        // reminder.
        int iNotificationId = pIntent.getIntExtra("ixrabex.dalrenix.notificationId", 0);

        NotificationManager iNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first leaves at most one reminder from this app on screen after notify.
        if (iNotificationManager != null)
            iNotificationManager.cancelAll();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String iChannelId = "CanalNotificacionesDalrenix";
            // Re-creating a channel with an existing id does not add a second channel, so it is
            // fine to repeat this on every run.
            NotificationChannel iNotificationChannel = new NotificationChannel(iChannelId,
                    "Notificaciones de Dalrenix", NotificationManager.IMPORTANCE_DEFAULT);
            iNotificationChannel.setDescription("Canal de notificaciones de Dalrenix");
            if (iNotificationManager != null) {
                iNotificationManager.createNotificationChannel(iNotificationChannel);
            }
        }

        String[] iTextos = getResources().getStringArray(R.array.notif_recordatorio_array);
        Random iRandom = new Random();
        // nextInt throws if the array is empty, so the resource needs at least one entry.
        String iTexto = iTextos[iRandom.nextInt(iTextos.length)];

        Bitmap iBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);

        // This channel id must match the one registered above.
        NotificationCompat.Builder iBuilder =
                new NotificationCompat.Builder(this, "CanalNotificacionesDalrenix")
                        .setSmallIcon(R.drawable.icono_notificacion)
                        .setLargeIcon(iBitmap)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(iTexto)
                        .setTicker(iTexto)
                        .setAutoCancel(true);

        Intent iInicioActivity = new Intent(this, InicioActivity.class);
        TaskStackBuilder iStackBuilder = TaskStackBuilder.create(this);
        iStackBuilder.addNextIntentWithParentStack(iInicioActivity);
        // Request code 0 plus FLAG_UPDATE_CURRENT makes every reminder reuse one PendingIntent,
        // which is updated in place.
        PendingIntent iResultPendingIntent = iStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        iBuilder.setContentIntent(iResultPendingIntent);

        if (iNotificationManager != null) {
            // La notificaciones se diferencian por su identificador
            iNotificationManager.notify(iNotificationId, iBuilder.build());
        }
    }
}
