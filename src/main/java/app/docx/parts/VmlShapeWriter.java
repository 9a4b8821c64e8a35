/*
 * Writes Word binary drawing shapes and shape groups, read through POI's escher records, as VML
 * markup on an XmlWriter. writeObject sends groups to writeGroup and single shapes to writeShape.
 * writeGroup opens a v:group with its own coordinate space, recurses into nested groups and gives
 * every other child a fresh writer. writeShape opens the element, then walks the escher properties
 * once. Some values go straight out as attributes while the start tag is still open; others
 * collect in the pending XmlElement fields, which are written as child elements once the start tag
 * is closed. Those fields are never cleared here, so whatever one shape puts into them stays on
 * the instance.
 */
package app.docx.parts;

import android.graphics.Rect;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.poi.ddf.AbstractEscherOptRecord;
import org.apache.poi.ddf.EscherArrayProperty;
import org.apache.poi.ddf.EscherBlipRecord;
import org.apache.poi.ddf.EscherChildAnchorRecord;
import org.apache.poi.ddf.EscherComplexProperty;
import org.apache.poi.ddf.EscherProperty;
import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.ddf.EscherSimpleProperty;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.shape.FSPA;
import org.apache.poi.hwpf.model.shape.GTextShape;
import org.apache.poi.hwpf.model.shape.Shape;
import org.apache.poi.hwpf.model.shape.ShapeGroup;
import org.apache.poi.hwpf.model.shape.ShapeFactory;
import org.apache.poi.hwpf.usermodel.OfficeDrawingsImpl;
import org.apache.poi.hwpf.usermodel.Picture;
import org.apache.poi.hwpf.usermodel.PictureType;
import org.apache.poi.poifs.filesystem.NDocumentInputStream;
import org.apache.poi.util.LittleEndian;
import org.apache.poi.util.StringUtil;

import app.reader.Layouts;
import app.document.reader.docx.DocumentContext;
import app.document.docx.export.PictureHolder;
import app.document.docx.export.PictureRegistry;
import app.document.docx.export.escher.FillBooleans;
import app.document.docx.export.escher.GeometryBooleans;
import app.document.docx.export.escher.GroupBooleans;
import app.document.docx.export.escher.LineBooleans;
import app.document.docx.export.escher.ShadowBooleans;
import app.document.docx.export.escher.ShapeProperty;
import app.document.docx.export.escher.TextBooleans;
import app.document.reader.docx.mapping.ValueMapper;
import app.office.convert.docx.xml.XmlElement;
import app.xml.writer.XmlWriter;
import app.docx.layout.OoxmlNames;
import app.document.reader.model.word.drawing.shapes.ShapeContainer;
import app.document.reader.model.word.drawing.shapes.ShapeGroupHolder;
import app.document.reader.model.word.drawing.shapes.ShapeHolder;
import app.document.util.ColorFormat;
import app.document.util.DocException;

public class VmlShapeWriter extends ElementWriter {

	/**
	 * Indexed by the raw lineDashing property value through ValueMapper.lookup; the position of
	 * each name is the code it stands for.
	 */
	static final String[] dashStyles = { "solid", "shortDash", "sysDot", "shortDashDot", "shortDashDotDot", "dot",
			"dash", "lgDash", "dashDot", "lgDashDot", "lgDashDotDot" };

	/**
	 * Set by the caller; when true, writeShape adds o:bullet="t" to the shape element. Child
	 * writers created inside writeGroup do not inherit it.
	 */
	public boolean bullet;

	/**
	 * Set only by the four-argument constructor. When true, appendStyleProperties skips the
	 * z-index taken from getZIndexBase but still writes the behind-document and below-text z-index
	 * values.
	 */
	private boolean isRoot;

	/**
	 * Supplies the story type and document for picture lookup, plus the picture registry, and is
	 * handed on to ShapeTypeWriter, TextBoxWriter and child writers.
	 */
	private DocumentContext context;

	/**
	 * Passed to the picture registry when a relationship is added and to each TextBoxWriter, so
	 * images and text land in the same part as the shape.
	 */
	private Object owner;
	/**
	 * Holds the relationship number from the most recent successful addPicture. It is read
	 * straight after that call to build "rId" plus the number, so a later picture overwrites it.
	 */
	private int imageRelId;

	/**
	 * CSS-style declarations from the gtext properties. They are attached as the style of
	 * v:textpath only when that element has gained some other attribute.
	 */
	private String textPathStyle = "";

	/**
	 * Receives crop, gain, black level, chroma key and grayscale from appendStyleProperties, which
	 * runs before the property loop, and then r:id and o:title from the Pib, pibName and fillBlip
	 * properties. It is written only if it has at least one attribute.
	 */
	private XmlElement imageData = new XmlElement("v:imagedata");

	/**
	 * Gathers fill colour, angle, method, gradient colours, focus, type, opacity and blip
	 * reference, and is written after the stroke element.
	 */
	private XmlElement fillElement = new XmlElement("v:fill");

	/**
	 * Gathers dash style, line style and arrowhead settings; it is written only when one of them
	 * was present.
	 */
	private XmlElement strokeElement = new XmlElement("v:stroke");

	/**
	 * Gathers shadow type, colour, opacity, offsets and origin. The on="t" flag is added only once
	 * the element already has other attributes.
	 */
	private XmlElement shadowElement = new XmlElement("v:shadow");

	/**
	 * Gathers depth, lighting, colour and skew. When non-empty it also gets v:ext="view" and
	 * on="t", plus viewpoint and viewpointorigin built from values held in locals.
	 */
	private XmlElement extrusionElement = new XmlElement("v:extrusion");
	
	/**
	 * Gathers string, fitpath, trim, letter rotation, italic and bold from the gtext properties.
	 * Its style attribute comes from textPathStyle.
	 */
	private XmlElement textPathElement = new XmlElement("v:textpath");

	private List<Picture> pictures = null;

	/**
	 * The root flag ends up in isRoot; writeGroup passes true for every non-group child it writes.
	 */
	public VmlShapeWriter(DocumentContext context, XmlWriter writer, Object owner, boolean root) {
		super(writer);
		this.isRoot = root;
		this.context = context;
		this.owner = owner;
	}

	/**
	 * The element name chosen here must match the one endShapeTag picks for the same shape type,
	 * so the two switches have to change together. A null shape writes nothing.
	 */
	private void startShapeTag(Shape shape) {
		if (shape != null) {
			switch (shape.getShapeType()) {
			case 1:
				writer.startElement("v:rect", true);
				break;
			case 2:
				writer.startElement("v:roundrect", true);
				break;
			case 3:
				writer.startElement("v:oval", true);
				break;
			case 20:
				writer.startElement("v:line", true);
				break;
			default:
				writer.startElement("v:shape", true);
				break;
			}
		}
	}

	/**
	 * Mirrors startShapeTag's mapping so the closing tag matches: 1, 2, 3 and 20 get their own
	 * element and every other type closes v:shape.
	 */
	private void endShapeTag(Shape shape) {
		if (shape != null) {
			switch (shape.getShapeType()) {
			case 1:
				writer.endElement("v:rect");
				break;
			case 2:
				writer.endElement("v:roundrect");
				break;
			case 3:
				writer.endElement("v:oval");
				break;
			case 20:
				writer.endElement("v:line");
				break;
			default:
				writer.endElement("v:shape");
				break;
			}
		}
	}

	@Override
	public void writeObject(Object node, int index) throws DocException {
		if (node instanceof ShapeGroupHolder) {
			ShapeGroup shapeGroup = ((ShapeGroupHolder) node).shapeGroup;
			writeGroup(shapeGroup, 0);
		} else if (node instanceof ShapeHolder) {
			ShapeContainer sh = (ShapeContainer) node;
			if (sh.getShape() != null) {
				writeShape(sh.getShape(), 0);
			}
		} else if (node instanceof Shape) {
			Shape shape = (Shape) node;
			writeShape(shape, 0);
		}
	}

