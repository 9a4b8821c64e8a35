package app.document.math;

/**
 * The environment every math layout node is built in: the fonts its glyphs are measured and
 * drawn with. AndroidHost.getProcessor hands out one per host.
 */
public class MathProcessor {
    /**
     * The fonts are made with this processor, so they and the nodes they build share one
     * environment.
     */
    private final MathFonts fonts = new MathFonts(this);

    public MathFonts getFonts() {
        return fonts;
    }
}
