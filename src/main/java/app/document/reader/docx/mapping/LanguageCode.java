package app.document.reader.docx.mapping;

/** Windows language ids (LIDs) of a .doc and their language tags for w:lang. */
public enum LanguageCode {
	None(0, "x-none"), Arabic(0x0401, "ar-SA"), ChineseTaiwan(0x0404, "zh-TW"), Czech(0x0405, "cs-CZ"),
	Danish(0x0406, "da-DK"), German(0x0407, "de-DE"), Greek(0x0408, "el-GR"), EnglishUS(0x0409, "en-US"),
	Spanish(0x040A, "es-ES"), Finnish(0x040B, "fi-FI"), French(0x040C, "fr-FR"), Hebrew(0x040D, "he-IL"),
	Hungarian(0x040E, "hu-HU"), Italian(0x0410, "it-IT"), Japanese(0x0411, "ja-JP"), Korean(0x0412, "ko-KR"),
	Dutch(0x0413, "nl-NL"), Norwegian(0x0414, "nb-NO"), Polish(0x0415, "pl-PL"), PortugueseBrazil(0x0416, "pt-BR"),
	Romanian(0x0418, "ro-RO"), Russian(0x0419, "ru-RU"), Swedish(0x041D, "sv-SE"), Thai(0x041E, "th-TH"),
	Turkish(0x041F, "tr-TR"), Ukrainian(0x0422, "uk-UA"), Vietnamese(0x042A, "vi-VN"), ChineseChina(0x0804, "zh-CN"),
	EnglishUK(0x0809, "en-GB"), SpanishMexico(0x080A, "es-MX"), Portuguese(0x0816, "pt-PT"),
	ChineseHongKong(0x0C04, "zh-HK"), SpanishModern(0x0C0A, "es-ES"), ChineseSingapore(0x1004, "zh-SG");

	private final int lid;
	private final String tag;

	LanguageCode(int lid, String tag) {
		this.lid = lid;
		this.tag = tag;
	}

	/** The language of a LID; one not in the list is None ("x-none"). */
	public static LanguageCode fromLid(int lid) {
		for (LanguageCode code : values()) {
			if (code.lid == lid) return code;
		}
		return None;
	}

	public String tag() {
		return tag;
	}
}