	/**
	 * The group is written as one v:group element holding its children. The zIndexBase argument is
	 * not read.
	 */
	private void writeGroup(ShapeGroup group, int zIndexBase) throws DocException {
		if (group != null) {
			FSPA fspa = group.getFSPA();
			int zIndex = group.getShapeZIndex();
			ArrayList<AbstractEscherOptRecord> groupProperties = group.getAbstractEscherOptRecordList();
			Rect spgrRect = group.getSpgrRect();

			writer.startElement("v:group", true);
			writer.writeAttribute("id", getShapeId(group));

			String style = getShapeStyle(group, groupProperties, zIndex);
			writer.writeAttribute("style", style);

			// The child coordinate space starts at the group rectangle's top-left corner and spans
			// its size. For a rect of (100,200,500,600), coordorigin is "100,200" and coordsize is
			// "400,400".
			String coordorigin = String.valueOf(spgrRect.left) + "," + String.valueOf(spgrRect.top);
			writer.writeAttribute("coordorigin", coordorigin);
			String spgrWidth = String.valueOf(spgrRect.width());
			String spgrHeight = String.valueOf(spgrRect.height());

			String coordsize = spgrWidth + "," + spgrHeight;
			writer.writeAttribute("coordsize", coordsize);

			boolean hasWrapCoords = false;

			// Only a top-level group gets wrapcoords. The first pWrapPolygonVertices found across
			// all records is used, and both loops stop there even if its coordinate string came
			// out empty.
			if (!group.isChild) {
				for (AbstractEscherOptRecord record : groupProperties) {
					List<EscherProperty> properties = record.getEscherProperties();
					for (EscherProperty prop : properties) {
						if (ShapeProperty.fromId(prop.getId()) == ShapeProperty.pWrapPolygonVertices) {
							hasWrapCoords = true;
							String coords = getWrapCoords(prop);
							if (!TextUtils.isEmpty(coords)) {
								writer.writeAttribute("wrapcoords", coords);
							}
							break;
						}
					}

					if (hasWrapCoords)
						break;
				}
			}

			// Every attribute must be written before this call; after it only child elements
			// follow.
			writer.closeStartTag("", true, false);

			ArrayList<Shape> shapes = group.getGroupShapeList();

			// Nested groups reuse this instance through recursion. Other shapes get a new writer
			// with root set to true, so their pending child elements start empty.
			for (Shape shape : shapes) {
				if (shape instanceof ShapeGroup) {
					writeGroup((ShapeGroup) shape, 0);
				} else {
					new VmlShapeWriter(context, writer, owner, true).writeObject(shape, 0);
				}
			}

			// The wrap element follows the children inside the group. getWrapType returns "none"
			// for wrap code 3 and for unknown codes, and then nothing is written.
			if (fspa != null) {
				String wrapType = getWrapType(fspa);

				if (!TextUtils.equals(wrapType, "none")) {
					writer.startElement("w10:wrap", true);
					writer.writeAttribute("type", wrapType);
					writer.closeEmptyElement("w10:wrap", true);
				}
			}

			writer.endElement("v:group");
		}
	}

	/**
	 * Leaves isRoot false, so z-index values from getZIndexBase can be written for shapes drawn
	 * through this writer.
	 */
	public VmlShapeWriter(DocumentContext context, XmlWriter writer, Object owner) {
		super(writer);
		this.context = context;
		this.owner = owner;
	}

	/**
	 * Converts the FSPA wrap code into the type written on w10:wrap. A null header or any code
	 * outside 1 to 5 gives "none".
	 */
	private String getWrapType(FSPA fspaHeader) {
		String wrapType = "none";
		if (null != fspaHeader) {
			switch (fspaHeader.getWr()) {
			case 1:
				wrapType = OoxmlNames.topAndBottom;
				break;
			case 2:
				wrapType = OoxmlNames.square;
				break;
			case 3:
				wrapType = "none";
				break;
			case 4:
				wrapType = OoxmlNames.tight;
				break;
			case 5:
				wrapType = OoxmlNames.through;
				break;
			}
		}
		return wrapType;
	}

	/**
	 * The complex data starts with three little-endian shorts: count, max and entry size. Every
	 * following four-byte int is joined with commas until the data runs out. With count 2 and 16
	 * bytes after the header, four ints come out, such as "0,0,21600,21600".
	 */
	private String getWrapCoords(EscherProperty prop) {
		String coords = "";
		if (prop instanceof EscherComplexProperty) {
			EscherComplexProperty escherProperty = (EscherComplexProperty) prop;
			byte[] data = escherProperty.getComplexData();
			if (data != null && data.length >= 6) {
				int index = 0;
				short count = LittleEndian.getShort(data, index);
				index += LittleEndian.SHORT_SIZE;
				short max = LittleEndian.getShort(data, index);
				index += LittleEndian.SHORT_SIZE;
				short size = LittleEndian.getShort(data, index);
				index += LittleEndian.SHORT_SIZE;
				ArrayList<Integer> alPoints = new ArrayList<Integer>();

				// A header with a zero or negative count or size, or a count above max, yields the
				// empty string, and the caller then writes no attribute. Data that is not complex
				// or is shorter than six bytes does the same.
				if (count > 0 && size > 0 && count <= max) {

					while (index < data.length) {
						int z = LittleEndian.getInt(data, index);
						alPoints.add(z);
						index += LittleEndian.INT_SIZE;
					}

					for (int i = 0; i < alPoints.size(); i++) {
						coords += alPoints.get(i);
						if (i != alPoints.size() - 1)
							coords += ",";
					}
				}

			}
		}
		return coords;
	}

