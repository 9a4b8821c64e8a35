package com.tencent.mttreader.linebreak;

import android.icu.lang.UCharacter;
import android.icu.lang.UProperty;

import java.util.ArrayList;

/**
 * Line-break class data that LineBreaker reads (Unicode UAX #14). Classes are numbered as
 * LineBreaker and the pair table use them: OP=1 ... JT=27 take part in RULE_TABLE, then AI=28,
 * BK=29, CB=30, CR=31, LF=32, NL=33, SA=34, SG=35, SP=36, XX=37.
 */
public class BreakTables {
	/**
	 * Numbering starts at 1 so 0 can close CLASS_RANGES. In RULE_TABLE, row and column 0 is OP,
	 * one less than its class number.
	 */
	static final byte OP = 1, CL = 2, CP = 3, QU = 4, GL = 5, NS = 6, EX = 7, SY = 8, IS = 9,
			PR = 10, PO = 11, NU = 12, AL = 13, ID = 14, IN = 15, HY = 16, BA = 17, BB = 18,
			B2 = 19, ZW = 20, CM = 21, WJ = 22, H2 = 23, H3 = 24, JL = 25, JV = 26, JT = 27,
			AI = 28, BK = 29, CB = 30, CR = 31, LF = 32, NL = 33, SA = 34, SG = 35, SP = 36, XX = 37;

	/**
	 * Sorted ranges of code points with one class each, from the line-break property of
	 * android.icu, closed by a class-0 entry. Code points that fall between ranges are XX.
	 */
	static final ClassRange[] CLASS_RANGES = buildRanges();

	/** No language tailors the classes. */
	static final Tailoring[] TAILORINGS = {};

