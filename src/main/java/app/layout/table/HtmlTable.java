/*
 * Collects a table's column widths, row heights, hidden rows and columns, and cells, and
 * serializes them as JSON for a renderer. Cells go either into a flat list (appendCell, read by
 * toLayoutJson) or into a row-then-column TreeMap grid (putCell, placeCell, putDefaultCell), which
 * toGridJson, toHtmlJson and toHtmlRowsJson walk in ascending key order. Before writing each grid
 * row, distributeSpans pads it to colCount columns and records how much empty width lies beside
 * each cell with content. Cell2 then uses that width to let text spill into neighbouring empty
 * columns. The widths come from setColWidths, with 72 as the default, so colCount and the widths
 * must be set before the grid is serialized.
 */
package app.layout.table;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map.Entry;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class HtmlTable
{
	public class Column
	{
		
		private float width;
		private int span;

		public Column(float width, int span)
		{
			this.width = width;
			this.span = span;
		}
	}
	
	public class ColumnList
	{
		/**
		 * Stays null until the first accepted column, which is why the readers return null for an
		 * empty list.
		 */
		private List<Column> widths;

		/**
		 * Returns null rather than an empty array when no column was accepted; a column whose put
		 * throws is printed and left out.
		 */
		private JSONArray toJsonArray()
		{
			if (widths == null || widths.isEmpty())
				return null;
			JSONArray jsonary = new JSONArray();
			for (Column col:widths)
			{
				JSONObject jsonobj = new JSONObject();
				try
				{
					jsonobj.put("width", col.width);
					jsonobj.put("span", col.span);
					jsonary.put(jsonobj);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			return jsonary;
		}

		private boolean appendColumn(float width, int span)
		{
			// A width of zero is accepted, but a negative width or a span under 1 is rejected and
			// the list is left unchanged.
			if (width < 0 || span <= 0) {
				return false;
			}
			
			if (widths == null)
				widths = new ArrayList<Column>();
			widths.add(new Column(width, span));
			return true;
		}

		/**
		 * Expands spans into one entry per 1-based column number; e.g. (50, span 2) then (80, span
		 * 1) give {1=50, 2=50, 3=80}.
		 */
		public HashMap<Integer, Float> toWidthMap()
		{
			if (widths == null || widths.isEmpty())
				return null;
			
			HashMap<Integer, Float> widthmap = new HashMap<>();
			int colcount = 1;
			for (Column width:widths)
			{
				for (int i = 0; i < width.span; i ++) {
					widthmap.put(colcount, width.width);
					colcount++;
				}
			}
			return widthmap;
		}
		
	}
	
	public class Cell2
	{
		public int row;
		public int col;
		public int rowSpan;
		public int colSpan;
		public String cssClass;
		public int maxColSpan;
		
		public String overflow; // null, auto or visible
		public boolean visible;
		
		public Align align;
		/**
		 * Total width of the empty columns between the previous cell with content and this one,
		 * set by distributeSpans.
		 */
		public float leftBlank;
		/**
		 * Width of the empty columns to the right, up to the next cell with content, added up by
		 * distributeSpans.
		 */
		public float rightBlank;
		/**
		 * mergedRow and mergedCol are written as td attributes only when they are positive.
		 */
		public int mergedRow;
		public int mergedCol;
		public String href;
		
		public Cell2()
		{
			row = 0;
			col = 0;
			rowSpan = 1;
			colSpan = 1;
			maxColSpan = 1;
			visible = true;
			align = Align.LEFT;
			leftBlank = 0;
			rightBlank = 0;
			mergedRow = 0;
			mergedCol = 0;
		}

		// the two strings are accepted but not stored
		public Cell2(int row, int col, int rowSpan, int colSpan, String background, String alignName)
		{
			this();
			this.row = row;
			this.col = col;
			this.rowSpan = rowSpan;
			this.colSpan = colSpan;
		}

		/**
		 * Leaves out defaults: spans and maxcolspan appear only above 1, and content, align,
		 * overflow, blanks and maxwidth appear only for a cell with runs.
		 */
		private JSONObject toJson() throws JSONException
		{
			JSONObject jsonobj = new JSONObject();
			if (rowSpan > 1)
				jsonobj.put("rowspan", rowSpan);
			if (colSpan > 1)
				jsonobj.put("colspan", colSpan);
			if (cssClass != null && !cssClass.isEmpty())
				jsonobj.put("cssclass", cssClass);
			if (!hasNoContent())
			{
				// A WRAP cell never reports overflow and gets no align key, so its maxwidth stays
				// the plain column width.
				if (overflow != null && align != Align.WRAP)
					jsonobj.put("overflow", overflow);
				if (leftBlank > 0) {
					jsonobj.put("leftblank", leftBlank);
				}
				if (rightBlank > 0) {
					jsonobj.put("rightblank", rightBlank);
				}
				
				// maxwidth is the column width plus the empty width on the side the text spills
				// toward, minus 1; RIGHT uses leftBlank, and the others use rightBlank. E.g. width
				// 72, LEFT and rightBlank 144 give 215.
				float oldWidth = columnWidth(col);
				if (align == Align.LEFT)
				{
					jsonobj.put("align", "left");
					oldWidth += rightBlank - 1;
				}
				else if (align == Align.RIGHT)
				{
					jsonobj.put("align", "right");
					oldWidth += leftBlank - 1;
				}
				else if (align == Align.CENTER)
				{
					jsonobj.put("align", "center");
					oldWidth += rightBlank - 1;
				}
				
				jsonobj.put("maxwidth", oldWidth);
				JSONArray contary = new JSONArray();
				// Each run becomes an object holding only its non-null text and style, so a run
				// with both null gives {}.
				for (TextRun r:runs)
				{
					JSONObject robj = new JSONObject();
					if (r.text != null)
						robj.put("text", r.text);
					if (r.style != null) {
						robj.put("style", r.style);
					}
					contary.put(robj);
				}
				jsonobj.put("content", contary);
			}
			
			if (maxColSpan > 1) {
				jsonobj.put("maxcolspan", maxColSpan);
			}
			return jsonobj;
		}
		
		public class TextRun
		{
			String text;
			String style;
		}
		
		/**
		 * Null until the first addRun; hasNoContent treats null and empty the same way.
		 */
		public List<TextRun> runs;
		
		public void addRun(String text, String style)
		{
			TextRun run = new TextRun();
			run.text = text;
			run.style = style;
			
			if (runs == null)
				runs = new ArrayList<>();
			
			runs.add(run);
		}

		boolean hasNoContent()
		{
			return runs == null || runs.isEmpty();
		}
		
		Element toElement(Document doc)
		{
			Element cell = doc.createElement("td");
			if (rowSpan > 1)
				cell.setAttribute("rowspan", String.valueOf(rowSpan));
			if (colSpan > 1)
				cell.setAttribute("colspan", String.valueOf(colSpan));
			if (mergedRow > 0)
				cell.setAttribute("mergedrow", String.valueOf(mergedRow));
			if (mergedCol > 0)
				cell.setAttribute("mergedcol", String.valueOf(mergedCol));
			if (cssClass != null && !cssClass.isEmpty())
				cell.setAttribute("class", cssClass);
			
			Element parent = null;
			Element link = null;
			boolean singleLine = true;
			if (!hasNoContent())
			{
				// An overflow of "auto" and a WRAP alignment both skip the overflow style, so the
				// runs go straight into the td.
				if (overflow != null && !overflow.equalsIgnoreCase("auto") && align != Align.WRAP)
				{
					cell.setAttribute("style", "overflow:" + overflow);
					
					// calculate max width for this cell
					float oldWidth = columnWidth(col);
					// Same width rule as toJson. With a blank of 1 or less the result is not wider
					// than the column; e.g. width 72 and rightBlank 0 give 71, so no wrapper is
					// made.
					float cellmaxwidth = oldWidth;
					if (align == Align.LEFT)
					{
						cellmaxwidth += rightBlank - 1;
					}
					else if (align == Align.RIGHT)
					{
						cellmaxwidth += leftBlank - 1;
					}
					else if (align == Align.CENTER)
					{
						cellmaxwidth += rightBlank - 1;
					}
										
					// Only when neighbouring empty columns add width do the runs get an
					// inline-block span capped at that width. Each font inside it is set to
					// nowrap, so the text runs across the span instead of wrapping.
					if (cellmaxwidth > oldWidth) {
						parent = doc.createElement("span");
						parent.setAttribute("style", "overflow:auto;display:inline-block;max-width:" + cellmaxwidth + "px");
						cell.appendChild(parent);
						singleLine = false;
					} else {
						singleLine = true;
						parent = cell;
					}
				} 
				else
					parent = cell;
				
				// With an href, the font of every run goes inside one a element instead of
				// directly into the parent.
				if (href != null) {
					link = doc.createElement("a");
					link.setAttribute("href", href);
					parent.appendChild(link);
				}
				
				for (TextRun r:runs)
				{
					Element font = doc.createElement("font");
				
					if (r.text != null) {
						// Each newline becomes a br between text nodes; split drops trailing empty
						// pieces, so "a\n" yields only "a" and no br.
						String[] lines = r.text.split("\n");
						for (int i = 0; i < lines.length; i++) // interpret \n
						{
							Text text = doc.createTextNode(lines[i]);
							font.appendChild(text);
							
							if (i != lines.length - 1) {
								Element br = doc.createElement("br");
								font.appendChild(br);
							}
						}						
					}
					
					if (r.style != null) {
						if (singleLine == false)
							font.setAttribute("style", r.style + ";" + "white-space: nowrap;");
						else
							font.setAttribute("style", r.style);
					} else
					{
						if (singleLine == false)
							font.setAttribute("style", "white-space: nowrap");
					}
					
					if (link != null) {
						link.appendChild(font);
					} else {
						parent.appendChild(font);					
					}
					
				}
			}
			
			return cell;
		}

		
	}
	
	enum Align
	{
		LEFT, RIGHT, CENTER, WRAP
	}
	
	
	
	/**
	 * Columns declared through addColumn, read only by getColumnWidths and toMetaJson; cell width
	 * lookups use colWidths instead.
	 */
	private ColumnList columns = null;
	private HashSet<Integer> hiddenCols = null;
	private float rowHeight = 0;
	private int rowCount = 0;
	private ArrayList<Cell2> cells = null;
	private HashMap<Integer, Float> rowHeights = null;
	/**
	 * A list, so hiding the same row twice records it twice.
	 */
	private ArrayList<Integer> hiddenRows = null;
	/**
	 * Number of columns that distributeSpans pads each grid row to; at 0, no padding and no blank
	 * widths are computed.
	 */
	private int colCount = 0;
	/**
	 * The caller's map is held by reference and used for all overflow width calculations.
	 */
	private HashMap<Integer, Float> colWidths = null;
	
	/**
	 * Falls back to 72 when there is no map or no entry for col.
	 */
	private float columnWidth(int col)
	{
		float width = 72;
		if (colWidths != null && colWidths.containsKey(col)) {
			width = colWidths.get(col);
		}
		return width;
	}
	
	public void setRowHeight(int row, float height)
	{
		if (rowHeights == null)
		{
			rowHeights = new HashMap<>();
		}
		rowHeights.put(row, height);
	}
	
	public boolean addColumn(float width, int span)
	{
		if (columns == null)
		{
			columns = new ColumnList();
		}
		// Returns false when the column is rejected, though the holder list object is still
		// created.
		return columns.appendColumn(width, span);
	}
	
	public HashMap<Integer, Float> getColumnWidths()
	{
		if (columns == null)
			return null;
		
		return columns.toWidthMap();
	}
	
	public void setDefaultRowHeight(float height)
	{
		rowHeight = height;
	}
	
	public void setHiddenCols(HashSet<Integer> columns)
	{
		// The caller's set is kept as it is, so later changes to it show in isColHidden and
		// toMetaJson.
		this.hiddenCols = columns;
	}
	
	public void setColWidths(HashMap<Integer, Float> widths)
	{
		this.colWidths = widths;
	}
	
	public float rowHeightSum(int startRow, int endRow)
	{
		float sum = 0;
		
		// Sums rows startRow through endRow-1, each from rowHeights or the default; e.g. default
		// 20 and row 2 at 30 give rowHeightSum(1, 4) = 70. If endRow <= startRow, the result is 0.
		for (int i = startRow; i < endRow; i++) {
			if (rowHeights == null) {
				sum += rowHeight;
			} else {
				Float height = rowHeights.get(i);
				if (height != null) {
					sum += height;
				} else {
					sum += rowHeight;
				}
				
			}
		}
		
		return sum;
	}
	
	public boolean isColHidden(int col)
	{
		if (hiddenCols != null && hiddenCols.contains(col)) {
			return true;
		}
		return false;
	}
	
	public void setColCount(int count)
	{
		this.colCount = count;
	}
	
	public void setRowCount(int count)
	{
		rowCount = count;
	}
	
	public void hideRow(int rowid)
	{
		if (hiddenRows == null) {
			hiddenRows = new ArrayList<>();
		}
		hiddenRows.add(rowid);
	}
	
	// store cells without span processing
	public void appendCell(int row, int col, int rowspan, int colspan, String backgroundColor, String align)
	{
		// The cell lands only in the flat list that toLayoutJson reads, never in the grid.
		if (cells == null) {
			cells = new ArrayList<>();
		}
		
		Cell2 cell = new Cell2(row, col, rowspan, colspan, backgroundColor, align);
		
		cells.add(cell);
	}
	
	/**
	 * Any cell already at the same row and column is replaced.
	 */
	public void putCell(int row, int col, int rowspan, int colspan, String background, String align )
	{
		if (grid == null) {
			grid = new TreeMap<>();
		}
		
		TreeMap<Integer, Cell2> rows = null; 
		if (grid.containsKey(row)) {
			rows = grid.get(row);
		} else {
			rows = new TreeMap<>();
			grid.put(row, rows);
		}
		Cell2 cell = new Cell2(row, col, rowspan, colspan, background, align);
		rows.put(col, cell);
	}
	
	/**
	 * The cell is keyed by its row and col at the time of the call, and the object itself is
	 * stored, so later changes to its runs show in the output.
	 */
	public void placeCell(Cell2 cell)
	{
		if (grid == null) {
			grid = new TreeMap<>();
		}
		
		TreeMap<Integer, Cell2> rows = null; 
		if (grid.containsKey(cell.row)) {
			rows = grid.get(cell.row);
		} else {
			rows = new TreeMap<>();
			grid.put(cell.row, rows);
		}
				
		rows.put(cell.col, cell);
	}
	
	/**
	 * Puts an empty one-by-one cell at column 1, replacing any cell there; distributeSpans fills
	 * the row's other columns later.
	 */
	public void putDefaultCell(int row)
	{
		putCell(row, 1, 1, 1, "", "");
	}

	/**
	 * Each key ("data", "rowheight", "hiddenrow") appears only when its source exists; rowheight
	 * pairs follow HashMap order. A JSONException stops the filling but keeps the keys already
	 * written.
	 */
	public JSONObject toLayoutJson()
	{
		JSONObject jsonobj = new JSONObject();
		try
		{
			if (cells != null) {
				JSONArray data = new JSONArray();
				for (Cell2 cell:cells)
				{				
					data.put(cell.toJson());
				}
				jsonobj.put("data", data);
			}
			
			
			if (rowHeights != null)
			{
				JSONArray rowHeightAry = new JSONArray();
				for (Entry<Integer, Float> entry:rowHeights.entrySet()) 
				{
					JSONObject rowObj = new JSONObject();
					rowObj.put("rowid", entry.getKey());
					rowObj.put("height", entry.getValue());					
					rowHeightAry.put(rowObj);
				}
				jsonobj.put("rowheight", rowHeightAry);
			}
			
			if (hiddenRows != null)
			{
				JSONArray hiddenRowAry = new JSONArray();
				for (int id:hiddenRows)
				{
					hiddenRowAry.put(id);
				}
				jsonobj.put("hiddenrow", hiddenRowAry);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jsonobj;
	}
	
	/**
	 * Row number to column number to cell; the TreeMaps keep the output in ascending row and
	 * column order.
	 */
	TreeMap<Integer, TreeMap<Integer, Cell2>> grid = null;
	
	
	/**
	 * While this is true, as it starts out, toGridJson hands off to toHtmlJson.
	 */
	private boolean htmlMode = true;

	public JSONObject toGridJson()
	{
		if (htmlMode)
		{
			return toHtmlJson();
		}
		
		JSONObject jsonobj = new JSONObject();
		if (grid != null) 
		{
			JSONArray data = null;
			try
			{
				data = new JSONArray();
				
				for (Entry<Integer, TreeMap<Integer, Cell2>> rowEntry:grid.entrySet()) 
				{
					JSONObject row = new JSONObject();					
					TreeMap<Integer, Cell2> cols = rowEntry.getValue();
					
					// Filler cells are added to the stored row, so the grid keeps them after the
					// first serialization.
					distributeSpans(cols);
					
					JSONArray coldata = new JSONArray();
					for (Entry<Integer, Cell2> cellEntry : cols.entrySet()) 
					{
						Cell2 cell = cellEntry.getValue();
						// Cells covered by a colspan are left out.
						if (cell.visible) {
							coldata.put(cell.toJson());
						}
					}
					
					int rowid = rowEntry.getKey();
					
					row.put("rowid", rowid);
					row.put("rowdata", coldata);
					if (rowHeights != null && rowHeights.containsKey(rowid)) {
						row.put("height",rowHeights.get(rowid).floatValue());
					}
					
					data.put(row);
				}
				jsonobj.put("data", data);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}	
			
		}
		return jsonobj;
	}

	/**
	 * Fills every gap from 1 to colCount with an empty cell (a hidden one where a colspan covers
	 * it), so the row map is mutated and later serializations see those cells too.
	 */
	private void distributeSpans(TreeMap<Integer, Cell2> cols)
	{
		// last is the previous column's cell, lastNonEmpty is the latest cell with content and
		// collects rightBlank, totalWidth is the empty width since that cell, and spanEnd is the
		// last column covered by a visible colspan.
		Cell2 last = null;
		int lastEmptyCount = 0;
		float totalWidth = 0;		
		Cell2 lastNonEmpty = null;
		int spanEnd = 0;
		// Runs on each serialization; leftBlank and rightBlank are recomputed for each non-empty
		// cell, so calling it twice on the same row gives the same blank widths.
		for (int i = 1; i <= colCount; i++) {
			Cell2 cell = null;
			if (cols.containsKey(i) == false) {
				cell = new Cell2();
				// a column that an earlier cell's colspan covers gets no <td> of its own
				cell.visible = i > spanEnd;
				cols.put(i, cell);					
			} else {
				cell = cols.get(i);
			}
			// E.g. a visible cell at column 2 with colspan 3 sets spanEnd to 4, so the filler
			// cells made at 3 and 4 are hidden; cells that already exist there stay visible.
			if (cell.visible && cell.colSpan > 1) {
				spanEnd = i + cell.colSpan - 1;
			}
			
			// lastEmptyCount is non-zero only when the previous cell had content, so the cell
			// right after content starts as "auto".
			if (lastEmptyCount != 0) {
				cell.overflow = "auto";				
				lastEmptyCount = 0;
			}
			
			// An empty column, hidden or not, adds its width both to the gap before the next cell
			// with content and to the rightBlank of the last cell with content. It also lets the
			// previous cell overflow into it.
			if (cell.hasNoContent())
			{
				float oldWidth = columnWidth(i);
				totalWidth += oldWidth;
				if (lastNonEmpty != null)
					lastNonEmpty.rightBlank += oldWidth;
				if (last != null)
				{
					last.overflow = "visible"; // if cell is empty allow content from previous cell overflow it. 
				}
			} else {
				// A cell with content stops the previous cell from overflowing into it.
				if (last != null) {
					last.overflow = "auto";
				}
				lastEmptyCount++;
			}
									
			// E.g. with colCount 4, widths of 72 and content only at column 1, that cell ends with
			// leftBlank 0, rightBlank 216 and overflow "visible", so as LEFT it gets maxwidth 287.
			if (!cell.hasNoContent())
			{
				cell.leftBlank = totalWidth;	
				cell.rightBlank = 0;
				totalWidth = 0;
				lastNonEmpty = cell;
			}
			last = cell;
		}
	}

	/**
	 * All rows are built in one DOM document. Each tr holds a th with the row number, then the
	 * visible cells, and is serialized on its own; the strings are joined under "data". "maxrow"
	 * is the last, and so the largest, row key, or 0 for an empty grid; a null grid gives an empty
	 * object.
	 */
	public JSONObject toHtmlJson()
	{
		JSONObject obj = new JSONObject();
		if (grid != null) 
		{
			try
			{
				DocumentBuilderFactory docfactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = docfactory.newDocumentBuilder();
				Document doc = builder.newDocument();
				
				StringBuffer dataHtml = new StringBuffer();
				int rowid = 0;
				
				for (Entry<Integer, TreeMap<Integer, Cell2>> rowEntry:grid.entrySet()) 
				{
					rowid = rowEntry.getKey();					
					TreeMap<Integer, Cell2> cols = rowEntry.getValue();					
					distributeSpans(cols);
					
					Element row = doc.createElement("tr");
					if (rowHeights != null && rowHeights.containsKey(rowid)) {
						// Concatenating the Float gives values like "20.0px".
						row.setAttribute("height", rowHeights.get(rowid) + "px");
					}

					Element co0 = doc.createElement("th");
					Text celltxt = doc.createTextNode(String.valueOf(rowid));
					co0.appendChild(celltxt);
					row.appendChild(co0);
					
					for (Entry<Integer, Cell2> cellEntry : cols.entrySet()) 
					{
						Cell2 cell = cellEntry.getValue();
						if (cell.visible) {
							row.appendChild(cell.toElement(doc));
						}
						
					}
					
					dataHtml.append(toHtmlString(row));
				}
				obj.put("data", dataHtml);
				obj.put("maxrow", rowid);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (ParserConfigurationException e)
			{
				e.printStackTrace();
			}	
			
		}
		return obj;
	}
	
	/**
	 * Serializes one element with the HTML output method, indentation and UTF-8. Any exception is
	 * caught, and whatever reached the writer, possibly nothing, is returned.
	 */
	private String toHtmlString(Element tr)
	{
		if (tr == null) {
			return "";
		}
		StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);

        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer;
        try
        {
            transformer = tf.newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.METHOD, "html");
            transformer.transform(new DOMSource(tr), result);
        }
        catch (Exception e)
        {
        }
        return result.getWriter().toString();
	}
	

	/**
	 * Builds the rows as toHtmlJson does, but puts each row's HTML in its own array element.
	 */
	public JSONObject toHtmlRowsJson()
	{
		JSONObject obj = new JSONObject();
		if (grid != null) 
		{
			try
			{
				DocumentBuilderFactory docfactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = docfactory.newDocumentBuilder();
				Document doc = builder.newDocument();
				
				JSONArray data = new JSONArray();
				int rowid = 0;
				
				for (Entry<Integer, TreeMap<Integer, Cell2>> rowEntry:grid.entrySet()) 
				{
					rowid = rowEntry.getKey();					
					TreeMap<Integer, Cell2> cols = rowEntry.getValue();					
					distributeSpans(cols);
					
					Element row = doc.createElement("tr");
					if (rowHeights != null && rowHeights.containsKey(rowid)) {
						row.setAttribute("height", rowHeights.get(rowid) + "px");
					}

					Element co0 = doc.createElement("th");
					Text celltxt = doc.createTextNode(String.valueOf(rowid));
					co0.appendChild(celltxt);
					row.appendChild(co0);
					
					for (Entry<Integer, Cell2> cellEntry : cols.entrySet()) 
					{
						Cell2 cell = cellEntry.getValue();
						if (cell.visible) {
							row.appendChild(cell.toElement(doc));
						}
						
					}
					
					String html = toHtmlString(row);
					data.put(html);															
				}
				obj.put("data", data);
				obj.put("maxrow", rowid);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (ParserConfigurationException e)
			{
				e.printStackTrace();
			}	
			
		}
		return obj;
	}
	
	public JSONObject toMetaJson()
	{
		JSONObject jsonobj = new JSONObject();
		try
		{
			jsonobj.put("maxrow", rowCount);
			jsonobj.put("rowheight", rowHeight);
			if (columns != null)
			{
				JSONArray coljson = columns.toJsonArray();
				if (coljson != null)
					jsonobj.put("cols", coljson);
			}
			
			if (hiddenCols != null && !hiddenCols.isEmpty())
			{
				// hiddencols is the set's toString, e.g. "[2, 5]" in HashSet iteration order, not
				// a JSON array.
				jsonobj.put("hiddencols", hiddenCols.toString());
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jsonobj;		
	}
	
	/**
	 * Adds the widths of columns from through to-1; a missing width counts as 0, not the 72 that
	 * columnWidth uses, and a null map gives 0.
	 */
	public float sumColWidths(int from, int to)
	{
		float sum = 0;
		if (colWidths == null) {
			return 0;
		}
		for (int col = from; col < to; col++) {
			Float width = colWidths.get(col);
			if (width != null) {
				sum += width;
			}
		}
		return sum;
	}

	

	
}