	/**
	 * The order matters: the type definition comes first, then the start tag with every attribute,
	 * then the child elements, then the text box, then the end tag.
	 */
	private void writeShape(Shape shape, int zindexbase) throws DocException {
		if (shape != null) {
			FSPA fspa = shape.getFSPA();
			int zIndex = shape.getShapeZIndex();
			ArrayList<AbstractEscherOptRecord> properties = shape.getAbstractEscherOptRecordList();
			EscherChildAnchorRecord anchor = shape.getEscherChildAnchorRecord();
			int shapeType = shape.getShapeType();

			// Runs before the shape element is opened, so whatever it writes comes before the
			// shape's start tag, where the type reference below can point to it.
			ShapeTypeWriter stw = new ShapeTypeWriter(context, writer, false);
			stw.writeShapeType(shapeType);

			startShapeTag(shape);

			writer.writeAttribute("id", getShapeId(shape));

			// Stays true only for shape type 0, which gets no type reference. Only such shapes
			// later receive a v:path carrying textboxrect.
			boolean hasShapType = true;

			if (shapeType != 0) {
				hasShapType = false;
				// For type 1 the reference is "#_x0000_t1", which matches the id format of
				// getShapeTypeId.
				String shapeTypeId = "#" + getShapeTypeId(shapeType);
				writer.writeAttribute("type", shapeTypeId);
			}

			// Computed before the property loop; the call also fills imageData with picture
			// adjustments through appendStyleProperties.
			String style = getShapeStyle(shape, properties, zIndex);
			writer.writeAttribute("style", style);

			// Only shape type 20 gets endpoints. They come from the child anchor when there is
			// one, otherwise from the FSPA in points.
			if (shapeType == 20) {
				writer.writeAttribute("from", getFromAnchor(anchor, fspa));
				writer.writeAttribute("to", getToAnchor(anchor, fspa));
			}

			if (bullet) {
				writer.writeAttribute("o:bullet", "t");
			}

			// Eight adjust slots. adjsCount is one more than the highest slot seen, so gaps become
			// empty entries: a lone adjust3Value of 5400 makes adjsCount 3 and later gives adj
			// ",,5400".
			String[] adjs = new String[] { "", "", "", "", "", "", "", "" };

			// Both start true and can only be cleared by the boolean property sets below; filled
			// is also forced off later when the shape has no fill colour.
			boolean filled = true;
			boolean stroked = true;
			boolean hasPath = false;

			int width = 0;
			int height = 0;
			int adjsCount = 0;

			double offsetX = 0;
			double offsetY = 0;
			double offset2X = 0;
			double offset2Y = 0;
			double originX = 0;
			double originY = 0;
			double rotationX = 0;
			double rotationY = 0;
			double rotationZ = 0;
			double originXd = 0;
			double originYd = 0;

			ShadowBooleans shadowBooleans = null;
			boolean allowincell = true;

			// A value of -1 marks an inset absent from the properties; all four are handed to
			// TextBoxWriter unchanged.
			int textLeft = -1;
			int textTop = -1;
			int textRight = -1;
			int textBottom = -1;

			ArrayList<String> textRects = null;

			String layoutFlow = "";
			// Filled from the upper 16 bits of lTxid. hasTxidProperty records whether the property
			// existed at all, which picks the text box path later.
			int txid = -1;
			boolean hasTxidProperty = false;

			Iterator<AbstractEscherOptRecord> iterator = properties.iterator();

			// The start tag is still open during this walk, so cases that call
			// writer.writeAttribute emit attributes directly. Cases that call setAttribute defer
			// their values to the pending child elements.
			while (iterator.hasNext()) {
				AbstractEscherOptRecord record = iterator.next();
				List<EscherProperty> schb = record.getEscherProperties();
				Iterator<EscherProperty> iterator2 = schb.iterator();

				while (iterator2.hasNext()) {
					EscherProperty e = iterator2.next();

					// Complex properties have no simple value, so every case reads 0 for them
					// unless it uses the complex data itself.
					int value = 0;

					if (e instanceof EscherSimpleProperty) {
						value = ((EscherSimpleProperty) e).getPropertyValue();
					}

					// Looks the property up by getPropertyNumber, which in POI drops the flag bits
					// that getId keeps; appendStyleProperties and writeGroup look up by getId
					// instead.
					switch (ShapeProperty.fromId(e.getPropertyNumber())) {
					case geometryBooleans:
						// In each of these boolean sets a flag counts only when its matching use
						// bit is also set, so a cleared flag without its use bit leaves filled or
						// stroked as it was.
						GeometryBooleans geometry = new GeometryBooleans(value);

						if (geometry.useLineOk && !geometry.lineOk) {
							stroked = false;
						}

						if (geometry.useFillOk && !geometry.fillOk) {
							filled = false;
						}
						break;
					case fillStyleBooleanProperties:
						FillBooleans fill = new FillBooleans(value);

						if (fill.useFilled && !fill.filled) {
							filled = false;
						}
						break;
					case lineStyleBooleans:
						LineBooleans line = new LineBooleans(value);

						if (line.useLine && !line.line) {
							stroked = false;
						}
						break;
					case groupShapeBooleans:
						GroupBooleans gpr = new GroupBooleans(value);
						if (gpr.useAllowInCell) {
							allowincell = gpr.allowInCell;
						}
						break;

					// Each adjust property fills its own slot and raises adjsCount to at least its
					// position, whatever order the properties arrive in.
					case adjustValue:
						adjs[0] = String.valueOf(value);
						adjsCount = Math.max(adjsCount, 1);
						break;
					case adjust2Value:
						adjs[1] = String.valueOf(value);
						adjsCount = Math.max(adjsCount, 2);
						break;
					case adjust3Value:
						adjs[2] = String.valueOf(value);
						adjsCount = Math.max(adjsCount, 3);
						break;
					case adjust4Value:
						adjs[3] = String.valueOf(value);
						adjsCount = Math.max(adjsCount, 4);
						break;
					case adjust5Value:
						adjs[4] = String.valueOf(value);
						adjsCount = Math.max(adjsCount, 5);
						break;
					case adjust6Value:
						adjs[5] = String.valueOf(value);
						adjsCount = Math.max(adjsCount, 6);
						break;
					case adjust7Value:
						adjs[6] = String.valueOf(value);
						adjsCount = Math.max(adjsCount, 7);
						break;
					case adjust8Value:
						adjs[7] = String.valueOf(value);
						adjsCount = Math.max(adjsCount, 8);
						break;

					// Written as an attribute on the open start tag, and only for shapes that are
					// not inside a group.
					case pWrapPolygonVertices:
						if (!shape.isChild) {
							String coords = getWrapCoords(e);
							if (!TextUtils.isEmpty(coords)) {
								writer.writeAttribute("wrapcoords", coords);
							}
						}
						break;

					// Right and bottom set the coordinate extent used for coordsize after the
					// loop.
					case geoRight:
						width = value;
						break;
					case geoBottom:
						height = value;
						break;
					// The path is built from the whole property list, not just this property.
					// hasPath stops a second write, and the same build runs after the loop when no
					// shapePath property turned up.
					case shapePath:
						if (hasPath == false) {
							String path = buildPath(properties);
							if (!TextUtils.isEmpty(path)) {
								writer.writeAttribute("path", path);
							}
							hasPath = true;
						}
						break;
					// Only the first parsed rectangle is used, and only for shapes of type 0.
					case pInscribe:
						textRects = parseTextRects(e);
						break;

					case lineColor:
						// The stored colour is turned around by reverseBytes and shifted right by
						// eight bits, so a stored 0x00332211 becomes 0x112233 before it is
						// formatted as hex.
						writer.writeAttribute("strokecolor", "#" + ColorFormat.toHex(Integer.reverseBytes(value) >>> 8, false));
						break;
					case lineWidth:
						// Zero and negative widths are skipped, leaving the VML default stroke
						// weight.
						if (0 < value) {
							writer.writeAttribute("strokeweight", String.valueOf(ValueMapper.emuToPoints((long) value)) + "pt");
						}
						break;
					case lineDashing:
						setAttribute(strokeElement, OoxmlNames.dashStyle, ValueMapper.lookup(value, dashStyles));
						break;
					case lineStyle:
						String lineStyle = getStrokeStyle(value);
						setAttribute(strokeElement, OoxmlNames.lineStyle, lineStyle);
						break;
					case lineEndArrowhead:
						setAttribute(strokeElement, OoxmlNames.endArrow, getArrowhead(value));
						break;
					case lineEndArrowLength:
						setAttribute(strokeElement, OoxmlNames.endArrowLength, getArrowLength(value));
						break;
					case lineEndArrowWidth:
						setAttribute(strokeElement, OoxmlNames.endArrowWidth, getArrowWidth(value));
						break;
					case lineStartArrowhead:
						setAttribute(strokeElement, OoxmlNames.startArrow, getArrowhead(value));
						break;
					case lineStartArrowLength:
						setAttribute(strokeElement, OoxmlNames.startArrowLength, getArrowLength(value));
						break;
					case lineStartArrowWidth:
						setAttribute(strokeElement, OoxmlNames.startArrowWidth, getArrowWidth(value));
						break;

					case fillColor:
						writer.writeAttribute("fillcolor", "#" + ColorFormat.toHex(Integer.reverseBytes(value) >>> 8, false));
						break;
					case fillBackColor:
						setAttribute(fillElement, "color2", "#" + ColorFormat.toHex(Integer.reverseBytes(value) >>> 8, false));
						break;
					case fillAngle:
						// Writes two attributes from one value: TAG_ANGLE from a short read at the
						// start of the value's byte form through fixedToDouble, and angle from the
						// full value with a zero fraction.
						byte[] fixedPoint = ValueMapper.toBytes(value);
						short number1 = LittleEndian.getShort(fixedPoint);
						short fraction1 = LittleEndian.getShort(fixedPoint);
						double fixedAngle = ValueMapper.fixedToDouble(number1, fraction1);
						setAttribute(fillElement, "TAG_ANGLE", String.valueOf(fixedAngle));
						double angle = ValueMapper.fixedToDouble(value, 0);
						setAttribute(fillElement, "angle", String.valueOf(angle));
						break;
					case fillShadeType:
						String shadeMethod = getShadeMethod(value);
						setAttribute(fillElement, "method", shadeMethod);
						break;
					case fillShadeColors:
						if (e instanceof EscherComplexProperty) {
							EscherComplexProperty ecp = (EscherComplexProperty) e;
							String colors = formatColors(ecp.getComplexData());
							setAttribute(fillElement, "colors", colors);
						}
						break;
					case fillFocus:
						// The raw value is written as a percentage with no scaling, so 50 becomes
						// "50%".
						setAttribute(fillElement, "focus", value + "%");
						break;
					case fillType:
						String fillType = getFillTypeName(value);
						setAttribute(fillElement, "type", fillType);
						break;
					// A successful registration links the fill to the picture and also gives
					// imageData a blank o:title, so an imagedata element is written too.
					case fillBlip:
						if (addPicture(context.storyType, value)) {
							String relId = "rId" + imageRelId;
							setAttribute(fillElement, "r:id", relId);
							setAttribute(imageData, "o:title", "");
						}
						break;
					case fillOpacity:
						// The "f" suffix marks a VML fixed-point fraction, so the stored value
						// passes through unscaled.
						String opacity = value + "f";
						setAttribute(fillElement, "opacity", opacity);
						break;
					case fillBackOpacity:
						String opacityTwo = value + "f";
						setAttribute(fillElement, "opacity2", opacityTwo);
						break;
					case shadowType:
						String shadowType = getShadowType(value);
						setAttribute(shadowElement, "type", shadowType);
						break;
					case shadowColor:
						setAttribute(shadowElement, "color", "#" + ColorFormat.toHex(Integer.reverseBytes(value) >>> 8, false));
						break;
					// The offsets are kept raw and turned into point strings only after the loop,
					// once both axes are known.
					case shadowOffsetX:
						offsetX = value;
						break;
					case shadowSecondOffsetX:
						offset2X = value;
						break;
					case shadowOffsetY:
						offsetY = value;
						break;
					case shadowSecondOffsetY:
						offset2Y = value;
						break;
					case shadowOriginX:
						// Divides by 2^16 to read the value as 16.16 fixed point, so 32768 becomes
						// 0.5.
						originX = value / Math.pow(2, 16);
						break;
					case shadowOriginY:
						originY = value / Math.pow(2, 16);
						break;
					case shadowOpacity:
						// A value of 65536 gives "1.00". Locale.ROOT keeps the decimal separator a
						// dot whatever the device locale.
						double opacityDbl = value / Math.pow(2, 16);
						setAttribute(shadowElement, "opacity", String.format(Locale.ROOT, "%.2f", opacityDbl));
						break;
					case shadowStyleBooleanProperties:
						// Only the shadowOn flag is used, and only when the shadow element has
						// other attributes.
						shadowBooleans = new ShadowBooleans(value);
						break;

					case pibName:
						if (e instanceof EscherComplexProperty) {
							EscherComplexProperty ecp = (EscherComplexProperty) e;
							// The name is UTF-16LE. trim also strips trailing NUL characters,
							// since they sort below the space character.
							String name = StringUtil.getFromUnicodeLE(ecp.getComplexData());
							name = name.trim();
							setAttribute(imageData, "o:title", ValueMapper.formatTitle(name));
						}
						break;
					case Pib:
						// The r:id is set only when addPicture registered a picture of a
						// recognised type.
						if (addPicture(context.storyType, value)) {
							setAttribute(imageData, "r:id", "rId" + imageRelId);
						}
						break;
					case c3DExtrudeBackward:
						// The depth is converted from EMUs to points, as is done for the line
						// width.
						setAttribute(extrusionElement, "backdepth", String.valueOf(ValueMapper.emuToPoints((long) value)) + "pt");
						break;
					case c3DAmbientIntensity:
						String ambientIntensity = String.valueOf(value) + "f";
						setAttribute(extrusionElement, "brightness", ambientIntensity);
						break;
					case c3DSpecularAmt:
						String specularAmt = String.valueOf(value) + "f";
						setAttribute(extrusionElement, "specularity", specularAmt);
						break;
					case c3DDiffuseAmt:
						String diffuseAmt = String.valueOf(value) + "f";
						setAttribute(extrusionElement, "diffusity", diffuseAmt);
						break;
					case c3DKeyIntensity:
						String keyInt = String.valueOf(value) + "f";
						setAttribute(extrusionElement, "lightlevel", keyInt);
						break;
					case c3DExtrusionColor:
						setAttribute(extrusionElement, "color", "#" + ColorFormat.toHex(Integer.reverseBytes(value) >>> 8, false));
						break;
					case c3DSkewAngle:
						// Built the same way as TAG_ANGLE in the fillAngle case, but written as
						// skewangle.
						fixedPoint = ValueMapper.toBytes(value);
						number1 = LittleEndian.getShort(fixedPoint);
						fraction1 = LittleEndian.getShort(fixedPoint);
						fixedAngle = ValueMapper.fixedToDouble(number1, fraction1);
						setAttribute(extrusionElement, "skewangle", String.valueOf(fixedAngle));
						break;
					case c3DXViewpoint:
						// Each viewpoint axis keeps only a short taken from the value's byte form;
						// it becomes part of viewpoint after the loop.
						rotationX = LittleEndian.getShort(ValueMapper.toBytes(value));
						break;
					case c3DYViewpoint:
						rotationY = LittleEndian.getShort(ValueMapper.toBytes(value));
						break;
					case c3DZViewpoint:
						rotationZ = LittleEndian.getShort(ValueMapper.toBytes(value));
						break;
					case c3DOriginX:
						// The short is scaled by 1/65536, so these origins are fractions of the
						// shape.
						originXd = LittleEndian.getShort(ValueMapper.toBytes(value));
						originXd = originXd / 65536d;
						break;
					case c3DOriginY:
						originYd = LittleEndian.getShort(ValueMapper.toBytes(value));
						originYd = originYd / 65536d;
						break;

					case lTxid:
						// Keeps the upper 16 bits: 0x00030000 gives 3, and the text box writer is
						// later given 2.
						txid = (value >> 16) & 0x0000ffff;
						hasTxidProperty = true;
						break;
					// Insets keep their raw property values; the TextBoxWriter receives them as
					// they are.
					case dxTextLeft:
						textLeft = value;
						break;
					case dyTextTop:
						textTop = value;
						break;
					case dxTextRight:
						textRight = value;
						break;
					case dyTextBottom:
						textBottom = value;
						break;
					case txflTextFlow:
						// Codes 1 and 5 give vertical flow and code 2 adds bottom-to-top. Code 0
						// and any unlisted code leave the flow empty, and the flow reaches only
						// the text box written from the textbox record.
						switch (value) {
						case 0:
							break;
						case 1:
						case 5:
							layoutFlow = appendStyle(layoutFlow, "layout-flow", "vertical");
							break;
						case 2:
							layoutFlow = appendStyle(layoutFlow, "layout-flow", "vertical");
							layoutFlow = appendStyle(layoutFlow, "mso-layout-flow-alt", "bottom-to-top");
							break;
						}
						break;

					case gtextUNICODE:
						// The text comes from the GTextShape rather than the property data. Other
						// shape types ignore this property.
						if (shape instanceof GTextShape) {
							String text = ((GTextShape) shape).getGeoText();
							text = text.trim();
							setAttribute(textPathElement, "string", text);
						}
						break;
					case gtextFont:
						if (shape instanceof GTextShape) {
							String font = ((GTextShape) shape).getGeoTextFont();
							// The quotes are written as the literal text "&quot;" inside the style
							// string.
							font = "&quot;" + font.trim() + "&quot;";
							textPathStyle = appendStyle(textPathStyle, "font-family", font);
						}
						break;
					case gtextSize:
						// Integer division by 65535 drops the fraction: 2359296 gives 36, so the
						// size is written as "36pt".
						String gsize = String.valueOf(value / 65535) + "pt";
						textPathStyle = appendStyle(textPathStyle, "font-size", gsize);
						break;
					case gtextSpacing:
						String gsp = String.valueOf(value) + "f";
						textPathStyle = appendStyle(textPathStyle, "v-text-spacing", gsp);
						break;
					case geometryTextBooleanProperties:
						// Each feature needs both its upper mask and the matching lower mask; for
						// example 0x01000100 sets fitpath, and either bit alone does not.
						if (ValueMapper.hasFlag(value, 0x1000000) && ValueMapper.hasFlag(value, 0x100)) {
							setAttribute(textPathElement, "fitpath", "t");
						}
						if (ValueMapper.hasFlag(value, 0x2000000) && ValueMapper.hasFlag(value, 0x200)) {
							setAttribute(textPathElement, "trim", "t");
						}
						if (ValueMapper.hasFlag(value, 0x20000000) && ValueMapper.hasFlag(value, 0x2000)) {
							setAttribute(textPathElement, "v-rotate-letters", "t");
						}
						if (ValueMapper.hasFlag(value, 0x10000000) && ValueMapper.hasFlag(value, 0x1000)) {
							textPathStyle = appendStyle(textPathStyle, "v-text-kern", "t");
						}
						if (ValueMapper.hasFlag(value, 0x100000) && ValueMapper.hasFlag(value, 0x10)) {
							setAttribute(textPathElement, "font-style", "italic");
						}
						if (ValueMapper.hasFlag(value, 0x200000) && ValueMapper.hasFlag(value, 0x20)) {
							setAttribute(textPathElement, "font-weight", "bold");
						}
						break;
					}

				}

			}

			// Builds the path when no shapePath property was seen; an empty result writes nothing.
			if (!hasPath) {
				String path = buildPath(properties);
				if (!TextUtils.isEmpty(path)) {
					writer.writeAttribute("path", path);
				}
			}

			// A shape with no fill colour is marked unfilled even if no boolean property cleared
			// filled.
			if (filled == false || shape.getFillColor() == null) {
				writer.writeAttribute("filled", "f");
			}

			if (!stroked) {
				writer.writeAttribute("stroked", "f");
			}

			if (!allowincell) {
				writer.writeAttribute("o:allowincell", "f");
			}

			// Both extents positive give "width,height", and both zero give the default 21600 by
			// 21600. If only one of them is zero, such as a right of 43200 with bottom 0, no
			// coordsize is written.
			if (width > 0 && height > 0) {
				String coordSize = width + "," + height;
				writer.writeAttribute("coordsize", coordSize);
			} else if (width == 0 && height == 0) {
				writer.writeAttribute("coordsize", "21600,21600");
			}

			int type = shape.getShapeType();
			// Type 2 takes only the first adjust value, written as arcsize; every other type gets
			// the comma list up to adjsCount.
			if (2 == type) {
				if (adjsCount > 0) {
					writer.writeAttribute("arcsize", adjs[0]);
				}
			} else {
				if (adjsCount > 0) {
					String adjStr = adjs[0];
					for (int i = 1; i < adjsCount; i++) {
						adjStr += ("," + adjs[i]);
					}

					writer.writeAttribute("adj", adjStr);
				}
			}

			// After this no more attributes can be added to the shape, so everything collected in
			// the pending elements is written as raw child XML.
			writer.closeStartTag("", true, false);

			// With both offsets set the result is "Xpt,Ypt". A lone X gives "Xpt" and a lone Y
			// gives ",Ypt", which keeps Y in the second position.
			String offsetStr = "";
			if (offsetX != 0) {
				offsetStr += ValueMapper.toPoints(offsetX) + "pt";
			}
			if (offsetY != 0) {
				offsetStr += "," + ValueMapper.toPoints(offsetY) + "pt";
			}

			if (!TextUtils.isEmpty(offsetStr)) {
				setAttribute(shadowElement, "offset", offsetStr);
			}

			String offset2Str = "";

			if (offset2X != 0) {
				offset2Str += ValueMapper.toPoints(offset2X) + "pt";
			}

			if (offset2Y != 0) {
				offset2Str += "," + ValueMapper.toPoints(offset2Y) + "pt";
			}

			if (!TextUtils.isEmpty(offset2Str)) {
				setAttribute(shadowElement, "offset2", offset2Str);
			}

			// The origin is written only when both coordinates are non-zero.
			if (originX != 0 && originY != 0) {
				String originStr = originX + "," + originY;
				setAttribute(shadowElement, "origin", originStr);
			}

			// The shadow is written only if some property gave it an attribute; the on flag alone
			// never causes it to be written.
			if (shadowElement.attributeCount() > 0) {
				if (shadowBooleans != null && shadowBooleans.shadowOn) {
					setAttribute(shadowElement, "on", "t");
				}

				writer.writeRaw(shadowElement.toXml());
			}

			// Triggered only by the 3D properties that set attributes; the viewpoint and origin
			// locals alone cannot cause an extrusion element.
			if (extrusionElement.attributeCount() > 0) {

				setAttribute(extrusionElement, "v:ext", "view");
				setAttribute(extrusionElement, "on", "t");

				// Missing axes stay as empty entries between the commas: a Y of 10 alone gives
				// ",10.0pt,", since the values are doubles.
				if (rotationX != 0 || rotationY != 0 || rotationZ != 0) {
					String rotationStr = "";
					if (rotationX != 0) {
						rotationStr += rotationX + "pt";
					}
					rotationStr += ",";

					if (rotationY != 0) {
						rotationStr += rotationY + "pt";
					}
					rotationStr += ",";

					if (rotationZ != 0) {
						rotationStr += rotationZ + "pt";
					}

					setAttribute(extrusionElement, "viewpoint", rotationStr);
				}

				// A zero X leaves the X part empty, so a Y-only origin starts with a comma, such
				// as ",0.50".
				if (originXd != 0 || originYd != 0) {
					String originStr = "";
					if (originXd != 0) {
						originStr += String.format(Locale.ROOT, "%.2f", originXd);
					}
					if (originYd != 0) {
						originStr += ("," + String.format(Locale.ROOT, "%.2f", originYd));
					}

					setAttribute(extrusionElement, "viewpointorigin", originStr);
				}

				writer.writeRaw(extrusionElement.toXml());
			}

			// Placed after shadow and extrusion and before stroke, fill, textpath and imagedata.
			// That order follows from the sequence of writes below.
			if (fspa != null) {
				String wrapType = getWrapType(fspa);

				if (!TextUtils.equals(wrapType, "none")) {
					writer.startElement("w10:wrap", true);
					writer.writeAttribute("type", wrapType);
					writer.closeEmptyElement("w10:wrap", true);
				}
			}

			if (strokeElement.attributeCount() > 0) {
				writer.writeRaw(strokeElement.toXml());
			}

			if (fillElement.attributeCount() > 0) {
				writer.writeRaw(fillElement.toXml());
			}
			
			if (textPathElement.attributeCount() > 0) {
				// The style is attached just before writing and can be an empty string when no
				// gtext style values were found.
				setAttribute(textPathElement, "style", textPathStyle);
				writer.writeRaw(textPathElement.toXml());
			}

			if (imageData.attributeCount() > 0) {
				writer.writeRaw(imageData.toXml());
			}

			// Only the first rectangle from pInscribe is used, and only for type-0 shapes.
			if (hasShapType && textRects != null && textRects.size() > 0) {
				writer.startElement("v:path", true);
				String value = textRects.get(0);
				writer.writeAttribute("textboxrect", value);
				writer.closeEmptyElement("", true);
			}

			// A textbox record takes precedence over lTxid, and its record id minus one is passed
			// as the index. Only this path passes the layout flow.
			EscherRecord tsp = shape.getEscherTextboxRecord();
			if (tsp != null) {
				short txRecord = tsp.getRecordId();

				if (txRecord != 0) {
					TextBoxWriter txt = new TextBoxWriter(context, txRecord - 1, writer, owner);
					txt.setInsets(textLeft, textTop, textRight, textBottom);
					txt.setLayoutFlow(layoutFlow);
					txt.write(shape);
				}
			}else if (hasTxidProperty) {

					// A txid of -1 cannot come from the shift and mask, so once the property
					// exists the indexed writer is always the one used.
					if (-1 != txid) {

						TextBoxWriter txt = new TextBoxWriter(context, txid - 1, writer, owner);
						txt.setInsets(textLeft, textTop, textRight, textBottom);
						txt.write(shape);
					} else {

						TextBoxWriter txt = new TextBoxWriter(context, writer, owner);
						txt.setInsets(textLeft, textTop, textRight, textBottom);
						txt.write(shape);
					}
			}

			// Closes the element that startShapeTag opened for the same shape type.
			endShapeTag(shape);
		}
	}

