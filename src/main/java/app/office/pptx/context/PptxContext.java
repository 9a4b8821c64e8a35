/*
 * Builds drawable slides from a parsed presentation package and also serves as the parse context
 * that records each parsed part by path. createSlide finds the slide's layout, master, theme and
 * colour map, picks the background, and passes the slide's shape tree to addShapes. addShapes
 * walks the tree recursively, lets placeholders inherit geometry from the layout and master, and
 * hands text to addText and graphic frames to addFrame. The theme and colour map that createSlide
 * chooses are stored in the theme and colorNode fields. fillColor, gradient, border and styleEntry
 * all read those fields, so they resolve colours for whichever slide createSlide handled last.
 */
package app.office.pptx.context;

import app.chart.parse.ElementHandler;
import app.chart.parse.TagSearchHandler;
import app.chart.series.ChartModel;
import app.chart.series.ParseContext;
import app.office.context.DocumentContext;
import app.office.model.shape.GroupShape;
import app.office.pptx.part.PartManager;
import app.office.pptx.part.PartRelations;
import app.office.pptx.part.PresentationRelations;
import app.office.pptx.part.master.SlideRelationMap;
import app.office.pptx.part.slide.SlideLayoutPart;
import app.office.pptx.part.slide.SlidePart;
import app.office.pptx.view.SlideResult;
import app.ooxml.names.ColorConverter;
import app.ooxml.names.TreeNode;
import app.ooxml.names.theme.ThemeDefinition;
import app.xml.writer.PartStore;
import app.xml.writer.XmlWriter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

import pptx.render.slide.PptxSlideLoader;

/**
 * The parse context of a presentation: the ColorConverter that PptxSlideLoader hands to every
 * handler. It keeps the parsed parts by path (a chart part's root is its style), the colour map
 * (p:clrMap) that scheme colours are read through, and the part being parsed; it is also the
 * listener of the parse. Made with the slide loader, it also builds slides for drawing
 * (createSlide).
 */
public class PptxContext extends ColorConverter implements DocumentContext {
	/**
	 * Parsed parts keyed by path. Insertion order is kept, so getPartNames lists paths in the
	 * order they were first put. Putting an existing path again replaces its node but keeps its
	 * position.
	 */
	private final Map<String, TreeNode> nodes = new LinkedHashMap<>();
	/**
	 * Survives finishState and is cleared only by resetState. createSlide overwrites it for every
	 * slide it builds.
	 */
	private TreeNode colorNode;
	/**
	 * Per-part parse state. This field and the three below are cleared together by finishState.
	 */
	private XmlWriter colorSource;
	private String pathName;
	private String currentTag;
	/**
	 * Holds the attributes of the element named by currentTag and is set only through
	 * readAttributes. getAttributeValue returns null while it is unset.
	 */
	private Attributes currentAttributes;
	/**
	 * Null when the no-argument constructor is used, and createSlide then returns null.
	 */
	private PptxSlideLoader loader;
	/**
	 * Set by each createSlide call and read by themeList, fillColor, gradient and border when they
	 * resolve theme styles and scheme colours.
	 */
	private ThemeDefinition theme;

	public PptxContext() {
	}

	/** A context that builds the slides of the package that loader reads. */
	public PptxContext(PptxSlideLoader loader) {
		this.loader = loader;
	}

	@Override
	public void resetState() {
		// Drops every parsed part and the colour map, then clears the per-part state as well.
		nodes.clear();
		colorNode = null;
		finishState();
	}

	@Override
	public void finishState() {
		// Leaves nodes and colorNode untouched, so parts parsed earlier can still be looked up
		// while the next part is parsed.
		pathName = null;
		colorSource = null;
		currentTag = null;
		currentAttributes = null;
	}

	@Override
	public void validate() {
	}

	@Override
	public void setColorNode(TreeNode node) {
		colorNode = node;
	}

	/** The colour map that scheme colour names go through (the map argument of resolveColorNode). */
	public TreeNode getColorNode() {
		return colorNode;
	}

	@Override
	public void setColorSource(XmlWriter colorSource) {
		this.colorSource = colorSource;
	}

	@Override
	public void setPathName(String pathName) {
		this.pathName = pathName;
	}

	@Override
	public void putNode(String path, TreeNode node) {
		nodes.put(path, node);
	}

	@Override
	public TreeNode getNode(String path) {
		return nodes.get(path);
	}

	@Override
	public ChartModel getStyle(String name) {
		TreeNode node = nodes.get(name);
		// Returns null both for an unknown path and for a part whose node is not a ChartModel.
		return node instanceof ChartModel ? (ChartModel) node : null;
	}

	@Override
	public ElementHandler getRootNode() {
		// Each call returns a new handler bound to this context; getMainNode and getDefaultNode
		// below do the same.
		return new TagSearchHandler(this);
	}

	@Override
	public List<String> getPartNames() {
		// Returns a copy of the paths, so a caller changing the list does not change the map.
		return new ArrayList<>(nodes.keySet());
	}

	@Override
	public PartStore getThemeSource() {
		return null;
	}

	@Override
	public ElementHandler getMainNode() {
		return new TagSearchHandler(this);
	}

	@Override
	public ElementHandler getDefaultNode() {
		return new TagSearchHandler(this);
	}

	@Override
	public DocumentContext getTextStyle() {
		return this;
	}

