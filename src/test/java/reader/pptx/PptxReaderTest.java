/*
 * Encrypts a generated deck with Apache POI standard encryption, opens it in PptxReader under a
 * Robolectric activity, and drives the password exchange through a recording host. Host answers
 * callback 312 by setting encrypt_support in the result bundle, and it logs every callback as one
 * "action args result" string. await polls that log while it advances the main looper, so
 * callbacks posted to the main thread get to run. The test clears the log between steps, so each
 * await matches only the callbacks of the latest action.
 */
package reader.pptx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import app.host.ReaderHostPptxTest;

import com.tencent.mtt.external.reader.IReaderCallbackListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.crypt.EncryptionMode;
import org.apache.poi.poifs.crypt.Encryptor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A password-protected .pptx: the host is asked for the password, which decrypts the package. */
@RunWith(RobolectricTestRunner.class)
public class PptxReaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A host that can take a password (312) and records the callbacks. */
	static class Host implements IReaderCallbackListener {
		/**
		 * Synchronized so that adds from a reader thread and the copy taken in await do not
		 * interleave.
		 */
		final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

		public void callbackAction(int action, Object args, Object result) {
			// Only action 312 touches the result, and it casts the result to Bundle, so the reader
			// must pass a Bundle there.
			if (action == 312) {
				((Bundle) result).putBoolean("encrypt_support", true);
			}
			// Bundle args become a sorted TreeMap so the keys always print in the same order,
			// giving stable strings such as "19 {errcode=-100, realtype=pptx} -100"; other args
			// and a null result print through string concatenation, null as "null".
			reports.add(action + " " + (args instanceof Bundle ? new java.util.TreeMap<String, Object>(toMap((Bundle) args)) : args) + " " + result);
		}

		/**
		 * Copies each key through the untyped Bundle.get; HashMap order does not matter because
		 * the caller sorts.
		 */
		static java.util.Map<String, Object> toMap(Bundle bundle) {
			java.util.Map<String, Object> map = new java.util.HashMap<String, Object>();
			for (String key : bundle.keySet()) {
				map.put(key, bundle.get(key));
			}
			return map;
		}

		/**
		 * Makes up to 400 rounds: each scans a snapshot for the first line with the prefix, then
		 * idles the main looper 10 ms of virtual time and sleeps 5 ms, about 2 s of real waiting
		 * before the AssertionError lists every report.
		 */
		String await(String prefix) throws InterruptedException {
			for (int i = 0; i < 400; i++) {
				// Iterating a copy avoids a ConcurrentModificationException if a callback adds
				// while the scan runs.
				for (String line : new ArrayList<String>(reports)) {
					if (line.startsWith(prefix)) {
						return line;
					}
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				Thread.sleep(5);
			}
			throw new AssertionError(prefix + " not in " + reports);
		}

		/**
		 * Scroll, scale and tap callbacks are not needed by the test and are ignored.
		 */
		public void onScrollBegin(float offset) { }
		public void onScrollEnd(float offset) { }
		public void onScroll(float offset) { }
		public void onScaleBegin(float scale) { }
		public void onScaleEnd(float scale) { }
		public void onSingleTap(int x, int y) { }
		public void notifyScrollThumbRatio(float ratio) { }
	}

	/** The deck encrypted with the password "secret" (standard encryption) into file. */
	public static File encrypt(File deck, File file) throws Exception {
		// Builds an empty POIFS container, writes the plain deck bytes through the encryptor's
		// data stream into it, then saves the container to file.
		try (POIFSFileSystem fs = new POIFSFileSystem()) {
			Encryptor encryptor = new EncryptionInfo(EncryptionMode.standard).getEncryptor();
			encryptor.confirmPassword("secret");
			// This stream is closed before writeFilesystem, so the encrypted entries are complete
			// in fs when it is written out.
			try (OutputStream out = encryptor.getDataStream(fs)) {
				Files.copy(deck.toPath(), out);
			}
			try (FileOutputStream out = new FileOutputStream(file)) {
				fs.writeFilesystem(out);
			}
		}
		return file;
	}

	@Test
	public void anEncryptedPackageOpensWithTheRightPasswordOnly() throws Exception {
		// writeDeck produces the unencrypted deck that is then locked with "secret".
		File file = encrypt(ReaderHostPptxTest.writeDeck(folder.newFile("plain.pptx")), folder.newFile("locked.pptx"));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		activity.setContentView(root);
		Host host = new Host();
		PptxReader reader = new PptxReader();
		reader.setActivity(activity);
		reader.setRootView(root);
		reader.setListener(host);
		File work = folder.newFolder();
		// The same scratch folder serves as both library paths.
		reader.setLibsPath(work.getPath(), work.getPath());
		reader.openBook(file.getPath(), "pptx");
		// Opening the locked package reports 19 with errcode -100 before any password is given.
		assertEquals("19 {errcode=-100, realtype=pptx} -100", host.await("19 "));
		// Cleared so that the next await cannot match the reports already seen.
		host.reports.clear();

		Bundle password = new Bundle();
		password.putString("pwd", "wrong");
		// The password goes to action 309 under "pwd"; the same bundle is reused, and putString
		// later overwrites the key with "secret".
		reader.doAction(309, password, new Bundle());
		assertEquals("220 {validpass=false} null", host.await("220 "));
		host.reports.clear();
		password.putString("pwd", "secret");
		reader.doAction(309, password, new Bundle());
		// A valid password is reported through 220, and only then does a second 19 arrive with
		// errcode 0.
		assertEquals("220 {validpass=true} null", host.await("220 "));
		assertEquals("19 {errcode=0, realtype=pptx} 0", host.await("19 "));
		View pages = root.getChildAt(0);
		assertTrue(pages != null);
		// Finishing the reader removes the page view it added to root.
		reader.toFinish();
		assertEquals(0, root.getChildCount());
	}
}
