/*
 * Hosts a TitledDownloadFragment inside a FrameLayout and drives its lifecycle by hand:
 * showContent creates and attaches a new child, the lifecycle overrides pass each stage on to it,
 * and reset ends it. The content field is the shared state; onCreateView fills it, and onStart
 * through onStop expect it to be set.
 */
package app.download.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import fragment.BaseFragment;
import ui.toolbar.ToolbarController;

/**
 * Holds a titled downloads list that is built anew for each title.
 */
public class ContainerDownloadFragment extends BaseFragment {
    public ToolbarController toolbarController;
    public String title;
    public FrameLayout container;
    public TitledDownloadFragment content;

    public ContainerDownloadFragment(ToolbarController toolbarController, String title) {
        this.toolbarController = toolbarController;
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        container = new FrameLayout(context);
        showContent(title);
        return container;
    }

    @Override
    public View getView() {
        return container;
    }

    /**
     * Ends the shown content; its views stay until the container is cleared.
     */
    public void reset() {
        if (content != null) {
            // Only the stages the child reached are undone, in reverse order, before it is
            // destroyed.
            if (content.isResumed()) {
                content.onPause();
            }
            if (content.isPaused()) {
                content.onStop();
            }
            content.onDestroy();
            content = null;
        }
    }

    public void showContent(String title) {
        // Any previous child is replaced without being ended, so reset comes first when swapping
        // titles.
        content = new TitledDownloadFragment(toolbarController, title);
        content.onAttach(context);
        content.onCreate(null);
        // The child's view is appended to container, which may still hold views from earlier
        // children.
        container.addView(content.onCreateView(LayoutInflater.from(context), container, null));
        // The content follows this container's own stage.
        if (isPaused() || isResumed()) {
            // A paused child has already started, so a paused or resumed container starts it too.
            content.onStart();
        }
        if (isResumed()) {
            content.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        content.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        content.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        content.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        content.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        reset();
    }
}
