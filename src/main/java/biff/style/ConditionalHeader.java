/*
 * Reads a 16-bit type word and, only for type 4, a ConditionalPayload built with false; found
 * reports whether payload was filled, and on any other type payload stays null.
 */
package biff.style;

import app.office.excel.io.RecordInput;

public class ConditionalHeader extends Record
{
   ConditionalPayload payload;
   boolean            found = false;

   @Override
   public void readFrom(final RecordInput in)
   {
      // only type 4 carries a payload; anything else is skipped
      final int rectType = in.readShort();
      if (rectType != 4)
      {
         in.skip(2);
         return;
      }
      this.found = true;
      this.payload = new ConditionalPayload(false);
      this.payload.readFrom(in);
   }

}
