package com.meldarix.temperature.helper;

import android.content.Context;

/**
 * Looks resources up by name at run time, in the package of the running application
 * (context.getPackageName()), so the module needs no compile-time R of its own.
 * A name that does not exist gives 0.
 */
public class RHelper {

	/**
	 * @param type resource type, e.g. "layout", "id", "string", "drawable", "color"
	 * @param name resource name
	 * @return resource id, 0 if not found
	 */
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return getIdByName(context, "id", name);
	}

	public static int getStringId(Context context, String name) {
		return getIdByName(context, "string", name);
	}

	public static int getDrawableId(Context context, String name) {
		return getIdByName(context, "drawable", name);
	}

	public static int getColorId(Context context, String name) {
		return getIdByName(context, "color", name);
	}
}
