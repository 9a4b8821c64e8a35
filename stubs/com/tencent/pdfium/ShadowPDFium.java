package com.tencent.pdfium;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFreeText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationInk;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLine;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the PDF engine (libmttpdfcore/libmttpdfjni, the natives of PDFium), which is not
 * part of this tree: a Robolectric shadow that does the natives' work with Apache PDFBox. It is
 * registered in robolectric.properties. Handles are numbers it hands out (0 means failure).
 * Covered: documents, pages, sizes, rendering, text, char boxes, search, annotations (through
 * ShadowPDFAnnotation) and saving; the other natives (outline, image objects, object edits) keep
 * Robolectric's empty answers.
 * Page units are PDF points. getCharBoxInPageCoords gives left, top, right, bottom per char in page
 * coordinates (y grows upwards); search gives rects, and annotations their points, with y growing
 * downwards from the page top.
 */
@Implements(value = PDFium.class, isInAndroidSdk = false)
public class ShadowPDFium {

    private static final Map<Long, Object> handles = new HashMap<>();
    private static final Map<Long, File> files = new HashMap<>();
    /** PDFium's annotation subtypes (FPDF_ANNOT_*) by number, as PDF names. */
    private static final String[] SUBTYPES = {null, "Text", "Link", "FreeText", "Line", "Square", "Circle",
            "Polygon", "PolyLine", "Highlight", "Underline", "Squiggly", "StrikeOut", "Stamp", "Caret", "Ink"};
    private static final Map<PDFAnnotation, PDAnnotation> written = new WeakHashMap<>();
    private static long lastHandle;

    private static final class Page {
        final PDDocument doc;
        final int index;

        Page(PDDocument doc, int index) {
            this.doc = doc;
            this.index = index;
        }
    }

    private static final class TextPage {
        final StringBuilder text = new StringBuilder();
        final List<float[]> boxes = new ArrayList<>();
        float height;
    }

    private static synchronized long put(Object o) {
        handles.put(++lastHandle, o);
        return lastHandle;
    }

    private static synchronized <T> T get(long handle) {
        @SuppressWarnings("unchecked")
        T o = (T) handles.get(handle);
        return o;
    }

    private static synchronized void remove(long handle) {
        handles.remove(handle);
    }

    /** Width and height as shown, that is with the page's rotation applied. */
    private static float[] size(PDPage page) {
        PDRectangle box = page.getCropBox();
        boolean turned = page.getRotation() % 180 != 0;
        return turned ? new float[]{box.getHeight(), box.getWidth()} : new float[]{box.getWidth(), box.getHeight()};
    }

    /** The file is read whole, so that saveDoc can write it again. */
    @Implementation
    protected long openDocument(String path, String password) {
        try {
            long doc = put(Loader.loadPDF(Files.readAllBytes(new File(path).toPath()), password == null ? "" : password));
            files.put(doc, new File(path));
            return doc;
        } catch (IOException e) {
            return 0;
        }
    }

