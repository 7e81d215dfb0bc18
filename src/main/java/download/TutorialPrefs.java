/*
 * Opens the private AppTutorial preferences file from the application instance on each call.
 */
package download;

import android.content.Context;
import android.content.SharedPreferences;

import valnonix.apps.vd.application.MyApplication;

public class TutorialPrefs {

    public static SharedPreferences getPrefs() {
        return MyApplication.getInstance().getSharedPreferences("AppTutorial", Context.MODE_PRIVATE);
    }
}
