/*
 * Reserves space below each row and paints the divider into it. hasDivider decides per row for
 * both the offset and the drawing, so the two always agree.
 */
package decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider under each row of a vertical list.
 */
public class ItemDecorationWrapper extends RecyclerView.ItemDecoration {

	public final Drawable divider;
	// no divider under the last row
	public final boolean skipLast;

	public ItemDecorationWrapper(Drawable divider, boolean skipLast) {
		this.divider = divider;
		this.skipLast = skipLast;
	}

	private boolean hasDivider(View view, RecyclerView parent) {
		if (divider == null) {
			return false;
		}
		int position = parent.getChildAdapterPosition(view);
		RecyclerView.Adapter<?> adapter = parent.getAdapter();
		// Example: with 5 items and skipLast on, position 4 is not below 4 and gets no divider;
		// with no adapter every row gets one.
		return !skipLast || adapter == null || position < adapter.getItemCount() - 1;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Only the bottom offset is set, equal to the divider's height.
		outRect.set(0, 0, 0, hasDivider(view, parent) ? divider.getIntrinsicHeight() : 0);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (hasDivider(child, parent)) {
				// The translation is added, so the divider moves with a row during animations.
				int top = child.getBottom() + (int) child.getTranslationY();
				// The divider spans the list's width inside its padding.
				divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
				divider.draw(c);
			}
		}
	}
}
