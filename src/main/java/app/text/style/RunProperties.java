/*
 * Holds the character formatting of one text run, applies its shadow, blur, glow and outline
 * settings to Android Paint objects, and writes the formatting as an rPr XML element. Properties
 * are filled field by field, through the setters for outline, fill, glow and shadow, or wholesale
 * with copyFrom or mergeFrom from another instance. resolveColor picks black or white text for a
 * background. writeProperties serialises the run, handing a formatting Bundle and a key to
 * ColorFormat.valueOr for most values.
 */
package app.text.style;

import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import app.node.BaseNode;
import app.document.util.ColorFormat;
import app.xml.writer.XmlWriter;
import app.drawing.shape.Fill;

public class RunProperties extends BaseNode {
    /**
     * Returned as-is by getAttributeNames, so every instance shares this one static array.
     */
    private static String[] knownAttributeNames = { "rStyle", "szCs", "bCs", "bdo", "bdr", "cs", "dir", "effect", "em", "emboss",
            "iCs", "imprint", "kern", "lang", "noProof", "oMath", "outline", "fill", "textOutline", "glow", "textFill", "shadow" };
    @Deprecated
    public String styleId = null;
    public boolean bold = false;
    public boolean italic = false;
    public String underline = null;
    public Integer underlineColor = null;
    /**
     * writeProperties emits no strike for 0, dstrike for 2 and strike for any other nonzero value.
     */
    public int strike = 0;
    public Integer color = null;
    public boolean doubleStrike = false;
    public float fontSize = 13.3333f;
    /**
     * writeCaps emits smallCaps for 2, caps on for 1 and caps off for any other value.
     */
    public int caps = 0;
    public float spacing = 0.1f;
    public float widthScale = 1;
    public Integer shadingFill = null;
    public Integer highlight = null;
    public TextShading themeColor = null;
    public boolean vanish = false;
    /**
     * writeProperties emits no vertAlign for 0, subscript for 1 and superscript for any other
     * value.
     */
    public int verticalAlign = 0;
    public float position = 0;
    public ScrollHandler textFill = null;
    public FitTextSpec textOutline = null;
    public boolean hasShadowRight;
    public boolean hasShadowLeft;
    public boolean hasOuterBlur;

    private Outline outline = null;
    private BlurShadow glow = null;
    private PaintColor fill = null;
    private ShadowEffect shadow = null;
    public Emboss emboss = null;
    public Language language = null;
    public Fill font;
    public LocaleTag hyperlink = null;
    /** Character spacing that TextRun reports; null when the run sets none. */
    public Integer charSpacing = null;
    /** Paragraph-level options carried by the run's properties; null when there are none. */
    public Object paragraphOptions = null;
    /** The document's default text settings, which a paragraph without runs is measured in. */
    public TextLayoutSettings defaults = null;

    public BlurShadow getGlow() {
        return glow;
    }

    public String getHyperlinkId() {
        if (hyperlink != null) return hyperlink.locale;
        return null;
    }

    public ShadowEffect getShadow() {
        return shadow;
    }

    public String getLanguage() {
        if (language != null) return language.getLanguageCode();
        return null;
    }

    public PaintColor getFill() {
        return fill;
    }

    public Outline getOutline() {
        return outline;
    }

    public boolean isRtl() {
        if (language != null) return language.isRtl();
        return false;
    }

    /**
     * Only outline, shadow, glow and the two side-shadow flags count; fill and hasOuterBlur never
     * make this true.
     */
    public boolean hasEffects() {
        return outline != null || shadow != null || glow != null || hasShadowRight || hasShadowLeft;
    }

    /**
     * Each call replaces the previous outline. cap is matched case-insensitively against rnd, sq
     * and flat; any other or empty value leaves cap as Outline initialises it.
     */
    public void setOutline(int color, float width, String cap) {
        outline = new Outline();
        outline.color = color;
        outline.width = width;
        if (!TextUtils.isEmpty(cap)) {
            if (cap.equalsIgnoreCase("rnd")) outline.cap = Paint.Cap.ROUND;
            else if (cap.equalsIgnoreCase("sq")) outline.cap = Paint.Cap.SQUARE;
            else if (cap.equalsIgnoreCase("flat")) outline.cap = Paint.Cap.BUTT;
        }
    }

