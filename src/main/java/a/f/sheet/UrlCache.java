/*
 * Keeps hyperlink targets by cell position for lookup by row and column.
 */
package a.f.sheet;

import android.text.TextUtils;

import app.sheet.address.CellAddress2;
import app.document.sheet.model.HyperlinkInfo;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class UrlCache {

    private ConcurrentHashMap<String, String> urlMap = new ConcurrentHashMap<String, String>();

    private void putUrl(String ref, String url) {
        if (urlMap == null) {
            urlMap = new ConcurrentHashMap<String, String>();
        }

        // References that fail to parse or have a row or column below 1 are dropped; keys have the
        // form row_column, e.g. row 3, column 2 gives 3_2.
        CellAddress2 ca = CellAddress2.parse(ref);
        if (ca == null || ca.column <= 0 || ca.row <= 0) {
            return;
        }
        // Only targets starting with http are stored, which covers https as well.
        if (!TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("https"))) {
            urlMap.put(ca.row + "_" + ca.column, url);
        }
    }

    public void addUrls(ArrayList<HyperlinkInfo> hyperlinkInfos) {
        for (HyperlinkInfo info : hyperlinkInfos) {
            putUrl(info.ref, info.url);
        }
    }

    public String getUrl(int rowid, int columnid) {
        if (urlMap != null && !urlMap.isEmpty()) {
            return urlMap.get(rowid + "_" + columnid);
        }
        return null;
    }

    public void clear() {
        if (urlMap != null) {
            urlMap.clear();
        }
    }
}
