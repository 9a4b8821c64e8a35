/*
 * Colour helpers for Android packed ARGB ints: one formats a colour as a CSS rgba() string, one
 * lightens or darkens it channel by channel while keeping its alpha, and a private helper maps a
 * hue position to a channel value.
 */
package app.layout.table;

import android.graphics.Color;

public class ColorUtils
{
	public static double linearize(double val) {
	    // no gamma correction: the value passes through unchanged
	    return val;
	}

	public static double delinearize(double val) {
	    // no gamma correction: the value passes through unchanged
	    return val;
	}

	/**
	 * Wraps t by one step of ±1, then interpolates: it rises from p to q below 1/6, holds q up to
	 * 1/2, falls back to p up to 2/3, and is p after that; e.g. p=0, q=1, t=0.1 gives 0.6.
	 */
	private static double hueToChannel(double q, double p, double t) {
	    if (t < 0) t += 1;
	    if (t > 1) t -= 1;
	    
	    if (t*6 < 1)    return p + ((q - p) * 6 * t);
	    if (t*2 < 1)    return q;
	    if (3*t < 2)    return p + ((q - p) * (2.0/3 - t) * 6);
	    return p;
	}
	 
	public static String toRgbaString(int color)
	{
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		int alpha = Color.alpha(color);
		StringBuilder strbuf = new StringBuilder();
		strbuf.append("rgba(");
		strbuf.append(r);
		strbuf.append(',');
		strbuf.append(g);
		strbuf.append(',');
		strbuf.append(b);
		strbuf.append(',');
		// Alpha is scaled to a 0–1 float, so an opaque colour ends in ",1.0)".
		float a = alpha / (float)255;
		strbuf.append(a);
		strbuf.append(')');
		return strbuf.toString();
	}
	
	public static int tint(int color, double lum) {
	    // lum should be [-1, 1]
	    if(lum < 0.003 && lum > -0.003) return color;
	    double r = Color.red(color) / (double)255 ;
	    double g = Color.green(color) / (double)255 ;
	    double b = Color.blue(color) / (double)255;
	 
	    double red = linearize(r);
	    double green = linearize(g);
	    double blue = linearize(b);
	 
	    // Lightening moves each channel toward 1 by the fraction lum, and darkening scales it by
	    // 1+lum; e.g. red 0 with lum 0.5, or red 255 with lum -0.5, gives 127.5, truncated to 127.
	    if(lum > 0) {    // lighter
	    	red = (red * (1 - lum) + lum);
	    	green = (green * (1 - lum) + lum);
	    		blue = (blue * (1 - lum) + lum);    	    
	    } else {        // darker
	    		double fill = lum + (double)1;
	    		red = (red * fill);
	    		green = (green * fill);
	    		blue = (blue * fill);
	    }
	 
	    red = delinearize(red);
	    green = delinearize(green);
	    blue = delinearize(blue);
	    int alpha = Color.alpha(color);
	    // Alpha is carried over unchanged, and each cast truncates toward zero.
	    return Color.argb(alpha, (int)(red*255), (int)(green*255), (int)(blue*255));
	}
}
