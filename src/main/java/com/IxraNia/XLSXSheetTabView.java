/*
 * Shows a horizontally scrolling strip of sheet tabs inside a NamespaceConstants container.
 * addSheets or resetTabs fill the container with SheetTab text views, which start disabled until
 * enableTab turns them on. A click passes through tabClickListener, which tells the
 * OnSheetSwitchListener and moves the selected state with setCurrentItem. onMeasure recomputes the
 * fill-viewport flag and tabWidth on each measure. scrollToTab posts a runnable that centres one
 * tab, and keeps it in pendingScroll so that attach and detach can post it again or cancel it.
 */
package com.IxraNia;

import app.document.log.Log2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.Set;

public class XLSXSheetTabView extends HorizontalScrollView {
    private final NamespaceConstants tabContainer;
    /**
     * Touched only by resetTabs, which lowers any value above 3 to 2.
     */
    private int initialTabCount;
    /**
     * Starts as a pixel height for a screen at 3 pixels per dip; the constructor rescales it
     * before it becomes the strip height.
     */
    private int tabHeight = 96;
    private OnSheetSwitchListener sheetSwitchListener = null;
    /**
     * Set to -1 when there are fewer than two tabs or the width mode is UNSPECIFIED.
     */
    private int tabWidth;//2 tab:50%, >2 tab:40%
    /**
     * Sheet index of the current tab, compared with SheetTab.sheetIndex; the click handler treats
     * sheet index n as child position n-1.
     */
    private int selectedSheet = 1;
    private static final CharSequence SHEET_TITLE = "SHEET";
    /**
     * Holds the last scroll posted by scrollToTab and is cleared when that scroll runs, so attach
     * posts again only a scroll that has not yet happened.
     */
    private Runnable pendingScroll;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A scroll cancelled on detach is posted again once the view is back in a window.
        if (pendingScroll != null) {
            post(pendingScroll);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pendingScroll != null) {
            // The callback is removed but the field is kept, so onAttachedToWindow can post the
            // same scroll again.
            removeCallbacks(pendingScroll);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
        int mode = MeasureSpec.getMode(widthMeasureSpec);

        // The viewport is filled only when the parent fixes the width, so tabs stretch across an
        // exact width but keep their natural width otherwise.
        final boolean lockedExpanded = (mode == MeasureSpec.EXACTLY);
        setFillViewport(lockedExpanded);

        final int childCount = tabContainer.getChildCount();
        // Example: with a width of 1000 px, three or more tabs give tabWidth 400 and two tabs give
        // 500; a single tab or an UNSPECIFIED mode gives -1.
        if (childCount > 1 && (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST)) {
            if (childCount > 2) {
                tabWidth = (int)(MeasureSpec.getSize(widthMeasureSpec)*0.4f);
            } else {
                tabWidth = MeasureSpec.getSize(widthMeasureSpec)/2;
            }
        } else {
            tabWidth = -1;
        }

        int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int newWidth = getMeasuredWidth();
        
    }

    public XLSXSheetTabView(Context context) {
        this(context, null);
    }

    private final OnClickListener tabClickListener = new OnClickListener() {
        public void onClick(View view) {
            final SheetTab tabView = (SheetTab) view;
            final int newPosition = tabView.getSheetIndex();
            // A click changes the selection only when a listener is set; without one,
            // selectedSheet stays as it is.
            if (selectedSheet != newPosition) {//同一个Sheet不重复切换
                if (sheetSwitchListener!=null) {
                    sheetSwitchListener.onSheetSelected(newPosition);
                    selectedSheet = newPosition;
                    // setCurrentItem takes a child position, hence the -1.
                    setCurrentItem(selectedSheet-1);
                    Log2.log("XLSXSheetTabView", "Click id:"+selectedSheet);
                }
            }
        }
    };

    public void setOnSheetSwitchListener(OnSheetSwitchListener listener) {
        this.sheetSwitchListener = listener;
    }

