/*
 * Reads two unsigned 16-bit values into first, then second.
 */
package biff.style;

import app.office.excel.io.RecordInput;

public class IndexPair extends Record
{
   int first;
   int second;

   @Override
   public void readFrom(final RecordInput in)
   {
      this.first = in.readUShort();
      this.second = in.readUShort();
   }
}
