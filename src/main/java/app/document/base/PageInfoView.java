package app.document.base;

import android.content.Context;
import android.widget.TextView;

/**
 * The page number label a reader may lay over its content; the sheet reader keeps a field for it.
 */
public class PageInfoView extends TextView {

    /**
     * There is no (Context, AttributeSet) constructor, so this view cannot be inflated from XML.
     */
    public PageInfoView(Context context) {
        super(context);
    }
}
