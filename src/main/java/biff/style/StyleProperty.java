/*
 * Decodes one typed style property from a record stream and writes it back out as
 * spreadsheet-style XML, either as DOM nodes or as SAX events. read takes a type code and an
 * index, picks the Record subclass that holds the payload, and lets that record consume the bytes;
 * the chosen record is kept in value. appendDom and writeSax use the same type code to choose a
 * child element name and shape. writeDomAttributes and writeXmlAttributes instead put pattern,
 * format and block data as attributes on an element the caller already owns. read must run before
 * any output method, since all of them branch on the type and value it sets.
 */
package biff.style;

import javax.xml.transform.sax.TransformerHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import app.office.excel.io.RecordInput;
import app.office.xls.xml.XmlAttributes;

public class StyleProperty extends Record {
	public static int TYPE_PATTERN = 4;
	public static int TYPE_BORDER = 5;
	private int count;
	private short options;
	private short padding;
	/**
	 * Non-static inner class, so an instance can only be created through a StyleProperty; the
	 * outer class builds one eagerly in borders.
	 */
	public class Borders {
		public Borders(){

		}
		public Colors colors = new Colors();
		public Fill fill = new Fill();
		public int fgIndex;
		public int bgIndex;
	}	

	/**
	 * Type code read first by read. It selects the payload holder there and the output shape in
	 * every writer method, and holds an unsigned 16-bit value from 0 to 65535.
	 */
	int propertyType;
	int propertyIndex;
	
	public Borders borders=new Borders();

	/**
	 * Payload for propertyType. On a fresh instance it stays null for type codes that read has no
	 * case for, and every writer skips output when it is null.
	 */
	Record value;

	/**
	 * Reads two unsigned 16-bit header fields, then the payload. Most cases only choose the holder
	 * and let the shared read after the switch fill it. Types outside every case, such as 4, 18 or
	 * 39, leave value unset and consume no further bytes, so the reader stops right after the four
	 * header bytes.
	 */
	@Override
	public void read(RecordInput reader) {
		propertyType = reader.readUShort();
		propertyIndex = reader.readUShort();

		// Types 1, 2 and 5 use a Color2 holder and 3 a nested PropertyBlock. The remaining numeric
		// codes are split by whether their payload is read as an int, long or double holder.
		switch (propertyType) {
		case 0:
			value = new IntValue(0, "value");
			break;

		case 1:
		case 2:
		case 5:

			value = new Color2();
			break;
		case 3:
			value = new PropertyBlock();
			break;

		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			// The seven border sides are written by the writers as top, bottom, left, right,
			// diagonal, vertical and horizontal, in code order 6 to 12.
			value = new BorderSide();
			break;

		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 37:
		case 43:
		case 44:
			// These codes share the int holder; their tag names come from the tables in appendDom
			// and writeSax, and 23 and 37 are decoded but have no tag there.
			value = new IntValue(0, "value");
			break;
		case 24:
		case 38:
			// Types 24 and 38 are read as a UnicodeString of the LPWideString kind named value.
			UnicodeString sc = new UnicodeString(UnicodeString.UnicodeKind.LPWideString);
			sc.setName("value");
			sc.read(reader);
			value = sc;
			// Returns instead of breaking because the string has already consumed its bytes;
			// falling through to the shared read below would read it a second time.
			return;

		case 25:
		case 26:
		case 27:
		case 41:
		case 42:
			// Codes 25 to 27, 41 and 42 take the long holder; for example, 41 is written as
			// numFmtId.
			value = new LongValue(0, "value");
			break;
		case 36:
			// Only type 36, written as sz, uses the double holder.
			value = new DoubleValue(0, "value");
			break;

		default:
			break;
		}
		if (value!=null){
			value.read(reader);	
		}
	}

		
	  /**
	   * Adds a child named tag whose single attribute also uses tag as its name. For example, type
	   * 34 with an IntValue holding 0 yields <charset charset="0"/>. A null record or a null or
	   * empty tag adds nothing.
	   */
	  private void appendElement(Document dom, Element parent, String tag, Record recordToSet) {
		  if(recordToSet==null){
			  return;
		  }
		  if (tag==null||tag.isEmpty()){
			  return;
		  }
		  // The element is attached before the type checks, so a record of any other class still
		  // leaves an empty element under parent.
		  Element param=dom.createElement(tag);
		  parent.appendChild(param);
		  if (recordToSet instanceof DoubleValue) {
			DoubleValue dc=(DoubleValue)recordToSet;
			  param.setAttribute(tag, String.valueOf(dc.value));
		    }
		  if (recordToSet instanceof LongValue) {
				LongValue dc=(LongValue)recordToSet;
				  param.setAttribute(tag, String.valueOf(dc.value));
			    }
		  if (recordToSet instanceof IntValue) {
				IntValue dc=(IntValue)recordToSet;
				  param.setAttribute(tag, String.valueOf(dc.value));
			    }
		  if (recordToSet instanceof UnicodeString) {
				UnicodeString dc=(UnicodeString)recordToSet;
				  param.setAttribute(tag, dc.getText());
			    }
	  }


