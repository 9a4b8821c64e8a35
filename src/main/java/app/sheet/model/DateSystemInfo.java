/*
 * Reports whether the node's date1904 attribute is set to "1" or "true", ignoring case; a missing
 * or empty attribute means false.
 */
package app.sheet.model;

import android.text.TextUtils;
import app.ooxml.names.TreeNode;

public class DateSystemInfo extends TreeNode {

    public boolean is1904() {
        boolean res = false;
        String szValue = getAttribute("date1904");
        if (!TextUtils.isEmpty(szValue)) {
            if (szValue.equalsIgnoreCase("1") || szValue.equalsIgnoreCase("true")) {
                res = true;
            }
        }
        return res;
    }

}