	/**
	 * Type 1 gives "_x0000_t1", which the type attribute in writeShape refers to with a leading
	 * "#".
	 */
	private String getShapeTypeId(int shapeType) {
		return "_x0000_t" + shapeType;
	}

	/**
	 * Child-anchor coordinates are written without units, in the group's coordinate space. FSPA
	 * right and bottom are converted from twips and suffixed "pt". With neither source the result
	 * is empty.
	 */
	private String getToAnchor(EscherChildAnchorRecord anchor, FSPA fspa) {
		String to = "";
		if (anchor != null) {
			String dxToPt = String.valueOf(anchor.getDx2());
			String dyToPt = String.valueOf(anchor.getDy2());
			to = dxToPt + "," + dyToPt;
		} else if (fspa != null) {
			String dxToPt = String.valueOf(Layouts.twipsToPoints((double) fspa.getXaRight()));
			String dyToPt = String.valueOf(Layouts.twipsToPoints((double) fspa.getYaBottom()));
			to = dxToPt + "pt" + "," + dyToPt + "pt";
		}
		return to;
	}

	/**
	 * Returns 1 for wrap codes 1, 2, 4 and 5. For code 3 it returns 0 when the anchor is locked at
	 * 0,0, -1 when the shape lies below the text, and 11 otherwise. A null FSPA or any other code
	 * gives 0.
	 */
	public int getZIndexBase(FSPA fspa) {
		int factor = 0;
		if (fspa != null) {
			switch (fspa.getWr()) {
			case 1:
			case 2:
			case 4:
			case 5:
				factor = 1;
				break;
			case 3:
				if (fspa.isFAnchorLock() && fspa.getXaLeft() == 0 && fspa.getYaTop() == 0) {
					factor = 0;
				} else {
					if (fspa.isFBelowText()) {
						factor = -1;
					} else {
						factor = 11;
					}
				}

				break;
			default:
				factor = 0;
			}
		}

		return factor;
	}