	/**
	 * Adds at most one direct child to parent for this property and always returns 0. Types 0 and
	 * 3 add nothing here; their data is written as attributes by writeDomAttributes. Codes with no
	 * case, such as 23 and 37, which read still decodes, add nothing either.
	 */
	@Override
	public int appendDom(Document dom, Element parent) {
		switch (propertyType) {
		case 0:
			break;

		case 38://FormatCode
			appendElement(dom,parent,"formatCode",value);
			break;
		case 1:
			appendEmpty(dom,parent,"fgColor",value);
			break;
		case 2:
			appendEmpty(dom,parent,"bgColor",value);
			break;
		case 5:
			appendEmpty(dom,parent,"color",value);
			break;
		case 3:
			break;

		
		// Types 6 to 12 become border-side elements with a style attribute and a nested color.
		// Types 15 and 16 below reuse the names horizontal and vertical, but only as plain value
		// elements.
		case 6:
			appendBorderSide(dom,parent,"top",value);
			break;
		case 7:
			appendBorderSide(dom,parent,"bottom",value);
			break;
		case 8:
			appendBorderSide(dom,parent,"left",value);
			break;
		case 9:
			appendBorderSide(dom,parent,"right",value);
			break;
		case 10:
			appendBorderSide(dom,parent,"diagonal",value);
			break;
		case 11:
			appendBorderSide(dom,parent,"vertical",value);
			break;
		case 12:
			appendBorderSide(dom,parent,"horizontal",value);
			break;
		
		//layout

		case 24:
			appendElement(dom,parent,"name",value);
			break;
		case 25:
			appendElement(dom,parent,"b",value);
			break;
		case 26:
			appendElement(dom,parent,"u",value);
			break;
		case 27:
			appendElement(dom,parent,"vertAlign",value);
			break;
		case 42:
			appendElement(dom,parent,"relativeIndent",value);
			break;
		case 41:
			appendElement(dom,parent,"numFmtId",value);
			break;
		case 43:
			appendElement(dom,parent,"locked",value);
			break;
		case 44:
			appendElement(dom,parent,"hidden",value);
			break;				
		case 36:
			appendElement(dom,parent,"sz",value);
			break;
		case 35:
			appendElement(dom,parent,"family",value);
			break;
		case 34:
			appendElement(dom,parent,"charset",value);
			break;
		case 33:
			appendElement(dom,parent,"extend",value);
			break;
		case 32:
			appendElement(dom,parent,"condense",value);
			break;
		case 31:
			appendElement(dom,parent,"shadow",value);
			break;
		case 30:
			appendElement(dom,parent,"outline",value);
			break;

		case 29:
			appendElement(dom,parent,"strike",value);
			break;
		case 28:
			appendElement(dom,parent,"i",value);
			break;
		case 22:
			appendElement(dom,parent,"shrinkToFit",value);
			break;
		case 21:
			appendElement(dom,parent,"justifyLastLine",value);
			break;
		case 20:
			appendElement(dom,parent,"wrapText",value);
			break;
		case 19:
			appendElement(dom,parent,"readingOrder",value);
			break;
		case 17:
			appendElement(dom,parent,"textRotation",value);
			break;
		case 13:
			appendElement(dom,parent,"diagonalDown",value);
			break;
		case 14:
			appendElement(dom,parent,"diagonalUp",value);
			break;
		case 15:
			appendElement(dom,parent,"horizontal",value);
			break;
		case 16:
			appendElement(dom,parent,"vertical",value);
			break;
		}
		return 0;
	}


