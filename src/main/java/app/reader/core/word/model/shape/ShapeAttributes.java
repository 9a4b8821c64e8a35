package app.reader.core.word.model.shape;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The attributes of a VML shape element (v:shape, v:rect, ...) as one lookup: the element's own
 * attributes, each property of its CSS style ("position", "margin-left", "width", ...), and the
 * coordsize/coordorigin pairs split into coordsizex/coordsizey and coordoriginx/coordoriginy.
 * Keys are lower case.
 */
public class ShapeAttributes {
    private final Map<String, String> values = new HashMap<String, String>();

    public ShapeAttributes(Map<String, String> elementAttributes) {
        for (Map.Entry<String, String> e : elementAttributes.entrySet()) {
            String key = e.getKey().toLowerCase(Locale.ROOT);
            String value = e.getValue();
            // The style text also stays whole under "style".
            values.put(key, value);
            if (key.equals("style")) {
                // Declarations with no colon or an empty name are skipped; a name seen again
                // overwrites the earlier value, attributes included, in the map's iteration order.
                for (String declaration : value.split(";")) {
                    int colon = declaration.indexOf(':');
                    if (colon > 0)
                        values.put(declaration.substring(0, colon).trim().toLowerCase(Locale.ROOT), declaration.substring(colon + 1).trim());
                }
            } else if (key.equals("coordsize") || key.equals("coordorigin")) {
                // "21600,21600" gives coordsizex and coordsizey of 21600; with one number only the
                // x key is set.
                String[] pair = value.split(",");
                values.put(key + "x", pair[0].trim());
                if (pair.length > 1)
                    values.put(key + "y", pair[1].trim());
            }
        }
    }

    /** The value of an attribute or style property, or null. */
    public String getAttribute(String name) {
        // Keys are stored lower case, so name must be lower case to match.
        return values.get(name);
    }
}
