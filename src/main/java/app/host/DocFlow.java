package app.host;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import app.doc.shape.AbstractLayoutNode;
import app.doc.shape.Layer;
import app.graphics.PageCanvas;
import word.SectionInfo;

/**
 * The example host's page flow for a .doc: the layout rows that DocumentLayoutHelper builds are
 * laid out down the pages of their section (within its margins, in pixels), a row that does not
 * fit going on at the next page's top; table rows put their cells side by side. Pages stand one
 * below the other in document coordinates, each page a Layer.
 */
class DocFlow {
	static final int GAP = 10;

	static class Page {
		SectionInfo info;
		final Layer layer = new Layer();
		final List<AbstractLayoutNode> rows = new ArrayList<AbstractLayoutNode>();
	}

	final List<Page> pages = new ArrayList<Page>();
	private SectionInfo section;
	private Page page;
	private float y;
	private AbstractLayoutNode previous;

	/** Starts the section's first page. */
	void startSection(SectionInfo info) {
		section = info;
		newPage();
	}

	private void newPage() {
		float top = page == null ? 0 : page.layer.top + page.layer.height + GAP;
		page = new Page();
		page.info = section;
		page.layer.top = top;
		page.layer.width = section.pageWidth;
		page.layer.height = section.pageHeight;
		pages.add(page);
		y = top + section.marginTop;
	}

	private RectF column(float left, float right) {
		return new RectF(left, y, right, page.layer.top + section.pageHeight - section.marginBottom);
	}

	/** Lays a row out, continuing it on new pages (one level for each) while it does not fit. */
	void add(AbstractLayoutNode row) {
		for (int level = 0; ; level++) {
			boolean complete = row.layoutChild(page.layer, column(section.marginLeft, section.pageWidth - section.marginRight), previous, level);
			page.rows.add(row);
			y += row.measureAt(page.layer, level);
			if (complete) break;
			newPage();
		}
		previous = row;
	}

	/** Lays out a table row: each cell's rows in an equal share of the width; the row is as tall as its tallest cell. */
	void addCells(List<List<AbstractLayoutNode>> cells) {
		if (cells.isEmpty()) return;
		float width = (section.pageWidth - section.marginLeft - section.marginRight) / (float) cells.size();
		float bottom = y;
		for (int i = 0; i < cells.size(); i++) {
			float left = section.marginLeft + i * width;
			RectF rect = column(left, left + width);
			AbstractLayoutNode before = null;
			for (AbstractLayoutNode row : cells.get(i)) {
				row.layoutChild(page.layer, new RectF(rect), before, 0);
				rect.top += row.measureAt(page.layer, 0);
				page.rows.add(row);
				before = row;
			}
			bottom = Math.max(bottom, rect.top);
		}
		y = bottom;
	}

	/** Draws a page (white, its rows at their places) at the page's pixel size. */
	static Bitmap draw(Page page) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, page.info.pageWidth), Math.max(1, page.info.pageHeight), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFFFFFFF);
		PageCanvas canvas = new PageCanvas(bitmap);
		canvas.translate(-page.layer.left, -page.layer.top);
		for (AbstractLayoutNode row : page.rows) {
			row.draw(canvas);
		}
		return bitmap;
	}
}
