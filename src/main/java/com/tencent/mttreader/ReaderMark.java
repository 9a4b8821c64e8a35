/*
 * Marked range of text, such as a note, described either by plain offsets and content or by start
 * and end CharPositions, with a screen rect in bounds. The offset constructor sets both positions
 * to -1, so the mark is invalid until setStartPos and setEndPos copy real positions in. The
 * position constructor copies its arguments. Parceling carries only the id, offsets, length, type
 * and content, so positions and bounds do not survive the trip.
 */
package com.tencent.mttreader;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.mtt.external.reader.IReaderHotNotePoint;
import com.tencent.mtt.external.reader.IReaderNote;

public class ReaderMark implements IReaderNote, IReaderHotNotePoint {

    private String id;
    private int startOffset;
    private int endOffset;
    private int length;
    private byte type;
    private CharPosition startPos;
    private CharPosition endPos;
    private String content;
    private int count;
    private Rect bounds;

    public ReaderMark(String id, int startOffset, int endOffset, int length, byte type, String content, int count) {
        this.id = id;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.length = length;
        this.type = type;
        this.content = content;
        this.count = count;
        startPos = new CharPosition(-1, -1, -1, -1);
        endPos = new CharPosition(-1, -1, -1, -1);
        this.bounds = new Rect();
    }

    public CharPosition getEndPos() {
        return endPos;
    }

    public Rect getBounds() {
        return bounds;
    }

    public String getKey() {
        return id;
    }

    public CharPosition getStartPos() {
        return startPos;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getState() {
        // The state is fixed at -1; writeToParcel sends it and createFromParcel reads and discards
        // it.
        return -1;
    }

    /**
     * Valid only when both ends are set and start is strictly before end, so an empty range is
     * invalid.
     */
    public boolean isValid() {
        return (startPos.isValid() && endPos.isValid() && startPos
                .isBefore(endPos));
    }

    /**
     * Leaves startPos, endPos and bounds null; createFromParcel builds marks with it.
     */
    public ReaderMark() {

    }

    /**
     * 标记的范围由startPos和endPos决定
     *
     * @param startPos 开始位置
     * @param endPos   结束位置
     */
    public ReaderMark(CharPosition startPos, CharPosition endPos, byte type) {
        this.type = type;
        // Copies the positions, so later changes to the caller's objects do not move the mark.
        this.startPos = new CharPosition(startPos);
        this.endPos = new CharPosition(endPos);
        this.bounds = new Rect();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match createFromParcel exactly, since the Parcel is read back
        // sequentially.
        dest.writeString(getId());
        dest.writeInt(getStartOffset());
        dest.writeInt(getEndOffset());
        dest.writeInt(getLength());
        dest.writeInt(getType());
        dest.writeInt(getState());
        dest.writeString(getContent());
    }

    /**
     * Copies into the existing startPos object, which the caller keeps owning; this needs a
     * constructor that created startPos.
     */
    public void setStartPos(CharPosition startPos) {
        this.startPos.copyFrom(startPos);
    }

    public void setEndPos(CharPosition endPos) {
        this.endPos.copyFrom(endPos);
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getContent() {
        return content;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public static final Parcelable.Creator<ReaderMark> CREATOR = new Parcelable.Creator<ReaderMark>() {

        @Override
        public ReaderMark[] newArray(int size) {
            return new ReaderMark[size];
        }

        @Override
        public ReaderMark createFromParcel(Parcel source) {
            ReaderMark readerMark = new ReaderMark();
            readerMark.id = source.readString();
            readerMark.startOffset = source.readInt();
            readerMark.endOffset = source.readInt();
            readerMark.length = source.readInt();
            readerMark.type = (byte) source.readInt();
            // state is written but not restored
            source.readInt();
            readerMark.content = source.readString();
            return readerMark;
        }
    };

    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
    }

    /**
     * True when this mark sorts before m: either it starts first, or both start at the same
     * position and this one ends first. Equal ranges give false, and so does any m that starts
     * earlier, even if the two ranges share text.
     */
    public boolean overlaps(ReaderMark m) {
        return startPos.isBefore(m.startPos)
                || (startPos.equals(m.startPos) && endPos.isBefore(m.endPos));
    }

    /**
     * Half-open test: with start at charIndex 2 and end at charIndex 5 in the same offset and
     * paragraph, indices 2 to 4 are inside and 5 is not. Any unset position gives false.
     */
    public boolean containsPosition(CharPosition position) {
        return startPos.isValid() && endPos.isValid() && position.isValid() && startPos.isBeforeOrEqual(position)
                && position.isBefore(endPos);
    }

    @Override
    public int getEndOffset() {
        return endOffset;
    }

    @Override
    public int getStartOffset() {
        return startOffset;
    }
}
