package com.quaviza.charset;

import android.graphics.Typeface;

import app.document.util.AndroidHost;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the Typeface for a font name, created once per name; a name the system does not know
 * gives its default family.
 */
public class FontLoader {
	private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

	/**
	 * The lock guards the shared static HashMap.
	 */
	public static synchronized Typeface load(AndroidHost host, String fontName) {
		Typeface typeface = cache.get(fontName);
		if (typeface == null) {
			// Entries are never removed, so there is one Typeface per distinct name for the life
			// of the process.
			typeface = Typeface.create(fontName, Typeface.NORMAL);
			cache.put(fontName, typeface);
		}
		return typeface;
	}
}