	/**
	 * The UAX #14 pair table, rows the class before the break, columns the class after it, both
	 * OP..JT: _ break (0), % break only after spaces (1), # the same for a combining mark (2),
	 * @ no break for a combining mark unless after spaces (3), ^ no break (4).
	 */
	static final byte[][] RULE_TABLE = parseRules(
			/*        OP CL CP QU GL NS EX SY IS PR PO NU AL ID IN HY BA BB B2 ZW CM WJ H2 H3 JL JV JT */
			/* OP */ "^  ^  ^  ^  ^  ^  ^  ^  ^  ^  ^  ^  ^  ^  ^  ^  ^  ^  ^  ^  @  ^  ^  ^  ^  ^  ^",
			/* CL */ "_  ^  ^  %  %  ^  ^  ^  ^  %  %  _  _  _  _  %  %  _  _  ^  #  ^  _  _  _  _  _",
			/* CP */ "_  ^  ^  %  %  ^  ^  ^  ^  %  %  %  %  _  _  %  %  _  _  ^  #  ^  _  _  _  _  _",
			/* QU */ "^  ^  ^  %  %  %  ^  ^  ^  %  %  %  %  %  %  %  %  %  %  ^  #  ^  %  %  %  %  %",
			/* GL */ "%  ^  ^  %  %  %  ^  ^  ^  %  %  %  %  %  %  %  %  %  %  ^  #  ^  %  %  %  %  %",
			/* NS */ "_  ^  ^  %  %  %  ^  ^  ^  _  _  _  _  _  _  %  %  _  _  ^  #  ^  _  _  _  _  _",
			/* EX */ "_  ^  ^  %  %  %  ^  ^  ^  _  _  _  _  _  _  %  %  _  _  ^  #  ^  _  _  _  _  _",
			/* SY */ "_  ^  ^  %  %  %  ^  ^  ^  _  _  %  _  _  _  %  %  _  _  ^  #  ^  _  _  _  _  _",
			/* IS */ "_  ^  ^  %  %  %  ^  ^  ^  _  _  %  %  _  _  %  %  _  _  ^  #  ^  _  _  _  _  _",
			/* PR */ "%  ^  ^  %  %  %  ^  ^  ^  _  _  %  %  %  _  %  %  _  _  ^  #  ^  %  %  %  %  %",
			/* PO */ "%  ^  ^  %  %  %  ^  ^  ^  _  _  %  %  _  _  %  %  _  _  ^  #  ^  _  _  _  _  _",
			/* NU */ "%  ^  ^  %  %  %  ^  ^  ^  %  %  %  %  _  %  %  %  _  _  ^  #  ^  _  _  _  _  _",
			/* AL */ "%  ^  ^  %  %  %  ^  ^  ^  _  _  %  %  _  %  %  %  _  _  ^  #  ^  _  _  _  _  _",
			/* ID */ "_  ^  ^  %  %  %  ^  ^  ^  _  %  _  _  _  %  %  %  _  _  ^  #  ^  _  _  _  _  _",
			/* IN */ "_  ^  ^  %  %  %  ^  ^  ^  _  _  _  _  _  %  %  %  _  _  ^  #  ^  _  _  _  _  _",
			/* HY */ "_  ^  ^  %  _  %  ^  ^  ^  _  _  %  _  _  _  %  %  _  _  ^  #  ^  _  _  _  _  _",
			/* BA */ "_  ^  ^  %  _  %  ^  ^  ^  _  _  _  _  _  _  %  %  _  _  ^  #  ^  _  _  _  _  _",
			/* BB */ "%  ^  ^  %  %  %  ^  ^  ^  %  %  %  %  %  %  %  %  %  %  ^  #  ^  %  %  %  %  %",
			/* B2 */ "_  ^  ^  %  %  %  ^  ^  ^  _  _  _  _  _  _  %  %  _  ^  ^  #  ^  _  _  _  _  _",
			/* ZW */ "_  _  _  _  _  _  _  _  _  _  _  _  _  _  _  _  _  _  _  ^  _  _  _  _  _  _  _",
			/* CM */ "%  ^  ^  %  %  %  ^  ^  ^  _  _  %  %  _  %  %  %  _  _  ^  #  ^  _  _  _  _  _",
			/* WJ */ "%  ^  ^  %  %  %  ^  ^  ^  %  %  %  %  %  %  %  %  %  %  ^  #  ^  %  %  %  %  %",
			/* H2 */ "_  ^  ^  %  %  %  ^  ^  ^  _  %  _  _  _  %  %  %  _  _  ^  #  ^  _  _  _  %  %",
			/* H3 */ "_  ^  ^  %  %  %  ^  ^  ^  _  %  _  _  _  %  %  %  _  _  ^  #  ^  _  _  _  _  %",
			/* JL */ "_  ^  ^  %  %  %  ^  ^  ^  _  %  _  _  _  %  %  %  _  _  ^  #  ^  %  %  %  %  _",
			/* JV */ "_  ^  ^  %  %  %  ^  ^  ^  _  %  _  _  _  %  %  %  _  _  ^  #  ^  _  _  _  %  %",
			/* JT */ "_  ^  ^  %  %  %  ^  ^  ^  _  %  _  _  _  %  %  %  _  _  ^  #  ^  _  _  _  _  %");

	private static byte[][] parseRules(String... rows) {
		byte[][] table = new byte[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			// Spaces only align the columns; without them each row has one character per column,
			// 27 in all.
			String cells = rows[i].replace(" ", "");
			table[i] = new byte[cells.length()];
			for (int j = 0; j < cells.length(); j++) {
				// The symbol's place in "_%#@^" is its value: _ 0, % 1, # 2, @ 3, ^ 4.
				table[i][j] = (byte) "_%#@^".indexOf(cells.charAt(j));
			}
		}
		return table;
	}

