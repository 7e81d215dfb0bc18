/*
 * Wraps another Displayer so that canShow() also needs the AppState, cast to MyApplication, to be
 * in the foreground and not yet started; show() and destroy() pass straight through.
 */
package ad.display;

import valnonix.apps.vd.application.MyApplication;

import state.AppState;

/**
 * Add guards for application states to displays('canShow()').
 *
 * @see Displayer
 */
public class AppStateGuardedDisplayer implements Displayer {
    public AppState app;
    public Displayer displayer;

    public AppStateGuardedDisplayer(AppState app, Displayer displayer) {
        this.app = app;
        this.displayer = displayer;
    }

    @Override
    public void show() {
        displayer.show();
    }

    @Override
    public boolean canShow() {
        return ((MyApplication) app).inForeground && !((MyApplication) app).started && displayer.canShow();
    }

    @Override
    public void destroy() {
        displayer.destroy();
    }
}