	/** Reads an attribute of the element being parsed, by qualified name or, failing that, local name. */
	@Override
	public String getAttributeValue(String name, boolean defaultspace) {
		if (currentAttributes == null) return null;
		String value = currentAttributes.getValue(name);
		// With defaultspace false, a missing qualified name returns null. With defaultspace true,
		// the lookup falls back to the attribute that has an empty namespace URI and this local
		// name.
		return value != null || !defaultspace ? value : currentAttributes.getValue("", name);
	}

	@Override
	public TreeNode createNode(String parent, String uri, String name, String qName) {
		TreeNode node = new TreeNode();
		node.name = name;
		node.value = qName;
		node.title = uri;
		// The new node is attached under the part stored at parent, keyed by its local name. If
		// parent is null or not stored, the node is returned without an owner.
		TreeNode owner = parent == null ? null : nodes.get(parent);
		if (owner != null) owner.putChild(name, node);
		return node;
	}

	@Override
	public void enterTag(String tag) {
		currentTag = tag;
	}

	@Override
	public void readAttributes(String tag, Attributes attrs) {
		// Only attributes of the tag last passed to enterTag are kept. Attributes of any other tag
		// are ignored and the previous ones stay in place.
		if (tag != null && tag.equals(currentTag)) currentAttributes = attrs;
	}

	/**
	 * Builds slide index (loaded by PptxSlideLoader.parseSlide) for drawing: its size, background
	 * and shape tree, with colours resolved through the master's theme and colour map. Null
	 * without a slide or without the loader.
	 */
	public SlideResult createSlide(int index, SlidePart slide) {
		// A slide whose root has not been parsed also yields null.
		if (slide == null || slide.getRoot() == null || loader == null) {
			return null;
		}
		PartManager parts = loader.partManager;
		TreeNode content = slide.getRoot();
		SlideResult result = new SlideResult();
		result.index = index;
		result.name = content.getAttribute("slideName");
		result.notes = slide.slideInfo;
		PresentationRelations presentation = parts.getPresentationRelations();
		TreeNode size = presentation == null ? null : presentation.getChild("sldSz");
		// Without a presentation or an sldSz element, the width and height read as 0 through
		// number.
		result.width = number(size, "cx");
		result.height = number(size, "cy");

		// The layout is looked up by the slide's Key_SlideLayout attribute. If the stored node is
		// not a SlideLayoutPart, no master is found and the theme falls back to the one loaded
		// last.
		TreeNode layoutNode = parts.getSlideLayout(slide.getAttribute("Key_SlideLayout"));
		SlideLayoutPart layout = layoutNode instanceof SlideLayoutPart ? (SlideLayoutPart) layoutNode : null;
		SlideRelationMap master = layout == null ? null : parts.getSlideMaster(layout.getMasterPath());
		TreeNode masterContent = null;
		PartRelations masterRels = null;
		if (master != null) {
			masterContent = master.getChild("sldMaster");
			if (masterContent == null) {
				// A master whose sldMaster content has not been read yet is loaded here on demand.
				masterContent = loader.loadSlideMasterPart(master);
			}
			TreeNode rels = master.getChild("Relationship");
			masterRels = rels instanceof PartRelations ? (PartRelations) rels : null;
		}
		String themePath = masterRels == null ? null : masterRels.getTargetOfType("theme");
		// The theme is loaded before the lookup on the next line, so a theme the master names is
		// found even on first use.
		if (themePath != null && parts.getTheme(themePath) == null) {
			loader.loadThemeByPath(themePath);
		}
		TreeNode themeNode = themePath != null ? parts.getTheme(themePath) : parts.getTheme();
		theme = themeNode instanceof ThemeDefinition ? (ThemeDefinition) themeNode : null;
		TreeNode colorMap = masterContent == null ? null : masterContent.getChild("clrMap");
		TreeNode override = content.getChild("clrMapOvr");
		// An override replaces the master's clrMap only when it contains overrideClrMapping; a
		// clrMapOvr without one keeps the master's map.
		if (override != null && override.getChild("overrideClrMapping") != null) {
			colorMap = override.getChild("overrideClrMapping");
		}
		// This must happen before any fill is resolved, because fillColor and gradient read the
		// colour map through getColorNode.
		setColorNode(colorMap);
		result.theme = theme;
		result.colorMap = colorMap;

		TreeNode layoutContent = layout == null ? null : layout.getRoot();
		TreeNode[] bgParts = {content, layoutContent, masterContent};
		// Parallel to bgParts: entry i gives the relationships that an image in part i's
		// background is resolved against. The order is slide, then layout, then master.
		PartRelations[] bgRels = {slide.getRelations(), layout == null ? null : (PartRelations) layout.getRelations(),
				masterRels};
		// Stops at the first part whose background gives a colour or an image. For example, with
		// no bg on the slide and a solid bg on the layout, the layout's colour is used. A bg that
		// resolves to nothing lets the search move on.
		for (int i = 0; i < bgParts.length && result.background == null && result.backgroundImage == null; i++) {
			TreeNode bg = child(bgParts[i], "cSld", "bg");
			if (bg != null) {
				TreeNode bgPr = bg.getChild("bgPr");
				// An explicit bgPr fill comes first; otherwise the theme's background fill is
				// found by the bgRef index.
				TreeNode fill = bgPr != null ? ParseContext.fillOf(bgPr) : styleEntry(bg.getChild("bgRef"));
				TreeNode blip = fill == null ? null : fill.getChild("blip");
				if (blip != null) {
					String path = bgRels[i] == null ? null : bgRels[i].getTarget(blip.getAttribute("embed"));
					result.backgroundImage = path == null ? null : loader.extractImage(path, true);
				} else {
					// bgRef is passed only when the fill came from the theme, so that its
					// placeholder colour can be resolved.
					result.background = fillColor(fill, bgPr != null ? null : bg.getChild("bgRef"));
					if (fill != null && "gradFill".equals(fill.name)) {
						result.backgroundGradient = gradient(fill, bgPr != null ? null : bg.getChild("bgRef"));
					}
				}
			}
		}

		// Index 0 holds the layout's shape tree and index 1 the master's. addShapes searches them
		// in that order for placeholder inheritance.
		TreeNode[] placeholders = {child(layoutContent, "cSld", "spTree"),
				child(masterContent, "cSld", "spTree")};
		TreeNode masterStyles = masterContent == null ? null : masterContent.getChild("txStyles");
		result.shapes = new GroupShape();
		result.shapes.name = "spTree";
		TreeNode tree = child(content, "cSld", "spTree");
		if (tree != null) {
			// The identity transform has offsets 0 and scale 1, so top-level shapes keep their own
			// coordinates.
			addShapes(slide, tree, result.shapes, new double[] {0, 0, 1, 1, 0, 0}, placeholders, masterStyles);
		}
		return result;
	}

