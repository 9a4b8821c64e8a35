/*
 * ArtRecord built with 0 and 61453 whose readBody consumes nothing from the input.
 */
package biff.style;

import app.office.excel.io.RecordInput;

public class ClientTextboxRecord extends ArtRecord
{
   public ClientTextboxRecord()
   {
      super(0, 61453);
   }

   @Override
   public void readBody(final RecordInput in)
   {
      final long dataSz = this.header.length;
   }
}
