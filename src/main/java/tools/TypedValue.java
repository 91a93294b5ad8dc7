package tools;

import android.util.DisplayMetrics;

/**
 * Converts a size in one of Android's TypedValue units (1 dp, 2 sp, ...) to pixels.
 */
public class TypedValue {

	public static float applyDimension(int unit, float value, DisplayMetrics metrics) {
		return android.util.TypedValue.applyDimension(unit, value, metrics);
	}
}
