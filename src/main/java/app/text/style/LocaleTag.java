/*
 * Pairs a locale code with a primary and an alternate font name. The copy constructor and copyFrom
 * ignore a null source, leaving the fields null or unchanged.
 */
package app.text.style;

import android.text.TextUtils;

public class LocaleTag {
	public String font;
	public String altFont;
	public String locale;
	
	public LocaleTag(String font, String altFont, String locale) {
		this.font = font;
		this.altFont = altFont;
		this.locale = locale;
	}
	
	public LocaleTag(LocaleTag tag) {
		if(tag != null) {
			font = tag.font;
			altFont = tag.altFont;
			locale = tag.locale;
		}
	}
	
	public void copyFrom(LocaleTag tag) {
		if(tag != null) {
			font = tag.font;
			altFont = tag.altFont;
			locale = tag.locale;
		}
	}
	
	/**
	 * Returns true if locale is Chinese
	 * @return 
	 */
	public boolean isChinese() {
		// Any locale string starting with lowercase "zh" counts, such as "zh-TW".
		return !TextUtils.isEmpty(locale) && locale.startsWith("zh");
	}
}
