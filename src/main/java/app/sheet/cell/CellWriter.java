/*
 * Applies one pending cell change to a worksheet XML document parsed with VTD-XML, editing the
 * matching c element in place through an XMLModifier. bind takes the cell from a change and sets a
 * style bit, a content bit or neither. write then finds the element with an XPath built from row
 * and column, reads its t attribute and any f child to get the existing type code, and runs the
 * inner CellHandler chosen for that code. Each handler first updates the s attribute and then,
 * when the content bit is set, rewrites the t attribute and the v, f or is children for the new
 * type. The VTDNav cursor moves between the cell, its children and its row, so the order of seek
 * and navigation calls matters.
 */
package app.sheet.cell;

import a.f.sheet.SheetCell;
import a.f.sheet.WorkbookModel;
import app.sheet.address.CellAddress2;
import app.sheet.formula.CellStyle2;
import app.sheet.types.CellTypes;

import com.ximpleware.NavException;
import com.ximpleware.AutoPilot;
import com.ximpleware.VTDNav;
import com.ximpleware.XMLModifier;
import com.ximpleware.XPathParseException;
import com.ximpleware.XPathEvalException;
import com.ximpleware.ModifyException;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;

/**
 * 工作表单元格写入器：
 * 将单元格的样式和内容变更写入工作表 XML 中对应的 'c' 元素。
 */
public class CellWriter{

	/** 指示对单元格的样式属性全部或部分修改 */
	int styleFlag = 1;
	/** 指示对单元格的内容属性全部或部分修改 */
	int contentFlag = 2;

	int lastRow = -1;
	int lastColumn = -1;
	/**
	 * write does nothing and returns false while this is false, so it must be set before write is
	 * called.
	 */
	boolean active = false;

	/**
	 * The record read by every getter below; bind sets it, and any getter called before that
	 * dereferences null.
	 */
	public SheetCell cell = null;

	private String buildXPath(){
		String columnLabel = CellAddress2.toColumnLabel(getColumn());
		String ref = columnLabel + getRow(); // e.g., 'B2'
		return "/worksheet/sheetData/row[@r='"+ getRow() +"']/c[@r='"+ ref +"']";
	}

	/**
	 * Replaced by chooseWriter on each write call; as an inner class instance it reads flags and
	 * the cell type from this CellWriter.
	 */
	CellHandler writer = null;

	/**
	 * Bit set of pending change kinds, combining styleFlag (1) and contentFlag (2) by OR; bits are
	 * only ever added, never cleared.
	 */
	int flags = 0;

	/**
	 * Adding 1 and then 2 leaves flags at 3, after which hasFlag reports both kinds.
	 */
	public void addFlag(int flag){
		flags = flags | flag;
	}

	/** 原有单元格含 'f' 子元素（公式）时的写入 */
	public class FormulaWriter implements CellHandler{

