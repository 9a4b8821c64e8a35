/*
 * Turns OOXML color elements into "#aarrggbb" hex strings. resolveColorNode finds the color child
 * of a wrapper element, and resolveColorElement dispatches on an element's own name; both hand off
 * to one getter per color kind. Each getter builds a base ARGB int, passes it through
 * applyColorTransforms to apply the element's modifier children, and formats it with toHexColor.
 * Scheme colors are looked up through a color map and a theme definition and recurse back into
 * resolveColorNode, while phClr resolves the supplied style color instead. The class also declares
 * abstract state and document-access methods that subclasses implement.
 */
package app.ooxml.names;

import app.chart.parse.ElementHandler;
import app.chart.series.ChartModel;
import app.document.util.DocException;
import app.ooxml.names.theme.ThemeDefinition;
import app.xml.writer.PartStore;
import app.ooxml.color.ColorTransform;
import app.xml.writer.XmlWriter;
import app.office.context.DocumentContext;

import android.graphics.Color;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public abstract class ColorConverter {
	private static final String LOG_TAG = "Converter";

	/**
	 * Fallback table for getSystemColor, keyed by the sysClr val name and holding "#RRGGBB"
	 * strings that Color.parseColor accepts. A val name missing from this table resolves to black,
	 * not to the element's lastClr.
	 */
	private static HashMap<String, String> SYSTEM_COLORS = new HashMap<String, String>() {{
        this.put("3dDkShadow", "#716F64");
        this.put("3dLight", "#F1EFE2");
        this.put("activeBorder", "#D4D0C8");
        this.put("activeCaption", "#0054E3");
        this.put("appWorkspace", "#808080");
        this.put("background", "#004E98");
        this.put("btnFace", "#ECE9D8");
        this.put("btnHighlight", "#FFFFFF");
        this.put("btnShadow", "#ACA899");
        this.put("btnText", "#000000");
        this.put("captionText", "#FFFFFF");
        this.put("gradientActiveCaption", "#3D95FF");
        this.put("gradientInactiveCaption", "#D8E4F8");
        this.put("grayText", "#ACA899");
        this.put("highlight", "#316AC5");
        this.put("highlightText", "#FFFFFF");
        this.put("hotLight", "#000080");
        this.put("inactiveBorder", "#D4D0C8");
        this.put("inactiveCaption", "#7A96DF");
        this.put("inactiveCaptionText", "#D8E4F8");
        this.put("infoBk", "#FFFFE1");
        this.put("infoText", "#000000");
        this.put("menu", "#FFFFFF");
        this.put("menuBar", "#ECE9D8");
        this.put("menuHighlight", "#316AC5");
        this.put("menuText", "#000000");
        this.put("scrollBar", "#D4D0C8");
        this.put("window", "#FFFFFF");
        this.put("windowFrame", "#000000");
        this.put("XML_windowText", "#000000");
    }};
	/**
	 * Filled lazily by getPresetColorMap with opaque ARGB ints keyed by preset color name. It
	 * stays empty until the first preset lookup or scheme-color preset fallback.
	 */
	private static Map<String, Integer> PRESET_COLOR_CACHE = new HashMap<String, Integer>();


    /**
     * Formats a packed ARGB int as eight lowercase hex digits with alpha first, so opaque red
     * 0xFFFF0000 becomes "#ffff0000". Negative ints print as their unsigned bit pattern, and
     * Color.parseColor accepts the output again, which resolveSchemeColor relies on when it
     * reparses a resolved color.
     */
    public static String toHexColor(int color) {
        return String.format("#%08x", (color & 0xFFFFFFFF));
    }

    /**
     * Empty hook that subclasses may override; nothing in this class calls it.
     */
    public void onColorSlot(int slot, TreeNode node) {}

    /**
     * Applies the modifier children of a color element (tint, shade, alpha, and luminance,
     * saturation and hue offsets and modulations) to a base ARGB color and returns the new color.
     * Each child's integer val is passed to ColorTransform unchanged, and the steps run in the
     * order in which namedChildren iterates its entries.
     */
    public static int applyColorTransforms(int nColor, TreeNode node)
    {
        // A node with no modifier map returns the input untouched, without building a
        // ColorTransform.
        if (node.namedChildren == null)
            return nColor;

        ColorTransform transform = new ColorTransform(nColor);
        int nValue;

        for (Map.Entry<String, TreeNode> entry : node.namedChildren.entrySet()) {

            // A null entry or child ends the loop: modifiers already applied are kept in the
            // returned color, and later ones are skipped.
            if (entry == null)
                break;

            TreeNode child = entry.getValue();

            if (child == null)
                break;

            String sChild = child.name;

            try
            {
                // A missing val makes parseInt throw as well, so both missing and non-numeric
                // values reach the transform as -1.
                nValue = Integer.parseInt(child.getAttribute("val"));
            }
            catch (Exception e )
            {
                nValue = -1;
                String s = "converter: ColorTransform exception:" + e.toString();
            }

            // Children with any other name are ignored, and the comparisons are case-sensitive.
            if (sChild.equals("tint"))
                transform.applyTint(nValue);
            else if (sChild.equals("shade"))
                transform.applyShade(nValue);
            else if (sChild.equals("alpha"))
                transform.applyAlpha(nValue);
            else if (sChild.equals("lumOff"))
                transform.applyLumOff(nValue);
            else if (sChild.equals("lumMod"))
                transform.applyLumMod(nValue);
            else if (sChild.equals("satOff"))
                transform.applySatOff(nValue);
            else if (sChild.equals("satMod"))
                transform.applySatMod(nValue);
            else if (sChild.equals("hueOff"))
                transform.applyHueOff(nValue);
            else if (sChild.equals("hueMod"))
                transform.applyHueMod(nValue);
        }

        nColor = transform.toColor();
        return nColor;
    }

    /**
     * Resolves a preset color name from the val attribute through the shared preset table, then
     * applies the element's modifiers. For example, val="navy" with no children maps to
     * Color.rgb(0, 0, 0x80) = 0xFF000080 and returns "#ff000080". An unknown name or a missing val
     * gives null.
     */
    public static String getPresetColor(TreeNode node)
    {
        if (node == null)
            return null;

        int nColor = 0;

        String sResult = null;
        String sValue = node.getAttribute("val");

        if (sValue == null)
            return sResult;

        try
        {
            // The containsKey test keeps get from returning null, because unboxing null to int
            // would throw.
            if (getPresetColorMap().containsKey(sValue))
            {
                nColor = getPresetColorMap().get(sValue);
                // Modifiers are read from the children of this same element, so a preset with,
                // say, a lumMod child is adjusted before formatting.
                nColor = applyColorTransforms(nColor, node);

                sResult = toHexColor(nColor);
            }
        }
        catch (Exception e )
        {
            String s = "converter: getPrstClr exception:" + e.toString();
        }
        return sResult;
    }

    /**
     * Builds a color from r, g and b attributes given in thousandths of a percent, where 100000
     * means full intensity. Each value is scaled by 255/100000 and truncated, so r="50000" gives
     * 127 and r="100000" gives 255. All three attributes must be present, otherwise the result is
     * null; a non-numeric value is caught and also gives null.
     */
    public static String getScrgbColor(TreeNode node)
      {
        if (node == null)
          return null;

        String sResult = null;

        String sR = node.getAttribute("r");
        String sG = node.getAttribute("g");
        String sB = node.getAttribute("b");

        if ((null != sR) && (null != sG) && (null != sB))
        {
          try
          {
            int nR = (int)((Float.valueOf(sR)*255) / 100000);
            int nG = (int)((Float.valueOf(sG)*255) / 100000);
            int nB = (int)((Float.valueOf(sB)*255) / 100000);

            // Color.rgb always sets alpha to 0xFF, so any transparency comes only from an alpha
            // modifier child.
            int nColor = Color.rgb(nR, nG, nB);

            nColor = applyColorTransforms(nColor, node);

            sResult = toHexColor(nColor);
          }
          catch (Exception e )
          {
            String s = "getScrgbClr exception:" + e.toString();
          }
        }
        return sResult;
      }

    /**
     * Parses the val attribute as hex digits without a leading '#'; for example, "1F497D" becomes
     * 0xFF1F497D and then "#ff1f497d". Color.parseColor throws on malformed text, and the
     * exception is caught, so the method returns null.
     */
    public static String getSrgbColor(TreeNode node) {
        if (node == null) return null;

        String sResult = null;

		String sValue = node.getAttribute("val");

		if (sValue != null) {
			try {
				// The '#' is added here because Color.parseColor requires it; an eight-digit val
				// would be read as alpha followed by RGB.
				int nColor = Color.parseColor('#' + sValue);
				nColor = applyColorTransforms(nColor, node);
				sResult = toHexColor(nColor);
			} catch (Exception e) {
				String s = "converter: getSrgbClr exception:" + e.toString();
			}
		}
		return sResult;
	}

    /**
     * Resolves a system color by name from SYSTEM_COLORS. It falls back to the lastClr hex value
     * only when val is absent, and to black when neither gives a color. The element's modifiers
     * are applied to whichever base was chosen.
     */
    public static String getSystemColor(TreeNode node)
    {
        if (node == null)
            return null;

        String sValue = node.getAttribute("val");
        String sColor = node.getAttribute("lastClr");
        String sColorValue = "#000000";

        // When val is present it decides alone: an unknown name stays black even if lastClr is
        // set, because the lastClr branch is reached only when val is null.
        if (sValue != null)
        {
            String sValueColor = SYSTEM_COLORS.get(sValue);

            if (sValueColor != null)
                sColorValue = sValueColor;
        }
        else if (sColor != null)
        {
            // lastClr is stored without '#', so one is added before parsing.
            sColorValue = "#" + sColor;
        }
        String sResult = null;

        try
        {
            // A malformed lastClr makes parseColor throw; the stack trace is printed and null is
            // returned.
            int nColor = Color.parseColor(sColorValue);
            nColor = applyColorTransforms(nColor, node);
            sResult = toHexColor(nColor);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return sResult;
    }

    /**
     * Builds the preset color table on first use and returns the same map afterwards. Every caller
     * shares the returned map, so a change made through it would be seen by every later lookup.
     */
    private static Map<String, Integer> getPresetColorMap()
    {
        synchronized (PRESET_COLOR_CACHE)
        {
            // A non-empty map means the table is already built, so the put calls below run only on
            // the first call.
            if (PRESET_COLOR_CACHE.size() > 0)
                return PRESET_COLOR_CACHE;

            // A fresh map is assigned before filling; each value is an opaque ARGB int from
            // Color.rgb.
            PRESET_COLOR_CACHE = new HashMap<String, Integer>();

            PRESET_COLOR_CACHE.put("aliceBlue", Color.rgb(0xF0, 0xF8, 0xFF));
            PRESET_COLOR_CACHE.put("antiqueWhite", Color.rgb(0xFA, 0xEB, 0xD7));
            PRESET_COLOR_CACHE.put("aqua", Color.rgb(0x00, 0xFF, 0xFF));
            PRESET_COLOR_CACHE.put("aquamarine", Color.rgb(0x7F, 0xFF, 0xD4));
            PRESET_COLOR_CACHE.put("azure", Color.rgb(0xF0, 0xFF, 0xFF));
            PRESET_COLOR_CACHE.put("beige", Color.rgb(0xF5, 0xF5, 0xDC));
            PRESET_COLOR_CACHE.put("bisque", Color.rgb(0xFF, 0xE4, 0xC4));
            PRESET_COLOR_CACHE.put("black", Color.rgb(0x00, 0x00, 0x00));
            PRESET_COLOR_CACHE.put("blanchedAlmond", Color.rgb(0xFF, 0xEB, 0xCD));
            PRESET_COLOR_CACHE.put("blue", Color.rgb(0x00, 0x00, 0xFF));
            PRESET_COLOR_CACHE.put("blueViolet", Color.rgb(0x8A, 0x2B, 0xE2));
            PRESET_COLOR_CACHE.put("brown", Color.rgb(0xA5, 0x2A, 0x2A));
            PRESET_COLOR_CACHE.put("burlyWood", Color.rgb(0xDE, 0xB8, 0x87));
            PRESET_COLOR_CACHE.put("cadetBlue", Color.rgb(0x5F, 0x9E, 0xA0));
            PRESET_COLOR_CACHE.put("chartreuse", Color.rgb(0x7F, 0xFF, 0x00));
            PRESET_COLOR_CACHE.put("chocolate", Color.rgb(0xD2, 0x69, 0x1E));
            PRESET_COLOR_CACHE.put("coral", Color.rgb(0xFF, 0x7F, 0x50));
            PRESET_COLOR_CACHE.put("cornflowerBlue", Color.rgb(0x64, 0x95, 0xED));
            PRESET_COLOR_CACHE.put("crimson", Color.rgb(0xDC, 0x14, 0x3C));
            PRESET_COLOR_CACHE.put("cyan", Color.rgb(0x00, 0xFF, 0xFF));
            PRESET_COLOR_CACHE.put("deepPink", Color.rgb(0xFF, 0x14, 0x93));
            PRESET_COLOR_CACHE.put("deepSkyBlue", Color.rgb(0x00, 0xBF, 0xFF));
            PRESET_COLOR_CACHE.put("dimGray", Color.rgb(0x69, 0x69, 0x69));
            PRESET_COLOR_CACHE.put("dkBlue", Color.rgb(0x00, 0x00, 0x8B));
            PRESET_COLOR_CACHE.put("dkCyan", Color.rgb(0x00, 0x8B, 0x8B));
            PRESET_COLOR_CACHE.put("dkGoldenrod", Color.rgb(0xB8, 0x86, 0x0B));
            PRESET_COLOR_CACHE.put("dkGray", Color.rgb(0xA9, 0xA9, 0xA9));
            PRESET_COLOR_CACHE.put("dkGreen", Color.rgb(0x00, 0x64, 0x00));
            PRESET_COLOR_CACHE.put("dkKhaki", Color.rgb(0xBD, 0xB7, 0x6B));
            PRESET_COLOR_CACHE.put("dkMagenta", Color.rgb(0x8B, 0x00, 0x8B));
            PRESET_COLOR_CACHE.put("dkOliveGreen", Color.rgb(0x55, 0x6B, 0x2F));
            PRESET_COLOR_CACHE.put("dkOrange", Color.rgb(0xFF, 0x8C, 0x00));
            PRESET_COLOR_CACHE.put("dkOrchid", Color.rgb(0x99, 0x32, 0xCC));
            PRESET_COLOR_CACHE.put("dkRed", Color.rgb(0x8B, 0x00, 0x00));
            PRESET_COLOR_CACHE.put("dkSalmon", Color.rgb(0xE9, 0x96, 0x7A));
            PRESET_COLOR_CACHE.put("dkSeaGreen", Color.rgb(0x8F, 0xBC, 0x8B));
            PRESET_COLOR_CACHE.put("dkSlateBlue", Color.rgb(0x48, 0x3D, 0x8B));
            PRESET_COLOR_CACHE.put("dkSlateGray", Color.rgb(0x2F, 0x4F, 0x4F));
            PRESET_COLOR_CACHE.put("dkTurquoise", Color.rgb(0x00, 0xCE, 0xD1));
            PRESET_COLOR_CACHE.put("dkViolet", Color.rgb(0x94, 0x00, 0xD3));
            PRESET_COLOR_CACHE.put("dodgerBlue", Color.rgb(0x1E, 0x90, 0xFF));
            PRESET_COLOR_CACHE.put("firebrick", Color.rgb(0xB2, 0x22, 0x22));
            PRESET_COLOR_CACHE.put("floralWhite", Color.rgb(0xFF, 0xFA, 0xF0));
            PRESET_COLOR_CACHE.put("forestGreen", Color.rgb(0x22, 0x8B, 0x22));
            PRESET_COLOR_CACHE.put("fuchsia", Color.rgb(0xFF, 0x00, 0xFF));
            PRESET_COLOR_CACHE.put("gainsboro", Color.rgb(0xDC, 0xDC, 0xDC));
            PRESET_COLOR_CACHE.put("ghostWhite", Color.rgb(0xF8, 0xF8, 0xFF));
            PRESET_COLOR_CACHE.put("gold", Color.rgb(0xFF, 0xD7, 0x00));
            PRESET_COLOR_CACHE.put("goldenrod", Color.rgb(0xDA, 0xA5, 0x20));
            PRESET_COLOR_CACHE.put("gray", Color.rgb(0x80, 0x80, 0x80));
            PRESET_COLOR_CACHE.put("green", Color.rgb(0x00, 0x80, 0x00));
            PRESET_COLOR_CACHE.put("greenYellow", Color.rgb(0xAD, 0xFF, 0x2F));
            PRESET_COLOR_CACHE.put("honeydew", Color.rgb(0xF0, 0xFF, 0xF0));
            PRESET_COLOR_CACHE.put("hotPink", Color.rgb(0xFF, 0x69, 0xB4));
            PRESET_COLOR_CACHE.put("indianRed", Color.rgb(0xCD, 0x5C, 0x5C));
            PRESET_COLOR_CACHE.put("indigo", Color.rgb(0x4B, 0x00, 0x82));
            PRESET_COLOR_CACHE.put("ivory", Color.rgb(0xFF, 0xFF, 0xF0));
            PRESET_COLOR_CACHE.put("khaki", Color.rgb(0xF0, 0xE6, 0x8C));
            PRESET_COLOR_CACHE.put("lavender", Color.rgb(0xE6, 0xE6, 0xFA));
            PRESET_COLOR_CACHE.put("lavenderBlush", Color.rgb(0xFF, 0xF0, 0xF5));
            PRESET_COLOR_CACHE.put("lawnGreen", Color.rgb(0x7C, 0xFC, 0x00));
            PRESET_COLOR_CACHE.put("lemonChiffon", Color.rgb(0xFF, 0xFA, 0xCD));
            PRESET_COLOR_CACHE.put("lime", Color.rgb(0x00, 0xFF, 0x00));
            PRESET_COLOR_CACHE.put("limeGreen", Color.rgb(0x32, 0xCD, 0x32));
            PRESET_COLOR_CACHE.put("linen", Color.rgb(0xFA, 0xF0, 0xE6));
            PRESET_COLOR_CACHE.put("ltBlue", Color.rgb(0xAD, 0xD8, 0xE6));
            PRESET_COLOR_CACHE.put("ltCoral", Color.rgb(0xF0, 0x80, 0x80));
            PRESET_COLOR_CACHE.put("ltCyan", Color.rgb(0xE0, 0xFF, 0xFF));
            PRESET_COLOR_CACHE.put("ltGoldenrodYellow", Color.rgb(0xFA, 0xFA, 0x78));
            PRESET_COLOR_CACHE.put("ltGray", Color.rgb(0xD3, 0xD3, 0xD3));
            PRESET_COLOR_CACHE.put("ltGreen", Color.rgb(0x90, 0xEE, 0x90));
            PRESET_COLOR_CACHE.put("ltPink", Color.rgb(0xFF, 0xB6, 0xC1));
            PRESET_COLOR_CACHE.put("ltSalmon", Color.rgb(0xFF, 0xA0, 0x7A));
            PRESET_COLOR_CACHE.put("ltSeaGreen", Color.rgb(0x20, 0xB2, 0xAA));
            PRESET_COLOR_CACHE.put("ltSkyBlue", Color.rgb(0x87, 0xCE, 0xFA));
            PRESET_COLOR_CACHE.put("ltSlateGray", Color.rgb(0x77, 0x88, 0x99));
            PRESET_COLOR_CACHE.put("ltSteelBlue", Color.rgb(0xB0, 0xC4, 0xDE));
            PRESET_COLOR_CACHE.put("ltYellow", Color.rgb(0xFF, 0xFF, 0xE0));
            PRESET_COLOR_CACHE.put("magenta", Color.rgb(0xFF, 0x00, 0xFF));
            PRESET_COLOR_CACHE.put("maroon", Color.rgb(0x80, 0x00, 0x00));
            PRESET_COLOR_CACHE.put("medAquamarine", Color.rgb(0x66, 0xCD, 0xAA));
            PRESET_COLOR_CACHE.put("medBlue", Color.rgb(0x00, 0x00, 0xCD));
            PRESET_COLOR_CACHE.put("medOrchid", Color.rgb(0xBA, 0x55, 0xD3));
            PRESET_COLOR_CACHE.put("medPurple", Color.rgb(0x93, 0x70, 0xDB));
            PRESET_COLOR_CACHE.put("medSeaGreen", Color.rgb(0x3C, 0xB3, 0x71));
            PRESET_COLOR_CACHE.put("medSlateBlue", Color.rgb(0x7B, 0x68, 0xEE));
            PRESET_COLOR_CACHE.put("medSpringGreen", Color.rgb(0x00, 0xFA, 0x9A));
            PRESET_COLOR_CACHE.put("medTurquoise", Color.rgb(0x48, 0xD1, 0xCC));
            PRESET_COLOR_CACHE.put("medVioletRed", Color.rgb(0xC7, 0x15, 0x85));
            PRESET_COLOR_CACHE.put("midnightBlue", Color.rgb(0x19, 0x19, 0x70));
            PRESET_COLOR_CACHE.put("mintCream", Color.rgb(0xF5, 0xFF, 0xFA));
            PRESET_COLOR_CACHE.put("mistyRose", Color.rgb(0xFF, 0xE4, 0xE1));
            PRESET_COLOR_CACHE.put("moccasin", Color.rgb(0xFF, 0xE4, 0xB5));
            PRESET_COLOR_CACHE.put("navajoWhite", Color.rgb(0xFF, 0xDE, 0xAD));
            PRESET_COLOR_CACHE.put("navy", Color.rgb(0x00, 0x00, 0x80));
            PRESET_COLOR_CACHE.put("oldLace", Color.rgb(0xFD, 0xF5, 0xE6));
            PRESET_COLOR_CACHE.put("olive", Color.rgb(0x80, 0x80, 0x00));
            PRESET_COLOR_CACHE.put("oliveDrab", Color.rgb(0x6B, 0x8E, 0x23));
            PRESET_COLOR_CACHE.put("orange", Color.rgb(0xFF, 0xA5, 0x00));
            PRESET_COLOR_CACHE.put("orangeRed", Color.rgb(0xFF, 0x45, 0x00));
            PRESET_COLOR_CACHE.put("orchid", Color.rgb(0xDA, 0x70, 0xD6));
            PRESET_COLOR_CACHE.put("paleGoldenrod", Color.rgb(0xEE, 0xE8, 0xAA));
            PRESET_COLOR_CACHE.put("paleGreen", Color.rgb(0x98, 0xFB, 0x98));
            PRESET_COLOR_CACHE.put("paleTurquoise", Color.rgb(0xAF, 0xEE, 0xEE));
            PRESET_COLOR_CACHE.put("paleVioletRed", Color.rgb(0xDB, 0x70, 0x93));
            PRESET_COLOR_CACHE.put("papayaWhip", Color.rgb(0xFF, 0xEF, 0xD5));
            PRESET_COLOR_CACHE.put("peachPuff", Color.rgb(0xFF, 0xDA, 0xB9));
            PRESET_COLOR_CACHE.put("peru", Color.rgb(0xCD, 0x85, 0x3F));
            PRESET_COLOR_CACHE.put("pink", Color.rgb(0xFF, 0xC0, 0xCB));
            PRESET_COLOR_CACHE.put("plum", Color.rgb(0xDD, 0xA0, 0xDD));
            PRESET_COLOR_CACHE.put("powderBlue", Color.rgb(0xB0, 0xE0, 0xE6));
            PRESET_COLOR_CACHE.put("purple", Color.rgb(0x80, 0x00, 0x80));
            PRESET_COLOR_CACHE.put("red", Color.rgb(0xFF, 0x00, 0x00));
            PRESET_COLOR_CACHE.put("rosyBrown", Color.rgb(0xBC, 0x8F, 0x8F));
            PRESET_COLOR_CACHE.put("royalBlue", Color.rgb(0x41, 0x69, 0xE1));
            PRESET_COLOR_CACHE.put("saddleBrown", Color.rgb(0x8B, 0x45, 0x13));
            PRESET_COLOR_CACHE.put("salmon", Color.rgb(0xFA, 0x80, 0x72));
            PRESET_COLOR_CACHE.put("sandyBrown", Color.rgb(0xF4, 0xA4, 0x60));
            PRESET_COLOR_CACHE.put("seaGreen", Color.rgb(0x2E, 0x8B, 0x57));
            PRESET_COLOR_CACHE.put("seaShell", Color.rgb(0xFF, 0xF5, 0xEE));
            PRESET_COLOR_CACHE.put("sienna", Color.rgb(0xA0, 0x52, 0x2D));
            PRESET_COLOR_CACHE.put("silver", Color.rgb(0xC0, 0xC0, 0xC0));
            PRESET_COLOR_CACHE.put("skyBlue", Color.rgb(0x87, 0xCE, 0xEB));
            PRESET_COLOR_CACHE.put("slateBlue", Color.rgb(0x6A, 0x5A, 0xCD));
            PRESET_COLOR_CACHE.put("slateGray", Color.rgb(0x70, 0x80, 0x90));
            PRESET_COLOR_CACHE.put("snow", Color.rgb(0xFF, 0xFA, 0xFA));
            PRESET_COLOR_CACHE.put("springGreen", Color.rgb(0x00, 0xFF, 0x7F));
            PRESET_COLOR_CACHE.put("steelBlue", Color.rgb(0x46, 0x82, 0xB4));
            PRESET_COLOR_CACHE.put("tan", Color.rgb(0xD2, 0xB4, 0x8C));
            PRESET_COLOR_CACHE.put("teal", Color.rgb(0x00, 0x80, 0x80));
            PRESET_COLOR_CACHE.put("thistle", Color.rgb(0xD8, 0xBF, 0xD8));
            PRESET_COLOR_CACHE.put("tomato", Color.rgb(0xFF, 0x63, 0x47));
            PRESET_COLOR_CACHE.put("turquoise", Color.rgb(0x40, 0xE0, 0xD0));
            PRESET_COLOR_CACHE.put("violet", Color.rgb(0xEE, 0x82, 0xEE));
            PRESET_COLOR_CACHE.put("wheat", Color.rgb(0xF5, 0xDE, 0xB3));
            PRESET_COLOR_CACHE.put("white", Color.rgb(0xFF, 0xFF, 0xFF));
            PRESET_COLOR_CACHE.put("whiteSmoke", Color.rgb(0xF5, 0xF5, 0xF5));
            PRESET_COLOR_CACHE.put("yellow", Color.rgb(0xFF, 0xFF, 0x00));
            PRESET_COLOR_CACHE.put("yellowGreen", Color.rgb(0x9A, 0xCD, 0x32));

            return PRESET_COLOR_CACHE;
        }
    }

	/**
	 * The abstract members from here to createNode have no implementation in this class, and none
	 * of its static color helpers call them; concrete subclasses supply their behavior.
	 */
	public abstract void resetState();
	
	public abstract void finishState();

	public abstract void validate() throws DocException;
	
	public abstract void setColorNode(TreeNode node);
	
	public abstract void setColorSource(XmlWriter colorSource);
	
	public abstract void setPathName(String pathName);
	
	public abstract void putNode(String path, TreeNode node);
	
	public abstract TreeNode getNode(String path);
	
	public abstract ChartModel getStyle(String name);
	
	public abstract ElementHandler getRootNode();
	
	public abstract List<String> getPartNames();
	
	public abstract PartStore getThemeSource();
	
	public abstract ElementHandler getMainNode();
	
	public abstract ElementHandler getDefaultNode();
	
	public abstract DocumentContext getTextStyle();
	
	public abstract String getAttributeValue(String name, boolean defaultspace);
	
	public abstract TreeNode createNode(String parent, String uri, String name, String qName);


	/**
	 * Resolves a wrapper element by looking for its color child in a fixed priority order:
	 * scrgbClr, srgbClr, hslClr, sysClr, schemeClr, prst, then prstClr. The first child found
	 * decides the result even if a later one is also present, and a node with none of them returns
	 * null. The map, style color and theme are used only on the schemeClr path.
	 */
	public static String resolveColorNode(TreeNode node,
			  TreeNode map,
			  TreeNode stylesColor, ThemeDefinition themeDefinition)
	{
			if (null == node)
			return null;

			String sResult = null;

			TreeNode nextNode = node.getChild("scrgbClr");

			if (nextNode != null)
			return getScrgbColor(nextNode);

			nextNode = node.getChild("srgbClr");

			if (nextNode != null)
			return getSrgbColor(nextNode);

			nextNode = node.getChild("hslClr");

			if (nextNode != null)
			return getHslColor(nextNode);

			nextNode = node.getChild("sysClr");


			if (nextNode != null)
			return getSystemColor(nextNode);

			nextNode = node.getChild("schemeClr");


			if (nextNode != null)
			{
			String s = "converter: getColorByNode TAG_SchemeClr:val="
					+ nextNode.getAttribute("val");
			// resolveSchemeColor can call back into this method for the theme's own color element
			// or for the style color, so the recursion depth follows how deeply those elements
			// nest.
			return resolveSchemeColor(nextNode, map, stylesColor, themeDefinition);
			}

			// Both "prst" and "prstClr" children resolve as preset names, with "prst" checked
			// first.
			nextNode = node.getChild("prst");

			if (nextNode != null)
			return getPresetColor(nextNode);

			nextNode = node.getChild("prstClr");

			if (nextNode != null)
			return getPresetColor(nextNode);

			return sResult;
			}
	/**
	 * Builds a color from integer hue, sat and lum attributes through ColorTransform, then applies
	 * the element's modifiers. Each attribute that is missing or not an integer is passed as -1.
	 * Unlike the other getters, this one does not catch errors around the conversion, so for a
	 * non-null node it returns a string rather than null.
	 */
	public static String getHslColor(TreeNode node) {
		if (node == null)
			return null;

		String sResult = null;

		int nH = -1;
		int nS = -1;
		int nL = -1;

		String sHue = node.getAttribute("hue");

		if (sHue != null) {
			try {
				nH = Integer.parseInt(sHue);
			} catch (Exception e) {
				String s = "converter: ColorTransform exception:" + e.toString();
			}
		}

		String sSat = node.getAttribute("sat");

		if (sSat != null) {
			try {
				nS = Integer.parseInt(sSat);
			} catch (Exception e) {
				String s = "converter: ColorTransform exception:" + e.toString();
			}
		}

		String sLum = node.getAttribute("lum");

		if (sLum != null) {
			try {
				nL = Integer.parseInt(sLum);
			} catch (Exception e) {
				String s = "converter: ColorTransform exception:" + e.toString();
			}
		}

		ColorTransform transform = new ColorTransform(nH, nS, nL);

		int nColor = transform.toColor();
		// Modifier children apply after the HSL conversion, just as they do for the other color
		// kinds.
		nColor = applyColorTransforms(nColor, node);

		sResult = toHexColor(nColor);

		return sResult;
	}

	/**
	 * Resolves a schemeClr element. The placeholder name phClr, in any letter case, takes its base
	 * from the color child of stylesColor. Any other name is first remapped through the attributes
	 * of map, then looked up as a theme color, and if the theme has no such color it is tried as a
	 * preset name. In every case the schemeClr element's own modifiers are applied last, on top of
	 * the resolved base.
	 */
	public static String resolveSchemeColor(TreeNode node,
																					TreeNode map,
																					TreeNode stylesColor,
																					ThemeDefinition themeDefinition) {
		if (null == node)
			return null;

		String sResult = null;

		String sValue = node.getAttribute("val");
		String s = "converter: getSchemeClr val="
				+ sValue;

		if (sValue != null) {
			if (sValue.equalsIgnoreCase("phClr")) {
				// stylesColor is resolved as a wrapper, so its color must be a child element of
				// it; a null stylesColor gives null, and no modifiers are applied.
				sResult = resolveColorNode(stylesColor, map, stylesColor, themeDefinition);

				if (null != sResult) {
					// sResult comes from toHexColor here, so it is always in a form that
					// parseColor accepts.
					int nColor = Color.parseColor(sResult);

					nColor = applyColorTransforms(nColor, node);
					sResult = toHexColor(nColor);
				}
			} else {
				String sKey = sValue;

				// The color map translates the name through an attribute of the same name; for
				// example, a map with bg1="lt1" turns val="bg1" into the key "lt1". If the map has
				// no such attribute, the original val is kept.
				if (null != map)
					sKey = map.getAttribute(sValue);

				if (null == sKey)
					sKey = sValue;

				if (null != sKey) {
					s = "converter: getSchemeClr key=" + sKey;

					// Without a theme definition no lookup is attempted, not even the preset
					// fallback, and the result is null.
					if (null != themeDefinition)
					{
						TreeNode themeColor = themeDefinition.getColorElement(sKey);

						if (null != themeColor) {

							// The theme's color element is resolved as a wrapper with the same
							// map, style color and theme; its result is either a hex string from
							// toHexColor or null.
							String sThemeColor = resolveColorNode(themeColor, map, stylesColor, themeDefinition);

							s = "converter: getSchemeClr sThemeColor=" + sThemeColor;

							try {
								// A null theme result makes parseColor throw; the exception is
								// caught and the result stays null.
								int nColor = Color.parseColor(sThemeColor);
								nColor = applyColorTransforms(nColor, node);
								sResult = toHexColor(nColor);
							} catch (Exception e) {
								s = "converter: getSchemeClr exception:" + e.toString();
							}
						} else {
							try {
								// A key that is neither a theme color nor a preset name makes get
								// return null, and unboxing that null throws; the exception is
								// caught, so the result stays null. For example, a key of "red"
								// found only in the preset table gives 0xFFFF0000 before
								// modifiers.
								int nColor = getPresetColorMap().get(sKey);
								nColor = applyColorTransforms(nColor, node);
								sResult = toHexColor(nColor);
							} catch (Exception e) {
								s = "converter: getSchemeClr exception:" + e.toString();
							}
						}
					}
				}
			}
		}
		return sResult;
	}

	// Copies the color related attributes of an element into a new node.
	public static TreeNode createColorNode(Attributes attributes) {
		TreeNode node = new TreeNode();

		// Reads only attributes in the WordprocessingML namespace. Attributes with the same name in
		// another namespace are not copied.
		String sVal = attributes.getValue(Namespaces.getUri(OoxmlConstants.NS_TYPE_WORDPROCESSING_ML), "val");
		String sColor = attributes.getValue(Namespaces.getUri(OoxmlConstants.NS_TYPE_WORDPROCESSING_ML), "color");
		String sThemeColor = attributes.getValue(Namespaces.getUri(OoxmlConstants.NS_TYPE_WORDPROCESSING_ML), "themeColor");
		String sThemeTint = attributes.getValue(Namespaces.getUri(OoxmlConstants.NS_TYPE_WORDPROCESSING_ML), "themeTint");
		String sThemeShade = attributes.getValue(Namespaces.getUri(OoxmlConstants.NS_TYPE_WORDPROCESSING_ML), "themeShade");
		String sFill = attributes.getValue(Namespaces.getUri(OoxmlConstants.NS_TYPE_WORDPROCESSING_ML), "fill");
		String sThemeFill = attributes.getValue(Namespaces.getUri(OoxmlConstants.NS_TYPE_WORDPROCESSING_ML), "themeFill");
		String sThemeFillTint = attributes.getValue(Namespaces.getUri(OoxmlConstants.NS_TYPE_WORDPROCESSING_ML), "themeFillTint");
		String sThemeFillShade = attributes.getValue(Namespaces.getUri(OoxmlConstants.NS_TYPE_WORDPROCESSING_ML), "themeFillShade");

		// Absent attributes are not set, so the node holds only the attributes present on the
		// element.
		if (sVal != null)
			node.setAttribute("val", sVal);
		if (sColor != null)
			node.setAttribute("color", sColor);
		if (sThemeColor != null)
			node.setAttribute("themeColor", sThemeColor);
		if (sThemeTint != null)
			node.setAttribute("themeTint", sThemeTint);
		if (sThemeShade != null)
			node.setAttribute("themeShade", sThemeShade);
		if (sFill != null)
			node.setAttribute("fill", sFill);
		if (sThemeFill != null)
			node.setAttribute("themeFill", sThemeFill);
		if (sThemeFillTint != null)
			node.setAttribute("themeFillTint", sThemeFillTint);
		if (sThemeFillShade != null)
			node.setAttribute("themeFillShade", sThemeFillShade);

		return node;
	}

	/**
	 * Resolves a color element itself, dispatching on its own name rather than on a child and
	 * comparing names without regard to case. It reaches the same getters as resolveColorNode; any
	 * other element name, including a wrapper element, returns null.
	 */
	public static String resolveColorElement(TreeNode node,
																					 TreeNode map,
																					 TreeNode stylesColor,
																					 ThemeDefinition themeDefinition)
   {
    	if (null == node)
    			return null;

    	String sResult = null;
    	String nodeName = node.name;

    	if (nodeName.equalsIgnoreCase("scrgbClr"))
    	{
    			sResult = getScrgbColor(node);
    	}
    	else if (nodeName.equalsIgnoreCase("srgbClr"))
    	{
    			sResult = getSrgbColor(node);
    	}
    	else if (nodeName.equalsIgnoreCase("hslClr"))
    	{
    			sResult = getHslColor(node);
    	}
    	else if (nodeName.equalsIgnoreCase("sysClr"))
    	{
    			sResult = getSystemColor(node);
    	}
    	else if (nodeName.equalsIgnoreCase("schemeClr"))
    	{
    			sResult = resolveSchemeColor(node, map, stylesColor, themeDefinition);
    	}
    	else if (nodeName.equalsIgnoreCase("prstClr") || nodeName.equalsIgnoreCase("prst"))
    	{
    			// Both preset spellings share one getter, which reads the color name from val.
    			sResult = getPresetColor(node);
    	}

    	return sResult;
    }


}
