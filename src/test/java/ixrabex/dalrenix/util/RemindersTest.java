/*
 * Checks that reminder alarms are set up in two ways: after a boot broadcast, and when
 * InicioActivity starts. Each way must schedule twenty alarms, and each alarm must start
 * PlanNotificacionService. The second test also runs the service for one alarm. It checks that
 * this run posts one notification, that its text comes from the reminder string array, and that
 * tapping it opens InicioActivity.
 */
package ixrabex.dalrenix.util;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import ixrabex.dalrenix.R;
import ixrabex.dalrenix.actividades.InicioActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootBroadcastSchedulesTwentyRemindersForTheService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is only delivered when the main looper runs, so it is idled before the
        // scheduled alarms are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(20, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            // The pending intent's saved intent shows which component the alarm will start.
            Intent service = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(PlanNotificacionService.class.getName(), service.getComponent().getClassName());
            // Each trigger time must be later than the current time.
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
            // Only an alarm allowed while idle may start the service with the app in the background.
            assertTrue(alarm.isAllowWhileIdle());
        }
    }

    @Test
    public void startUpSchedulesTwentyRemindersAndEachServiceRunPostsOne() {
        Robolectric.buildActivity(InicioActivity.class).setup();
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(20, alarms.size());
        assertTrue(alarms.get(7).isAllowWhileIdle());

        // The alarm's own intent is handed to the service, so the service reads the same extras a
        // real alarm would give it.
        Intent intent = shadowOf(alarms.get(7).operation).getSavedIntent();
        PlanNotificacionService service =
                Robolectric.buildIntentService(PlanNotificacionService.class, intent).create().get();
        // Calling onHandleIntent directly runs the service's work at once, on the test thread.
        service.onHandleIntent(intent);

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        // The notification is looked up by the id stored in the alarm's intent. If the extra is
        // missing, the default of -1 finds no notification.
        Notification notification = shadowOf(manager).getNotification(
                intent.getIntExtra("ixrabex.dalrenix.notificationId", -1));
        String text = shadowOf(notification).getContentText().toString();
        assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.notif_recordatorio_array))
                .contains(text));
        // The content intent can hold several intents. The last one is the activity the user sees,
        // and that must be InicioActivity.
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(InicioActivity.class.getName(),
                opened[opened.length - 1].getComponent().getClassName());
    }
}
