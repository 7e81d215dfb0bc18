/*
 * Contract for a fragment-like component driven by a host. It covers the lifecycle callbacks from
 * attach to destroy, a state query for each stage, view creation, and hooks for the menu, back
 * presses, visibility and configuration changes. BaseFragment supplies the state checks and most
 * defaults, but subclasses must supply onCreateView and getView.
 */
package fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public interface FragmentLifecycle {
    boolean isInitial();
    boolean isAttached();

    void onAttach(Context context);
    void onCreate(Bundle savedInstanceState);
    void onStart();

    void onPrepare();

    View onCreateView(LayoutInflater inflater,
                      ViewGroup container,
                      Bundle savedInstanceState);

    View getView();
    void onSaveInstanceState(Bundle outState);

    void onResume();
    void onPostResume();

    void onPause();
    void onStop();

    void onDestroy();

    boolean isCreated();
    boolean isPaused();
    boolean isResumed();
    boolean isDestroyed();

    boolean onBackPressed();

    boolean onOptionsItemSelected(MenuItem item);
    boolean onCreateOptionsMenu(Menu menu, MenuInflater inflater);

    void onHiddenChanged(boolean hidden);
    void onConfigurationChanged(Configuration newConfig);
}
