package appbase;

import android.app.Application;

import state.AppState;

/**
 * The base of the app's Application.
 */
public abstract class BaseApplication extends Application implements AppState {
}
