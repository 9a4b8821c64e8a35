package app.office.model.geom;

import app.office.ooxml.Guide;

/**
 * A guide as a geometry's avLst and gdLst hold it: the attributes name and fmla.
 */
public class DefaultGuide extends Guide {
}