    public XLSXSheetTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabContainer = new NamespaceConstants(context);
        // 96 pixels at 3 pixels a dip (xxhdpi): 32 dip at the screen's density
        tabHeight = Math.round(tabHeight / 3f * context.getResources().getDisplayMetrics().density);
        tabContainer.setBackgroundColor(Color.rgb(0xe0, 0xe0, 0xe0));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, tabHeight);
        lp.gravity = Gravity.FILL_HORIZONTAL;
        lp.setMargins(1, 1, 1, 0);
        addView(tabContainer, lp);
    }

    private void scrollToTab(final int tabIndex) {
        // Only the newest request survives, because an older pending runnable is removed before
        // the new one is posted.
        final View tabView = tabContainer.getChildAt(tabIndex);
        if (pendingScroll != null) {
            removeCallbacks(pendingScroll);
        }
        pendingScroll = new Runnable() {
            public void run() {
                // Positions are read when the runnable runs, after layout. Example: tab left 900,
                // tab width 300 and view width 1000 give 900-350=550, which puts the tab's centre
                // at the view's centre.
                final int scrollPos = tabView.getLeft() -
                    (getWidth() - tabView.getWidth()) / 2;
                XLSXSheetTabView.this.smoothScrollTo(scrollPos, 0);
                pendingScroll = null;
            }
        };
        post(pendingScroll);
    }

    public void addSheets(Map<Integer,String> value){
        // Tabs are appended in the map's iteration order after any existing tabs, and the first
        // child is then selected.
        Set<Map.Entry<Integer,String>> ds = value.entrySet();
        for(Map.Entry<Integer,String> itm:ds){
            int k = itm.getKey();
            String b = itm.getValue();
            if (b==null || b.isEmpty()) {
                // A missing name becomes "Sheet" plus the key; for example, key 2 gives "Sheet2".
                b  = "Sheet" + k;
            }
            addTab(k,b,0);
        }

        setCurrentItem(0);
        requestLayout();
    }

    /**
     * returns the background drawable for a tab.
     */
    private StateListDrawable createTabBackground() {
        // The drawable picks the first matching state set, so order matters: focused or pressed
        // tabs get the green before the selected check, selected tabs are checked before plain
        // enabled ones, and the empty set catches disabled tabs.
        StateListDrawable stateListDrawable = new StateListDrawable();
        ColorDrawable background = new ColorDrawable(Color.rgb(0xf6, 0xf6, 0xf6));
        ColorDrawable defaultBackground = new ColorDrawable(Color.rgb(0x22, 0x8b, 0x22));
        ColorDrawable selectedBackground = new ColorDrawable(Color.rgb(0x22, 0x8b, 0x22));//0x228b22
        stateListDrawable.addState(new int[] {
                android.R.attr.state_enabled, android.R.attr.state_focused
        }, selectedBackground);
        stateListDrawable.addState(new int[] {
                android.R.attr.state_pressed, android.R.attr.state_enabled
        }, defaultBackground);
        stateListDrawable.addState(new int[] {
                android.R.attr.state_focused
        }, selectedBackground);
        stateListDrawable.addState(new int[] {
                android.R.attr.state_pressed
        }, defaultBackground);
        stateListDrawable.addState(new int[] {
                android.R.attr.state_selected
        }, selectedBackground);
        stateListDrawable.addState(new int[] {
                android.R.attr.state_enabled
        }, background);
        stateListDrawable.addState(new int[] {}, background);
        return stateListDrawable;
    }

    public void setCurrentItem(final int item) {
        // Marks only the child at position item as selected and clears all others; an out-of-range
        // item clears every tab.
        final int tabcount =  tabContainer.getChildCount();
        for(int i=0;i<tabcount;i++){
            final View childAt = tabContainer.getChildAt(i);
            childAt.setSelected(i==item);
        }

    }

    public void enableTab(final int idx) {
        Log2.log("XLSXSheetTabView", "enableTab:"+idx);
        // Takes a child position, not a sheetIndex; a missing child is ignored. Tabs are added
        // disabled, so this call is what lets a tab respond to clicks and show the enabled
        // colours.
        final View tab = tabContainer.getChildAt(idx);
        if (tab != null) {
            tab.setEnabled(true);
        }
    }

    private void addTab(int idx, CharSequence text, int position){
        final SheetTab tab = new SheetTab(getContext());
        tab.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.FILL_VERTICAL);
        tab.sheetIndex = idx;
        // Disabled until enableTab is called for its position.
        tab.setEnabled(false);
        tab.setFocusable(true);
        tab.setOnClickListener(tabClickListener);

        tab.setText(text);
        tab.setPadding(5,2,5,0);
        tab.setMinimumWidth(200);
        tab.offsetLeftAndRight(5);
        tab.setSingleLine();

        // The arguments are the default, pressed, selected and disabled text colours, in that
        // order.
        tab.setTextColor(createTabTextColors(0xff228b22, Color.YELLOW, Color.WHITE, 0xff8e8e8e));
        tab.setBackgroundDrawable(createTabBackground());
        // Weight 1 on every tab makes them share any extra container width equally when the
        // viewport is filled.
        tabContainer.addView(
                tab,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
    }

    /**
     * returns a color state list for tab text.
     */
    private ColorStateList createTabTextColors(int defaultColor, int textColor,
            int selectedTextColor, int disabledTextColor) {
        // The first matching row wins: pressed+enabled gives textColor, enabled+selected or
        // selected alone gives selectedTextColor, enabled gives defaultColor, and a disabled tab
        // gets disabledTextColor while the window has focus, otherwise defaultColor.
        int[] colors = {
                textColor, selectedTextColor, defaultColor, selectedTextColor, disabledTextColor,
                defaultColor
        };
        int[][] states = {
                {
                    android.R.attr.state_pressed,
                    android.R.attr.state_enabled
                }, {
                    android.R.attr.state_enabled,
                    android.R.attr.state_selected
                }, {
                    android.R.attr.state_enabled
                }, {
                    android.R.attr.state_selected
                }, {
                    android.R.attr.state_window_focused
                }, {}
        };

        return new ColorStateList(states, colors);
    }

    /**
     * Represents the view for a single tab button.
     */
    private class SheetTab extends TextView {
        /**
         * Set by addTab from the map key or the loop counter, and passed to the listener on click.
         */
        private int sheetIndex;

        public SheetTab(Context context) {
            super(context);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        public int getSheetIndex() {
            return sheetIndex;
        }
    }

    public interface OnSheetSwitchListener {
        public void onSheetSelected(int newPosition);
    }


    public void resetTabs(){
        // Replaces every tab with three disabled placeholders titled "SHEET" at indices 0, 1 and
        // 2, and marks none of them selected.
        tabContainer.removeAllViews();
        for (int i = 0; i < 3; i++) {
            addTab(i, SHEET_TITLE, 0);
        }
        if(initialTabCount>3){
            initialTabCount = 2;
        }
        requestLayout();
    }
}