	/**
	 * Adds the shapes of tree to out. xf maps the tree's coordinates onto the slide: x' = xf[0] +
	 * (x - xf[4]) * xf[2], y' = xf[1] + (y - xf[5]) * xf[3].
	 */
	private void addShapes(SlidePart slide, TreeNode tree, TreeNode out, double[] xf, TreeNode[] placeholders,
			TreeNode styles) {
		if (tree.children == null) {
			return;
		}
		for (TreeNode shape : tree.children) {
			String kind = shape.name;
			// Only these five drawing elements become output shapes; any other child of the tree
			// is skipped.
			if (!"sp".equals(kind) && !"cxnSp".equals(kind) && !"pic".equals(kind) && !"graphicFrame".equals(kind)
					&& !"grpSp".equals(kind)) {
				continue;
			}
			// A group becomes a GroupShape so that its members can be added beneath it by the
			// recursive call below.
			TreeNode node = "grpSp".equals(kind) ? new GroupShape() : new TreeNode();
			node.name = kind;
			TreeNode cNvPr = null;
			for (TreeNode c : childrenOf(shape)) {
				// The non-visual block is the child whose name starts with "nv" and that holds
				// cNvPr. A ph element without a type is recorded as body.
				if (c.name != null && c.name.startsWith("nv") && c.getChild("cNvPr") != null) {
					cNvPr = c.getChild("cNvPr");
					TreeNode ph = c.getChild("nvPr") == null ? null : c.getChild("nvPr").getChild("ph");
					if (ph != null) {
						node.putAttribute("ph", ph.getAttribute("type") == null ? "body" : ph.getAttribute("type"));
						node.putAttribute("idx", ph.getAttribute("idx"));
					}
				}
			}
			if (cNvPr != null) {
				node.putAttribute("id", cNvPr.getAttribute("id"));
				node.putAttribute("name", cNvPr.getAttribute("name"));
			}
			// Groups keep their properties in grpSpPr and other shapes in spPr. Without either,
			// the xfrm is read directly from the shape, as a graphic frame carries it.
			TreeNode spPr = shape.getChild("grpSpPr") != null ? shape.getChild("grpSpPr") : shape.getChild("spPr");
			TreeNode xfrm = spPr != null ? spPr.getChild("xfrm") : shape.getChild("xfrm");
			// a placeholder takes what it leaves out from the layout's placeholder, then from the master's
			TreeNode[] inherited = new TreeNode[2];
			for (int i = 0; node.getAttribute("ph") != null && i < placeholders.length; i++) {
				// For i = 0 the layout is searched twice: first by idx or exact type, then by
				// broader kind. For i = 1 only the master is searched, by kind. A position is
				// inherited from the first match that has an xfrm.
				inherited[i] = findPlaceholder(new TreeNode[] {i == 0 ? placeholders[0] : null, placeholders[i]}, node);
				xfrm = xfrm != null ? xfrm : child(inherited[i], "spPr", "xfrm");
			}
			// Example: a child of a group at x 1000 with scale 0.5 and chOff x 200, sitting at x
			// 600, lands at 1000 + (600 - 200) * 0.5 = 1200. A missing xfrm puts the shape at the
			// transformed origin.
			double x = xf[0] + (number(xfrm == null ? null : xfrm.getChild("off"), "x") - xf[4]) * xf[2];
			double y = xf[1] + (number(xfrm == null ? null : xfrm.getChild("off"), "y") - xf[5]) * xf[3];
			// Extents are only scaled, never offset.
			double cx = number(xfrm == null ? null : xfrm.getChild("ext"), "cx") * xf[2];
			double cy = number(xfrm == null ? null : xfrm.getChild("ext"), "cy") * xf[3];
			// Coordinates are stored rounded to whole numbers and written as strings.
			node.putAttribute("x", String.valueOf(Math.round(x)));
			node.putAttribute("y", String.valueOf(Math.round(y)));
			node.putAttribute("cx", String.valueOf(Math.round(cx)));
			node.putAttribute("cy", String.valueOf(Math.round(cy)));
			for (String attr : new String[] {"rot", "flipH", "flipV"}) {
				node.putAttribute(attr, xfrm == null ? null : xfrm.getAttribute(attr));
			}
			// The node is added before its properties are filled in, so shapes appear in out in
			// source order.
			out.addChild(node);

			if ("grpSp".equals(kind)) {
				TreeNode chOff = xfrm == null ? null : xfrm.getChild("chOff");
				TreeNode chExt = xfrm == null ? null : xfrm.getChild("chExt");
				long chCx = number(chExt, "cx"), chCy = number(chExt, "cy");
				// Child coordinates are scaled by the group's slide extent over its child extent.
				// For example, cx 2000 over chExt cx 4000 gives 0.5. A zero or missing chExt keeps
				// the parent's scale.
				addShapes(slide, shape, node, new double[] {x, y, chCx > 0 ? cx / chCx : xf[2], chCy > 0 ? cy / chCy : xf[3],
						number(chOff, "x"), number(chOff, "y")}, placeholders, styles);
				// A group gets no geometry, fill, line, text or frame of its own.
				continue;
			}
			if (spPr != null) {
				TreeNode geom = spPr.getChild("prstGeom");
				node.putAttribute("prst", geom == null ? null : geom.getAttribute("prst"));
				// avLst is copied only when it has at least one entry.
				if (geom != null && geom.getChild("avLst") != null && !childrenOf(geom.getChild("avLst")).isEmpty()) {
					node.putChild("avLst", geom.getChild("avLst"));
				}
			}
			TreeNode style = shape.getChild("style");
			TreeNode fill = spPr == null ? null : ParseContext.fillOf(spPr);
			TreeNode ref = null;
			// The theme fill from the style's fillRef is used only when spPr has no fill. In that
			// case ref is kept so the style's placeholder colour applies.
			if (fill == null && style != null) {
				ref = style.getChild("fillRef");
				fill = styleEntry(ref);
			}
			// A picture fill produces no fill colour. A gradient produces both a fill (its first
			// stop) and a gradient attribute.
			if (fill != null && !"blipFill".equals(fill.name)) {
				node.putAttribute("fill", fillColor(fill, ref));
			}
			if (fill != null && "gradFill".equals(fill.name)) {
				node.putAttribute("gradient", gradient(fill, ref));
			}
			TreeNode ln = spPr == null ? null : spPr.getChild("ln");
			TreeNode lineRef = style == null ? null : style.getChild("lnRef");
			// lnRef idx counts from 1, so idx 1 selects the first entry of lnStyleLst.
			TreeNode entry = lineRef == null ? null : themeList("lnStyleLst", number(lineRef, "idx") - 1);
			TreeNode lineFill = ln != null ? ParseContext.fillOf(ln) : null;
			if (lineFill == null && entry != null) {
				lineFill = ParseContext.fillOf(entry);
			}
			node.putAttribute("line", fillColor(lineFill, lineRef));
			String width = ln == null ? null : ln.getAttribute("w");
			// The shape's own width comes first, else the width of the theme line style.
			node.putAttribute("lineWidth", width != null || entry == null ? width : entry.getAttribute("w"));
			for (String end : new String[] {"headEnd", "tailEnd"}) {
				// Arrow ends come from the shape's own line first, else from the theme line style.
				TreeNode type = ln != null && ln.getChild(end) != null ? ln.getChild(end) : entry == null ? null : entry.getChild(end);
				node.putAttribute(end, type == null ? null : type.getAttribute("type"));
			}

			// A picture carries blipFill on the shape itself; a shape filled with a picture
			// carries it inside spPr.
			TreeNode blipFill = shape.getChild("blipFill") != null || spPr == null ? shape.getChild("blipFill")
					: spPr.getChild("blipFill");
			TreeNode blip = blipFill == null ? null : blipFill.getChild("blip");
			if (blip != null && blip.getAttribute("embed") != null) {
				node.putAttribute("image", loader.extractImage(blip.getAttribute("embed"), false));
			}
			TreeNode body = shape.getChild("txBody");
			if (body != null) {
				TreeNode fontRef = style == null ? null : style.getChild("fontRef");
				// The layout's and then the master's inherited bodyPr serve as fallbacks. The
				// colour named by the style's fontRef becomes the default colour for runs.
				addText(body, node, styles, new TreeNode[] {child(inherited[0], "txBody", "bodyPr"), child(inherited[1], "txBody", "bodyPr")},
						resolveColorNode(fontRef, getColorNode(), null, theme));
			}
			TreeNode data = child(shape, "graphic", "graphicData");
			// graphicData holds a table, a chart or a diagram reference, which addFrame turns into
			// children of the node.
			if (data != null) {
				addFrame(slide, shape, data, node, x, y);
			}
		}
	}

