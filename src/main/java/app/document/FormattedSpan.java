/*
 * Builds the bytes for one span of a SourceDocument's backing array, either as stored or converted
 * to another version through BlockCopier, and can size, copy or stream them. When extra is zero
 * the span is produced unchanged. Otherwise the output is the head of the span, then one block per
 * index in entries, then the rest of the span. The length methods must agree with the copy and
 * write methods on this layout, because bytesFor and ownBytes allocate exactly what lengthFor and
 * ownLength return. Every call reads the source's live array.
 */
package app.document;

import app.document.codec.BlockCopier;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A view on a range of the source document's data that also writes out its
 * entries. It points back to the source for its data, so changing the source
 * changes what this view produces.
 */
public class FormattedSpan {

    /**
     * Marker bytes placed between entry regions. Stored version 63 takes the two-byte pairs at
     * indices 0 and 2, and version 64 takes the pairs at 1 and 3. Every other version takes the
     * single bytes at 1 and 3, so each variant emits the same non-zero byte values.
     */
    static byte[] markers = new byte[5];
    static {
        markers[0] = 0;
        markers[1] = 32;
        markers[2] = 0;
        markers[3] = 61;
        markers[4] = 0;

    }

    SourceDocument source;
    /**
     * Packed span: the low 32 bits are the start offset into the source array and the high 32 bits
     * are its length. For example, (40L << 32) | 100 starts at 100 and spans 40.
     */
    long range;
    /**
     * Indices passed to source.offsetOf and lengthOf. Each index i is read together with i + 1, so
     * both must be valid in the source.
     */
    EntryList entries;
    /**
     * Zero means the span is copied as one block. Otherwise extra + 1 units lead the span before
     * the entry blocks are inserted.
     */
    int extra;

    int blockStart = -1;
    int blockEnd = -1;

    int prevIndex = -1;
    int nextIndex = -1;
    int cursor = -1;

    /**
     * Keeps the given references as they are, so results reflect whatever source and entries hold
     * when a method is called.
     */
    protected FormattedSpan(SourceDocument source, long range,
            EntryList entries, int extra) {
        this.source = source;
        this.range = range;
        this.entries = entries;
        this.extra = extra;
    }

	/**
	 * Size of the span once converted to targetVersion, matching what bytesFor allocates. With
	 * equal versions it defers to ownLength. Otherwise BlockCopier.measure sizes the whole span.
	 * When extra is set, each entry adds the measured sizes of its two regions plus a constant for
	 * the two markers and the one-unit widening on each side of the second region: 4 bytes for
	 * targets below 63 and 8 from 63 on.
	 */
	public final int lengthFor( int targetVersion ) throws DeltaException {
        if ( source.version == targetVersion )
			return ownLength();

        byte[] DATA_ARRAY = source.data().array();
        int length = BlockCopier.measure( DATA_ARRAY, (int) range,
				(int) (range >> 32), source.version, targetVersion );
        if ( extra != 0 ) {
            for ( int i = 0; i < entries.size(); i++ ) {
				// versions from 63 on use two bytes per unit
				if ( source.version < 63 )
				{
					// Offsets and lengths from the source are used directly as byte positions
					// here. The first length is masked to its low 16 bits, so a raw 0x10005 counts
					// as 5.
					length += (BlockCopier.measure( DATA_ARRAY,
							source.offsetOf(entries.get( i )),
                            source.lengthOf(entries.get( i )) & 0xffff,
							source.version, targetVersion )) +
							(BlockCopier.measure( DATA_ARRAY,
							source.offsetOf(entries.get( i ) + 1),
                            source.lengthOf(entries.get( i ) + 1),
							source.version, targetVersion )) +
							((targetVersion < 63) ? 4 : 8);
				}
				else
				{
					// Same sum, but offsets and lengths are doubled into byte positions. For
					// example, offset 10 and length 5 units become bytes 20 through 29.
					length += (BlockCopier.measure( DATA_ARRAY,
							source.offsetOf(entries.get( i )) << 1,
                            (source.lengthOf(entries.get( i )) & 0xffff) << 1,
							source.version, targetVersion )) +
							(BlockCopier.measure( DATA_ARRAY,
							source.offsetOf(entries.get( i ) + 1) << 1,
                            source.lengthOf(entries.get( i ) + 1) << 1,
							source.version, targetVersion )) +
							((targetVersion < 63) ? 4 : 8);

				}
			}
		}

		return length;
	}

