/*
 * An ImageButton that keeps the visibility last requested by ordinary setVisibility calls apart
 * from its actual visibility. setVisibilityInternal with fromUser false changes what is shown
 * without touching that record, so code can hide the button and later restore it from
 * getUserSetVisibility.
 */
package app.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

@SuppressLint("AppCompatCustomView")
public class VisibilityAwareImageButton extends ImageButton {

    public int userSetVisibility;

    public VisibilityAwareImageButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Starts from the visibility the attributes gave the view.
        userSetVisibility = getVisibility();
    }

    public final void setVisibilityInternal(int visibility, boolean fromUser)
    {
        super.setVisibility(visibility);
        if (fromUser)
        {
            userSetVisibility = visibility;
        }
    }

    public final int getUserSetVisibility()
    {
        return userSetVisibility;
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
        userSetVisibility = visibility;
    }

    public VisibilityAwareImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        userSetVisibility = getVisibility();
    }
}
