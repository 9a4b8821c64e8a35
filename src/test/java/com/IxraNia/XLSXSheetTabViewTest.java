/*
 * Drives XLSXSheetTabView under Robolectric: addSheets fills the strip's first child, a ViewGroup,
 * with one TextView tab per map entry, and a click on a tab reports that tab's sheet number to the
 * OnSheetSwitchListener. The tests check tab labels, which tab is selected, that clicking the tab
 * already selected reports nothing, and what resetTabs leaves.
 */
package com.IxraNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XLSXSheetTabViewTest {

    @Test
    public void clickingATabReportsItsOneBasedSheetAndSelectsIt() {
        XLSXSheetTabView strip = new XLSXSheetTabView(RuntimeEnvironment.getApplication());
        List<Integer> selected = new ArrayList<>();
        // Every sheet number the strip reports is appended here in order, so a repeat click that
        // reports nothing leaves the list unchanged.
        strip.setOnSheetSwitchListener(selected::add);
        Map<Integer, String> sheets = new LinkedHashMap<>();
        sheets.put(1, "Sales");
        // An empty name is shown as Sheet plus the map key, here Sheet2.
        sheets.put(2, "");
        sheets.put(3, "Costs");
        strip.addSheets(sheets);
        // The tabs follow the map's insertion order, which the LinkedHashMap keeps.
        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            strip.enableTab(i);
        }

        assertEquals(3, tabs.getChildCount());
        assertEquals("Sheet2", ((TextView) tabs.getChildAt(1)).getText().toString());
        // Right after addSheets, before any click, the first tab is the selected one.
        assertTrue(tabs.getChildAt(0).isSelected());

        // Tab index 2 is the third tab, so the listener hears 3: tab indexes start at 0, sheet
        // numbers at 1.
        tabs.getChildAt(2).performClick();
        assertEquals(List.of(3), selected);
        assertTrue(tabs.getChildAt(2).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());

        // The sheet already shown is not switched to again.
        tabs.getChildAt(2).performClick();
        assertEquals(List.of(3), selected);

        // Going back to the first tab reports 1 and moves the selection off the third tab.
        tabs.getChildAt(0).performClick();
        assertEquals(List.of(3, 1), selected);
        assertTrue(tabs.getChildAt(0).isSelected());
        assertFalse(tabs.getChildAt(2).isSelected());
    }

    @Test
    public void resetTabsLeavesThreePlaceholderTabs() {
        XLSXSheetTabView strip = new XLSXSheetTabView(RuntimeEnvironment.getApplication());
        Map<Integer, String> sheets = new LinkedHashMap<>();
        for (int i = 1; i <= 5; i++) {
            sheets.put(i, "S" + i);
        }
        strip.addSheets(sheets);
        // Five tabs are added first, so the three left afterwards show that resetTabs drops tabs
        // rather than only relabelling them.
        strip.resetTabs();
        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("SHEET", ((TextView) tabs.getChildAt(2)).getText().toString());
    }
}
