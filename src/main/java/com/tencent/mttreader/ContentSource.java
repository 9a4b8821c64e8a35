/*
 * Wraps either a read-only file, read as bytes at absolute positions, or an in-memory string, read
 * as characters one after another; readBytes returns -1 for string sources and readChars returns
 * -1 for file sources.
 */
package com.tencent.mttreader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;

public class ContentSource {
	private  RandomAccessFile file;
	private StringReader reader;
	private long length;
	public boolean isText;

	public ContentSource(File file) throws FileNotFoundException {
		this.file = new RandomAccessFile(file, "r");
		this.reader = null;
		this.isText = false;
		try {
			this.length = this.file.length();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public ContentSource(String text) {
		reader = new StringReader(text);
		this.file = null;
		this.isText = true;
		this.length = text.length();
	}

	public long getLength() {
		return length;
	}
	
	
	public int readBytes(byte[] buf, int offset, int count) throws IOException {
		if (this.file == null || count < 0 || offset < 0) {
			return -1;
		}
		// offset is a file position, not an index into buf; bytes always land from buf[0].
		file.seek(offset);
		return file.read(buf, 0, count);
	}
	
	public int readChars(char[] buf, int count) throws IOException{
		if (reader == null) {
			return -1;
		}
		return reader.read(buf, 0, count);
	}
}
