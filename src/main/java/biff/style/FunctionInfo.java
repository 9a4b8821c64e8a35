package biff.style;

import app.office.excel.io.RecordInput;

import org.apache.poi.ss.formula.function.FunctionMetadata;
import org.apache.poi.ss.formula.function.FunctionMetadataRegistry;

/**
 * The built-in function of a function token (its index into Excel's function table), with its
 * name and argument count from POI's function table. Index 255 calls a user-defined or add-in
 * function whose name is the token's first argument.
 */
public class FunctionInfo extends Record {
    /** Function indexes whose result changes on every calculation (NOW, RAND, TODAY, ...). */
    private static final int[] VOLATILE = {63, 74, 78, 125, 148, 221, 244};

    private int index;
    private FunctionMetadata meta;

    @Override
    public void read(RecordInput in) {
        // The top bit is dropped, so only the 15-bit index is kept.
        index = in.readUShort() & 0x7FFF;
        meta = FunctionMetadataRegistry.getFunctionByIndex(index);
    }

    public int getType() {
        return index;
    }

    public String getName() {
        // Indexes POI does not know render as, for example, _xlfn.UNKNOWN400.
        return meta != null ? meta.getName() : "_xlfn.UNKNOWN" + index;
    }

    /** The fixed argument count of the function (used where the token does not give a count). */
    public int getArgCount() {
        // The minimum count from POI, or 0 when the index is unknown.
        return meta != null ? meta.getMinParams() : 0;
    }

    public boolean isVolatile() {
        for (int v : VOLATILE) {
            if (v == index) {
                return true;
            }
        }
        return false;
    }
}
