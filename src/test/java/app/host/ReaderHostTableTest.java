package app.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.document.sheet.render.view.ContentView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The example host opens .csv and .html tables as one sheet each, and filters a column of one. */
@RunWith(RobolectricTestRunner.class)
public class ReaderHostTableTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	ReaderHostActivity open(String name, String text) throws Exception {
		File file = folder.newFile(name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		ReaderHostActivity host = ReaderHostActivityTest.start(file.getPath());
		assertTrue(host.getReports().toString(), host.getReports().contains("sheet opened 0"));
		return host;
	}

	/** The rows on screen as HTML (action 333's "table"), once the sheet's parse task has run. */
	static JSONObject table(ReaderHostActivity host) throws Exception {
		Bundle result = new Bundle();
		for (int i = 0; i < 200 && !result.containsKey("table"); i++) {
			Thread.sleep(10);
			host.getSheetReader().dispatchAction(333, new Bundle(), result);
		}
		return new JSONObject(result.getString("table", "{}"));
	}

	/** Row r of the table's HTML, without its white space. */
	static String row(JSONObject table, int r) throws Exception {
		String html = table.getString("data").replaceAll("\\s", "");
		int start = html.indexOf("<th>" + r + "</th>");
		return start < 0 ? "" : html.substring(start, html.indexOf("</tr>", start));
	}

	static int cells(String row) {
		return row.split("<td").length - 1;
	}

	@Test
	public void csvAndHtmlTablesOpenAsSheetsWithTheirSpans() throws Exception {
		ReaderHostActivity csv = open("people.csv", "name,note\r\nAnn,\"Smith, John\"\r\nBob,\"said \"\"hi\"\"\"\r\n");
		assertTrue(csv.getReports().toString(), csv.getReports().contains("sheet tabs {1=people}"));
		JSONObject rows = table(csv);
		assertEquals(3, rows.getInt("maxrow"));
		assertTrue(row(rows, 2), row(rows, 2).contains(">Smith,John<") && cells(row(rows, 2)) == 2);
		assertTrue(row(rows, 3), row(rows, 3).contains(">said\"hi\"<"));

		// A colspan over two columns and a rowspan over two rows: no <td> for the cells they cover.
		rows = table(open("t.html", "<html><body><table><tr><th colspan=\"2\">Name</th><th>Age</th></tr>"
				+ "<tr><td rowspan=\"2\">Group&nbsp;A</td><td>Ann</td><td>31</td></tr>"
				+ "<tr><td>Bob</td><td>42</td></tr></table></body></html>"));
		assertTrue(row(rows, 1), row(rows, 1).contains("colspan=\"2\"") && cells(row(rows, 1)) == 2);
		assertTrue(row(rows, 2), row(rows, 2).contains("rowspan=\"2\"") && row(rows, 2).contains("Group&nbsp;A")
				&& cells(row(rows, 2)) == 3);
		assertTrue(row(rows, 3), row(rows, 3).contains(">Bob<") && cells(row(rows, 3)) == 2);

		// An empty file opens as an empty sheet.
		rows = table(open("empty.csv", ""));
		assertEquals(1, rows.getInt("maxrow"));
		assertEquals(1, cells(row(rows, 1)));
	}

	@Test
	public void aFilterChoiceOnAColumnLeavesOnlyTheChosenRows() throws Exception {
		ReaderHostActivity host = open("fruit.csv", "fruit,qty\napple,1\npear,2\napple,3\n");
		host.getSheetReader().dispatchAction(336, null, null);
		ReaderHostActivityTest.idle(host, "dispatchAction 308 {errcode=0}");

		// A tap on the filter button over the header cell A1 offers the column's values.
		ContentView view = find(host.getWindow().getDecorView());
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 32, 8, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 32, 8, 0));
		shadowOf(Looper.getMainLooper()).idle();
		String offer = ReaderHostActivityTest.last(host, "dispatchAction 309 ");
		assertTrue(host.getReports().toString(), offer != null && offer.contains("col=1")
				&& offer.contains("strategy=[CONTENT_IN_LIST]") && offer.contains("apple") && offer.contains("pear"));

		Bundle choice = new Bundle();
		choice.putInt("col", 1);
		choice.putString("strategy", "CONTENT_IN_LIST");
		choice.putStringArray("selcontents", new String[] {"apple"});
		host.getSheetReader().dispatchAction(337, choice, null);
		String rows = table(host).getString("data");
		for (int i = 0; i < 200 && rows.contains("pear"); i++) {
			rows = table(host).getString("data");
		}
		assertFalse(rows, rows.contains("pear"));
		assertEquals(rows, 3, rows.split("<tr").length - 1);

		// The third row on screen is the sheet's row 4: its tap reaches the host as row 4.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 32, 48, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 32, 48, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(host.getReports().toString(), ReaderHostActivityTest.last(host, "dispatchAction 222 ").contains("row=4,"));
	}

	static ContentView find(View view) {
		if (view instanceof ContentView) {
			return (ContentView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ContentView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
