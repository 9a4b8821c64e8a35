package reader.document.plain.listener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import app.document.util.AndroidHost;
import app.document.util.DocError;

import reader.render.FixedLayoutDocument;
import reader.render.ReaderEngine;

/**
 * The pptx engine: the reader engine on a .pptx package, whose slides PptxDocument builds with
 * PptxSlideLoader and renders. It hears the errors of rendering a slide and reports them to the
 * host (callback 210 with the error code and its trace).
 */
public class ProgressListener extends ReaderEngine implements app.office.progress.callback.ProgressListener {
	/**
	 * No open callback: this engine reports only through the listener.
	 */
	public ProgressListener() {
		super(null);
	}

	@Override
	protected FixedLayoutDocument openDocument(String path, String type) throws Exception {
		File work = getWorkDir(path);
		return new PptxDocument(new AndroidHost(activity), path, work.getPath(), this);
	}

	@Override
	public void onError(final DocError error, final String detail) {
		// The error can arrive off the main thread. The listener is read on the main thread, so a
		// report posted before toFinish cleared it is dropped.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					Bundle bundle = new Bundle();
					bundle.putInt("errcode", error.getErrorCode());
					bundle.putString("errmsg", detail);
					listener.callbackAction(210, bundle, null);
				}
			}
		});
	}
}
