package app.office.pptx.render;

import app.office.xml.XmlException;
import app.office.xml.parse.XmlParser;
import app.ooxml.names.TreeNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import pptx.render.slide.SlideParser;

/**
 * Plain stand-in for the slide renderer that writes a slide part to the render cache: the cache
 * file (the path given as its work path) gets the slide's text, one paragraph a line, in drawing
 * order.
 */
public class SlideRenderer {
	private final String outputPath;
	private final RenderContext context;
	private final int slideIndex;

	public SlideRenderer(String outputPath, RenderContext context, int slideIndex) {
		this.outputPath = outputPath;
		this.context = context;
		this.slideIndex = slideIndex;
	}

	/** True when the part was read and the cache file written. */
	public boolean render(InputStream in) throws IOException {
		SlideParser parser = new SlideParser(context.getContext());
		XmlParser xml = new XmlParser(false, StandardCharsets.UTF_8);
		xml.setHandler(parser);
		try {
			xml.parse(in);
		} catch (XmlException e) {
			return false;
		}
		xml.finish(parser);
		TreeNode slide = parser.getResult();
		if (slide == null) {
			return false;
		}
		File out = new File(outputPath);
		if (out.getParentFile() != null) {
			out.getParentFile().mkdirs();
		}
		try (Writer w = new OutputStreamWriter(new FileOutputStream(out), StandardCharsets.UTF_8)) {
			writeText(slide, w);
		}
		return true;
	}

	private static void writeText(TreeNode node, Writer w) throws IOException {
		if (node.children == null) {
			return;
		}
		for (TreeNode child : node.children) {
			if ("p".equals(child.name)) {
				StringBuilder line = new StringBuilder();
				appendRuns(child, line);
				w.write(line.append('\n').toString());
			} else {
				writeText(child, w);
			}
		}
	}

	private static void appendRuns(TreeNode node, StringBuilder line) {
		if (node.children == null) {
			return;
		}
		for (TreeNode child : node.children) {
			if ("t".equals(child.name) && child.content != null) {
				line.append(child.content);
			} else {
				appendRuns(child, line);
			}
		}
	}
}
