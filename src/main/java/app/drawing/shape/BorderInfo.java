/*
 * Holds one border's attributes; write emits them as a single element named by prefix and adds
 * only the non-null attributes. index, order and level are never written.
 */
package app.drawing.shape;

import app.xml.writer.XmlWriter;

/**
 * 框线信息。
 */
public class BorderInfo {
	public int index = 0;
	public int order = 0;
	public int level = 0;
	public String value = null;
	public String colorName = null;
	public String spacing = null;
	public String size = null;
	
	/**
	 * 将框线写为一个XML元素，非空的值依次写为val、color、space、sz属性。
	 * @param writer XML写入对象。
	 * @param prefix 元素名称。
	 */
	public void write(XmlWriter writer,String prefix) {
		writer.startElement("", prefix, "");
		if(value!=null)
			writer.addAttribute("", "val", "", value);
		if(colorName!=null)
			writer.addAttribute("", "color", "", colorName);
		if(spacing!=null)
			writer.addAttribute("", "space", "", spacing);
		if(size!=null)
			writer.addAttribute("", "sz", "", size);
		writer.endElement();
	}	
}
