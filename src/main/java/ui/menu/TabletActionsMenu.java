/*
 * Defines a MenuPopup that supplies eight item ids and a tablet layout resource, passing the
 * toolbar and click filter straight to the superclass.
 */
package ui.menu;

import androidx.appcompat.widget.Toolbar;

import valnonix.apps.vd.R;
import popup.AnchoredPopup;
import popup.MenuPopup;

public class TabletActionsMenu extends MenuPopup {
    public TabletActionsMenu(Toolbar actionBar, AnchoredPopup.ClickFilter clickFilter) {
        super(actionBar, clickFilter);
    }

    @Override
    public int[] getItemIds() {
        // This is the phone list without createFolder, rename and delete; the remaining ids keep
        // the same order.
        return new int[]{
                R.id.sort,
                R.id.copy,
                R.id.cut,
                R.id.paste,
                R.id.covertToAudio,
                R.id.mergePlayList,
                R.id.checkAll,
                R.id.unCheckAll
        };
    }

    @Override
    public int getLayoutRes() {
        return R.layout.file_vc_more_actions_menu_tablet;
    }
}
