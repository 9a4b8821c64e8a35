package app.document.reader.docx.mapping;

/**
 * The built-in styles of Word by their sti (style identifier) in a .doc style sheet; a style with
 * sti 4094 is a user style.
 */
public enum StandardStyle {
	Normal(0),
	heading1(1),
	heading2(2),
	heading3(3),
	heading4(4),
	heading5(5),
	heading6(6),
	heading7(7),
	heading8(8),
	heading9(9),
	index1(10),
	index2(11),
	index3(12),
	index4(13),
	index5(14),
	index6(15),
	index7(16),
	index8(17),
	index9(18),
	toc1(19),
	toc2(20),
	toc3(21),
	toc4(22),
	toc5(23),
	toc6(24),
	toc7(25),
	toc8(26),
	toc9(27),
	NormalIndent(28),
	footnoteText(29),
	annotationText(30),
	header(31),
	footer(32),
	indexHeading(33),
	caption(34),
	tableOfFigures(35),
	envelopeAddress(36),
	envelopeReturn(37),
	footnoteReference(38),
	annotationReference(39),
	lineNumber(40),
	pageNumber(41),
	endnoteReference(42),
	endnoteText(43),
	tableOfAuthorities(44),
	macro(45),
	toaHeading(46),
	List(47),
	ListBullet(48),
	ListNumber(49),
	List2(50),
	List3(51),
	List4(52),
	List5(53),
	ListBullet2(54),
	ListBullet3(55),
	ListBullet4(56),
	ListBullet5(57),
	ListNumber2(58),
	ListNumber3(59),
	ListNumber4(60),
	ListNumber5(61),
	Title(62),
	Closing(63),
	Signature(64),
	DefaultParagraphFont(65),
	BodyText(66),
	BodyTextIndent(67),
	ListContinue(68),
	ListContinue2(69),
	ListContinue3(70),
	ListContinue4(71),
	ListContinue5(72),
	MessageHeader(73),
	Subtitle(74),
	Salutation(75),
	Date(76),
	BodyTextFirstIndent(77),
	BodyTextFirstIndent2(78),
	NoteHeading(79),
	BodyText2(80),
	BodyText3(81),
	BodyTextIndent2(82),
	BodyTextIndent3(83),
	BlockText(84),
	Hyperlink(85),
	FollowedHyperlink(86),
	Strong(87),
	Emphasis(88),
	DocumentMap(89),
	PlainText(90),
	User(4094);

	private final int sti;

	StandardStyle(int sti) {
		this.sti = sti;
	}

	/** The built-in style of an sti, User for 4094, null for an sti not listed here. */
	public static StandardStyle fromSti(int sti) {
		for (StandardStyle style : values()) {
			if (style.sti == sti) return style;
		}
		return null;
	}
}
