/*
 * Splits chapter text that arrives in consecutive chunks, as bytes or as chars, into
 * ReaderParagraph segments appended to a TextChapter. parseBytes chooses a scanner by charset
 * (UTF-16BE, UTF-16LE, otherwise UTF-8), and parseChars handles text that is already decoded. Each
 * path puts the tail left over from the previous call in front of the new chunk and cuts segments
 * at runs of CR and LF. It then stores the unfinished tail back in the chapter's byteBuf or
 * charBuf. The chapter's dataOffset and dataLength carry this state between calls, so chunks must
 * be fed in stream order with contiguous offsets. Results are 0 when something was consumed, -1
 * when nothing was, and -2 when the offsets do not line up.
 */
package com.tencent.mttreader;

import java.io.UnsupportedEncodingException;

public class ReaderParagraphParser
{
  private static final String TAG = "ReaderParagraphParser";
  private ReaderLineBreaker lineBreaker = new ReaderLineBreaker("");

  /**
   * Scans big-endian 16-bit units, high byte first. data[0] sits at stream position offset, end is
   * the buffer length, and lastStart is where scanning resumes past the already-scanned tail. A
   * cut is also forced once more than 2048 bytes pass without a line break.
   */
  private int parseUtf16BE(byte[] data, int offset, int end, int lastStart, TextChapter dst)
    throws UnsupportedEncodingException
  {
    int lastValidPos = 0;
    for (int i = lastStart; i + 1 < end; i += 2)
    {
      // Example: bytes 00 41 00 0D 00 0A 00 42. At i=2 the CR cuts segment "A" covering [0,2), the
      // loop below steps over the LF to i=4, and lastValidPos becomes 6.
      if (((data[(i + 1)] == 13) && (data[i] == 0)) || ((data[(i + 1)] == 10) && (data[i] == 0)) || (i - lastValidPos > 2048))
      {
        if (lastValidPos < i)
          dst.addSegment(new ReaderParagraph(dst, new String(data, lastValidPos, i - lastValidPos, dst.charsetName), lastValidPos + offset, i + offset));
        // Swallows every CR or LF unit that directly follows, so blank lines produce no empty
        // segments.
        while ((i + 3 < end) && (((data[(i + 3)] == 10) || (data[(i + 3)] == 13)) && (data[(i + 2)] == 0)))
          i += 2;
        // After a real break, the next segment starts past it; after a forced 2048-byte cut, it
        // starts at i so the unit there is kept.
        if (((data[(i + 1)] == 13) && (data[i] == 0)) || ((data[(i + 1)] == 10) && (data[i] == 0)))
          lastValidPos = i + 2;
        else
          lastValidPos = i;
      }
      else if ((data[i] == 0) && (Character.isSpaceChar((char)data[(i + 1)])) && (data[(i + 1)] != 9))
      {
        data[(i + 1)] = 32;
      }
    }
    // keep the unfinished tail for the next call
    if (lastValidPos < end)
    {
      int left = end - lastValidPos;
      // byteBuf is reallocated only when the new tail is longer than the previous tail length.
      if (left > dst.dataLength)
        dst.byteBuf = new byte[left];
      dst.dataLength = left;
      System.arraycopy(data, lastValidPos, dst.byteBuf, 0, dst.dataLength);
    }
    else
    {
      dst.dataLength = 0;
      dst.byteBuf = null;
    }
    // Advances by the consumed bytes only, so dataOffset + dataLength equals the stream position
    // where the next chunk must start.
    dst.dataOffset += lastValidPos;
    // Nothing was consumed; the whole buffer stays in byteBuf and is retried with the next chunk.
    if (lastValidPos == 0)
      return -1;
    return 0;
  }

