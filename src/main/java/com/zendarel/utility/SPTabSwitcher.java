/*
 * Subclass of TabSwitcher that adds no behaviour; the (Context, AttributeSet) constructor lets
 * layouts inflate it from XML.
 */
package com.zendarel.utility;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The service-provider page's row of tabs: a TabSwitcher under the name that page uses.
 */
public class SPTabSwitcher extends TabSwitcher {

	public SPTabSwitcher(Context context) {
		super(context);
	}

	public SPTabSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
