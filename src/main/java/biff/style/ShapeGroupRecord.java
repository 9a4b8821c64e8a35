/*
 * ArtRecord built with 0 and 61457 whose readBody consumes nothing from the input.
 */
package biff.style;

import app.office.excel.io.RecordInput;

public class ShapeGroupRecord extends ArtRecord
{
   public ShapeGroupRecord()
   {
      super(0, 61457);
   }

   @Override
   public void readBody(final RecordInput in)
   {
      final long dataSz = this.header.length;
   }
}
