/*
 * Drives the .docx controller as a host application does: a ReaderView whose touch handler holds a
 * proxy listener, a PageView, and a DocxController wired to both. Every callbackAction the
 * controller raises is stored with its arguments. Tests read the latest one for an action id
 * through last(), using the Bundle in argument 1 or, for page bitmaps, the object in argument 2.
 * Work posted to the main looper reaches the listener only after the test idles that looper.
 * Documents are built as zip packages holding only word/document.xml.
 */
package app.docx.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.editor.column.DocxEditManager;
import app.editor.column.LayoutNode;
import app.reader.DocumentModel;
import app.reader.PageView;
import app.reader.ReaderView;
import com.tencent.mtt.external.reader.IReaderCallbackListener;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The .docx viewer as a host drives it: a ReaderView whose listener records what it hears. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocxControllerTest {
    /**
     * Holds the generated packages and removes them after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Argument arrays of every callbackAction, in call order. The proxy writes them and last()
     * reads them, both under the test instance's lock.
     */
    private final List<Object[]> calls = new ArrayList<>();
    private ReaderView host;
    private PageView view;
    private DocxController controller;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        host = new ReaderView();
        host.setContext(context);
        // A dynamic proxy stands in for the listener: it records callbackAction calls and returns
        // null for every method.
        host.getTouchHandler().setCallbackListener((IReaderCallbackListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IReaderCallbackListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("callbackAction")) {
                        // Inside the lambda, this is the test instance, the same monitor that the
                        // synchronized last() holds, so a read never sees the list mid-change.
                        synchronized (this) {
                            calls.add(args);
                        }
                    }
                    return null;
                }));
        view = new PageView(context, host);
        controller = new DocxController(host, new DocumentModel());
        controller.setPageView(view);
    }

    /**
     * Scans all calls and keeps the last match, so a repeated action yields its newest arguments;
     * returns null when the action never came.
     */
    private synchronized Object[] last(int action) {
        Object[] found = null;
        for (Object[] call : calls) if ((Integer) call[0] == action) found = call;
        return found;
    }

    /**
     * The body has a text paragraph, then a paragraph whose sectPr ends a portrait first section,
     * then a one-cell table with a tab between two words, then the body's own sectPr for a
     * landscape second section.
     */
    private File docx() throws Exception {
        String body = "<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>"
                + "<w:p><w:r><w:t>Hello world</w:t></w:r></w:p>"
                + "<w:p><w:pPr><w:sectPr><w:pgSz w:w=\"12240\" w:h=\"15840\"/></w:sectPr></w:pPr></w:p>"
                + "<w:tbl><w:tr><w:tc><w:p><w:r><w:t>World</w:t><w:tab/><w:t>cup</w:t></w:r></w:p></w:tc></w:tr></w:tbl>"
                + "<w:sectPr><w:pgSz w:w=\"15840\" w:h=\"12240\"/></w:sectPr></w:body></w:document>";
        File file = tmp.newFile("a.docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    @Test
    public void opensADocxAndReportsSearchesStateAndPageBitmaps() throws Throwable {
        controller.openDocument(docx().getPath(), "pw");
        // Two sectPr elements give two pages.
        assertEquals(2, controller.getPageCount());
        // pixels at 96 dpi: Letter portrait, then landscape
        assertEquals(816f, controller.getPageWidth(0), 0f);
        // Sizes are in twentieths of a point: 12240 / 1440 = 8.5 in, × 96 = 816 px, which is page
        // 0's width and, turned landscape, page 1's height.
        assertEquals(816f, controller.getPageHeight(1), 0f);
        assertTrue(controller.isLayoutFinished());
        // An errcode of 0 in the bundle of action 19 reports an open without error.
        assertEquals(0, ((Bundle) last(19)[1]).getInt("errcode"));
        assertNotNull(last(330));
        // The host's PageLoader is the document's: its body text, a line a paragraph.
        assertEquals("Hello world\n\nWorld\tcup\n", host.getPageLoader().getText().toString());

        // Found in the body's text, ignoring case: "world" twice, then the second one.
        controller.search("world");
        // Two matches, "Hello world" and the table's "World"; the first nextMatch after search
        // lands on index 1.
        controller.nextMatch();
        // The find result is posted to the main looper, so it must run before action 101 is read.
        shadowOf(Looper.getMainLooper()).idle();
        Bundle found = (Bundle) last(101)[1];
        assertEquals(2, found.getInt("find_total"));
        assertEquals(1, found.getInt("find_curIdx"));
        // A further nextMatch past the last match wraps back to index 0.
        controller.nextMatch();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((Bundle) last(101)[1]).getInt("find_curIdx"));

        // A saved state for a loaded page: its scale, and its scroll scaled by it.
        Bundle saved = new Bundle();
        saved.putFloat("Scale", 2f);
        saved.putInt("PositionX", 10);
        saved.putInt("PositionY", 100);
        saved.putInt("PageIndex", 1);
        host.setSavedState(saved);
        // PositionY 100 at scale 2 gives scrollY 200, and the host's saved state is consumed.
        controller.restoreSavedState();
        assertEquals(2f, view.getScale(), 0f);
        assertEquals(200, view.getScrollY());
        assertNull(host.getSavedState());

        // page 0 drawn at the asked size: its text ("Hello world" at the top left margin) on white
        controller.renderPageBitmap(0, 408, 528, Color.WHITE, false);
        // The bitmap arrives asynchronously. The loop polls up to 200 times at 10 ms, about two
        // seconds, idling the main looper each time until action 302 is recorded.
        for (int i = 0; i < 200 && last(302) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap page = (Bitmap) last(302)[2];
        assertEquals(408, page.getWidth());
        assertEquals(528, page.getHeight());
        int ink = 0;
        // Counts non-white pixels in a box near the top-left margin, where the first line falls; a
        // point far below and to the right must stay white.
        for (int y = 40; y < 70; y++) for (int x = 40; x < 140; x++) if (page.getPixel(x, y) != Color.WHITE) ink++;
        assertTrue(ink > 20);
        assertEquals(Color.WHITE, page.getPixel(300, 400));
        controller.destroy();
    }

    /** A second document opened in the same controller is laid out alone, with nothing left of the first. */
    @Test
    public void aSecondDocumentReplacesTheFirstsPages() throws Throwable {
        controller.openDocument(docx().getPath(), "pw");
        // The second package holds one paragraph and no sectPr.
        File second = tmp.newFile("b.docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(second))) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write("<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body><w:p><w:r><w:t>Second</w:t></w:r></w:p></w:body></w:document>".getBytes(StandardCharsets.UTF_8));
        }
        controller.openDocument(second.getPath(), "pw");
        // One page and only its text remain: nothing of the first document's two pages or table is
        // left.
        assertEquals(1, controller.getPageCount());
        assertEquals("Second\n", host.getPageLoader().getText().toString());
    }

    @Test
    public void anEncryptedPackageDoesNotOpen() throws Throwable {
        File file = tmp.newFile("e.docx");
        // The file holds nine raw bytes, not a zip package.
        Files.write(file.toPath(), new byte[] {(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1, 0});
        controller.openDocument(file.getPath(), "pw");
        assertTrue(controller.isEncrypted());
        assertEquals(0, controller.getPageCount());
        // The failure is reported through action 19 with this errcode, and no pages are laid out.
        assertEquals(800016, ((Bundle) last(19)[1]).getInt("errcode"));
    }

    /**
     * Down time 0 and meta state 0; only the action and position vary between calls.
     */
    private MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void aDraggedSelectionIsReportedSavedAndCopied() {
        DocxEditManager editor = controller.getEditManager();
        controller.startSelecting();
        // Dragging from (60, 40) back to (10, 20) still yields ordered bounds: left 10, top 20,
        // right 60, bottom 40.
        editor.onTouchDown(view, touch(MotionEvent.ACTION_DOWN, 60, 40));
        editor.onTouchUp(view, touch(MotionEvent.ACTION_UP, 10, 20));
        assertEquals(new RectF(10, 20, 60, 40), editor.getSelectionBounds());
        Bundle reported = (Bundle) last(20)[1];
        assertEquals(60f, reported.getFloat("right"), 0f);

        // The engine's caret carries the text; copying puts it on the clipboard.
        LayoutNode caret = new LayoutNode();
        caret.label = "abc";
        // The caret's label becomes the selected text, which copySelection then places on the
        // system clipboard.
        controller.onSelectionChanged(caret, true);
        controller.copySelection();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Saved to the host, and restored into an empty selection (the host lets it edit).
        editor.saveState();
        // saveState reports the selection through action 20, and that bundle is what restoreState
        // reads back.
        Bundle state = (Bundle) last(20)[1];
        controller.clearSelection();
        assertFalse(editor.hasSelection());
        // Restoring into a cleared selection brings back both the text and the selection flag.
        editor.restoreState(state);
        assertEquals("abc", controller.getSelectedText());
        assertTrue(editor.hasSelection());

        // With annotation off, adding one raises no action 104; with it on, the report marks the
        // document modified.
        editor.setAnnotationEnabled(false);
        controller.onAnnotationAdded(0, "note");
        assertNull(last(104));
        editor.setAnnotationEnabled(true);
        controller.onAnnotationAdded(0, "note");
        assertTrue(((Bundle) last(104)[1]).getBoolean("modified"));
    }
}
