package app.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import app.reader.ReaderTheme;
import app.reader.ReaderView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The example host opens a .docx through DocxController and hears it opened, with its pages. */
@RunWith(RobolectricTestRunner.class)
public class ReaderHostDocxTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aDocxOpensWithASectionPageAndReportsTheOpen() throws Exception {
		File file = tmp.newFile("a.docx");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("word/document.xml"));
			zip.write(("<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>"
					+ "<w:p><w:r><w:t>Hi</w:t></w:r></w:p><w:sectPr><w:pgSz w:w=\"11906\" w:h=\"16838\"/></w:sectPr>"
					+ "</w:body></w:document>").getBytes(StandardCharsets.UTF_8));
		}
		ReaderHostActivity host = ReaderHostActivityTest.start(file.getPath());
		ReaderHostActivityTest.idle(host, "callbackAction 330 ");
		List<String> reports = host.getReports();
		assertTrue(reports.toString(), reports.contains("docx pages 595x842"));
		assertTrue(reports.toString(), ReaderHostActivityTest.last(host, "callbackAction 19 ").contains("errcode=0"));
		// the ReaderView's theme holds its scale buttons, each a third of its asset (x 48x24, y 24x48, corner 36x36) in dip
		ViewGroup frame = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
		ReaderTheme theme = ((ReaderView) ReflectionHelpers.getField(frame.getChildAt(0), "reader")).getTheme();
		assertEquals("16x8 8x16 12x12 12x12", size(theme.getXButtonOne()) + " " + size(theme.getYButtonTwo()) + " "
				+ size(theme.getCornerButtonThree()) + " " + size(theme.getLeftEdgeBitmap()));
	}

	private static String size(Bitmap bitmap) {
		return bitmap.getWidth() + "x" + bitmap.getHeight();
	}
}