	/**
	 * SAX counterpart of appendElement: emits an empty element whose one attribute repeats the tag
	 * name, and an unmatched record class gives an element with no attributes. SAXException is
	 * printed and swallowed here, so the caller never sees it.
	 */
	private void writeElement(TransformerHandler hd, String tagName, Record recordToSet) {
		
		if(recordToSet==null){
			  return;
		  }
		  if (tagName==null||tagName.isEmpty()){
			  return;
		  }
		  try{
			  XmlAttributes attrs=new XmlAttributes();
		  
		  if (recordToSet instanceof DoubleValue) {
				DoubleValue dc=(DoubleValue)recordToSet;
				attrs.add(tagName, String.valueOf(dc.value));
			    }
		  if (recordToSet instanceof LongValue) {
				LongValue dc=(LongValue)recordToSet;
				attrs.add(tagName, String.valueOf(dc.value));
			    }
		  if (recordToSet instanceof IntValue) {
				IntValue dc=(IntValue)recordToSet;
				attrs.add(tagName, String.valueOf(dc.value));
			    }
		  if (recordToSet instanceof UnicodeString) {
				UnicodeString dc=(UnicodeString)recordToSet;
				attrs.add(tagName, dc.getText());
			    }
		  // Start and end are emitted back to back, so the element never has content.
		  hd.startElement("", "", tagName, attrs);	
		  hd.endElement("", "", tagName);	
		  }catch(SAXException ex){
			  ex.printStackTrace();
		  }
	}
	  /**
	   * Sets key on an existing element from a numeric or string record, and a record of another
	   * class leaves the element unchanged. key must be non-null because isEmpty is called on it
	   * without a null check.
	   */
	  static void setAttributeValue(Element element, String key, Record value) {
		  if(value==null){
			  return;
		  }
		  if (key.isEmpty()){
			  return;
		  }
		  
		  if (value instanceof DoubleValue) {
			DoubleValue dc=(DoubleValue)value;
			element.setAttribute(key, String.valueOf(dc.value));
		    }
		  if (value instanceof LongValue) {
				LongValue dc=(LongValue)value;
				element.setAttribute(key, String.valueOf(dc.value));
			    }
		  if (value instanceof IntValue) {
				IntValue dc=(IntValue)value;
				element.setAttribute(key, String.valueOf(dc.value));
			    }
		  if (value instanceof UnicodeString) {
				UnicodeString dc=(UnicodeString)value;
				element.setAttribute(key, dc.getText());
			    }
	}
	/**
	 * Writes attributes onto the caller's element rather than adding children. Only types 0, 3, 38
	 * and 41 are handled; every other type leaves the element untouched.
	 */
	public void writeDomAttributes(Element element) {
		switch (propertyType) {
		case 0:
			// Guards the cast below; it also covers value being null before read has run or when
			// read chose no holder.
			if(value instanceof IntValue==false){
				return ;
			}
			// Maps the pattern number to a patternType name. Code 1 and every code outside 0 and 2
			// to 18 fall to the default and become solid, so 1 and 40 both give
			// patternType="solid".
			switch (((IntValue) value).value){
			case 0:
				element.setAttribute("patternType", "none");
				break;
			case 2:
				element.setAttribute("patternType", "pct50");
				break;
			case 3:
				element.setAttribute("patternType", "pct75");
				break;
			case 4:
				element.setAttribute("patternType", "pct25");
				break;
			case 5:
				element.setAttribute("patternType", "horzStripe");
				break;
			case 6:
				element.setAttribute("patternType", "vertStripe");
				break;
			case 7:
				element.setAttribute("patternType", "reverseDiagStripe");
				break;
			case 8:
				element.setAttribute("patternType", "diagStripe");
				break;
			case 9:
				element.setAttribute("patternType", "diagCross");
				break;
			case 10:
				element.setAttribute("patternType", "trellis");
				break;
			case 11:
				element.setAttribute("patternType", "thinHorzStripe");
				break;
			case 12:
				element.setAttribute("patternType", "thinVertStripe");
				break;
			case 13:
				element.setAttribute("patternType", "thinReverseDiagStripe");
				break;
			case 14:
				element.setAttribute("patternType", "thinDiagStripe");
				break;
			case 15:
				element.setAttribute("patternType", "thinHorzCross");
				break;
			case 16:
				element.setAttribute("patternType", "thinDiagCross");
				break;
			case 17:
				element.setAttribute("patternType", "gray125");
				break;
			case 18:
				element.setAttribute("patternType", "gray0625");
				break;
			default:
				element.setAttribute("patternType", "solid");
				break;
			}

			break;
		
		// Type 3 hands the element to the nested block so it can add its own attributes.
		case 3:
			if(value instanceof PropertyBlock){
				((PropertyBlock)value).writeDomAttributes(element);
			}
			
			break;

		
		
		case 38://FormatCode
			setAttributeValue(element,"formatCode",value);
			break;
		case 41:
			setAttributeValue(element,"numFmtId",value);
			break;
		
		
		}
		
	}
	/**
	 * Mirrors writeDomAttributes case for case, collecting into attrs instead of setting
	 * attributes on a DOM element. Keep both tables in step when a pattern code or type is added.
	 */
	public void writeXmlAttributes(XmlAttributes attrs) {
		switch (propertyType) {
		case 0:
			if(value instanceof IntValue==false){
				return ;
			}
			switch (((IntValue) value).value){
			case 0:
				attrs.add( "patternType", "none");
				break;
			case 2:
				attrs.add( "patternType", "pct50");
				break;
			case 3:
				attrs.add( "patternType", "pct75");
				break;
			case 4:
				attrs.add( "patternType", "pct25");
				break;
			case 5:
				attrs.add( "patternType", "horzStripe");
				break;
			case 6:
				attrs.add( "patternType", "vertStripe");
				break;
			case 7:
				attrs.add( "patternType", "reverseDiagStripe");
				break;
			case 8:
				attrs.add( "patternType", "diagStripe");
				break;
			case 9:
				attrs.add( "patternType", "diagCross");
				break;
			case 10:
				attrs.add( "patternType", "trellis");
				break;
			case 11:
				attrs.add( "patternType", "thinHorzStripe");
				break;
			case 12:
				attrs.add( "patternType", "thinVertStripe");
				break;
			case 13:
				attrs.add( "patternType", "thinReverseDiagStripe");
				break;
			case 14:
				attrs.add( "patternType", "thinDiagStripe");
				break;
			case 15:
				attrs.add( "patternType", "thinHorzCross");
				break;
			case 16:
				attrs.add( "patternType", "thinDiagCross");
				break;
			case 17:
				attrs.add( "patternType", "gray125");
				break;
			case 18:
				attrs.add( "patternType", "gray0625");
				break;
			default:
				attrs.add( "patternType", "solid");
				break;
			}

			break;
		
		case 3:
			if(value instanceof PropertyBlock){
				((PropertyBlock)value).writeXmlAttributes(attrs);
			}
			
			break;

		
		
		case 38://FormatCode
			setXmlAttribute(attrs,"formatCode",value);
			break;
		case 41:
			setXmlAttribute(attrs,"numFmtId",value);
			break;
		
		
		}
	}
	/**
	 * Attribute-list twin of setAttributeValue, with the same rules for a null value, an empty or
	 * null key and an unmatched record class.
	 */
	private void setXmlAttribute(XmlAttributes attrs, String key, Record value) {
		if(value==null){
			  return;
		  }
		  if (key.isEmpty()){
			  return;
		  }
		  
		  if (value instanceof DoubleValue) {
			DoubleValue dc=(DoubleValue)value;
			attrs.add(key, String.valueOf(dc.value));
		    }
		  if (value instanceof LongValue) {
				LongValue dc=(LongValue)value;
				attrs.add( key, String.valueOf(dc.value));
			    }
		  if (value instanceof IntValue) {
				IntValue dc=(IntValue)value;
				attrs.add(key, String.valueOf(dc.value));
			    }
		  if (value instanceof UnicodeString) {
				UnicodeString dc=(UnicodeString)value;
				attrs.add(key, dc.getText());
			    }
		
	}

