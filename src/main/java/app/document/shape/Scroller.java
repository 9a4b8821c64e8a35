package app.document.shape;

import android.graphics.RectF;
import android.graphics.Shader;

/**
 * A fill that can paint text: it gives the Shader that covers the given bounds.
 */
public interface Scroller {
	/**
	 * bounds is the area the returned Shader has to cover.
	 */
	Shader createShader(RectF bounds, int alpha);
}