		/**
		 * Handles a cell that already has an f child. Unlike the other handlers it notifies the
		 * listener before writing a blank or a plain value, and for non-formula types it decides
		 * whether the old formula is dropped.
		 */
		@Override
		public boolean write(XMLModifier xw, VTDNav doc, AutoPilot handler,
				CellWriter target, CellListener listener) throws ModifyException, UnsupportedEncodingException, NavException, XPathEvalException, XPathParseException {
			boolean remove = false;
			StringBuilder builder = new StringBuilder();
			// Runs with the cursor on the cell found by CellWriter.write; writeStyleAttr may leave
			// the cursor on the parent row, which is why each branch below seeks again before
			// touching the cell.
			writeStyleAttr(xw, doc, target, builder);

			// Style-only change: the attribute text is inserted only when writeStyleAttr found no
			// s attribute; an existing one was already updated or removed by token index, which
			// needs no seek.
			if (!hasFlag(contentFlag)) {
				// 仅写入样式属性
				if (builder.length() > 0) {
					if (!target.seekToCell(doc, handler)) {
						return false;
					}
					xw.insertAttribute(builder.toString());
				}
			} else {
				if (!target.seekToCell(doc, handler)) {
					return false;
				}
				// An empty or null value clears the cell: with an s attribute the element stays so
				// its style survives and only v and f are removed, without one the whole c element
				// is removed.
				if (TextUtils.isEmpty(target.getValue())) {

					if (null != listener){
						listener.onCellWritten(target.getRow(), target.getColumn());
					}

					if (doc.getAttrVal("s") != -1){
						if (doc.toElement(2, "v")){
							xw.remove();
							doc.toElement(1);
						}
						if (doc.toElement(2, "f")){
							xw.remove();
							doc.toElement(1);
						}
					}else {
						// Remove empty <c> element
						xw.remove();
					}
					return true;
				}

				// 是公式类型的单元格
				if (getCellType() == 7) {
					// The cell stays a formula: t is rewritten from the cached result type, old f
					// and v are removed, and the XML from toFormulaXml goes right after the start
					// tag; a null or empty result leaves no formula.
					writeTypeAttr(doc, xw, builder);

					// 移除已有的'公式'节点元素;
					if (doc.toElement(2, "f")){
						xw.remove();
						doc.toElement(1);
					}
					// 移除已有的内容'v'节点元素;
					if (doc.toElement(2, "v")){
						xw.remove();
						doc.toElement(1);
					}
					if (builder.length() > 0) {
						xw.insertAttribute(builder.toString());
					}
					// 写入公式'formula'元素;
					String f = target.toFormulaXml();
					if (false == TextUtils.isEmpty(f)) {
						xw.insertAfterHead(f);
					}
				} else {

					if (null != listener){
						listener.onCellWritten(target.getRow(), target.getColumn());
					}
					// 写该目标单元格的相关类型属性
					if (getCellType() == 2) {
						// This seek lands on the same element as before; its t attribute is
						// overwritten in place when present, otherwise appended to the pending
						// attribute text.
						if (target.seekToCell(doc, handler)) {
							int typeIndex = doc.getAttrVal("t");
							if (typeIndex != -1) {
								xw.updateToken(typeIndex, "n");
							} else {
								builder.append(" t=\"n\"");
							}
						}
						// A number drops the old formula, so the cell becomes a plain value.
						remove = true;
					} else if (getCellType() == 3) {
						// Type 3 sets t to "e" but leaves remove false, so an existing f element
						// is kept beside the new value; every other type gets "s" and drops the
						// formula.
						if (target.seekToCell(doc, handler)) {
							int typeIndex = doc.getAttrVal("t");
							if (typeIndex != -1) {
								xw.updateToken(typeIndex, "e");
							} else {
								builder.append(" t=\"e\"");
							}
						} 
					} else {
						if (target.seekToCell(doc, handler)) {
							int typeIndex = doc.getAttrVal("t");
							if (typeIndex != -1) {
								xw.updateToken(typeIndex, "s");
							} else {
								builder.append(" t=\"s\"");
							} 
						} 
						remove = true;
					}

					if (builder.length() > 0) {
						xw.insertAttribute(builder.toString());
					}
					// 移除已有的'公式'节点元素;
					if (remove) {
						if (doc.toElement(2, "f")){
							xw.remove();
							doc.toElement(1);
						}
					}
					// Same steps as writeValue: replace or fill the text of an existing v,
					// otherwise insert a new escaped v element after the cell's start tag.
					if (doc.toElement(2, "v")) {
						int valueIndex = doc.getText();
						if (-1 != valueIndex){
							xw.updateToken(valueIndex, target.getValue());
						}else{ 
							xw.insertAfterHead(target.getValue());
						}
						doc.toElement(1);
					}else {				
						xw.insertAfterHead(target.toValueXml());
					}
				}
			}
			return true;
		}
	}


	/** 原有单元格类型为 3（错误）时的写入 */
	public class ErrorWriter implements CellHandler {