	private void writeEmpty(TransformerHandler hd, String tag, Record recordToSet) {
		
	}
	private void appendEmpty(Document dom, Element parent, String tag, Record recordToSet) {
			
	}
	/**
	 * Emits one border-side element: a style attribute from the 1 to 13 style table and, for any
	 * nonzero style, a nested color written by the border's color record. Style 0 gives a bare
	 * element such as <top/>, while a style above 13 gives no style attribute but still a color
	 * child. A non-BorderSide value emits nothing, and SAXException propagates to writeSax.
	 */
	private void writeBorderSide(TransformerHandler hd, String tag, Record recordToSet) throws SAXException{
		if(tag==null||tag.isEmpty()){
			return ;
		}
		if (recordToSet instanceof BorderSide){
				
		}else{
			return;
		}
		BorderSide border=(BorderSide)recordToSet;
		XmlAttributes b1=new XmlAttributes();
	
		switch (border.style){
		case 1:
			b1.add("style", "thin");
			break;
		case 2:
			b1.add("style", "medium");
			break;
		case 3:
			b1.add("style", "dashed");
			break;
		case 4:
			b1.add("style", "dotted");
			break;
		case 5:
			b1.add("style", "thick");
			break;
		case 6:
			b1.add("style", "double");
			break;
		case 7:
			b1.add("style", "hair");
			break;
		case 8:
			b1.add("style", "mediumDashed");
			break;
		case 9:
			b1.add("style", "dashDot");
			break;
		case 10:
			b1.add("style", "mediumDashDot");
			break;
		case 11:
			b1.add("style", "dashDotDot");
			break;
		case 12:
			b1.add("style", "mediumDashDotDot");
			break;
		case 13:
			b1.add("style", "slantDashDot");
			break;
		default:
			
			break;
		}
		// The start tag must carry its attributes before the color child is written, since SAX
		// attributes cannot be added after startElement.
		hd.startElement("", "", tag, b1);
		if (border.style!=0){
			border.color.writeColor(hd, "color");
		}
		hd.endElement("", "", tag);	
	}
	/**
	 * DOM twin of writeBorderSide with the same style table. For example, style 2 adds <left
	 * style="medium"> with a color child, while style 0 leaves an empty <left/> attached.
	 */
	private void appendBorderSide(Document dom, Element parent, String tag, Record recordToSet) {
			if(tag==null||tag.isEmpty()){
				return ;
			}
			if (recordToSet instanceof BorderSide){
					
			}else{
				return;
			}
			BorderSide border=(BorderSide)recordToSet;
			// Attached before the style is known, so even style 0 leaves an element in place.
			Element b=dom.createElement(tag);
			parent.appendChild(b);
		
			switch (border.style){
			case 1:
				b.setAttribute("style", "thin");
				break;
			case 2:
				b.setAttribute("style", "medium");
				break;
			case 3:
				b.setAttribute("style", "dashed");
				break;
			case 4:
				b.setAttribute("style", "dotted");
				break;
			case 5:
				b.setAttribute("style", "thick");
				break;
			case 6:
				b.setAttribute("style", "double");
				break;
			case 7:
				b.setAttribute("style", "hair");
				break;
			case 8:
				b.setAttribute("style", "mediumDashed");
				break;
			case 9:
				b.setAttribute("style", "dashDot");
				break;
			case 10:
				b.setAttribute("style", "mediumDashDot");
				break;
			case 11:
				b.setAttribute("style", "dashDotDot");
				break;
			case 12:
				b.setAttribute("style", "mediumDashDotDot");
				break;
			case 13:
				b.setAttribute("style", "slantDashDot");
				break;
			default:
				
				break;
			}
			// Style 0 stops here so no color child is added.
			if (border.style==0){
				return;
			}
			border.color.appendColor(dom, b, "color");
			
		}
	
