/*
 * Reads two 16-bit words and parses a RichText only when they are exactly 13 and 22; otherwise it
 * skips four bytes, leaving parsed false and text null. Any nonzero cb marks hasPhonetic.
 */
package biff.style;

import app.office.excel.io.RecordInput;

public class ExtStringRecord extends Record
{
   String  text;
   boolean hasPhonetic;
   boolean parsed;

   @Override
   public void readFrom(final RecordInput in)
   {
      final int flags = in.readUShort();
      final int cch = in.readUShort();
      if (flags != 13 || cch != 22)
      {
         in.skip(4);
         return;
      }
      this.parsed = true;
      final RichText string = new RichText();
      string.readFrom(in);
      final int cb = in.readUShort();
      this.hasPhonetic = (cb != 0);
      this.text = string.getText();
      in.advance(4);
   }
}