		/**
		 * Handles a cell whose t attribute maps to type 3; in the content path any f child is
		 * removed before the value is written.
		 */
		@Override
		public boolean write(XMLModifier xw, VTDNav doc, AutoPilot handler,
				CellWriter target, CellListener listener) throws ModifyException, UnsupportedEncodingException, NavException, XPathEvalException, XPathParseException {
			boolean seek = false;
			StringBuilder builder = new StringBuilder();
			// 第一：writeStyle();
			writeStyleAttr(xw, doc, target, builder);

			if (!hasFlag(contentFlag)){
				if (builder.length() > 0) {
					// Write attributes, restrict to style only;
					seek = target.seekToCell(doc, handler);
					if (false == seek) {
						return false;
					}
					xw.insertAttribute(builder.toString());
				}
			} else {
				seek = target.seekToCell(doc, handler);
				if (false == seek) return false;
				// -
				if (TextUtils.isEmpty(target.getValue())){
					writeBlank(xw, doc);
					return true;
				}
				if (getCellType() == 7){
					return writeTypedValue(doc, xw, target, builder);
				}
				// For a new type 3 the t attribute is left as it is; other types get "n" for type
				// 2 and "s" otherwise, updated in place or appended.
				if (getCellType() != 3){
					int typeIndex = doc.getAttrVal("t");
					if (typeIndex != -1){
						xw.updateToken(typeIndex, getCellType() == 2 ? "n" : "s");
					} else {
						builder.append(getCellType() == 2 ? " t=\"n\"" : " t=\"s\"");
					}
				}
				if (builder.length() > 0) {
					xw.insertAttribute(builder.toString());
				}
				// Removes any f child and returns to the cell so writeValue starts from the cell
				// element.
				if (doc.toElement(2, "f")){
					xw.remove();
					doc.toElement(1);
				}
				writeValue(doc, xw, target);
			}
			return true;
		}
	}


	/** 原有单元格类型为 1 时的写入 */
	public class GenericWriter implements CellHandler {

		/**
		 * Handles type 1 cells; when the new type is also 1 the t attribute is left alone, type 2
		 * becomes "n" and any other non-formula type becomes "s".
		 */
		@Override
		public boolean write(XMLModifier xw, VTDNav doc, AutoPilot handler,
				CellWriter target, CellListener listener) throws ModifyException, UnsupportedEncodingException, NavException, XPathEvalException, XPathParseException {
			boolean seek = false;
			StringBuilder builder = new StringBuilder();
			// 第一：writeStyle();
			writeStyleAttr(xw, doc, target, builder);

			if (!hasFlag(contentFlag)){
				if (builder.length() > 0) {
					// Write attributes, restrict to style only;
					seek = target.seekToCell(doc, handler);
					if (false == seek) {
						return false;
					}
					xw.insertAttribute(builder.toString());
				}
			} else {
				seek = target.seekToCell(doc, handler);
				if (false == seek) return false;
				// -
				if (TextUtils.isEmpty(target.getValue())){
					writeBlank(xw, doc);
					return true;
				}
				if (getCellType() == 7){
					return writeTypedValue(doc, xw, target, builder);
				}
				if (getCellType() != 1) {
					if (getCellType() == 2) {
						int typeIndex = doc.getAttrVal("t");
						if (typeIndex != -1){
							xw.updateToken(typeIndex, "n");
						} else {
							builder.append(" t=\"n\"");
						}
					} else {
						int typeIndex = doc.getAttrVal("t");
						if (typeIndex != -1) {
							xw.updateToken(typeIndex, "s");
						} else {
							builder.append(" t=\"s\"");
						}
					}
				}
				if (builder.length() > 0) {
					xw.insertAttribute(builder.toString());
				}
				writeValue(doc, xw, target);
			}
			return true;
		}

	}
	