    /** Writes the document whole into the file it was opened from, whatever the flag. */
    @Implementation
    protected void saveDoc(long doc, int saveFlag) {
        try {
            this.<PDDocument>get(doc).save(files.get(doc));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void closeDocument(long doc) {
        PDDocument d = get(doc);
        remove(doc);
        files.remove(doc);
        try {
            d.close();
        } catch (IOException ignored) {
        }
    }

    @Implementation
    protected int getPageCount(long doc) {
        return this.<PDDocument>get(doc).getNumberOfPages();
    }

    /** Width and height of each page from basePage up to (not including) maxPage, in turn. */
    @Implementation
    protected float[] getPagesSize(long doc, int basePage, int maxPage) {
        PDDocument d = get(doc);
        int end = Math.min(maxPage, d.getNumberOfPages());
        float[] sizes = new float[Math.max(0, end - basePage) * 2];
        for (int i = basePage; i < end; i++) {
            float[] s = size(d.getPage(i));
            sizes[(i - basePage) * 2] = s[0];
            sizes[(i - basePage) * 2 + 1] = s[1];
        }
        return sizes;
    }

    @Implementation
    protected long loadPage(long doc, int pageIndex) {
        PDDocument d = get(doc);
        return pageIndex < 0 || pageIndex >= d.getNumberOfPages() ? 0 : put(new Page(d, pageIndex));
    }

    @Implementation
    protected void closePage(long page) {
        remove(page);
    }

    /**
     * Draws the page on white, scaled to drawSizeX by drawSizeY and placed at startX, startY; the
     * rest of the bitmap keeps its pixels.
     */
    @Implementation
    protected void renderPage(long doc, long page, int startX, int startY, int drawSizeX, int drawSizeY,
                              Bitmap bitmap, boolean isAnnot) {
        Page p = get(page);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        Graphics2D g = image.createGraphics();
        try {
            g.setBackground(Color.WHITE);     // the renderer clears the page's area with it
            g.translate(startX, startY);
            float[] s = size(p.doc.getPage(p.index));
            PDFRenderer renderer = new PDFRenderer(p.doc);
            if (!isAnnot) {
                renderer.setAnnotationsFilter(annotation -> false);
            }
            renderer.renderPageToGraphics(p.index, g, drawSizeX / s[0], drawSizeY / s[1]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            g.dispose();
        }
        image.getRGB(0, 0, w, h, pixels, 0, w);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** The page's text in reading order; word and line breaks are chars with empty boxes. */
    @Implementation
    protected long loadTextPage(long page) {
        Page p = get(page);
        TextPage t = new TextPage();
        t.height = size(p.doc.getPage(p.index))[1];
        try {
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String text, List<TextPosition> positions) {
                    for (TextPosition tp : positions) {
                        String u = tp.getUnicode();
                        float cw = tp.getWidthDirAdj() / u.length();
                        for (int i = 0; i < u.length(); i++) {
                            float left = tp.getXDirAdj() + i * cw;
                            add(u.charAt(i), left, t.height - tp.getYDirAdj() + tp.getHeightDir(), left + cw,
                                    t.height - tp.getYDirAdj());
                        }
                    }
                }

                @Override
                protected void writeWordSeparator() {
                    add(' ', 0, 0, 0, 0);
                }

                @Override
                protected void writeLineSeparator() {
                    add('\n', 0, 0, 0, 0);
                }

                private void add(char c, float left, float top, float right, float bottom) {
                    t.text.append(c);
                    t.boxes.add(new float[]{left, top, right, bottom});
                }
            };
            stripper.setSortByPosition(true);
            stripper.setStartPage(p.index + 1);
            stripper.setEndPage(p.index + 1);
            stripper.getText(p.doc);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return put(t);
    }

    @Implementation
    protected void closeTextPage(long textPage) {
        remove(textPage);
    }

    @Implementation
    protected int getCharCount(long textPage) {
        return this.<TextPage>get(textPage).text.length();
    }

    @Implementation
    protected String getPageText(long textPage, int index, int len) {
        StringBuilder text = this.<TextPage>get(textPage).text;
        return text.substring(index, Math.min(text.length(), index + len));
    }

    /** Boxes of bufferSize chars from index on (fewer at the end of the text), four floats each. */
    @Implementation
    protected float[] getCharBoxInPageCoords(long textPage, int index, int bufferSize) {
        TextPage t = get(textPage);
        int end = Math.min(t.boxes.size(), index + bufferSize);
        float[] out = new float[Math.max(0, end - index) * 4];
        for (int i = index; i < end; i++) {
            System.arraycopy(t.boxes.get(i), 0, out, (i - index) * 4, 4);
        }
        return out;
    }

    /**
     * Every match of the pattern from char startIndex on, ignoring case; each match gives one rect
     * per line it covers. The pattern is ISO-8859-1 when isLatin is not 0, else UTF-16LE.
     */
    @Implementation
    protected ArrayList<ArrayList<Rect>> search(byte[] pattern, int isLatin, long textPage, double pageHeight,
                                                double pageWidth, long startIndex) {
        TextPage t = get(textPage);
        String what = new String(pattern, isLatin != 0 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_16LE)
                .replace("\0", "").toLowerCase(Locale.ROOT);
        String text = t.text.toString().toLowerCase(Locale.ROOT);
        ArrayList<ArrayList<Rect>> found = new ArrayList<>();
        if (what.isEmpty()) {
            return found;
        }
        for (int at = text.indexOf(what, (int) startIndex); at >= 0; at = text.indexOf(what, at + what.length())) {
            ArrayList<Rect> rects = new ArrayList<>();
            Rect line = null;
            for (int i = at; i < at + what.length(); i++) {
                float[] b = t.boxes.get(i);
                if (text.charAt(i) == '\n') {
                    line = null;
                } else if (b[2] > b[0]) {
                    Rect r = new Rect((int) Math.floor(b[0]), (int) Math.floor(pageHeight - b[1]),
                            (int) Math.ceil(b[2]), (int) Math.ceil(pageHeight - b[3]));
                    r.intersect(0, 0, (int) Math.ceil(pageWidth), (int) Math.ceil(pageHeight));
                    if (line == null) {
                        line = r;
                        rects.add(line);
                    } else {
                        line.union(r);
                    }
                }
            }
            found.add(rects);
        }
        return found;
    }

    /**
     * Writes a committed annotation into its page, in place of what it wrote there before, and
     * builds its appearance: the rectangle, colour, opacity, border width and contents, and the ink
     * list, line (its first two points) or quads that its subtype has.
     */
    static synchronized void commit(PDFAnnotation a, long page) {
        Page p = get(page);
        PDPage pdPage = p.doc.getPage(p.index);
        try {
            COSDictionary dict = new COSDictionary();
            dict.setName(COSName.SUBTYPE, SUBTYPES[a.n()]);
            PDAnnotation annotation = PDAnnotation.createAnnotation(dict);
            RectF r = a.o();
            if (r != null) {
                float[] c = toUser(pdPage, new float[]{r.left, r.top, r.right, r.bottom});
                annotation.setRectangle(new PDRectangle(Math.min(c[0], c[2]), Math.min(c[1], c[3]),
                        Math.abs(c[2] - c[0]), Math.abs(c[3] - c[1])));
            }
            int[] rgba = a.e();
            if (annotation instanceof PDAnnotationFreeText) {
                // a free text's colour is its text's (its /C would fill the box)
                float[] rgb = rgba == null ? new float[3] : new float[]{rgba[0] / 255f, rgba[1] / 255f, rgba[2] / 255f};
                ((PDAnnotationFreeText) annotation).setDefaultAppearance(
                        String.format(Locale.ROOT, "/Helv 12 Tf %.3f %.3f %.3f rg", rgb[0], rgb[1], rgb[2]));
            } else if (rgba != null) {
                annotation.setColor(new PDColor(new float[]{rgba[0] / 255f, rgba[1] / 255f, rgba[2] / 255f},
                        PDDeviceRGB.INSTANCE));
            }
            annotation.setContents(a.q());
            annotation.setPrinted(true);
            if (annotation instanceof PDAnnotationMarkup) {
                PDAnnotationMarkup markup = (PDAnnotationMarkup) annotation;
                if (rgba != null) {
                    markup.setConstantOpacity(rgba[3] / 255f);
                }
                PDBorderStyleDictionary border = new PDBorderStyleDictionary();
                border.setWidth(a.d());
                markup.setBorderStyle(border);
            }
            if (annotation instanceof PDAnnotationInk && a.h() != null) {
                ((PDAnnotationInk) annotation).setInkList(new float[][]{toUser(pdPage, a.h())});
            } else if (annotation instanceof PDAnnotationLine && a.c() != null) {
                PDAnnotationLine line = (PDAnnotationLine) annotation;
                line.setLine(toUser(pdPage, java.util.Arrays.copyOf(a.c(), 4)));
                line.setEndPointEndingStyle(PDAnnotationLine.LE_OPEN_ARROW);
            } else if (annotation instanceof PDAnnotationTextMarkup && a.m() != null) {
                int[][] quads = a.m();
                float[] points = new float[quads.length * 8];
                for (int i = 0; i < quads.length; i++) {
                    for (int j = 0; j < 8; j++) {
                        points[i * 8 + j] = quads[i][j];
                    }
                }
                ((PDAnnotationTextMarkup) annotation).setQuadPoints(toUser(pdPage, points));
            }
            List<PDAnnotation> annotations = pdPage.getAnnotations();
            if (written.containsKey(a)) {
                annotations.remove(written.get(a));
            }
            annotations.add(annotation);
            pdPage.setAnnotations(annotations);
            annotation.setPage(pdPage);
            annotation.constructAppearances(p.doc);
            written.put(a, annotation);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Points (x, y pairs) in page units as points of the page's user space, by its rotation. */
    private static float[] toUser(PDPage page, float[] points) {
        PDRectangle box = page.getCropBox();
        float w = box.getWidth(), h = box.getHeight();
        int rotation = (page.getRotation() % 360 + 360) % 360;
        float[] out = new float[points.length];
        for (int i = 0; i + 1 < points.length; i += 2) {
            float x = points[i], y = points[i + 1];
            out[i] = box.getLowerLeftX() + (rotation == 90 ? y : rotation == 180 ? w - x : rotation == 270 ? w - y : x);
            out[i + 1] = box.getLowerLeftY() + (rotation == 90 ? x : rotation == 180 ? y : rotation == 270 ? h - x : h - y);
        }
        return out;
    }
}