	/**
	 * Returns the data as a byte array, converted to the specified version.
	 * 
	 * @param targetVersion
	 *            The target version.
	 * @return A byte array containing the converted data.
	 */
	public final byte[] bytesFor( int targetVersion ) throws DeltaException {
		// Equal versions need no conversion, so the unconverted copy is returned.
		if ( targetVersion == source.version )
			return ownBytes();

		// Sized by lengthFor, so the pieces written below must fill exactly this many bytes.
		byte[] TABLE = new byte[lengthFor( targetVersion )];
		// Unpack the span: the low 32 bits give the offset and the high 32 bits the length.
		int PROPERTIES_OFFSET = (int) range;
		int PROPERTIES_LENGTH = (int) (range >> 32);
        byte[] DATA_ARRAY = source.data().array();

		// Without entries the whole span converts in one call.
		if ( extra == 0 ) {
			BlockCopier.copy( DATA_ARRAY, TABLE, PROPERTIES_OFFSET,
					PROPERTIES_LENGTH, this.source.version, targetVersion );
			return TABLE;
		}

		// The stored version, not source.version, picks the unit width and marker bytes used in
		// the layout below.
		int sourceVersion = this.source.storedVersion();
		int REQUEST_OFFSET = 0;
        // Head length is extra + 1 units, doubled into bytes for stored versions 63 and 64. For
        // example, extra 3 gives 8 bytes there and 4 elsewhere.
        int SEGMENT_LENGTH = ((sourceVersion == 63) || (sourceVersion == 64)) ? (((extra + 1) << 1))
                : extra + 1;

		// transfer returns the write position after its output, and each later call starts there,
		// so the pieces land back to back in TABLE.
		REQUEST_OFFSET = BlockCopier.transfer( REQUEST_OFFSET, DATA_ARRAY, TABLE,
				PROPERTIES_OFFSET, SEGMENT_LENGTH, this.source.version, targetVersion );

		// Each entry inserts a marker, its own region, a second marker, and the region of the next
		// index. That last region starts one unit early and runs two units longer, so it takes in
		// one unit on each side.
		for ( int entryIterator = 0; entryIterator < entries.size(); entryIterator++ ) {
			switch ( sourceVersion ) {
				// Two-byte units: every offset and length is shifted left once to turn it into a
				// byte position.
				case 63:
				REQUEST_OFFSET = BlockCopier.transfer( REQUEST_OFFSET, markers, TABLE,
						0, 2, this.source.version, targetVersion );
				REQUEST_OFFSET = BlockCopier.transfer(
						REQUEST_OFFSET,
						DATA_ARRAY,
						TABLE,
						(this.source.offsetOf( entries.get( entryIterator ) ) << 1),
                        ((this.source.lengthOf( entries.get( entryIterator ) ) & 0xffff) << 1),
						this.source.version, targetVersion );

				REQUEST_OFFSET = BlockCopier.transfer( REQUEST_OFFSET, markers, TABLE,
						2, 2, this.source.version, targetVersion );

				REQUEST_OFFSET = BlockCopier.transfer(
						REQUEST_OFFSET,
						DATA_ARRAY,
						TABLE,
						((this.source
								.offsetOf( entries.get( entryIterator ) + 1 ) - 1) << 1),
                        (((this.source
								.lengthOf( entries.get( entryIterator ) + 1 ) & 0xffff) + 2) << 1),
						this.source.version, targetVersion );
				break;

				// Same as 63, but with the marker pairs taken from indices 1 and 3.
				case 64:
				REQUEST_OFFSET = BlockCopier.transfer( REQUEST_OFFSET, markers, TABLE,
						1, 2, this.source.version, targetVersion );
				REQUEST_OFFSET = BlockCopier.transfer(
						REQUEST_OFFSET,
						DATA_ARRAY,
						TABLE,
						(this.source.offsetOf( entries.get( entryIterator ) ) << 1),
                        ((this.source.lengthOf( entries.get( entryIterator ) ) & 0xffff) << 1),
						this.source.version, targetVersion );
				REQUEST_OFFSET = BlockCopier.transfer( REQUEST_OFFSET, markers, TABLE,
						3, 2, this.source.version, targetVersion );

				REQUEST_OFFSET = BlockCopier.transfer(
						REQUEST_OFFSET,
						DATA_ARRAY,
						TABLE,
						((this.source
								.offsetOf( entries.get( entryIterator ) + 1 ) - 1) << 1),
                        (((this.source
								.lengthOf( entries.get( entryIterator ) + 1 ) & 0xffff) + 2) << 1),
						this.source.version, targetVersion );
				break;

				// Any other stored version uses one-byte units and single marker bytes.
				default:
				REQUEST_OFFSET = BlockCopier.transfer( REQUEST_OFFSET, markers, TABLE,
						1, 1, this.source.version, targetVersion );
				REQUEST_OFFSET = BlockCopier.transfer(
						REQUEST_OFFSET,
						DATA_ARRAY,
						TABLE,
						this.source.offsetOf( entries.get( entryIterator ) ),
                        this.source.lengthOf( entries.get( entryIterator ) ) & 0xffff,
						this.source.version, targetVersion );
				REQUEST_OFFSET = BlockCopier.transfer( REQUEST_OFFSET, markers, TABLE,
						3, 1, this.source.version, targetVersion );
				// For offsetOf 50 and lengthOf 6, this copies source bytes 49 through 56, eight in
				// all.
				REQUEST_OFFSET = BlockCopier.transfer( REQUEST_OFFSET, DATA_ARRAY,
						TABLE, this.source.offsetOf( entries.get( entryIterator ) + 1 ) -
								1, (this.source.lengthOf( entries
								.get( entryIterator ) + 1 ) & 0xffff) + 2, this.source.version,
						targetVersion );
				break;
			}
		}
        // Recomputed with the same rule, so it still equals the head length copied before the
        // loop.
        SEGMENT_LENGTH = ((sourceVersion == 63)
                || (sourceVersion == 64)) ? (((extra + 1) << 1))
                : extra + 1;

		// The tail after the head completes the span. Its returned position is not needed because
		// nothing follows.
		BlockCopier.transfer( REQUEST_OFFSET, DATA_ARRAY, TABLE,
                PROPERTIES_OFFSET + SEGMENT_LENGTH, PROPERTIES_LENGTH - SEGMENT_LENGTH,
				this.source.version, targetVersion );

		return TABLE;
	}