	/**
	 * Builds the VML id from the POI shape id, so id 1025 becomes "_x0000_s1025". A null shape
	 * gives the empty string.
	 */
	private String getShapeId(Shape shape) {
		String shapeId = "";
		if (shape != null) {
			shapeId = "_x0000_s" + String.valueOf(shape.getShapeId());
		}
		return shapeId;
	}

	/**
	 * A first pass over the simple properties decides whether the shape is turned far enough that
	 * its width and height should swap. Positioning, flips and appendStyleProperties then append
	 * to the style. A null property list yields an empty style.
	 */
	private String getShapeStyle(Shape shape, ArrayList<AbstractEscherOptRecord> properties, int zIndex) {
		FSPA fspa = shape.getFSPA();
		String style = "";
		EscherChildAnchorRecord anchor = shape.getEscherChildAnchorRecord();
		if (properties != null) {
			boolean hasRotation = false;
			Iterator<AbstractEscherOptRecord> iterator = properties.iterator();
			while (iterator.hasNext()) {
				AbstractEscherOptRecord record = iterator.next();
				List<EscherProperty> schb = record.getEscherProperties();
				Iterator<EscherProperty> iterator2 = schb.iterator();

				while (iterator2.hasNext()) {
					EscherProperty e = iterator2.next();

					if (e instanceof EscherSimpleProperty) {
						int value = ((EscherSimpleProperty) e).getPropertyValue();
						ShapeProperty p = ShapeProperty.fromId(e.getPropertyNumber());
						switch (p) {
						case geometryTextBooleanProperties:
							boolean hasfd = (value & 0x20000000) == 0x20000000;
							boolean hasvt = (value & 0x2000) == 0x2000;
							if (hasfd && hasvt) {
								hasRotation = true;
							}
							break;

						// The value is divided by 65535, so 90 degrees stored as 5898240 reads
						// about 90.001 and falls in the 45 to 135 band that swaps the extents.
						case PropertyId_rotation:
							double degree = value / 65535d;
							// One turn is added below -360, so -400 becomes -40 and does not swap.
							if (degree < -360) {
								degree += 360;
							}

							if ((degree >= 45 && degree <= 135) || (degree >= 225 && degree <= 315)
									|| (degree <= -45 && degree >= -135) || (degree <= -225 && degree >= -315)) {
								hasRotation = true;
							}
						default:
							break;
						}
					}
				}
			}

			// Lines get only position:absolute, since their geometry is written as from and to.
			// Other shapes prefer the child anchor over the FSPA when both exist.
			if (shape.getShapeType() != 20) {
				if (fspa != null && anchor == null) {
					style = appendAbsolutePosition(style, fspa, hasRotation);
				} else if (anchor != null) {
					style = appendAnchorPosition(style, anchor, hasRotation);
				}
			} else {
				if (anchor != null) {
					style = appendStyle(style, OoxmlNames.position, "absolute");
				} else if (fspa != null) {
					style = appendStyle(style, OoxmlNames.position, "absolute");
				}
			}

			// Both flips together are written as one "x y" value rather than two flip
			// declarations.
			boolean flipH = shape.getFlipHorizontal();
			boolean flipV = shape.getFlipVertical();

			if (flipH && flipV) {
				style = appendStyle(style, "flip", "x y");
			} else if (flipH) {
				style = appendStyle(style, "flip", "x");
			} else if (flipV) {
				style = appendStyle(style, "flip", "y");
			}
			// Apart from appending to the style, this call sets picture attributes on imageData
			// and decides the z-index.
			style = appendStyleProperties(style, fspa, properties, zIndex, shape.isChild);
		}
		return style;
	}

