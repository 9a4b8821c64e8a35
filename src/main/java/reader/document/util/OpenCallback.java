package reader.document.util;

/** What an engine reports once it has tried to open its file: 0 when the file needs the password path. */
public interface OpenCallback {
	/**
	 * ReaderEngine calls this only when opening fails, with the error's code.
	 */
	void onResult(int result);
}
