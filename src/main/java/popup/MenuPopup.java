/*
 * Base for anchored menu popups: subclasses supply the item ids and the item layout. Unless
 * another filter is passed, each clicked id goes to shouldShowItem, which returns false unless
 * overridden.
 */
package popup;

import android.view.View;

public abstract class MenuPopup extends AnchoredPopup {

    public class MenuItemFilter implements ClickFilter {
        @Override
        public boolean accept(int id) {
            return shouldShowItem(id);
        }
    }

    public abstract int[] getItemIds();

    public abstract int getLayoutRes();

    public boolean shouldShowItem(int id) {
        return false;
    }

    public MenuPopup(View view) {
        super(view);
        itemFilter = new MenuItemFilter();
    }

    public MenuPopup(View view, ClickFilter itemFilter) {
        super(view, itemFilter);
    }
}