	/** 原有单元格类型为 4 时的写入 */
	public class NumberWriter implements CellHandler{
		/**
		 * Handles type 4 cells; t is changed, to "n", only when it already exists and the new type
		 * is 2, and no t attribute is ever added here.
		 */
		@Override
		public boolean write(XMLModifier xw, VTDNav doc, AutoPilot handler,
				CellWriter target, CellListener listener) throws ModifyException, UnsupportedEncodingException, NavException, XPathEvalException, XPathParseException {
			boolean seek = false;
			StringBuilder builder = new StringBuilder();
			// 第一：writeStyle();
			writeStyleAttr(xw, doc, target, builder);

			if (!hasFlag(contentFlag)){
				if (builder.length() > 0) {
					// Write attributes, restrict to style only;
					seek = target.seekToCell(doc, handler);
					if (false == seek) {
						return false;
					}
					xw.insertAttribute(builder.toString());
				}
			} else {
				seek = target.seekToCell(doc, handler);
				if (false == seek) return false;
				// -
				if (TextUtils.isEmpty(target.getValue())){
					writeBlank(xw, doc);
					return true;
				}
				if (getCellType() == 7){			
					return writeTypedValue(doc, xw, target, builder);
				}
				// 仅当已有类型属性时改为数值类型
				if (target.getCellType() == 2){
					int typeIndex = doc.getAttrVal("t");
					if (typeIndex != -1){
						xw.updateToken(typeIndex, "n");
					}
				}
				if (builder.length() > 0) {
					xw.insertAttribute(builder.toString());
				}			
				writeValue(doc, xw, target);
			}
			return true;
		}
	}
	
	/** 原有单元格类型为 2（数值）时的写入 */
	public class SharedStringWriter implements CellHandler{
		/**
		 * Handles type 2 cells; a new type 2 keeps its t attribute, any other non-formula type
		 * rewrites or appends t="s".
		 */
		@Override
		public boolean write(XMLModifier xw, VTDNav doc, AutoPilot handler,
				CellWriter target, CellListener listener) throws ModifyException, UnsupportedEncodingException, NavException, XPathEvalException, XPathParseException {
			boolean seek = false;
			StringBuilder builder = new StringBuilder();
			// 第一：writeStyle();
			writeStyleAttr(xw, doc, target, builder);

			if (!hasFlag(contentFlag)){
				if (builder.length() > 0) {
					// Write attributes, restrict to style only;
					seek = target.seekToCell(doc, handler);
					if (false == seek) {
						return false;
					}
					xw.insertAttribute(builder.toString());
				}
			} else {
				seek = target.seekToCell(doc, handler);
				if (false == seek) return false;
				// -
				if (TextUtils.isEmpty(target.getValue())){
					writeBlank(xw, doc);
					return true;
				}
				if (getCellType() == 7){				
					return writeTypedValue(doc, xw, target, builder);
				}
				if (getCellType() != 2){
					int typeIndex = doc.getAttrVal("t");
					if (typeIndex != -1){
						xw.updateToken(typeIndex, "s");
					}else{
						builder.append(" t=\"s\"");
					}
				}		
				if (builder.length() > 0) {
					xw.insertAttribute(builder.toString());
				}
				writeValue(doc, xw, target);
			}
			return true;
		}
	}


	/** 原有单元格类型为 5 时的写入，移除已有的 'is' 元素 */
	public class InlineStringWriter implements CellHandler {

		/**
		 * Handles type 5 cells, whose text sits in an is child rather than v; both the formula
		 * path and the value path remove is first, so the old inline text is dropped before the
		 * new content is written.
		 */
		@Override
		public boolean write(XMLModifier xw, VTDNav doc, AutoPilot handler,
				CellWriter target, CellListener listener) throws ModifyException, UnsupportedEncodingException, NavException, XPathEvalException, XPathParseException {
			boolean seek = false;
			StringBuilder builder = new StringBuilder();
			// 第一：writeStyle();
			writeStyleAttr(xw, doc, target, builder);

			if (!hasFlag(contentFlag)){
				if (builder.length() > 0) {
					// Write attributes, restrict to style only;
					seek = target.seekToCell(doc, handler);
					if (false == seek) {
						return false;
					}
					xw.insertAttribute(builder.toString());
				}
			} else {
				seek = target.seekToCell(doc, handler);
				if (false == seek) return false;
				// -
				if (TextUtils.isEmpty(target.getValue())){
					writeBlank(xw, doc);
					return true;
				}
				if (getCellType() == 7){				
					if (doc.toElement(2, "is")){
						xw.remove();
						doc.toElement(1);
					}
					return writeTypedValue(doc, xw, target, builder);
				}
				// An existing t attribute is set to the name CellTypes gives the new type code; a
				// cell without t gets none.
				int typeIndex = doc.getAttrVal("t");
				if (typeIndex != -1){
					xw.updateToken(typeIndex, getTypeAttr());
				}			
				if (builder.length() > 0) {
					xw.insertAttribute(builder.toString());
				}			
				// If '<is>'next, current: inlineString
				if (doc.toElement(2, "is")){
					xw.remove();
					doc.toElement(1);
				}
				writeValue(doc, xw, target);
			}
			return true;
		}
	}

