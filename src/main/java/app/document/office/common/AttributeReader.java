package app.document.office.common;

import com.ximpleware.NavException;
import com.ximpleware.VTDNav;

/**
 * Reads an attribute of the element at the navigator's cursor.
 */
public class AttributeReader {

    /**
     * Returns the attribute's value with entities resolved, or null when the element has no such
     * attribute. A prefixed name such as "r:id" is matched as written.
     */
    public static String getAttribute(VTDNav nav, String name) throws NavException {
        int index = nav.getAttrVal(name);
        return index == -1 ? null : nav.toString(index);
    }
}
