package app.host;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hwpf.usermodel.HeaderStories;

import app.doc.shape.AbstractLayoutNode;
import app.doc.shape.CellProps;
import app.doc.shape.Layer;
import app.doc.shape.LinePathCache;
import app.doc.shape.LayoutContext;
import app.doc.shape.LoopPage;
import app.doc.shape.Page;
import app.doc.shape.PageItem;
import app.doc.shape.PageMetrics;
import app.doc.shape.RequestBatch;
import app.doc.shape.TextBlock;
import app.docx.layout.ItemLocator;
import app.drawing.shape.LineStyle;
import app.graphics.PageCanvas;
import app.office.run.RenderItem;
import app.reader.Layouts;
import app.reader.Position;
import app.reader.ReaderView;
import app.text.style.MeasureContext;
import word.SectionInfo;

/**
 * The example host's page flow for a .doc: the layout rows that DocumentLayoutHelper builds are
 * laid out down the pages of their section (within its margins, in pixels), a row that does not
 * fit going on at the next page's top; table rows put their cells side by side. Each row is added
 * to the document's ItemLocator; each page is a Page over the rows of its Layer (the layer's
 * first and last row index, its place and size), the pages standing one below the other in
 * document coordinates. A page gets the section's header (headerTop from the page's top) and
 * footer (headerBottom from its bottom) from the section's header stories: the first page's own
 * where the section has a title page, else the odd pages' ones.
 */
class DocFlow {
	static final int GAP = 10;

	final ItemLocator locator = new ItemLocator();
	final List<Page> pages = new ArrayList<Page>();
	private final ReaderView view;
	private SectionInfo section;
	private Layer layer;
	private float y;
	private AbstractLayoutNode previous;
	/** The page being laid (columns side by side), its column being filled and that column's edges. */
	private PageItem item;
	private Page columnPage;
	private int columnIndex;
	private float columnLeft, columnRight;
	private final PageMetrics metrics = new PageMetrics();

	DocFlow(ReaderView view) {
		this.view = view;
	}

	/** Starts the section's first page. */
	void startSection(SectionInfo info) {
		section = info;
		newPage(info.titlePage);
	}

	private void newPage() {
		newPage(false);
	}

	private void newPage(boolean titlePage) {
		float top = layer == null ? 0 : layer.top + layer.height + GAP;
		int first = layer == null ? 0 : layer.lastIndex + 1;
		layer = new Layer();
		layer.top = top;
		layer.width = section.pageWidth;
		layer.height = section.pageHeight;
		layer.layerIndex = pages.size();
		layer.readerView = view;
		layer.firstIndex = first;
		layer.lastIndex = first - 1;
		Position position = new Position(pages.size());
		position.setPage(section.pageWidth, section.pageHeight, new RectF(section.marginLeft, section.marginTop,
				section.pageWidth - section.marginRight, section.pageHeight - section.marginBottom));
		metrics.add(position);
		layer.context = new LayoutContext(view, metrics);
		layer.context.pageIndex = pages.size();
		item = new PageItem(view, layer, locator, pages.size(), new RectF(0, top, section.pageWidth, top + section.pageHeight));
		pages.add(item);
		startColumn(0);
		HeaderStories stories = section.headerStories;
		if (stories != null) {
			float left = section.marginLeft;
			float right = section.pageWidth - section.marginRight;
			story(titlePage ? stories.getFirstHeader() : stories.getOddHeader(), new RectF(left, top + section.headerTop, right, top + section.pageHeight), false);
			story(titlePage ? stories.getFirstFooter() : stories.getOddFooter(), new RectF(left, top, right, top + section.pageHeight - section.headerBottom), true);
		}
	}

	/** Lays a header (from the top of bounds) or a footer (up to its bottom) out on the page. */
	private void story(String text, RectF bounds, boolean footer) {
		if (text == null || text.trim().isEmpty()) return;
		MeasureContext measure = new MeasureContext();
		RequestBatch batch = new RequestBatch(view, measure, 0);
		batch.submit(new RenderItem(text.trim()));
		TextBlock block = new TextBlock(measure);
		block.setPage(batch);
		LoopPage row = new LoopPage(block);
		row.layoutChild(layer, new RectF(bounds), null, 0);
		if (footer) {
			bounds.top = bounds.bottom - row.measureAt(layer, 0);
			row.layoutChild(layer, bounds, null, 0);
		}
		place(row, false);
	}