	/**
	 * Returns the length of the data in the source's current version.
	 * 
	 * @return The length of the data in the current version.
	 */
	public final int ownLength() {
		// Starts from the span length. Each entry then adds its two region lengths plus 4 units
		// for the two markers and the widening. From version 63 on the sum is doubled into bytes,
		// so regions of 5 and 7 units add 16 below 63 and 32 from 63 on.
		int length = (int) (range >> 32);

		if ( extra != 0 ) {
			for ( int i = 0; i < entries.size(); i++ ) {
				if ( source.version < 63 ) {
                    length += (source.lengthOf( entries.get( i ) ) & 0xffff)
							+ (source.lengthOf( entries.get( i ) + 1 )) + 4;
				} else {
                    length += ((source.lengthOf( entries.get( i ) ) & 0xffff)
							+ (source.lengthOf( entries.get( i ) + 1 )) + 4) << 1;
				}
			}
		}

		return length;
	}

	/**
	 * Returns the data as a byte array in the source's current version.
	 * 
	 * @return A byte array containing the data.
	 */
	public final byte[] ownBytes() {
		// Same layout as bytesFor without conversion. It uses System.arraycopy with a write offset
		// advanced by hand, where bytesFor uses transfer's return value.
		byte[] TABLE = new byte[ownLength()];

		int PROPERTIES_OFFSET = (int) range;
		int PROPERTIES_LENGTH = (int) (range >> 32);
        byte[] DATA_ARRAY = source.data().array();
        int SEGMENT_LENGTH;

		// No entries: the span is copied unchanged.
		if ( extra == 0 ) {
			System.arraycopy( DATA_ARRAY, PROPERTIES_OFFSET, TABLE, 0,
					PROPERTIES_LENGTH );
			return TABLE;
		}

		int sourceVersion = this.source.storedVersion();
        SEGMENT_LENGTH = ((sourceVersion == 63)
                || (sourceVersion == 64)
                ? ((extra + 1) << 1) : extra + 1);

		// Head of the span, which precedes the first entry block.
		System.arraycopy( DATA_ARRAY, PROPERTIES_OFFSET, TABLE, 0,
                SEGMENT_LENGTH );

		// Write position in TABLE, advanced after each copy by exactly the number of bytes copied.
		int REQUEST_OFFSET = SEGMENT_LENGTH;

		for ( int entryIterator = 0; entryIterator < entries.size(); entryIterator++ ) {
			switch ( sourceVersion ) {
				case 63:
				System.arraycopy( markers, 0, TABLE, REQUEST_OFFSET, 2 );
				REQUEST_OFFSET += 2;
				System.arraycopy(
						DATA_ARRAY,
						(this.source.offsetOf( entries.get( entryIterator ) ) << 1),
						TABLE,
						REQUEST_OFFSET,
                        ((this.source.lengthOf( entries.get( entryIterator ) ) & 0xffff) << 1) );
				REQUEST_OFFSET += ((this.source
						.lengthOf( entries.get( entryIterator ) ) & 0xffff) << 1);
				System.arraycopy( markers, 2, TABLE, REQUEST_OFFSET, 2 );
				REQUEST_OFFSET += 2;
				// Starts one two-byte unit before the next index's offset and copies two extra
				// units. For offset o and length l, that is (l + 2) * 2 bytes starting at (o - 1)
				// * 2.
				System.arraycopy( DATA_ARRAY, (this.source
						.offsetOf( entries.get( entryIterator ) + 1 ) - 1) << 1, TABLE,
                        REQUEST_OFFSET, (((this.source
						.lengthOf( entries.get( entryIterator ) + 1 ) & 0xffff) + 2) << 1) );
				REQUEST_OFFSET += (((this.source
						.lengthOf( entries.get( entryIterator ) + 1 ) & 0xffff) + 2) << 1);
				break;

				// Differs from 63 only in taking the marker pairs from indices 1 and 3.
				case 64:
				System.arraycopy( markers, 1, TABLE, REQUEST_OFFSET, 2 );
				REQUEST_OFFSET += 2;
				System.arraycopy(
						DATA_ARRAY,
						(this.source.offsetOf( entries.get( entryIterator ) ) << 1),
						TABLE,
						REQUEST_OFFSET,
                        ((this.source.lengthOf( entries.get( entryIterator ) ) & 0xffff) << 1) );
				REQUEST_OFFSET += ((this.source
						.lengthOf( entries.get( entryIterator ) ) & 0xffff) << 1);
				System.arraycopy( markers, 3, TABLE, REQUEST_OFFSET, 2 );
				REQUEST_OFFSET += 2;
				System.arraycopy( DATA_ARRAY, (this.source
						.offsetOf( entries.get( entryIterator ) + 1 ) - 1) << 1, TABLE,
                        REQUEST_OFFSET, (((this.source
						.lengthOf( entries.get( entryIterator ) + 1 ) & 0xffff) + 2) << 1) );
				REQUEST_OFFSET += (((this.source
						.lengthOf( entries.get( entryIterator ) + 1 ) & 0xffff) + 2) << 1);
				break;

				// One-byte units: offsets and lengths are used unshifted, and each marker is a
				// single byte.
				default:
				System.arraycopy( markers, 1, TABLE, REQUEST_OFFSET, 1 );
				REQUEST_OFFSET++;
				System.arraycopy( DATA_ARRAY, this.source
								.offsetOf( entries.get( entryIterator ) ), TABLE,
						REQUEST_OFFSET, this.source
								.lengthOf( entries.get( entryIterator ) ) & 0xffff );
				REQUEST_OFFSET += this.source
						.lengthOf( entries.get( entryIterator ) ) & 0xffff;
				System.arraycopy( markers, 3, TABLE, REQUEST_OFFSET, 1 );
				REQUEST_OFFSET++;
				System.arraycopy( DATA_ARRAY, this.source
                        .offsetOf( entries.get( entryIterator ) + 1 ) - 1, TABLE,
                        REQUEST_OFFSET, (this.source.lengthOf( entries
                        .get( entryIterator ) + 1 ) & 0xffff) + 2 );
                REQUEST_OFFSET += (this.source.lengthOf( entries
                        .get( entryIterator ) + 1 ) & 0xffff) + 2;
				break;
			}
		}

        SEGMENT_LENGTH = ((sourceVersion == 63)
                || (sourceVersion == 64))
                ? ((extra + 1) << 1) : extra + 1;

		// Tail of the span after the head. Head and tail together cover PROPERTIES_LENGTH, so the
		// array ends filled to ownLength.
		System.arraycopy( DATA_ARRAY, PROPERTIES_OFFSET + SEGMENT_LENGTH,
                TABLE, REQUEST_OFFSET, PROPERTIES_LENGTH - SEGMENT_LENGTH );
		return TABLE;
	}

