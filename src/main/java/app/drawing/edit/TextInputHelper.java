package app.drawing.edit;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import app.document.util.AndroidHost;

/**
 * Tells the input method about text committed into an editor: once the input is complete, the
 * soft keyboard of the host's window is closed.
 */
public class TextInputHelper {
	/**
	 * Acts only when completing is true and the host's context is an Activity; otherwise it
	 * returns without effect.
	 */
	public static void commit(AndroidHost host, Undoable editor, boolean completing, int level) {
		if (!completing || host == null || host.getContext() == null) return;
		Context context = host.getContext();
		if (!(context instanceof android.app.Activity)) return;
		android.view.View focus = ((android.app.Activity) context).getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no focused view there is no window token, so the keyboard is left as it is.
		if (focus != null && imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}
}
