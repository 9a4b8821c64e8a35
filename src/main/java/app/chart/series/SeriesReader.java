/*
 * Reads one chart series element from a parsed tree into a ChartData model: the title, categories,
 * x and y values, bubble sizes, data labels, trendlines, marker, shape and the fill and outline of
 * each point. buildSeries drives the whole read, and the other methods each query the element's
 * children by name. Those children include spPr, cat, xVal, yVal, dLbls, marker and trendline.
 * When a fill or line colour is missing, the code falls back to a ChartPalette colour indexed by
 * the series order attribute. Call order matters: y values must be in the ChartData before the
 * points are built, because the point count and the negative-value check both read them. The
 * series-level label text style must exist before the per-label styles, because each per-label
 * style copies it.
 */
package app.chart.series;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;

import app.drawing.chart.model.ChartData;
import app.drawing.chart.model.ChartData.DataPoint;
import app.ooxml.charting.model.ChartLayout;
import app.drawing.chart.model.ChartOverlay;
import app.ooxml.charting.model.ChartPalette;
import app.drawing.chart.model.LabelPosition;
import app.ooxml.charting.model.MarkerOptions;
import app.drawing.chart.model.TextStyle;
import app.ooxml.effects.EffectsReader;
import app.document.util.AndroidHost;
import app.ooxml.names.ColorConverter;
import app.ooxml.names.TreeNode;
import app.ooxml.names.drawing.RunProperties;
import app.ooxml.names.drawing.ShapeProperties;
import app.ooxml.names.drawing.TextBody;
import app.ooxml.names.text.CharacterProperties;
import app.drawing.shape.Fill;
import app.drawing.shape.LineStyle;
import app.drawing.shape.BlipFill;
import app.drawing.shape.SolidFill;
import app.drawing.shape.TileInfo;
import app.ooxml.util.ChartValueParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every accessor queries the node's children again on each call, so the results always reflect the
 * current tree. Any child that is found is cast to a concrete node type such as ShapeProperties,
 * NumCache or TextNode without checking its type first.
 */
public class SeriesReader extends TreeNode {
	/**
	 * Takes the series fill from spPr through the context's theme and colour map. It falls back to
	 * a solid palette colour picked by getOrder(), which is -1 when the order attribute is missing
	 * or unparsable.
	 */
	private Fill buildFill(ParseContext ctx) {
		Fill fill = null;
		TreeNode spPr = getChild("spPr");
		if (spPr != null) {
			fill = ctx.createFill(((ShapeProperties) spPr).getFillNode(), ctx.getTheme(), null, ctx.getColorMap());
		}
		if (fill == null) {
			fill = new SolidFill(ChartPalette.getColor(getOrder()));
		}
		return fill;
	}

	/**
	 * Returns null when there is no spPr or no line is parsed, because no fallback line is
	 * created. A parsed line without a fill gets a palette-coloured fill only when its width is
	 * not 1.
	 */
	private LineStyle buildLine(ParseContext ctx) {
		LineStyle line = null;
		TreeNode spPr = getChild("spPr");
		if (spPr != null) {
			line = ctx.createLine(((ShapeProperties) spPr).getLineNode(), ctx.getTheme(), null, ctx.getColorMap());
		}
		if (line != null && line.fill == null && line.width != 1) {
			line.fill = new SolidFill();
			line.fill.noFill = false;
			line.fill.color = ChartPalette.getColor(getOrder());
		}
		return line;
	}

	/**
	 * Converts a percentage to a fraction, so val "25" gives 0.25. A missing node or a non-integer
	 * value gives 0.
	 */
	private float getExplosion() {
		TreeNode node = getChild("explosion");
		if (node != null) {
			try {
				String val = node.getAttribute("val");
				int numVal = Integer.parseInt(val);
				return numVal / 100f;
			} catch (Exception exc) {/* unparsable value */}
		}
		return 0;
	}


	private String getShape() {
		return getAttribute("shape");
	}

	/**
	 * Returns the y values keyed by each point's idx string, so {"0":"4.5","1":"7"} for two cached
	 * points. As a side effect it stores the cache's format code on data. The map is empty when
	 * yVal or numRef is absent.
	 */
	public HashMap<String, String> readYValues(ChartData data, AndroidHost pHost) {
		HashMap<String, String> pairs = new HashMap<String, String>();
		TreeNode yValNode = getChild("yVal");
		if (yValNode != null) {
			TreeNode refNode = yValNode.getChild("numRef");
			NumCache cacheNode = null;
			if (refNode != null) {
				cacheNode = (NumCache) refNode.getChild("numCache");
				if (cacheNode != null && cacheNode.children != null) {
					data.valueFormatCode = cacheNode.getFormatCode();
					for (int i = 0; i < cacheNode.children.size(); i++) {
						String pos = cacheNode.getIndexAt(i);
						String val = cacheNode.getValueAt(i, false);
						if (pos != null) {
							pairs.put(pos, val);
						}
					}
				}
				// Runs after the cache is read because fillFromFormula compares the computed
				// values with the number of cached pairs.
				fillFromFormula(pHost,  refNode, pairs);
			}

		}
		return pairs;
	}


