/*
 * Base for field handlers: create picks a subclass from the start of the trimmed instruction and
 * binds it to the instruction and run that render later reads.
 */
package app.doc.shape;

import android.text.TextUtils;

import app.document.util.AndroidHost;
import app.office.run.FieldRun;
import app.office.run.RenderItem;

import java.util.ArrayList;

public abstract class FieldInstruction
{
    String instruction;
    FieldRun field;

    public abstract void render(
            AndroidHost platform, TextBlock parentShape,
            ArrayList<RenderItem> rendered);

    private static final String[] PREFIXES =
        new String[] {"eq", "PAGE", "AUTONUM"};

    public static FieldInstruction create(
            String value, FieldRun run)
    {
        FieldInstruction result = null;

        if (run == null) return result;

        if (TextUtils.isEmpty(value)) return result;

        // Only the eq test ignores case; e.g. "EQ \f(1,2)" gives an EquationField and "SYMBOL 183"
        // a SymbolField, while "PAGE" or "symbol 183" give null.
        if (value.trim().toLowerCase().startsWith("eq \\"))
        {
            result = new EquationField();
        }
        else if (value.trim().startsWith("AUTONUM") ||
                value.trim().startsWith("AUTONUMLGL") ||
                value.trim().startsWith("AUTONUMOUT"))
        {
            result = new AutoNumberField();
        }
        else if (value.trim().startsWith("SYMBOL"))
        {
            result = new SymbolField();
        }

        if (result != null)
        {
            // The untrimmed value is stored, so handlers see any leading spaces as given.
            result.instruction = value;
            result.field = run;
        }

        return result;
    }
}
