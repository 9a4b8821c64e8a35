package app.docx.parts;

/** Number formats (nfc codes of a .doc) as ST_NumberFormat names. */
public class NumberFormatUtils {
	private static final String[] NAMES = { "decimal", "upperRoman", "lowerRoman", "upperLetter", "lowerLetter",
			"ordinal", "cardinalText", "ordinalText", "hex", "chicago", "ideographDigital", "japaneseCounting", "aiueo",
			"iroha", "decimalFullWidth", "decimalHalfWidth", "japaneseLegal", "japaneseDigitalTenThousand",
			"decimalEnclosedCircle", "decimalFullWidth2", "aiueoFullWidth", "irohaFullWidth", "decimalZero", "bullet",
			"ganada", "chosung", "decimalEnclosedFullstop", "decimalEnclosedParen", "decimalEnclosedCircleChinese",
			"ideographEnclosedCircle", "ideographTraditional", "ideographZodiac", "ideographZodiacTraditional",
			"taiwaneseCounting", "ideographLegalTraditional", "taiwaneseCountingThousand", "taiwaneseDigital",
			"chineseCounting", "chineseLegalSimplified", "chineseCountingThousand", "decimal", "koreanDigital",
			"koreanCounting", "koreanLegal", "koreanDigital2", "vietnameseCounting", "russianLower", "russianUpper",
			"none", "numberInDash", "hebrew1", "hebrew2", "arabicAlpha", "arabicAbjad", "hindiVowels",
			"hindiConsonants", "hindiNumbers", "hindiCounting", "thaiLetters", "thaiNumbers", "thaiCounting" };

	/** The name of an nfc code; unknown codes are decimal. */
	public static String nameOf(int nfc) {
		return nfc >= 0 && nfc < NAMES.length ? NAMES[nfc] : "decimal";
	}
}