	/** 原有单元格类型为 0 时的写入 */
	public class TextWriter implements CellHandler{

		/**
		 * Handles type 0 cells; t becomes "n" for new type 2 and "s" for anything else, updated in
		 * place or appended.
		 */
		@Override
		public boolean write(XMLModifier xw, VTDNav doc, AutoPilot handler,
				CellWriter target, CellListener listener) throws ModifyException, UnsupportedEncodingException, NavException, XPathEvalException, XPathParseException {
			boolean seek = false;
			StringBuilder builder = new StringBuilder();
			// 第一：writeStyle();
			writeStyleAttr(xw, doc, target, builder);

			if (!hasFlag(contentFlag)){
				if (builder.length() > 0) {
					// Write attributes, restrict to style only;
					seek = target.seekToCell(doc, handler);
					if (false == seek) {
						return false;
					}
					xw.insertAttribute(builder.toString());
				}
			} else {
				seek = target.seekToCell(doc, handler);
				if (false == seek) return false;
				// -
				if (TextUtils.isEmpty(target.getValue())){
					writeBlank(xw, doc);
					return true;
				}
				if (getCellType() == 7){				
					return writeTypedValue(doc, xw, target, builder);
				}
				int typeIndex = doc.getAttrVal("t");
				if (typeIndex != -1){
					xw.updateToken(typeIndex, getCellType() == 2 ? "n" : "s");
				} else {
					builder.append(getCellType() == 2 ? " t=\"n\"" : " t=\"s\"");
				}
				if (builder.length() > 0) {
					xw.insertAttribute(builder.toString());
				}
				writeValue(doc, xw, target);
			}
			return true;
		}

	}

	/**
	 * Handlers expect the cursor on the target c element when called, and return false when the
	 * element cannot be found again or a new formula comes out empty.
	 */
	public interface CellHandler {
		public boolean write(XMLModifier xw, VTDNav doc, AutoPilot handler,
				CellWriter target, CellListener listener) 
						throws ModifyException, UnsupportedEncodingException, NavException, XPathEvalException, XPathParseException ;
	}

	/**
	 * 单元格值为空时的处理：
	 * 有样式属性时只移除 'v' 元素，否则移除整个单元格元素
	 * @param xw
	 * @param doc
	 * @throws a0
	 * @throws z
	 */
	private void writeBlank(XMLModifier xw, VTDNav doc) 
			throws NavException, ModifyException{
		// As in the example, a styled cell keeps its element and loses only v, while an unstyled
		// one is removed entirely so no empty c remains.
		if (doc.getAttrVal("s") != -1){ // <c s="3" r="C2" ><v></v></c>
			if (doc.toElement(2, "v")){				
				xw.remove();
				doc.toElement(1);
			}
		} else {
			// Remove empty <c />
			xw.remove();
		}
	}