	/**
	 * The text of txBody as paragraphs p of runs r, and the shape's text attribute; the body's
	 * insets, anchor, wrap and font scale, each from its bodyPr or else from the first of the
	 * placeholders' (inherited) that has it. fontColor is the colour of runs without their own (the
	 * shape style's fontRef).
	 */
	private void addText(TreeNode body, TreeNode node, TreeNode styles, TreeNode[] inherited, String fontColor) {
		TreeNode bodyPr = body.getChild("bodyPr");
		for (String attr : new String[] {"lIns", "tIns", "rIns", "bIns", "anchor", "wrap"}) {
			String value = bodyPr == null ? null : bodyPr.getAttribute(attr);
			// The first inherited bodyPr that has the attribute wins, with the layout ahead of the
			// master.
			for (int i = 0; value == null && i < inherited.length; i++) {
				value = inherited[i] == null ? null : inherited[i].getAttribute(attr);
			}
			node.putAttribute(attr, value);
		}
		TreeNode autofit = bodyPr == null ? null : bodyPr.getChild("normAutofit");
		// fontScale is taken from this body only and is never inherited.
		node.putAttribute("fontScale", autofit == null ? null : autofit.getAttribute("fontScale"));
		String ph = node.getAttribute("ph");
		// Shapes that are not placeholders use otherStyle, titles use titleStyle, and all other
		// placeholders use bodyStyle. Table cells pass null styles and get no level style.
		TreeNode style = styles == null ? null
				: ph == null ? styles.getChild("otherStyle")
				: ph.equals("title") || ph.equals("ctrTitle") ? styles.getChild("titleStyle") : styles.getChild("bodyStyle");
		StringBuilder all = null;
		for (TreeNode p : childrenOf(body)) {
			if (!"p".equals(p.name)) {
				continue;
			}
			TreeNode para = new TreeNode();
			para.name = "p";
			TreeNode pPr = p.getChild("pPr");
			long level = number(pPr, "lvl");
			para.putAttribute("level", String.valueOf(level));
			// lvl is zero-based, so a paragraph at level 0 reads lvl1pPr and one at level 2 reads
			// lvl3pPr.
			TreeNode levelStyle = style == null ? null : style.getChild("lvl" + (level + 1) + "pPr");
			TreeNode bullet = pPr == null ? null : pPr.getChild("buChar");
			// A bullet is inherited only by placeholder text, and only when the paragraph does not
			// set buNone.
			if (bullet == null && (pPr == null || pPr.getChild("buNone") == null) && ph != null && levelStyle != null) {
				bullet = levelStyle.getChild("buChar");
			}
			para.putAttribute("bullet", bullet == null ? null : bullet.getAttribute("char"));
			// buFont is read from whichever element supplied the bullet: the paragraph's own pPr
			// or the level style.
			TreeNode font = bullet == null ? null : (pPr != null && bullet == pPr.getChild("buChar") ? pPr : levelStyle).getChild("buFont");
			para.putAttribute("bulletFont", font == null ? null : font.getAttribute("typeface"));
			for (String attr : new String[] {"algn", "marL", "indent"}) {
				String value = pPr == null ? null : pPr.getAttribute(attr);
				para.putAttribute(attr, value != null || levelStyle == null ? value : levelStyle.getAttribute(attr));
			}
			// spacing before and after the paragraph and between its lines: "150000%" (spcPct), else hundredths of a point
			for (String attr : new String[] {"spcBef", "spcAft", "lnSpc"}) {
				TreeNode spacing = pPr != null && pPr.getChild(attr) != null ? pPr.getChild(attr) : levelStyle == null ? null : levelStyle.getChild(attr);
				TreeNode pct = spacing == null ? null : spacing.getChild("spcPct");
				TreeNode pts = spacing == null ? null : spacing.getChild("spcPts");
				para.putAttribute(attr, pct != null ? pct.getAttribute("val") + "%" : pts == null ? null : pts.getAttribute("val"));
			}
			TreeNode defRPr = levelStyle == null ? null : levelStyle.getChild("defRPr");
			TreeNode end = p.getChild("endParaRPr");
			// The size is the endParaRPr sz when present, else the level style's defRPr sz, else
			// the endParaRPr value, which may be null.
			para.putAttribute("size", end != null && end.getAttribute("sz") != null || defRPr == null ? end == null ? null
					: end.getAttribute("sz") : defRPr.getAttribute("sz"));
			StringBuilder text = new StringBuilder();
			for (TreeNode r : childrenOf(p)) {
				if (!"r".equals(r.name) && !"fld".equals(r.name) && !"br".equals(r.name)) {
					continue;
				}
				TreeNode run = new TreeNode();
				run.name = "r";
				TreeNode tNode = r.getChild("t");
				// A line break adds a newline; a run without text adds an empty string.
				String t = "br".equals(r.name) ? "\n" : tNode == null || tNode.content == null ? "" : tNode.content;
				run.putAttribute("text", t);
				TreeNode rPr = r.getChild("rPr");
				TreeNode color = rPr == null ? null : rPr.getChild("solidFill");
				// Colour precedence is the run's own solidFill, then fontColor, then the level
				// style's default fill. The level style's colour is consulted only when there is
				// no fontColor.
				if (color == null && fontColor == null) {
					color = child(levelStyle, "defRPr", "solidFill");
				}
				run.putAttribute("color", color == null ? fontColor : fillColor(color, null));
				for (String attr : new String[] {"sz", "b", "i", "u"}) {
					String value = rPr == null ? null : rPr.getAttribute(attr);
					// The sz attribute is stored under the name size. Each attribute falls back to
					// the level style's defRPr when the run lacks it.
					run.putAttribute("sz".equals(attr) ? "size" : attr, value != null || defRPr == null ? value : defRPr.getAttribute(attr));
				}
				para.addChild(run);
				text.append(t);
			}
			para.putAttribute("text", text.toString());
			node.addChild(para);
			// Paragraph texts are joined with newlines; for example, paragraphs "A" and "B" give
			// "A\nB".
			all = all == null ? text : all.append('\n').append(text);
		}
		// A body with no paragraphs gets an empty text attribute.
		node.putAttribute("text", all == null ? "" : all.toString());
	}

