/*
 * Loads every preset geometry from the bundled definitions resource on the first request and
 * caches the map for all later lookups. Each top-level element becomes a BaseGeometry. Its avLst
 * and gdLst become GuideLists, its pathLst becomes ShapePathLists of typed command nodes, and its
 * rect is copied as attributes. Other parts are dropped.
 */
package office.core.tree.geometry;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.office.model.geom.DefaultGuide;
import app.ooxml.names.TreeNode;

/**
 * The DrawingML preset geometries, read once from presetShapeDefinitions.xml (shipped inside
 * org.apache.poi:poi) into BaseGeometry trees whose path commands are MoveTo, LineTo, ArcTo,
 * QuadBezier and CubicBezier nodes.
 */
public class GeometryFactory {
	private static final String DEFINITIONS = "/org/apache/poi/sl/draw/geom/presetShapeDefinitions.xml";
	/**
	 * Stays null until the first create. Because create is synchronized, load runs only once and
	 * every caller shares the one map.
	 */
	private static Map<String, BaseGeometry> presets;

	/** The preset named prst (e.g. "roundRect"), or null for an unknown name. */
	public static synchronized BaseGeometry create(String prst) {
		if (presets == null) {
			presets = load();
		}
		return presets.get(prst);
	}

	private static Map<String, BaseGeometry> load() {
		Map<String, BaseGeometry> map = new HashMap<String, BaseGeometry>();
		try (InputStream in = GeometryFactory.class.getResourceAsStream(DEFINITIONS)) {
			// A missing resource yields an empty map that stays cached, so every later lookup
			// returns null.
			if (in == null) {
				return map;
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
			for (Element def : elements(root)) {
				BaseGeometry geo = new BaseGeometry();
				// The element's local name, such as roundRect, is the key that create looks up.
				geo.name = def.getLocalName();
				for (Element part : elements(def)) {
					String name = part.getLocalName();
					if (name.equals("avLst") || name.equals("gdLst")) {
						GuideList list = new GuideList();
						list.name = name;
						for (Element gd : elements(part)) {
							DefaultGuide guide = new DefaultGuide();
							guide.name = "gd";
							guide.putAttribute("name", gd.getAttribute("name"));
							guide.putAttribute("fmla", gd.getAttribute("fmla"));
							list.addChild(guide);
						}
						geo.putChild(name, list);
					} else if (name.equals("pathLst")) {
						TreeNode paths = new TreeNode();
						paths.name = name;
						for (Element p : elements(part)) {
							paths.addChild(path(p));
						}
						geo.putChild(name, paths);
					} else if (name.equals("rect")) {
						TreeNode rect = new TreeNode();
						rect.name = name;
						copyAttributes(part, rect);
						geo.putChild(name, rect);
					}
				}
				map.put(geo.name, geo);
			}
		} catch (Exception e) {
			// Any parse failure also leaves an empty map rather than a partial one, and the load
			// is not retried.
			map.clear();
		}
		return map;
	}

	private static ShapePathList path(Element p) {
		ShapePathList path = new ShapePathList();
		path.name = "path";
		copyAttributes(p, path);
		for (Element cmd : elements(p)) {
			String name = cmd.getLocalName();
			TreeNode node;
			switch (name) {
				case "moveTo": node = new MoveTo(); break;
				case "lnTo": node = new LineTo(); break;
				case "arcTo": node = new ArcTo(); break;
				case "quadBezTo": node = new QuadBezier(); break;
				case "cubicBezTo": node = new CubicBezier(); break;
				// Commands without a class here, such as close, become plain nodes that keep their
				// name and attributes.
				default: node = new TreeNode(); break;
			}
			node.name = name;
			copyAttributes(cmd, node);
			int i = 0;
			for (Element pt : elements(cmd)) {
				i++;
				// moveTo and lnTo have one pt, stored as x and y. Other commands number their
				// points, so quadBezTo's two pts become x1, y1, x2, y2, and cubicBezTo's three add
				// x3, y3.
				String suffix = name.equals("moveTo") || name.equals("lnTo") ? "" : String.valueOf(i);
				node.putAttribute("x" + suffix, pt.getAttribute("x"));
				node.putAttribute("y" + suffix, pt.getAttribute("y"));
			}
			path.addChild(node);
		}
		return path;
	}

	private static void copyAttributes(Element from, TreeNode to) {
		for (int i = 0; i < from.getAttributes().getLength(); i++) {
			Node a = from.getAttributes().item(i);
			to.putAttribute(a.getNodeName(), a.getNodeValue());
		}
	}

	/**
	 * Keeps only element children, skipping the whitespace text and comments between tags.
	 */
	private static java.util.List<Element> elements(Element parent) {
		java.util.List<Element> list = new java.util.ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element) {
				list.add((Element) nodes.item(i));
			}
		}
		return list;
	}
}