	/**
	 * Unlike buildLine, any parsed line without a fill gets the palette colour, whatever its
	 * width. A null spPr still yields a null line.
	 */
	LineStyle buildLineFor(ParseContext ctx, TreeNode spPr) {
		LineStyle line = null;
		if (spPr != null) {
			line = ctx.createLine(((ShapeProperties) spPr).getLineNode(), ctx.getTheme(), null, ctx.getColorMap());
		}
		if (line != null && line.fill == null) {
			line.fill = new SolidFill();
			line.fill.noFill = false;
			line.fill.color = ChartPalette.getColor(getOrder());
		}
		return line;
	}


	/**
	 * Wraps the index around the palette, so with 6 colours index 8 becomes 2. An index below the
	 * colour count, including a negative one, passes through unchanged.
	 */
	Fill defaultFill(int i) {
		int iFill = i >= ChartPalette.getColorCount() ? i % ChartPalette.getColorCount() : i;
		return new SolidFill(ChartPalette.getColor(iFill));
	}


	/**
	 * The three text sources are tried in order, and the first non-null one wins. The node must be
	 * a TextNode, or the cast throws.
	 */
	public String getSeriesName(TreeNode node) {
		if (node != null) {
			TextNode textNode = (TextNode) node;
			String val = textNode.getTextOne();
			if (val == null) {
				val = textNode.getTextTwo();
			}
			if (val == null) {
				val = textNode.getTextFallback();
			}
			return val;
		}
		return null;
	}


	/**
	 * Same idx-keyed read as the y values, but without a format code or formula evaluation.
	 */
	public HashMap<String, String> getBubbleSizes() {
		HashMap<String, String> pairs = new HashMap<String, String>();
		TreeNode sizeNode = getChild("bubbleSize");
		if (sizeNode != null) {
			TreeNode refNode = sizeNode.getChild("numRef");
			NumCache cacheNode = null;
			if (refNode != null) {
				cacheNode = (NumCache) refNode.getChild("numCache");
				if (cacheNode != null && cacheNode.children != null) {
					for (int i = 0; i < cacheNode.children.size(); i++) {
						String pos = cacheNode.getIndexAt(i);
						String val = cacheNode.getValueAt(i, false);
						if (pos != null) {
							pairs.put(pos, val);
						}
					}
				}
			}
		}
		return pairs;
	}

	/**
	 * Returns null rather than an empty list when the series has no cat child.
	 */
	public ArrayList<String> getCategories() {
		TreeNode catNode = getChild("cat");
		if (catNode != null) {
			return ((SeriesRefModel)catNode).getCategoryList();
		}
		return null;
	}


	/**
	 * The raw text is turned into a position by ChartValueParser in buildDataLabels.
	 */
	public String getDataLabelText() {
		TreeNode labelsNode = getChild("dLbls");
		if (labelsNode != null) {
			return ((DataLabelsNode) labelsNode).getText();
		}
		return null;
	}

	/**
	 * Gives 1 for "true" and 0 for "false", in any letter case. Any other non-empty value is
	 * parsed as an integer, and a non-numeric one throws NumberFormatException to the caller. A
	 * missing node or an empty value gives -1.
	 */
	public int getInvertIfNegative() {
		TreeNode invertNode = getChild("invertIfNegative");
		if (invertNode != null) {
			String value = invertNode.getAttribute("val");
			if (!TextUtils.isEmpty(value)) {
				if ("true".equalsIgnoreCase(value)) {
					return 1;
				} else if ("false".equalsIgnoreCase(value)) {
					return 0;
				} else {
					return Integer.parseInt(value);
				}
			}
		}
		return -1;
	}

	/**
	 * Gives -1 when the attribute is missing or not an integer. This value also indexes the
	 * palette fallback colours.
	 */
	public int getOrder() {
		String value = getAttribute("order");
		if (value != null) {
			try {
				return Integer.parseInt(value);
			} catch (Exception e) {
			}
		}
		return -1;
	}


	public String getSeriesTitle() {
		TreeNode txNode = getChild("tx");
		if (txNode != null) {
			TextNode textNode = (TextNode) txNode;
			String val = textNode.getTextOne();
			if (val == null) {
				val = textNode.getTextTwo();
			}
			if (val == null) {
				val = textNode.getTextFallback();
			}
			return val;
		}
		return null;
	}

