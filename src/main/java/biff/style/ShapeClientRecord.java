/*
 * ArtRecord whose body is a nested ClientDataRecord: each readBody makes a new one, hands it this
 * record's header body, then lets it read from the input.
 */
package biff.style;

import app.office.excel.io.RecordInput;

public class ShapeClientRecord extends ArtRecord
{
   public ClientDataRecord clientData;

   public ShapeClientRecord()
   {
      super(3, 61730);
      this.recordId = 3027;
   }

   @Override
   public void readBody(final RecordInput in)
   {
      this.clientData = new ClientDataRecord();
      this.clientData.readHeader(this.header.body);
      this.clientData.readFrom(in);
   }
}