  /**
   * Same algorithm as parseUtf16BE, but the low byte of each unit comes first.
   */
  private int parseUtf16LE(byte[] data, int offset, int end, int lastStart, TextChapter dst)
    throws UnsupportedEncodingException
  {
    int lastValidPos = 0;
    for (int i = lastStart; i + 1 < end; i += 2)
    {
      if (((data[i] == 13) && (data[(i + 1)] == 0)) || ((data[i] == 10) && (data[(i + 1)] == 0)) || (i - lastValidPos > 2048))
      {
        if (lastValidPos < i)
          dst.addSegment(new ReaderParagraph(dst, new String(data, lastValidPos, i - lastValidPos, dst.charsetName), lastValidPos + offset, i + offset));
        while (i + 3 < end)
        {
          // Stops unless the next unit is LF or CR.
          if (((data[(i + 2)] != 10) && (data[(i + 2)] != 13)) || (data[(i + 3)] != 0))
            break;
          i += 2;
        }
        if (((data[i] == 13) && (data[(i + 1)] == 0)) || ((data[i] == 10) && (data[(i + 1)] == 0)))
          lastValidPos = i + 2;
        else
          lastValidPos = i;
      }
      else if ((data[(i + 1)] == 0) && (Character.isSpaceChar((char)data[i])) && (data[i] != 9))
      {
        data[i] = 32;
      }
    }
    if (lastValidPos < end)
    {
      int left = end - lastValidPos;
      if (left > dst.dataLength)
        dst.byteBuf = new byte[left];
      dst.dataLength = left;
      System.arraycopy(data, lastValidPos, dst.byteBuf, 0, dst.dataLength);
    }
    else
    {
      dst.dataLength = 0;
      dst.byteBuf = null;
    }
    dst.dataOffset += lastValidPos;
    if (lastValidPos == 0)
      return -1;
    return 0;
  }

  public ReaderLineBreaker getLineBreaker()
  {
    return this.lineBreaker;
  }

  /**
   * Returns the first index from offset that is not a space separator, or end when all are.
   */
  private int skipSpaces(char[] data, int offset, int end)
  {
    while ((offset < end) && (Character.isSpaceChar(data[offset])))
      offset++;
    return offset;
  }

  /**
   * Positions are absolute byte offsets in the stream. dataSize is the chunk length.
   */
  public int parseBytes(byte[] data, int dataOffset, int dataSize, TextChapter dst)
    throws UnsupportedEncodingException
  {
    // The chunk must begin exactly where the kept tail ends. For example, with dataOffset 100 and
    // a 20-byte tail, only a chunk at 120 is accepted.
    if ((dataOffset < dst.dataOffset) || (dataOffset - dst.dataLength != dst.dataOffset))
    {
      String message = "offset error offset:" + dataOffset + dst.describeRange();
      return -2;
    }
    byte[] totalBuffer = data;
    int start = dataOffset;
    int end = dataSize;
    int lastValidSize = dst.dataLength;
    if (lastValidSize > 0)
    {
      end += lastValidSize;
      totalBuffer = new byte[end];
      System.arraycopy(dst.byteBuf, 0, totalBuffer, 0, lastValidSize);
      System.arraycopy(data, 0, totalBuffer, dst.dataLength, dataSize);
      // start becomes the stream position of totalBuffer[0], so segment offsets stay absolute.
      start -= lastValidSize;
    }
    else
      lastValidSize = 0;
    String charsetName = dst.charsetName;
    if (charsetName == null)
      charsetName = "utf-8";
    if (charsetName.equalsIgnoreCase("UTF-16BE"))
      return parseUtf16BE(totalBuffer, start, end, lastValidSize & ~1, dst);
    if (charsetName.equalsIgnoreCase("UTF-16LE"))
      return parseUtf16LE(totalBuffer, start, end, lastValidSize & ~1, dst);
    // UTF-8 needs no alignment, so scanning resumes right after the old tail.
    return parseUtf8(totalBuffer, start, end, lastValidSize, dst);
  }