	/**
	 * Starts column index of the page at the top of its text: the section's columns stand side by
	 * side between the margins, of even widths less the spaces between them, or of the widths and
	 * spaces the section gives (twips).
	 */
	private void startColumn(int index) {
		columnIndex = index;
		int count = Math.max(1, section.numColumns);
		float space = Layouts.toPixels(section.columnSpace);
		float even = (section.pageWidth - section.marginLeft - section.marginRight - (count - 1) * space) / count;
		columnLeft = section.marginLeft;
		for (int i = 0; i <= index; i++) {
			boolean given = section.columnWidths != null && i < section.columnWidths.length;
			float width = given ? Layouts.toPixels(section.columnWidths[i]) : even;
			if (i == index) columnRight = columnLeft + width;
			else columnLeft += width + (given && section.columnSpaces != null && i < section.columnSpaces.length ? Layouts.toPixels(section.columnSpaces[i]) : space);
		}
		y = layer.top + section.marginTop;
		columnPage = new Page(view, layer, locator);
		columnPage.setRange(layer.lastIndex + 1, layer.lastIndex);
		item.addPage(columnPage, new RectF(columnLeft, section.marginTop, columnRight, section.pageHeight - section.marginBottom));
	}

	/** Goes on in the page's next column, or at the top of a new page after its last. */
	private void nextColumn() {
		if (columnIndex + 1 < Math.max(1, section.numColumns)) startColumn(columnIndex + 1);
		else newPage();
	}

	private RectF column(float left, float right) {
		return new RectF(left, y, right, layer.top + section.pageHeight - section.marginBottom);
	}

	/** Puts the row on the current page (a row going on from the page before is its first). */
	private void place(AbstractLayoutNode row, boolean added) {
		int index = added ? locator.indexOf(0, null, row) : locator.add(row);
		if (layer.lastIndex < layer.firstIndex) layer.firstIndex = index;
		layer.lastIndex = index;
		if (columnPage.getEndIndex() < columnPage.getStartIndex()) columnPage.setRange(index, index);
		else columnPage.setRange(columnPage.getStartIndex(), index);
		item.setRange(layer.firstIndex, layer.lastIndex);
	}

	/** Lays a row out, continuing it on new pages (one level for each) while it does not fit. */
	void add(AbstractLayoutNode row) {
		for (int level = 0; ; level++) {
			boolean complete = row.layoutChild(layer, column(columnLeft, columnRight), previous, level);
			place(row, level > 0);
			y += row.measureAt(layer, level);
			if (complete) break;
			nextColumn();
		}
		previous = row;
	}

	/**
	 * Lays out a table row: each cell's rows in an equal share of the width; the row is as tall as
	 * its tallest cell, and each cell's borders (props) are lines of the page's layer.
	 */
	void addCells(List<List<AbstractLayoutNode>> cells, List<CellProps> props) {
		if (cells.isEmpty()) return;
		float width = (columnRight - columnLeft) / cells.size();
		float bottom = y;
		for (int i = 0; i < cells.size(); i++) {
			float left = columnLeft + i * width;
			RectF rect = column(left, left + width);
			AbstractLayoutNode before = null;
			for (AbstractLayoutNode row : cells.get(i)) {
				row.layoutChild(layer, new RectF(rect), before, 0);
				rect.top += row.measureAt(layer, 0);
				place(row, false);
				before = row;
			}
			bottom = Math.max(bottom, rect.top);
		}
		for (int i = 0; i < cells.size(); i++) {
			float left = columnLeft + i * width, right = left + width;
			CellProps cell = props.get(i);
			border(cell.topBorder, left, y, right, y);
			border(cell.bottomBorder, left, bottom, right, bottom);
			border(cell.leftBorder, left, y, left, bottom);
			border(cell.rightBorder, right, y, right, bottom);
		}
		y = bottom;
	}

	private void border(LineStyle style, float x0, float y0, float x1, float y1) {
		if (style == null) return;
		LinePathCache line = new LinePathCache(style);
		line.addLine(x0, y0, x1, y1, layer.layerIndex);
		layer.borders.add(line);
	}

	/** Draws a page (white, its rows at their places, the cells' borders) at the page's pixel size. */
	static Bitmap draw(Page page) {
		Layer layer = page.getPageView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) layer.width), Math.max(1, (int) layer.height), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFFFFFFF);
		PageCanvas canvas = new PageCanvas(bitmap);
		canvas.translate(-layer.left, -layer.top);
		for (int i = page.getStartIndex(); i <= page.getEndIndex(); i++) {
			page.getNode(i).draw(canvas);
		}
		for (LinePathCache line : layer.borders) line.drawSegments(canvas, line.from, line.to, layer.layerIndex);
		return bitmap;
	}
}
