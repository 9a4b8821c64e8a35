package app.host;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.IxraNia.XlsxReaderTest;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The example host opens an .xlsx through the sheet reader and shows its grid and tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderHostSheetTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void anXlsxOpensWithItsTabsAndGrid() throws Exception {
		File file = XlsxReaderTest.writeXlsx(folder.newFile("book.xlsx"));
		ReaderHostActivity host = ReaderHostActivityTest.start(file.getPath());

		assertTrue(host.getReports().toString(), host.getReports().contains("sheet opened 0"));
		assertTrue(host.getReports().toString(), host.getReports().contains("sheet tabs {1=Fruit, 2=Notes}"));
		Bitmap window = ReaderHostActivityTest.window(host);
		int ink = 0;
		for (int y = window.getHeight() / 8; y < window.getHeight() / 2; y += 3) {
			for (int x = 0; x < window.getWidth(); x += 3) {
				if (window.getPixel(x, y) != Color.WHITE) {
					ink++;
				}
			}
		}
		assertTrue("grid drawn: " + ink, ink > 50);
	}
}
