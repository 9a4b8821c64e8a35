/*
 * Scans a worksheet XML stream in fixed-size buffers to find the sheetData open tag, row tags and
 * the closing or empty sheetData tag, and reports their absolute byte positions through
 * SplitCallback. Each buffer after the first starts with the last 12 bytes of the previous one, so
 * a tag cut at a buffer boundary is still found, and positions are corrected for that prefix. Once
 * the end is found, the bytes after it are read into a chunk and passed to onChunk. splitSheet can
 * be stopped and resumed, and reset must supply the stream first. writeSheetHead and
 * writeSheetTail later use the recorded positions to copy the bytes before and after sheetData
 * from a fresh stream.
 */
package app.sheet.core;

import com.ximpleware.ParseException;
import app.document.log.Log2;
import a.f.sheet.SheetContext;
import app.document.util.DocError;
import app.document.util.DocException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SheetSplitter {

    private static final String TAG = "SheetSpliteHandler";
    private final String sheetDataTag = "<sheetData";
    private final String rowTag = "<row";
    public static final String SHEET_DATA_END_TAG = "</sheetData>";
    public static final String EMPTY_SHEET_DATA_TAG = "<sheetData/>";
    public static final String WORKSHEET_START_TAG = "<worksheet>";
    public static final String WORKSHEET_END_TAG = "</worksheet>";

    /**
     * Multiplication binds tighter than shift, so this is 5 << 20, which is 5,242,880 bytes; reset
     * replaces it.
     */
    private int bufferSize = 5 * 1 << 20;
    /**
     * Absolute stream positions of the sheetData open tag and of its closing or empty tag; -1
     * means not found yet.
     */
    int sheetDataStart = -1;
    int sheetDataEnd = -1;
    boolean stopRequested = false;
    boolean done = false;

    // Last bytes of the previous read, kept so a tag split across two reads is still found.
    private byte[] tailBuffer = null;
    /**
     * Bytes that follow the sheetData end tag up to the end of the stream, handed to onChunk.
     */
    private byte[] chunkBuffer = null;
    /**
     * Count of fresh stream bytes consumed before the current buffer; adding it to a buffer index
     * gives an absolute position.
     */
    private int bufferOffset = 0;

    boolean sheetDataFound = false;

    int available = 0;
    InputStream iStream= null;

    /**
     * Must be called before splitSheet, which reads only from the stream given here. It clears the
     * resume state, so the next call starts with a plain first read.
     */
    public void reset( final InputStream is, final int bufferSize) {
        iStream = is;
        this.bufferSize = bufferSize;
        done = false;
        stopRequested = false;
        tailBuffer = null;
        chunkBuffer = null;
        bufferOffset = 0;
        sheetDataFound = false;
    }

    public int getSheetDataStart() {
        return sheetDataStart;
    }

    public boolean isDone() {
        return done;
    }

    /**
     * Copies everything up to and including the sheetData open tag from is to os. The bytes are
     * right only if is starts at the same point as the stream that was split. Needs sheetDataStart
     * from splitSheet, and returns false without it or on a read or write failure.
     */
    public boolean writeSheetHead(InputStream is, OutputStream os) {
        if (is == null)  return false;
        if (sheetDataStart < 0 )  return false;

        try {
            // Equal start and end means the element was the empty tag. Only the bytes before it
            // are copied, and an explicit open tag is appended in its place so rows can follow.
            if (sheetDataStart == sheetDataEnd) {
                byte[] buff = new byte[sheetDataStart + "<sheetData>".length()];
                int hasRead = 0;
                int len = 0;
                while(hasRead < sheetDataStart) {
                    len = sheetDataStart - hasRead;
                    if (len > 0) {
                        hasRead += is.read(buff, hasRead, len);
                    }
                }
                System.arraycopy("<sheetData>".getBytes(), 0, buff, sheetDataStart, "<sheetData>".length());
                os.write( buff);
            } else {
                // Copies through the end of the tag name plus the next byte. For example, start
                // 300 gives 300 + 10 + 1 = 311 bytes, ending on the byte right after the name.
                final int size = sheetDataStart + sheetDataTag.length() + 1;
                byte[] buff = new byte[size];

                int hasRead = 0;
                int len = 0;
                while(hasRead < size) {
                    len = size - hasRead;
                    if (len > 0 ) {
                        hasRead += is.read(buff, hasRead, len);
                    }
                }
                os.write( buff);
            }
            os.flush();
            return true;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setStopRequested(boolean stopRequested) {
        this.stopRequested = stopRequested;
    }

    public void close() {
        if (iStream == null) return;
        try {
            iStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads buffers until the end tag is found, the stream runs out or a stop is requested, firing
     * callbacks as it goes. A call after a stop resumes from the saved tail. A call after
     * completion only repeats onSheetDataEnd.
     */
    public void splitSheet(final SheetContext sparseData, final SplitCallback callback) throws IOException, DocException, ParseException {

        InputStream is = iStream;
        if (done) {
            callback.onSheetDataEnd();
            return;
        }
        byte[] sheetDataTagBytes = sheetDataTag.getBytes();
        byte[] rowTagBytes = rowTag.getBytes();
        byte[] buffData = null;
        int realRead = 0;
        // No tail yet means this is the first read. The stream's available() at this point is kept
        // as its total remaining length and is later used to size the chunk.
        if (tailBuffer == null) {
            sheetDataEnd = -1;
            try {
                available = is.available();
                tailBuffer = new byte[12];
                buffData = new byte[bufferSize];
                realRead = readFully(is, buffData, 0, bufferSize);
                if(realRead > tailBuffer.length){
                    System.arraycopy(buffData, realRead - tailBuffer.length, tailBuffer, 0, tailBuffer.length);
                }
            }  catch (ArrayIndexOutOfBoundsException aiobe) {
                aiobe.printStackTrace();
                Log2.debug(TAG," iStream av:" + is.available() + " buf size:" + buffData.length + " src pos:" + (realRead - tailBuffer.length));
                callback.onError(aiobe);
            }
        } else {
            // When resuming, the saved tail is placed before the new data, so a tag cut at the
            // previous boundary is whole again.
            buffData = new byte[tailBuffer.length + bufferSize];
            System.arraycopy(tailBuffer, 0, buffData, 0, tailBuffer.length);
            realRead = readFully(is, buffData, tailBuffer.length, bufferSize);
            System.arraycopy(buffData, realRead+tailBuffer.length-tailBuffer.length, tailBuffer, 0, tailBuffer.length);
        }

        ByteArrayOutputStream byos = new ByteArrayOutputStream();

        while (realRead > 0) {
            if (sparseData != null) sparseData.checkState();

            int start = 0;
            if (!sheetDataFound) {
                // Buffer indexes must be turned into stream positions, and when the buffer carries
                // the tail prefix, that prefix is subtracted. For example, offset 5,242,880 with
                // index 20 gives 5,242,880 + 20 - 12 = 5,242,888.
                start = indexOf(buffData, 0, buffData.length, sheetDataTagBytes, 0, sheetDataTagBytes.length, 0);
                if (-1 != start) {
                    sheetDataFound = true;
                    if (buffData.length > bufferSize) {
                        sheetDataStart = bufferOffset + start - (buffData.length - bufferSize );
                    } else
                    sheetDataStart = bufferOffset + start;
                    callback.onSheetDataStart(sheetDataStart);
                }
            }

            // Rows are only searched for once the sheetData element has been found.
            if (sheetDataFound) {
                // The search starts at the open tag found in this pass, or at 0 otherwise, so only
                // the first row tag in each buffer is reported.
                start = indexOf(buffData, 0, buffData.length, rowTagBytes, 0, rowTagBytes.length, start);
                if (-1 != start) {
                    if(buffData.length > bufferSize){
                        start = bufferOffset + start - (buffData.length - bufferSize);
                    } else{
                        start = bufferOffset + start;
                    }
                    callback.onRowStart(start);
                }
            }

            // The end tags are looked for only when available() minus bufferOffset is no more than
            // one buffer.
            if (iStream.available() - bufferOffset <= bufferSize) {
                try {
                    byte[] sheetDataEndTagBytes = SHEET_DATA_END_TAG.getBytes();
                    byte[] sheetDataEmptyTagBytes = EMPTY_SHEET_DATA_TAG.getBytes();

                    // The closing tag is tried first, and the empty tag is the fallback for a
                    // sheet with no rows. Both tags are 12 bytes long, which is why 12 serves as
                    // the tag length below.
                    int end = indexOf(buffData, 0, buffData.length, sheetDataEndTagBytes, 0, sheetDataEndTagBytes.length, 0);

                    if (-1 != end) {
                        sheetDataEnd = bufferOffset + end;
                        if (buffData.length > bufferSize) {
                            sheetDataEnd -= (buffData.length - bufferSize);
                        }
                    } else {
                        end = indexOf(buffData, 0, buffData.length, sheetDataEmptyTagBytes, 0, sheetDataEmptyTagBytes.length, 0);
                        if (-1 != end) {
                            sheetDataEnd = bufferOffset + end;
                            if (buffData.length > bufferSize) {
                                sheetDataEnd -= (buffData.length - bufferSize);
                            }
                        }
                    }
                    if (sheetDataEnd > 0) {
                        // tailStart is the buffer index just past the end tag. mayRead counts the
                        // valid bytes after it: the prefix length plus realRead minus tailStart.
                        // The remaining remain - mayRead bytes of the chunk are read straight from
                        // the stream.
                        int tailStart = end + 12;
                        int mayRead = buffData.length - bufferSize;
                        mayRead = mayRead + realRead - tailStart;
                        Log2.debug(TAG, "realRead:" + realRead);
                        int remain = available - (sheetDataEnd + 12);
                        chunkBuffer = new byte[remain];
                        System.arraycopy(buffData, tailStart, chunkBuffer, 0, mayRead);

                        if (iStream.available() > 0) {
                            readFully(iStream, chunkBuffer, mayRead, remain - mayRead);
                        }

                        callback.onChunk(sheetDataStart, sheetDataEnd, chunkBuffer);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    chunkBuffer = null;
                    sheetDataEnd = -1;
                }
            }



            // Completion closes the stream, so any later call stops at the done check.
            if (sheetDataEnd > 0) {
                done = true;
                callback.onSheetDataEnd();

                if(is != null)
                    is.close();
                return;
            }

            // Stopping keeps tailBuffer and advances bufferOffset, so the next call resumes with
            // the bytes that follow.
            if (stopRequested) {
                bufferOffset += realRead;
                return;
            }


            {
                // Each new buffer starts with the saved tail, keeping the prefix layout that the
                // position corrections above rely on.
                byte[] bufferNew = new byte[tailBuffer.length + bufferSize];
                System.arraycopy(tailBuffer, 0, bufferNew, 0, tailBuffer.length);
                buffData = bufferNew;
            }


            bufferOffset += realRead;
            realRead = readFully(is, buffData, tailBuffer.length, bufferSize);

            if (realRead > tailBuffer.length)
                System.arraycopy(buffData, realRead, tailBuffer, 0, tailBuffer.length);

        }

        // Reached when the stream ends before both the open tag and its end were located.
        if (sheetDataStart == -1 || sheetDataEnd == -1) {
            callback.onError(new DocException(DocError.ERROR_CODE_90013, "Splite xml failed."));
        }

    }

    /**
     * Events from splitSheet: onSheetDataStart once, onRowStart on each buffer that holds a row
     * tag, then onChunk and onSheetDataEnd when the end is found. onError covers read failures and
     * an incomplete split. Positions are absolute byte offsets in the stream.
     */
    public interface SplitCallback {

        void onSheetDataStart(int startPod) throws IOException, ParseException, DocException;

        void onSheetDataEnd() throws DocException;

        void onRowStart(int startPod) throws DocException;

        void onChunk(int startPod, int endPod, final byte[] source) throws IOException;

        void onError(Throwable e);

    }

    /**
     * Skips to startPos and returns the bytes through endPod inclusive; for example, 10 to 19
     * gives 10 bytes. Returns null for negative or reversed bounds, or on an IOException.
     */
    public static byte[] readRange(final InputStream inStream, final int startPos, final int endPod) {
        if (startPos < 0 || endPod < 0 || endPod < startPos)
            return null;
        try {
            int hasRead = 0;
            while (hasRead < startPos) {
                hasRead += inStream.skip(startPos - hasRead);
            }

            byte[] buff = new byte[(endPod - startPos) + 1];
            hasRead = 0;
            int len = 0;
            while (hasRead < buff.length) {
                len = buff.length - hasRead;
                hasRead += inStream.read(buff, hasRead, len);
            }
            return buff;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Loops because a single read may return fewer bytes than asked, and each piece is at most
     * 16,384 bytes. It stops at end of stream, so the result may be below len, or 0 if nothing was
     * left.
     */
    public static int readFully(InputStream is, byte[] b, int off, int len) throws IOException {
        int n = 0;
        while (n < len) {
            int toRead = len - n;
            if (toRead > 16384) toRead = 16384;
            int count = is.read(b, off + n, toRead);
            if (count == -1) {
                break;
            }
            n += count;
        }
        return n;
    }

    // Byte-array counterpart of String.indexOf: position of target in source, or -1.
    static int indexOf(byte[] source, int sourceOffset, int sourceCount, byte[] target, int targetOffset, int targetCount, int fromIndex) {
        // A start at or past the end finds nothing, except an empty target, which matches at
        // sourceCount.
        if (fromIndex >= sourceCount) {
            return (targetCount == 0 ? sourceCount : -1);
        }
        if (fromIndex < 0) {
            fromIndex = 0;
        }
        if (targetCount == 0) {
            return fromIndex;
        }

        // Scans for the first target byte, then compares the rest; the returned index is relative
        // to sourceOffset.
        byte first = target[targetOffset];
        // max is the last index at which the whole target still fits.
        int max = sourceOffset + (sourceCount - targetCount);

        for (int i = sourceOffset + fromIndex; i <= max; i++) {
            if (source[i] != first) {
                while (++i <= max && source[i] != first);
            }

            if (i <= max) {
                int j = i + 1;
                int end = j + targetCount - 1;
                for (int k = targetOffset + 1; j < end && source[j] == target[k]; j++, k++);

                if (j == end) {
                    return i - sourceOffset;
                }
            }
        }
        return -1;
    }


    /**
     * Copies from the sheetData end tag to the end of the stream into os. Like writeSheetHead, it
     * assumes is starts at the beginning, and it takes available() as the remaining length.
     */
    public boolean writeSheetTail(InputStream is, OutputStream os) {
        if(is == null) return false;
        int size = sheetDataEnd;
        try {
            long skip = 0;
            int available = is.available();
            // For the empty tag, its 12 bytes are skipped and an explicit closing tag is written
            // first, matching the open tag that writeSheetHead appended; the bytes after it
            // follow.
            if (sheetDataStart == sheetDataEnd) {
                int len = SHEET_DATA_END_TAG.length();
                int tail = available - (size + len);
                byte[] buff = new byte[len + tail];
                skip = 0;
                while (skip < size + len) {
                    skip += is.skip(size + len - skip);
                }
                System.arraycopy("</sheetData>".getBytes(), 0, buff, 0, "</sheetData>".length());
                int hasRead = len;
                while (hasRead < buff.length) {
                    int n = buff.length - hasRead;
                    if (n > 0) {
                        hasRead += is.read(buff, hasRead, n);
                    }
                }
                os.write(buff);
            } else {
                int tail = available - size;
                byte[] buff = new byte[tail];
                skip = 0;
                while (skip < size) {
                    skip += is.skip(size - skip);
                }

                int hasRead = 0;
                while (hasRead < buff.length) {
                    int n = buff.length - hasRead;
                    if (n > 0) {
                        hasRead += is.read(buff, hasRead, n);
                    }
                }
                os.write( buff);

            }
            os.flush();
            return true;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return false;
    }

}