  /**
   * Char counterpart of parseBytes with the same offset contract, using charBuf for the tail.
   * Unlike the byte paths there is no 2048 limit, so text without line breaks keeps accumulating
   * in charBuf.
   */
  public int parseChars(char[] data, int dataOffset, int dataSize, TextChapter dst)
    throws UnsupportedEncodingException
  {
    if ((dataOffset < dst.dataOffset) || (dataOffset - dst.dataLength != dst.dataOffset))
    {
      String message = "offset error offset:" + dataOffset + dst.describeRange();
      return -2;
    }
    char[] totalBuffer = data;
    int size = dataSize;
    int start = dataOffset;
    if (dst.dataLength > 0)
    {
      size += dst.dataLength;
      totalBuffer = new char[size];
      System.arraycopy(dst.charBuf, 0, totalBuffer, 0, dst.dataLength);
      System.arraycopy(data, 0, totalBuffer, dst.dataLength, dataSize);
      start -= dst.dataLength;
    }
    int last = 0;
    int i;
    if (dst.isSplit)
      i = skipSpaces(totalBuffer, 0, size);
    else
      i = 0;
    while (i < size)
    {
      if ((totalBuffer[i] == '\r') || (totalBuffer[i] == '\n'))
      {
        boolean r_and_n = false;
        if ((totalBuffer[i] == '\r') && (i + 1 < size) && (totalBuffer[(i + 1)] == '\n'))
        {
          // For CRLF the CR is turned into LF in place, and the flag makes the LF after it get
          // skipped too.
          totalBuffer[i] = '\n';
          r_and_n = true;
        }
        if (last < i)
          dst.addSegment(new ReaderParagraph(dst, new String(totalBuffer, last, i - last), start + last, i + start));
        if (r_and_n)
          i++;
        // skip the following empty lines
        for (last = i + 1; last < size; last = i + 1)
        {
          if (totalBuffer[last] == '\n')
          {
            i = last;
            continue;
          }
          if ((totalBuffer[last] == '\r') && (i + 2 < size) && (totalBuffer[(i + 2)] == '\n'))
          {
            i += 2;
            continue;
          }
          break;
        }
        if (dst.isSplit)
        {
          // With isSplit, the next segment starts at the first non-space char, and i is set one
          // back so the i++ below resumes scanning there.
          last = skipSpaces(totalBuffer, last, size);
          i = last - 1;
        }
      }
      else if (((totalBuffer[i] & 0x80) == 0) && (Character.isSpaceChar(totalBuffer[i])) && (totalBuffer[i] != '\t'))
      {
        // Space separators with bit 0x80 clear, such as U+3000, become an ordinary space.
        totalBuffer[i] = ' ';
      }
      i++;
    }
    if (last < size)
    {
      i = size - last;
      if (i > dst.dataLength)
        dst.charBuf = new char[i];
      dst.dataLength = i;
      System.arraycopy(totalBuffer, last, dst.charBuf, 0, dst.dataLength);
    }
    else
    {
      dst.dataLength = 0;
      dst.charBuf = null;
    }
    dst.dataOffset += last;
    if (last == 0)
      return -1;
    return 0;
  }

  /**
   * Byte-level UTF-8 scan. bufOffset is where scanning resumes. The forced cut after 2048 bytes
   * waits for a byte not of the form 10xxxxxx, so a multi-byte sequence is never split.
   */
  private int parseUtf8(byte[] data, int dataOffset, int dataSize, int bufOffset, TextChapter dst)
    throws UnsupportedEncodingException
  {
    int lastValidPos = 0;
    for (int i = bufOffset; i < dataSize; i++)
      if ((data[i] == 13) || (data[i] == 10) || ((i - lastValidPos > 2048) && ((data[i] & 0xC0) != 0x80)))
      {
        if (lastValidPos < i)
          dst.addSegment(new ReaderParagraph(dst, new String(data, lastValidPos, i - lastValidPos, dst.charsetName), lastValidPos + dataOffset, i + dataOffset));
        // Skips the run of CR and LF bytes that follows, so consecutive line breaks yield a single
        // cut.
        while ((i + 1 < dataSize) && ((data[(i + 1)] == 10) || (data[(i + 1)] == 13)))
          ++i;
        // A forced cut keeps byte i as the start of the next segment, because it is the lead byte
        // of a character.
        if ((data[i] == 13) || (data[i] == 10))
          lastValidPos = i + 1;
        else
          lastValidPos = i;
      }
      else if (((data[i] & 0x80) == 0) && (Character.isSpaceChar((char)data[i])) && (data[i] != 9))
      {
        data[i] = 32;
      }
    if (lastValidPos < dataSize)
    {
      int left = dataSize - lastValidPos;
      if (left > dst.dataLength)
        dst.byteBuf = new byte[left];
      dst.dataLength = left;
      System.arraycopy(data, lastValidPos, dst.byteBuf, 0, dst.dataLength);
    }
    else
    {
      dst.dataLength = 0;
      dst.byteBuf = null;
    }
    dst.dataOffset += lastValidPos;
    if (lastValidPos == 0)
      return -1;
    return 0;
  }
}
