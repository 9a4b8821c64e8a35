/*
 * Robolectric tests that convert a touch between view pixels, a page's own coordinates and a
 * layer's logical points, and announce pages to accessibility services. The first test lays out
 * two pages in a PageView, installs it as the ReaderView's coordinate mapper and checks that each
 * conversion round-trips. The second test checks that a TalkBackAnnouncer fills in the view's
 * content description asynchronously, and only once per page.
 */
package app.reader.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.doc.shape.Layer;
import app.docx.layout.DocContext;
import app.reader.PageView;
import app.reader.ReaderView;

@RunWith(RobolectricTestRunner.class)
public class ReaderAccessTest {

    @Test
    public void aTouchMapsToItsPageAndBackAndLayerPointsRoundTrip() {
        Context context = RuntimeEnvironment.getApplication();
        ReaderView reader = new ReaderView();
        reader.setContext(context);
        PageView pages = new PageView(context, reader);
        pages.addPage(540, 800);
        pages.addPage(500, 700);
        pages.layout(0, 0, 1080, 1920);
        // With the view scrolled 1500 pixels down, view y 300 is content y 1800. That lands in the
        // second page.
        pages.scrollTo(0, 1500);
        reader.setCoordinateMapper(pages);
        CoordinateMapper mapper = reader.getCoordinateMapper();

        // Two view pixels a unit: page 1 starts at 1600 plus the theme's 2 pixels, 40 pixels in.
        PointF onPage = mapper.toDocPoint(100, 300);
        assertEquals(1, mapper.pageIndexAt(300));
        assertEquals(60f, onPage.x, 0.001f);
        // 1800 minus page 1's start of 1602 gives 198. The x value 60 is view x 100 less the
        // 40-pixel inset.
        assertEquals(198f, onPage.y, 0.001f);
        RectF back = mapper.toScrolledRect(new RectF(onPage.x, onPage.y, onPage.x, onPage.y), 1);
        assertEquals(100f, back.left, 0.001f);
        assertEquals(300f, back.top, 0.001f);
        // -1400 plus the 1500 scroll is content y 100, which lies inside page 0.
        assertEquals(0, mapper.pageIndexAt(-1400));

        Layer layer = new Layer();
        layer.left = 10;
        layer.top = 20;
        PointF logical = mapper.toLogicalPoint(layer, new PointF(70, 90));
        // The expected values fit halving the view coordinate and then taking away the layer
        // offset: 70 / 2 - 10 = 25 and 90 / 2 - 20 = 25.
        assertEquals(25f, logical.x, 0.001f);
        assertEquals(25f, logical.y, 0.001f);
        assertEquals(70f, mapper.toViewX(layer, logical.x), 0.001f);
        assertEquals(90f, mapper.toViewY(layer, logical.y), 0.001f);
        // While auto-scrolling the layer's top offset is left out.
        reader.setAutoScroll(true);
        // Without the top offset, 90 / 2 gives 45.
        assertEquals(45f, mapper.toLogicalY(layer, 90), 0.001f);
    }

    @Test
    public void announcingAPageSetsTheViewsDescriptionOncePerPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        View view = new View(context);
        int[] asked = new int[1];
        DocContext doc = new DocContext(null, null) {
            @Override
            public String getPageDescription(int pageIndex) {
                asked[0]++;
                return "Chapter " + pageIndex;
            }
        };
        TalkBackAnnouncer announcer = new TalkBackAnnouncer(context, view, doc);
        announcer.checkTalkBackEnabled();
        // TalkBack is off under Robolectric. The announcement below is still expected to set the
        // description.
        assertFalse(announcer.isAccessibilityEnabled());

        announcer.announcePage(1);
        // The description appears only after work posted to the main looper. The loop therefore
        // sleeps and idles the looper, for up to about five seconds, until the description is set.
        for (int i = 0; i < 500 && view.getContentDescription() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("\u7b2c2\u9875\u3002Chapter 1", view.getContentDescription());

        // The description is cleared so that a second announcement of the same page would show up.
        view.setContentDescription(null);
        announcer.announcePage(1);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getContentDescription());
        // The document is asked for page 1's description only once, so the repeated announcement
        // stops before querying it.
        assertEquals(1, asked[0]);
    }
}
