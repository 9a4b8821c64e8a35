package com.quaviza.xlsxreader.txtext;

/**
 * The style owner of a sheet text run.
 */
public class PageProcessor {
}