	/**
	 * Same parsing rule as getOrder: a missing or non-integer value gives -1.
	 */
	public int getSmooth() {
		String value = getAttribute("smooth");
		if (value != null) {
			try {
				return Integer.parseInt(value);
			} catch (Exception e) {
			}
		}
		return -1;
	}

	public String getMarkerSymbol() {
		TreeNode markerNode = getChild("marker");
		if (markerNode != null) {
			return ((MarkerNode) markerNode).getSymbol();
		}
		return null;
	}

	/**
	 * A numeric reference takes precedence over a string reference. Numeric points are keyed by
	 * their idx attribute, while string points are keyed by position. For example, three text
	 * points give {"0":"1","1":"2","2":"3"}.
	 */
	public HashMap<String, String> getXValues() {
		HashMap<String, String> pairs = new HashMap<String, String>();
		TreeNode xValNode = getChild("xVal");
		NumCache cacheNode = null;
		StrCache strCacheNode = null;
		if (xValNode != null) {
			TreeNode numRef = xValNode.getChild("numRef");
			if (numRef != null) {
				cacheNode = (NumCache) xValNode.getChild("numRef").getChild("numCache");
				if (cacheNode != null && cacheNode.children != null) {
					for (int i = 0; i < cacheNode.children.size(); i++) {
						String pos = cacheNode.getIndexAt(i);
						String val = cacheNode.getValueAt(i, false);
						if (pos != null) {
							pairs.put(pos, val);
						}
					}
				}
			} else if (xValNode.getChild("strRef") != null) {
				strCacheNode = (StrCache) xValNode.getChild("strRef").getChild("strCache");
				if (strCacheNode != null) {
					strCacheNode.readValues();
				}
				if (strCacheNode != null && strCacheNode.children != null) {
					// text x values are replaced by their 1-based positions
					for (int i = 0; i < strCacheNode.children.size(); i++) {
						String pos = i + "";
						String val = (i + 1) + "";
						pairs.put(pos, val);
					}
				}
			}
		}
		return pairs;
	}

	/**
	 * The xVal child must be a ValuesNode. Returns null when there is no xVal.
	 */
	public ArrayList<String> getXStrings() {
		TreeNode xValNode = getChild("xVal");
		if (xValNode != null) {
			return ((ValuesNode) xValNode).getStringValues();
		}
		return null;
	}

	public ArrayList<String> getYStrings() {
		TreeNode yValNode = getChild("yVal");
		if (yValNode != null) {
			return ((ValuesNode) yValNode).getStringValues();
		}
		return null;
	}


	/**
	 * A flag counts only when its string is exactly "1", so values such as "true" or "0" yield
	 * false, as does a missing dLbls. The five is-show methods below follow the same rule, each
	 * reading its own flag.
	 */
	public boolean isShowLegendKey() {
		boolean doShow = false;
		TreeNode labelsNode = getChild("dLbls");
		if (labelsNode != null) {
			String label = ((DataLabelsNode) labelsNode).flagLegendKey();
			if (label != null && label.equals("1")) {
				doShow = true;
			} else {
				doShow = false;
			}
		} else {
			doShow = false;
		}
		return doShow;
	}

	public boolean isShowCatName() {
		boolean doShow = false;
		TreeNode labelsNode = getChild("dLbls");
		if (labelsNode != null) {
			String label = ((DataLabelsNode) labelsNode).flagCatName();
			if (label != null && label.equals("1")) {
				doShow = true;
			} else {
				doShow = false;
			}
		} else {
			doShow = false;
		}
		return doShow;
	}

	public boolean isShowSerName() {
		boolean doShow = false;
		TreeNode labelsNode = getChild("dLbls");
		if (labelsNode != null) {
			String label = ((DataLabelsNode) labelsNode).flagSerName();
			if (label != null && label.equals("1")) {
				doShow = true;
			} else {
				doShow = false;
			}
		} else {
			doShow = false;
		}
		return doShow;
	}

	public boolean isShowPercent() {
		boolean doShow = false;
		TreeNode labelsNode = getChild("dLbls");
		if (labelsNode != null) {
			String label = ((DataLabelsNode) labelsNode).flagPercent();
			if (label != null && label.equals("1")) {
				doShow = true;
			} else {
				doShow = false;
			}
		} else {
			doShow = false;
		}
		return doShow;
	}

	public boolean isShowBubbleSize() {
		boolean doShow = false;
		TreeNode labelsNode = getChild("dLbls");
		if (labelsNode != null) {
			String label = ((DataLabelsNode) labelsNode).flagBubbleSize();
			if (label != null && label.equals("1")) {
				doShow = true;
			} else {
				doShow = false;
			}
		} else {
			doShow = false;
		}
		return doShow;
	}