	/** The content of a graphic frame: a table, a chart or a SmartArt diagram. */
	private void addFrame(SlidePart slide, TreeNode frame, TreeNode data, TreeNode node, double x, double y) {
		TreeNode tbl = data.getChild("tbl");
		if (tbl != null) {
			TreeNode table = new TreeNode();
			table.name = "tbl";
			StringBuilder cols = new StringBuilder();
			TreeNode grid = tbl.getChild("tblGrid");
			for (TreeNode col : childrenOf(grid)) {
				// Column widths are joined with commas in grid order, for example "3000,4500".
				cols.append(cols.length() > 0 ? "," : "").append(col.getAttribute("w"));
			}
			table.putAttribute("cols", cols.toString());
			TreeNode tblPr = tbl.getChild("tblPr");
			TreeNode tableStyle = findTableStyle(tblPr == null ? null : tblPr.getChild("tableStyleId"));
			// The number of rows is needed to recognise the last row when choosing style parts.
			int rowCount = tbl.findChildren("tr").size();
			int rowIndex = -1;
			for (TreeNode tr : childrenOf(tbl)) {
				if (!"tr".equals(tr.name)) {
					continue;
				}
				rowIndex++;
				int colIndex = -1;
				TreeNode row = new TreeNode();
				row.name = "tr";
				row.putAttribute("h", tr.getAttribute("h"));
				for (TreeNode tc : childrenOf(tr)) {
					if (!"tc".equals(tc.name)) {
						continue;
					}
					colIndex++;
					TreeNode cell = new TreeNode();
					cell.name = "tc";
					for (String span : new String[] {"gridSpan", "rowSpan", "hMerge", "vMerge"}) {
						cell.putAttribute(span, tc.getAttribute(span));
					}
					TreeNode tcPr = tc.getChild("tcPr");
					// Counts every tc in the row, including merged ones, so the last column is
					// judged by position.
					int cellCount = tr.findChildren("tc").size();
					TreeNode fill = tcPr == null ? null : ParseContext.fillOf(tcPr);
					TreeNode ref = null;
					// Fill precedence is the cell's own fill, then the first matching style part's
					// fill, then the theme entry named by that part's fillRef.
					if (fill == null && tableStyle != null) {
						TreeNode tcStyle = styleCell(tableStyle, tblPr, rowIndex, rowCount, colIndex, cellCount);
						fill = tcStyle == null || tcStyle.getChild("fill") == null ? null : ParseContext.fillOf(tcStyle.getChild("fill"));
						ref = tcStyle == null ? null : tcStyle.getChild("fillRef");
						fill = fill == null ? styleEntry(ref) : fill;
					}
					cell.putAttribute("fill", fillColor(fill, ref));
					// Without a table style there are no parts, so borders come only from the
					// cell's own lines.
					String[] parts = tableStyle == null ? new String[0] : styleParts(tblPr, rowIndex, rowCount, colIndex, cellCount);
					// each side's line: the cell's own (lnL...), else the first part's border that reaches it
					for (int side = 0; side < 4; side++) {
						TreeNode own = tcPr == null ? null : tcPr.getChild("ln" + "LRTB".charAt(side));
						String line = own == null ? null : border(own, null);
						for (int k = 0; own == null && line == null && k < parts.length; k++) {
							boolean rowPart = parts[k].endsWith("Row") || parts[k].endsWith("H");
							boolean colPart = parts[k].endsWith("Col") || parts[k].endsWith("V");
							// A side counts as an outer edge when the cell is on the table's edge
							// for that side, or when the part is itself a row part (for the top
							// and bottom) or a column part (for left and right). For example, a
							// middle cell's left side under wholeTbl reads insideV, while under
							// band1H its top side reads top.
							boolean outer = side == 0 ? colIndex == 0 || colPart : side == 1 ? colIndex == cellCount - 1 || colPart
									: side == 2 ? rowIndex == 0 || rowPart : rowIndex == rowCount - 1 || rowPart;
							String name = outer ? new String[] {"left", "right", "top", "bottom"}[side] : side < 2 ? "insideV" : "insideH";
							TreeNode edge = child(child(tableStyle, parts[k], "tcStyle"), "tcBdr", name);
							line = edge == null ? null : border(edge.getChild("ln"), edge.getChild("lnRef"));
						}
						cell.putAttribute("ln" + "LRTB".charAt(side), line);
					}
					// the text colour of the first part with a text style
					String textColor = null;
					// Takes the first part whose text style gives a colour, either directly or
					// through its fontRef.
					for (int k = 0; textColor == null && k < parts.length; k++) {
						TreeNode txStyle = child(tableStyle, parts[k], "tcTxStyle");
						textColor = resolveColorNode(txStyle, getColorNode(), null, theme);
						if (textColor == null && txStyle != null) {
							textColor = resolveColorNode(txStyle.getChild("fontRef"), getColorNode(), null, theme);
						}
					}
					if (tc.getChild("txBody") != null) {
						// Cell text gets no master text styles and no inherited bodyPr; only the
						// table style's text colour applies.
						addText(tc.getChild("txBody"), cell, null, new TreeNode[0], textColor);
					}
					cell.putAttribute("anchor", tcPr == null ? null : tcPr.getAttribute("anchor"));
					row.addChild(cell);
				}
				table.addChild(row);
			}
			node.addChild(table);
			// The table is both added as a child and stored by name, so it can be reached either
			// way.
			node.putChild("tbl", table);
		}
		TreeNode chart = data.getChild("chart");
		if (chart != null) {
			// The chart is found by its relationship id; if no model comes back, nothing is added.
			ChartModel model = loader.getSlideContent(chart.getAttribute("id"));
			if (model != null) {
				node.addChild(model);
				node.putChild("chart", model);
			}
		}
		TreeNode ids = data.getChild("relIds");
		if (ids != null) {
			// The four relationship ids of the diagram are passed to the loader together with the
			// frame.
			GroupShape drawing = loader.buildSlideDrawing(slide, frame, ids.getAttribute("dm"), ids.getAttribute("lo"),
					ids.getAttribute("qs"), ids.getAttribute("cs"));
			if (drawing != null) {
				GroupShape diagram = new GroupShape();
				diagram.name = "diagram";
				// A drawing that is a shape tree is rebuilt at the frame's position without
				// placeholders. Otherwise its children are taken over as they are.
				if (drawing.name != null && drawing.name.equals("spTree")) {
					addShapes(slide, drawing, diagram, new double[] {x, y, 1, 1, 0, 0}, new TreeNode[0], null);
				} else {
					diagram.children = drawing.children;
				}
				node.addChild(diagram);
				node.putChild("diagram", diagram);
			}
		}
	}

