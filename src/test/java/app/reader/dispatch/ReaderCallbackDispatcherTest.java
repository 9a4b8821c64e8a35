/*
 * Tests the callbacks a ReaderCallbackDispatcher sends to the host listener. Opening sends actions
 * 12 and 19 at once, then 2 and three 1000s once the UI queue runs, unless the reader is destroyed
 * first. Open errors send 19 and then 210. Progress, page changes, seek preloads, selections and
 * statistics each reach the listener as actions whose Bundles carry the values. The recorder is
 * synchronized and the statistics report is awaited on a latch, because that report arrives off
 * the test thread.
 */
package app.reader.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.document.reader.dispatch.selection.MotionState;
import app.document.util.AndroidHost;
import app.document.util.DocError;
import app.document.util.DocException;
import app.reader.ReaderView;
import com.tencent.mtt.external.reader.IReaderCallbackListener;

/** A ReaderView made as the host makes it, its dispatcher reporting to a recording host listener. */
@RunWith(RobolectricTestRunner.class)
public class ReaderCallbackDispatcherTest {

    /**
     * Each test gets a fresh directory, which is removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Records each callbackAction as {action, args, result}. */
    static class Recorder implements IReaderCallbackListener {
        /**
         * Each entry is {action id, args, result}. It is only touched inside synchronized methods,
         * because callbacks may come from a worker thread.
         */
        final List<Object[]> calls = new ArrayList<>();
        /**
         * Released by the first statistics callback, action 320.
         */
        final CountDownLatch statistics = new CountDownLatch(1);

        @Override
        public synchronized void callbackAction(int action, Object args, Object result) {
            calls.add(new Object[] {action, args, result});
            if (action == 320) {
                statistics.countDown();
            }
        }

        synchronized List<Integer> actions() {
            List<Integer> ids = new ArrayList<>();
            for (Object[] c : calls) {
                ids.add((Integer) c[0]);
            }
            return ids;
        }