	public boolean isShowValue() {
		boolean doShow = false;
		TreeNode labelsNode = getChild("dLbls");
		if (labelsNode != null) {
			String label = ((DataLabelsNode) labelsNode).flagValue();
			if (label != null && label.equals("1")) {
				doShow = true;
			} else {
				doShow = false;
			}
		} else {
			doShow = false;
		}
		return doShow;
	}

	/**
	 * Returns null when there is no marker. Without a marker spPr, the fill still falls back to
	 * the palette colour while the line stays null. An unparsable size leaves the MarkerOptions
	 * default in place.
	 */
	private MarkerOptions buildMarker(ParseContext ctx) {
		TreeNode markerNode = getChild("marker");
		if (markerNode == null) {
			return null;
		}
		MarkerOptions markerOptions = new MarkerOptions();
		TreeNode spPrNode = markerNode.getChild("spPr");
		markerOptions.fill = buildFillFor(ctx, spPrNode);
		markerOptions.line = buildLineFor(ctx, spPrNode);
		markerOptions.symbol = markerNode.getAttribute("symbol");
		try {
			String size = markerNode.getAttribute("size");
			if (size != null) {
				markerOptions.size = Integer.parseInt(size);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return markerOptions;
	}

	/**
	 * Scans every child and keeps only those named trendline. It returns null when the node has no
	 * children, and an empty list when none of them match.
	 */
	ArrayList<ChartOverlay> buildTrendlines(ParseContext ctx) {
		if (children == null) {
			return null;
		}
		ArrayList<ChartOverlay> result = new ArrayList<ChartOverlay>();
		for (int k = 0; k < children.size(); k++) {
			TreeNode trendlineNode = getChildAt(k);
			if( trendlineNode.name == null) {
				continue;
			}
			if (trendlineNode.name.equals("trendline") && trendlineNode != null) {
				ChartOverlay overlay = new ChartOverlay();
				String typeAttr = trendlineNode.getAttribute("trendlineType");
				overlay.type = ChartOverlay.parseType(typeAttr);
				TreeNode spPr = trendlineNode.getChild("spPr");
				overlay.fill = buildFillFor(ctx, spPr);
				overlay.lineStyle = buildLineFor(ctx, spPr);
				// The same variable holds each of the three attributes in turn.
				String orderValue;
				try {
					orderValue = trendlineNode.getAttribute("order");
					if (orderValue == null) {
						overlay.order = 0;
					} else {
						overlay.order = Integer.parseInt(orderValue);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				try {
					// A missing attribute makes Integer.parseInt(null) throw
					// NumberFormatException. That exception is caught, so dispRSqr and likewise
					// dispEq keep their defaults.
					orderValue = trendlineNode.getAttribute("dispRSqr");
					overlay.dispRSqr = Integer.parseInt(orderValue);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				try {
					orderValue = trendlineNode.getAttribute("dispEq");
					overlay.dispEq = Integer.parseInt(orderValue);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// The label's fill and line fall back to the series palette colour just like the
				// trendline's own. Its text comes from the tx child, which may be absent and then
				// gives null.
				TreeNode lblNode = trendlineNode.getChild("trendlineLbl");
				if (lblNode != null) {
					TreeNode trendSpPr = lblNode.getChild("spPr");
					Fill fill = buildFillFor(ctx, trendSpPr);
					LineStyle line = buildLineFor(ctx, trendSpPr);
					TreeNode layoutNode = lblNode.getChild("layout");
					ChartLayout layout = null;
					if (layoutNode != null) {
						layout = ChartValueParser.toLayout((ManualLayout) layoutNode.getChild("manualLayout"));
					}
					overlay.setLabel(getSeriesName(lblNode.getChild("tx")), fill, line, layout);
				}
				result.add(overlay);
			}
		}
		return result;
	}

	/**
	 * Returns null when the label node, txPr, a TextBody child of txPr, or run properties is
	 * missing. Otherwise it returns a style with whatever colour, typeface and size are present.
	 */
	TextStyle buildTextStyle(ParseContext ctx, TreeNode lblNode) {
		TextStyle result = null;
		if (lblNode == null) {
			return result;
		}
		TreeNode txPr = lblNode.getChild("txPr");
		if (txPr == null) {
			return result;
		}
		TextBody textBody = null;
		if (txPr != null && txPr.children != null) {
			for (int k = 0; k < txPr.children.size(); k++) {
				TreeNode current = txPr.children.get(k);
				if (current instanceof TextBody) {
					textBody = (TextBody) current;
					break;
				}
			}
		}
		if (textBody == null) {
			return result;
		}
		CharacterProperties d = textBody.getRunProperties();
		TextStyle style = new TextStyle();
		if (d != null) {
			String face = d.getTypeface();
			// Color.parseColor throws IllegalArgumentException on a string it does not recognise,
			// so the resolved colour must be in a form it accepts.
			String color = ColorConverter.resolveColorNode(textBody.getRunProperties().getColorNode(), ctx.getColorMap(), null, ctx.getTheme());
			if (color != null) {
				style.color = Color.parseColor(color);
			}
			if (face != null) {
				style.typeface = FontMapper.toTypeface(face);
			}
			// the size (hundredths of a point) in pixels of a point, as the axes draw theirs
			String size = d.getAttribute("sz");
			// Only plain digit strings are accepted, so "1200" gives 12.0, while "12.5" or "-100"
			// leave the size unset.
			if (size != null && size.matches("\\d+")) {
				style.fontSize = Integer.parseInt(size) / 100f;
			}
			result = style;
		}
		return result;
	}

	/**
	 * Returns null if any step of the spPr, solidFill, schemeClr chain is missing.
	 */
	private TreeNode getSchemeColorNode(TreeNode catNode) {
		if (catNode != null && catNode.getChild("spPr") != null && catNode.getChild("spPr").getChild("solidFill") != null) {
			return catNode.getChild("spPr").getChild("solidFill").getChild("schemeClr");
		}
		return null;
	}

	/**
	 * An empty value or "auto" gives black. A bare hex value gets a leading '#', so "FF0000"
	 * becomes "#FF0000". Any parse failure also gives black.
	 */
	private int parseColor(String color) {
		if (TextUtils.isEmpty(color) || color.equalsIgnoreCase("auto")) {
			return Color.BLACK;
		}
		try {
			String fullHex = "#";
			if (color.charAt(0) == '#') {
				fullHex = color;
			} else {
				fullHex += color;
			}
			return Color.parseColor(fullHex);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return Color.BLACK;
	}

	/**
	 * Computed values replace the pairs only when there are no cached pairs, or when the counts
	 * match. They are written under the sequential keys "0" to "n-1". For example, 3 cached values
	 * and 3 computed ones are overwritten, while 4 computed ones leave the cache in place.
	 */
	private void fillFromFormula(AndroidHost pHost, TreeNode refNode, HashMap<String, String> pairs) {
		if (pHost != null) {
			TreeNode formulaNode = refNode.getChild("f");
			if (formulaNode != null) {
				String formula = formulaNode.getContent();
				if (!TextUtils.isEmpty(formula)) {
					double[] computedValues = pHost.evaluateFormula(formula);
					if (computedValues != null) {
						if (pairs.isEmpty()) {
							for (int i = 0; i < computedValues.length; i++) {
								pairs.put(String.valueOf(i), String.valueOf(computedValues[i]));
							}
						} else if (pairs.size() == computedValues.length) {
							for (int i = 0; i < computedValues.length; i++) {
								pairs.put(String.valueOf(i), String.valueOf(computedValues[i]));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * A numeric reference is preferred over a string reference. Only the numeric path records a
	 * format code, and it passes true to getValueAt where the value readers pass false. The map is
	 * empty when there is no cat child.
	 */
	public HashMap<String, String> readCategories(ChartData data) {
		HashMap<String, String> pairs = new HashMap<String, String>();
		TreeNode catNode = getChild("cat");
		if (catNode == null) {
			return pairs;
		}
		TreeNode ref = catNode.getChild("numRef");
		TreeNode strRef = catNode.getChild("strRef");
		boolean doCategories = true;
		NumCache cacheNode = null;
		TreeNode cacheNodeStr = null;
		if (ref != null) {
			cacheNode = (NumCache) ref.getChild("numCache");
			if (cacheNode != null && cacheNode.children != null) {
				data.categoryFormatCode = cacheNode.getFormatCode();
				for (int s = 0; s < cacheNode.children.size(); s++) {
					String pos = cacheNode.getIndexAt(s);
					String val = cacheNode.getValueAt(s, doCategories);
					if (pos != null) {
						pairs.put(pos, val);
					}
				}
			}
		} else if (strRef != null) {
			cacheNodeStr = strRef.getChild("strCache");
			if (cacheNodeStr != null && cacheNodeStr.children != null) {
				for (int s = 0; s < cacheNodeStr.children.size(); s++) {
					TreeNode ptNode = cacheNodeStr.getChildAt(s);
					if (ptNode != null) {
						// Each strCache child is cast to StringPoint and keyed by its own idx
						// attribute. A child without idx is skipped.
						StringPoint stringPoint = (StringPoint) ptNode;
						String pos = ptNode.getAttribute("idx");
						String val = stringPoint.getText();
						if (pos != null) {
							pairs.put(pos, val);
						}
					}
				}
			}
		}
		return pairs;
	}

	/**
	 * Markers and trendlines with no fill of their own get the same palette colour as their
	 * series, because the fallback is keyed by the series order.
	 */
	Fill buildFillFor(ParseContext ctx, TreeNode spPr) {
		Fill fill = null;
		if (spPr != null) {
			fill = ctx.createFill(((ShapeProperties) spPr).getFillNode(), ctx.getTheme(), null, ctx.getColorMap());
		}
		if (fill == null) {
			fill = new SolidFill(ChartPalette.getColor(getOrder()));
		}
		return fill;
	}

	/**
	 * Builds one point per y value, each starting from the series fill, line and explosion.
	 * Per-point overrides come from a child whose name is the decimal index j. In the series with
	 * index 1, points without such a child get a palette colour cycled by position, so for example
	 * point 7 with 6 colours gets colour 1.
	 */
	private DataPoint[] buildPoints(ChartData data, ParseContext ctx, int count, Fill defFill, LineStyle defLine, int seriesIndex, float explosion) {
		DataPoint points[] = new DataPoint[count];
		for (int j = 0; j < points.length; j++) {
			DataPoint point = data.new DataPoint();
			points[j] = point;
			point.fill = defFill;
			point.line = defLine;
			point.explosion = explosion;
			TreeNode currentCh = getChild(String.valueOf(j));
			if (currentCh != null) {
				// Must run before the value check below, which reads the point's invertIfNegative.
				applyInvertIfNegative(point, currentCh);
				point.index = currentCh.getAttribute("idx");
				TreeNode spPr = currentCh.getChild("spPr");
				if (spPr != null) {
					ShapeProperties properties = (ShapeProperties) spPr;
					Fill fill = ctx.createFill(properties.getFillNode(), ctx.getTheme(), null, ctx.getColorMap());
					if (fill != null) {
						// Picture options and effects are applied to the point's own new fill
						// before it replaces the shared series fill.
						applyPictureOptions(currentCh, fill);
						applyEffects(fill, spPr, ctx);
						point.fill = fill;
					}
					LineStyle line = ctx.createLine(properties.getLineNode(), ctx.getTheme(), null, ctx.getColorMap());
					if (line != null) {
						point.line = line;
					}
				}
				HashMap<String, String> pairs = data.getValues();
				if (pairs != null && pairs.get("" + j) != null) {
					// The lookup uses the sequential key j, and Float.parseFloat throws on a value
					// that is not numeric.
					float value = Float.parseFloat(pairs.get("" + j));
					// With invertIfNegative at 1, a negative value gets a white fill and a black
					// outline, on the point's own copy of its line (a new one when it has none), so
					// the LineStyle shared by the points that kept defLine stays as it is.
					if (point.invertIfNegative == 1) {
						if (value < 0) {
							point.fill = new SolidFill(Color.WHITE);
							point.line = point.line == null ? new LineStyle() : point.line.clone();
							if (point.line.fill == null) {
								point.line.fill = new SolidFill();
							}
							point.line.fill.color = Color.BLACK;
							point.line.fill.noFill = false;
						}
					}
				}
				// A per-point explosion overrides the series value, and an unparsable one leaves
				// the series value in place.
				TreeNode explosionNode = currentCh.getChild("explosion");
				if (explosionNode != null) {
					String val = explosionNode.getAttribute("val");
					if (val != null) {
						try {
							point.explosion = Integer.parseInt(val) / 100f;
						} catch (Exception exc) {
							exc.printStackTrace();
						}
					}
				}
			} else {
				if (seriesIndex == 1) {
					point.fill = defaultFill(j);
				}
			}
		}
		return points;
	}

	/**
	 * A missing or non-integer val leaves the point's existing invertIfNegative unchanged.
	 */
	private void applyInvertIfNegative(DataPoint point, TreeNode currentCh) {
		TreeNode invertIfNegative = currentCh.getChild("invertIfNegative");
		if (invertIfNegative != null) {
			String val = invertIfNegative.getAttribute("val");
			if (val != null) {
				try {
					point.invertIfNegative = Integer.parseInt(val);
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds a template point from the child named by count, which is one past the last value
	 * index. Unlike buildPoints, it applies no effects or inversion, and its explosion comes only
	 * from that child, not from the series.
	 */
	private DataPoint buildPoint(ChartData data, ParseContext ctx, int count, Fill defFill, LineStyle defLine, int seriesIndex) {
		DataPoint point = data.new DataPoint();
		point.fill = defFill;
		point.line = defLine;
		TreeNode currentCh = getChild(String.valueOf(count));
		if (currentCh != null) {
			point.index = currentCh.getAttribute("idx");
			TreeNode spPr = currentCh.getChild("spPr");
			if (spPr != null) {
				ShapeProperties properties = (ShapeProperties) spPr;
				Fill fill = ctx.createFill(properties.getFillNode(), ctx.getTheme(), null, ctx.getColorMap());
				if (fill != null) {
					applyPictureOptions(currentCh, fill);
					point.fill = fill;
				}
				LineStyle line = ctx.createLine(properties.getLineNode(), ctx.getTheme(), null, ctx.getColorMap());
				if (line != null) {
					point.line = line;
				}
			}
			TreeNode explosionNode = currentCh.getChild("explosion");
			if (explosionNode != null) {
				String val = explosionNode.getAttribute("val");
				if (val != null) {
					try {
						point.explosion = Integer.parseInt(val) / 100f;
					} catch (Exception exc) {
						exc.printStackTrace();
					}
				}
			}
		}
		return point;
	}

	/**
	 * Reads the series in a fixed order: labels, title, data arrays, styles and then points.
	 * readYValues must come before both point builders, which size and check points against
	 * data.getValues().
	 */
	public ChartData buildSeries(ParseContext ctx, int seriesIndex) {
		ChartData data = new ChartData();
		data.setDataLabels(buildDataLabels(ctx));
		data.setTitle(getSeriesTitle());
		data.setCategories(readCategories(data));
		data.setXValues(getXValues());
		data.setValues(readYValues(data, ctx.getHost()));
		data.setBubbleSizes(getBubbleSizes());
		data.setOrder(getOrder());
		data.setSmooth(getSmooth());
		data.setTrendlines(buildTrendlines(ctx));
		data.setMarker(buildMarker(ctx));
		data.setShape(getShape());
		Fill defFill = buildFill(ctx);
		// Passing null makes applyPictureOptions use only the series-level pictureOptions.
		applyPictureOptions(null, defFill);
		LineStyle defLine = buildLine(ctx);
		float explosion = getExplosion();
		DataPoint[] points = buildPoints(data, ctx, data.getValues().size(), defFill, defLine, seriesIndex, explosion);
		data.setPoints(points);
		// Set after the points are built, and not read by them, since each point takes inversion
		// from its own child.
		data.setInvertIfNegative(getInvertIfNegative());
		data.setDefaultPoint(buildPoint(data, ctx, data.getValues().size(), defFill, defLine, seriesIndex));
		data.setMarkerType(ChartValueParser.parseMarkerType(getMarkerSymbol()));
		return data;
	}

	/**
	 * Only solid fills receive effects, and the effect list is read with the fill's current alpha.
	 */
	void applyEffects(Fill fill, TreeNode spPr, ParseContext ctx) {
		if (!(fill instanceof SolidFill)) {
			return;
		}
		TreeNode effectsNode = spPr.getChild("effectLst");
		if (effectsNode == null) {
			return;
		}
		fill.setEffectLst(EffectsReader.read(effectsNode, fill.getAlpha(), ctx));
	}

	/**
	 * Divides by 9525 EMUs per pixel at 96 dpi, so "19050" gives 2.0. A missing or unparsable
	 * value gives defWidth.
	 */
	private float parseEmu(String width, float defWidth) {
		if (width != null) {
			try {
				float one = Float.parseFloat(width);
				return one / 9525;
			} catch (Exception exc) {
			}
		}
		return defWidth;
	}

	/**
	 * Only picture fills are changed, and per-point pictureOptions take precedence over the series
	 * ones. With stackScale and a positive stack unit, the picture is clamped and scaled by that
	 * unit. With stack, the picture gets an empty crop rectangle.
	 */
	void applyPictureOptions(TreeNode dPt, Fill fill) {
		if (!(fill instanceof BlipFill)) {
			return;
		}
		TreeNode optionsNode = null;
		if (dPt != null) {
			optionsNode = dPt.getChild("pictureOptions");
		}
		if (optionsNode == null) {
			optionsNode = getChild("pictureOptions");
		}
		if (optionsNode != null) {
			String format = "";
			TreeNode formatNode = optionsNode.getChild("pictureFormat");
			if (formatNode != null) {
				format = formatNode.getAttribute("val");
			}
			float stackW = 0;
			TreeNode unitNode = optionsNode.getChild("pictureStackUnit");
			if (unitNode != null) {
				String value = unitNode.getAttribute("val");
				if (value != null) {
					try {
						stackW = Float.parseFloat(value);
					} catch (Exception exc) {
					}
				}
			}
			// getAttribute can return null for a pictureFormat node without val, and this check
			// skips that case.
			if (format != null) {
				if (format.equalsIgnoreCase("stackScale") && stackW > 0) {
					TileInfo scaled = new TileInfo();
					scaled.tileModeX = scaled.tileModeY = Shader.TileMode.CLAMP;
					scaled.scaleX = stackW;
					scaled.scaleY = stackW;
					((BlipFill) fill).tileInfo = scaled;
				} else if (format.equalsIgnoreCase("stack")) {
					((BlipFill) fill).cropRect = new RectF();
				}
			}
		}
	}

	/**
	 * The series text style is set before applyDataLabelPoints because each per-label style copies
	 * it.
	 */
	public LabelPosition buildDataLabels(ParseContext ctx) {
		LabelPosition labels = new LabelPosition();
		labels.showSeriesName = isShowSerName();
		labels.showValue = isShowValue();
		labels.showCategoryName = isShowCatName();
		labels.showBubbleSize = isShowBubbleSize();
		labels.showPercent = isShowPercent();
		labels.showLegendKey = isShowLegendKey();
		labels.position = ChartValueParser.parseLabelPosition(getDataLabelText());
		labels.textStyle = buildTextStyle(ctx, getChild("dLbls"));
		applyDataLabelPoints(labels, ctx);
		return labels;
	}

	/**
	 * The label array is sized to every child of dLbls, not only the per-point labels. seqIdx is
	 * each child's position among all of them, and applyDataLabel skips any child without an idx.
	 */
	void applyDataLabelPoints(LabelPosition labels, ParseContext ctx) {
		TreeNode dLbls = getChild("dLbls");
		if (dLbls != null) {
			if (dLbls.children != null && dLbls.children.size() > 0) {
				labels.initLabels(dLbls.children.size());
				for (int i = 0; i < dLbls.children.size(); i++) {
					applyDataLabel(dLbls.getChildAt(i), labels, i, ctx);
				}
			}
		}
	}

	/**
	 * An idx that does not parse is still added as -1. A label without tx gets empty content and a
	 * style built from its own txPr. A label counts as deleted only when delete is "1", and as
	 * visible only when showVal is present and not "0".
	 */
	public void applyDataLabel(TreeNode dlbl, LabelPosition labels, int seqIdx, ParseContext ctx) {
		if (dlbl == null) {
			return;
		}
		String idxAttr = dlbl.getAttribute("idx");
		if (idxAttr == null) {
			return;
		}
		int idx = -1;
		try {
			idx = Integer.parseInt(idxAttr);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		String content = "";
		TextStyle textStyle = null;
		TreeNode txNode = dlbl.getChild("tx");
		if (txNode != null) {
			TextNode textNode = (TextNode) txNode;
			content = textNode.getTextOne();
			if (content == null) {
				content = textNode.getTextTwo();
			}
			if (content == null) {
				content = textNode.getTextFallback();
			}
			RunProperties runProps = null;
			TreeNode textPropsNode = textNode.getTextProps();
			// Run properties inside the text props take precedence over the text node's first run
			// properties.
			if (textPropsNode != null && textPropsNode.getChild("rPr") != null) {
				runProps = (RunProperties) textPropsNode.getChild("rPr");
			} else {
				runProps = (RunProperties) textNode.getRunProps();
			}
			if (runProps != null) {
				textStyle = new TextStyle();
				textStyle.copyFrom(labels.textStyle);
				if (runProps.getTypeface() != null) {
					textStyle.typeface = FontMapper.toTypeface(runProps.getTypeface());
				} else {
					if (labels.textStyle != null) {
						textStyle.typeface = labels.textStyle.typeface;
					}
				}
				TreeNode colorNode = runProps.getColorNode();
				// When the chosen run has no colour, the colour of the first run properties is
				// used, and a label with neither keeps the copied series colour.
				if (colorNode == null) {
					RunProperties firstRunProps = (RunProperties) textNode.getRunProps();
					if (firstRunProps != null) {
						colorNode = firstRunProps.getColorNode();
					}
				}
				String color = ColorConverter.resolveColorNode(colorNode, ctx.getColorMap(), null, ctx.getTheme());
				if (color != null) {
					textStyle.color = Color.parseColor(color);
				}
			}
		} else {
			textStyle = buildTextStyle(ctx, dlbl);
		}
		TreeNode layoutNode = dlbl.getChild("layout");
		ChartLayout layout = null;
		if (layoutNode != null) {
			layout = ChartValueParser.toLayout((ManualLayout) layoutNode.getChild("manualLayout"));
		}
		String isDeleted = dlbl.getAttribute("delete");
		boolean deleted = isDeleted != null && isDeleted.equalsIgnoreCase("1");
		String visible = dlbl.getAttribute("showVal");
		boolean isVisible = visible != null && !"0".equals(visible);
		String pos = dlbl.getAttribute("dLblPos");
		labels.addLabel(seqIdx, idx, content, isVisible, layout, deleted, textStyle, ChartValueParser.parseLabelPosition(pos));
	}
}
