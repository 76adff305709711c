package game;

import android.content.Context;

/**
 * The last step of the start screen's start-up. InicioActivity runs it at most once per instance,
 * and only when it shows none of its start-up dialogs (saved game, other games, news). Notifications
 * are scheduled in InicioActivity.onCreate and the best score is read back on sign-in, so no
 * further start-up work is left for this step to do.
 */
public class StartupTasks {

    public static void run(Context context) {
    }
}
