package app.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The example host opens a .doc through PageProcessor and DocumentLayoutHelper and shows its sections as pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderHostDocTest {
	@Test
	public void aDocOpensWithItsSectionsAsPagesAndItsBlocksReported() throws Exception {
		String path = new File(getClass().getResource("/word/fixture.doc").toURI()).getPath();
		ReaderHostActivity host = ReaderHostActivityTest.start(path);
		List<String> reports = host.getReports();
		assertTrue(reports.toString(), reports.contains("doc sections 11906x16838 8391x11906"));
		assertTrue(reports.contains("doc block Fixture title"));
		assertTrue(reports.contains("doc block A1\tB1\t\nA2\tB2"));
		assertTrue(reports.contains("doc block Second section text"));
		assertEquals(Arrays.asList("doc finish", "doc pages 2"), reports.subList(reports.size() - 2, reports.size()));

		Bitmap window = ReaderHostActivityTest.window(host);
		ViewGroup scroll = (ViewGroup) ((ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		ViewGroup pages = (ViewGroup) scroll.getChildAt(0);
		assertEquals(2, pages.getChildCount());
		View a4 = pages.getChildAt(0);
		View a5 = pages.getChildAt(1);
		int width = host.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, a4.getWidth());
		// page images at the window's width (A4, then A5), each with the gap below it
		assertEquals(width * 16838f / 11906f + 10, a4.getHeight(), 2);
		assertEquals(width * 11906f / 8391f + 10, a5.getHeight(), 2);
		assertTrue(ReaderHostActivityTest.inked(Bitmap.createBitmap(window, 0, a4.getTop(), width, a4.getHeight())) > 0);
	}

	@Test
	public void anEncryptedDocOpensWithThePasswordTheUserGives() throws Exception {
		String path = new File(getClass().getResource("/word/encrypted.doc").toURI()).getPath();
		List<String> reports = ReaderHostActivityTest.start(path, "secret").getReports();
		assertTrue(reports.toString(), reports.contains("doc block Secret text"));
		assertTrue(reports.contains("doc pages 1"));
		assertTrue(ReaderHostActivityTest.start(path).getReports().get(0).startsWith("doc open failed"));
	}

	@Test
	public void eachPageShowsTheSectionsHeaderInItsTopMarginAndFooterInItsBottomMargin() throws Exception {
		String path = new File(getClass().getResource("/word/export.doc").toURI()).getPath();
		ReaderHostActivity host = ReaderHostActivityTest.start(path);
		ViewGroup scroll = (ViewGroup) ((ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		ImageView first = (ImageView) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
		Bitmap page = ((BitmapDrawable) first.getDrawable()).getBitmap();
		int h = page.getHeight();
		int w = page.getWidth();
		// 2.5 cm margins, header and footer 2 cm from the edges: "Head text" above the body, "Foot text" below it
		assertTrue(ReaderHostActivityTest.inked(Bitmap.createBitmap(page, 0, 0, w, h * 5 / 60)) > 0);
		assertTrue(ReaderHostActivityTest.inked(Bitmap.createBitmap(page, 0, h * 27 / 30, w, h * 3 / 30)) > 0);
		assertEquals(0, ReaderHostActivityTest.inked(Bitmap.createBitmap(page, 0, h / 2, w, h * 2 / 5)));
	}
}
