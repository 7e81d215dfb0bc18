/*
 * Defines a MenuPopup that supplies eleven item ids and a phone layout resource; the constructor
 * passes the toolbar and click filter straight to the superclass.
 */
package ui.menu;

import androidx.appcompat.widget.Toolbar;

import valnonix.apps.vd.R;
import popup.AnchoredPopup;
import popup.MenuPopup;

public class PhoneActionsMenu extends MenuPopup {
    public PhoneActionsMenu(Toolbar actionBar, AnchoredPopup.ClickFilter clickFilter) {
        super(actionBar, clickFilter);
    }

    @Override
    public int[] getItemIds() {
        // This array holds the tablet menu's eight ids in the same order, plus createFolder first
        // and rename and delete before checkAll.
        return new int[]{
                R.id.createFolder,
                R.id.sort,
                R.id.copy,
                R.id.cut,
                R.id.paste,
                R.id.covertToAudio,
                R.id.mergePlayList,
                R.id.rename,
                R.id.delete,
                R.id.checkAll,
                R.id.unCheckAll
        };
    }

    @Override
    public int getLayoutRes() {
        return R.layout.file_vc_more_actions_menu_phone;
    }
}
