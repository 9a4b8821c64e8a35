package app.office.progress.callback;

import app.document.util.DocError;

/**
 * Told by PptxSlideLoader when rendering a slide part fails: the error and its stack trace.
 */
public interface ProgressListener {
	/**
	 * error and detail describe one failure; detail is its stack trace as text.
	 */
	void onError(DocError error, String detail);
}