	/**
	 * 写入样式属性 's'：更新或移除已有属性，缺失时追加到 builder
	 * 
	 * @param xw
	 * @param doc
	 * @param target
	 * @param builder
	 * @throws a0
	 * @throws UnsupportedEncodingException 
	 * @throws z
	 */
	private void writeStyleAttr(XMLModifier xw, VTDNav doc, CellWriter target,
			StringBuilder builder) 
					throws NavException, UnsupportedEncodingException, ModifyException{		
		// Returns without moving the cursor when the style bit is unset, so the cursor stays on
		// the cell.
		if (false == hasFlag(styleFlag)){
			return;
		}
		// A negative style index means the cell should carry no s attribute.
		int styleIndex = target.getStyleIndex();
		int attrIndex = doc.getAttrVal("s");
		// getAttrVal returns the index of the value token; the attribute name token sits just
		// before it, which is why removal passes attrIndex - 1.
		if (attrIndex != -1){
			if (styleIndex >= 0){
				// Parses the current s value, so a non-numeric value throws NumberFormatException;
				// the token is rewritten only when the number changes, e.g. s="3" with index 5
				// becomes s="5", with index 3 it is untouched.
				int oldS = Integer.valueOf(doc.toNormalizedString(attrIndex));
				if (oldS != styleIndex){
					// replace current
					xw.updateToken(attrIndex, Integer.toString(styleIndex));
				}
			} else {
				// Remove existing attribute
				xw.removeAttribute(attrIndex -1);
			}
		} else {
			if (styleIndex >= 0){
				builder.append(" s=\"" + styleIndex +"\"");
			}
		}
		// Moves the cursor from the cell to its parent row; every handler therefore seeks to the
		// cell again before inserting attributes or editing children.
		doc.toElement(1);
	}


	/**
	 * Expects the cursor on the c element and leaves it there. An existing v gets its text token
	 * replaced, or the value inserted after its start tag when it has no text; with no v, the
	 * element from toValueXml is inserted after the cell's start tag.
	 */
	private void writeValue(VTDNav doc, XMLModifier xw, CellWriter target)
			throws NavException, UnsupportedEncodingException, ModifyException {
		// any '<v>'?
		if (doc.toElement(2, "v")) {
			int valueIndex = doc.getText();
			if (-1 != valueIndex){
				xw.updateToken(valueIndex, target.getValue());
			}else{ 
				xw.insertAfterHead(target.getValue());
			}
			doc.toElement(1);
		}else {				
			xw.insertAfterHead(target.toValueXml());
		}

	}

	/** 写入类型属性 't'：更新或移除已有属性，缺失时追加到 builder */
	private void writeTypeAttr(VTDNav doc, XMLModifier xw, StringBuilder builder) throws ModifyException, NavException, UnsupportedEncodingException{
		// For a formula the type name comes from the cached formula result type, not from the cell
		// type code; an empty name means t should be absent.
		String typeName = getTypeName();
		int typeIndex = doc.getAttrVal("t");
		// An existing t is removed through its name token at typeIndex - 1 or overwritten; a
		// missing one is appended to builder only when a name exists.
		if (typeIndex != -1){
			// Remove 't' attribute if no type name found
			if (TextUtils.isEmpty(typeName)){
				xw.removeAttribute(typeIndex -1); // 移除'占位空格'
			}else{
				xw.updateToken(typeIndex, typeName);
			}
		} else {
			if (false == TextUtils.isEmpty(typeName)){
				builder.append(" t=\"" + typeName + "\"");
			}
		}
	}

	/** 将单元格改写为公式单元格：更新属性，移除 'v' 元素并写入公式 */
	private boolean writeTypedValue(VTDNav doc, XMLModifier xw, CellWriter target,
			StringBuilder builder) throws NavException, UnsupportedEncodingException, ModifyException {
		// Called with the cursor on the cell: inserts the pending s and t text, drops any v, then
		// puts the formula XML after the start tag.
		writeTypeAttr(doc, xw, builder);
		if (builder.length() > 0) {
			xw.insertAttribute(builder.toString());
		}

		if (doc.toElement(2, "v")){
			xw.remove();
			doc.toElement(1);
		}
		String f = target.toFormulaXml();
		// A null or empty formula returns false after v is already queued for removal, and the
		// handler passes that false up to write.
		if (TextUtils.isEmpty(f)){
			return false;
		}
		xw.insertAfterHead(f);
		return true;
	}