	/**
	 * Wrap codes 1, 2, 4 and 5 are always absolute; code 3 is absolute only when the anchor is not
	 * locked. Measurements are converted from twips to points, and zero values are left out.
	 */
	private String appendAbsolutePosition(String style, FSPA fspa, boolean hasRotation) {
		if (fspa != null) {
			switch (fspa.getWr()) {
			case 1:
			case 2:
			case 4:
			case 5:
				style = appendStyle(style, OoxmlNames.position, "absolute");
				break;
			case 3:
				if (!fspa.isFAnchorLock()) {
					style = appendStyle(style, OoxmlNames.position, "absolute");
				}
				break;

			}

			double left = fspa.getXaLeft();
			double top = fspa.getYaTop();
			double width = fspa.getWidth();
			double height = fspa.getHeight();

			// The swap keeps the centre in place: width 2000 and height 1000 become 1000 by 2000,
			// the bias is -500, so left moves by +500 and top by -500.
			if (hasRotation) {
				width = fspa.getHeight();
				height = fspa.getWidth();

				double xBias = (width - height) / 2;

				left -= xBias;
				top += xBias;
			}

			if (left != 0) {
				String value = String.valueOf(Layouts.twipsToPoints(left)) + "pt";
				style = appendStyle(style, OoxmlNames.marginLeft, value);
			}

			if (top != 0) {
				String value = String.valueOf(Layouts.twipsToPoints(top)) + "pt";
				style = appendStyle(style, OoxmlNames.marginTop, value);
			}

			if (width != 0) {
				String value = String.valueOf(Layouts.twipsToPoints(width)) + "pt";
				style = appendStyle(style, OoxmlNames.width, value);
			}

			if (height != 0) {
				String value = String.valueOf(Layouts.twipsToPoints(height)) + "pt";
				style = appendStyle(style, OoxmlNames.height, value);
			}
		}

		return style;
	}

	/**
	 * Anchor values are group coordinates and are written without units. A rotated box is
	 * re-centred: dx 0 to 200 and dy 0 to 100 give left 50 and top -50.
	 */
	private String appendAnchorPosition(String style, EscherChildAnchorRecord anchor, boolean hasRotation) {
		if (anchor != null) {
			Rect rect = new Rect(anchor.getDx1(), anchor.getDy1(), anchor.getDx2(), anchor.getDy2());

			if (hasRotation) {
				rect.left = (int) ((anchor.getDx2() + anchor.getDx1()) * 0.5 - (anchor.getDy2() - anchor.getDy1()) * 0.5);
				rect.top = (int) ((anchor.getDy2() + anchor.getDy1()) * 0.5 - (anchor.getDx2() - anchor.getDx1()) * 0.5);
			}

			style = appendStyle(style, OoxmlNames.position, "absolute");

			// A zero left or top is left out; the values are used as they are, with no unit
			// conversion.
			int value = rect.left;
			if (value != 0) {
				String valueStr = String.valueOf(value);
				style = appendStyle(style, "left", valueStr);
			}
			
			value = rect.top;
			if (value != 0) {
				String valueStr = String.valueOf(value);
				style = appendStyle(style, "top", valueStr);
			}
			
			// After a rotation the width and height are taken swapped from the anchor to give
			// the turned extents.
			if (hasRotation) {
				style = appendStyle(style, OoxmlNames.width, String.valueOf(anchor.getDy2() - anchor.getDy1()));
				style = appendStyle(style, OoxmlNames.height, String.valueOf(anchor.getDx2() - anchor.getDx1()));
			} else {
				style = appendStyle(style, OoxmlNames.width, String.valueOf(rect.width()));
				style = appendStyle(style, OoxmlNames.height, String.valueOf(rect.height()));
			}
		}
		return style;
	}

	/**
	 * Appends one "property:value;" pair. A null style stays null and nothing is appended.
	 */
	private String appendStyle(String style, String property, String value) {
		if (style != null) {
			style += (property + ":" + value + ";");
		}
		return style;
	}

	/**
	 * A second pass over the properties that handles picture adjustments, rotation, text
	 * anchoring, relative positioning, wrap distances and z-index. Only the first z-index decided
	 * in the loop is written. When the FSPA fills in a missing z-index, hasZIndex is not set
	 * again.
	 */
	private String appendStyleProperties(String style, FSPA fspa, ArrayList<AbstractEscherOptRecord> properties,
			int zIndex, boolean isChild) {
		Iterator<AbstractEscherOptRecord> iterator = properties.iterator();

		String positionH = "";
		String positionV = "";

		boolean hasPositionH = false;
		boolean hasPositionV = false;

		boolean hasZIndex = false;

		while (iterator.hasNext()) {
			AbstractEscherOptRecord record = iterator.next();
			List<EscherProperty> schb = record.getEscherProperties();
			Iterator<EscherProperty> iterator2 = schb.iterator();

			while (iterator2.hasNext()) {
				EscherProperty e = iterator2.next();

				int value = 0;

				if (e instanceof EscherSimpleProperty) {
					value = ((EscherSimpleProperty) e).getPropertyValue();
				}

				ShapeProperty prop = ShapeProperty.fromId(e.getId());

				switch (prop) {
				// The crop values pass through unscaled with the VML fixed-fraction "f" suffix.
				case crop_Top_Picture:
					String cropTop = value + "f";
					setAttribute(imageData, OoxmlNames.cropTop, cropTop);
					break;

				case crop_Left_Picture:
					String cropLeft = value + "f";
					setAttribute(imageData, OoxmlNames.cropLeft, cropLeft);
					break;

				case crop_Right_Picture:
					String cropRight = value + "f";
					setAttribute(imageData, OoxmlNames.cropRight, cropRight);
					break;

				case crop_Bottom_Picture:
					String cropBottom = value + "f";
					setAttribute(imageData, OoxmlNames.cropBottom, cropBottom);
					break;

				case TAG_TRANSPARENT:
					setAttribute(imageData, OoxmlNames.chromakey, "#" + ColorFormat.toHex(Integer.reverseBytes(value) >>> 8, false));
					break;

				case TAG_GAIN:
					String gain = value + "f";
					setAttribute(imageData, OoxmlNames.gain, gain);
					break;

				case TAG_BLACKLEVEL:
					String blackLevel = value + "f";
					setAttribute(imageData, OoxmlNames.blackLevel, blackLevel);
					break;

				case PropertyId_rotation:
					// Whole degrees come from the upper 16 bits: 0x005A0000 gives 90. The
					// arithmetic shift and remainder keep the sign, so -90 stays -90.
					int d = (value >> 16) % 360;
					style = appendStyle(style, OoxmlNames.rotation, String.valueOf(d));
					break;
				case anchorText:
					style = appendStyle(style, OoxmlNames.vTextAnchor, getVerticalAlign(value));
					break;

				// Marks the relative value as found so that the FSPA fallback after the loop does
				// not replace it.
				case pctHorizontal:
					positionH = ValueMapper.horizontalRelative(value);
					hasPositionH = true;
					break;
				case pctVertical:
					positionV = ValueMapper.verticalRelative(value);
					hasPositionV = true;
					break;
				case posv:
					style = appendStyle(style, OoxmlNames.positionVertical, ValueMapper.verticalPosition(value));
					break;
				case posh:
					style = appendStyle(style, OoxmlNames.positionHorizontal, ValueMapper.horizontalPosition(value));
					break;
				case geometryTextBooleanProperties:
					TextBooleans text = new TextBooleans(value);
					if (text.useGrayscale && text.grayscale) {
						setAttribute(imageData, OoxmlNames.grayscale, "t");
					}

					break;
				case dxWrapDistLeft:
					style = appendStyle(style, OoxmlNames.wrapDistanceLeft,
							String.valueOf(ValueMapper.emuToPoints((long) value)) + "pt");
					break;
				case dyWrapDistTop:
					style = appendStyle(style, OoxmlNames.wrapDistanceTop,
							String.valueOf(ValueMapper.emuToPoints((long) value)) + "pt");
					break;
				case dxWrapDistRight:
					style = appendStyle(style, OoxmlNames.wrapDistanceRight,
							String.valueOf(ValueMapper.emuToPoints((long) value)) + "pt");
					break;
				case dyWrapDistBottom:
					style = appendStyle(style, OoxmlNames.wrapDistanceBottom,
							String.valueOf(ValueMapper.emuToPoints((long) value)) + "pt");
					break;
				// A shape behind the document gets -zIndex minus 524287, so zIndex 3 gives
				// -524290. Otherwise a non-root shape adds its base factor, or its own zIndex when
				// both are positive, to 524287; wrap code 2 with zIndex 5 gives 524292.
				case groupShapeBooleans:
					GroupBooleans gpr = new GroupBooleans(value);
					if (hasZIndex == false && isChild == false) {
						if (gpr.useBehindDocument && gpr.behindDocument) {
							String idx = String.valueOf(-zIndex - 524287);
							style = appendStyle(style, "z-index", idx);
							hasZIndex = true;
						} else if (!isRoot) {
							int factor = getZIndexBase(fspa);
							if (factor > 0 && zIndex > 0) {
								factor = zIndex;
							}

							if (factor != 0) {									
								int bizIndex = 524287;								
								String idx = String.valueOf(factor + bizIndex);
								style = appendStyle(style, "z-index", idx);
								hasZIndex = true;
							}
						}
					}

					// Hidden is handled whether or not a z-index was written, and for child shapes
					// too.
					if (gpr.useHidden && gpr.hidden) {
						style = appendStyle(style, "visibility", "hidden");
					}
					break;
				}
			}
		}

		// Without percentage-relative properties, both relative anchors are taken from the FSPA bx
		// and by codes.
		if (fspa != null) {
			if (hasPositionH == false) {
				positionH = ValueMapper.horizontalRelative(fspa.getBx());
			}

			if (hasPositionV == false) {
				positionV = ValueMapper.horizontalRelative(fspa.getBy());
			}

			// An unlocked, below-text shape with wrap code 3 gets z-index -1. Other non-root
			// shapes use the same factor rule as the groupShapeBooleans case.
			if (hasZIndex == false && isChild == false) {
				if (fspa.getWr() == 3 && !fspa.isFAnchorLock() && fspa.isFBelowText() == true) {
					String idx = String.valueOf("-1");
					style = appendStyle(style, "z-index", idx);
				} else if (!isRoot) {
					int factor = getZIndexBase(fspa);
					if (factor > 0 && zIndex > 0) {
						factor = zIndex;
					}

					if (factor != 0) {
						int bizIndex = 524287;					
						String idx = String.valueOf(factor + bizIndex);
						style = appendStyle(style, "z-index", idx);
					}
				}

			}
		}

		// An empty value or "text", in any case, is left out of the style.
		if (!positionH.isEmpty() && !positionH.equalsIgnoreCase("text")) {
			style = appendStyle(style, OoxmlNames.positionHorizontalRelative, positionH);
		}

		if (!positionV.isEmpty() && !positionV.equalsIgnoreCase("text")) {
			style = appendStyle(style, OoxmlNames.positionVerticalRelative, positionV);
		}

		return style;
	}