    /**
     * Angle 0 gives an x offset of cos(0)*1.33/2 = 0.665 and a y offset of 0, with a 0.1 black
     * blur; nothing is set unless hasShadowRight is true and paint is non-null.
     */
    public void applyShadowRight(Paint paint) {
        if (hasShadowRight && paint != null) paint.setShadowLayer(0.1f, (float) Math.cos(0) * 1.33f / 2,
                (float) Math.sin(0) * 1.33f / 2, Color.BLACK);
    }

    /**
     * The OUTER style paints only the blur outside the shape; nothing is set when hasOuterBlur is
     * false or paint is null.
     */
    public void applyOuterBlur(Paint paint) {
        if (hasOuterBlur && paint != null) paint.setMaskFilter(new BlurMaskFilter(0.1f, BlurMaskFilter.Blur.OUTER));
    }

    public void setFill(int color) {
        fill = new PaintColor();
        fill.color = color;
    }

    @Override
    public String[] getAttributeNames() {
        return knownAttributeNames;
    }

    /**
     * Unlike copyFrom, keeps the current styleId when spec's is empty, keeps language and font
     * when spec's are null, and leaves emboss alone. The other plain fields, themeColor and tag
     * are overwritten even with nulls. textFill, textOutline and hyperlink are copied into
     * existing objects, created on demand, only when spec has them, so a null there keeps this
     * run's value. Outline, glow, fill, shadow, the three shadow and blur flags, charSpacing,
     * paragraphOptions and defaults are untouched. A null spec changes nothing.
     */
    public void mergeFrom(RunProperties spec) {
        if (spec == null) return;
        if (!TextUtils.isEmpty(spec.styleId)) {
            styleId = spec.styleId;
        }
        bold = spec.bold;
        italic = spec.italic;
        underline = spec.underline;
        underlineColor = spec.underlineColor;
        strike = spec.strike;
        color = spec.color;
        doubleStrike = spec.doubleStrike;
        fontSize = spec.fontSize;
        caps = spec.caps;
        spacing = spec.spacing;
        widthScale = spec.widthScale;
        shadingFill = spec.shadingFill;
        highlight = spec.highlight;
        themeColor = spec.themeColor;
        vanish = spec.vanish;
        verticalAlign = spec.verticalAlign;
        if (spec.language != null) {
            language = spec.language.clone();
        }
        tag = spec.tag;
        if (spec.font != null) font = spec.font;
        position = spec.position;
        if (spec.textFill != null) {
            if (textFill == null) textFill = new ScrollHandler();
            textFill.copyFrom(spec.textFill);
        }
        if (spec.textOutline != null) {
            if (textOutline == null) textOutline = new FitTextSpec();
            textOutline.copyFrom(spec.textOutline);
        }
        if (spec.hyperlink != null) {
            if (hyperlink == null) hyperlink = new LocaleTag(spec.hyperlink);
            else hyperlink.copyFrom(spec.hyperlink);
        }
    }

    /**
     * Each call replaces any earlier glow; BlurShadow takes radius first, then color.
     */
    public void setGlow(int color, float radius) {
        glow = new BlurShadow(radius, color);
    }

    /**
     * Angle pi puts the shadow 0.665 to the left, cos(pi)*1.33/2, with a near-zero vertical offset
     * from the float value of sin(pi).
     */
    public void applyShadowLeft(Paint paint) {
        if (hasShadowLeft && paint != null) paint.setShadowLayer(0.1f, (float) Math.cos(3.1415927f) * 1.33f / 2,
                (float) Math.sin(3.1415927f) * 1.33f / 2, Color.BLACK);
    }

    /**
     * radius is raised to at least 0.1, so 0 becomes 0.1, because Paint.setShadowLayer removes the
     * shadow layer when the radius is 0; distance and angle are stored unchanged.
     */
    public void setShadow(int color, float radius, float dist, float angle) {
        shadow = new ShadowEffect();
        shadow.color = color;
        shadow.radius = Math.max(0.1f, radius);
        shadow.distance = dist;
        shadow.angle = angle;
    }