	/**
	 * Streams the same bytes ownBytes would build, in the source's own version, without allocating
	 * a buffer. The write order is the layout order, so each write depends on the previous ones
	 * having been made.
	 */
	public final void writeTo( OutputStream DESTINATION ) throws IOException {
		int PROPERTIES_OFFSET = (int) range;
		int PROPERTIES_LENGTH = (int) (range >> 32);
        byte[] DATA_ARRAY = source.data().array();
        int SEGMENT_LENGTH;

		// An unsegmented span goes out in a single write.
		if ( extra == 0 ) {
			DESTINATION.write( DATA_ARRAY, PROPERTIES_OFFSET, PROPERTIES_LENGTH );
			return;
		}

		int sourceVersion = source.storedVersion();
        SEGMENT_LENGTH = ((sourceVersion == 63)
                || (sourceVersion == 64) ? ((extra + 1) << 1)
                : extra + 1);

		DESTINATION.write( DATA_ARRAY, PROPERTIES_OFFSET, SEGMENT_LENGTH );

		for ( int entryIterator = 0; entryIterator < entries.size(); entryIterator++ ) {
			switch ( sourceVersion ) {
				case 63:
				// Two-byte units with the marker pairs at 0 and 2, written straight to the stream
				// in the same order ownBytes copies them.
				DESTINATION.write( markers, 0, 2 );
				DESTINATION.write( DATA_ARRAY,
						(source.offsetOf( entries.get( entryIterator ) ) << 1),
						(source.lengthOf( entries.get( entryIterator ) ) & 0xffff) << 1 );
				DESTINATION.write( markers, 2, 2 );
				DESTINATION.write(
						DATA_ARRAY,
						(source.offsetOf( entries.get( entryIterator ) + 1 ) - 1) << 1,
						((0xffff & source
								.lengthOf( entries.get( entryIterator ) + 1 )) + 2) << 1 );
				break;

				case 64:
				DESTINATION.write( markers, 1, 2 );
				DESTINATION.write( DATA_ARRAY,
						(source.offsetOf( entries.get( entryIterator ) ) << 1),
						(source.lengthOf( entries.get( entryIterator ) ) & 0xffff) << 1 );
				DESTINATION.write( markers, 3, 2 );
				DESTINATION.write(
						DATA_ARRAY,
						(source.offsetOf( entries.get( entryIterator ) + 1 ) - 1) << 1,
						((0xffff & source
								.lengthOf( entries.get( entryIterator ) + 1 )) + 2) << 1 );
				break;

				default:
				// Single marker bytes, with entry regions in one-byte units.
				DESTINATION.write( markers, 1, 1 );
				DESTINATION.write( DATA_ARRAY, source
                        .offsetOf( entries.get( entryIterator ) ), source.lengthOf
                        ( entries.get( entryIterator ) ) & 0xffff );
				DESTINATION.write( markers, 3, 1 );
				DESTINATION.write( DATA_ARRAY,
						source.offsetOf( entries.get( entryIterator ) + 1 ) - 1,
						(0xffff & source.lengthOf( entries.get( entryIterator ) + 1 )) + 2 );
				break;
			}

		}
        // Tail after the head, as in ownBytes.
        SEGMENT_LENGTH = ((sourceVersion == 63)
                || (sourceVersion == 64) ? ((extra + 1) << 1)
                : extra + 1);

		DESTINATION.write( DATA_ARRAY, PROPERTIES_OFFSET + SEGMENT_LENGTH,
				PROPERTIES_LENGTH - SEGMENT_LENGTH );
	}