	/**
	 * The counterpart of getToAnchor for the start point: the anchor's dx1 and dy1 unitless, or
	 * FSPA left and top converted from twips with "pt".
	 */
	private String getFromAnchor(EscherChildAnchorRecord anchor, FSPA fspa) {
		String from = "";
		if (anchor != null) {
			String dxFromPt = String.valueOf(anchor.getDx1());
			String dyFromPt = String.valueOf(anchor.getDy1());
			from = dxFromPt + "," + dyFromPt;
		} else if (fspa != null) {
			String dxFromPt = String.valueOf(Layouts.twipsToPoints((double) fspa.getXaLeft()));
			String dyFromPt = String.valueOf(Layouts.twipsToPoints((double) fspa.getYaTop()));
			from = dxFromPt + "pt" + "," + dyFromPt + "pt";
		}

		return from;
	}

	/**
	 * Reads the same six-byte header as the wrap coordinates, then 16-byte rectangles of four
	 * ints, formatted in read order. Six header bytes never add a whole entry, so 6 plus 16n bytes
	 * give n rectangles. The method returns null for data that is not complex, for empty data, for
	 * an entry size other than 16 and for an invalid count.
	 */
	private ArrayList<String> parseTextRects(EscherProperty e) {

		if (e instanceof EscherComplexProperty) {
			EscherComplexProperty escherProperty = (EscherComplexProperty) e;
			byte[] data = escherProperty.getComplexData();

			if (data.length == 0)
				return null;

			short count = LittleEndian.getShort(data, 0);
			short max = LittleEndian.getShort(data, LittleEndian.SHORT_SIZE);
			short size = LittleEndian.getShort(data, 2 * LittleEndian.SHORT_SIZE);

			if (size != 16)
				return null;

			int index = 6;

			ArrayList<String> textRects = new ArrayList<String>();

			if (count > 0 && size > 0 && count <= max) {
				int d = (data.length / 16);

				for (int i = 0; i < d; i++) {
					Rect r = new Rect();
					r.top = LittleEndian.getInt(data, index);
					r.left = LittleEndian.getInt(data, index + 4);
					r.right = LittleEndian.getInt(data, index + 8);
					r.bottom = LittleEndian.getInt(data, index + 12);

					index += 16;
					String rect = String.format("%d,%d,%d,%d", r.top, r.left, r.right, r.bottom);
					textRects.add(rect);
				}
				return textRects;
			}

		}
		return null;
	}

	/**
	 * Each entry gives a "positionf #color;" pair, with the colour in the first four bytes and the
	 * position in the next four. For example "0f #FF0000;65536f #0000FF;". Data of six bytes or
	 * fewer gives the empty string.
	 */
	private String formatColors(byte[] data) {
		String colors = "";
		if (data != null && data.length > 6) {

			int index = 0;
			short count = LittleEndian.getShort(data, index);
			index += LittleEndian.SHORT_SIZE;
			index += LittleEndian.SHORT_SIZE;
			short size = LittleEndian.getShort(data, index);
			index += LittleEndian.SHORT_SIZE;

			for (short i = 0; i < count; i++) {
				// Each entry follows the six-byte header; with size 8, entry 2 starts at 2 * 8 + 6
				// = 22. An entry is skipped unless it lies wholly inside the data, so the final
				// entry of an exactly sized buffer is kept.
				int position = i * size + 6;

				if (position < data.length) {

					if (position + size <= data.length) {

						int color = LittleEndian.getInt(data, position);
						position += 4;
						int other = LittleEndian.getInt(data, position);

						colors += (String.valueOf(other) + "f" + " #" + ColorFormat.toHex(Integer.reverseBytes(color) >>> 8, true) + ";");
					}
				}
			}
		}
		return colors;
	}

