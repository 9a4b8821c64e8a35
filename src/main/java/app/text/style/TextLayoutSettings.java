/*
 * Wraps RunProperties and derives the font size used for layout by multiplying the run's size by a
 * scale factor looked up in a fixed table. Each call to scaleFontSize also records the raw and
 * scaled sizes in baseSize and scaledSize, so those fields reflect the last size scaled.
 */
package app.text.style;

import android.text.TextUtils;

/**
 * Text layout settings for font size
 */
public class TextLayoutSettings {
    /**
     * Entries are matched against the name of the run's language, not against a font setting, and
     * names are compared case-insensitively.
     */
    private static FontEntry[] FONT_SCALES = new FontEntry[] {
        new FontEntry("方正兰亭超细黑简体", 1.3626f),
        new FontEntry("方正粗黑宋简体", 1.6222f),
        new FontEntry("微软雅黑", 1.6222f),
        new FontEntry("微软雅黑 Light", 1.6222f)
    }; 
    
    /**
     * RunProperties for attributes of text run 
     */
    public RunProperties settings = null;
    
    // raw font size as given in settings
    public float baseSize = 20.0f;
    
    // scaled font size, effective size for layout 
    public float scaledSize = 20.0f;
    
    public TextLayoutSettings() {
    	settings = new RunProperties();
    }
    
    public TextLayoutSettings(RunProperties p) {
    	settings = p;
    	// A null argument is replaced with fresh RunProperties, so settings is non-null after
    	// either constructor.
    	if(settings == null) {
    		settings = new RunProperties();
    	}
    }

    /**
     * Copies settings from target to this instance
     * @param settings
     */
    public void copyFrom(TextLayoutSettings settings) {
        // A null source leaves all fields as they were; the size fields are copied even when the
        // run properties are not.
        if(settings == null) {
            return;
        }
        if(this.settings != null) {
            this.settings.copyFrom(settings.settings);
        }
        
        baseSize = settings.baseSize;
        scaledSize = settings.scaledSize;
    }
    
    /**
     * Tests if current settings have paragraph options 
     * @return
     */
    public boolean hasParagraphOptions() {
    	return settings.paragraphOptions != null;
    }
    
    /**
     * Returns scaled font size
     * @return
     */
    public float getScaledFontSize() {
    	float fontsize = settings.fontSize;
    	
    	return scaleFontSize(fontsize);
    }
    
    public float scaleFontSize(float size) {
    	Language lang = settings.language;
    	String langname = (lang != null) ? lang.getName() : null;
    	// Without a language or a listed name the default 1.238 applies, e.g. size 20 gives
    	// scaledSize 24.76, while an entry with 1.6222 turns 20 into 32.444.
    	float scale = lookupFontScale(langname);
        
        baseSize = size;
        scaledSize = size * scale;
        
        return scaledSize;
    }
    
    private static float lookupFontScale(String name) {
        final float DEFAULT_FONT_SCALE = 1.238f;
        
        if (!TextUtils.isEmpty(name)) {
            for (FontEntry entry : FONT_SCALES) {
                if (name.equalsIgnoreCase(entry.fontName)) {
                    return entry.scale;
                }
            }
        }
        
        return DEFAULT_FONT_SCALE;
    }
    
    public String getLanguageName() {
    	Language lang = settings.language;
    	return (lang != null) ? lang.getName() : null;
    }
    
    private static class FontEntry {
    	String fontName = "";
    	float scale = 1.0f;
    	
    	public FontEntry(String name, float scale) {
    		this.fontName = name;
    		this.scale = scale;
    	}
    }
}
