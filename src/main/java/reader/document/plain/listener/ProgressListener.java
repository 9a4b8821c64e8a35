package reader.document.plain.listener;

import java.io.File;

import app.document.util.AndroidHost;

import reader.render.Document2;
import reader.render.ReaderEngine;

/**
 * The pptx engine: the reader engine on a .pptx package, whose slides PptxDocument builds with
 * PptxSlideLoader and draws.
 */
public class ProgressListener extends ReaderEngine {
	public ProgressListener() {
		super(null);
	}

	@Override
	protected Document2 openDocument(String path, String type) throws Exception {
		File work = getWorkDir(path);
		return new PptxDocument(new AndroidHost(activity), path, work.getPath());
	}
}
