/*
 * Carries character formatting and, through addFragment, collects text fragments while remembering
 * the last typeface that CharsetUtils supports. When a supported fragment reports isSymbolFont,
 * the style is marked finished, and TxTextEditor.setText then remaps low characters. An optional
 * shadow is built by setShadow and later applied to a Paint as a shadow layer.
 */
package com.quaviza.pptxreader.txtext;

import android.graphics.Paint;
import android.text.TextUtils;

import app.drawing.shape.Fill;

import com.quaviza.charset.CharsetUtils;

import java.util.ArrayList;

public class TxTextCharStyle {
	public boolean bold = false;
	public boolean italic = false;
	public boolean underline = false;
	public boolean strikeout = false;
	public int color = 0xFF000000; // 黒
	public boolean subscript = false;
	public float fontSize = 24; // 文字サイズ

	public Fill font;
	public int baseline = 0;
	public int spacing = 0;

	public Integer highlightColor = null;

	private String fontName = null; // フォント名
	private ArrayList<TxTextFragment> fragments = null; // フラグメントのリスト
	private boolean finished = false;
	private Shadow shadow = null;

	public void addFragment(TxTextFragment f) {

		// The list is created lazily, so it stays null until the first fragment is added.
		if (fragments == null)
			fragments = new ArrayList<TxTextFragment>();

		fragments.add(f);

		// 対応するフォントを記録する
		if (CharsetUtils.isSupported(f.typeface)) {
			// Later supported fragments overwrite the name; once finished is set, nothing here
			// clears it.
			fontName = f.typeface;

			if (f.isSymbolFont()) {
				finished = true;
			}
		}
	}

	public String getFontName() {
		return fontName;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean hasFontName() {
		return !(TextUtils.isEmpty(fontName));
	}
	
	public Shadow getShadow() {
		return shadow;
	}

    public void setShadow(int color, float blurRadius, float distance, float angle) {
        shadow = new Shadow();
        shadow.color = color;
        // A zero radius would make Android's setShadowLayer remove the shadow, so the radius is
        // clamped to at least 0.1.
        shadow.blurRadius = Math.max(0.1f, blurRadius);
        shadow.distance = distance;
        shadow.angle = angle;
    }

	public static class Shadow {
    	int color;
    	float blurRadius, distance, angle;

        public void applyToPaint(Paint p) {
            // Example: angle 90 and distance 10 give dx about 0 and dy 10, so the paint is offset
            // by (0, 5); the offset applied is half the distance.
            float radians = (float)(angle / 180.0f * Math.PI);
            float dx = distance * (float) Math.cos(radians);
            float dy = distance * (float) Math.sin(radians);
            p.setShadowLayer(blurRadius, dx / 2f, dy / 2f, color);
        }
    }
}
