package app.document.math.model;

/**
 * A run of characters. style is "normal" (letters italic, the rest upright) or one of "p", "b",
 * "i", "bi"; fieldType marks a field's "begin", "separate" or "end" run. padding, box and wrapper
 * ask for a padded, framed or grouped run.
 */
public class TextRun extends NamespaceConstants {
    private final String text;
    private final String style;
    public String fieldType;
    public boolean padding;
    public boolean box;
    public boolean wrapper;

    public TextRun(String text, String style) {
        this.text = text;
        this.style = style;
    }

    @Override
    public int getKind() {
        return 21;
    }

    public String getText() {
        return text;
    }

    public String getStyle() {
        return style;
    }

    public String getFieldType() {
        return fieldType;
    }

    public boolean hasPadding() {
        return padding;
    }

    public boolean hasBox() {
        return box;
    }

    public boolean hasWrapper() {
        return wrapper;
    }
}
