/*
 * Each show call replaces the container's children with one freshly inflated state_message row,
 * whose text, button listener and background come from the caller. hide empties the container and
 * collapses it. showWarning and showError differ only in their background colour. Subclasses call
 * these from updateState.
 */
package presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import valnonix.apps.vd.R;

/**
 * Shows one message row (text and an action button) in its container, or nothing. Subclasses
 * decide in updateState which message applies.
 */
public abstract class StatePresenter {
    public FrameLayout container;

    public StatePresenter(FrameLayout container) {
        this.container = container;
    }

    public abstract void updateState();

    public void showWarning(int textRes, View.OnClickListener listener) {
        show(textRes, listener, R.color.stateWarningBackground);
    }

    public void showError(int textRes, View.OnClickListener listener) {
        show(textRes, listener, R.color.stateErrorBackground);
    }

    public void hide() {
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }

    public final void show(int textRes, View.OnClickListener listener, int colorRes) {
        container.removeAllViews();
        // Inflated with attachToRoot false and then added by hand; the removeAllViews above leaves
        // exactly one row in the container.
        View messageView = LayoutInflater.from(container.getContext()).inflate(R.layout.state_message, container, false);
        messageView.setBackgroundResource(colorRes);
        ((TextView) messageView.findViewById(R.id.stateMessageText)).setText(textRes);
        messageView.findViewById(R.id.stateMessageButton).setOnClickListener(listener);
        container.addView(messageView);
        // Made visible only after the row is added, undoing an earlier hide.
        container.setVisibility(View.VISIBLE);
    }
}