	/**
	 * SAX twin of appendDom using the same type-to-tag table. Types 0, 3 and 4 and codes without a
	 * case emit nothing. A SAXException from a border side is printed, and the method returns
	 * normally.
	 */
	@Override
	public void writeSax(TransformerHandler hd) {
		try{

			switch (propertyType) {
				case 0:
					break;
				case 38://FormatCode
					writeElement(hd, "formatCode", value);
					break;
				case 1:
					writeEmpty(hd,"fgColor",value);
					break;
				case 2:
					writeEmpty(hd,"bgColor",value);
					break;
				case 5:
					writeEmpty(hd,"color",value);
					break;
				case 4:
					break;
				case 3:
					break;

				
				case 6:
					writeBorderSide(hd,"top",value);
					break;
				case 7:
					writeBorderSide(hd,"bottom",value);
					break;
				case 8:
					writeBorderSide(hd,"left",value);
					break;
				case 9:
					writeBorderSide(hd,"right",value);
					break;
				case 10:
					writeBorderSide(hd,"diagonal",value);
					break;
				case 11:
					writeBorderSide(hd,"vertical",value);
					break;
				case 12:
					writeBorderSide(hd,"horizontal",value);
					break;
				
				//layout
		
				case 13:
					writeElement(hd,"diagonalDown",value);
					break;
				case 14:
					writeElement(hd,"diagonalUp",value);
					break;
				case 15:
					writeElement(hd,"horizontal",value);
					break;
				case 16:
					writeElement(hd,"vertical",value);
					break;
				case 17:
					writeElement(hd,"textRotation",value);
					break;
		
				case 19:
					writeElement(hd,"readingOrder",value);
					break;
				case 20:
					writeElement(hd,"wrapText",value);
					break;
				case 21:
					writeElement(hd,"justifyLastLine",value);
					break;
				case 22:
					writeElement(hd,"shrinkToFit",value);
					break;
				case 24:
					writeElement(hd,"name",value);
					break;
				case 25:
					writeElement(hd,"b",value);
					break;
				case 26:
					writeElement(hd,"u",value);
					break;
				case 27:
					writeElement(hd,"vertAlign",value);
					break;
				case 28:
					writeElement(hd,"i",value);
					break;
				case 29:
					writeElement(hd,"strike",value);
					break;
				case 30:
					writeElement(hd,"outline",value);
					break;
				case 31:
					writeElement(hd,"shadow",value);
					break;
				case 32:
					writeElement(hd,"condense",value);
					break;
				case 33:
					writeElement(hd,"extend",value);
					break;
				case 34:
					writeElement(hd,"charset",value);
					break;
				case 35:
					writeElement(hd,"family",value);
					break;
				case 36:
					writeElement(hd,"sz",value);
					break;
				case 41:
					writeElement(hd,"numFmtId",value);
					break;
				case 42:
					writeElement(hd,"relativeIndent",value);
					break;
				case 43:
					writeElement(hd,"locked",value);
					break;
				case 44:
					writeElement(hd,"hidden",value);
					break;			
			}
		}catch(SAXException ex){
			ex.printStackTrace();
		}
	}

}
