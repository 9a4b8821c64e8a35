/*
 * Saves a chapter and a reading position to a cache file, and restores them later. The file lives
 * under the reader's cacheRoot and is named after the chapter's startText plus ".reader". It holds
 * the name as UTF, the content length as a long, and the paragraph and line indices as ints,
 * followed by whatever the chapter's write emits. readCacheFile reads in that same order and only
 * trusts the rest of the file when the name and length match.
 */
package com.tencent.mttreader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CacheFileStore {
	private LoadState reader;

	public CacheFileStore(LoadState reader) {
		this.reader = reader;
	}

	/**
	 * Returns -1 when the file is missing or any read fails, and in the failure case resets the
	 * position to 0,0. Otherwise it returns 0, even when the header does not match and nothing is
	 * loaded.
	 */
	public int readCacheFile(String encoding, TextChapter queryResult, TextPosition textPosition) {
		int ret = 0;
		try {
			long t1 = System.currentTimeMillis();
			String name = queryResult.startText;
			String filePath = (reader.config.cacheRoot + "/" + name + ".reader");
			File cacheFile = new File(filePath);
			if(!cacheFile.exists()) {
				return -1;
			}
			FileInputStream fis = new FileInputStream(cacheFile);
			try {
			BufferedInputStream bis = new BufferedInputStream(fis);
			DataInputStream dis = new DataInputStream(bis);
			
			String id = dis.readUTF();
			long fileSize = dis.readLong();
			// A stale file is skipped: if the content length was 1000 when written and is 1200
			// now, the position and chapter stay as they were.
			if(id.equals(name) && fileSize == queryResult.contentSource.getLength()) {
				textPosition.paragraphIndex = dis.readInt();
				textPosition.lineIndex = dis.readInt();

				queryResult.read(dis);
			}
			} finally {
				fis.close();
			}
			long t2 = System.currentTimeMillis();
			String msg = "readFromCacheFile cost:" + (t2 - t1);
		} catch(Throwable e) {

			e.printStackTrace();
			textPosition.paragraphIndex = 0;
			textPosition.lineIndex = 0;
			ret = -1;

		}
		
		return ret;
	}
	
	public int writeCacheFile(TextChapter result, TextPosition textPosition) {
		try {
			long t1 = System.currentTimeMillis();
			String name = result.startText;
			String filePath = (reader.config.cacheRoot + "/" + name + ".reader");
			File cacheFile = new File(filePath);

			FileOutputStream fos = new FileOutputStream(cacheFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			DataOutputStream dos = new DataOutputStream(bos);
			
			dos.writeUTF(name);
			dos.writeLong(result.contentSource.getLength());
			dos.writeInt(textPosition.paragraphIndex);
			dos.writeInt(textPosition.lineIndex);
			

			result.write(dos);
			
			// Closing flushes the buffered bytes to the file; writeCacheFile returns 0 whether or
			// not this line is reached.
			dos.close();
			long t2 = System.currentTimeMillis();
			
			String msg = "writeToCacheFile cost:" + (t2 - t1);
		} catch(Throwable e) {
			e.printStackTrace();
		}
		
		
		return 0;
	}
	
	private int writeUtfSafely(DataOutputStream dos, String s) {
		try {
			dos.writeUTF(s);
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		return 0;
	}
	
}
