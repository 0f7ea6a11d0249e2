/*
 * Empties FileProvider's static root cache by reflection, so that the next share resolves its
 * roots against the current test's data folder.
 */
package tw.com.lanritro;

import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * FileProvider keeps the roots it has read in a static cache, with the data folder of the first test that
 * shared; each Robolectric test has a data folder of its own, so a share test forgets them first.
 */
final class FileProviderRoots {

	private FileProviderRoots() {
	}

	static void forget() {
		try {
			// The field is static, so get(null) reads it. A renamed field ends up as an
			// IllegalStateException.
			Field cache = FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((Map<?, ?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
