package app.drawing.render.format;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What a text body's paragraphs write out before layout: per paragraph key, the entries of its
 * runs, and whether it is a bulleted paragraph.
 */
public class RenderContext {
    private final Map<String, List<Object>> paragraphs = new LinkedHashMap<>();
    private final Set<String> bulleted = new HashSet<>();

    /** The entry for one run's text. */
    public Object createEntry(String text) {
        return text != null ? text : "";
    }

    /**
     * Keeps its own copy of entries, so later changes to the caller's list do not reach it.
     * Writing a key again replaces its entries and its bullet flag, and the key keeps its first
     * place in the order.
     */
    public void write(String key, List<?> entries, boolean bullet) {
        paragraphs.put(key, new ArrayList<Object>(entries));
        if (bullet)
            bulleted.add(key);
        else
            bulleted.remove(key);
    }
}
