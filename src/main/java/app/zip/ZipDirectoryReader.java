/*
 * Builds a map from entry name to ZipEntry for a Zip archive read through an ArchiveReader. It
 * first searches backwards from the end of the input for the end-of-central-directory record, then
 * seeks to the central directory that record points to and parses one header per entry, including
 * any Zip64 extra field. If no end record turns up within the scanned range, it instead walks
 * local file headers forward from the start and builds entries from those. endRecord and
 * splitArchive are instance state that a successful end-record parse sets.
 */
package app.zip;

import java.io.IOException;
import java.util.LinkedHashMap;

public class ZipDirectoryReader {
    static final int EOCD_SIZE = 22;
    static long EOCD_SIGNATURE = 0x06054b50L;
    public static long CENTRAL_HEADER_SIGNATURE = 0x02014B50L;
    static long LOCAL_HEADER_SIGNATURE = 0x04034B50L;
    public static final int UTF8_FLAG = 0x800;

    /**
     * Set to true just before the split-archive exception is thrown; reset to false when the end
     * record says disk 0.
     */
    private boolean splitArchive = false;
    /**
     * Holds the parsed end record only after the central-directory path gets past the split check;
     * it stays null when entries come from the local-header fallback.
     */
    public EndRecord endRecord = null;

    // Returns the offset just past the little-endian signature, or 0 if it is not found.
    public static int findSignature(byte[] buff, int len, long signature) {
        // Each window of four bytes is read least significant byte first, so a match at index 10
        // returns 14; a result of 0 cannot also mean a match, because the smallest match returns
        // 4.
        int p = 0;
        for (; p+3 < len; p++) {
            long v = ((buff[p+3] << 24) + (buff[p+2] << 16) + (buff[p+1] << 8)
                    + buff[p]);
            if (v == signature) {
                return p + 4;
            }
        }
        return 0;
    }

    // Reads an 8-byte little-endian value.
    long readInt64(byte[] buff, int p){
        // Each byte is masked with 0xff before shifting so negative bytes do not sign-extend;
        // bytes 01 00 00 00 00 00 00 00 yield 1.
        return ((((((((long)buff[p+7]&0xff) << 8 | ((long)buff[p+6]&0xff)) << 8 | ((long)buff[p+5]&0xff)) << 8
                | ((long)buff[p+4]&0xff)) << 8 | ((long)buff[p+3]&0xff)) << 8 | ((long)buff[p+2]&0xff)) << 8
                | ((long)buff[p+1]&0xff)) << 8 | ((long)buff[p]&0xff);
    }

