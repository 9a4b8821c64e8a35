package app.document.reader.docx;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.FileInformationBlock;
import org.apache.poi.util.LittleEndian;

/**
 * The document properties (Dop) of a .doc as settings.xml needs them: what POI's
 * DocumentProperties reads (as far as Dop97, copts80 included), and the Word 2000 to 2003 parts
 * that it does not: the compatibility options (copts), the drawing grid, typography, the
 * background-shape and system-font flags and the style pane filter, read from the table stream.
 */
public class DocumentProperties {
	/** Where the copts of a Dop2000 start. */
	private static final int COPTS = 508;
	private final org.apache.poi.hwpf.model.DocumentProperties dop;
	private final byte[] data;
	/** The style pane format filter (Dop2002 grfFmtFilter), 0 when the Dop has none. */
	public int grfFmtFilter;

	public DocumentProperties(HWPFDocument document) {
		dop = document.getDocProperties();
		FileInformationBlock fib = document.getFileInformationBlock();
		byte[] table = document.getTableStream();
		int length = Math.max(0, Math.min(fib.getLcbDop(), table.length - fib.getFcDop()));
		data = new byte[length];
		System.arraycopy(table, fib.getFcDop(), data, 0, length);
		if (data.length >= 556) grfFmtFilter = LittleEndian.getUShort(data, 554);
	}

	/** Bit bit of the Dop byte at offset; false where the Dop is shorter. */
	private boolean bit(int offset, int bit) {
		return offset < data.length && (data[offset] & (1 << bit)) != 0;
	}

