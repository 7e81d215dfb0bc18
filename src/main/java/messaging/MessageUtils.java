package messaging;

import android.content.Intent;

import appcontext.AdBlockPrefsHolder;

/**
 * Tells the app that the filter lists changed, like the other ad-block broadcasts.
 */
public class MessageUtils {

	public MessageUtils(int kind) {
	}

	public void send() {
		AdBlockPrefsHolder.context.sendBroadcast(new Intent("ADBLOCK_FILTER_LIST_CHANGED_MSG"));
	}
}
