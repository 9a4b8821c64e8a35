/*
 * Renders a SYMBOL field by setting its run's text to the character code in the instruction. The
 * run is then added to the parent shape's RequestBatch, which is created on first use. The
 * optional \s and \f switches set the run's font size and face, and the Symbol face routes its
 * codes through ElementFactory.symbols.
 */
package app.doc.shape;

import android.text.TextUtils;

import app.document.util.AndroidHost;
import app.office.run.FieldRun;
import app.office.run.RenderItem;
import app.text.style.MeasureContext;
import word.convert.factory.ElementFactory;

import java.util.ArrayList;

public class SymbolField extends FieldInstruction
{
    @Override
    public void render(
            AndroidHost platform,
            TextBlock parentShape, ArrayList<RenderItem> rendered
    )
    {
        // The runs list is not used; everything comes from the instruction and the field's run.
        renderSymbol(platform, parentShape, instruction, field);
    }

    private void renderSymbol(
            AndroidHost platform,
            TextBlock parentShape,
            String fldString,
            FieldRun drawRun
    )
    {
        // Splitting on single spaces leaves empty tokens wherever spaces repeat; the loop below
        // drops them, and the slots past the last token stay null.
        String[] argStrings  = fldString.trim().split(" ");

        String[] args = new String[argStrings.length];

        int validArgCount = 0;
        for (String s : argStrings)
        {
            if (TextUtils.isEmpty(s)) continue;
            args[validArgCount++] = s;
        }

        RequestBatch currPage = parentShape.getPage();
        MeasureContext pageInfo = parentShape.getDocumentState();

        if (currPage == null)
        {
            currPage =
                    new RequestBatch(
                            platform, pageInfo, 0);

            parentShape.setPage(currPage);
        }

        try
        {
            int fontIndex = fontFlags(argStrings);

            // args[1] is the token after the field name, read as a decimal number; e.g. "SYMBOL
            // 183 \f Symbol" gives 183, while a missing or non-decimal code throws before the run
            // is changed or added.
            long uniCode = Long.parseLong(args[1]);

            char[] chars = new char[2];
            chars[0] = (char) ((uniCode) & 0xFFFF);
            // Without \a the upper 16 bits become a second char, which is left out when it is 0.
            // For 0x1F600 without \a the chars are 0xF600 and 0x0001.
            if (fontIndex != 0)
                chars[1] = (char) ((uniCode >> 16) & 0xFFFF);

            drawRun.setText(new String(chars, 0, chars[1] == 0 ? 1 : 2));

            drawRun.hidden = false;

            currPage.add(drawRun);

            int index;

            index = indexOfArg(args, "\\s");
            // index > 0 skips the field name; e.g. "\s 12" gives 12 * 96 / 72 = 16 pixels.
            if (index > 0 && (index + 1) < args.length)
            {
                drawRun.props.style.fontSize = Float.parseFloat(args[index + 1]) * 96f / 72f;   // points as the run's pixels (96 dpi)
            }

            index = indexOfArg(args, "\\f");
            if (index > 0 && (index + 1) < args.length)
            {
                // E.g. for "SYMBOL 183 \f Symbol", code 0xB7 has a zero high byte, so the text
                // becomes ElementFactory.symbols of U+F0B7.
                drawRun.props.style.fontFace.setFace((args[index + 1]));
                // the Symbol font's codes (0x20..0xFF, or U+F020..U+F0FF) through the table list labels use
                if ("Symbol".equalsIgnoreCase(args[index + 1]) && (chars[0] >> 8 == 0 || chars[0] >> 8 == 0xF0))
                    drawRun.setText(ElementFactory.symbols(String.valueOf((char) (0xF000 | chars[0]))));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private int fontFlags(String[] args)
    {
        int index = indexOfArg(args, "\\a");
        // The caller only checks for zero versus non-zero.
        return index < 0? 0x401: 0;
    }

    /**
     * Case-insensitive exact match that skips null slots; returns -1 when the switch is absent.
     */
    private int indexOfArg(String[] args, String arg)
    {
        int index = 0;
        for (String a : args)
        {
            if (a != null && a.equalsIgnoreCase(arg)) return index;
            index++;
        }

        return -1;
    }
}
