/*
 * Memoizes Color.parseColor results in a shared static map keyed by the exact color string, so
 * each valid string is parsed once.
 */
package app.xml.style;

import android.graphics.Color;

import java.util.HashMap;

public class ColorCache {

	public static HashMap<String, Integer> colorCache = new HashMap<String, Integer>();

	public static int getColor(String color) {
		Integer c = colorCache.get(color);
		if (c == null) {
			c = Color.parseColor(color);
			colorCache.put(color, c);
		}
		return c;
	}

}
