/*
 * Holds a text run's character and paragraph formatting as entries in an Android Bundle, keyed by
 * the string constants below. The Bundle is created on the first setter call. Most getters and
 * setters lock on the instance, and getters return a fixed or caller-supplied default when the
 * Bundle or key is absent. Styles are compared with sameStyle and combined either by mergeFrom,
 * where existing keys win, or by mergeBundle, where incoming keys win. Label, enabled and modified
 * are plain fields kept outside the Bundle and are read and written without the lock.
 */
package app.editor.column;

import android.os.Bundle;

import app.reader.Layouts;

import java.util.Iterator;

public class TextStyle {

    // 编辑动作类型
    public static final String editActionType = "edit_action_type";
    /**
     * getEditAction returns this value whenever no edit_action_type entry is stored.
     */
    public static final String editSetStyle = "edit_set_style";
    public static final String editSetParaPr = "edit_set_para_pr";
    public static final String editSetParaStyle = "edit_set_para_style";
    // 字号改变标志
    public static final String changeFontsize = "change_fontsize";
    //加粗
    public static final String bold = "b";
    //缩进
    public static final String indent = "indent";
    //行间距
    public static final String lineSpace = "linespace";
    //对齐方式
    public static final String align = "align";
    //字号
    public static final String size = "size";
    // 下划线
    public static final String underline = "underline";
    // 删除线
    public static final String strike = "strike";
    // 字体色
    public static final String color = "color";
    // 段落样式
    public static final String paraStyle = "para_style";
    // 高亮色
    public static final String highlight = "highlight";
    // 斜体
    public static final String italic = "i";
    /**
     * Every formatting value lives here, and it stays null until a setter, setBundle or
     * mergeBundle supplies one. Getters treat null exactly like a Bundle without the key.
     */
    protected Bundle bundle = null;
    private boolean enabled = true;
    private String label = "N";
    /**
     * Only setModified changes this flag, and none of the formatting setters set it, so callers
     * must mark changes themselves. isDirty reads the same flag.
     */
    private boolean modified = false;

    public TextStyle() {

    }

    /**
     * The Bundle copy constructor gives a shallow copy, so nested Bundle values stay shared with
     * the source. Label, enabled and modified are not copied and keep their defaults of "N", true
     * and false.
     */
    public TextStyle(TextStyle second) {
        if (second != null && second.bundle != null) {
            this.bundle = new Bundle(second.bundle);
        }
    }

    /**
     * Returns false if either argument is null, even when both are. Only keys of first are checked
     * against second, recursing into nested Bundles, so first {a:1} and second {a:1, b:2} compare
     * equal, while the reverse order returns false.
     */
    protected static boolean bundlesEqual(Bundle first, Bundle second) {
        if (first == null || second == null) return false;
        if (first.isEmpty() && second.isEmpty()) {
            return true;
        }
        if (first.isEmpty() || second.isEmpty()) {
            return false;
        }
        for (String key : first.keySet()) {
            if (!second.containsKey(key)) {
                return false;
            }
            Object secondValue = second.get(key);
            Object firstValue = first.get(key);
            if (secondValue instanceof Bundle && firstValue instanceof Bundle) {
                if (!bundlesEqual((Bundle) firstValue, (Bundle) secondValue)) {
                    return false;
                }
            } else if (!secondValue.equals(firstValue)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the raw flag and gives false when it is absent, the same answer as isBold.
     */
    public boolean getBold() {
        boolean result = false;
        synchronized (this) {
            if (bundle != null) {
                if (bundle.containsKey(bold)) {
                    result = bundle.getBoolean(bold);
                }
            }
        }
        return result;
    }

    public boolean getChangeFontsize() {
        boolean result = false;
        synchronized (this) {
            if (bundle != null) {
                if (bundle.containsKey(changeFontsize)) {
                    result = bundle.getBoolean(changeFontsize);
                }
            }
        }
        return result;
    }

    public int getIndent() {
        int result = 0;
        synchronized (this) {
            if (bundle != null) {
                if (bundle.containsKey(indent)) {
                    result = bundle.getInt(indent);
                }
            }
        }
        return result;
    }

    /**
     * The no-argument overload passes 1.0f, so an unset line spacing reads as 1.0.
     */
    public float getLineSpace(float defValue) {
        synchronized (this) {
            return bundle == null || !bundle.containsKey(lineSpace) ? defValue : bundle.getFloat(lineSpace);
        }
    }

    public float getLineSpace() {
        return getLineSpace(1.0f);
    }

    public int getParaStyle() {
        int paraStyle = 0;
        synchronized (this) {
            if (bundle != null) {
                if (bundle.containsKey(TextStyle.paraStyle)) {
                    paraStyle = bundle.getInt(TextStyle.paraStyle);
                }
            }
        }
        return paraStyle;
    }

    /**
     * Without a stored alignment this returns the fixed value 4 rather than 0.
     */
    public int getAlign() {
        synchronized (this) {
            if (bundle == null || !bundle.containsKey(align)) {
                return 4;
            } else {
                return bundle.getInt(align);
            }
        }
    }

    public float getSize(float defValue) {
        synchronized (this) {
            // defValue serves both as the fallback for a missing key and as getFloat's default.
            return (bundle != null && bundle.containsKey("size")) ? bundle.getFloat("size", defValue) : defValue;
        }
    }

    public void setAlign(int align) {
        synchronized (this) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt(TextStyle.align, align);
        }
    }

    public void setBoldStyle(boolean bold) {
        synchronized (this) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putBoolean(TextStyle.bold, bold);
        }
    }

    /**
     * A null color removes the entry instead of storing anything. A null Bundle is left null,
     * because there is nothing to remove.
     */
    public void setColor(Integer color) {
        synchronized (this) {
            if (color != null) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putInt(TextStyle.color, color);
            } else if (bundle != null) {
                bundle.remove(TextStyle.color);
            }
        }
    }

