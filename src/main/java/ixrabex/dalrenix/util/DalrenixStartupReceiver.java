package ixrabex.dalrenix.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;
import java.util.Random;

public class DalrenixStartupReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context pContext, Intent pIntent) {
        if (pIntent.getAction() != null &&
                pIntent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Random iRandom = new Random();

            // Planificamos 20 notificaciones con una diferencia aleatoria entre 5 y 10 días entre ellas
            int iDias = 0;
            for (int i = 0; i < 20; i++) {
                // Offsets accumulate, so draws of 7 and then 9 put alarms on days 7 and 16; twenty
                // alarms reach at most 200 days out.
                iDias += iRandom.nextInt(6) + 5;

                AlarmManager iAlarmManager = (AlarmManager)pContext.getSystemService(Context.ALARM_SERVICE);
                Intent iServicio = new Intent(pContext, PlanNotificacionService.class);
                iServicio.putExtra("ixrabex.dalrenix.notificationId", i);
                // Request code i keeps the twenty PendingIntents apart, since extras alone don't
                // distinguish them.
                PendingIntent iPendingIntent = PendingIntent.getService(pContext, i, iServicio,
                        PendingIntent.FLAG_IMMUTABLE);
                Calendar iFecha = Calendar.getInstance();
                iFecha.setTimeInMillis(System.currentTimeMillis());
                iFecha.add(Calendar.DAY_OF_YEAR, iDias);
                // Only the hour changes; minutes and seconds stay those of boot time.
                iFecha.set(Calendar.HOUR_OF_DAY, 14);
                // From Android 8 a service can't be started while the app is in the background. An
                // alarm allowed while idle puts the app on the temporary allowlist when it fires, so
                // the service may start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    iAlarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, iFecha.getTimeInMillis(), iPendingIntent);
                } else {
                    iAlarmManager.set(AlarmManager.RTC_WAKEUP, iFecha.getTimeInMillis(), iPendingIntent);
                }
            }
        }
    }
}
