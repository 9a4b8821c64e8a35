package app.office.run;

import app.drawing.shape.Shape2;
import app.text.style.RunProperties;
import app.text.style.TextLayoutSettings;

/**
 * A run of a Word field as a paragraph is read: a marker or a run of the field's instruction text.
 * Its kind is one of FieldProcessor's: TYPE_BEGIN (1, the field begins), TYPE_INSTRUCTION (2, an
 * instruction run), TYPE_SEPARATOR (4, the separator before the result) or TYPE_FIELD_END (8, the
 * field ends); flags hold the pairing bits FieldProcessor sets. A field renderer (FieldInstruction)
 * gives the instruction run the field's result, as text or as a picture.
 */
public class FieldRun extends RenderItem {
    public int flags = 0;
    /** The run that stands for the whole field once its markers leave the paragraph. */
    public RenderItem groupHead = null;
    /** The run's text settings; its style is the same object as props.settings. */
    public Props props = new Props();

    {
        // This block runs after the props field above is set, so the base class's props is this
        // run's Props from the start. Moved above that field, it would set null.
        super.props = props;
    }

    private int kind;
    private String instruction = "";

    public FieldRun() {
    }

    public FieldRun(int kind, String instruction) {
        this.kind = kind;
        // A null instruction keeps the empty string, so getInstruction never returns null.
        if (instruction != null) this.instruction = instruction;
    }

    public int getKind() {
        return kind;
    }

    /** The field code this run holds (empty for a marker). */
    public String getInstruction() {
        return instruction;
    }

    public void setText(String text) {
        setPlainText(text);
    }

    /** The run shows the shape (an equation's picture) in place of text, as the layout's linked shape. */
    public void setShape(Shape2 shape) {
        // A new frame every time, so a frame set by an earlier call is dropped.
        frame = new RunFrame();
        frame.update(shape);
        setLinked(shape);
        // U+FFFC, the object replacement character, gives the picture one character of text to
        // stand on.
        setText("\uFFFC");
    }

    /** Text settings whose run properties are a Style. */
    public static class Props extends TextLayoutSettings {
        public final Style style;

        public Props() {
            this(new Style());
        }

        private Props(Style style) {
            // The one Style goes to the settings and into style; being private, this constructor
            // keeps callers from pairing the settings with some other Style.
            super(style);
            this.style = style;
        }
    }

    /**
     * The run properties a field result is drawn with: the size (fontSize) and colour come from
     * RunProperties; the typeface, a background colour and whether the result is drawn inverted
     * or tinted are the field's own.
     */
    public static class Style extends RunProperties {
        public final FontFace fontFace = new FontFace();
        public boolean invert = false;
        public boolean tint = false;
        /**
         * null means no background colour.
         */
        public Integer backgroundColor = null;
    }

    /** A typeface by name (a SYMBOL field's \f switch). */
    public static class FontFace {
        private String face;

        public void setFace(String face) {
            this.face = face;
        }

        public String getFace() {
            return face;
        }
    }
}