	public int getWScaleSaved() { return dop.getWScaleSaved(); }
	public int getZkSaved() { return dop.getZkSaved(); }
	public int getDxaTab() { return dop.getDxaTab(); }
	public int getNFtn() { return dop.getNFtn(); }
	public int getRncFtn() { return dop.getRncFtn(); }
	public int getFpc() { return dop.getFpc(); }
	public boolean isFGramAllClean() { return dop.isFGramAllClean(); }
	public boolean isFMirrorMargins() { return dop.isFMirrorMargins(); }
	public boolean isFFacingPages() { return dop.isFFacingPages(); }
	public boolean isFConvMailMergeEsc() { return dop.isFConvMailMergeEsc(); }
	public boolean isFMWSmallCaps() { return dop.isFMWSmallCaps(); }
	public boolean isFNoColumnBalance() { return dop.isFNoColumnBalance(); }
	public boolean isFNoLeading() { return dop.isFNoLeading(); }
	public boolean isFNoSpaceRaiseLower() { return dop.isFNoSpaceRaiseLower(); }
	public boolean isFNoTabForInd() { return dop.isFNoTabForInd(); }
	public boolean isFPrintBodyBeforeHdr() { return dop.isFPrintBodyBeforeHdr(); }
	public boolean isFMapPrintTextColor() { return dop.isFMapPrintTextColor(); }
	public boolean isFShowBreaksInFrames() { return dop.isFShowBreaksInFrames(); }
	public boolean isFTruncDxaExpand() { return dop.isFTruncDxaExpand(); }
	public boolean isFSupressSpdfAfterPageBreak() { return dop.isFSupressSpdfAfterPageBreak(); }
	public boolean isFSupressTopSpacing() { return dop.isFSupressTopSpacing(); }
	public boolean isFSwapBordersFacingPgs() { return dop.isFSwapBordersFacingPgs(); }
	public boolean isFWrapTrailSpaces() { return dop.isFWrapTrailSpaces(); }
	public boolean isFLeaveBackslashAlone() { return (dop.getDocinfo4() & (1 << 12)) != 0; }
	public boolean isfExpShRtn() { return (dop.getDocinfo4() & (1 << 13)) != 0; }
	public boolean isFDntULTrlSpc() { return (dop.getDocinfo4() & (1 << 14)) != 0; }
	public boolean isFDntBlnSbDbWid() { return (dop.getDocinfo4() & (1 << 15)) != 0; }
	public boolean isFMakeSpaceForUL() { return (dop.getDocinfo4() & (1 << 20)) != 0; }
	public boolean isFsubonsize() { return (dop.getDocinfo4() & (1 << 24)) != 0; }
	public boolean isFlinewraplikeword6() { return (dop.getDocinfo4() & (1 << 25)) != 0; }
	public boolean isFwpspace() { return (dop.getDocinfo4() & (1 << 29)) != 0; }
	public boolean isFwpjust() { return (dop.getDocinfo4() & (1 << 30)) != 0; }
	public boolean isFprintmet() { return (dop.getDocinfo4() & (1 << 31)) != 0; }
	public boolean isFsplayoutlikeww8() { return bit(COPTS + 4, 0); }
	public boolean isFftnlayoutlikeww8() { return bit(COPTS + 4, 1); }
	public boolean isFdontusehtmlparagraphautospacing() { return bit(COPTS + 4, 2); }
	public boolean isFDontAdjustLineHeightInTable() { return bit(COPTS + 4, 3); }
	public boolean isFforgetlasttabalign() { return bit(COPTS + 4, 4); }
	public boolean isFuseautospaceforfullwidthalpha() { return bit(COPTS + 4, 5); }
	public boolean isFaligntablesrowbyrow() { return bit(COPTS + 4, 6); }
	public boolean isFlayoutrawtablewidth() { return bit(COPTS + 4, 7); }
	public boolean isFlayouttablerowsapart() { return bit(COPTS + 5, 0); }
	public boolean isFuserword97linebreakingrules() { return bit(COPTS + 5, 1); }
	public boolean isFdontbreakwrappedtables() { return bit(COPTS + 5, 2); }
	public boolean isFdontsnaptogridincell() { return bit(COPTS + 5, 3); }
	public boolean isFdontallowfieldendselect() { return bit(COPTS + 5, 4); }
	public boolean isFapplybreakingrules() { return bit(COPTS + 5, 5); }
	public boolean isFdontwraptextwithpunct() { return bit(COPTS + 5, 6); }
	public boolean isFdontuseasianbreakrules() { return bit(COPTS + 5, 7); }
	public boolean isFuseword2002tablestylerules() { return bit(COPTS + 6, 0); }
	public boolean isFgrowautofit() { return bit(COPTS + 6, 1); }
	public boolean isFusenormalstyleforlist() { return bit(COPTS + 6, 2); }
	public boolean isFdontuseindentasnumberingtabstop() { return bit(COPTS + 6, 3); }
	public boolean isFfelinebreak11() { return bit(COPTS + 6, 4); }
	public boolean isFallowspaceofsamestyleintable() { return bit(COPTS + 6, 5); }
	public boolean isFww11indentrules() { return bit(COPTS + 6, 6); }
	public boolean isFdontautofitconstrainedtables() { return bit(COPTS + 6, 7); }
	public boolean isFautofitlikeww11() { return bit(COPTS + 7, 0); }
	public boolean isFhangulwidthlikeww11() { return bit(COPTS + 7, 2); }
	public boolean isFsplitpgbreakandparamark() { return bit(COPTS + 7, 3); }
	public boolean isFdontvertaligncellwithsp() { return bit(COPTS + 7, 4); }
	public boolean isFdontbreakconstrainedforcedtables() { return bit(COPTS + 7, 5); }
	public boolean isFdontvertalignintxbx() { return bit(COPTS + 7, 6); }
	public boolean isFword11kerningpairs() { return bit(COPTS + 7, 7); }
	/** Dop2003 fDispBkSpSaved: the background shape is shown. */
	public boolean isFdispbkspsaved() { return bit(598, 7); }
	/** Dop2002 fDoNotEmbedSystemFont. */
	public boolean isFdonotembedsystemfont() { return bit(548, 0); }
	/** The Dop holds the typography options (Dop97 and later). */
	public boolean isDoptypography() { return data.length >= 400; }
	/** DopTypography.fKerningPunct. */
	public boolean isFKerningPunct() { return bit(90, 0); }
	/** The Dop holds the drawing grid (Dop97 and later). */
	public boolean isDoGrid() { return data.length >= 410; }
	/** DoGrid.dxGridDisplay: every how many grid lines one is shown across. */
	public int getdDxGridDisplay() { return isDoGrid() ? data[409] & 0x7F : 0; }
	/** DoGrid.dyGridDisplay: every how many grid lines one is shown down. */
	public int getDyGridDisplay() { return isDoGrid() ? data[408] & 0x7F : 0; }
	/** DoGrid.fFollowMargins: the grid starts at the margins. */
	public boolean isFFollowMargins() { return bit(409, 7); }
}
