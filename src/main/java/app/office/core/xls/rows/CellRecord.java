/*
 * Turns one BIFF cell record into a value cell for the sheet view. read takes the record the
 * reader sits on and fills the style, a value type with its number or text, or, for BLANK, MULRK
 * and MULBLANK, keeps a record object in record instead. Getters that find a BlankRecord or
 * RkRecord there take the position, style or number from it rather than from the plain fields. The
 * view reads and edits the cell through the overridden getters and setters, which convert the
 * file's 0-based indices to its 1-based ones and back.
 */
package app.office.core.xls.rows;

import a.f.sheet.SheetBlockList;
import a.f.sheet.SheetCellBase;
import a.f.sheet.SheetContext;
import app.excel.sst.SheetTable;
import app.excel.sst.WorkbookStream;
import app.office.core.xls.records.BlankRecord;
import app.office.core.xls.records.MultiBlankRecord;
import app.office.core.xls.records.MultiRkRecord;
import app.office.core.xls.records.RkRecord;
import app.office.core.xls.values.CellPosition;
import app.office.io.RecordReader;
import app.sheet.cell.RowQuery;
import app.sheet.formula.CellStyle2;

import java.io.IOException;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaError;

/**
 * A cell record of an .xls sheet (NUMBER, RK, LABELSST, LABEL, BOOLERR, FORMULA, BLANK) or a
 * record of several cells (MULRK, MULBLANK) that the row splits; rowIndex and columnIndex are
 * 0-based as in the file, the sheet view's are 1-based. Types are CellTypes codes, 8 for blank.
 */
public class CellRecord extends SheetCellBase {
    public static final int FORMULA = 0x06, MULRK = 0xBD, MULBLANK = 0xBE, LABELSST = 0xFD, BLANK = 0x201,
            NUMBER = 0x203, LABEL = 0x204, BOOLERR = 0x205, STRING = 0x207, RK = 0x27E;
    /**
     * One formatter for every cell; display text uses its General format (index 0), so the number
     * 3.0 shows as 3.
     */
    private static final DataFormatter GENERAL = new DataFormatter();

    public SheetBlockList owner;
    public final SheetTable context;
    public Object record;
    public int rowIndex;
    public int columnIndex;
    int type;
    /**
     * Raw XF index from the record, -1 until read sets it; getRowSpan maps it through the sheet
     * table.
     */
    int style = -1;
    /**
     * Value type code as the setters below use it: 0 string, 2 number, 3 error, 4 boolean, 8
     * blank.
     */
    int valueType = 8;
    double number = Double.NaN;
    String text;
    /** A FORMULA cell's formula (its text, from the sheet's FORMULA records that Worksheet.load read), or null. */
    CellStyle2 formula;

