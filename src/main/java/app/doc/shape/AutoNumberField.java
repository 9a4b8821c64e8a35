package app.doc.shape;

import app.document.util.AndroidHost;
import app.document.util.NumeralFormatter;
import app.office.run.FieldRun;
import app.office.run.RenderItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Renders an AUTONUM, AUTONUMLGL or AUTONUMOUT field as the next number of that kind in the
 * document (the host's): AUTONUM and AUTONUMLGL count in arabic numerals, AUTONUMOUT in upper
 * roman. The number ends in "." unless \s names another separator character or (AUTONUMLGL) \e
 * asks for none.
 */
public class AutoNumberField extends FieldInstruction
{
    /**
     * Counts are kept per host and per field name, so each document numbers from 1. The weak keys
     * do not keep a host alive.
     */
    private static final Map<AndroidHost, Map<String, Integer>> COUNTS =
            new WeakHashMap<AndroidHost, Map<String, Integer>>();

    @Override
    public void render(AndroidHost platform, TextBlock parentShape, ArrayList<RenderItem> rendered)
    {
        // The first word is the field name, compared case-sensitively below.
        String[] words = instruction.trim().split(" +");
        String name = words[0];
        String separator = ".";
        for (int i = 1; i < words.length; i++)
        {
            // With both switches, the later one wins. A \s with no word after it is ignored.
            // Quotes are stripped, so \s ":" gives ":".
            if (words[i].equalsIgnoreCase("\\e")) separator = "";
            else if (words[i].equalsIgnoreCase("\\s") && i + 1 < words.length)
                separator = words[i + 1].replace("\"", "");
        }

        int number;
        // The lookup and the increment happen together under the lock, so two renders in this
        // class never get the same number.
        synchronized (COUNTS)
        {
            Map<String, Integer> counts = COUNTS.get(platform);
            if (counts == null) COUNTS.put(platform, counts = new HashMap<String, Integer>());
            Integer last = counts.get(name);
            // Every render counts, so rendering the same field again gives the next number.
            number = last == null ? 1 : last + 1;
            counts.put(name, number);
        }

        RequestBatch currPage = parentShape.getPage();
        if (currPage == null)
        {
            // Without a page, the block gets a new one at index 0, so the field has a page to go
            // on.
            currPage = new RequestBatch(platform, parentShape.getDocumentState(), 0);
            parentShape.setPage(currPage);
        }
        field.setText((name.equals("AUTONUMOUT") ? NumeralFormatter.toRoman(number).toUpperCase() : String.valueOf(number)) + separator);
        field.hidden = false;
        currPage.add(field);
    }
}
