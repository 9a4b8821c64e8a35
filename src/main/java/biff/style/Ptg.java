/*
 * Decodes the tokens of a stored spreadsheet formula from a record stream and turns them back into
 * formula text. parse peeks the leading code, create maps it to a token class, and readFields
 * records where the token starts, reads its code, lets the subclass's readBody consume the operand
 * bytes, and then stores how many bytes were used. Rendering works on a stack: each token's render
 * pops the text of its operands from a shared Stack and pushes its own text, so operands must be
 * rendered before the operator that combines them. A few tokens also remove a companion token (an
 * array, a name comment or a data table marker) from the head of the LinkedList passed to render.
 * Tokens that need the sheet's version, defined names or external sheets read them from the
 * SheetTable captured from the input.
 */
package biff.style;

import android.text.TextUtils;

import app.document.log.Log2;
import app.excel.sst.SheetTable;
import app.office.excel.io.RecordInput;
import app.excel.sst.util.BitOps;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Stack;
import java.util.Vector;

/**
 * Base of every formula token: it holds the code, where the token began and how many bytes it
 * took, while subclasses add readBody to read operands and render to emit text. Subclasses that
 * override readFields instead skip the code-byte handling, so startOffset, tokenCode and
 * byteLength stay at zero for them.
 */
public abstract class Ptg extends biff.style.Record {
    /**
     * Bytes consumed by readFields, code bytes included; an IntPtg takes 1 code byte plus 2 value
     * bytes, so 3.
     */
    int byteLength;
    private static final String PTG_TAG = "Ptg";
    /**
     * Sheet context captured in readFields before readBody runs; render methods use its version,
     * definedNames, externSheets and getSheet.
     */
    public SheetTable sheetRef;
    /**
     * Input position just before the code byte.
     */
    int startOffset;
    /**
     * One-byte code, or for a leading 24 or 25 the first byte plus the second byte shifted left by
     * 8, so 24 followed by 1 gives 280.
     */
    int tokenCode;

    public Ptg() {
    }

    public Ptg(int tokenCode) {
        this.tokenCode = tokenCode;
    }

    public int getStartOffset() {
        return this.startOffset;
    }

    public int getTokenCode() {
        return this.tokenCode;
    }

    public int getByteLength() {
        return this.byteLength;
    }

    /**
     * Replaces the top stack entry with funcname(entry), so top A1:A3 with SUM becomes SUM(A1:A3);
     * the stack must hold an entry, since Stack.pop throws EmptyStackException when empty.
     */
    void wrapFunction(Stack<String> formulas, String funcname) {
        formulas.push(funcname + "(" + formulas.pop() + ")");
    }

    @Override
    public void readFields(RecordInput in) {
        this.sheetRef = in.getSheetTable();
        this.startOffset = in.getPosition();
        int code = in.readUByte();
        this.tokenCode = code;
        // codes 24 and 25 are followed by a second byte that selects the actual token
        if (24 == code || 25 == code) {
            // Bytes 25 then 16 give 25 + 16*256 = 4121, the key create maps to SumPtg.
            this.tokenCode = code + (in.readUByte() << 8);
        }
        readBody(in);
        // Covers the code bytes plus whatever readBody read, so a token whose readBody reads
        // nothing still has a length of 1 or 2.
        this.byteLength = in.getPosition() - this.startOffset;
    }

    /**
     * Builds and reads one token at the current position. The code is peeked rather than read, and
     * readFields then reads it itself; for 24 and 25 the peeked 16-bit value is the combined key
     * that create expects. A key create doesn't map gives null and readFields is not called, so
     * callers must handle null.
     */
    public static biff.style.Ptg parse(RecordInput in, CellRef base) {
        int code = in.peekUByte();
        // base is handed only to the reference tokens that need the formula's cell: AreaRelPtg,
        // AreaPtg, RefRelPtg and RefPtg.
        biff.style.Ptg ptg = create(24 == code || 25 == code ? in.peekUShort() : code, base);
        if (ptg != null) {
            ptg.readFields(in);
        }
        return ptg;
    }

    /**
     * Maps a key to a fresh, unread token. Most operand codes come in groups of three that differ
     * by 32 and 64, such as 36, 68 and 100, and each group maps to the same class, so the class
     * does not depend on which of the three was stored.
     */
    private static biff.style.Ptg create(int code, CellRef base) {
        switch (code) {
            case 1:
                return new Nop1Ptg();
            case 2:
                return new Nop2Ptg();
            case 3:
                return new Ptg_ADD();
            case 4:
                return new SubtractPtg();
            case 5:
                return new MultiplyPtg();
            case 6:
                return new DividePtg();
            case 7:
                return new PowerPtg();
            case 8:
                return new ConcatPtg();
            case 9:
                return new LessPtg();
            case 10:
                return new LessEqualPtg();
            case 11:
                return new EqualPtg();
            case 12:
                return new GreaterEqualPtg();
            case 13:
                return new GreaterPtg();
            case 14:
                return new NotEqualPtg();
            case 15:
                return new IntersectPtg();
            case 16:
                return new UnionPtg();
            case 17:
                return new RangePtg();
            case 18:
                return new AddPtg();
            case 19:
                return new NegPtg();
            case 20:
                return new PercentPtg();
            case 21:
                return new ParenthesisPtg();
            case 22:
                return new EmptyArgPtg();
            case 23:
                return new StringPtg();
            case 28:
                return new ErrPtg();
            case 29:
                return new BoolPtg();
            case 30:
                return new IntPtg();
            case 31:
                return new NumberPtg();
            case 32:
            case 64:
            case 96:
                return new MissingPtg();
            case 33:
            case 65:
            case 97:
                return new BuiltinFuncPtg();
            case 34:
            case 66:
            case 98:
                return new AddinFuncPtg();
            case 35:
            case 67:
            case 99:
                return new NameLocPtg();
            case 36:
            case 68:
            case 100:
                return new LocPtg();
            case 37:
            case 69:
            case 101:
                return new AreaErrPtg();
            case 38:
            case 70:
            case 102:
                return new MemAreaPtg();
            case 39:
            case 71:
            case 103:
                return new MemErrPtg();
            case 40:
            case 72:
            case 104:
                return new MemNoMemPtg();
            case 41:
            case 73:
            case 105:
                return new MemFuncPtg();
            case 42:
            case 74:
            case 106:
                return new InvalidRefPtg();
            case 43:
            case 75:
            case 107:
                return new InvalidAreaPtg();
            case 44:
            case 76:
            case 108:
                return new AreaRelPtg(base);
            case 45:
            case 77:
            case 109:
                return new AreaPtg(base);
            case 57:
            case 89:
            case 121:
                return new NameXPtg();
            case 58:
            case 90:
            case 122:
                return new RefRelPtg(base);
            case 59:
            case 91:
            case 123:
                return new RefPtg(base);
            case 60:
            case 92:
            case 124:
                return new InvalidRef3dPtg();
            case 61:
            case 93:
            case 125:
                return new InvalidArea3dPtg();
            // From here the keys are the combined two-byte codes: 280 is 24 + 1*256, 281 is 25 +
            // 1*256, and 1049 is 25 + 4*256.
            case 280:
                return new ElfLelPtg();
            case 281:
                return new BoolErrPtg();
            case 536:
                return new ElfRwPtg();
            case 537:
                return new Int32Ptg();
            case 792:
                return new ElfColPtg();
            case 1049:
                return new AttrChoosePtg();
            case 1560:
                return new ElfRwVPtg();
            case 1816:
                return new ElfColVPtg();
            case 2073:
                return new Int16Ptg();
            case 2584:
                return new ElfRadicalPtg();
            case 2840:
                return new ElfRadicalSPtg();
            case 3352:
                return new ElfColSPtg();
            case 3864:
                return new ElfColSVPtg();
            case 4120:
                return new ElfRadicalLelPtg();
            case 4121:
                return new SumPtg();
            case 7448:
                return new SxNamePtg();
            case 8217:
            case 8473:
                return new UnknownPtg();
            case 16409:
                return new AttrBaxcelPtg();
            case 16665:
                return new AttrBaxcelVolatilePtg();
            // Any other key gives null, including 26, 27, 46 to 56, and 24 or 25 followed by a
            // second byte not listed above.
            default:
                return null;
        }
    }