    /**
     * A non-null autoColor is returned unchanged. Otherwise a themeColor with a pattern supplies
     * the background from the first entry of applyShading, taking precedence over bgColor; a null
     * entry leaves 0, whose alpha is zero, so the text stays black. White is returned only for a
     * fully opaque background with red, green and blue each at most 38, black in every other case,
     * including when no background is known.
     */
    public int resolveColor(Integer bgColor, Integer autoColor) {
        if (autoColor != null) {
            return autoColor;
        }
        if ((themeColor != null && themeColor.pattern != null) || bgColor != null) {
            int bgC = 0;
            if (themeColor != null && themeColor.pattern != null) {
                Object[] shading = themeColor.applyShading(null);
                if (shading[0] != null) {
                    bgC = (Integer) shading[0];
                }
            } else {
                bgC = bgColor;
            }
            // Opaque, very dark background: use white text
            if ((bgC & 0xFF000000) >> 24 == -1 && (bgC & 0x00FF0000) >> 16 <= 38 && (bgC & 0x0000FF00) >> 8 <= 38
                    && (bgC & 0x000000FF) <= 38) {
                return Color.WHITE;
            }
        }
        return Color.BLACK;
    }

    /**
     * Overwrites the plain fields, themeColor, styleId, font and tag with rpr's values even when
     * null, and replaces language and emboss with clones or null. textFill, textOutline and
     * hyperlink are updated only when rpr has them, reusing the existing objects. Outline, glow,
     * fill, shadow, the three shadow and blur flags, charSpacing, paragraphOptions and defaults
     * stay as they were. A null rpr changes nothing.
     */
    public void copyFrom(RunProperties rpr) {
        if (rpr == null) {
            return;
        }
        styleId = rpr.styleId;
        bold = rpr.bold;
        italic = rpr.italic;
        underline = rpr.underline;
        underlineColor = rpr.underlineColor;
        strike = rpr.strike;
        color = rpr.color;
        doubleStrike = rpr.doubleStrike;
        fontSize = rpr.fontSize;
        caps = rpr.caps;
        spacing = rpr.spacing;
        widthScale = rpr.widthScale;
        shadingFill = rpr.shadingFill;
        highlight = rpr.highlight;
        themeColor = rpr.themeColor;
        vanish = rpr.vanish;
        verticalAlign = rpr.verticalAlign;
        language = rpr.language != null ? rpr.language.clone() : null;
        emboss = rpr.emboss != null ? rpr.emboss.clone() : null;
        font = rpr.font;
        position = rpr.position;
        tag = rpr.tag;
        if (rpr.textFill != null) {
            if (textFill == null) textFill = new ScrollHandler();
            textFill.copyFrom(rpr.textFill);
        }
        if (rpr.textOutline != null) {
            if (textOutline == null) textOutline = new FitTextSpec();
            textOutline.copyFrom(rpr.textOutline);
        }
        if (rpr.hyperlink != null) {
            if (hyperlink == null) hyperlink = new LocaleTag(rpr.hyperlink);
            else hyperlink.copyFrom(rpr.hyperlink);
        }
    }

    /**
     * For 2 only smallCaps on is written; otherwise a caps element is always written, on for 1 and
     * off for any other value, so smallCaps is never written off.
     */
    private void writeCaps(XmlWriter writer, Bundle formatting) {
        int caps0 = (int) ColorFormat.valueOr(formatting, "caps", caps);
        if (caps0 == 2) {
            writeToggle(writer, "smallCaps", true);
        } else {
            writeToggle(writer, "caps", caps0 == 1);
        }
    }

