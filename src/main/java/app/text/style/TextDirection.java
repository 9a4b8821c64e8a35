/*
 * Lists text flow directions keyed by short codes; fromCode matches codes exactly and falls back
 * to lr.
 */
package app.text.style;

import android.text.TextUtils;

public enum TextDirection {
	lr("lr"),
	lrV("lrV"),
	rl("rl"),
	rlV("rlV"),
	tb("tb"),
	tbV("tbV");

	private String code = null;

	TextDirection(String code) {
		this.code = code;
	}

	public static TextDirection fromCode(String code) {
		if (TextUtils.isEmpty(code)) return lr;    // 如果输入的文本为空，则返回默认值lr
		TextDirection[] values = TextDirection.values();
		for (TextDirection value : values) {
			if (TextUtils.equals(value.code, code)) {
				return value;
			}
		}
		// Unknown codes also default to lr.
		return lr;
	}
}
