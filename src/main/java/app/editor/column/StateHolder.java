package app.editor.column;

import app.xml.writer.XmlWriter;
import app.editor.state.style.StyleState;
import app.text.style.MeasureContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the text style whose bundle is passed on when writing.
 */
public class StateHolder {

    private List<StyleState> listeners = new ArrayList<>();
    private TextStyle state = null;

    public void setOwner(TextStyle style) {
        state = style;
    }

    public TextStyle getOwner() {
        return state;
    }

    /**
     * Writes with the held style's bundle, or with none when no style is set.
     */
    public void notifyOwner(XmlWriter serializer, MeasureContext writer) {
        if (serializer != null) {
            // A null serializer skips writing altogether.
            if (state == null) {
                writer.write(serializer, null);
            }
            else {
                // Get and process the style bundle
                writer.write(serializer, state.getBundle());
            }
        }
    }


}
