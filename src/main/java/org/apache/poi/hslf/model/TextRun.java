package org.apache.poi.hslf.model;

/** A run of text of a legacy presentation shape; shapes receive it to set their text defaults. */
public class TextRun {
}