    public void setHighlight(Integer color) {
        synchronized (this) {
            if (color != null) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putInt(TextStyle.highlight, color);
            } else if (bundle != null) {
                bundle.remove(highlight);
            }
        }
    }

    public void setItalic(boolean italic) {
        synchronized (this) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putBoolean(TextStyle.italic, italic);
        }
    }

    public void setLineSpace(float line) {
        synchronized (this) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putFloat(lineSpace, line);
        }
    }

    public void setStrike(boolean strike) {
        synchronized (this) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putBoolean(TextStyle.strike, strike);
        }
    }

    public void setUnderline(boolean underline) {
        synchronized (this) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putBoolean(TextStyle.underline, underline);
        }
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isBold() {
        return resolveBold(false);
    }

    public boolean isEmpty() {
        synchronized (this) {
            return bundle == null || bundle.isEmpty();
        }
    }

    public Integer getColor() {
        return getColor(false);
    }

    /**
     * With useTextColor true this never returns null, falling back to 0xFF000000. With false, an
     * unset color yields null.
     */
    public Integer getColor(boolean useTextColor) {
        if (useTextColor) {
            return getColorOr(0xFF000000);
        }
        synchronized (this) {
            if (bundle != null && bundle.containsKey(color)) {
                return bundle.getInt(color);
            }
        }
        return null;
    }

    public Integer getColorOr(Integer defVal) {
        synchronized (this) {
            return (bundle == null || !bundle.containsKey(TextStyle.color)) ? defVal : bundle.getInt(TextStyle.color);
        }
    }

    public Integer getHighlightOr(Integer defValue) {
        synchronized (this) {
            if (bundle != null && bundle.containsKey(highlight)) {
                return bundle.getInt(highlight);
            } else {
                return defValue;
            }

        }
    }

    public Integer getHighlight() {
        return getHighlight(false);
    }

    /**
     * With underLine true an unset highlight falls back to 0xFFFFFF00. Otherwise the fallback is
     * -1 rather than null, and -1 is the same int as 0xFFFFFFFF.
     */
    public Integer getHighlight(boolean underLine) {
        if (underLine) {
            return getHighlightOr(0xFFFFFF00);
        }
        synchronized (this) {
            if (bundle != null && bundle.containsKey(highlight)) {
                return bundle.getInt(highlight);
            }
        }
        return -1;
    }

    public boolean isItalic() {
        return resolveItalic(false);
    }

    public boolean isStrike() {
        synchronized (this) {
            return bundle != null && bundle.containsKey(TextStyle.strike) && bundle.getBoolean(TextStyle.strike);
        }
    }

    public boolean isUnderline() {
        synchronized (this) {
            return bundle != null && bundle.containsKey(underline) && bundle.getBoolean(underline);
        }
    }

    /**
     * A true argument short-circuits to false without reading the Bundle. Only false consults the
     * stored flag, which counts as set only when present and true.
     */
    public boolean resolveBold(boolean defValue) {
        if (defValue) {
            return false;
        }
        synchronized (this) {
            return bundle != null && bundle.containsKey(TextStyle.bold) && bundle.getBoolean(TextStyle.bold);
        }
    }

    /**
     * Same rule as resolveBold: a true argument always yields false, and false reads the stored
     * italic flag.
     */
    public boolean resolveItalic(boolean defValue) {
        if (defValue) {
            return false;
        }
        synchronized (this) {
            return bundle != null && bundle.containsKey(TextStyle.italic) && bundle.getBoolean(TextStyle.italic);
        }
    }

    /**
     * useDef true gives the stored size or 13.3333f, while false gives the stored size or null.
     * The getFloat default on the next branch is never reached, because the key was already
     * checked.
     */
    public Float getSize(boolean useDef) {
        if (useDef) {
            return getSize(13.3333f);
        }
        synchronized (this) {
            if (bundle != null && bundle.containsKey("size")) {
                return bundle.getFloat("size", 13.3333f);
            }
            return null;
        }
    }

    /** The stored size rounded to whole units; null when no size is stored. */
    public Integer getFontSize() {
        Float size = getSize(false);
        // Math.round on the unboxed float rounds half up, so 13.3333f gives 13 and 12.5f gives 13.
        return size == null ? null : Math.round(size);
    }

    /**
     * A null size is ignored and leaves any stored size in place, unlike setColor, which removes
     * the entry on null.
     */
    public void setSize(Float size) {
        synchronized (this) {
            if (size != null) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putFloat("size", size);
            }
        }
    }

    public void setSize(float size) {
        synchronized (this) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putFloat("size", size);
        }
    }

    public Float getSize() {
        // The fallback is computed through Layouts.scaledSize on every call, before the lock is
        // taken, even when a size is stored.
        float defValue = Layouts.scaledSize(10L);
        synchronized (this) {
            return (bundle != null && bundle.containsKey("size")) ? bundle.getFloat("size", defValue) : defValue;
        }
    }

    public boolean isDirty() {
        return isModified();
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Stores the caller's reference without copying it, so later setters write into that same
     * Bundle. Passing null makes the style read as empty.
     */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setBold(boolean b) {
        synchronized (this) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putBoolean(bold, b);
        }
    }

    /**
     * Adds only the keys this style lacks, so existing values win. For example, this {b:true}
     * merged with {b:false, size:12} becomes {b:true, size:12}. A copy of second's Bundle is
     * pruned, which leaves second's own entries untouched.
     */
    public void mergeFrom(TextStyle second) {
        synchronized (this) {
            if (second == null || second.isEmpty()) {
                return;
            }

            if (bundle == null) {
                bundle = new Bundle();
            }

            Bundle t = new Bundle(second.bundle);
            Iterator<String> iterator = t.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (bundle.containsKey(key)) {
                    iterator.remove();
                    t.remove(key);
                }
            }
            if (!t.isEmpty()) {
                bundle.putAll(t);
            }
        }
    }

    /**
     * Two nulls, or two empty styles, match, but a null or empty style never matches a non-empty
     * one. Only keys present in both are compared, so {b:true} and {size:12} count as the same
     * style. Nested Bundles are compared through bundlesEqual with p's value first.
     */
    public static boolean sameStyle(TextStyle p, TextStyle f) {
        if (f == null && p == null) {
            return true;
        }
        if (p == null || f == null) {
            return false;
        }
        if (p.isEmpty() && f.isEmpty()) {
            return true;
        }
        if (p.isEmpty() || f.isEmpty()) {
            return false;
        }
        for (String key : p.bundle.keySet()) {
            if (f.bundle.containsKey(key)) {
                Object ff = f.bundle.get(key);
                Object fp = p.bundle.get(key);
                if (ff instanceof Bundle) {
                    if (!bundlesEqual((Bundle) fp, (Bundle) ff)) {
                        return false;
                    }
                } else {
                    if (!ff.equals(fp)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Incoming keys overwrite existing ones. When no Bundle exists yet, spanBundle itself is
     * adopted rather than copied, so later setters write into the caller's Bundle.
     */
    public void mergeBundle(Bundle spanBundle) {
        if (bundle == null) {
            setBundle(spanBundle);
        }
        else {
            bundle.putAll(spanBundle);
        }
    }

    /**
     * Returns the stored action string, or editSetStyle when no action is stored.
     */
    public String getEditAction() {
        if (bundle != null && bundle.containsKey(editActionType) ) {
            return bundle.getString(editActionType);
        }
        return editSetStyle;
    }

    public boolean hasAttribute(String key) {
        return (bundle != null && bundle.containsKey(key));
    }

    /**
     * Returns the live Bundle, which may be null. Changes made through it bypass the setters and
     * the lock.
     */
    public Bundle getBundle() {
        return bundle;
    }
}
