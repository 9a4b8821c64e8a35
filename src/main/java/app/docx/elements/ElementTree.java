/*
 * Holds an ordered, keyed map of nodes and writes it to a file as compact text. A Node carries a
 * tag, an optional StyleState and an ordered map of keyed children; Paragraph2, Run and LineBreak
 * are nodes tagged "p", "r" and "br". Run adds text and styling that are used to work out a font
 * size. addNode inserts or merges top-level entries under a name, optionally suffixed with "_" and
 * a link. writeToFile serializes each entry in insertion order, marking removed ones with "|D" and
 * nesting children in parentheses.
 */
package app.docx.elements;

import app.editor.column.TextStyle;
import app.text.style.TextLayoutSettings;

import app.editor.state.style.StyleState;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 文档Stub数据。
 */
public class ElementTree {
    /**
     * LinkedHashMap keeps insertion order, which is the order writeToFile writes entries in; keys
     * are the names built by addNode.
     */
    LinkedHashMap<String, Node> nodes = new LinkedHashMap<String, Node>();

    /**
     * Non-static inner class, so every Node belongs to an ElementTree instance; the tree's factory
     * methods create them.
     */
    public class Node {
        public StyleState styleState;
        public LinkedHashMap<String, Node> children;
        public String tag;

        public boolean hasChildren() {
            return children != null && children.size() > 0;
        }

        public boolean isLineBreak() {
            return TextUtils.equals(tag, "br");
        }

        /**
         * Requires a StyleState that reports modified, which setChildren and appendChildren both
         * set.
         */
        public boolean hasSpecialStyle() {
            return styleState != null && styleState.isModified();
        }

        public boolean isStyleHidden() {
            if (styleState != null) {
                return styleState.isRemoved();
            } else
                return false;
        }

        public boolean isParagraph() {
            return TextUtils.equals(tag, "p");
        }

        public boolean isRun() {
            return TextUtils.equals(tag, "r");
        }

        public Node() {
        }

        public Node(String tagName) {
            tag = tagName;
        }

        /**
         * Merges into the existing children instead of replacing them. A key already present is
         * overwritten and keeps its original position, as LinkedHashMap.putAll does. Any non-null
         * argument marks the node modified, even an empty map; null changes nothing.
         */
        public void appendChildren(LinkedHashMap<String, Node> append) {
            if (append == null) {
                return;
            }

            if (styleState == null) {
                styleState = new StyleState();
            }
            styleState.markModified();

            if (children == null) {

                children = new LinkedHashMap<>();
            }
            children.putAll(append);
        }

        /**
         * Replaces the children with a fresh map holding the given entries. Later changes to the
         * caller's map do not reach this node, though the child nodes themselves are shared.
         * Modified-marking follows the same rule as appendChildren.
         */
        public void setChildren(LinkedHashMap<String, Node> replacement) {
            if (replacement == null) {
                return;
            }

            if (styleState == null) {
                styleState = new StyleState();
            }
            styleState.markModified();

            children = new LinkedHashMap<>();
            children.putAll(replacement);

        }