	/**
	 * Registers a picture and records its relationship number in imageRelId. It returns false for
	 * a non-positive index, a document other than HWPFDocument, a missing bitmap, missing data, or
	 * a type that the stream header or buffer does not match.
	 */
	private boolean addPicture(int storyType, int index) {
		boolean result = false;

		if (index > 0) {
			if (context.document instanceof HWPFDocument) {
				OfficeDrawingsImpl officeDrawings;

				if (storyType == 1 || storyType == 2) {
					officeDrawings = (OfficeDrawingsImpl) ((HWPFDocument) context.document)
							.getOfficeDrawingsHeaders();
				} else {
					officeDrawings = (OfficeDrawingsImpl) ((HWPFDocument) context.document).getOfficeDrawingsMain();
				}

				EscherBlipRecord bitmap = ShapeFactory.getBitmapRecord((HWPFDocument) context.document, index);

				if (bitmap == null)
					return result;

				NDocumentInputStream dis = null;
				byte[] buffer = null;

				buffer = bitmap.getPicturedata();
				dis = ShapeFactory.getPictureStream(bitmap);

				if (buffer == null && dis == null)
					return result;

				PictureType pt = PictureType.UNKNOWN;

				if (dis != null) {
					pt = PictureType.findMatchingType(ShapeFactory.getHeader(dis));
				} else if (buffer != null) {
					pt = PictureType.findMatchingType(buffer);
				}

				if (!pt.equals(PictureType.UNKNOWN)) {

					PictureHolder picHolder = new PictureHolder(pt, buffer, dis);
					PictureRegistry registry = context.pictureRegistry;
					// The registry list is created on first use, so the first picture in a
					// document does not fail on a null list.
					if (registry.pictures == null) {
						registry.pictures = new ArrayList<>();
					}
					context.pictureRegistry.pictures.add(picHolder);

					// A new relationship is added for every successful call, so the same picture
					// used twice gets two ids.
					imageRelId = context.pictureRegistry.addRelationship(owner, pt.getExtension(), pt.getMime());
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Finds the vertex and segment arrays, turns them into a VML path string and makes sure it
	 * ends with "e". An id with 0x4000 added is taken whenever it appears, while a plain id is
	 * used only if nothing was found yet. If either array is missing or empty the result is the
	 * empty string.
	 */
	private String buildPath(ArrayList<AbstractEscherOptRecord> properties) {

		EscherArrayProperty pVertices = null;
		EscherArrayProperty pSegmentInfo = null;
		int pVerticesLength = 0;
		int pSegmentInfoLength = 0;

		for (AbstractEscherOptRecord record : properties) {
			List<EscherProperty> schb = record.getEscherProperties();

			Iterator<EscherProperty> iterator2 = schb.iterator();
			short id = 0;
			while (iterator2.hasNext()) {
				EscherProperty e = iterator2.next();
				id = e.getPropertyNumber();

				if (e instanceof EscherArrayProperty) {
					if (id == ShapeProperty.pVertices.id + 0x4000) {
						pVertices = (EscherArrayProperty) e;
					} else if (pVertices == null && id == ShapeProperty.pVertices.id) {
						pVertices = (EscherArrayProperty) e;
					} else if (id == ShapeProperty.pSegmentInfo.id + 0x4000) {
						pSegmentInfo = (EscherArrayProperty) e;
					} else if (pSegmentInfo == null && id == ShapeProperty.pSegmentInfo.id) {
						pSegmentInfo = (EscherArrayProperty) e;
						break;
					}
				}

				if (pVertices != null && pSegmentInfo != null) {
					break;
				}
			}

			if (pVertices != null && pSegmentInfo != null) {
				break;
			}
		}

		if (pVertices != null) {
			pVerticesLength = pVertices.getNumberOfElementsInArray();
		}

		if (pSegmentInfo != null) {
			pSegmentInfoLength = pSegmentInfo.getNumberOfElementsInArray();
		}

		if (pVertices != null && pVerticesLength != 0 && pSegmentInfo != null && pSegmentInfoLength != 0) {
			// Four-byte elements hold two unsigned 16-bit coordinates; any other element size is
			// read as two 32-bit ints.
			boolean isCompressed = pVertices.getElement(0).length == 4;
			String path = "";

			// t is the next vertex to read, and c counts vertices used so far; c stops line
			// segments from reading past the array.
			int t = 0;
			int c = 0;

			for (int i = 0; i < pSegmentInfoLength; i++) {
				byte[] bytes = pSegmentInfo.getElement(i);
				int count = 0;
				int type = -1;
				int doubleType = -1;

				// segment type sits in the top three bits of the second byte
				if (bytes.length >= 2) {
					// For bytes {0x03, 0x20} the type is 1 with count 3, giving three curves. For
					// {0x00, 0xAA} the type is 5 and the subtype is 0x0A, giving "nf".
					type = (bytes[1] & 0xE0) >> 5;
					if (type == 0x5 || type == 0x6) {
						doubleType = (bytes[1] & 0x1F);
						count = bytes[0] & 0xFF;
					} else {
						count = ((bytes[1] & 0x1F) << 8) + (bytes[0] & 0xFF);
					}
				}

				switch (type) {
				case 0x0:
					for (int z = 0; z < count; z++) {
						c++;

						// Lines stop once every vertex has been used; the remaining count is
						// dropped.
						if (c > pVerticesLength) {
							break;
						}

						byte[] xy = pVertices.getElement(t++);
						int x = isCompressed ? LittleEndian.getUShort(xy, 0) : LittleEndian.getInt(xy, 0);
						int y = isCompressed ? LittleEndian.getUShort(xy, LittleEndian.SHORT_SIZE)
								: LittleEndian.getInt(xy, LittleEndian.INT_SIZE);
						path += ("l" + String.valueOf(x) + "," + String.valueOf(y));
					}

					break;

				case 0x1:
					for (int z = 0; z < count; z++) {

						// Each curve needs three more vertices, and a curve without them ends this
						// segment.
						if (t + 3 > pVerticesLength) {
							break;
						}

						byte[] xy = pVertices.getElement(t++);
						int x = isCompressed ? LittleEndian.getUShort(xy, 0) : LittleEndian.getInt(xy, 0);
						int y = isCompressed ? LittleEndian.getUShort(xy, LittleEndian.SHORT_SIZE)
								: LittleEndian.getInt(xy, LittleEndian.INT_SIZE);

						xy = pVertices.getElement(t++);
						int x2 = isCompressed ? LittleEndian.getUShort(xy, 0) : LittleEndian.getInt(xy, 0);
						int y2 = isCompressed ? LittleEndian.getUShort(xy, LittleEndian.SHORT_SIZE)
								: LittleEndian.getInt(xy, LittleEndian.INT_SIZE);

						xy = pVertices.getElement(t++);
						int x3 = isCompressed ? LittleEndian.getUShort(xy, 0) : LittleEndian.getInt(xy, 0);
						int y3 = isCompressed ? LittleEndian.getUShort(xy, LittleEndian.SHORT_SIZE)
								: LittleEndian.getInt(xy, LittleEndian.INT_SIZE);

						c += 3;

						path += ("c" + String.valueOf(x) + "," + String.valueOf(y) + "," + String.valueOf(x2) + ","
								+ String.valueOf(y2) + "," + String.valueOf(x3) + "," + String.valueOf(y3));
					}

					break;

				case 0x2:
					// A move reads one vertex and ignores the count; with no vertex left nothing
					// is written.
					if ((t + 1) > pVerticesLength) {
						break;
					}

					byte[] xy = pVertices.getElement(t++);
					int x = isCompressed ? LittleEndian.getUShort(xy, 0) : LittleEndian.getInt(xy, 0);
					int y = isCompressed ? LittleEndian.getUShort(xy, LittleEndian.SHORT_SIZE)
							: LittleEndian.getInt(xy, LittleEndian.INT_SIZE);

					c++;

					path += ("m" + String.valueOf(x) + "," + String.valueOf(y));
					break;

				case 0x3:
					path += "x";
					break;

				case 0x4:
					path += "e";
					break;

				case 0x5:
				case 0x6:
					// Only subtypes 0xA and 0xB produce output; every other subtype, and any
					// segment type above 6, adds nothing.
					switch (doubleType) {
					case 0xA:
						path += "nf";
						break;

					case 0xB:
						path += "ns";
						break;
					}

					break;
				}
			}

			// The path always ends with "e", but no second "e" is added when the last segment
			// already wrote one.
			if (!TextUtils.isEmpty(path)) {
				char last = path.charAt(path.length() - 1);
				if (last != 'e') {
					path += 'e';
				}
			}

			return path;
		}

		return "";
	}

	/**
	 * Codes 0 to 2 pick short, medium or long; any other code falls back to short.
	 */
	private String getArrowLength(int value) {
		String length = "";
		switch (value) {
		case 0:
			length = "short";
			break;
		case 1:
			length = "medium";
			break;
		case 2:
			length = "long";
			break;
		default:
			length = "short";
			break;
		}
		return length;
	}

	/**
	 * Codes 0 to 5 map to the named arrowheads; anything else gives "none".
	 */
	private String getArrowhead(int value) {
		String type = "";
		switch (value) {
		case 0:
			type = "none";
			break;
		case 1:
			type = "block";
			break;
		case 2:
			type = "classic";
			break;
		case 3:
			type = "diamond";
			break;
		case 4:
			type = "oval";
			break;
		case 5:
			type = "open";
			break;
		default:
			type = "none";
			break;
		}
		return type;
	}

	/**
	 * Codes 0 to 2 pick narrow, medium or wide; any other code falls back to narrow.
	 */
	private String getArrowWidth(int value) {
		String width = "";
		switch (value) {
		case 0:
			width = "narrow";
			break;
		case 1:
			width = "medium";
			break;
		case 2:
			width = "wide";
			break;
		default:
			width = "narrow";
			break;
		}
		return width;
	}

	private String getShadeMethod(int value) {
		String method = "";

		// Only the top four bits are kept: 0x20000000 gives 2 for "linear". When the sign bit is
		// set the arithmetic shift gives a negative number, so 0x80000000 gives -8 and falls to
		// "any".
		int type = (short) ((value & 0xFFFF0000) >> 28);

		switch (type) {
		case 0:
			method = "none";
			break;
		case 2:
			method = "linear";
			break;
		case 4:
			method = "linear sigma";
			break;
		case 1:
		case 8:
		default:
			method = "any";
			break;
		}
		return method;
	}

	/**
	 * Several codes share a name: 4 and 7 both give "gradient", and 5 and 6 both give
	 * "gradientRadial". Unlisted codes give "solid".
	 */
	private String getFillTypeName(int type) {
		String name = "";
		switch (type) {
		case 2:
			name = "tile";
			break;
		case 0:
			name = "solid";
			break;
		case 3:
			name = "frame";
			break;
		case 4:
			name = "gradient";
			break;
		case 5:
			name = "gradientRadial";
			break;
		case 6:
			name = "gradientRadial";
			break;
		case 7:
			name = "gradient";
			break;
		case 9:
			name = "solid";
			break;
		case 1:
			name = "pattern";
			break;
		default:
			name = "solid";
			break;
		}
		return name;
	}

	/**
	 * Codes 0 to 4 pick the compound line style; anything else gives "single".
	 */
	private String getStrokeStyle(int value) {
		String style = "";
		switch (value) {
		case 0:
			style = "single";
			break;
		case 1:
			style = "thinThin";
			break;
		case 2:
			style = "thinThick";
			break;
		case 3:
			style = "thickThin";
			break;
		case 4:
			style = "thickBetweenThin";
			break;
		default:
			style = "single";
			break;
		}
		return style;
	}

	/**
	 * Codes 0 to 5 pick the shadow type; anything else gives "single".
	 */
	private String getShadowType(int type) {
		String shadowType = "";
		switch (type) {
		case 0:
			shadowType = "single";
			break;
		case 1:
			shadowType = "double";
			break;
		case 2:
			shadowType = "perspective";
			break;
		case 3:
			shadowType = "shaperelative";
			break;
		case 4:
			shadowType = "drawingrelative";
			break;
		case 5:
			shadowType = "emboss";
			break;
		default:
			shadowType = "single";
			break;
		}
		return shadowType;
	}

	/**
	 * Codes 0 to 9 pick the text anchor name written as v-text-anchor; anything else gives "top".
	 */
	private String getVerticalAlign(int type) {
		String align = "";
		switch (type) {
		case 0:
			align = "top";
			break;
		case 1:
			align = "middle";
			break;
		case 2:
			align = "bottom";
			break;
		case 3:
			align = "top-center";
			break;
		case 4:
			align = "middle-center";
			break;
		case 5:
			align = "bottom-center";
			break;
		case 6:
			align = "top-baseline";
			break;
		case 7:
			align = "bottom-baseline";
			break;
		case 8:
			align = "top-center-baseline";
			break;
		case 9:
			align = "bottom-center-baseline";
			break;
		default:
			align = "top";
			break;
		}
		return align;
	}
}
