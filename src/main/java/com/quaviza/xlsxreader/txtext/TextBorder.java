package com.quaviza.xlsxreader.txtext;

/**
 * A paragraph border line (left, right or top) of a sheet text paragraph.
 */
public class TextBorder {
}
