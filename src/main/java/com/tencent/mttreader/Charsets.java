/*
 * Charset name constants for text encodings, usable with Java charset lookups.
 */
package com.tencent.mttreader;

public interface Charsets {
	String CHARSET_UTF8 = "utf-8";
	String CHARSET_UTF16BE = "UTF-16BE";
	String CHARSET_UTF16LE = "UTF-16LE";
	String CHARSET_GB18030 = "GB18030";
	String CHARSET_GBK = "gbk";
}
