package org.apache.poi.hslf.model;

import com.quaviza.pptxreader.txtext.TxTextBody;

import org.apache.poi.ddf.EscherContainerRecord;

import app.document.util.AndroidHost;

/** A slide, master or notes page of a legacy presentation: its slide show, colour scheme and shapes. */
public class Sheet {
	/** The colour scheme of the default design: background, text, shadow, title, fill, accents. */
	private static final int[] DEFAULT_SCHEME = {
			0xFFFFFF, 0x000000, 0x808080, 0x000000, 0xBBE0E3, 0x333399, 0x009999, 0x99CC00};

	private final SlideShow slideShow;
	/** Eight RGB colours, indexed by the scheme index of a colour property. */
	public int[] colorScheme = DEFAULT_SCHEME.clone();

	public Sheet(SlideShow slideShow) {
		this.slideShow = slideShow;
	}

	public SlideShow getSlideShow() {
		return slideShow;
	}

	/**
	 * The drawing shape of a shape container on this sheet: an AutoShape (auto shapes, text boxes,
	 * lines and pictures alike) completed from the sheet, with its text, if any.
	 */
	public AutoShape createShape(AndroidHost host, EscherContainerRecord container, TxTextBody text) {
		// Every container becomes an AutoShape with no parent shape.
		AutoShape shape = new AutoShape(host, container, null);
		shape.setSheet(this);
		// Without text the run is null, so drawText draws nothing.
		shape._txtrun = text == null ? null : new TextRun(text);
		return shape;
	}

	static int schemeColor(Sheet sheet, int index) {
		int[] scheme = sheet == null ? DEFAULT_SCHEME : sheet.colorScheme;
		// A null sheet uses the default scheme. Indices past the scheme's length give black (0).
		return index < scheme.length ? scheme[index] : 0;
	}
}
