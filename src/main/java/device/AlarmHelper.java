/*
 * Looks up the system alarm service from the given context once, at construction, and keeps it for
 * callers.
 */
package device;

import android.app.AlarmManager;
import android.content.Context;

public class AlarmHelper {
    public AlarmManager alarmManager;

    public AlarmHelper(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
