/*
 * Locates the sheetData element of a worksheet XML byte stream and splits the file around it by
 * byte matching, without parsing the XML. preSplit scans the stream in 5 MB blocks and records
 * three things as absolute offsets: the first "<sheetData", one "<row" per block, and, in a late
 * block, the closing tag together with the bytes after it. postSplit finishes the end-tag search
 * when preSplit did not record it. writeSheetDataHead, writeSheetDataTail and readWithoutSheetData
 * then use those offsets. Each of them skips by absolute offsets from the stream's current
 * position, so each needs a fresh stream at the start of the same file. splitSharedStrings runs a
 * similar block scan for "<si>" entries.
 */
package a.f.sheet;

import app.document.log.Log2;
import app.document.util.DocException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TreeSet;

public class SheetSplitter {
    private final String LOG_TAG = "XMLSplitePrvd";
    private final String SHEET_DATA_OPEN_TAG = "<sheetData";
    private final String ROW_OPEN_TAG = "<row";
    private final String SHEET_DATA_CLOSE_TAG = "</sheetData>";
    private final String EMPTY_SHEET_DATA_TAG = "<sheetData/>";
    private final String SHARED_STRING_TAG = "<si>";
    private final int BLOCK_SIZE = 5 * 1024 * 1024; //5M per block read
    int splitCount = 0;
    /**
     * Absolute byte offset of the first "<sheetData" in the file, or -1 until preSplit finds it.
     */
    int offsetSheetDataBegin = -1;
    /**
     * Absolute offset of "</sheetData>", or of "<sheetData/>" for an empty sheet, in which case it
     * equals offsetSheetDataBegin; -1 while unknown. Both closing forms are 12 bytes long, so the
     * methods below add one tag length for either.
     */
    int offsetSheetDataEnd = -1;
    /**
     * Bytes after the closing tag, cached by preSplit; while null, readWithoutSheetData skips and
     * reads the stream instead.
     */
    byte[] tailBytes = null;
    /**
     * Sorted, duplicate-free absolute offsets of "<row" tags, at most one per scanned block, so
     * they mark split points roughly one block apart.
     */
    public TreeSet<Integer> rowOffsets = new TreeSet<Integer>();
    /**
     * Offsets of "<si>" tags collected by splitSharedStrings, likewise at most one per block.
     */
    public TreeSet<Integer> sharedStringOffsets = new TreeSet<Integer>();

    /**
     * readWithoutSheetData accepts only SHEET_DATA and returns null for any other target.
     */
    enum SplitTarget {
        SHEET_DATA,
        SHARED_STRING
    }

    public interface OffsetCallback {
        void onOffset(int offset, int count);
    }

    public SheetSplitter() {}

