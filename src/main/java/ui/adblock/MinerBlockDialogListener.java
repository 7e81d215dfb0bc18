/*
 * A single shared, stateless dialog listener that stores true under
 * wasMinerBlockDisableDialogShown in the app preferences, whichever button is pressed.
 */
package ui.adblock;

import android.content.DialogInterface;

import app.prefs2.PrefsReader;

import settings.PreferenceWriter;

public final class MinerBlockDialogListener implements DialogInterface.OnClickListener {

    public static final MinerBlockDialogListener INSTANCE = new MinerBlockDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PreferenceWriter.putBoolean(PrefsReader.INSTANCE.prefs, "wasMinerBlockDisableDialogShown", true);
    }
}
