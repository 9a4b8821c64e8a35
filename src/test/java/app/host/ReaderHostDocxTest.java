package app.host;

import static org.junit.Assert.assertTrue;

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
	}
}