	/**
	 * Writes the data to the provided output stream, converted to the
	 * specified version.
	 * 
	 * @param targetVersion The target version.
	 */
	public final void writeTo( OutputStream DESTINATION, int targetVersion )
        throws IOException, DeltaException {
		// Equal versions: nothing to convert, so the plain writer is used.
		if ( source.version == targetVersion ) {
			writeTo( DESTINATION );
			return;
		}

		int PROPERTIES_OFFSET = (int) range;
		int PROPERTIES_LENGTH = (int) (range >> 32);
        byte[] DATA_ARRAY = source.data().array();

		// An unsegmented span converts in a single emit.
		if ( extra == 0 ) {
			BlockCopier.emit( DATA_ARRAY, DESTINATION, PROPERTIES_OFFSET,
					PROPERTIES_LENGTH, source.version, targetVersion );
			return;
		}

        int sourceVersion = source
				.storedVersion();
        int SEGMENT_LENGTH;

        SEGMENT_LENGTH = ((sourceVersion == 63)
                || (sourceVersion == 64) ? ((extra + 1) << 1)
                : extra + 1);

		// As in bytesFor, the conversion source passed is source.version, while the layout
		// follows the stored version.
		BlockCopier.emit( DATA_ARRAY, DESTINATION, PROPERTIES_OFFSET,
				SEGMENT_LENGTH, source.version, targetVersion );

		// Every piece, including the marker bytes, passes through BlockCopier.emit with the same
		// version pair, so markers go through the same conversion as the data.
		for ( int entryIterator = 0; entryIterator < entries.size(); entryIterator++ ) {
			switch ( sourceVersion ) {
				case 63:
				BlockCopier.emit( markers, DESTINATION, 0, 2, source.version,
						targetVersion );
				BlockCopier.emit( DATA_ARRAY, DESTINATION,
						(this.source.offsetOf( entries.get( entryIterator ) ) << 1),
						((this.source.lengthOf( entries.get( entryIterator ) ) & 0xffff) << 1),
						source.version, targetVersion );
				BlockCopier.emit( markers, DESTINATION, 2, 2, source.version,
						targetVersion );
				BlockCopier.emit(
						DATA_ARRAY,
						DESTINATION,
                        (this.source.offsetOf( entries.get( entryIterator ) + 1 ) - 1) << 1,
						(((this.source
								.lengthOf( entries.get( entryIterator ) + 1 ) & 0xffff) + 2) << 1),
						source.version, targetVersion );
				break;

				case 64:
				BlockCopier.emit( markers, DESTINATION, 1, 2, source.version,
						targetVersion );
				BlockCopier.emit( DATA_ARRAY, DESTINATION,
						(this.source.offsetOf( entries.get( entryIterator ) ) << 1),
						(((this.source.lengthOf( entries.get( entryIterator ) ) & 0xffff)) << 1),
						source.version, targetVersion );
				BlockCopier.emit( markers, DESTINATION, 3, 2, source.version,
						targetVersion );
				BlockCopier.emit(
						DATA_ARRAY,
						DESTINATION,
						(this.source
                                .offsetOf( entries.get( entryIterator ) + 1 ) - 1) << 1,
						(((0xffff & this.source
								.lengthOf( entries.get( entryIterator ) + 1 )) + 2) << 1),
						source.version, targetVersion );
				break;

				// One-byte layout: single markers and unshifted offsets, with the second region
				// widened by one byte on each side.
				default:
				BlockCopier.emit( markers, DESTINATION, 1, 1, source.version,
						targetVersion );
				BlockCopier.emit( DATA_ARRAY, DESTINATION, this.source
                        .offsetOf( entries.get( entryIterator ) ), source.lengthOf(
                        entries.get( entryIterator ) ) & 0xffff, source.version, targetVersion );
				BlockCopier.emit( markers, DESTINATION, 3, 1, source.version,
						targetVersion );
				BlockCopier.emit( DATA_ARRAY, DESTINATION, source.offsetOf(
                        entries.get( entryIterator ) + 1 ) - 1,
                        (source.lengthOf( entries.get( entryIterator ) + 1 )  & 0xffff) + 2,
						source.version, targetVersion );
				break;
			}
		}
        SEGMENT_LENGTH = ((sourceVersion == 63)
                || (sourceVersion == 64)
                ? ((extra + 1) << 1) : extra + 1);

		// The tail after the head closes the converted span.
		BlockCopier.emit( DATA_ARRAY, DESTINATION, PROPERTIES_OFFSET +
				SEGMENT_LENGTH, PROPERTIES_LENGTH - SEGMENT_LENGTH, source.version, targetVersion );
	}

	/**
	 * Returns the packed span as stored, with the offset in the low 32 bits and the length in the
	 * high 32 bits.
	 */
	public final long getRange()
	{
		return range;
	}
}