    /**
     * Reads the inclusive byte range [start, end] after skipping start bytes from the current
     * position, so start 10 and end 19 give a 10-byte array. If the stream ends early, the rest of
     * the array stays zero; a negative or reversed range, or an IOException, yields null.
     */
    public static byte[] readRange(InputStream input, int start, int end) {
        if (start < 0 || end < 0 || end < start) {
            return null;
        }
        try {
            int len;
            long skpLen = 0;
            // skip may move fewer bytes than asked, so it is repeated until start bytes are
            // passed.
            while (skpLen < start) {
                len = (int)(start - skpLen);
                skpLen += input.skip(len);
            }
            int cnt = 0; 
            byte[] bytes = new byte[end - start + 1];
            while (cnt < bytes.length) {
                len = bytes.length - cnt;
                len = input.read(bytes, cnt, len);
                if (len <= 0) {
                    break;
                }
                cnt += len;
            }
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the file head up to and including the opening sheetData tag; the 2 + 9 extra bytes
     * are the 11 bytes of "<sheetData>". Returns false if input is null or preSplit has not set
     * offsetSheetDataBegin. Together with writeSheetDataTail it brackets rows written between the
     * two.
     */
    public boolean writeSheetDataHead(InputStream input, OutputStream output) {
        if (null == input) {
            return false;
        }
        int total = offsetSheetDataBegin;
        if (total < 0) {
            return false;
        }
        try {
            byte[] bytesBeginTaglength = null;
            // Empty sheet: both offsets point at "<sheetData/>", so only the bytes before it are
            // read, and "<sheetData>" is written at the tag position, turning the tag into an
            // opening one. Example: begin 300 gives a 311-byte array, 300 head bytes then the
            // 11-byte tag.
            if (total == this.offsetSheetDataEnd) {
                bytesBeginTaglength = new byte[total + 2 + 9];
                int len;
                int count = 0;
                do {
                    len = total - count;
                    if (len > 0) {
                        len = input.read(bytesBeginTaglength, count, len);
                        count += len;
                    } else {
                        break;
                    }
                } while (true);
                System.arraycopy(
                        "<sheetData>".getBytes(), 0,
                        bytesBeginTaglength, this.offsetSheetDataBegin, 11);
                output.write(bytesBeginTaglength);
            } else {
                // Otherwise the head runs through the 11 bytes starting at offsetSheetDataBegin,
                // i.e. "<sheetData" plus one more byte.
                total += (2 + 9);
                bytesBeginTaglength = new byte[total];
                int len;
                int count = 0;
                do {
                    len = total - count;
                    if (len > 0) {
                        len = input.read(bytesBeginTaglength, count, len);
                        count += len;
                    } else {
                        break;
                    }
                } while (true);
                output.write(bytesBeginTaglength);
            }
            output.flush();
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the whole file with the sheetData element cut out: the bytes before
     * offsetSheetDataBegin followed by those after the closing tag. input.available() is taken as
     * the full file length.
     */
    public byte[] readWithoutSheetData(InputStream input, SplitTarget target) {
        if (input == null || SplitTarget.SHEET_DATA != target) {
            return null;
        }
        // Index of the last byte of the closing tag; for an empty sheet it is the last byte of
        // "<sheetData/>", since both forms are 12 bytes.
        int endTagOff = offsetSheetDataEnd + SHEET_DATA_CLOSE_TAG.getBytes().length - 1;
        if (offsetSheetDataBegin >= 0 && endTagOff >= 0) {
            try {
                // Example: begin 100 and end 500 give endTagOff 511 and a 412-byte cut, so a
                // 1000-byte file yields 588 bytes: 100 head bytes plus the 488 after the tag.
                int totalBytes = input.available() - (endTagOff - offsetSheetDataBegin + 1);
                byte[] contentWithoutBody = new byte[totalBytes];
                int len;
                int count = 0;
                do {
                    len = offsetSheetDataBegin - count;
                    if (len > 0) {
                        len = input.read(contentWithoutBody, count, len);
                        count += len;
                    } else {
                        break;
                    }
                } while (true);
                Log2.log(LOG_TAG, "offsetSheetDataBegin:" + offsetSheetDataBegin + " total read:" + count + " offsetSheetDataEnd:" + offsetSheetDataEnd);
                // Without a cached tail the element is skipped in the stream and the rest is read;
                // with one, the tail preSplit kept fills the remainder and the stream is not read
                // further.
                if (null == tailBytes) {
                    long skpLen = endTagOff - offsetSheetDataBegin + 1;
                    long offLen = 0;
                    while (offLen < skpLen) {
                        offLen += input.skip(skpLen - offLen);
                    }
                    Log2.log(LOG_TAG, "Skipped:" + offLen);
                    while (count < totalBytes) {
                        len = totalBytes - count;
                        len = input.read(contentWithoutBody, count, len);
                        count += len;
                    }
                    Log2.log(LOG_TAG, "totalBytes:" + totalBytes);
                    Log2.log(LOG_TAG, "readByteWithoutSheetData direct");
                } else {
                    System.arraycopy(this.tailBytes, 0, contentWithoutBody, count, tailBytes.length);
                    Log2.log(LOG_TAG, "readByteWithoutSheetData optimize");
                }
                return contentWithoutBody;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * <p>
     * <sheetData />
     * <p>
     * <sheetData></sheetData>
     * <p>
     * <sheetData>
     * <p>
     * <row>......</row>
     * <p>
     * <row>......</row>
     * <p>
     * </sheetData>
     *
     * @return whether the sheetData start tag was found
     */
	public boolean preSplit(SheetAdapter sb, InputStream is) throws IOException, DocException {
        Log2.log(LOG_TAG, "preSplite ...len:" + is.available());

        // <sheetData
        byte[] bytesSheetDataTag = SHEET_DATA_OPEN_TAG.getBytes();
        // <row
        byte[] bytesRowTag = ROW_OPEN_TAG.getBytes();

        // The first block has no carried prefix. Each later block is BLOCK_SIZE plus the carried
        // end of the previous block, so a tag cut by a block boundary is still matched.
        byte[] blockBuffer = new byte[BLOCK_SIZE];
        // 总字节数
        int totalAvailable = is.available();
        // The carry is sized for "<sheetData" while that tag is sought and shrinks to the length
        // of "<row" once it is found.
        byte[] tmpBlockTagBytes = new byte[bytesSheetDataTag.length];

        int realRead = readFully(is, blockBuffer, 0, BLOCK_SIZE);

        // 读取 tmpBlockTagBytes，再往下边 append block 末尾读取tag内容
        System.arraycopy(blockBuffer, realRead - bytesSheetDataTag.length,
                tmpBlockTagBytes, 0, tmpBlockTagBytes.length);
        boolean foundSheetData = false;
        int offsetCount = 0;
        // readFully returns 0 at end of stream, which ends the loop.
        while (realRead > 0) {
            sb.checkCancelled();
            byte[] bytes = tmpBlockTagBytes;
            int posSheetDataTag = 0;
            if (!foundSheetData) {
                posSheetDataTag = indexOf(blockBuffer, 0, blockBuffer.length, bytesSheetDataTag, 0, bytesSheetDataTag.length, 0);
                if (
                    -1 != posSheetDataTag) {
                    foundSheetData = true;
                    // A block with a carry starts carry-length bytes before offsetCount, so that
                    // length is subtracted; with a 10-byte carry, index 4 maps to offsetCount - 6.
                    if (blockBuffer.length > BLOCK_SIZE) {
                        offsetSheetDataBegin = offsetCount + posSheetDataTag - (blockBuffer.length - BLOCK_SIZE);
                    } else {
                        offsetSheetDataBegin = offsetCount + posSheetDataTag;
                    }

                    // 初始化 bytes， append bytesRowTag
                    bytes = new byte[bytesRowTag.length];
                    // The new 4-byte carry is the last 4 bytes of the current block, which
                    // tmpBlockTagBytes holds at this point.
                    System.arraycopy(tmpBlockTagBytes, tmpBlockTagBytes.length - bytes.length, bytes, 0, bytes.length);
                }
            }
            
            // Rows are only searched once the sheetData start tag has been found.
            if (foundSheetData) {
                // Only the first "<row" at or after posSheetDataTag is recorded, giving one split
                // point per block. posSheetDataTag is 0 unless the sheetData tag was found in this
                // same block.
                posSheetDataTag = indexOf(blockBuffer, 0, blockBuffer.length, bytesRowTag, 0, bytesRowTag.length, posSheetDataTag);
                // 在此 block 后半段 重叠读取 bytesRowTag bytes 的长度内容，以便检查是否找到 bytesRowTag
                if (-1 != posSheetDataTag) {
                    int posRowOffset = offsetCount + posSheetDataTag;
                    // 恢复为文件真实的偏移量
                    if (blockBuffer.length > BLOCK_SIZE) {
                        posRowOffset -= (blockBuffer.length - BLOCK_SIZE);
                    }
                    this.rowOffsets.add(posRowOffset);
                    Log2.log(LOG_TAG, "read rowOffset:" + posRowOffset);
                }
                tmpBlockTagBytes = bytes;
            }

            // The end-tag search and tail capture run only in an iteration where this condition
            // holds; when no end offset is recorded here, postSplit searches for it.
            if (is.available() - offsetCount <= BLOCK_SIZE) {
                try {
                    byte[] byteSheetDataEndTag = SHEET_DATA_CLOSE_TAG.getBytes();
                    int posSheetDataEndTag = indexOf(blockBuffer, 0, blockBuffer.length, byteSheetDataEndTag, 0, byteSheetDataEndTag.length, 0);
                    if (-1 != posSheetDataEndTag) {
                        offsetSheetDataEnd = offsetCount + posSheetDataEndTag;
                        if (blockBuffer.length > BLOCK_SIZE) {
                            offsetSheetDataEnd -= (blockBuffer.length - BLOCK_SIZE);
                        }
                        Log2.log(LOG_TAG, "postSplite ...found byteSheetDataEndTag offsetSheetDataEnd:" + offsetSheetDataEnd + " pos:" + posSheetDataTag +
                                " blockBuffer:" + new String(blockBuffer));
                    } else {
                        // <sheetData/>
                        byte[] byteSheetDataEndTag2 = this.EMPTY_SHEET_DATA_TAG.getBytes();
                        posSheetDataEndTag = indexOf(blockBuffer, 0, blockBuffer.length, byteSheetDataEndTag2, 0, byteSheetDataEndTag2.length, 0);
                        if (-1 != posSheetDataEndTag) {
                            offsetSheetDataEnd = offsetCount + posSheetDataEndTag;
                            if (blockBuffer.length > BLOCK_SIZE) {
                                offsetSheetDataEnd -= (blockBuffer.length - BLOCK_SIZE);
                            }
                            Log2.log(LOG_TAG, "postSplite ...found byteSheetDataEndTag2 offsetSheetDataEnd:" + offsetSheetDataEnd);
                        }
                    }
                    if (this.offsetSheetDataEnd > 0) {
                        // posSheetDataEndTag now indexes the first byte after the tag in this
                        // block; the 12-byte length fits both closing forms.
                        posSheetDataEndTag += byteSheetDataEndTag.length;
                        // Bytes after the end tag that are already in this block.
                        int tailInBlock = (blockBuffer.length - BLOCK_SIZE) + realRead - posSheetDataEndTag;
                        Log2.log(LOG_TAG, "realRead:" + realRead);
                        // The tail length is the file length minus everything through the tag,
                        // e.g. 1000 - (500 + 12) = 488 bytes; the part beyond this block is read
                        // from the stream.
                        int bytesTail = totalAvailable - (offsetSheetDataEnd + byteSheetDataEndTag.length);

                        tailBytes = new byte[bytesTail];
                        System.arraycopy(blockBuffer, posSheetDataEndTag, tailBytes, 0, tailInBlock);
                        Log2.log(LOG_TAG, "Tail bytes 1:" + new String(tailBytes));
                        if (is.available() > 0) {
                            readFully(is, tailBytes, tailInBlock, bytesTail - tailInBlock);
                            Log2.log(LOG_TAG, "Tail bytes 2:" + new String(tailBytes));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure the end offset and tail are dropped, so postSplit rescans and
                    // readWithoutSheetData skips and reads instead of using a partial tail.
                    this.offsetSheetDataEnd = -1;
                    tailBytes = null;
                }
            }

            blockBuffer = new byte[tmpBlockTagBytes.length + BLOCK_SIZE];
            // 把位于当前 block 末端 tmpBlockTagBytes.length bytes 的内容移动到新 block 的开始位置
            System.arraycopy(tmpBlockTagBytes, 0, blockBuffer,
                    0, tmpBlockTagBytes.length);
            // offsetCount counts only real bytes read, not the carry, which is why block indexes
            // are corrected by the carry length.
            offsetCount += realRead;
            realRead = readFully(is, blockBuffer, tmpBlockTagBytes.length, BLOCK_SIZE);
            Log2.log(LOG_TAG, "realRead last:" + realRead);
            // The new block holds carry + realRead bytes, so its last carry-length bytes start at
            // index realRead and become the next carry; a block no longer than the carry leaves
            // the old carry in place.
            if (realRead > tmpBlockTagBytes.length) {
                System.arraycopy(blockBuffer, realRead, tmpBlockTagBytes,
                        0, tmpBlockTagBytes.length);
            }
        }
        Log2.log(LOG_TAG, "preSplite offsetSheetDataBegin:" + offsetSheetDataBegin + " total row block:" + this.rowOffsets.size());
        Log2.log(LOG_TAG, "preSplite arrRowOffset:" + this.rowOffsets);
        return foundSheetData;
    }

    /**
     * Writes from the closing sheetData tag to the end of the file, the counterpart of
     * writeSheetDataHead; the stream must start at the file's first byte because offsets are
     * skipped from there.
     */
    public boolean writeSheetDataTail(InputStream iStream, OutputStream oStream) {
        if (iStream == null) {
            return false;
        }
        int beginAbsOffset = offsetSheetDataBegin;
        int endAbsOffset = offsetSheetDataEnd;
        try {
            int totalLength = iStream.available();
            // Non-empty sheet: skipping offsetSheetDataEnd bytes leaves the stream at
            // "</sheetData>", which is copied with the rest.
            if (beginAbsOffset != offsetSheetDataEnd) {
                // Not a empty SheetData tag.
                long skipLen = endAbsOffset;
                long offSkipLen = 0;
                int len;
                while (offSkipLen < skipLen) {
                    offSkipLen += iStream.skip(skipLen - offSkipLen);
                }
                int totalBytes = totalLength - endAbsOffset;
                byte[] bytesTail = new byte[totalBytes];
                int posCopy = 0;
                do {
                    len = totalBytes - posCopy;
                    if (len > 0) {
                        len = iStream.read(bytesTail, posCopy, len);
                        posCopy += len;
                    } else {
                        break;
                    }
                } while (true);
                oStream.write(bytesTail);
            } else {
                // Empty SheetData tag.
                long skipLen = endAbsOffset + SHEET_DATA_CLOSE_TAG.getBytes().length;
                long offSkipLen = 0;
                while (offSkipLen < skipLen) {
                    offSkipLen += iStream.skip(skipLen - offSkipLen);
                }
                int totalBytes = (int)(totalLength - skipLen + SHEET_DATA_CLOSE_TAG.getBytes().length);
                byte[] bytes = new byte[totalBytes];
                System.arraycopy(SHEET_DATA_CLOSE_TAG.getBytes(), 0, bytes, 0, 
                        SHEET_DATA_CLOSE_TAG.getBytes().length);
                int len;
                int count = SHEET_DATA_CLOSE_TAG.getBytes().length;
                do {
                    len = totalBytes - count;
                    if (len > 0) {
                        len = iStream.read(bytes, count, len);
                        count += len;
                    } else {
                        break;
                    }
                } while (true);
                oStream.write(bytes);
            }
            oStream.flush();
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Finds the closing tag when preSplit did not. Returns true if offsetSheetDataEnd is or
     * becomes known, and false when the stream ends first.
     */
    public boolean postSplit(SheetAdapter sb, InputStream iStream) throws IOException, DocException {
        // Must follow a successful preSplit call; otherwise returns false.
        Log2.log(LOG_TAG, "postSplite ...offsetSheetDataBegin:" + offsetSheetDataBegin + " arrRowOffset:" + this.rowOffsets.size()
                + " iStream len:" + iStream.available());
        if (this.offsetSheetDataBegin < 0) {
            Log2.log(LOG_TAG, "postSplite ...failed for offsetSheetDataBegin invalid value:" + this.offsetSheetDataBegin);
            return false;
        }
        if (offsetSheetDataEnd > 0) {
            Log2.log(LOG_TAG, "postSplite ...ignored for already found offsetSheetDataEnd:" + offsetSheetDataEnd);
            return true;
        }
        byte[] byteSheetDataEndTag = this.SHEET_DATA_CLOSE_TAG.getBytes();
        byte[] byteSheetDataEndTag2 = this.EMPTY_SHEET_DATA_TAG.getBytes();
        long lstTs = System.currentTimeMillis();
        // Scanning restarts at the last recorded row offset, or at the sheetData tag if there is
        // none. offsetCount starts from the same value, so found offsets stay absolute.
        int skipLen = this.rowOffsets.isEmpty() ? this.offsetSheetDataBegin
                : this.rowOffsets.last();
        long offSkipLen = 0;
        while (offSkipLen < skipLen) {
            offSkipLen += iStream.skip(skipLen - offSkipLen);
        }
        Log2.log(LOG_TAG, "postSplite ...Skipped:" + skipLen + " cost:"
                + (System.currentTimeMillis() - lstTs));

        byte[] blockBuffer = new byte[BLOCK_SIZE];
        // The 12-byte carry matches both closing tags' length, so either tag is found across a
        // block boundary.
        byte[] tmpBlockTagBytes = new byte[byteSheetDataEndTag.length];

        int realRead = readFully(iStream, blockBuffer, 0, BLOCK_SIZE);

        // 读取 tmpBlockTagBytes，再往下边 append block 末尾读取tag内容
        System.arraycopy(blockBuffer, realRead - byteSheetDataEndTag.length,
                tmpBlockTagBytes, 0, tmpBlockTagBytes.length);

		int offsetCount = skipLen;
        while (realRead > 0) {
            sb.checkCancelled();
            // "</sheetData>" is checked first; "<sheetData/>" is sought only when it is absent
            // from this block.
            int posSheetDataEndTag = indexOf(blockBuffer, 0,
                    blockBuffer.length, byteSheetDataEndTag, 0, byteSheetDataEndTag.length, 0);
            if (-1 != posSheetDataEndTag) {
                offsetSheetDataEnd = offsetCount + posSheetDataEndTag;
                if (blockBuffer.length > BLOCK_SIZE) {
                    offsetSheetDataEnd -= (blockBuffer.length - BLOCK_SIZE);
                }
                Log2.log(LOG_TAG, "postSplite ...found byteSheetDataEndTag offsetSheetDataEnd:" + offsetSheetDataEnd + " pos:" + posSheetDataEndTag +
                        " blockBuffer:" + new String(blockBuffer));
                return true;
            }

            posSheetDataEndTag = indexOf(blockBuffer, 0, blockBuffer.length, byteSheetDataEndTag2, 0, byteSheetDataEndTag2.length, 0);
            if (-1 != posSheetDataEndTag) {
                offsetSheetDataEnd = offsetCount + posSheetDataEndTag;
                if (blockBuffer.length > BLOCK_SIZE) {
                    offsetSheetDataEnd -= (blockBuffer.length - BLOCK_SIZE);
                }
                Log2.log(LOG_TAG, "postSplite ...found byteSheetDataEndTag2 offsetSheetDataEnd:" + offsetSheetDataEnd);
                return true;
            }

            blockBuffer = new byte[tmpBlockTagBytes.length + BLOCK_SIZE];
            // 把位于当前 block 末端 tmpBlockTagBytes.length bytes 的内容移动到新 block 的开始位置
            System.arraycopy(tmpBlockTagBytes, 0, blockBuffer,
                    0, tmpBlockTagBytes.length);
            offsetCount += realRead;
            realRead = readFully(iStream, blockBuffer, tmpBlockTagBytes.length, BLOCK_SIZE);
            if (realRead > tmpBlockTagBytes.length) {
                System.arraycopy(blockBuffer, realRead, tmpBlockTagBytes,
                        0, tmpBlockTagBytes.length);
            }
        }
        // Not found close tag 
        Log2.log(LOG_TAG, "postSplite ...not found end!");
        return false;
    }

    /**
     * Fills b[off, off+len) with reads of at most 16 KB each, stopping early at end of stream or
     * on an IOException, which is printed rather than thrown. Returns the count actually read, 0
     * at end of stream.
     */
    private int readFully(InputStream iStream, byte[] b, int off, int len) {
        int totalLen = 0;
        int readLen;
        while (totalLen < len) {
            readLen = len - totalLen;
            if (readLen > 16 * 1024) {
                readLen = 16 * 1024;
            }
            try {
                readLen = iStream.read(b, off + totalLen, readLen);
                if (readLen != -1) {
                    totalLen += readLen;
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        return totalLen;
    }

    /**
     * Records the first "<si>" offset of each block into sharedStringOffsets, carrying the last 4
     * bytes across blocks as preSplit does. It uses plain read calls, which may return fewer bytes
     * than asked, and catches every exception, so it returns true even when reading fails.
     */
    public boolean splitSharedStrings(InputStream is) throws IOException, DocException {
        byte[] bytesSheetDataTag = SHARED_STRING_TAG.getBytes();

        int realRead, posSheetDataTag;
        int offsetCount = 0;
        try {
            Log2.log(LOG_TAG, "spliteSharedString ...len:" + is.available());

            byte[] blockBuffer = new byte[BLOCK_SIZE];
            byte[] tmpBlockTagBytes = new byte[bytesSheetDataTag.length];

            realRead = is.read(blockBuffer, 0, BLOCK_SIZE);
            System.arraycopy(blockBuffer, realRead - bytesSheetDataTag.length, tmpBlockTagBytes, 0, tmpBlockTagBytes.length);

            while (realRead > 0) {
                posSheetDataTag = indexOf(blockBuffer, 0, blockBuffer.length, bytesSheetDataTag, 0, bytesSheetDataTag.length, 0);
                if (-1 != posSheetDataTag) {
                    posSheetDataTag += offsetCount;
                    if (blockBuffer.length > BLOCK_SIZE) {
                        posSheetDataTag -= (blockBuffer.length - BLOCK_SIZE);
                    }
                    this.sharedStringOffsets.add(posSheetDataTag);
                    Log2.log(LOG_TAG, "read rowOffset:" + posSheetDataTag);
                }
                blockBuffer = new byte[tmpBlockTagBytes.length + BLOCK_SIZE];
                System.arraycopy(tmpBlockTagBytes, 0, blockBuffer,
                        0, tmpBlockTagBytes.length);
                offsetCount += realRead;
                realRead = is
                        .read(blockBuffer, tmpBlockTagBytes.length,
                                BLOCK_SIZE - tmpBlockTagBytes.length);
                if (realRead > tmpBlockTagBytes.length) {
                    System.arraycopy(blockBuffer, realRead, tmpBlockTagBytes,
                            0, tmpBlockTagBytes.length);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log2.log(LOG_TAG, "preSplite offsetSheetDataBegin:" + offsetSheetDataBegin + " total row block:" + this.rowOffsets.size());
        return true;
    }

    /**
     * Returns the index within the source of the first occurrence of the specified target, starting at the specified index.
     *
     * @param source the characters being searched.
     * @param sourceOffset offset of the source string.
     * @param sourceCount count of the source string.
     * @param target the characters being searched for.
     * @param targetOffset offset of the target string.
     * @param targetCount count of the target string.
     * @param fromIndex the index to begin searching from.
     * @return If the string argument occurs as a substring within this object, then the index of the first character of the first such substring is returned; if it does not occur as a substring, <code>-1</code> is returned.
     */
    static int indexOf(byte[] source, int sourceOffset, int sourceCount,
            byte[] target, int targetOffset, int targetCount,
            int fromIndex) {
        // Past the end only an empty target matches, at sourceCount; a negative fromIndex is
        // treated as 0.
        if (fromIndex >= sourceCount) {
            return (targetCount == 0 ? sourceCount : -1);
        }
        if (fromIndex < 0) {
            fromIndex = 0;
        }
        if (targetCount == 0) {
            return fromIndex;
        }

        byte first  = target[targetOffset];
        // max is the last start index where the whole target still fits, so the comparison never
        // reads past sourceOffset + sourceCount.
        int max = sourceOffset + (sourceCount - targetCount);

        for (int i = sourceOffset + fromIndex; i <= max; i++) {
            /* Look for first character. */
            if (source[i] != first) {
                while (++i <= max && source[i] != first);
            }

            /* Found first character, now look at the rest of the target */
            if (i <= max) {
                int j = i + 1;
                // Example: for source "ab<row" and target "<row", the first '<' is at 2, j runs
                // from 3 to end 6 matching "row", and 2 is returned relative to sourceOffset.
                int end = j + targetCount - 1;
                for (int k = targetOffset + 1; j < end && source[j]
                        == target[k]; j++, k++);

                if (j == end) {
                    /* Found whole string. */
                    return i - sourceOffset;
                }
            }
        }
        return -1;
    }

}
