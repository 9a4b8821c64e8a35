/*
 * Robolectric tests of HtmlTable. One test places a merged cell and a two-line cell, then reads
 * the HTML and the row count back from toHtmlJson. The other checks how column widths repeat over
 * a span, which columns are refused, and how widths are summed.
 */
package app.layout.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlTableTest
{
	@Test
	public void mergedCellBecomesOneSpanningTdAndEmptyNeighboursLetTextOverflow() throws Exception
	{
		HtmlTable table = new HtmlTable();
		table.setColCount(4);
		table.setRowHeight(1, 20f);
		// The assertions expect this cell to come out with rowspan 2 and colspan 2, and the table
		// with maxrow 2.
		HtmlTable.Cell2 merged = table.new Cell2(1, 1, 2, 2, "", "");
		merged.addRun("Total", "color:red");
		table.placeCell(merged);
		HtmlTable.Cell2 right = table.new Cell2(2, 3, 1, 1, "", "");
		right.addRun("a\nb", null);
		table.placeCell(right);

		JSONObject json = table.toHtmlJson();
		String html = json.get("data").toString();

		assertEquals(2, json.getInt("maxrow"));
		assertTrue(html, html.contains("<tr height=\"20.0px\">"));
		// Either order of the two span attributes is accepted.
		assertTrue(html, html.matches("(?s).*<td colspan=\"2\" rowspan=\"2\"[^>]*>.*Total.*")
				|| html.matches("(?s).*<td rowspan=\"2\" colspan=\"2\"[^>]*>.*Total.*"));
		// Row 1: columns 2 to 4 hold no text, so the merged cell's text may spill over them
		// (72 + 3 * 72 - 1 pixels).
		assertTrue(html, html.contains("overflow:visible"));
		assertTrue(html, html.contains("max-width:287.0px"));
		// A newline in a run becomes a <br>.
		assertTrue(html, html.replaceAll("\\s", "").contains("a<br>b"));
	}

	@Test
	public void columnSpansRepeatTheirWidthAndBadColumnsAreRefused()
	{
		HtmlTable table = new HtmlTable();
		// A count of 2 adds the width twice; get(2) being 50 and get(3) being 80 shows the next
		// call carries on after the repeat.
		assertTrue(table.addColumn(50f, 2));
		assertTrue(table.addColumn(80f, 1));
		// A negative width and a count of 0 are both refused.
		assertEquals(false, table.addColumn(-1f, 1));
		assertEquals(false, table.addColumn(10f, 0));
		assertEquals(Float.valueOf(50f), table.getColumnWidths().get(2));
		assertEquals(Float.valueOf(80f), table.getColumnWidths().get(3));
		table.setColWidths(table.getColumnWidths());
		// 100 is 50 + 50, so column 3's 80 is not part of the range 1 to 3.
		assertEquals(100f, table.sumColWidths(1, 3), 0f);
	}
}