        /**
         * Builds a comma-separated list: a removed child as "key|D", a leaf as its key, a null
         * value as "key|null". A child with children is written as its own list inline, without
         * its key. Output needs both styleState and children; otherwise, or on any exception, the
         * result is ",". Example: a leaf a, a removed b, and c holding leaves x and y give
         * "a,b|D,x,y". decompress is only passed down.
         */
        public String serialize(boolean decompress) {
            StringBuilder newValue = new StringBuilder();

            try {
                if (styleState != null && children != null) {
                    Iterator<String> iterator = children.keySet().iterator();

                    int index = 0;
                    int size = children.size();
                    while (iterator.hasNext()) {
                        index++;

                        String key = iterator.next();
                        Node node = children.get(key);

                        if (node != null) {
                            // Removed children are written as "key|D"
                            if (node.isStyleHidden()) {
                                newValue.append(key + "|D");
                            } else {
                                if (false == node.hasChildren()) {
                                    newValue.append(key);
                                } else {
                                    newValue.append(node.serialize(decompress));
                                }
                            }
                        } else {
                            newValue.append(key + "|null");
                        }

                        // index counts entries already visited, so a comma goes between entries
                        // and none follows the last.
                        if (index < size) {
                            newValue.append(",");
                        }
                    }

                    return String.valueOf(newValue);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return ",";
        }
    }

    public class Paragraph2 extends Node {

        Paragraph2() {
            super("p");
        }
    }

    public class Run extends Node {
        public String text;
        public TextLayoutSettings paragraphStyle;
        public TextStyle textStyle;
        /**
         * Independent of tag: a LineBreak keeps "r" here while its tag is "br".
         */
        public String type = "r";

        Run() {
            super("r");
        }

        /**
         * The run's own TextStyle wins; when it gives null, the paragraph fontSize is rounded
         * instead, e.g. 13.6 becomes 14. With neither style set, the result is null.
         */
        public Integer getFontSize() {
            if (textStyle != null) {
                Integer size = textStyle.getFontSize();
                if (size == null && paragraphStyle != null) {
                    size = Math.round(paragraphStyle.settings.fontSize);
                }
                return size;
            } else
            if (paragraphStyle != null) {
                Integer size = Math.round(paragraphStyle.settings.fontSize);
                if (size != null)
                    return size;
            }
            return null;
        }

        /**
         * Unlike getFontSize, this never returns null; the fallback covers a run with no style at
         * all.
         */
        public float getTextSize() {
            if (textStyle != null) {
                // The default base size is used when no paragraphStyle is set.
                return textStyle.getSize(paragraphStyle != null ? paragraphStyle.settings.fontSize : 13.3333F);
            } else
            if (paragraphStyle != null) {
                return paragraphStyle.settings.fontSize;
            }
            return 13.3333F;
        }

        Run(String tagName) {
            super(tagName);
        }
    }

    public class LineBreak extends Run {
        LineBreak() {
            super("br");
        }
    }

    /**
     * Wraps the list in a new untagged node whose children are keyed "0", "1", ... in list order.
     * Its fresh StyleState is marked removed only when every input is removed; e.g. three inputs
     * with one visible leave it unmarked. Inputs must be non-null, as each is queried. Null or
     * empty input yields null.
     */
    public Node mergeNodes(ArrayList<Node> input) {
        if (input != null && input.size() > 0) {
            Node newNode = newBlankNode();

            LinkedHashMap<String, Node> children = new LinkedHashMap<>();
            boolean allRemoved = true;

            for (int i = 0; i < input.size(); i++) {
                children.put(String.valueOf(i), input.get(i));

                allRemoved &= input.get(i).isStyleHidden();
            }

            newNode.styleState = new StyleState();
            if (allRemoved) {
                newNode.styleState.markRemoved();
            }

            newNode.children = children;
            return newNode;
        } else {
            return null;
        }
    }

    public Node newBlankNode() {
        return new Node();
    }

    public Node newNode(String tagName) {
        return new Node(tagName);
    }

    public Paragraph2 newParagraph() {
        return new Paragraph2();
    }

    public Paragraph2 newParagraphFrom(LinkedHashMap<String, Node> children) {
        Paragraph2 p = newParagraph();
        p.setChildren(children);
        return p;
    }

    /**
     * The run's StyleState is marked removed, so serialize writes it as "key|D".
     */
    public Run newEmptyRun() {
        Run newRun = new Run();
        newRun.styleState = new StyleState();
        newRun.styleState.markRemoved();

        return newRun;
    }

    public Run newRun(String text, TextStyle style) {
        Run r = new Run();
        r.text = text;
        r.textStyle = style;
        return r;
    }

    public Run newStyledRun(String text, TextLayoutSettings paragraphStyle, TextStyle style) {
        Run run = new Run();
        run.text = text;
        run.paragraphStyle = paragraphStyle;
        run.textStyle = style;
        return run;
    }

    public LineBreak newLineBreak(TextLayoutSettings paragraphStyle) {
        LineBreak lineBreak = new LineBreak();
        lineBreak.paragraphStyle = paragraphStyle;
        return lineBreak;
    }

    /**
     * Marks the run removed, creating its StyleState first if absent.
     */
    public void initRunAttributes(Run target) {
        if (target.styleState == null)
            target.styleState = new StyleState();
        target.styleState.markRemoved();
    }

    /**
     * Returns children only for an entry tagged "p". addNode tags new entries with the bare key,
     * so this holds for entries added under the name "p".
     */
    public LinkedHashMap<String, Node> getChildrenIfExpanded(String key) {
        if (nodes.containsKey(key)) {
            Node node = nodes.get(key);
            if (node != null && node.isParagraph()) {
                return node.children;
            }
        }
        return null;
    }

    public LinkedHashMap<String, Node> getChildren(String flag) {
        if (nodes.containsKey(flag)) {
            Node node = nodes.get(flag);
            if (node != null) {
                return node.children;
            }
        }
        return null;
    }

    /**
     * True only for an existing entry whose StyleState is marked removed; a missing key or an
     * absent StyleState gives false.
     */
    public boolean hasFlag(String key) {
        if (nodes.containsKey(key)) {
            StyleState s = nodes.get(key).styleState;
            if (s != null) {
                return s.isRemoved();
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return nodes == null || nodes.size() == 0;
    }

    /**
     * The map key is key alone, or key + "_" + linksTo when linksTo is non-empty, e.g. "p" and "3"
     * give "p_3". With mergeChildren and an existing entry, contents are appended to it. Otherwise
     * a new node tagged with the bare key replaces any entry under that map key.
     * removeStyleApplied then marks the target removed. Null contents leave a new node with no
     * children.
     */
    public void addNode(String key, String linksTo, LinkedHashMap<String, Node> contents, boolean removeStyleApplied, boolean mergeChildren) {
        String addP = "addP name = " + key;

        String tKey = key;
        if (!TextUtils.isEmpty(linksTo)) {
            tKey = key + '_' + linksTo;
        }

        Node target;
        if (mergeChildren && nodes.containsKey(tKey)) {
            target = nodes.get(tKey);
            target.appendChildren(contents);
        } else {
            target = newNode(key);
            target.setChildren(contents);
        }

        if (removeStyleApplied) {
            if (target.styleState == null) {
                target.styleState = new StyleState();
            }

            target.styleState.markRemoved();
        }

        nodes.put(tKey, target);
    }

    public LinkedHashMap<String, Node> getNodes() {
        return nodes;
    }

    /**
     * Each entry ends with ";": removed as "key|D;", childless as "key;", else "key(" + serialized
     * children + ");", e.g. "p_3(a,b|D);". getBytes uses the platform charset. An error is printed
     * and stops further writing; the stream is flushed and closed in finally. An empty path writes
     * nothing.
     */
    public void writeToFile(String filePath, boolean decompress) {
        if (nodes != null && !TextUtils.isEmpty(filePath)) {
            File target = new File(filePath);

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(target);

                for (String key : nodes.keySet()) {
                    Node node = nodes.get(key);

                    if (node != null) {
                        if (false == node.isStyleHidden()) {
                            String value = null;

                            if (false == node.hasChildren()) {
                                value = key + ';';
                            } else {
                                value = key + '(' + node.serialize(decompress) + ");";
                            }

                            fos.write(value.getBytes());
                        } else {
                            fos.write((key + "|D;").getBytes());
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
