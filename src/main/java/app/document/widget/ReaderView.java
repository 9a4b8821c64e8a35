package app.document.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The sheet reader's outer view: the toolbar and the sheet's content view in one frame, which the
 * host adds to its own layout.
 */
public class ReaderView extends FrameLayout {

    private int scrollInitHeight;

    public ReaderView(Activity activity) {
        super(activity);
    }

    /** A child that is already here stays as it is, so the reader can rebuild its views. */
    @Override
    public void addView(View child) {
        if (child.getParent() == this) {
            return;
        }
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        super.addView(child);
    }

    /** The host's title bar height, above the sheet at the start. */
    public void setScrollInitHeight(int height) {
        scrollInitHeight = height;
    }

    public int getScrollInitHeight() {
        return scrollInitHeight;
    }

    /** The sheet view answers back itself; the frame has nothing to go back to. */
    public boolean canGoBack() {
        return false;
    }

    public void release() {
        removeAllViews();
    }
}
