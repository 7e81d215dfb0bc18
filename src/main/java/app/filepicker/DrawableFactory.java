/*
 * Hands the two dimension resources to the builder as its start and end values, then returns the
 * built drawable.
 */
package app.filepicker;

import android.graphics.drawable.Drawable;

import graphics.DrawableBuilder;

public final class DrawableFactory {

	public static Drawable build(DrawableBuilder builder, int borderSizeRes, int cornerRadiusRes) {
		builder.setStart(borderSizeRes);
		builder.setEnd(cornerRadiusRes);
		return builder.build();
	}
}