    /**
     * b, i, sz, spacing, w and the caps element are always written; strike, color, highlight, u,
     * vanish, vertAlign and position appear only when set or nonzero. themeColor, language and
     * textFill write their own children with the same bundle. The base attributes come right after
     * the rPr start tag.
     */
    public void writeProperties(XmlWriter writer, Bundle formatting) {
        writer.startElement(tag, "rPr", "");
        super.writeBase(writer);
        writeToggle(writer, "b", (boolean) (Boolean) ColorFormat.valueOr(formatting, "b", bold));
        writeToggle(writer, "i", (boolean) (Boolean) ColorFormat.valueOr(formatting, "i", italic));
        var strike0 = (int) ColorFormat.valueOr(formatting, "strike", strike);
        if (strike0 != 0) {
            writeToggle(writer, strike0 == 2 ? "dstrike" : "strike", true);
        }
        var color0 = (Integer) ColorFormat.valueOr(formatting, "color", color);
        if (color0 != null) {
            writer.startElement(tag, "color", "");
            writer.attribute(tag, "val", "", ColorFormat.toHex(color0, true));
            writer.endElement();
        }
        writer.startElement(tag, "sz", "");
        float size = (float) ColorFormat.valueOr(formatting, "size", fontSize);
        writer.attribute(tag, "val", "", String.valueOf(ColorFormat.toHalfPoints(size)));
        writer.endElement();
        float spacing0 = (float) ColorFormat.valueOr(formatting, "spacing", spacing);
        writer.startElement(tag, "spacing", "");
        writer.attribute(tag, "val", "", String.valueOf(ColorFormat.toTwentieths(spacing0)));
        writer.endElement();
        float widthscale0 = (float) ColorFormat.valueOr(formatting, "w", widthScale);
        writer.startElement(tag, "w", "");
        // The fraction becomes a percentage, so widthScale 0.9 writes 90 and the default 1 writes
        // 100.
        writer.attribute(tag, "val", "", String.valueOf(Math.round(widthscale0 * 100)));
        writer.endElement();
        var highlight0 = (Integer) ColorFormat.valueOr(formatting, "highlight", highlight);
        if (highlight0 != null) {
            writer.startElement(tag, "highlight", "");
            writer.attribute(tag, "val", "", colorName(highlight0));
            writer.endElement();
        }
        var underline0 = (String) ColorFormat.valueOr(formatting, "u", underline);
        if (underline0 != null) {
            writer.startElement(tag, "u", "");
            writer.attribute(tag, "val", "", underline0);
            var underlineColor0 = (Integer) ColorFormat.valueOr(formatting, "u_color", underlineColor);
            if (underlineColor0 != null) {
                writer.attribute(tag, "color", "", ColorFormat.toHex(underlineColor0, true));
            }
            writer.endElement();
        }
        if (themeColor != null) {
            themeColor.writeXml(writer, formatting, tag);
        }
        if ((boolean) ColorFormat.valueOr(formatting, "vanish", vanish)) {
            writer.startElement(tag, "vanish", "");
            writer.endElement();
        }
        var vertAlign = (int) ColorFormat.valueOr(formatting, "vertAlign", verticalAlign);
        if (vertAlign != 0) {
            String vA = vertAlign == 1 ? "subscript" : "superscript";
            writer.startElement(tag, "vertAlign", "");
            writer.attribute(tag, "val", "", vA);
            writer.endElement();
        }
        if (language != null) {
            language.writeXml(writer, formatting, tag);
        }
        // The stored value is negated, so position 2 is written through toHalfPoints(-2); a result
        // of 0 writes nothing.
        float pos = -(float) ColorFormat.valueOr(formatting, "position", position);
        if (pos != 0) {
            writer.startElement(tag, "position", "");
            writer.attribute(tag, "val", "", String.valueOf(ColorFormat.toHalfPoints(pos)));
            writer.endElement();
        }
        if (textFill != null) {
            textFill.writeXml(writer, formatting, tag);
        }
        writeCaps(writer, formatting);
        writer.endElement();
    }

    /**
     * A false toggle is written as val 0 rather than left out, so it can switch off an inherited
     * setting.
     */
    private void writeToggle(XmlWriter writer, String s, boolean b) {
        writer.startElement(tag, s, "");
        if (!b) {
            writer.attribute(tag, "val", "", "0");
        } else {
            writer.attribute(tag, "val", "", "1");
        }
        writer.endElement();
    }

    /**
     * Sixteen exact opaque values map to names. Color.rgb gives alpha 255, so a colour with any
     * other alpha, an unlisted value or a null input returns null; each comparison unboxes the
     * Integer and compares values.
     */
    private static String colorName(Integer color) {
        if (color == null) {
            return null;
        }
        if (color == Color.rgb(0, 0, 0)) return "black";
        if (color == Color.rgb(0, 0, 255)) return "blue";
        if (color == Color.rgb(0, 255, 255)) return "cyan";
        if (color == Color.rgb(0, 0, 139)) return "darkBlue";
        if (color == Color.rgb(0, 139, 139)) return "darkCyan";
        if (color == Color.rgb(169, 169, 169)) return "darkGray";
        if (color == Color.rgb(0, 100, 0)) return "darkGreen";
        if (color == Color.rgb(128, 0, 128)) return "darkMagenta";
        if (color == Color.rgb(139, 0, 0)) return "darkRed";
        if (color == Color.rgb(128, 128, 0)) return "darkYellow";
        if (color == Color.rgb(0, 255, 0)) return "green";
        if (color == Color.rgb(211, 211, 211)) return "lightGray";
        if (color == Color.rgb(255, 0, 255)) return "magenta";
        if (color == Color.rgb(255, 0, 0)) return "red";
        if (color == Color.rgb(255, 255, 255)) return "white";
        if (color == Color.rgb(255, 255, 0)) return "yellow";
        return null;
    }
}