	/**
	 * The table style (a:tblStyle) of the presentation's table styles whose styleId is in idNode, or
	 * without one the styles' default (def), or null.
	 */
	private TreeNode findTableStyle(TreeNode idNode) {
		TreeNode styles = loader.partManager.getTableStyles();
		// A table style id in the frame is trimmed and used; otherwise the style list's def
		// attribute is used. When no style has that id, the result is null.
		String id = idNode != null && idNode.content != null ? idNode.content.trim() : styles == null ? null : styles.getAttribute("def");
		for (TreeNode style : childrenOf(styles)) {
			if (id != null && id.equals(style.getAttribute("styleId"))) {
				return style;
			}
		}
		return null;
	}

	/**
	 * The cell style (tcStyle) with a fill of a table style for the cell at row, col: the first of
	 * the parts that apply (styleParts) that has one.
	 */
	private static TreeNode styleCell(TreeNode style, TreeNode tblPr, int row, int rows, int col, int cols) {
		for (String part : styleParts(tblPr, row, rows, col, cols)) {
			TreeNode tcStyle = child(style, part, "tcStyle");
			if (tcStyle != null && (tcStyle.getChild("fill") != null || tcStyle.getChild("fillRef") != null)) {
				return tcStyle;
			}
		}
		return null;
	}

