package app.editor.column;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import app.doc.shape.Layer;
import app.doc.shape.LoopPage;
import app.doc.shape.TextBlock;
import app.docx.layout.DocContext;
import app.drawing.document.node.PictureNode;
import app.drawing.shape.PictureFactory.PicType;
import app.drawing.shape.PictureShape;
import app.drawing.shape.Shape2;
import app.drawing.shape.ShapeBounds;
import app.office.run.RenderItem;
import app.office.run.RunFrame;
import app.reader.ReaderView;
import app.xml.writer.XmlWriter;

@RunWith(RobolectricTestRunner.class)
public class PictureInserterTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** What the row's handler was asked to do with a shape. */
    private final List<String> calls = new ArrayList<>();
    private DocContext doc;
    private ActionQueue queue;
    private Layer layer;
    private PictureInserter inserter;

    /** A paragraph row whose handler records the shape edits that reach it. */
    class Row extends LoopPage {
        Row() {
            super(new TextBlock(null));
        }

        @Override public InteractionHandler getLayout() {
            return new InteractionHandler() {
                @Override public boolean isTouchable() { return true; }
                @Override public void onNodeShape(ActionQueue q, LayoutNode at, Shape2 s) { calls.add("insert row " + at.rowIndex); }
                @Override public void onShapeEvent(ActionQueue q, Shape2 s, LayoutNode at) { calls.add("move row " + at.rowIndex); }
                @Override public void onShape(Shape2 s, LayoutNode at) { calls.add("refresh row " + at.rowIndex); }
            };
        }
    }

    /** The body layer (index 2) of one row, on a document with one laid-out paragraph. */
    @Before
    public void setUp() {
        doc = new DocContext(null, null);
        doc.getDocument().add(new Row());
        layer = new Layer();
        layer.layerIndex = 2;
        // There is only one row, index 0.
        layer.lastIndex = 0;
        // This is set so the tests can see inserting clear it.
        layer.dirty = true;
        doc.layers.add(layer);
        queue = new ActionQueue(doc);
        inserter = new PictureInserter(new ReaderView(), doc, queue);
    }

    private static LayoutNode caret(int layerIndex) {
        LayoutNode node = new LayoutNode();
        // lineIndex carries the layer. 2 is the body layer; 5 matches no layer in doc.layers.
        node.lineIndex = layerIndex;
        node.rowIndex = 0;
        return node;
    }

    private String png(int width, int height) throws Exception {
        // TemporaryFolder.newFile fails on a name that already exists, so each test may call png
        // only once.
        File file = tmp.newFile("pic.png");
        // Pixel values are left at their default; only the size matters.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    /** A picture file becomes a 276-wide picture of the same aspect, inserted at the caret's row. */
    @Test
    public void insertsPictureFromFileAtCaret() throws Exception {
        String path = png(800, 600);
        Shape2 shape = inserter.insertFromFile(caret(2), path);
        // 800 × 600 scaled to 276 wide keeps the 4:3 aspect: 276 × 600 / 800 = 207.
        assertEquals(276f, shape.getCurrentBounds().width, 0.01f);
        assertEquals(207f, shape.getCurrentBounds().height, 0.01f);
        assertEquals(path, ((PictureShape) shape).picFill.imagePath);
        assertEquals("[insert row 0]", calls.toString());
        assertTrue(!layer.dirty);
    }

    /** A caret on a layer that is not laid out gets the picture, but nothing is inserted. */
    @Test
    public void unknownLayerInsertsNothing() throws Exception {
        // A picture is still built, but no row handler is called.
        assertNotNull(inserter.insertFromFile(caret(5), png(10, 10)));
        assertEquals("[]", calls.toString());
    }

    /** A picture already at the caret's run stays; one at another run is moved there, and refreshed in place. */
    @Test
    public void movesOnlyPicturesAnchoredElsewhere() {
        LayoutNode at = caret(2);
        at.startPage = new RenderItem();
        PictureShape shape = new PictureShape();
        at.startPage.setLinked(shape);
        // The shape is already linked to the caret's run, so neither call reaches the handler.
        inserter.relocatePicture(shape, at);
        inserter.refreshPicture(shape, at);
        assertEquals("[]", calls.toString());

        // Linking the shape to another run leaves it anchored elsewhere, so both calls now reach
        // row 0.
        new RenderItem().setLinked(shape);
        inserter.relocatePicture(shape, at);
        inserter.refreshPicture(shape, at);
        assertEquals("[move row 0, refresh row 0]", calls.toString());
    }

    /** New bounds go to the anchoring run's frame, and the run is queued to be laid out again. */
    @Test
    public void resizedPictureUpdatesAnchorFrame() {
        RenderItem run = new RenderItem();
        run.frame = new RunFrame();
        PictureShape shape = new PictureShape();
        run.setLinked(shape);
        LayoutNode at = caret(2);
        inserter.applyBounds(at, shape, new RectF(10, 20, 110, 70));
        assertSame(shape, run.getFrame().shape);
        assertEquals(new RectF(10, 20, 110, 70), run.getFrame().bounds);
        // The queued target carries the caret's layer, 2.
        assertEquals(2, queue.findTarget(true).lineIndex);

        // Detaching removes the shape from the frame.
        inserter.detachPicture(at, shape);
        assertNull(run.getFrame().shape);
    }

    /** The picture node shows the image part that the file resolves to, inline or anchored. */
    @Test
    public void createsInlineAndAnchoredPictureNodes() {
        RenderItem run = new RenderItem();
        String inline = write(inserter.createPicture(run, "/sdcard/a.png", PicType.PIC_TYPE_INLINE));
        String anchored = write(inserter.createPicture(run, "/sdcard/a.png", PicType.PIC_TYPE_ANCHOR));
        // A width of 96 px is 914400 EMU, one inch at 96 per inch. cy is 0 because write sets no
        // height. Both nodes take the first image id for the same file.
        assertTrue(inline, inline.contains("<wp:inline><wp:extent cx=\"914400\" cy=\"0\"/>") && inline.contains("r:embed=\"rIdImage1\""));
        assertTrue(anchored, anchored.contains("<wp:anchor ") && anchored.contains("r:embed=\"rIdImage1\""));
        // A new path gets the next id.
        assertEquals("rIdImage2", doc.resolve("/sdcard/b.png"));
        // Without a run, no node is made.
        assertNull(inserter.createPicture(null, "/sdcard/a.png", PicType.PIC_TYPE_INLINE));
    }

    private static String write(Object node) {
        XmlWriter writer = new XmlWriter(new ByteArrayOutputStream(), false);
        PictureNode pic = (PictureNode) node;
        ShapeBounds bounds = new ShapeBounds();
        bounds.width = 96;
        pic.setLayout(bounds);
        pic.write(writer);
        return writer.getOutput().toString();
    }
}
