package com.IxraNia;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The horizontal row that holds the sheet tabs of XLSXSheetTabView.
 */
public class NamespaceConstants extends LinearLayout {

    public NamespaceConstants(Context context) {
        super(context);
        // Tabs sit side by side along a single row.
        setOrientation(HORIZONTAL);
    }
}