    /**
     * The default body reads nothing, so tokens that don't override it consume only their code
     * bytes.
     */
    @Override
    public void readBody(RecordInput in) {
    }

    /**
     * Unary plus under code 18, rendered by UnaryPtg as + in front of its operand; the binary + is
     * Ptg_ADD under code 3.
     */
    public static class AddPtg extends UnaryPtg {
        @Override // biff.style.Ptg.OperatorPtg
        public String getSymbol() {
            return "+";
        }

        public AddPtg() {
            super(18, 10);
        }
    }

    /**
     * Call to an add-in function whose argument count is stored in the token itself. When the
     * function info type is 255, one of the counted stack entries is the function name, sitting
     * below the arguments, and it replaces the name from the info.
     */
    public static class AddinFuncPtg extends biff.style.Ptg {
        int argCount;
        FunctionInfo info;
        boolean volatileFlag;

        @Override // biff.style.Ptg
        public void readBody(RecordInput in) {
            this.argCount = in.readUByte();
            this.info = new FunctionInfo();
            this.info.read(in);
            this.volatileFlag = this.info.isVolatile();
        }

        @Override // biff.style.Ptg
        void render(Stack<String> formulas, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
            String func = "";
            String funcname = this.info.getName();
            int count = this.argCount;
            // For type 255 one counted entry is the name, not an argument, so it is left out of
            // count.
            if (count > 0 && 255 == this.info.getType()) {
                count--;
            }
            formulas.size();
            if (count > 0 && !formulas.isEmpty()) {
                // The top entry is the last argument; earlier arguments are put in front of it as
                // they are popped.
                func = "" + formulas.peek();
                formulas.pop();
                // Like BuiltinFuncPtg, this loop stops when the stack runs out, so a short stack
                // gives fewer arguments.
                for (int nn = 0; nn < count - 1 && !formulas.isEmpty(); nn++) {
                    func = formulas.peek() + "," + func;
                    formulas.pop();
                }
            }
            // The name is taken from the stack only when an entry remains after the arguments;
            // otherwise the name from the info is kept.
            if (255 == this.info.getType() && formulas.size() > 0) {
                String worksheetfunction = formulas.peek();
                // Only these seven names get the _xll. prefix; any other name taken from the stack
                // is used as it is.
                if ("WEEKS".equals(worksheetfunction) || "DAYSINYEAR".equals(worksheetfunction) || "DAYSINMONTH".equals(worksheetfunction) || "ISLEAPYEAR".equals(worksheetfunction) || "MONTHS".equals(worksheetfunction) || "WEEKSINYEAR".equals(worksheetfunction) || "YEARS".equals(worksheetfunction)) {
                    worksheetfunction = "_xll." + worksheetfunction;
                }
                funcname = worksheetfunction;
                formulas.pop();
            }
            formulas.push(funcname + "(" + func + ")");
        }
    }

    /**
     * Area token whose bounds are read in one of two layouts chosen by the sheet version, and
     * which can take its row or column relativity from a marker left on the stack.
     */
    public static class AreaErrPtg extends OperandPtg {
        AreaRef area = new AreaRef(AreaRef.AreaKind.RgceArea);

