package app.ooxml.effects;

import android.graphics.Color;

import app.chart.series.ParseContext;
import app.ooxml.names.ColorConverter;
import app.ooxml.names.TreeNode;
import app.text.style.ShapeRenderer;

/**
 * Reads a DrawingML effect list (a:effectLst) into the effects drawn with a fill: the outer shadow
 * and the glow. Lengths are EMU (9525 to a pixel), the shadow direction 60000ths of a degree.
 */
public class EffectsReader {
	public static ShapeRenderer read(TreeNode effectLst, int alpha, ParseContext ctx) {
		ShapeRenderer effects = new ShapeRenderer();
		// alpha is set whichever of the effects are present.
		effects.setAlpha(alpha);
		TreeNode shadow = effectLst.getChild("outerShdw");
		// A missing outerShdw or glow gives a null colour, and that effect is left unset.
		Integer color = color(shadow, ctx);
		if (color != null) {
			// A missing or unparseable attribute counts as 0, so a shadow without dist has no
			// offset.
			effects.setShadow(color, emu(shadow, "blurRad"), emu(shadow, "dist"), number(shadow, "dir") / 60000f);
		}
		TreeNode glow = effectLst.getChild("glow");
		color = color(glow, ctx);
		if (color != null) {
			effects.setGlow(color, emu(glow, "rad"));
		}
		return effects;
	}

	private static Integer color(TreeNode node, ParseContext ctx) {
		if (node == null) {
			return null;
		}
		String color = ColorConverter.resolveColorNode(node, ctx.getColorMap(), null, ctx.getTheme());
		return color != null ? Color.parseColor(color) : null;
	}

	private static float emu(TreeNode node, String name) {
		// 9525 EMU to a pixel: 19050 gives 2.
		return number(node, name) / 9525f;
	}

	private static float number(TreeNode node, String name) {
		try {
			String value = node.getAttribute(name);
			return value != null ? Float.parseFloat(value) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