        /**
         * Searches from the end, so the newest call of that action wins. When there is none, the
         * failure message lists every recorded id.
         */
        synchronized Object[] last(int action) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if ((Integer) calls.get(i)[0] == action) {
                    return calls.get(i);
                }
            }
            throw new AssertionError("no callback " + action + " in " + actions());
        }

        /**
         * The scroll, scale and tap notifications are not needed by these tests and are ignored.
         */
        @Override public void onScrollBegin(float offset) { }
        @Override public void onScrollEnd(float offset) { }
        @Override public void onScroll(float offset) { }
        @Override public void onScaleBegin(float scale) { }
        @Override public void onScaleEnd(float scale) { }
        @Override public void onSingleTap(int x, int y) { }
        @Override public void notifyScrollThumbRatio(float ratio) { }
    }

    /** A .doc-named file whose bytes are a zip, opened by a ReaderView as the host does. */
    private ReaderView openReader(Recorder rec) throws Exception {
        File doc = new File(tmp.newFolder(), "report.doc");
        // The first four bytes are the zip local-file-header signature. Content sniffing therefore
        // reports the file as docx despite its .doc name.
        Files.write(doc.toPath(), new byte[] {'P', 'K', 3, 4, 20, 0, 0, 0});
        ReaderView reader = new ReaderView();
        reader.setContext(RuntimeEnvironment.getApplication());
        reader.setResourceDir("/plugin/res");
        reader.openDocument(doc.getPath());
        reader.getTouchHandler().setCallbackListener(rec);
        return reader;
    }

    private static void idleUi() {
        // Runs every task that has been posted to the main looper so far.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openingReportsTheRealTypeThenLoadsThePageOnTheUiQueueUnlessDestroyed() throws Exception {
        Recorder rec = new Recorder();
        ReaderView reader = openReader(rec);
        reader.getTouchHandler().openDocument();

        // Only the type report (19) and action 12 are synchronous. The page load is still waiting
        // on the UI queue.
        assertEquals(List.of(12, 19), rec.actions());
        Bundle type = (Bundle) rec.last(19)[1];
        assertEquals("docx", type.getString("realtype"));
        assertEquals(0, type.getInt("errcode"));

        idleUi();
        assertEquals(List.of(12, 19, 2, 1000, 1000, 1000), rec.actions());
        // Index 3 is the first 1000 call. It carries the page URL, while the later ones carry
        // javascript: strings.
        assertEquals("file:///plugin/res/docreader.html", rec.calls.get(3)[1]);
        assertTrue(((String) rec.last(1000)[1]).startsWith("javascript:"));

        Recorder late = new Recorder();
        ReaderView closed = openReader(late);
        closed.getTouchHandler().openDocument();
        // Destroying before the UI queue runs means the queued page load sends nothing.
        closed.destroy();
        idleUi();
        assertEquals(List.of(12, 19), late.actions());
    }

    @Test
    public void openErrorsReportTheTypeThenTheErrorWithTheFilesRealKind() throws Exception {
        Recorder rec = new Recorder();
        ReaderView reader = openReader(rec);
        ReaderCallbackDispatcher dispatcher = reader.getTouchHandler();

        dispatcher.notifyOpenError(new DocException(DocError.ERROR_CODE_700014), "base");
        assertEquals(List.of(19, 210), rec.actions());
        // The type report carries the error code as its result.
        assertEquals(700014, rec.last(19)[2]);
        Bundle error = (Bundle) rec.last(210)[1];
        assertEquals(700014, error.getInt("errcode"));
        String msg = error.getString("errmsg");
        // The message starts with "doOpenBook:", names the file's sniffed kind (zip) and ends with
        // the extra text passed in.
        assertTrue(msg, msg.startsWith("doOpenBook:") && msg.contains("OFFICE_OTHER_ZIP") && msg.endsWith("base"));

        // An exception other than DocException maps to ERROR_OPEN_FAILED, and the message carries
        // no file kind.
        dispatcher.notifyOpenError(new IllegalStateException("broken"));
        Bundle other = (Bundle) rec.last(210)[1];
        assertEquals(DocError.ERROR_OPEN_FAILED.getErrorCode(), other.getInt("errcode"));
        assertFalse(other.getString("errmsg").contains("OFFICE_OTHER_"));
    }

    @Test
    public void progressSelectionPreloadAndStatisticsReachTheHost() throws Exception {
        Recorder rec = new Recorder();
        ReaderView reader = openReader(rec);
        ReaderCallbackDispatcher dispatcher = reader.getTouchHandler();
        List<String> preloads = new ArrayList<>();
        reader.setPageLoader(new AndroidHost.PageLoader() {
            @Override public void preload(int pageCount, boolean force) { preloads.add(pageCount + " " + force); }
            // Counted at the end of the test: "Hello" gives 5 English characters and "2024" gives
            // 4 digits. With the last two characters, the total is 11, so spaces and the newline
            // are not counted.
            @Override public CharSequence getText() { return "Hello 2024 \u4e16\u754c\n"; }
            @Override public int getImageCount() { return 1; }
            @Override public int getTableCount() { return 2; }
            @Override public boolean isEncrypted() { return true; }
        });

        // Progress goes out at once; the page change waits for the UI queue.
        dispatcher.notifyPageProgress(2, 10, true, 0.12345f);
        // The percent is scaled by 10000 and truncated: 0.12345 becomes 1234.
        assertEquals(1234, ((Bundle) rec.last(315)[1]).getInt("percent"));
        assertFalse(rec.actions().contains(1));
        idleUi();
        assertEquals(2, ((Bundle) rec.last(1)[1]).getInt("cur_page"));

        // Pages are preloaded once past page 20, and whenever forced.
        dispatcher.updateSeek(5, 40, false);
        dispatcher.updateSeek(20, 40, false);
        dispatcher.updateSeek(30, 40, false);
        dispatcher.updateSeek(30, 40, true);
        assertEquals(List.of("40 false", "40 true"), preloads);

        // A single selection of an encrypted document may only be copied; a multi one goes to 311.
        MotionState state = new MotionState();
        state.type = ReaderCallbackDispatcher.MODE_SINGLE;
        state.rect = new RectF(1, 2, 3, 4);
        // Although the selection is editable, the document is encrypted, so the single selection
        // is marked copy-only.
        state.editable = true;
        dispatcher.applyState(state);
        Bundle selection = (Bundle) rec.last(20)[1];
        assertTrue(selection.getBoolean("onlyCopy"));
        assertEquals(3f, selection.getFloat("right"), 0f);
        state.type = ReaderCallbackDispatcher.MODE_MULTI;
        dispatcher.applyState(state);
        // A multi selection goes out as action 311 without the onlyCopy key.
        assertFalse(((Bundle) rec.last(311)[1]).containsKey("onlyCopy"));

        dispatcher.scheduleFinish(true);
        // The statistics are computed asynchronously, so the test waits up to five seconds for
        // action 320.
        assertTrue(rec.statistics.await(5, TimeUnit.SECONDS));
        Bundle counts = (Bundle) rec.last(320)[1];
        assertEquals(5, counts.getLong("english_character_count"));
        assertEquals(4, counts.getLong("number_count"));
        assertEquals(11, counts.getLong("all_character_count"));
        assertEquals(1, counts.getLong("image_count"));
        assertEquals(2, counts.getLong("table_count"));
        // The finish flag echoes the argument given to scheduleFinish.
        assertTrue(counts.getBoolean("finish"));

        // With no listener, editing is allowed.
        dispatcher.setCallbackListener(null);
        assertTrue(dispatcher.canEnterEdit());
    }
}
