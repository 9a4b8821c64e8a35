package app.host;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: runs the example host on the file named by -Dfile=..., writes a PNG
 * of its window (-Dpng=..., default target/reader-host.png) and prints what the reader reported
 * back (its log lines, callback 30, left out). -Dqualifiers=... sets the device (e.g. w360dp-h1000dp for a
 * taller window).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderHostRun {
	@Test
	public void run() throws Exception {
		// Qualifiers must be set before the host starts, or the window keeps the default device
		// size.
		if (System.getProperty("qualifiers") != null) {
			RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
		}
		// Without -Dfile, getProperty returns null and new File throws NullPointerException.
		String path = new File(System.getProperty("file")).getAbsolutePath();
		ReaderHostActivity host = ReaderHostActivityTest.start(path, System.getProperty("password"));
		Bitmap window = ReaderHostActivityTest.window(host);
		File png = new File(System.getProperty("png", "target/reader-host.png")).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			window.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Iterates over a snapshot of the reports.
		for (String line : new java.util.ArrayList<String>(host.getReports())) {
			// The trailing space matches action 30 exactly, so codes such as 300 are still
			// printed.
			if (!line.startsWith("callbackAction 30 ")) {
				System.out.println(line);
			}
		}
		System.out.println("window: " + png);
	}
}
