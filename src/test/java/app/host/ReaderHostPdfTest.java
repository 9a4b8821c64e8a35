package app.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The example host opens a PDF through PDFium and shows its pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderHostPdfTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aPdfOpensWithEachPageRenderedAtTheWindowWidth() throws Exception {
		File file = folder.newFile("two.pdf");
		try (PDDocument pdf = new PDDocument()) {
			pdf.addPage(new PDPage(PDRectangle.A4));
			PDPage second = new PDPage(PDRectangle.A5);
			pdf.addPage(second);
			try (PDPageContentStream content = new PDPageContentStream(pdf, second)) {
				content.setNonStrokingColor(0f, 0f, 0f);
				content.addRect(0, 0, PDRectangle.A5.getWidth() / 2, PDRectangle.A5.getHeight());
				content.fill();
			}
			pdf.save(file);
		}
		Intent intent = new Intent().putExtra(ReaderHostActivity.EXTRA_PATH, file.getPath());
		ReaderHostActivity host = Robolectric.buildActivity(ReaderHostActivity.class, intent).setup().get();

		assertTrue(host.getReports().toString(), host.getReports().contains("pdf pages 2"));
		ViewGroup pages = (ViewGroup) ((ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		pages = (ViewGroup) pages.getChildAt(0);
		assertEquals(2, pages.getChildCount());
		Bitmap first = ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap();
		Bitmap a5 = ((BitmapDrawable) ((ImageView) pages.getChildAt(1)).getDrawable()).getBitmap();
		int width = host.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, first.getWidth());
		assertEquals(Math.round(width * 842f / 595f), first.getHeight(), 1);
		// the A5 page is black on its left half and white on its right
		assertEquals(Color.BLACK, a5.getPixel(width / 4, a5.getHeight() / 2) | 0xFF000000);
		assertEquals(Color.WHITE, a5.getPixel(width * 3 / 4, a5.getHeight() / 2));
		assertEquals(1, host.getPageMapper().pageAt(first.getHeight() + 20));

		Intent wrong = new Intent().putExtra(ReaderHostActivity.EXTRA_PATH, folder.newFile("broken.pdf").getPath());
		assertTrue(Robolectric.buildActivity(ReaderHostActivity.class, wrong).setup().get().getReports().contains("pdf open failed"));
	}
}