    public CellRecord(SheetBlockList owner, SheetTable context) {
        this.owner = owner;
        this.context = context;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Reads the cell record that the reader was moved to; false for a record that is no cell. */
    public boolean read(RecordReader in) {
        // The record type decides the layout of the body after the row and column words, which
        // every case reads first.
        type = in.getType();
        try {
            rowIndex = in.readUShort();
            columnIndex = in.readUShort();
            switch (type) {
                case NUMBER:
                    style = in.readUShort();
                    setNumber(in.readDouble());
                    return true;
                case RK:
                    style = in.readUShort();
                    setNumber(RkRecord.decode(in.readInt()));
                    return true;
                case LABELSST: {
                    style = in.readUShort();
                    WorkbookStream stream = stream();
                    // The SST index is read only when the workbook's shared strings can be
                    // reached; otherwise the index stays unread and the cell gets an empty string,
                    // as it also does when getTrimmedString gives null.
                    String shared = stream != null && stream.globals != null && stream.globals.sharedStrings != null
                            ? stream.globals.sharedStrings.getTrimmedString(in.readInt()) : null;
                    setString(shared != null ? shared : "");
                    return true;
                }
                case LABEL: {
                    style = in.readUShort();
                    int count = in.readUShort();
                    // Bit 0 of the flag byte after the length selects wide characters.
                    setString(in.readChars(count, (in.readUByte() & 1) != 0));
                    return true;
                }
                case BOOLERR: {
                    style = in.readUShort();
                    int value = in.readUByte();
                    // The first byte is the boolean or error code and the second says which: 0
                    // gives kind 1 (boolean), anything else kind 2 (error); bytes 01 00 make TRUE.
                    setResult(in.readUByte() == 0 ? 1 : 2, value);
                    return true;
                }
                case FORMULA: {
                    style = in.readUShort();
                    int low = in.readInt();
                    int high = in.readInt();
                    // A result whose high word has its top 16 bits all set is no double: the low
                    // byte gives the kind and the third byte the value, so low 0x00010001 with
                    // high 0xFFFF0000 is the boolean TRUE. Any other pair is a double, with the
                    // low word taken unsigned.
                    if ((high & 0xFFFF0000) != 0xFFFF0000) {
                        setNumber(Double.longBitsToDouble((low & 0xFFFFFFFFL) | (long) high << 32));
                    } else {
                        setResult(low & 0xFF, (low >> 16) & 0xFF);
                    }
                    return true;
                }
                case BLANK: {
                    BlankRecord blank = new BlankRecord(context);
                    blank.position = new CellPosition(rowIndex, columnIndex, in.readUShort());
                    record = blank;
                    return true;
                }
                case MULRK: {
                    MultiRkRecord rk = new MultiRkRecord(context);
                    // Each cell takes six bytes (XF word and RK int), with columns counted up from
                    // the first; the loop stops below six, so a 14-byte rest gives two cells and
                    // leaves the trailing two-byte word unread.
                    for (int col = columnIndex; in.remaining() >= 6; col++) {
                        rk.positions.add(new CellPosition(rowIndex, col, in.readUShort()));
                        rk.values.add(RkRecord.decode(in.readInt()));
                    }
                    record = rk;
                    return true;
                }
                case MULBLANK: {
                    MultiBlankRecord blanks = new MultiBlankRecord(context);
                    blanks.firstColumn = columnIndex;
                    // Each XF takes two bytes and the record ends with a two-byte last column, so
                    // reading stops when fewer than four are left: a rest of 8 bytes gives three
                    // XFs, read at 8, 6 and 4 remaining, and the last 2 bytes become lastColumn.
                    while (in.remaining() >= 4) {
                        blanks.styles.add(in.readUShort());
                    }
                    blanks.lastColumn = in.readUShort();
                    blanks.defaultStyle = blanks.styles.isEmpty() ? -1 : blanks.styles.get(0);
                    record = blanks;
                    return true;
                }
                default:
                    return false;
            }
        } catch (IOException e) {
            // A short or broken record counts as no cell, though fields set before the failure
            // keep their values.
            return false;
        }
    }

    /** A formula's or BOOLERR's result that is no number: 0 a string (a STRING record follows), 1 a boolean, 2 an error, 3 empty. */
    private void setResult(int kind, int value) {
        // Kind 0 leaves an empty string until RowSource passes the text of the following STRING
        // record to setStringResult; an error code FormulaError does not know shows as #N/A, and
        // kind 3 or any higher kind gives an empty string.
        if (kind == 0) {
            setString("");
        } else if (kind == 1) {
            valueType = 4;
            text = value != 0 ? "TRUE" : "FALSE";
        } else if (kind == 2) {
            valueType = 3;
            text = FormulaError.isValidCode(value) ? FormulaError.forInt(value).getString() : "#N/A";
        } else {
            setString("");
        }
    }

    private void setNumber(double value) {
        valueType = 2;
        number = value;
    }

    private void setString(String value) {
        valueType = 0;
        text = value;
    }

    /** The text of a formula's string result, from the STRING record after it. */
    public void setStringResult(String value) {
        setString(value);
    }

    private WorkbookStream stream() {
        // Follows context to its SheetContext and on to its document; any missing link, or a
        // document that is no WorkbookStream, gives null.
        SheetContext sheetContext = context != null ? context.getContext() : null;
        Object document = sheetContext != null ? sheetContext.getDocument() : null;
        return document instanceof WorkbookStream ? (WorkbookStream) document : null;
    }

    /**
     * Builds a new BlankRecord instead of changing the old position: copyFrom and clone share
     * record, so the other cell keeps its own column and XF.
     */
    private void replaceBlank(int column, int blankStyle) {
        BlankRecord blank = new BlankRecord(context);
        blank.position = new CellPosition(rowIndex, column, blankStyle);
        record = blank;
    }

    private CellPosition position() {
        return record instanceof BlankRecord ? ((BlankRecord) record).position
                : record instanceof RkRecord ? ((RkRecord) record).position : null;
    }

    /**
     * record is shared, not copied; rowIndex, columnIndex, owner and context stay this cell's own.
     */
    public void copyFrom(CellRecord other) {
        type = other.type;
        record = other.record;
        style = other.style;
        valueType = other.valueType;
        number = other.number;
        text = other.text;
        formula = other.formula;
    }

    /** Takes an edit's text: a number stays a number, other text a string. */
    public void apply(SheetContext context, RowQuery query) {
        bindTo(context, query);
        setText(query.getText());
    }

    @Override
    public String getDisplayText() {
        if (record instanceof RkRecord) {
            return GENERAL.formatRawCellContents(((RkRecord) record).value, 0, "General");
        }
        if (valueType == 2) {
            return GENERAL.formatRawCellContents(number, 0, "General");
        }
        // A blank gives null; strings, booleans and errors give their text, such as TRUE or
        // #DIV/0!.
        return valueType == 8 ? null : text;
    }

    @Override
    public String getRawText() {
        // Numbers come out through String.valueOf, so 3 reads 3.0; getFormulaText returns this
        // same string.
        return valueType == 2 || record instanceof RkRecord ? String.valueOf(getNumericValue()) : text;
    }

    @Override
    public String getFormulaText() {
        return getRawText();
    }

    @Override
    public void setFormulaText(String text) {
        setText(text);
    }

    @Override
    public void setText(String value) {
        // Dropping record turns a BLANK or RK cell into a plain value cell, so its position and
        // number no longer come from the record.
        record = null;
        if (value == null) {
            valueType = 8;
            text = null;
            return;
        }
        try {
            // Anything Double.parseDouble accepts becomes a number: "12.5", " 7 " and "1e3" do,
            // while "12,5" stays a string.
            setNumber(Double.parseDouble(value));
        } catch (NumberFormatException e) {
            setString(value);
        }
    }

    @Override
    public void setValueAt(int row, String value) {
        setText(value);
    }

    @Override
    public double getNumericValue() {
        return record instanceof RkRecord ? ((RkRecord) record).value : number;
    }

    @Override
    public int getCachedFormulaResultType() {
        return record instanceof RkRecord ? 2 : valueType;
    }

    @Override
    public int getValueType() {
        // A FORMULA record reports 7 whatever its result; getCachedFormulaResultType gives the
        // result's own type, and 2 for an RK record.
        return type == FORMULA ? 7 : getCachedFormulaResultType();
    }

    @Override
    public void setValueType(int newType) {
        valueType = newType;
    }

    @Override
    public void setCellType(int newType) {
        valueType = newType;
    }

    @Override
    public int getColumnIndex() {
        CellPosition position = position();
        // The view is 1-based, so file column 0 reads as 1; a BLANK or RK record's column takes
        // precedence over columnIndex.
        return (position != null ? position.column : columnIndex) + 1;
    }

    @Override
    public void setColumnIndex(int newIndex) {
        // Takes a 1-based index; a blank's record is rebuilt with the new column so that
        // getColumnIndex agrees with it.
        columnIndex = newIndex - 1;
        if (record instanceof BlankRecord) {
            replaceBlank(columnIndex, ((BlankRecord) record).position.style);
        }
    }

    @Override
    public int getRowIndex() {
        return rowIndex + 1;
    }

    @Override
    public void setRowIndex(int newIndex) {
        rowIndex = newIndex - 1;
    }

    /** The cell's format: its index in the workbook's cell formats. */
    @Override
    public int getRowSpan() {
        CellPosition position = position();
        int raw = position != null ? position.style : style;
        // An XF below 0, or a cell with no sheet table, gives -1; otherwise the table maps the raw
        // XF to the format index.
        return raw < 0 || context == null ? -1 : context.getCellXfIndex(raw);
    }

    @Override
    public int getColumnSpan() {
        return getValueType();
    }

    @Override
    public void setStyleIndex(int index) {
        style = index;
        if (record instanceof BlankRecord) {
            replaceBlank(((BlankRecord) record).position.column, index);
        }
    }

    @Override
    public void setFormula(String formula) {
        // Only the record type changes; the given text is not kept, and the formula field stays as
        // it was.
        type = FORMULA;
    }

    @Override
    public void removeFormula() {
        if (type == FORMULA) {
            // A number result makes the cell a NUMBER and every other result, booleans and errors
            // included, a LABEL, while valueType and text stay as they are.
            type = valueType == 2 ? NUMBER : LABEL;
        }
    }

    @Override
    public CellStyle2 getStyle() {
        return type == FORMULA ? formula : null;
    }

    @Override
    public CellRecord clone() {
        CellRecord copy = new CellRecord(owner, context);
        copy.rowIndex = rowIndex;
        copy.columnIndex = columnIndex;
        copy.copyFrom(this);
        return copy;
    }
}
