package app.ooxml.names;

import static org.junit.Assert.assertEquals;

import app.chart.parse.DocumentHandlerTest;
import app.chart.parse.TagSearchHandler;
import app.chart.parse.ThemeRootHandler;
import app.office.pptx.context.PptxContext;
import app.ooxml.names.theme.ThemeDefinition;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorConverterTest {
	/**
	 * This is a minimal theme. dk1 is a system colour whose last value is black, and accent1 is
	 * pure red. No other slot exists, so a schemeClr naming any other slot has to fall back.
	 */
	static final String THEME = "<a:theme xmlns:a=\"urn:a\"><a:themeElements><a:clrScheme name=\"t\">"
			+ "<a:dk1><a:sysClr val=\"windowText\" lastClr=\"000000\"/></a:dk1>"
			+ "<a:accent1><a:srgbClr val=\"FF0000\"/></a:accent1>"
			+ "</a:clrScheme></a:themeElements></a:theme>";

	private final PptxContext context = new PptxContext();

	private TreeNode parse(String xml) throws Exception {
		return DocumentHandlerTest.parse(new DocumentHandlerTest.PartParser(context, new TagSearchHandler(context)), xml);
	}

	private int resolve(String fill, TreeNode phClr) throws Exception {
		// The theme is parsed again on every call, and the colour map is set on the shared context
		// before the fill is resolved against it.
		ThemeDefinition theme = (ThemeDefinition) DocumentHandlerTest.parse(new ThemeRootHandler(context), THEME);
		// The map sends tx1 to dk1 and bg1 to lt1; lt1 has no entry in THEME.
		context.setColorNode(parse("<p:clrMap xmlns:p=\"urn:p\" bg1=\"lt1\" tx1=\"dk1\"/>"));
		TreeNode spPr = parse("<p:spPr xmlns:a=\"urn:a\" xmlns:p=\"urn:p\"><a:solidFill>" + fill + "</a:solidFill></p:spPr>");
		// The resolver yields a colour string that Color.parseColor turns into a packed ARGB int,
		// so 0x80808080 is grey at alpha 0x80.
		return Color.parseColor(ColorConverter.resolveColorNode(spPr.getChild("solidFill"), context.getColorNode(), phClr, theme));
	}

	@Test
	public void schemeColourWithTransformsResolvesThroughThemeAndColourMap() throws Exception {
		// accent1 is pure red (luminance 50%); lumMod 50% halves the luminance.
		assertEquals(0xFF800000, resolve("<a:schemeClr val=\"accent1\"><a:lumMod val=\"50000\"/></a:schemeClr>", null));
		// tx1 maps to dk1 (black); a 50% tint mixes in white, then alpha 50% is applied.
		assertEquals(0x80808080, resolve("<a:schemeClr val=\"tx1\"><a:tint val=\"50000\"/><a:alpha val=\"50000\"/></a:schemeClr>", null));
	}

	@Test
	public void placeholderColourAndOtherColourKinds() throws Exception {
		// This fill is passed as phClr, the colour that a schemeClr of phClr takes before its own
		// transforms.
		TreeNode green = parse("<a:solidFill xmlns:a=\"urn:a\"><a:srgbClr val=\"00FF00\"/></a:solidFill>");
		// phClr takes the style's colour, then its own shade (luminance 50% -> 25%).
		assertEquals(0xFF008000, resolve("<a:schemeClr val=\"phClr\"><a:shade val=\"50000\"/></a:schemeClr>", green));
		// hslClr: hue 120 degrees, full saturation, luminance 50%.
		assertEquals(0xFF00FF00, resolve("<a:hslClr hue=\"7200000\" sat=\"100000\" lum=\"50000\"/>", null));
		// A slot the theme lacks falls back to the preset colour of that name; hueOff turns it by 240 degrees.
		assertEquals(0xFF0000FF, resolve("<a:schemeClr val=\"red\"><a:hueOff val=\"14400000\"/></a:schemeClr>", null));
		// A prstClr is looked up by name and needs neither the theme nor the map.
		assertEquals(0xFF0000FF, resolve("<a:prstClr val=\"blue\"/>", null));
	}
}
