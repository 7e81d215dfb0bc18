/*
 * Base for popup menus that show an appcompat MenuBuilder in a list: subclasses handle placement
 * and display, while this class supplies icon and width helpers, no-op presenter hooks, and click
 * handling that sends the chosen item back to its menu with this popup as presenter.
 */
package app.widget.menu;

import android.content.Context;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.MenuAdapter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;

public abstract class BaseMenuPopup implements MenuPopup, MenuPresenter, AdapterView.OnItemClickListener {

	public Rect bounds;

	public abstract void setAnchorView(View view);
	public abstract void setForceShowIcon(boolean forceShowIcon);
	public abstract void setGravity(int gravity);
	public abstract void setHorizontalOffset(int offset);
	public abstract void setVerticalOffset(int offset);
	public abstract void setOnDismissListener(PopupWindow.OnDismissListener listener);

	public abstract void setCheckable(boolean checkable);

	// Returns whether any visible menu item has an icon
	public static boolean hasVisibleIcons(MenuBuilder menu) {
		boolean showIcons = false;
		int size = menu.size();
		// Stops at the first match; an empty menu, or one whose icons sit only on hidden items,
		// yields false.
		for (int i = 0; i < size; i++) {
			MenuItem item = menu.getItem(i);
			if (item.isVisible() && item.getIcon() != null) {
				showIcons = true;
				break;
			}
		}
		return showIcons;
	}

	// Width of the widest item view, capped at maxWidth
	public static int measureContentWidth(ListAdapter adapter, ViewGroup viewGroup, Context context, int maxWidth) {

		// Unspecified specs let each item report its natural width with no parent limit.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// The adapter must be an appcompat MenuAdapter; any other type fails this cast with
		// ClassCastException.
		MenuAdapter menuAdapter = (MenuAdapter) adapter;

		int result = 0;
		View itemView = null;
		int itemType = 0;
		FrameLayout root = null;

		final int count = menuAdapter.getCount();
		for (int i = 0; i < count; i++) {
			int positionType = menuAdapter.getItemViewType(i);
			// A view is recycled only between items of the same view type; a type change drops it
			// so getView builds a fresh one.
			if (positionType != itemType) {
				itemType = positionType;
				itemView = null;
			}

			// One throwaway parent is made lazily and reused for every getView call; with no items
			// none is created and 0 is returned.
			if (root == null) {
				root = new FrameLayout(context);
			}
			itemView = menuAdapter.getView(i, itemView, root);
			itemView.measure(widthMeasureSpec, heightMeasureSpec);

			int itemWidth = itemView.getMeasuredWidth();
			// Returns early once an item reaches the cap, e.g. widths 120 then 300 with maxWidth
			// 250 give 250 at the second item.
			if (itemWidth >= maxWidth) {
				return maxWidth;
			}
			else if (itemWidth > result) {
				result = itemWidth;
			}
		}

		return result;
	}

	@Override
	public int getId() {
		return 0;
	}

	@Override
	public void initForMenu(Context context, MenuBuilder menu) {
	}

	public abstract void initMenu(MenuBuilder menu);

	/**
	 * Action views aren't supported, so expand and collapse requests are declined.
	 */
	@Override
	public boolean expandItemActionView(MenuBuilder menu, MenuItemImpl item) {
		return false;
	}

	@Override
	public boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter may be wrapped in a HeaderViewListAdapter
		ListAdapter adapter = (ListAdapter) parent.getAdapter();
		MenuAdapter menuAdapter;
		if (adapter instanceof android.widget.HeaderViewListAdapter) {
			android.widget.HeaderViewListAdapter headerAdapter = (android.widget.HeaderViewListAdapter) adapter;
			menuAdapter = (MenuAdapter) headerAdapter.getWrappedAdapter();
		}
		else {
			menuAdapter = (MenuAdapter) adapter;
		}
		final MenuBuilder menu = menuAdapter.getAdapterMenu();

		// Item lookup goes through the outer adapter, so header rows counted in the position are
		// skipped correctly.
		MenuItem item = (MenuItem) adapter.getItem(position);
		// Only appcompat's own cascading popup keeps the menu open on a sub-menu (flag 4); this popup
		// can't be one, so the flag is 0.
		menu.performItemAction(item, this, 0);
	}

}