	private static ClassRange[] buildRanges() {
		ArrayList<ClassRange> ranges = new ArrayList<ClassRange>();
		int start = 0;
		byte current = classOf(0);
		// Runs one past the last code point with class 0 so the final run is closed too; XX runs
		// are never stored, so gaps read as XX.
		for (int cp = 1; cp <= UCharacter.MAX_VALUE + 1; cp++) {
			// The loop makes one ICU lookup per code point, over 1.1 million, when the class is
			// first used.
			byte bc = cp <= UCharacter.MAX_VALUE ? classOf(cp) : 0;
			if (bc != current) {
				if (current != XX) {
					ranges.add(new ClassRange(start, cp - 1, current));
				}
				start = cp;
				current = bc;
			}
		}
		// The closing entry sits at 0x110000 with class 0.
		ranges.add(new ClassRange(UCharacter.MAX_VALUE + 1, UCharacter.MAX_VALUE + 1, (byte) 0));
		return ranges.toArray(new ClassRange[0]);
	}

	/** The class of a code point in this numbering; later Unicode classes take the nearest one. */
	static byte classOf(int codePoint) {
		// ICU classes without a number here are folded: CJ into NS, HL and RI into AL, EB and EM
		// into ID, ZWJ into CM; any other unnamed value is XX.
		switch (UCharacter.getIntPropertyValue(codePoint, UProperty.LINE_BREAK)) {
		case UCharacter.LineBreak.OPEN_PUNCTUATION: return OP;
		case UCharacter.LineBreak.CLOSE_PUNCTUATION: return CL;
		case UCharacter.LineBreak.CLOSE_PARENTHESIS: return CP;
		case UCharacter.LineBreak.QUOTATION: return QU;
		case UCharacter.LineBreak.GLUE: return GL;
		case UCharacter.LineBreak.NONSTARTER:
		case UCharacter.LineBreak.CONDITIONAL_JAPANESE_STARTER: return NS;
		case UCharacter.LineBreak.EXCLAMATION: return EX;
		case UCharacter.LineBreak.BREAK_SYMBOLS: return SY;
		case UCharacter.LineBreak.INFIX_NUMERIC: return IS;
		case UCharacter.LineBreak.PREFIX_NUMERIC: return PR;
		case UCharacter.LineBreak.POSTFIX_NUMERIC: return PO;
		case UCharacter.LineBreak.NUMERIC: return NU;
		case UCharacter.LineBreak.ALPHABETIC:
		case UCharacter.LineBreak.HEBREW_LETTER:
		case UCharacter.LineBreak.REGIONAL_INDICATOR: return AL;
		case UCharacter.LineBreak.IDEOGRAPHIC:
		case UCharacter.LineBreak.E_BASE:
		case UCharacter.LineBreak.E_MODIFIER: return ID;
		case UCharacter.LineBreak.INSEPARABLE: return IN;
		case UCharacter.LineBreak.HYPHEN: return HY;
		case UCharacter.LineBreak.BREAK_AFTER: return BA;
		case UCharacter.LineBreak.BREAK_BEFORE: return BB;
		case UCharacter.LineBreak.BREAK_BOTH: return B2;
		case UCharacter.LineBreak.ZWSPACE: return ZW;
		case UCharacter.LineBreak.COMBINING_MARK:
		case UCharacter.LineBreak.ZWJ: return CM;
		case UCharacter.LineBreak.WORD_JOINER: return WJ;
		case UCharacter.LineBreak.H2: return H2;
		case UCharacter.LineBreak.H3: return H3;
		case UCharacter.LineBreak.JL: return JL;
		case UCharacter.LineBreak.JV: return JV;
		case UCharacter.LineBreak.JT: return JT;
		case UCharacter.LineBreak.AMBIGUOUS: return AI;
		case UCharacter.LineBreak.MANDATORY_BREAK: return BK;
		case UCharacter.LineBreak.CONTINGENT_BREAK: return CB;
		case UCharacter.LineBreak.CARRIAGE_RETURN: return CR;
		case UCharacter.LineBreak.LINE_FEED: return LF;
		case UCharacter.LineBreak.NEXT_LINE: return NL;
		case UCharacter.LineBreak.COMPLEX_CONTEXT: return SA;
		case UCharacter.LineBreak.SURROGATE: return SG;
		case UCharacter.LineBreak.SPACE: return SP;
		default: return XX;
		}
	}
}
