package adconfig;

import android.view.View;

import java.util.List;

/**
 * A set of in-house ads: the layout of each, what fills it and what a click does.
 */
public abstract class AdSettings {

    public interface ContentBinder {
        void bind(View view);
    }

    public static class InHouseAdLayout {
        public final int layoutResId;
        public final ContentBinder binder;
        public final View.OnClickListener clickListener;

        public InHouseAdLayout(int layoutResId, ContentBinder binder, View.OnClickListener clickListener) {
            this.layoutResId = layoutResId;
            this.binder = binder;
            this.clickListener = clickListener;
        }
    }

    public abstract List<InHouseAdLayout> getLayouts();
}
