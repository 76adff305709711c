// Stand-in for the support library's back-stack helper, under the names the notification
// service calls. It hands each call on to the framework's TaskStackBuilder.
package q;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;

public final class m_2 {
    private final TaskStackBuilder stack;

    private m_2(Context context) {
        stack = TaskStackBuilder.create(context);
    }

    /** A new, empty back stack. */
    public static m_2 i(Context context) {
        return new m_2(context);
    }

    /** Adds the activity the intent opens, with its parent activities under it. */
    public m_2 a(Intent intent) {
        stack.addNextIntentWithParentStack(intent);
        return this;
    }

    /** A pending intent that opens the whole stack. */
    public PendingIntent l(int requestCode, int flags) {
        return stack.getPendingIntent(requestCode, flags);
    }
}