	public CellWriter() {}

	public String getTypeName() {
		return CellTypes.toTypeName(cell.getCachedFormulaResultType());
	}

	public int getColumn() {
		return this.cell.getColumnIndex();
	}

	public SheetCell getCellRecord(){
		return cell;
	}

	public String getReference(){
		String columnLabel = CellAddress2.toColumnLabel(getColumn());
		String ref = columnLabel + getRow(); // e.g., 'B2'
		return ref;
	}
	public int getRow() {
		return this.cell.getRowIndex();
	}

	/**
	 * The style index is read from the record's getRowSpan value; a negative value means no style.
	 */
	public int getStyleIndex() {
		return this.cell.getRowSpan();
	}

	public String getTypeAttr() {
		return CellTypes.toTypeName(this.cell.getColumnSpan());
	}

	/**
	 * The type code is read from the record's getColumnSpan value; 7 marks a formula and
	 * chooseWriter lists the other codes.
	 */
	public int getCellType() {
		return this.cell.getColumnSpan();
	}

	/**
	 * Null or empty text counts as blank in every handler.
	 */
	public String getValue() {
		return cell.getFormulaText();
	}

	/**
	 * The value is escaped by WorkbookModel.escape, and a newline follows the element.
	 */
	public String toValueXml() {
		return "<v>" + WorkbookModel.escape(getValue()) + "</v>\n";
	}

	public String toInlineStringXml() {
		return "<is><t>" + WorkbookModel.escape(getValue()) + "</t></is>\n";
	}

	/**
	 * Formulas go through toXmlString; other types use a format string whose empty parts leave
	 * extra spaces, e.g. reference B2, style -1, empty type name and value 5 give <c r="B2"
	 * ><v>5</v></c>.
	 */
	public String toXml(){ 
		if (getCellType() == 7){
			return this.toXmlString();
		} else {
			return String.format("<c %s %s %s><v>%s</v></c>",
					false == TextUtils.isEmpty(getReference()) ? "r=\"" + getReference() + "\"" : "", 
							getStyleIndex() >= 0 ? "s=\"" + getStyleIndex() + "\"" : "",
									false == TextUtils.isEmpty(getTypeAttr()) ? "t=\"" + getTypeAttr() + "\"" : "",
											WorkbookModel.escape(getValue())
					);
		}
	}

