/*
 * Keeps the list of item configurations given to the constructor; the other constructor arguments
 * are not stored.
 */
package app.data.items;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import params.ExtraParams;

import support.ItemConfiguration;

public class ItemHolder {
	public final List<ItemConfiguration> items;
	public ItemHolder(Context context,List<ItemConfiguration> targetList, Bundle savedInstanceState, ExtraParams extraParams){
		// The caller's list reference is kept as is, so later changes to that list show through
		// items.
		items=targetList;
	}
}