    public LinkedHashMap<String, ZipEntry> readCentralDirectory(
            ArchiveReader in) throws ZipException {
        try {
            byte[] buff = new byte[256];
            int p;
            boolean foundEocd = false;
            LinkedHashMap<String, ZipEntry> zipEntries = new LinkedHashMap<String, ZipEntry>();
            // An end record with no comment is exactly 22 bytes, so it can only start at length
            // minus 22 or earlier.
            long p0 = in.length() - EOCD_SIZE;
            EndRecord endR = new EndRecord();

            if (p0 < 0) {
                throw new ZipException("too short to be Zip");
            }
            // An end-record comment is at most 65535 bytes, so the backward search never goes
            // below 64 KiB before the no-comment position.
            final long minPos = Math.max(0, p0 - 65536);
            in.seek(p0);

            if (in.readInt() == EOCD_SIGNATURE) {
                foundEocd = true;
            } else {
                // The first window is placed so that it ends 4 bytes past the position just
                // checked, clamped at minPos.
                p0 = Math.max(minPos, p0 - (buff.length - 4));
                in.seek(p0);
            }

            // Scan backwards for the end of central directory record
            while ( !foundEocd ) {
                int len = in.read(buff, 0, buff.length);
                if (len <= 0)
                    break;
                // The length is trimmed to a multiple of 4 before the signature search.
                if (len % 4 != 0)
                    len -= len % 4;
                p = findSignature(buff, len, EOCD_SIGNATURE);
                if (p > 0) {
                    // findSignature returns the offset just past the signature, so the stream ends
                    // up on the disk-number field of the end record.
                    p0 += p;
                    foundEocd = true;
                    in.seek(p0);
                    break;
                }
                // Steps back by the bytes read minus 4, so consecutive windows overlap by 4 bytes
                // and a signature crossing a boundary is still seen; with p0 1000 and 256 bytes
                // read, the next window starts at 748 and covers 1000 to 1003 again.
                len -= 4;
                p0 -= len;

                if (p0 < minPos) {
                    // No end record: walk the local file headers from the start instead
                    long p1 = 0;
                    in.seek(0);
                    len = in.read(buff,0,16);
                    int first = findSignature(buff, len, LOCAL_HEADER_SIGNATURE);
                    if (first > 0) {
                        // Backs up from just past the signature to its first byte, so p1 and the
                        // stream both point at the header start.
                        first = first - 4;
                        p1 = first;
                        in.seek(first);
                    }
                    long pb;
                    ZipRecordHeader zfh = new ZipRecordHeader();
                    do {
                        zfh.signature = 0;
                        pb = in.position();
                        // Stops the forward walk once it passes 64 KiB beyond minPos.
                        if (pb > minPos + 65536) {
                            break;
                        }
                        zfh.readHeader(in);
                        if (zfh.compressedSize > 0) {
                            // Skipping the data before the descriptor check matters only when the
                            // size is positive; with bit 3 set and zero sizes the stream still
                            // sits at dataOffset, where readDataDescriptor starts its search.
                            in.skip(zfh.compressedSize);
                        }
                        int os = 0;
                        if (zfh.signature == ZipRecordHeader.LOCAL_HEADER_SIGNATURE) {
                            ZipEntry ze = new ZipEntry();
                            ze.setLocalHeaderOffset(p1);
                            ze.setSignature((int)ZipDirectoryReader.CENTRAL_HEADER_SIGNATURE);
                            ze.setFileName(zfh.fileName);
                            ze.setNameLength(zfh.nameLength);
                            ze.setLastModDate(zfh.lastModDate);
                            ze.setLastModTime(zfh.lastModTime);
                            ze.setFlags(zfh.flags);
                            // Bit 3 together with zero CRC and sizes means the real values follow
                            // the data in a data descriptor, which is searched for and read into
                            // zfh.
                            if ((zfh.flags & 8) != 0 && zfh.compressedSize == 0
                                    && zfh.uncompressedSize == 0
                                    && zfh.crc32 == 0) {
                                zfh.readDataDescriptor(in);
                                os = 1;
                            }
                            // The header keeps sizes as signed ints, so they are masked to their
                            // unsigned 32-bit value here.
                            ze.setCompressedSize(zfh.compressedSize & 0xFFFFFFFFL);
                            ze.setUncompressedSize(zfh.uncompressedSize & 0xFFFFFFFFL);
                            ze.setCrc(zfh.crc32);
                            zipEntries.put(zfh.fileName, ze);

                        }
                        // After a descriptor read, dataOffset is the position just past the
                        // descriptor, so the distance from pb already covers header, data and
                        // descriptor; otherwise the data length must be added to the header
                        // length.
                        if(os == 1){
                            p1 = p1 + (zfh.dataOffset - pb);
                        }else{
                            p1 = p1 + (zfh.compressedSize + (zfh.dataOffset - pb));
                        }
                        // The walk goes on while the last record read had a known Zip signature;
                        // an unknown one ends it.
                        if (zfh.isHeaderSignature()) {
                            continue;
                        }
                        break;
                    } while(true);
                    if (zipEntries.size()==0){
                        throw new ZipException("EOCD not found; not a Zip archive?");
                    }
                    return zipEntries;
                }
                in.seek(p0);
            }

            endR.setSignature(EOCD_SIGNATURE);

            // Fields follow the signature in the order disk number, central-directory disk,
            // entries on this disk, total entries, directory size and directory offset.
            endR.setDiskNumber(in.readShort());
            endR.setCentralDirDisk(in.readShort());
            endR.setEntriesOnDisk(in.readShort());
            endR.setTotalEntries(in.readShort());
            endR.setCentralDirSize(in.readInt());
            // The offset is an unsigned 32-bit value, so it is masked into a long.
            endR.setCentralDirOffset( in.readInt() & 0xFFFFFFFFL );

            int n = in.readShort();
            endR.setCommentLength(n);
            if (n>0){
                in.skip(n);
            }else{
                endR.setComment(null);
            }
            if (endR.getDiskNumber() > 0){
                splitArchive = true;
                throw new ZipException("Split archives not supported");
            }else{
                splitArchive = false;
            }
            endRecord = endR;

            long dp0 = endR.getCentralDirOffset();

            // Entries are read up to the total count, stopping early at end of input.
            int numEntry = endR.getTotalEntries();

            in.seek(dp0);
            for (int i=0; i<numEntry; i++) {
                if(in.isEof()){
                    break;
                }
                int sig  = in.readInt();
                ZipEntry zfhDir = null;
                // A mismatched signature triggers a forward scan for the next central header
                // instead of failing at once.
                if (sig!=CENTRAL_HEADER_SIGNATURE){
                    // Resynchronize on the next central directory signature
                    boolean foundSignature = false;
                    int    p1 = 0;
                    // Position after the four bytes that failed to match; found offsets are
                    // computed from here.
                    long   from = in.position();

                    do{
                        byte[]   b = new byte[256];
                        int      read = in.read( b , 0 , b.length );
                        if( read > 0 )
                        {
                            if( read%4 != 0 )
                                read -= read%4;

                            int p2    = findSignature( b , read , CENTRAL_HEADER_SIGNATURE );
                            if( p2 > 0 )
                            {
                                // The stream is moved to just past the found signature so the
                                // fixed header fields that follow can be read.
                                if( p2 != read )
                                    in.seek( from + p1 + p2 );
                                foundSignature = true;
                                break;
                            }

                            p1 += read;

                            // The scan gives up once the bytes scanned reach p0, the end-record
                            // position found earlier.
                            if( p1 >= p0 )
                                break;
                        }
                        else
                            break;
                        continue;
                    }while( true );

                    // With no signature found, the reader fails if nothing has been parsed yet and
                    // otherwise returns the entries gathered so far.
                    if( !foundSignature && zipEntries.size() == 0 )
                        throw new ZipException(
                                "Expected central directory entry not found (#"
                                        + (i + 1) + ")");
                    else if( !foundSignature && zipEntries.size() > 0)
                    {
                        return zipEntries;
                    }
                    sig = (int)CENTRAL_HEADER_SIGNATURE;
                }
                zfhDir = new ZipEntry();
                zfhDir.setSignature(sig);
                zfhDir.setVersionMadeBy(in.readShort());
                zfhDir.setVersionNeeded(in.readShort());
                int flags = in.readShort();
                zfhDir.setFlags(flags);
                boolean usesUTF8 = false;
                // Bit 11 marks a UTF-8 name, bit 0 an encrypted entry and bit 3 a trailing data
                // descriptor.
                if ((flags & UTF8_FLAG) != 0) {
                    usesUTF8 = true;
                }
                zfhDir.setUtf8(usesUTF8);

                if ((flags & 1) != 0) {
                    zfhDir.setEncrypted(true);
                }


                zfhDir.setHasDataDescriptor((flags & 8) != 0);

                zfhDir.setCompressionMethod(in.readShort());
                zfhDir.setLastModTime(in.readShort());
                zfhDir.setLastModDate(in.readShort());

                // CRC and both sizes are unsigned 32-bit values, masked into longs; Zip64 values
                // may replace them later in readExtraFields.
                zfhDir.setCrc( in.readInt() & 0xFFFFFFFFL );
                zfhDir.setCompressedSize( in.readInt() & 0xFFFFFFFFL );
                zfhDir.setUncompressedSize( in.readInt() & 0xFFFFFFFFL );
                int n0 = in.readShort();
                zfhDir.setNameLength(n0);
                int n1 = in.readShort();
                zfhDir.setExtraLength(n1);

                int n2 = in.readShort();
                zfhDir.setCommentLength(n2);

                zfhDir.setDiskNumberStart(in.readShort());
                // Skips the internal attributes (2 bytes) and the external attributes (4 bytes).
                in.readShort();
                in.readInt();
                zfhDir.setLocalHeaderOffset(in.readInt() & 0xFFFFFFFFL);

                if (n0 > 0) {
                    byte[] buf1 = new byte[n0];
                    in.read(buf1);
                    String fileName = null;
                    if (zfhDir.isUtf8()) {
                        fileName = new String(buf1, "UTF-8");
                    } else {
                        // Names without the UTF-8 flag are decoded as GBK.
                        fileName = new String(buf1,"gbk");
                    }
                    String sde = "fileName:"+fileName;
                    // Strip a drive prefix such as "C:\"
                    if(fileName.indexOf(":"+ System.getProperty("file.separator"))>=0 ){
                        fileName = fileName.substring(fileName.indexOf(":"+ System.getProperty("file.separator"))+2);
                    }

                    zfhDir.setFileName(fileName);
                    // A trailing forward or back slash marks a directory entry.
                    zfhDir.setDirectory((fileName.endsWith("/")||fileName.endsWith("\\")));
                }else{
                    zfhDir.setFileName(null);
                }

                if (n1 > 0){
                    // The extra data must be read before the comment because it comes first in the
                    // header.
                    readExtraFields(zfhDir,n1,in);
                }


                if (n2>0){
                    byte[] buf3 = new byte[n2];
                    in.read(buf3);
                    // The comment is decoded with the platform default charset.
                    zfhDir.setComment(new String(buf3));
                }
                // A repeated name replaces the earlier entry's value while keeping the position
                // where that name was first inserted; an entry with no name is stored under a null
                // key.
                zipEntries.put(zfhDir.getFileName(), zfhDir);
            }
            return zipEntries;

        }catch (IOException ex){
            // Any I/O error during the whole parse is reported as one ZipException without the
            // cause.
            throw new ZipException("Probably not a zip file or a corrupted zip file");
        }

    }
    /**
     * Consumes n1 bytes of extra data as a run of records, each with a 2-byte id and a 2-byte
     * size; p counts bytes used, so with n1 28 and one 24-byte Zip64 record p goes to 4 and then
     * 28 and the loop ends.
     */
    void readExtraFields(ZipEntry entry,int n1,ArchiveReader in) throws  ZipException{
        if (n1<=0)
            return;
        int p = 0;
        while(p<n1){

            try{
                ZipExtraField zxd = new ZipExtraField();
                zxd.setHeaderId((long) in.readShort());
                p+=2;
                int capPos = in.readShort();
                p+=2;
                // A size that cannot fit inside the extra area is read again with readSize, and
                // parsing stops if that still does not fit.
                if ((2+capPos)>n1){
                     capPos = in.readSize();
                     if ((2+capPos)>n1){
                         break;
                     }
                }
                if (capPos < 0){
                    break;
                }
                zxd.setDataSize(capPos);
                // The record is attached to the entry before its data is read, so a zero-size
                // record is still kept.
                entry.getExtra().add(zxd);
                if (capPos>0){
                    byte[] buf1 = new byte[capPos];
                    in.read(buf1);
                    zxd.setData(buf1);
                    // Zip64 extended information
                    if (zxd.getHeaderId() == 0x0001){
                        Zip64ExtraField z64 = new Zip64ExtraField();
                        long lfe = entry.getUncompressedSize();
                        long cse = entry.getCompressedSize();
                        long ose = entry.getLocalHeaderOffset();
                        int dne = entry.getDiskNumberStart();
                        int cp = 0;
                        // Each Zip64 value is present only when the matching header field has its
                        // low 16 bits all ones, and values appear in the fixed order uncompressed,
                        // compressed, offset, disk, so cp advances only past values actually
                        // taken.
                        if ((lfe & 0xffffL) == 0xffff && cp + 8 <= buf1.length) {
                            lfe = readInt64(buf1, cp);
                            z64.setUncompressedSize(lfe);
                            entry.setUncompressedSize(lfe);
                            cp += 8;
                        }
                        if ((cse & 0xffffL) == 0xffff && cp + 8 <= buf1.length) {
                            cse = readInt64(buf1,cp);
                            z64.setCompressedSize(cse);
                            entry.setCompressedSize(cse);
                            cp += 8;
                        }
                        if ((ose & 0xffffL) == 0xffff && cp + 8 <= buf1.length ) {
                            ose = readInt64(buf1,cp);
                            z64.setLocalHeaderOffset(ose);
                            entry.setLocalHeaderOffset(ose);
                            cp += 8;
                        }
                        if ((dne & 0xffff) == 0xffff && cp + 4 <= buf1.length) {
                            dne = readInt32(buf1, cp);
                            z64.setDiskNumberStart(dne);
                            entry.setDiskNumberStart(dne);
                        }
                    }
                }
                // The data length is added after the 4 header bytes already counted.
                p+=capPos;
            }catch( IOException err ){
                throw new ZipException("readExtraDataRecords :err");
            }
        }
    }
    // Reads a 4-byte little-endian value.
    int readInt32(byte[] buf,int p){
        // Combines the two low bytes and the two high bytes separately; bytes 78 56 34 12 yield
        // 0x12345678.
        int low = (buf[p]&0xff | (buf[(p+1)]&0xff) << 8);
        int high = (buf[(p+3)]&0xff) << 8 | (buf[(p+2)]&0xff);
        return high << 16 | low;
    }
}
