/*
 * Tracks a fragment-like component's lifecycle as one integer state and rejects callbacks that
 * arrive out of order by throwing IllegalStateException. Each lifecycle method checks the current
 * state and then moves to the next one: attach, create, start, resume, pause, stop, and finally
 * destroy. Stop leads back to the created state so that start can run again. A subclass that
 * overrides these methods must call through to them, or the state stops advancing and the next
 * check throws. The other hooks are empty or return fixed defaults.
 */
package fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Declared abstract because it leaves onCreateView and getView from FragmentLifecycle to
 * subclasses.
 */
public abstract class BaseFragment implements FragmentLifecycle {
    public Context context;

    /**
     * The state starts at 0. A full cycle of attach, create, start, resume, pause and stop moves
     * it through 1, 2, 3, 4, 3 and 2, and destroy ends it at 5.
     */
    public int state = STATE_INITIAL;

    private static final int STATE_INITIAL = 0;
    private static final int STATE_ATTACHED = 1;
    private static final int STATE_CREATED = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_RESUMED = 4;
    private static final int STATE_DESTROYED = 5;

    @Override
    public boolean isInitial() {
        return state == STATE_INITIAL;
    }

    @Override
    public boolean isAttached() {
        return state == STATE_ATTACHED;
    }

    @Override
    public boolean isCreated() {
        return state == STATE_CREATED;
    }

    @Override
    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    @Override
    public boolean isResumed() {
        return state == STATE_RESUMED;
    }

    @Override
    public boolean isDestroyed() {
        return state == STATE_DESTROYED;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        // Only a fragment that has never been attached may attach, so a second onAttach call
        // throws.
        if (!isInitial()) {            throw new IllegalStateException("onAttach() called in wrong state: " + state);
        }

        state = STATE_ATTACHED;

        this.context = context;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (state != STATE_ATTACHED) {
            throw new IllegalStateException("onCreate() called in wrong state: " + state);
        }

        state = STATE_CREATED;
    }

    @Override
    public void onStart() {
        if (!isCreated()) {
            throw new IllegalStateException("onStart() called in wrong state: " + state);
        }

        // A started fragment is represented as PAUSED, because there is no separate started state.
        // onResume can therefore follow onStart directly.
        state = STATE_PAUSED;
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // By default every menu item is reported as true, and subclasses override this to handle
        // specific items.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        return false;
    }

    @Override
    public void onResume() {
        if (!isPaused()) {
            throw new IllegalStateException("onResume() called in wrong state: " + state);
        }

        state = STATE_RESUMED;
    }

    @Override
    public void onPostResume() {

    }

    @Override
    public void onPause() {
        if (!isResumed()) {
            throw new IllegalStateException("onPause() called in wrong state: " + state);
        }

        state = STATE_PAUSED;
    }

    @Override
    public void onStop() {
        if (!isPaused()) {
            throw new IllegalStateException("onStop() called in wrong state: " + state);
        }

        // Stop returns the fragment to CREATED so that onStart can run again.
        state = STATE_CREATED;
    }

    @Override
    public void onDestroy() {
        // Destroy is allowed from every state except DESTROYED. A fragment can therefore be
        // destroyed without ever being attached or started, but only once.
        if (state == STATE_DESTROYED) {
            throw new IllegalStateException("onDestroy() called in wrong state: " + state);
        }

        state = STATE_DESTROYED;
    }

    public Activity getActivity() {
        // Returns null when the context is not an Activity, which includes the time before
        // onAttach while context is still null.
        return context instanceof Activity ? (Activity) context : null;
    }

}