	/**
	 * The parts of a table style that apply to the cell at row, col, in the order first row, last
	 * row, first column, last column, banded rows, banded columns, whole table. The flags of tblPr
	 * (firstRow, bandRow...) switch the parts on; banding counts from the first row after a header
	 * row.
	 */
	private static String[] styleParts(TreeNode tblPr, int row, int rows, int col, int cols) {
		boolean firstRow = flag(tblPr, "firstRow"), firstCol = flag(tblPr, "firstCol");
		// With firstRow on, banding starts after the header. Row 1 gets band1H, row 2 gets band2H,
		// and row 0 gets no band, because bandRow is -1 there.
		int bandRow = row - (firstRow ? 1 : 0), bandCol = col - (firstCol ? 1 : 0);
		String[] parts = {
			firstRow && row == 0 ? "firstRow" : null,
			flag(tblPr, "lastRow") && row == rows - 1 ? "lastRow" : null,
			firstCol && col == 0 ? "firstCol" : null,
			flag(tblPr, "lastCol") && col == cols - 1 ? "lastCol" : null,
			flag(tblPr, "bandRow") && bandRow >= 0 ? (bandRow % 2 == 0 ? "band1H" : "band2H") : null,
			flag(tblPr, "bandCol") && bandCol >= 0 ? (bandCol % 2 == 0 ? "band1V" : "band2V") : null,
			"wholeTbl"};
		return java.util.Arrays.stream(parts).filter(java.util.Objects::nonNull).toArray(String[]::new);
	}

	private static boolean flag(TreeNode node, String attr) {
		String v = node == null ? null : node.getAttribute(attr);
		// Only "1" and "true" switch a flag on; a missing attribute or any other value leaves it
		// off.
		return "1".equals(v) || "true".equals(v);
	}