	// Assumption: we should have formula
	public String toFormulaXml(){
		// The style object gets this cell's reference before it is serialized.
		CellStyle2 style = cell.getStyle();
		style.setReference(getReference());
		// A fresh SAX transformer per call writes the events from writeTo into an in-memory buffer
		// with no XML declaration, so the output can be inserted into the sheet as a fragment.
		SAXTransformerFactory stf = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
		TransformerHandler xmlDocument;
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			StreamResult stream = new StreamResult(output);
			xmlDocument = stf.newTransformerHandler();
			// Don't add XML Processing Declaration
			xmlDocument.getTransformer().setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			xmlDocument.setResult(stream);
			xmlDocument.startDocument();
			style.writeTo(xmlDocument);
			xmlDocument.endDocument();
			// Bytes are decoded with the platform default charset.
			return output.toString();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		}
		// Reached only after a printed SAX or transformer configuration failure; the handlers
		// treat null like an empty formula.
		return null;
	}

	public String toXmlString() {
		CellStyle2 style = cell.getStyle();	

		SAXTransformerFactory stf = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
		TransformerHandler xmlDocument;
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			StreamResult stream = new StreamResult(output);
			xmlDocument = stf.newTransformerHandler();
			// Don't add XML Processing Declaration
			xmlDocument.getTransformer().setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			xmlDocument.setResult(stream);
			xmlDocument.startDocument();

			// A negative style index is passed to writeSax as an empty string rather than a
			// number.
			String styleIndex = getStyleIndex() >= 0 ? ""+getStyleIndex() : "";
			style.writeSax(xmlDocument, getReference(), styleIndex);
			xmlDocument.endDocument();
			return output.toString();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * True only when every bit of flag is set: with flags 1, hasFlag(1) is true and hasFlag(2)
	 * false; with flags 3 both are true.
	 */
	public boolean hasFlag(int flag){
		return (flags & flag) == flag;
	}

	// 按原有单元格类型选择写入器
	private boolean chooseWriter(int targetType){
		// Maps the existing type code to its handler; codes other than 0 to 5 and 7 return false,
		// so write leaves such a cell untouched.
		if (2 == targetType){
			writer = new SharedStringWriter();
		} else if (4 == targetType){
			writer = new NumberWriter();
		} else if (5 == targetType) {
			writer = new InlineStringWriter();
		} else if (0 == targetType) {
			writer = new TextWriter();
		} else if (1 == targetType) {
			writer = new GenericWriter();
		} else if (3 == targetType) {
			writer = new ErrorWriter();
		} else if (7 == targetType) {
			writer = new FormulaWriter();
		} else 
		{
			return false;
		}
		return true; 
	}

	/**
	 * Content changes set contentFlag, font, fill and border style changes set styleFlag, and
	 * other kinds add nothing; since flags only accumulate, binding several changes makes one
	 * write apply all their kinds.
	 */
	public void bind(CellChange context) {
		this.cell = context.getCell();
		if (context.query.getKind() == RowQuery.ChangeKind.CONTENT){
			addFlag(contentFlag);
		} else if (context.query.getKind() == RowQuery.ChangeKind.FONT_STYLE
				|| context.query.getKind() == RowQuery.ChangeKind.FILL_STYLE 
				|| context.query.getKind() == RowQuery.ChangeKind.BORDER_STYLE){
			addFlag(styleFlag);
		}
	}
	
	
	/**
	 * 通过 XPath 定位到本单元格对应的 'c' 元素
	 * @param doc
	 * @param handler
	 * @return true if the cell element is found
	 * @throws r0
	 * @throws q0 
	 * @throws a0 
	 */
	public boolean seekToCell(VTDNav doc, AutoPilot handler) throws XPathEvalException, XPathParseException, NavException {
		// Selects the cell XPath and evaluates it once; a result other than -1 leaves the VTDNav
		// cursor on the first matching c element.
		handler.selectXPath(buildXPath());
		return -1 != handler.evalXPath();
	}

	/**
	 * 将本实例的样式和值变更写入目标单元格元素
	 * 
	 * @return true if the cell was written
	 * @throws r0
	 * @throws q0
	 * @throws a0
	 * @throws z
	 * @throws UnsupportedEncodingException 
	 */
	public boolean write(XMLModifier xw, VTDNav doc, AutoPilot handler, CellListener listener) 
			throws XPathEvalException, XPathParseException, NavException, ModifyException, UnsupportedEncodingException {
		
		// Order matters: find the cell, read its existing type, then choose and run the handler,
		// which edits the cell from that position.
		if (false == active){
			return false;
		}
		if (!seekToCell(doc, handler)){
			// 当前行中不含该列单元格
			return false; 
		}

		// 默认单元格类型
		int typeIndex = doc.getAttrVal("t");
		// A missing t attribute is read as "n" before being mapped to a type code.
		String typeName = typeIndex != -1 ? doc.toNormalizedString(typeIndex) : "n";
		int targetType = CellTypes.fromTypeName(typeName);

		// If <f> next, current: formula
		if (doc.toElement(2, "f")) {
			// An f child overrides the t attribute, so a cell with a formula always goes to
			// FormulaWriter; the cursor goes back to the cell because the handler reads its
			// attributes next.
			targetType = 7;
			doc.toElement(1); // back to the cell element
		}

		boolean ret = false;
		// The handler's result is returned as is: false when the element cannot be found again or
		// a new formula is empty.
		boolean chosen = chooseWriter(targetType);
		if (false == chosen || writer == null){
			return false;
		}else{
			ret = writer.write(xw, doc, handler, this, listener);
		}
		return ret;
	}

}