        @Override // biff.style.Ptg
        public void readBody(RecordInput in) {
            // Below version 1536 the layout is two 16-bit row words and then two column bytes,
            // with the relativity flags packed into the row words; otherwise AreaRef reads its own
            // layout.
            if (in.getSheetTable().version < 1536) {
                int codeUL = in.readUShort();
                int codeLR = in.readUShort();
                int colUL = in.readUByte();
                int colLR = in.readUByte();
                // Bit 15 (32768) marks a relative column, bit 14 (16384) a relative row, and the
                // low 14 bits (mask 16383) hold the row, so 49157 = 32768 + 16384 + 5 gives both
                // flags and row 5.
                this.area.firstColRel = (codeUL & 32768) != 0;
                this.area.firstRowRel = (16384 & codeUL) != 0;
                this.area.firstCol = colUL;
                this.area.firstRow = codeUL & 16383;
                this.area.lastColRel = (32768 & codeLR) != 0;
                this.area.lastRowRel = (16384 & codeLR) != 0;
                this.area.lastCol = colLR;
                this.area.lastRow = codeLR & 16383;
                return;
            }
            this.area.read(in);
        }

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
            AreaRef ref = this.area;
            if (!stack.isEmpty()) {
                FormulaTokenInfo tokenInfo = new FormulaTokenInfo(stack.peek());
                if (tokenInfo.getKind() == FormulaTokenInfo.TokenKind.ptELF_RADICAL) {
                    stack.pop();
                    boolean relative = false;
                    if (ref.getFirstRow() == ref.getLastRow()) {
                        ref.setRowRelative(tokenInfo.getFirstArg() != 0);
                    }
                    if (ref.getFirstCol() == ref.getLastCol()) {
                        if (tokenInfo.getFirstArg() != 0) {
                            relative = true;
                        }
                        ref.setColRelative(relative);
                    }
                }
            }
            // The area is pushed whether or not a marker was found and removed.
            stack.push(ref.format(true));
        }
    }

    /**
     * Area token that is resolved against the formula's base cell before it is formatted.
     */
    public static class AreaPtg extends OperandPtg {
        public AreaRef area = new AreaRef(AreaRef.AreaKind.RgceAreaRel);
        CellRef base;

        public AreaPtg(CellRef cell) {
            super();
            this.base = cell;
        }

        @Override // biff.style.Ptg
        public void readBody(RecordInput in) {
            // Chooses the layout from sheetRef, which readFields sets before calling readBody; the
            // older layout packs bits the same way as in AreaErrPtg.
            if (this.sheetRef.version < 1536) {
                int row0 = in.readUShort();
                int row1 = in.readUShort();
                int col0 = in.readUByte();
                int col1 = in.readUByte();
                this.area.firstColRel = (row0 & 32768) != 0;
                this.area.firstRowRel = (row0 & 16384) != 0;
                this.area.firstCol = col0;
                this.area.firstRow = row0 & 16383;
                this.area.lastColRel = (32768 & row1) != 0;
                this.area.lastRowRel = (16384 & row1) != 0;
                this.area.lastCol = col1;
                this.area.lastRow = row1 & 16383;
                return;
            }
            this.area.read(in);
        }

        @Override // biff.style.Ptg
        void render(Stack<String> formulas, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
            // Resolution comes before format so that the pushed text reflects the base cell.
            this.area.resolveAgainst(this.base);
            formulas.push(this.area.format(true));
        }
    }

    /**
     * Single-cell reference that is offset by the base cell when it is rendered.
     */
    public static class AreaRelPtg extends OperandPtg {
        public CellRef cell;
        CellRef base;

        public AreaRelPtg(CellRef cell) {
            super();
            this.base = cell;
        }

        @Override // biff.style.Ptg
        public void readBody(RecordInput in) {
            // Older layout: one 16-bit word with column and row relativity in bits 15 and 14 and
            // the row in its low bits, then a column byte.
            if (in.getSheetTable().version < 1536) {
                int row = in.readUShort();
                int col = in.readUByte();
                this.cell = new CellRef();
                this.cell.colRelative = (32768 & row) != 0;
                this.cell.rowRelative = (16384 & row) != 0;
                this.cell.col = col;
                this.cell.row = BitOps.bits(row, 0, 13);
                return;
            }
            // Newer versions let CellRef read its own relative-location layout.
            this.cell = new CellRef(CellRef.RgceKind.RgceLocRel);
            this.cell.readFrom(in);
        }

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
            // applyOffset runs on every render, before the text is produced.
            this.cell.applyOffset(this.base);
            stack.push(this.cell.toString());
        }
    }

    /**
     * Inline array constant. Its readFields reads no code byte, and the only render path for it
     * shown here is MissingPtg, which removes it from the head of the remaining tokens and formats
     * it with toString.
     */
    public static class ArrayPtg extends biff.style.Ptg {
        public static final int CODE = 4121;
        private int lastCol;
        private int lastRow;
        Vector<ArrayValue> values = new Vector<>();

        @Override // biff.style.Ptg
        public void readFields(RecordInput in) {
            this.lastCol = in.readUByte();
            this.lastRow = in.readUShort();
            biff.style.Record value = null;
            // Both stored sizes are last indexes, so lastCol 1 and lastRow 2 give (1+1)*(2+1) = 6
            // values.
            int count = (this.lastCol + 1) * (this.lastRow + 1);
            // Stops early at end of input. A type byte that ArrayValue.create doesn't map still
            // uses up one slot of the count, and no value is stored for it.
            for (int nn = 0; nn < count && !in.isEof(); nn++) {
                value = ArrayValue.create(in.readUByte());
                if (value != null) {
                    value.readFields(in);
                    ((Vector) this.values).add(value);
                }
            }
        }

        @Override
        public String toString() {
            String retval = "";
            // Number of values still to place in the current row.
            int tmpCellsIn = this.lastCol + 1;
            if (this.values.isEmpty()) {
                return "";
            }
            Iterator<ArrayValue> it = this.values.iterator();
            // the last value is appended after the loop, without a separator
            for (int nn = 0; nn < this.values.size() - 1; nn++) {
                retval = retval + it.next().toString();
                tmpCellsIn--;
                if (tmpCellsIn > 0) {
                    retval = retval + ",";
                } else {
                    retval = retval + ";";
                    tmpCellsIn = this.lastCol + 1;
                }
            }
            return retval + this.values.lastElement().toString();
        }

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    public static class AttrPtg extends biff.style.Ptg {
        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    /**
     * Infix operator that joins the two topmost stack entries. The second constructor argument is
     * stored as precedence and returned by getClassCode; render does not use it and adds no
     * parentheses, which come only from ParenthesisPtg.
     */
    public static abstract class BinaryPtg extends OperatorPtg {
        int precedence;

        public BinaryPtg(int tokenCode, int precedence2) {
            super(tokenCode);
            this.precedence = precedence2;
        }

        @Override // biff.style.Ptg.OperatorPtg
        public int getClassCode() {
            return this.precedence;
        }

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
            // With fewer than two entries the stack is left as it is.
            if (stack.size() >= 2) {
                // The top entry is the right operand, so a stack of a, b with - becomes a-b, not
                // b-a.
                String rhs = stack.pop();
                stack.push(stack.pop() + getSymbol() + rhs);
            }
        }
    }

    /**
     * Reads and ignores two bytes, and pushes nothing when rendered.
     */
    public static class BoolErrPtg extends biff.style.Ptg {
        @Override // biff.style.Ptg
        public void readBody(RecordInput in) {
            in.skip(2);
        }

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    /**
     * Boolean constant stored as one byte, where any nonzero value means TRUE.
     */
    public static class BoolPtg extends OperandPtg {
        public static final int CODE = 29;
        boolean value;

        public BoolPtg() {
        }

        /**
         * Matches TRUE and FALSE regardless of case; any other text leaves value at its default,
         * false.
         */
        public BoolPtg(String val) {
            super(29);
            String upper = val.toUpperCase();
            if (upper.equals("TRUE")) {
                this.value = true;
            } else if (upper.equals("FALSE")) {
                this.value = false;
            }
        }

        @Override // biff.style.Ptg
        public void readBody(RecordInput in) {
            this.value = in.readUByte() != 0;
        }

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
            stack.push(this.value ? "TRUE" : "FALSE");
        }
    }

    /**
     * Built-in function call whose argument count comes from the function info.
     */
    public static class BuiltinFuncPtg extends biff.style.Ptg {
        FunctionInfo info;

        @Override // biff.style.Ptg
        public void readBody(RecordInput in) {
            this.info = new FunctionInfo();
            this.info.read(in);
        }

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
            int count = this.info.getArgCount();
            String func = "";
            if (count > 0 && stack.size() > 0) {
                func = "" + stack.pop();
                for (int nn = 0; nn < count - 1 && stack.size() > 0; nn++) {
                    func = stack.pop() + "," + func;
                }
            }
            stack.push(this.info.getName() + "(" + func + ")");
        }
    }

    /**
     * Text join operator & under code 8.
     */
    public static class ConcatPtg extends BinaryPtg {
        @Override // biff.style.Ptg.OperatorPtg
        public String getSymbol() {
            return "&";
        }

        public ConcatPtg() {
            super(8, 30);
        }
    }

    /**
     * Range operator : under code 17, so A1 and B2 on the stack combine into A1:B2.
     */
    public static class RangePtg extends BinaryPtg {
        @Override // biff.style.Ptg.OperatorPtg
        public String getSymbol() {
            return ":";
        }

        public RangePtg() {
            super(17, 4);
        }
    }

    /**
     * Data table marker that RefPtg and RefRelPtg look for at the head of the remaining tokens;
     * when one is found it is removed and an empty string stands in for the reference.
     */
    public static class DataTablePtg extends biff.style.Ptg {
        Ref2D firstRef;
        Ref2D secondRef;
        UnicodeString text = null;

        @Override // biff.style.Ptg
        public void readFields(RecordInput in) {
            if (1 == in.peekUByte()) {
                in.skip(2);
            } else {
                this.text = new UnicodeString(UnicodeString.UnicodeKind.XLUnicodeString);
                this.text.read(in);
            }
            this.firstRef = new Ref2D();
            this.firstRef.read(in);
            this.secondRef = new Ref2D();
            this.secondRef.read(in);
        }

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    public static class DividePtg extends BinaryPtg {
        @Override // biff.style.Ptg.OperatorPtg
        public String getSymbol() {
            return "/";
        }

        public DividePtg() {
            super(6, 20);
        }
    }

    /**
     * Placeholder for an omitted argument; it pushes an empty string so the function still counts
     * the slot, and BuiltinFuncPtg then joins A1, the empty entry and B1 as A1,,B1.
     */
    public static class EmptyArgPtg extends OperandPtg {
        public static final int CODE = 22;

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
            stack.push("");
        }

        public EmptyArgPtg() {
            super(22);
        }
    }

    public static class EqualPtg extends BinaryPtg {
        @Override // biff.style.Ptg.OperatorPtg
        public String getSymbol() {
            return "=";
        }

        public EqualPtg() {
            super(11, 35);
        }
    }

    /**
     * Token under code 28 whose body is read as a SharedFormula and rendered through that object's
     * toString.
     */
    public static class ErrPtg extends OperandPtg {
        public static final int CODE = 28;
        SharedFormula formula;

        @Override // biff.style.Ptg
        public void readBody(RecordInput in) {
            this.formula = new SharedFormula();
            this.formula.read(in);
        }

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
            stack.push(this.formula.toString());
        }
    }

    /**
     * Reads a SharedFormula directly, with no code byte, and renders its toString.
     */
    public static class ExpPtg extends biff.style.Ptg {
        SharedFormula formula;

        @Override // biff.style.Ptg
        public void readFields(RecordInput in) {
            this.formula = new SharedFormula();
            this.formula.read(in);
        }

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
            stack.push(this.formula.toString());
        }
    }

    public static class ExprPtg extends biff.style.Ptg {
        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    /**
     * External 3D area: the external reference and area are read with no code byte, but render
     * only logs and pushes #REF!, so none of the data read appears in the text.
     */
    public static class ExtArea3DPtg extends biff.style.Ptg {
        ExternalRef ref;
        AreaRef area = new AreaRef(AreaRef.AreaKind.RgceAreaRel);
        CellRef cell;

        public ExtArea3DPtg(CellRef cell2) {
            this.cell = cell2;
        }

        @Override // biff.style.Ptg
        public void readFields(RecordInput in) {
            this.ref = new ExternalRef();
            this.ref.read(in);
            this.area.read(in);
        }

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
            Log2.log("ExtPtgArea3D", "ExtPtgArea3D record is not implemented.");
            stack.push("#REF!");
        }
    }

    /**
     * External 3D cell reference: it reads an external reference and a relative cell with no code
     * byte, but render only logs and pushes #REF!.
     */
    public static class ExtRef3DPtg extends biff.style.Ptg {
        ExternalRef ref;
        CellRef relCell = new CellRef(CellRef.RgceKind.RgceLocRel);
        CellRef cell;

        public ExtRef3DPtg(CellRef cell2) {
            this.cell = cell2;
        }

        @Override // biff.style.Ptg
        public void readFields(RecordInput in) {
            this.ref = new ExternalRef();
            this.ref.read(in);
            this.relCell.readFrom(in);
        }

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
            Log2.log("ExtPtgRef3D", "ExtPtgRef3D record is not implemented.");
            stack.push("#REF!");
        }
    }

    /**
     * Parses and builds marker strings of the form #KIND(a,b,...)!text, such as the
     * #UNDEFINED_NAME(5)! that NameLocPtg pushes and the ELF_RADICAL marker that AreaErrPtg checks
     * for. Only UNDEFINED_NAME, CACHE and ELF_RADICAL are recognized; anything else gives ptNONE
     * with no arguments.
     */
    public static class FormulaTokenInfo {
        /**
         * Integer arguments in the order they appear between the parentheses.
         */
        Vector<Integer> args = new Vector<>();
        TokenKind kind = TokenKind.ptNONE;
        /**
         * Text after the first !, or null when the kind is not recognized or there is no !.
         */
        String text;

        public FormulaTokenInfo(TokenKind kind2, String text2) {
            this.kind = kind2;
            this.text = text2;
        }

        /**
         * Parsing needs a leading #, a ( after it, and a recognized kind name between the two.
         * Example: #CACHE(3,7)!Sheet gives pos0 6, kind ptCACHE, arguments 3 and 7, and text
         * Sheet.
         */
        public FormulaTokenInfo(String text2) {
            if (!TextUtils.isEmpty(text2) && '#' == text2.charAt(0)) {
                int pos0 = text2.indexOf("(");
                if (pos0 > 0) {
                    // The kind name lies between the '#' and the opening parenthesis.
                    this.kind = parseKind(text2.substring(1, pos0));
                    if (TokenKind.ptNONE != this.kind) {
                        if ('(' == text2.charAt(pos0)) {
                            // Without a ) no arguments are read, but the text after ! is still
                            // taken.
                            int pos1 = text2.indexOf(")");
                            if (pos1 >= 0) {
                                int pos0i = pos0 + 1;
                                // Each pass reads from pos0i up to the next comma, or up to ) when
                                // no comma comes before it; () makes pos1 equal pos0i, so no
                                // arguments are read.
                                while (pos1 > pos0i) {
                                    int pos12 = text2.indexOf(",", pos0i);
                                    if (pos12 < 0 || pos12 > pos1) {
                                        pos12 = pos1;
                                    }
                                    // A non-numeric or empty argument makes Integer.valueOf throw
                                    // NumberFormatException, which is not caught in this
                                    // constructor.
                                    int value = Integer.valueOf(text2.substring(pos0i, pos12)).intValue();
                                    this.args.add(Integer.valueOf(value));
                                    pos0i = pos12 + 1;
                                }
                            }
                        }
                        // Uses the first ! anywhere in the string, so #UNDEFINED_NAME(5)! leaves
                        // an empty text.
                        int pos02 = text2.indexOf("!");
                        if (pos02 >= 0) {
                            this.text = text2.substring(pos02 + 1);
                        }
                    }
                }
            }
        }

        enum TokenKind {
            ptNONE,
            ptCACHE,
            ptUNDEFINED_NAME,
            ptELF_RADICAL
        }

        /**
         * Exact, case-sensitive match against the names from kindName; gives ptNONE when nothing
         * matches, and also for the text NONE.
         */
        TokenKind parseKind(String text2) {
            if (kindName(TokenKind.ptUNDEFINED_NAME).equals(text2)) {
                return TokenKind.ptUNDEFINED_NAME;
            }
            if (kindName(TokenKind.ptCACHE).equals(text2)) {
                return TokenKind.ptCACHE;
            }
            if (kindName(TokenKind.ptELF_RADICAL).equals(text2)) {
                return TokenKind.ptELF_RADICAL;
            }
            return TokenKind.ptNONE;
        }

        String kindName(TokenKind kind2) {
            switch (kind2) {
                case ptUNDEFINED_NAME:
                    return "UNDEFINED_NAME";
                case ptCACHE:
                    return "CACHE";
                case ptELF_RADICAL:
                    return "ELF_RADICAL";
                default:
                    return "NONE";
            }
        }

        @Override
        public String toString() {
            String retval = "#" + kindName(this.kind);
            if (!this.args.isEmpty()) {
                String retval2 = retval + "(";
                Iterator<Integer> it = this.args.iterator();
                // the last argument is appended after the loop, without a separator
                for (int nn = 0; nn < this.args.size() - 1; nn++) {
                    int arg = it.next().intValue();
                    retval2 = retval2 + arg + ",";
                }
                retval = retval2 + this.args.lastElement() + ")";
            }
            return retval + "!";
        }

        /**
         * getArg, getFirstArg and getSecondArg index the argument list directly and throw
         * ArrayIndexOutOfBoundsException if it is too short, so check getArgCount first.
         */
        int getArg(int idx) {
            return this.args.get(idx).intValue();
        }

        int getFirstArg() {
            return this.args.get(0).intValue();
        }

        int getSecondArg() {
            return this.args.get(1).intValue();
        }

        int getArgCount() {
            return this.args.size();
        }

        TokenKind getKind() {
            return this.kind;
        }

        String getText() {
            return this.text;
        }
    }

    /**
     * This class and the later classes whose render bodies are empty push nothing, so they add no
     * text to the formula; those that don't override readBody consume only their code bytes.
     */
    public static class ElfLelPtg extends OperandPtg {
        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    public static class ElfRwPtg extends OperandPtg {
        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    public static class ElfColPtg extends OperandPtg {
        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    public static class ElfRwVPtg extends OperandPtg {
        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    public static class ElfColVPtg extends OperandPtg {
        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    public static class ElfRadicalPtg extends OperandPtg {
        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    public static class ElfRadicalSPtg extends OperandPtg {
        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    public static class ElfColSPtg extends OperandPtg {
        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    public static class ElfColSVPtg extends OperandPtg {
        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    public static class ElfRadicalLelPtg extends OperandPtg {
        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    public static class SxNamePtg extends OperandPtg {
        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    public static class InvalidRefPtg extends OperandPtg {
        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    public static class InvalidAreaPtg extends OperandPtg {
        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    public static class InvalidRef3dPtg extends OperandPtg {
        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    public static class InvalidArea3dPtg extends OperandPtg {
        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    public static class GreaterEqualPtg extends BinaryPtg {
        @Override // biff.style.Ptg.OperatorPtg
        public String getSymbol() {
            return ">=";
        }

        public GreaterEqualPtg() {
            super(12, 35);
        }
    }

    public static class GreaterPtg extends BinaryPtg {
        @Override // biff.style.Ptg.OperatorPtg
        public String getSymbol() {
            return ">";
        }

        public GreaterPtg() {
            super(13, 35);
        }
    }

    /**
     * Integer constant read as an unsigned 16-bit value and rendered in decimal.
     */
    public static class IntPtg extends OperandPtg {
        public static final int CODE = 30;
        int nValue;

        @Override // biff.style.Ptg
        public void readBody(RecordInput in) {
            this.nValue = in.readUShort();
        }

        public IntPtg() {
        }

        /**
         * Parses the text as a decimal integer; non-numeric text makes Integer.valueOf throw
         * NumberFormatException.
         */
        public IntPtg(String value) {
            super(30);
            this.nValue = Integer.valueOf(value).intValue();
        }

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
            stack.push(String.valueOf(this.nValue));
        }
    }

    /**
     * Reads a 16-bit value and renders nothing.
     */
    public static class Int16Ptg extends biff.style.Ptg {
        int value;

        @Override // biff.style.Ptg
        public void readBody(RecordInput in) {
            this.value = in.readUShort();
        }

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    /**
     * Reads its value with readUShort and renders nothing.
     */
    public static class Int32Ptg extends biff.style.Ptg {
        int value;

        @Override // biff.style.Ptg
        public void readBody(RecordInput in) {
            this.value = in.readUShort();
        }

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    /**
     * Intersection operator, written as a single space, so A1:B2 and B1:C3 become A1:B2 B1:C3.
     */
    public static class IntersectPtg extends BinaryPtg {
        @Override // biff.style.Ptg.OperatorPtg
        public String getSymbol() {
            return " ";
        }

        public IntersectPtg() {
            super(15, 5);
        }
    }

    public static class LessEqualPtg extends BinaryPtg {
        @Override // biff.style.Ptg.OperatorPtg
        public String getSymbol() {
            return "<=";
        }

        public LessEqualPtg() {
            super(10, 35);
        }
    }

    public static class LessPtg extends BinaryPtg {
        @Override // biff.style.Ptg.OperatorPtg
        public String getSymbol() {
            return "<";
        }

        public LessPtg() {
            super(9, 35);
        }
    }

    /**
     * Absolute cell reference, read in one of two layouts chosen by sheet version and rendered
     * through CellRef.toString with no base-cell adjustment.
     */
    public static class LocPtg extends OperandPtg {
        CellRef cell;

        public LocPtg() {
        }

        /**
         * The code is kind shifted left by 5, OR 22: kind 1 gives 54 and kind 2 gives 86; the cell
         * is built from the symbol text.
         */
        public LocPtg(String symbol, int kind) {
            super((kind << 5) | 22);
            this.cell = new CellRef(CellRef.RgceKind.RgceLoc, symbol);
        }

        @Override // biff.style.Ptg
        public void readBody(RecordInput in) {
            // Older layout: a 16-bit word whose bits 15 and 14 mark a relative column and row and
            // whose low bits hold the row, then a column byte.
            if (in.getSheetTable().version < 1536) {
                int flags = in.readUShort();
                int col = in.readUByte();
                this.cell = new CellRef();
                this.cell.colRelative = BitOps.isBitSet(flags, 15);
                this.cell.rowRelative = BitOps.isBitSet(flags, 14);
                this.cell.col = col;
                this.cell.row = BitOps.bits(flags, 0, 13);
                return;
            }
            this.cell = new CellRef(CellRef.RgceKind.RgceLoc);
            this.cell.readFrom(in);
        }

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
            stack.push(this.cell.toString());
        }
    }

    public static class MemAreaPtg extends biff.style.Ptg {
        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    public static class MemErrPtg extends biff.style.Ptg {
        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    public static class MemNoMemPtg extends biff.style.Ptg {
        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    public static class MemFuncPtg extends biff.style.Ptg {
        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    public static class MissArgPtg extends biff.style.Ptg {
        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    /**
     * Missing-operand token that skips seven bytes when read and renders either as an inline
     * array, when an ArrayPtg waits at the head of the remaining tokens, or as an empty string
     * otherwise.
     */
    public static class MissingPtg extends OperandPtg {
        /**
         * The code is kind shifted left by 5, OR 22, as in LocPtg.
         */
        public MissingPtg(int kind) {
            super((kind << 5) | 22);
        }

        public MissingPtg() {
        }

        @Override // biff.style.Ptg
        public void readBody(RecordInput in) {
            in.skip(7);
        }

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
            String array = "";
            if (!Ptgs.isEmpty() && (Ptgs.peekFirst() instanceof ArrayPtg)) {
                array = "{" + ((ArrayPtg) Ptgs.pollFirst()).toString() + "}";
            }
            stack.push(array);
        }
    }

    public static class MultiplyPtg extends BinaryPtg {
        @Override // biff.style.Ptg.OperatorPtg
        public String getSymbol() {
            return "*";
        }

        public MultiplyPtg() {
            super(5, 20);
        }
    }

    /**
     * Holds a name comment that is filled by readComment, not readBody; NameLocPtg removes it from
     * the head of the remaining tokens and pushes its text in place of the name.
     */
    public static class NameCommentPtg extends biff.style.Ptg {
        private int flags;
        CommentText comment;

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }

        public NameCommentPtg() {
        }

        /**
         * Reads a 16-bit flags word and then the comment text; it must run before toString, which
         * dereferences comment.
         */
        public void readComment(RecordInput in) {
            this.flags = in.readUShort();
            this.comment = new CommentText();
            this.comment.read(in);
        }

        @Override
        public String toString() {
            return this.comment.toString();
        }

        /**
         * Ignores the input; readComment has to be called to fill the comment.
         */
        public NameCommentPtg(RecordInput in) {
        }
    }

    /**
     * Reference to a defined name through a 1-based index into the sheet table's defined names.
     */
    public static class NameLocPtg extends OperandPtg {
        private int nameIndex;

        public NameLocPtg() {
        }

        /**
         * The code is kind shifted left by 5, OR 22.
         */
        public NameLocPtg(int nameIndex2, int kind) {
            super((kind << 5) | 22);
            this.nameIndex = nameIndex2;
        }

        @Override // biff.style.Ptg
        public void readBody(RecordInput in) {
            this.nameIndex = in.readUShort();
            if (in.getSheetTable().version < 1536) {
                in.skip(12);
            } else {
                in.skip(2);
            }
        }

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
            if (!Ptgs.isEmpty() && (Ptgs.peekFirst() instanceof NameCommentPtg)) {
                stack.push(((NameCommentPtg) Ptgs.pollFirst()).toString());
                return;
            }
            String name = null;
            // The index is 1-based, so index 1 reads definedNames.get(0); an index above the list
            // size leaves name null.
            if (this.nameIndex <= this.sheetRef.definedNames.size()) {
                name = this.sheetRef.definedNames.get(this.nameIndex - 1);
            }
            // A missing or empty name becomes a marker such as #UNDEFINED_NAME(7)!, which
            // FormulaTokenInfo parses back into kind ptUNDEFINED_NAME with argument 7.
            if (name == null || name.isEmpty()) {
                stack.push("#UNDEFINED_NAME(" + String.valueOf(this.nameIndex) + ")!");
            } else {
                stack.push(name);
            }
        }
    }

    public static class NamePtg extends biff.style.Ptg {
        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    public static class NameXPtg extends OperandPtg {
        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    /**
     * Unary minus under code 19; UnaryPtg's render puts - in front of the operand, so A1 becomes
     * -A1.
     */
    public static class NegPtg extends UnaryPtg {
        @Override // biff.style.Ptg.OperatorPtg
        public boolean isPrefix() {
            return true;
        }

        @Override // biff.style.Ptg.OperatorPtg
        public String getSymbol() {
            return "-";
        }

        public NegPtg() {
            super(19, 10);
        }
    }

    /**
     * Reads two 16-bit values and renders as an empty string.
     */
    public static class Nop1Ptg extends biff.style.Ptg {
        int first;
        int second;

        @Override // biff.style.Ptg
        public void readBody(RecordInput in) {
            this.first = in.readUShort();
            this.second = in.readUShort();
        }

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
            stack.push("");
        }
    }

    /**
     * Same layout and rendering as Nop1Ptg, under code 2.
     */
    public static class Nop2Ptg extends biff.style.Ptg {
        int first;
        int second;

        @Override // biff.style.Ptg
        public void readBody(RecordInput in) {
            this.first = in.readUShort();
            this.second = in.readUShort();
        }

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
            stack.push("");
        }
    }

    public static class NotEqualPtg extends BinaryPtg {
        @Override // biff.style.Ptg.OperatorPtg
        public String getSymbol() {
            return "<>";
        }

        public NotEqualPtg() {
            super(14, 35);
        }
    }

    /**
     * Base for value and reference tokens; the constructors only pass the token code through.
     */
    public static abstract class OperandPtg extends biff.style.Ptg {
        public static final int CLASS_0 = 0;
        public static final int CLASS_1 = 1;
        public static final int CLASS_2 = 2;
        public static final int CLASS_3 = 3;
        public static final int CLASS_22 = 22;

        public OperandPtg(int nValue) {
            super(nValue);
        }

        public OperandPtg() {
        }
    }

    /**
     * Base for operators: getSymbol gives the text placed in the formula, and getClassCode the
     * precedence set by the subclass constructor.
     */
    public static abstract class OperatorPtg extends biff.style.Ptg {
        public abstract int getClassCode();

        public abstract String getSymbol();

        /**
         * Operators are infix by default. No render method shown here reads isPostfix or isPrefix;
         * PercentPtg overrides render itself to place its symbol after the operand.
         */
        public boolean isPostfix() {
            return false;
        }

        public boolean isPrefix() {
            return false;
        }

        public OperatorPtg(int nValue) {
            super(nValue);
        }
    }

    /**
     * Puts parentheses around the top stack entry.
     */
    public static class ParenthesisPtg extends biff.style.Ptg {
        static final int CODE = 21;
        /**
         * Counter changed through increment and decrement; render does not read it.
         */
        int depth = 0;

        public ParenthesisPtg() {
            super(21);
        }

        public void increment() {
            this.depth++;
        }

        public void decrement() {
            this.depth--;
        }

        int getDepth() {
            return this.depth;
        }

        @Override // biff.style.Ptg
        public void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
            if (!stack.isEmpty()) {
                stack.push("(" + stack.pop() + ")");
            }
        }
    }

    /**
     * Percent operator, placed after its operand.
     */
    public static class PercentPtg extends UnaryPtg {
        @Override // biff.style.Ptg.OperatorPtg
        public boolean isPostfix() {
            return true;
        }

        @Override // biff.style.Ptg.OperatorPtg
        public String getSymbol() {
            return "%";
        }

        @Override // biff.style.Ptg.UnaryPtg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
            if (!stack.isEmpty()) {
                stack.push(stack.pop() + getSymbol());
            }
        }

        public PercentPtg() {
            super(20, 11);
        }
    }

    public static class PowerPtg extends BinaryPtg {
        @Override // biff.style.Ptg.OperatorPtg
        public String getSymbol() {
            return "^";
        }

        public PowerPtg() {
            super(7, 15);
        }
    }

    /**
     * Binary addition under code 3; BinaryPtg joins the two top entries as a+b.
     */
    public static class Ptg_ADD extends BinaryPtg {
        @Override // biff.style.Ptg.OperatorPtg
        public String getSymbol() {
            return "+";
        }

        public Ptg_ADD() {
            super(3, 25);
        }
    }

    /**
     * External reference with an error: reads an ExternalRef with no code byte, skips four bytes,
     * and renders as #REF! whatever was read.
     */
    public static class RefErrorNarrow extends biff.style.Ptg {
        ExternalRef ref;

        @Override // biff.style.Ptg
        public void readFields(RecordInput in) {
            this.ref = new ExternalRef();
            this.ref.read(in);
            in.skip(4);
        }

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
            stack.push("#REF!");
        }
    }

    /**
     * Same as RefErrorNarrow, but skips eight bytes after the ExternalRef.
     */
    public static class RefErrorWide extends biff.style.Ptg {
        ExternalRef ref;

        @Override // biff.style.Ptg
        public void readFields(RecordInput in) {
            this.ref = new ExternalRef();
            this.ref.read(in);
            in.skip(8);
        }

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
            stack.push("#REF!");
        }
    }

    /**
     * Area reference that can be prefixed with sheet names, read in one of two layouts chosen by
     * sheet version.
     */
    public static class RefPtg extends OperandPtg {
        AreaRef area;
        CellRef cell;
        int firstSheet;
        int lastSheet;
        AreaRef relArea;
        int rawIndex;
        int sheetIndex;

        public RefPtg(CellRef cellBase) {
            super();
        }

        /**
         * Below version 1536 the token holds a raw sheet index, eight skipped bytes, first and
         * last sheet indexes, then the area in the two-word layout used by AreaErrPtg, and relArea
         * stays a separate empty area. From version 1536 on a 16-bit sheet index comes first and
         * relArea becomes the same object as area.
         */
        @Override // biff.style.Ptg
        public void readBody(RecordInput in) {
            this.area = new AreaRef(AreaRef.AreaKind.RgceArea);
            this.relArea = new AreaRef(AreaRef.AreaKind.RgceAreaRel);
            if (in.getSheetTable().version < 1536) {
                this.rawIndex = in.readUShort();
                in.skip(8);
                this.firstSheet = in.readUShort();
                this.lastSheet = in.readUShort();
                int codeUL = in.readUShort();
                int codeLR = in.readUShort();
                int colUL = in.readUByte();
                int colLR = in.readUByte();
                this.area.firstColRel = (32768 & codeUL) != 0;
                this.area.firstRowRel = (16384 & codeUL) != 0;
                this.area.firstCol = colUL;
                this.area.firstRow = codeUL & 16383;
                this.area.lastColRel = (32768 & codeLR) != 0;
                this.area.lastRowRel = (16384 & codeLR) != 0;
                this.area.lastCol = colLR;
                this.area.lastRow = codeLR & 16383;
                return;
            }
            this.sheetIndex = in.readUShort();
            this.area.read(in);
            this.relArea = this.area;
        }

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
            String string;
            // A DataTablePtg at the head of the remaining tokens is removed, and an empty string
            // stands in for this reference.
            if (!Ptgs.isEmpty() && (Ptgs.peek() instanceof DataTablePtg)) {
                stack.push("");
                Ptgs.pop();
                return;
            }
            String location = this.area.format(true);
            SheetTable sheetTable = this.sheetRef;
            // older formats take the sheet index from the raw index read with the token
            if (sheetTable.version < 1536 && (this.sheetIndex = this.rawIndex) == 65535) {
                // Reached only below version 1536 with raw index 65535; the prefix comes from
                // firstSheet and lastSheet. Names Data and Summary for two different indexes give
                // Data:Summary! before the location, equal indexes give one name, and a null name
                // counts as empty.
                if (-1 == this.firstSheet) {
                    string = "#REF";
                } else {
                    String sheetNameFirst = sheetTable.getSheet(this.firstSheet).name;
                    String string_before = BitOps.orDefault(sheetNameFirst, "");
                    if (this.firstSheet != this.lastSheet) {
                        string_before = string_before + ":" + BitOps.orDefault(sheetTable.getSheet(this.lastSheet).name, "");
                    }
                    string = string_before;
                }
                // The ! is added only when there is sheet text, so an empty name with equal
                // indexes leaves just the location.
                if (!string.isEmpty()) {
                    string = string + "!";
                }
                stack.push(string + location);
            }
            // On the older path sheetIndex was overwritten with rawIndex, so 65535 skips this
            // block and the prefixed text above is the only push, while any other raw index is
            // looked up here. Newer versions use the index read in readBody. When the index is
            // 65535 or not below externSheets.size(), nothing is pushed here.
            int i2 = this.sheetIndex;
            if (65535 != i2 && i2 < this.sheetRef.externSheets.size()) {
                String targetName = this.sheetRef.externSheets.get(this.sheetIndex).name;
                // ! joins name and location only when both are non-empty.
                if (!TextUtils.isEmpty(targetName) && !TextUtils.isEmpty(location)) {
                    targetName = targetName + "!";
                }
                // In generic mode an empty external sheet name becomes #REF!, which is followed
                // directly by the location.
                if (generic && TextUtils.isEmpty(targetName)) {
                    targetName = "#REF!";
                }
                stack.push(targetName + location);
            }
        }
    }

    /**
     * Single-cell counterpart of RefPtg, with the same two layouts, data table check and
     * sheet-name rules, pushing the cell text instead of an area.
     */
    public static class RefRelPtg extends OperandPtg {
        CellRef cell = new CellRef(CellRef.RgceKind.RgceLoc);
        CellRef cellRef;
        int firstSheet;
        int lastSheet;
        int rawIndex;
        CellRef relCell = new CellRef(CellRef.RgceKind.RgceLocRel);
        int sheetIndex;

        public RefRelPtg(CellRef cell2) {
            super();
            this.cellRef = cell2;
        }

        @Override // biff.style.Ptg
        public void readBody(RecordInput in) {
            if (in.getSheetTable().version < 1536) {
                this.rawIndex = in.readUShort();
                in.skip(8);
                this.firstSheet = in.readUShort();
                this.lastSheet = in.readUShort();
                int code = in.readUShort();
                int col = in.readUByte();
                this.cell.colRelative = BitOps.isBitSet(code, 15);
                this.cell.rowRelative = BitOps.isBitSet(code, 14);
                this.cell.col = col;
                this.cell.row = BitOps.bits(code, 0, 13);
                return;
            }
            this.sheetIndex = in.readUShort();
            this.cell.readFrom(in);
            this.relCell = this.cell;
        }

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
            String string;
            // A null Ptgs is accepted here and just skips the data table check.
            if (Ptgs != null && !Ptgs.isEmpty() && (Ptgs.getFirst() instanceof DataTablePtg)) {
                stack.push("");
                Ptgs.pop();
                return;
            }
            String location = this.cell.toString();
            SheetTable sheetTable = this.sheetRef;
            // older formats take the sheet index from the raw index read with the token
            if (sheetTable.version < 1536 && (this.sheetIndex = this.rawIndex) == 65535) {
                // For two sheets the ! goes after the whole pair, e.g. Data:Summary! followed by
                // the cell text.
                if (-1 == this.firstSheet) {
                    string = "#REF";
                } else {
                    String sheetNameFirst = BitOps.orDefault(sheetTable.getSheet(this.firstSheet).name, "");
                    if (this.firstSheet != this.lastSheet) {
                        sheetNameFirst = sheetNameFirst + ":" + BitOps.orDefault(this.sheetRef.getSheet(this.lastSheet).name, "");
                    }
                    string = sheetNameFirst;
                }
                if (string != null && !string.isEmpty()) {
                    string = string + "!";
                }
                stack.push(string + location);
            }
            int i2 = this.sheetIndex;
            // The index is checked against the number of external sheets before get is called.
            if (65535 != i2 && i2 < this.sheetRef.externSheets.size()) {
                String str = this.sheetRef.externSheets.get(this.sheetIndex).name;
                if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(location)) {
                    str = str + "!";
                }
                // As in RefPtg, generic mode turns an empty name into #REF!.
                if (generic && TextUtils.isEmpty(str)) {
                    str = "#REF!";
                }
                stack.push(str + location);
            }
        }
    }

    public static class SpacePtg extends biff.style.Ptg {
        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    public static class StrLiteralPtg extends biff.style.Ptg {
        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    /**
     * String constant read as a short Unicode string and stored already quoted, so render pushes
     * it unchanged.
     */
    public static class StringPtg extends OperandPtg {
        public static final int CODE = 23;
        String text;

        public StringPtg() {
        }

        @Override // biff.style.Ptg
        public void readBody(RecordInput in) {
            UnicodeString str = new UnicodeString(UnicodeString.UnicodeKind.ShortXLUnicodeString);
            str.read(in);
            this.text = str.getText();
            // Traced quoting: abc has no quotes and becomes "abc"; say "hi" has its first quote
            // past index 0, so each quote is doubled, giving "say ""hi""". Text that starts and
            // ends with a quote loses only its leading quote before wrapping, and text that starts
            // with a quote but doesn't end with one is wrapped unchanged.
            int firstQuotePos = this.text.indexOf("\"");
            int lastQuotePos = this.text.lastIndexOf("\"");
            if (firstQuotePos == 0 && lastQuotePos >= this.text.length() - 1) {
                this.text = this.text.substring(1);
            } else if (firstQuotePos > 0) {
                this.text = this.text.replace("\"", "\"\"");
            }
            this.text = "\"" + this.text + "\"";
        }

        /**
         * Stores the text as given, without the quoting done in readBody.
         */
        public StringPtg(String symbol) {
            super(23);
            this.text = symbol;
        }

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
            stack.push(this.text);
        }
    }

    public static class SubtractPtg extends BinaryPtg {
        @Override // biff.style.Ptg.OperatorPtg
        public String getSymbol() {
            return "-";
        }

        public SubtractPtg() {
            super(4, 25);
        }
    }

    /**
     * SUM shortcut under key 4121 (25 followed by 16): skips two bytes and wraps the top stack
     * entry as SUM(...) through wrapFunction, so the stack must not be empty.
     */
    public static class SumPtg extends biff.style.Ptg {
        public static final int CODE = 4121;

        @Override // biff.style.Ptg
        public void readBody(RecordInput in) {
            in.skip(2);
        }

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
            wrapFunction(stack, "SUM");
        }
    }

    /**
     * Base for one-operand operators; by default the symbol goes in front of the operand, and an
     * empty stack is left as it is.
     */
    public static abstract class UnaryPtg extends OperatorPtg {
        int precedence;

        public UnaryPtg(int nValue, int precedence2) {
            super(nValue);
            this.precedence = precedence2;
        }

        @Override // biff.style.Ptg.OperatorPtg
        public int getClassCode() {
            return this.precedence;
        }

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
            if (!stack.empty()) {
                stack.push(getSymbol() + stack.pop());
            }
        }
    }

    /**
     * Union operator , under code 16, so A1 and B2 become A1,B2.
     */
    public static class UnionPtg extends BinaryPtg {
        @Override // biff.style.Ptg.OperatorPtg
        public String getSymbol() {
            return ",";
        }

        public UnionPtg() {
            super(16, 6);
        }
    }

    /**
     * Reads no body bytes and only logs, so byteLength covers just the two code bytes; renders
     * nothing.
     */
    public static class UnknownPtg extends biff.style.Ptg {
        @Override // biff.style.Ptg
        public void readBody(RecordInput in) {
            Log2.log("Ptg", UnknownPtg.class.getSimpleName() + " Uncompleted loadFields!!!");
        }

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    /**
     * Floating-point constant read with readDouble.
     */
    public static class NumberPtg extends OperandPtg {
        public static final int CODE = 31;
        double value;

        public NumberPtg() {
        }

        /**
         * Parses decimal text with Double.valueOf; text that isn't a number throws
         * NumberFormatException.
         */
        public NumberPtg(String val) {
            super(31);
            this.value = Double.valueOf(val).doubleValue();
        }

        @Override // biff.style.Ptg
        public void readBody(RecordInput in) {
            this.value = in.readDouble();
        }

        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
            stack.push(String.valueOf(this.value));
        }
    }

    /**
     * Contract for turning one token into text: pop the operand strings the token needs from the
     * top of stack and push the result. MissingPtg, NameLocPtg, RefPtg and RefRelPtg remove a
     * companion token of a specific type from the head of linkedList. generic is read only by
     * RefPtg and RefRelPtg, where it turns an empty external sheet name into #REF!.
     */
    abstract void render(Stack<String> stack, LinkedList<biff.style.Ptg> linkedList, boolean generic);

    /**
     * AttrChoosePtg (key 1049), AttrBaxcelPtg (16409) and AttrBaxcelVolatilePtg (16665) have no
     * body of their own: each consumes only its two code bytes and renders nothing.
     */
    public static class AttrChoosePtg extends biff.style.Ptg {
        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    public static class AttrBaxcelPtg extends biff.style.Ptg {
        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

    public static class AttrBaxcelVolatilePtg extends biff.style.Ptg {
        @Override // biff.style.Ptg
        void render(Stack<String> stack, LinkedList<biff.style.Ptg> Ptgs, boolean generic) {
        }
    }

}
