/*
 * A mutable text location made of a character offset, a paragraph index and a line index, all -1
 * when unset.
 */
package com.tencent.mttreader;

public class TextPosition
{
  public int charOffset;
  public int lineIndex;
  public int paragraphIndex;

  public TextPosition()
  {
    this.charOffset = -1;
    this.paragraphIndex = -1;
    this.lineIndex = -1;
  }

  public TextPosition(int c, int p, int l)
  {
    this.charOffset = c;
    this.paragraphIndex = p;
    this.lineIndex = l;
  }

  /**
   * A null argument leaves all three fields at 0, not -1, so the result counts as valid.
   */
  public TextPosition(TextPosition textPosition)
  {
    if (textPosition != null)
    {
      this.charOffset = textPosition.charOffset;
      this.paragraphIndex = textPosition.paragraphIndex;
      this.lineIndex = textPosition.lineIndex;
    }
  }

  public void copyFrom(TextPosition textPosition)
  {
    if (textPosition == null)
      return;
    this.charOffset = textPosition.charOffset;
    this.paragraphIndex = textPosition.paragraphIndex;
    this.lineIndex = textPosition.lineIndex;
  }

  @Override
  public boolean equals(Object object)
  {
    boolean flag = false;
    // instanceof also accepts subclass instances, which are compared only by these three fields.
    if ((object instanceof TextPosition))
    {
      TextPosition textPosition = (TextPosition)object;
      if ((textPosition.charOffset == this.charOffset) && (textPosition.paragraphIndex == this.paragraphIndex) && (textPosition.lineIndex == this.lineIndex))
        flag = true;
    }
    return flag;
  }

  public boolean isBefore(TextPosition textPosition)
  {
    // Compares charOffset first, then paragraphIndex, then lineIndex. For example, (5,2,0) is
    // before (5,3,0), and (4,9,9) is before (5,0,0).
    return (this.charOffset < textPosition.charOffset) || ((this.charOffset == textPosition.charOffset) && (this.paragraphIndex < textPosition.paragraphIndex)) || ((this.charOffset == textPosition.charOffset) && (this.paragraphIndex == textPosition.paragraphIndex) && (this.lineIndex < textPosition.lineIndex));
  }

  /**
   * Invalid as soon as any field is -1 or less.
   */
  public boolean isValid()
  {
    return (this.charOffset > -1) && (this.paragraphIndex > -1) && (this.lineIndex > -1);
  }

  public void set(int c, int p, int l)
  {
    this.charOffset = c;
    this.paragraphIndex = p;
    this.lineIndex = l;
  }

  @Override
  public String toString()
  {
    return "pos C:" + this.charOffset + ", P:" + this.paragraphIndex + ", L:" + this.lineIndex;
  }
}
