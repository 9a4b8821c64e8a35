package app.ooxml.color;

/**
 * A DrawingML colour under its modifiers (a:tint, a:shade, a:alpha, a:lumMod ...), worked in HSL.
 * Values are in DrawingML units: percentages in thousandths of a percent (100000 = 100%) and hues
 * in 60000ths of a degree. Percentages below zero (an unreadable value) leave the colour as it is;
 * offsets may be negative.
 */
public class ColorTransform {
	private float hue; // degrees, 0..360
	private float sat; // 0..1
	private float lum; // 0..1
	private float alpha; // 0..1

	public ColorTransform(int argb) {
		alpha = ((argb >>> 24) & 0xFF) / 255f;
		float r = ((argb >> 16) & 0xFF) / 255f;
		float g = ((argb >> 8) & 0xFF) / 255f;
		float b = (argb & 0xFF) / 255f;
		float max = Math.max(r, Math.max(g, b));
		float min = Math.min(r, Math.min(g, b));
		float d = max - min;
		lum = (max + min) / 2;
		// A grey has no hue. This branch also keeps the saturation formula from dividing by zero
		// at black or white.
		if (d == 0) {
			hue = 0;
			sat = 0;
		} else {
			// Pure red: max 1, min 0, lum 0.5, sat 1/(1-0) = 1, hue 0.
			sat = d / (1 - Math.abs(2 * lum - 1));
			// Java % keeps the sign, so a negative hue is lifted below: magenta (1,0,1) gives -60,
			// then 300.
			if (max == r) hue = 60 * (((g - b) / d) % 6);
			else if (max == g) hue = 60 * ((b - r) / d + 2);
			else hue = 60 * ((r - g) / d + 4);
			if (hue < 0) hue += 360;
		}
	}

	/** An a:hslClr: hue in 60000ths of a degree, saturation and luminance in 100000ths; -1 reads as 0. */
	public ColorTransform(int h, int s, int l) {
		// 7200000 reads as 120 degrees; % 360 folds a full turn back to 0.
		hue = Math.max(h, 0) / 60000f % 360;
		sat = clamp(Math.max(s, 0) / 100000f);
		lum = clamp(Math.max(l, 0) / 100000f);
		alpha = 1;
	}

	/** Mixes the colour with white: val is the share of the colour that stays. */
	public void applyTint(int val) {
		if (val < 0) return;
		float t = val / 100000f;
		// Example: lum 0.5 with val 40000 (t 0.4) becomes 0.5*0.4+0.6 = 0.8.
		lum = clamp(lum * t + (1 - t));
	}

	/** Mixes the colour with black: val is the share of the colour that stays. */
	public void applyShade(int val) {
		if (val < 0) return;
		lum = clamp(lum * val / 100000f);
	}

	public void applyAlpha(int val) {
		if (val < 0) return;
		alpha = clamp(val / 100000f);
	}

	public void applyLumOff(int val) {
		// Offsets may be negative, so there is no early return; the result is clamped to 0..1.
		lum = clamp(lum + val / 100000f);
	}

	public void applyLumMod(int val) {
		if (val < 0) return;
		lum = clamp(lum * val / 100000f);
	}

	public void applySatOff(int val) {
		sat = clamp(sat + val / 100000f);
	}

	public void applySatMod(int val) {
		if (val < 0) return;
		sat = clamp(sat * val / 100000f);
	}

	public void applyHueOff(int val) {
		// wrap keeps hue in 0..360, also for negative offsets.
		hue = wrap(hue + val / 60000f);
	}

	public void applyHueMod(int val) {
		if (val < 0) return;
		hue = wrap(hue * val / 100000f);
	}

	/** The colour as ARGB. */
	public int toColor() {
		float c = (1 - Math.abs(2 * lum - 1)) * sat;
		float x = c * (1 - Math.abs((hue / 60) % 2 - 1));
		float m = lum - c / 2;
		float r, g, b;
		// hue is below 360, so the sector is 0 to 5; each sector puts the chroma on a different
		// channel.
		int sector = (int) (hue / 60) % 6;
		switch (sector) {
			case 0: r = c; g = x; b = 0; break;
			case 1: r = x; g = c; b = 0; break;
			case 2: r = 0; g = c; b = x; break;
			case 3: r = 0; g = x; b = c; break;
			case 4: r = x; g = 0; b = c; break;
			default: r = c; g = 0; b = x; break;
		}
		// Each channel is clamped and rounded to 0..255.
		return (channel(alpha) << 24) | (channel(r + m) << 16) | (channel(g + m) << 8) | channel(b + m);
	}

	private static int channel(float v) {
		return Math.round(clamp(v) * 255);
	}

	private static float clamp(float v) {
		return v < 0 ? 0 : (v > 1 ? 1 : v);
	}

	private static float wrap(float h) {
		h %= 360;
		return h < 0 ? h + 360 : h;
	}
}
