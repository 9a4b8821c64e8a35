package biff.style;

import app.office.excel.io.RecordInput;

import javax.xml.transform.sax.TransformerHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base of the BIFF record structures: each reads itself from a RecordInput through one of the
 * read methods and may write itself as XML (DOM or SAX). Defaults read and write nothing.
 */
public class Record implements Cloneable {

    /**
     * Subclasses override the read method their caller uses. Calling any other one reads nothing
     * and leaves the stream in place.
     */
    public void read(RecordInput in) {
    }

    public void readFrom(RecordInput in) {
    }

    public void readFields(RecordInput in) {
    }

    public void readBody(RecordInput in) {
    }

    public int writeXml(Document doc, Element parent) {
        return 0;
    }

    public void writeSax(TransformerHandler hd) {
    }

    public int appendDom(Document doc, Element parent) {
        return 0;
    }
}