	/**
	 * The layout's, else the master's, shape for the placeholder of node: the same idx, else the
	 * same type (a centred title matching a title, and any body-like type a body on the master).
	 */
	private static TreeNode findPlaceholder(TreeNode[] trees, TreeNode node) {
		String type = node.getAttribute("ph");
		String idx = node.getAttribute("idx");
		for (int level = 0; level < trees.length; level++) {
			TreeNode tree = trees[level];
			if (tree == null || tree.children == null) {
				continue;
			}
			TreeNode byType = null;
			for (TreeNode sp : tree.children) {
				TreeNode ph = child(sp, "nvSpPr", "nvPr");
				ph = ph == null ? null : ph.getChild("ph");
				if (ph == null) {
					continue;
				}
				String t = ph.getAttribute("type") == null ? "body" : ph.getAttribute("type");
				// A match on idx counts only in the first tree searched and returns at once, even
				// after a type match has been seen.
				if (idx != null && idx.equals(ph.getAttribute("idx")) && level == 0) {
					return sp;
				}
				// The first type match is kept while the scan continues looking for an idx match.
				// Kind matching, such as ctrTitle against title, applies only after the first
				// tree.
				if (byType == null && (t.equals(type) || level > 0 && kind(t).equals(kind(type)))) {
					byType = sp;
				}
			}
			if (byType != null) {
				return byType;
			}
		}
		return null;
	}

	private static String kind(String type) {
		if (type.equals("ctrTitle") || type.equals("title")) {
			return "title";
		}
		// subTitle and obj both map to body. Every other type stands for itself.
		return type.equals("subTitle") || type.equals("obj") ? "body" : type;
	}

	/** The theme's fill style that a fillRef or bgRef names (1-999: fillStyleLst, 1001 on: bgFillStyleLst). */
	private TreeNode styleEntry(TreeNode ref) {
		if (ref == null) {
			return null;
		}
		long idx = number(ref, "idx");
		// Example: idx 2 selects the second entry of fillStyleLst, and idx 1001 selects the first
		// entry of bgFillStyleLst.
		return idx >= 1001 ? themeList("bgFillStyleLst", idx - 1001) : themeList("fillStyleLst", idx - 1);
	}

	private TreeNode themeList(String list, long i) {
		// The lists are read from the current theme's themeElements/fmtScheme, so the result
		// depends on the theme set by the last createSlide.
		TreeNode lists = theme == null ? null : child(theme, "themeElements", "fmtScheme");
		TreeNode entries = lists == null ? null : lists.getChild(list);
		return entries == null ? null : entries.getChildAt((int) i);
	}

	/**
	 * The colour of a fill element: "none" for noFill, the colour of a solid fill, of a gradient's
	 * first stop or of a pattern's foreground; ref (a style reference) gives the placeholder colour
	 * phClr.
	 */
	private String fillColor(TreeNode fill, TreeNode ref) {
		if (fill == null) {
			return null;
		}
		if ("noFill".equals(fill.name)) {
			return "none";
		}
		TreeNode color = fill;
		if ("gradFill".equals(fill.name)) {
			TreeNode stops = fill.getChild("gsLst");
			// A gradient is represented by the colour of its first stop.
			color = stops == null ? null : stops.getChildAt(0);
		} else if ("pattFill".equals(fill.name)) {
			color = fill.getChild("fgClr");
		}
		return resolveColorNode(color, getColorNode(), ref, theme);
	}

	/** A gradient fill as its angle (lin ang, 60000ths of a degree; "path" for a path gradient) and its stops (pos:#aarrggbb). */
	private String gradient(TreeNode fill, TreeNode ref) {
		// Example: a linear gradient at ang 5400000 with two stops gives "5400000 0:colour
		// 100000:colour". A gradient without lin reads as angle 0.
		StringBuilder sb = new StringBuilder(fill.getChild("path") != null ? "path" : String.valueOf(number(fill.getChild("lin"), "ang")));
		for (TreeNode stop : childrenOf(fill.getChild("gsLst"))) {
			sb.append(' ').append(number(stop, "pos")).append(':').append(resolveColorNode(stop, getColorNode(), ref, theme));
		}
		return sb.toString();
	}

	/**
	 * A line (a:ln, a cell's a:lnL..., or a table style border's a:lnRef to the theme's line
	 * styles) as "width colour" (EMU, #aarrggbb), "none" for a line without a fill.
	 */
	private String border(TreeNode ln, TreeNode ref) {
		// The line's own element is used when given; otherwise the reference's idx selects a theme
		// line style, counting from 1.
		TreeNode entry = ln == null && ref != null ? themeList("lnStyleLst", number(ref, "idx") - 1) : ln;
		String color = entry == null ? null : fillColor(ParseContext.fillOf(entry), ref);
		// A missing width reads as 0, so a coloured line without w gives "0 colour".
		return color == null || "none".equals(color) ? "none" : number(entry, "w") + " " + color;
	}

	private static List<TreeNode> childrenOf(TreeNode node) {
		// Returns a new empty list for a missing node or for one without children.
		return node == null || node.children == null ? new ArrayList<TreeNode>() : node.children;
	}

	private static TreeNode child(TreeNode node, String first, String second) {
		// Follows two child names in turn, giving null as soon as either step is missing.
		TreeNode c = node == null ? null : node.getChild(first);
		return c == null ? null : c.getChild(second);
	}

	private static long number(TreeNode node, String attr) {
		String v = node == null ? null : node.getAttribute(attr);
		try {
			// A missing attribute or one that is not a whole number reads as 0.
			return v == null ? 0 : Long.parseLong(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
