/*
 * URL text field that keeps its own copy of registered text watchers, so text can be replaced
 * without firing them. It sends every key event through one EnterKeyListener that holds a list of
 * TextListeners. setUrlSilent trims the URL and shows it in shortened form without triggering
 * watchers.
 */
package valnonix.apps.vd.viewcontainer.internal.webbrowser.urledit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import app.ui.drawable.DrawableFactory;
import input.EnterKeyListener;
import input.TextListener;
import web.urlutil.UrlUtils;

import java.util.ArrayList;
import java.util.List;

public class UrlEdit extends AppCompatEditText {

	/**
	 * Only watchers added through the overridden addTextChangedListener are tracked. setTextSilent
	 * detaches exactly this list.
	 */
	public List<TextWatcher> textWatchers = new ArrayList<>();
	public EnterKeyListener keyListeners = new EnterKeyListener();

	public UrlEdit(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		Drawable background = DrawableFactory.createFromAttributes(context, attributeSet, 0);
		if (background != null) {
			setBackground(background);
		}
		// super is used because this class's setOnKeyListener throws. This makes keyListeners the
		// permanent key handler.
		super.setOnKeyListener(this.keyListeners);
	}

	/**
	 * Listeners accumulate in the shared EnterKeyListener. There is no matching remove method
	 * here.
	 */
	public void addKeyListener(TextListener keyListener) {
		this.keyListeners.listeners.add(keyListener);
	}

	@Override
	public void addTextChangedListener(TextWatcher watcher) {
		this.textWatchers.add(watcher);
		super.addTextChangedListener(watcher);
	}

	@Override
	public void removeTextChangedListener(TextWatcher watcher) {
		this.textWatchers.remove(watcher);
		super.removeTextChangedListener(watcher);
	}

	@Override
	public void setOnKeyListener(View.OnKeyListener keyListener) {
		// Replacing the key listener would bypass keyListeners, so callers must use addKeyListener
		// instead.
		throw new UnsupportedOperationException();
	}

	public void setTextSilent(CharSequence charSequence) {
		// Watchers are detached through super so the tracked list stays intact. They are
		// reattached in the same order after the text is set.
		for (TextWatcher textWatcher : this.textWatchers) {
			super.removeTextChangedListener(textWatcher);
		}
		super.setText(charSequence);
		for (TextWatcher textWatcher : this.textWatchers) {
			super.addTextChangedListener(textWatcher);
		}
	}

	/**
	 * Trailing slashes are always trimmed; the scheme is removed only from an http or https URL.
	 */
	public void setUrlSilent(CharSequence charSequence) {
		String url = UrlUtils.stripTrailingSlashes(charSequence.toString());
		// The scheme is stripped only after the trailing slashes are removed, so the test runs on
		// the trimmed URL.
		if (UrlUtils.isHttpOrHttps(url)) {
			url = UrlUtils.stripScheme(url);
		}
		setTextSilent(url);
	}
}
