package app.document.sheet.render.view;

import a.f.sheet.SheetContext;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The sheet reader's toolbar: a bar above the content view with the workbook's title.
 */
public class EditContext extends TextView {

    /** The toolbar's height in pixels, set by the reader from the screen's density. */
    public static int toolbarHeight;
    /** The screen's density, for the toolbar's text. */
    public float scale = 1f;
    private SheetContext document;
    private ContentView content;

    public EditContext(Activity activity, SheetContext document) {
        super(activity);
        this.document = document;
        setGravity(Gravity.CENTER_VERTICAL);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setBackgroundColor(Color.rgb(0xf6, 0xf6, 0xf6));
        setTextColor(Color.BLACK);
    }

    public void setSize(int width, int height) {
        setMinimumHeight(height);
        setPadding(height / 4, 0, height / 4, 0);
    }

    /** Shows the title; may be called off the main thread (the reader sets it after loading). */
    public void setTitle(final String title) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setText(title);
            }
        });
    }

    /** The content view whose sheet the toolbar belongs to. */
    public void setSheetSelectInterface(ContentView content) {
        this.content = content;
    }

    public void release() {
        document = null;
        content = null;
    }
}
