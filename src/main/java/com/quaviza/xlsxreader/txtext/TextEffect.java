package com.quaviza.xlsxreader.txtext;

/**
 * An effect attached to a sheet text run.
 */
public class TextEffect {
}
