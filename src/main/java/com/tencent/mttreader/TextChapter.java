/*
 * Holds one chapter as a list of paragraph segments, filled lazily from a ContentSource.
 * getSegment and hasNoSegmentAt call loadMore until the wanted index exists or loading ends. Each
 * loadMore reads a 1024-unit chunk and hands it to UrlDecoder; on the final short read it adds the
 * buffered tail, the optional dot and bitmap segments and, if nothing was produced, an empty
 * placeholder. Segments that carry a state are kept sorted by state, with their positions recorded
 * in specialIndex. write and read serialize the load flag, charset, buffered bytes, segments and
 * page marks in one fixed order that both must keep.
 */
package com.tencent.mttreader;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.mtt.external.reader.NamespaceConstants;
import com.tencent.mtt.external.reader.PageProcessor;
import com.tencent.mttreader.c0.ImageElement;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class TextChapter  {

    private boolean loaded;

    public char[] charBuf;

    public byte[] byteBuf;

    /**
     * Source position where the buffered, not yet segmented data begins; the next byte read starts
     * at dataOffset + dataLength.
     */
    public int dataOffset;

    /**
     * Number of units held in byteBuf or charBuf from dataOffset on; whatever remains when loading
     * ends becomes the last plain segment.
     */
    public int dataLength;

    public int lineCount;

    public String startText;

    public String tailText;

    public String endText;

    public int offsetX;
    public int offsetY;

    public String title;
    public String author;
    public String publisher;
    public String language;

    public String sourceName;

    public String charsetName;


    private ArrayList<ReaderParagraph> segments = new ArrayList<ReaderParagraph>();



    /**
     * Page ranges in order; read requires each page's content range to start where the previous
     * page's visible range ended.
     */
    public Vector<ReaderPage> marks;
    public boolean hasMarks;

    public int bitmapWidth;

    public int bitmapHeight;

    public ContentSource contentSource;

    public boolean ended;

    public boolean dirty;

    public boolean isCopy;

    public boolean isPaged;


    public int pageIndex;

    public int hitOffsetY;

    public int firstIndex;
    public int lastIndex;


    public TextPosition position;

    public PageProcessor renderer;

    public ReaderPageContext pageContext;
    public NamespaceConstants readerListener;

    public int mode;

    public boolean hasDotSegment;

    public boolean hasBitmap;

    public boolean isSplit;

    /**
     * Segment position per state: slot 1 holds the dot segment, slot 2 the bitmap segment, and -1
     * means absent.
     */
    public int[] specialIndex;

    public boolean hasImage;

    public boolean hasEllipsis;

    public int retryCount;

    public String coverPath;


    public TextChapter(ReaderPageContext owner, String charsetName, int mode) {
        this.charsetName = charsetName.toLowerCase();
        setLoaded(false);
        this.dirty = false;
        this.marks = new Vector<>();
        this.hasMarks = false;
        this.isCopy = false;
        this.mode = mode;
        this.renderer = null;
        this.hasBitmap = false;
        this.isSplit = false;
        this.specialIndex = new int[3];
        Arrays.fill(this.specialIndex, -1);
        this.hasEllipsis = false;
        this.hasImage = false;
        this.position = new TextPosition();
        this.pageContext = owner;
        this.lastIndex = -1;
        this.firstIndex = -1;
    }

    public void onRelease() {

    }


    /**
     * Removes a segment, then re-records under its state the new index of every segment that
     * shifted down by one; e.g. removing a dot at 3 in front of a bitmap at 4 sets specialIndex[2]
     * to 3.
     */
    private void removeSegment(int index) {
        if (index >= 0 && index < segments.size()) {

            segments.remove(index);
            for (int i = index; i < segments.size(); i++) {
                specialIndex[segments.get(i).getState()] = i;
            }
        }
    }


    /**
     * Reads one chunk; a short read or -1 marks the chapter loaded and appends the tail segments.
     * An IOException ends loading too, so callers that loop on isLoaded() don't call forever.
     */
    private synchronized void loadMore() {
        if (isLoaded()) {
            return;
        }
        try {

            // Text sources are read one after another by the StringReader, so no offset is passed;
            // byte sources seek to the end of the buffered data on each call.
            if (contentSource.isText) {
                char[] data = new char[1024];

                int aReadcnt = contentSource.readChars(data, data.length);

                if (aReadcnt > 0) {
                    UrlDecoder.breakChars(data, this.dataOffset + this.dataLength, aReadcnt, this);

                }


                // A read shorter than the 1024-unit buffer, or -1, means the source is exhausted;
                // a source whose length is an exact multiple of 1024 ends on the following call,
                // which returns -1.
                if (aReadcnt == -1 || aReadcnt < data.length) {
                    setLoaded(true);

                    // Flushes the leftover buffered characters as a final segment spanning
                    // dataOffset to dataOffset + dataLength.
                    if (this.dataLength > 0) {
                        addSegment(new ReaderParagraph(this, new String(this.charBuf, 0, this.dataLength), this.dataOffset, this.dataOffset + this.dataLength));
                    }


                    addDotSegment();
                    addBitmapSegment();

                    // Guarantees at least one segment, so getSegment(-1) returns a segment rather
                    // than null.
                    if (this.segments.size() == 0) {
                        addSegment(new ReaderParagraph(this, "", 0, 1));
                    }
                }

            } else {
                byte[] data = new byte[1024];

                int aReadcnt = contentSource.readBytes(data, this.dataOffset + this.dataLength, data.length);

                if (aReadcnt > 0) {
                    UrlDecoder.breakBytes(data, this.dataOffset + this.dataLength, aReadcnt, this);

                }


                if (aReadcnt == -1 || aReadcnt < data.length) {
                    setLoaded(true);

                    if (this.dataLength > 0) {
                        // Byte data is decoded with the chapter's charset only here; the byte path
                        // adds no dot or bitmap segment.
                        addSegment(new ReaderParagraph(this, new String(this.byteBuf, 0, this.dataLength, this.charsetName), this.dataOffset, this.dataOffset + this.dataLength));
                    }

                    if (this.segments.size() == 0) {
                        addSegment(new ReaderParagraph(this, "", 0, 1));
                    }
                }


            }
            
            
           
        } catch (IOException e) {
            e.printStackTrace();
            setLoaded(true);
            // The placeholder is added here too, so a failed read still leaves a non-empty list.
            if (this.segments.size() == 0) {
                addSegment(new ReaderParagraph(this, "", 0, 1));
            }
        }

    }

    /**
     * Writes only the bytes currently buffered, not the whole source; the field order here must
     * match read exactly.
     */
    public void write(DataOutputStream s) throws IOException {
        s.writeBoolean(isLoaded());
        s.writeUTF(this.charsetName);
        s.writeInt(this.dataLength);
        if (this.dataLength > 0) {
            s.write(this.byteBuf, 0, this.dataLength);
        }
        s.writeInt(this.dataOffset);
        s.writeInt(this.segments.size());
        for (int i = 0; i < this.segments.size(); i++) {
            ReaderParagraph segment = this.segments.get(i);
            segment.write(s);
        }

        s.writeInt(this.marks.size());
        for (int i = 0; i < this.marks.size(); i++) {
            ReaderPage page = marks.get(i);
            // Each mark is five ints: paragraph and line of its content range, the same for its
            // visible range, then its page index.
            s.writeInt(page.getContentRange().paragraphIndex);
            s.writeInt(page.getContentRange().lineIndex);
            s.writeInt(page.getVisibleRange().paragraphIndex);
            s.writeInt(page.getVisibleRange().lineIndex);
            s.writeInt(page.getPageIndex());
        }
    }

    /**
     * True only after loading ends, and only at the last line of the last segment; while more may
     * load, no position counts as last.
     */
    public boolean isLastPosition(TextPosition pos) {
        return (isLoaded() &&
                pos.paragraphIndex == this.segments.size() - 1 &&
                pos.lineIndex == this.segments.get(pos.paragraphIndex).getLineCount() - 1);
    }

    public  boolean isFirstPosition(TextPosition pos) {
        return (pos.paragraphIndex == 0 &&
                pos.lineIndex == 0);
    }

    /**
     * Adds the "." segment with state 1 at most once, only when some special flag is set and
     * loading is finished; the sorted insert keeps it ahead of any state-2 bitmap segment.
     */
    public synchronized void addDotSegment() {
        int index = this.specialIndex[1];
        if (isSpecial() && isLoaded() && index == -1) {
            ReaderParagraph segment = new ReaderParagraph(this, ".", 0, 0);
            segment.setState((byte)1);
            specialIndex[1] = addSegment(segment);
        }
    }


    public synchronized void addBitmapSegment() {
        int index = this.specialIndex[2];
        // The renderer draws at bitmapWidth by bitmapHeight first; if wrapping the bitmap throws,
        // specialIndex[2] stays -1, so a later call tries again.
        if (isLoaded() && renderer != null && index == -1) {
            ReaderParagraph segment = new ReaderParagraph(this, "", 0, 0);
            renderer.prepare(bitmapWidth, bitmapHeight);
            Bitmap bitmap = renderer.getBitmap();
            try {
                segment.setImage(new ImageElement(bitmap, bitmap.getWidth(), bitmap.getHeight()));
                segment.setState((byte) 2);
                specialIndex[2] = addSegment(segment);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public String describeRange() {
        return "|rcd range:" + "[" + 0 + ", " + this.dataOffset + ")";
    }

    public int getSegmentCount() {
        return segments.size();
    }
    public ArrayList<ReaderParagraph> getSegments() {
        return segments;
    }

    public ReaderPageContext getOwner() {
        return this.pageContext;
    }

    public int getLength() {
        return lengthBefore(segments.size());
    }

    public boolean isSpecial() {
        return this.hasImage || this.hasDotSegment || this.hasBitmap || this.hasEllipsis;
    }

    public  boolean isLoaded() {
        return loaded;
    }

    public boolean hasMode() {
        return this.mode != 0;
    }

    /**
     * Index -1 loads the whole chapter and returns the last segment; otherwise loading stops as
     * soon as the index exists, and null comes back when the index lies past the end of a fully
     * loaded chapter.
     */
    public ReaderParagraph getSegment(int index) {
        if (index == -1) {
            while (!isLoaded()) {
                loadMore();
            }
            index = segments.size() - 1;
        } else {
            while (index >= segments.size()) {
                if (isLoaded()) {
                    break;
                }
                loadMore();
            }
        }
        return (index < segments.size()) ? segments.get(index) : null;
    }

    /**
     * Loads until at least one segment beyond index exists or loading ends, then answers whether
     * index is out of range; e.g. index 5 with six segments triggers another load first.
     */
    public boolean hasNoSegmentAt(int index) {

        boolean res = true;
        while (index >= segments.size() - 1) {
            if (isLoaded()) {
                break;
            }
            loadMore();
        }
        res = (index < segments.size()) ? false : true;

        return res;
    }

    // Keeps segments ordered by state and refreshes the special indices behind the insert point.
    private int insertSorted(ReaderParagraph segment) {
        // Scans from the end for the last segment whose state is not greater and inserts right
        // after it; e.g. states [0,0,2] plus a state-1 segment inserts at 2 and moves
        // specialIndex[2] to 3.
        for (int i = this.segments.size() - 1; i >= 0; i--) {
            if (this.segments.get(i).getState() <= segment.getState()) {
                this.segments.add(i + 1, segment);
                for (int j = i + 2; j < this.segments.size(); j++) {
                    specialIndex[this.segments.get(j).getState()] = j;
                }
                return i + 1;
            }
        }
        // An empty list takes the segment at 0; a non-empty list whose states are all greater
        // leaves the segment out and returns -1.
        if (this.segments.size() == 0) {
            this.segments.add(segment);
            return 0;
        }
        return -1;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public int indexOfSegment(ReaderParagraph para) {
        return segments.indexOf(para);
    }

    /**
     * Releases segments not flagged retained but keeps them in the list; clear() also empties it.
     */
    public void reset() {
        for (ReaderParagraph segment : segments) {
            if (segment != null && !segment.retained) {
                segment.release();
            }
        }

        this.dirty = false;
        marks.clear();
        this.endText = null;
    }


    /**
     * Copies each segment and the specialIndex array; marks start empty, and pageContext and
     * contentSource are not copied, so the copy is marked loaded and never calls loadMore.
     */
    public TextChapter(TextChapter copy) {
        for (int i = 0; i < copy.segments.size(); i++) {
            ReaderParagraph segment = copy.segments.get(i);
            segments.add(new ReaderParagraph(segment));
        }
        this.charsetName = copy.charsetName;
        setLoaded(true);
        this.hasMarks = copy.hasMarks;

        this.dirty = copy.dirty;

        this.marks = new Vector<>();
        this.isCopy = copy.isCopy;
        this.mode = copy.mode;
        this.renderer = copy.renderer;
        this.hasBitmap = copy.hasBitmap;
        this.isSplit = copy.isSplit;
        this.specialIndex = Arrays.copyOf(copy.specialIndex, 3);

        this.firstIndex = copy.firstIndex;
        this.lastIndex = copy.lastIndex;
    }



    public void read(DataInputStream s) throws IOException, ClassNotFoundException {
        // Expected start of the next mark's content range: the first must be (1, 0, 0) and each
        // later one the previous page's visible range, else IOException.
        TextPosition cmp = new TextPosition(1, 0, 0);
        setLoaded(s.readBoolean());
        this.charsetName = s.readUTF();
        this.dataLength = s.readInt();
        if (this.dataLength > 0) {
            byteBuf = new byte[this.dataLength];
            s.read(byteBuf, 0, this.dataLength);
        }
        this.dataOffset = s.readInt();
        int count = s.readInt();
        for (int i = 0; i < count; i++) {
            ReaderParagraph segment = new ReaderParagraph();
            segment.read(s);
            // pageContext must be set, because each restored segment takes its renderer from
            // getFirstLine().
            segment.setRenderer(pageContext.getFirstLine());
            segments.add(segment);
        }

        count = s.readInt();
        for (int i = 0; i < count; i++) {
            ReaderPage page = new ReaderPage();
            page.extendContentRange(new TextPosition(1, s.readInt(), s.readInt()));
            page.extendVisibleRange(new TextPosition(1, s.readInt(), s.readInt()));
            page.setPageIndex(s.readInt());
            marks.add(page);
            if (!page.getContentRange().equals(cmp)) {
                throw new IOException();
            }
            cmp.copyFrom(page.getVisibleRange());

        }
    }

    public void removeDotSegment() {
        int i = specialIndex[1];
        // Removed only while no special flag is set; later segments shift down and their indices
        // are refreshed.
        if (isLoaded() && i != -1 && !isSpecial()) {
            removeSegment(i);
            this.hasDotSegment = false;
            specialIndex[1] = -1;
        }
    }

    public int indexOfText(String rawText) {
        if (TextUtils.isEmpty(rawText)) {
            return -1;
        }

        for (ReaderParagraph segment : segments) {
            if (TextUtils.equals(segment.getRawText(), rawText)) {
                return segments.indexOf(segment);
            }

        }
        return -1;
    }


    /**
     * Returns the new segment's index. Stated segments go through insertSorted; plain ones are
     * appended, and the first plain one in an auto-paging context takes its renderer and alignment
     * from getLine1().
     */
    public int addSegment(ReaderParagraph segment) {
        if (segment.hasState()) {
            return insertSorted(segment);
        } else {
            if (pageContext != null && pageContext.isAutoPaging() && segments.size() == 0) {

                segment.setRenderer(pageContext.getLine1());
                segment.setAlign(pageContext.getAlignFor(pageContext.getLine1()));
            }
            segments.add(segment);
            return segments.size() - 1;
        }

    }

    public int lengthBefore(int segmentIndex) {
        if (segments.size() == 0) {
            return 0;
        }
        // Indices past the end are clamped, so lengthBefore(size) or larger gives the total; each
        // segment adds its getEndOffset(), e.g. end offsets 10 and 25 give lengthBefore(2) = 35.
        if (segmentIndex > segments.size()) {
            segmentIndex = segments.size();
        }
        int len = 0;
        for (int i = 0; i < segmentIndex; i++) {
            ReaderParagraph segment = segments.get(i);
            len += segment.getEndOffset();
        }
        return len;
    }

    /**
     * Afterwards a byte source is read again from offset 0 on the next loadMore, with every
     * special slot back at -1.
     */
    public void clear() {
        reset();
        setLoaded(false);
        segments.clear();
        Arrays.fill(this.specialIndex, -1);
        this.loaded = false;
        this.dataLength = 0;
        this.dataOffset = 0;
    }

    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Converts to chapter-local coordinates by subtracting the offset from setOffset, then asks
     * the renderer, which must be non-null.
     */
    public boolean hitTest(int x, int y, int mode) {
        x  -= offsetX;
        y  -= offsetY;
        return renderer.hitTest(x, y, mode, hitOffsetY);
    }

    public int indexOfMark(TextPosition pos) {
        for (int i = 0; i < marks.size(); i++) {
            ReaderPage page = marks.get(i);
            if (page.containsRange(pos)) {
                return i;
            }
        }
        return -1;
    }
}
