/*
 * Loads a PPTX package from a zip file and parses its XML parts into TreeNode models that are
 * stored in a PartManager, then builds one slide at a time. load must run first: openPackage fills
 * the entry map, createXmlParser makes the shared parser, and parseAllParts reads root relations,
 * presentation relations, presentation, theme, table styles and the slide and notes masters in
 * that order. generateSlide then maps an index to a relationship id, and parseSlide reads that
 * slide's relations, VML images, layout and slide XML. The public fields currentSlide, layoutPart,
 * currentSlideRels, diagramPart, themeRels and backgroundPart are set while a part is parsed and
 * cleared afterwards. extractImage resolves relationship ids against the first of these fields
 * that is non-null, so together they act as the current scope for image lookups.
 */
package pptx.render.slide;

import app.office.archive.entry.PptxZipEntry;
import app.office.archive.zip.file.PptxZipFile;
import app.document.util.AndroidHost;
import app.document.util.DocError;
import app.document.util.DocException;
import app.ooxml.names.OoxmlConstants;
import app.ooxml.names.TreeNode;
import app.chart.series.ChartModel;
import app.office.model.diagram.DiagramBuilder;
import app.office.model.diagram.DiagramPart;
import app.office.model.diagram.DiagramRelations;
import office.core.tree.geometry.BaseGeometry;
import app.office.model.geom.DefaultGuide;
import office.core.tree.geometry.ShapePathList;
import app.office.model.shape.GroupShape;
import app.chart.parse.DocumentHandler;
import app.chart.parse.ThemeRootHandler;
import app.office.parse.chart.ChartPartHandler;
import app.office.parse.diagram.DiagramColorHandler;
import app.office.parse.diagram.DiagramDataHandler;
import app.office.parse.diagram.DiagramDrawingHandler;
import app.office.parse.diagram.DrawingIndexHandler;
import app.office.pptx.context.PptxContext;
import app.office.pptx.part.BackgroundPart;
import app.office.pptx.part.PartManager;
import app.office.pptx.part.PresentationInfo;
import app.office.pptx.part.PresentationPart;
import app.office.pptx.part.PresentationRelations;
import app.office.pptx.part.SlideRels;
import app.office.pptx.part.VmlDrawingParser;
import app.office.pptx.part.info.SlideInfo;
import app.office.pptx.part.master.SlideRelationMap;
import app.office.pptx.part.notes.NotesPartRelations;
import app.office.pptx.part.rel.NotesRelation;
import app.office.pptx.part.rel.SlideRelation;
import app.office.pptx.part.rel.SlideRelationItem;
import app.office.pptx.part.slide.SlideLayoutPart;
import app.office.pptx.part.slide.SlidePart;
import app.office.pptx.preset.PresetShapeParser;
import app.office.pptx.render.RenderContext;
import app.office.pptx.render.SlideRenderer;
import app.office.pptx.view.SlideResult;
import app.office.progress.callback.ProgressListener;
import com.tencent.mtt.external.reader.utils.FileUtils2;
import app.office.xml.XmlException;
import app.office.xml.parse.XmlParser;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PptxSlideLoader {

    /**
     * Opened by openPackage and closed by closeResources; getEntryCount and getEntryIndex read it
     * directly, so they need a successful load first.
     */
    private PptxZipFile zipFile = null;
    /**
     * Entry name to zip entry, keyed by names without a leading slash; openPart, releaseEntry,
     * isEntryValid and renderSlidePart all look parts up here, and it stays empty when the zip
     * load result is not 8.
     */
    private HashMap<String, PptxZipEntry> entryMap = null;
    /**
     * One parser that most parts share: each use sets a handler, parses a stream, then calls
     * finish with the same handler before reading the handler's result, so the uses run one after
     * another and never nest.
     */
    private XmlParser xmlParser = null;

    /**
     * Folder that extracted images, generated source files and rendered slides are written to; set
     * through setWorkDir.
     */
    private String workDir = "";


    /**
     * Built by parseAllParts with this loader as its argument; holds the parsed presentation,
     * theme, table styles, masters, layouts and the cache from image part paths to extracted
     * files.
     */
    public PartManager partManager = null;

    private AndroidHost hostContext;
    public int scale = 1;
    /**
     * The slide that parseSlide is building; parseChartPart reads it to resolve chart ids, and it
     * is the last fallback scope in extractImage. generateSlide resets it to null.
     */
    public SlidePart currentSlide = null;
    /**
     * Set by parseSlideLayoutPart while a layout parses, so images in the layout resolve through
     * the layout's relations; parseSlide resets it right after.
     */
    public SlideLayoutPart layoutPart = null;
    /**
     * Set by loadSlideMasterPart while a master parses, so master images resolve through the
     * master's relationships.
     */
    public SlideRelationMap currentSlideRels = null;
    /**
     * Relations of a diagram part, set while a diagram data or drawing part parses and reset to
     * null on every exit from those methods.
     */
    public DiagramRelations diagramPart = null;
    /**
     * Relations of the theme being parsed; extractImage consults it only when backgroundPart,
     * diagramPart, currentSlideRels and layoutPart are all null.
     */
    public PresentationPart themeRels = null;
    /**
     * Relations of the chart being parsed; extractImage checks it before every other scope field.
     */
    public BackgroundPart backgroundPart = null;
    public int pageIndex = 1;
    /**
     * Switched by setClearCache and read by isClearCache and clearNodeList.
     */
    private boolean clearCache = false;
    /**
     * Passed to every handler this loader creates; it stays null until setParseContext is called,
     * and generateSlide returns null as long as it is null.
     */
    private PptxContext parseContext = null;

    public DocError errorCode = DocError.ERROR_UNKNOWN;
    public boolean ready = false;

    /**
     * Paths of the ".org" copies that renderSlidePart has extracted; the value is always true, and
     * releaseCheckedPaths deletes every file named by a key.
     */
    HashMap<String, Boolean> checkedPaths = new HashMap<String, Boolean>();

    public static String jsLibraryZip = "pptxJsLibrarys.zip";
    public static String jsLibraryDir = "pptxJsLibrarys";
    public static boolean loaded = false;

    /**
     * The host supplies the asset manager for the default table styles and is handed to every
     * SlidePart this loader creates.
     */
    public PptxSlideLoader(AndroidHost hostContext) {
        this.hostContext = hostContext;
    }

    /**
     * Writes a Java source file named PresetShapeHelper.java into workDir that rebuilds each
     * preset geometry from the result of the preset shape handler. The generated getGeomByType
     * method is a chain of case-insensitive name tests. Each branch emits calls for adjust values,
     * guides, the text rectangle and the path commands. Any exception is printed and swallowed.
     */
    private void exportPresetShapesBasic() {
        try {
            String cmdPath = "file://" + workDir + "/" + "presetShapeDefinitions.xml";

            DocumentHandler presetShapeParser = new PresetShapeParser(parseContext);
            xmlParser.setHandler(presetShapeParser);
            xmlParser.finish(presetShapeParser);
            TreeNode geomRoot = presetShapeParser.getResult();

            // A file is written only when the handler's result has child geometries.
            if (geomRoot != null && geomRoot.children != null) {
                String logstr = "autoCreatePresetShapeFile node size:" + geomRoot.children.size();
                File file = new File(workDir, "PresetShapeHelper.java");
                FileWriter fWriter = new FileWriter(file, false);
                fWriter.write("package com.PPTXReader.Model.Geom; \n");
                fWriter.write(" \n");
                fWriter.write("//Note:\n");
                fWriter.write("//This File is auto generated. Please do not modify it.\n");
                fWriter.write("//Author:jdoe \n");
                fWriter.write("//End Note. \n");
                fWriter.write("\n");
                fWriter.write("public class PresetShapeHelper \n");
                fWriter.write("{\n");
                fWriter.write("\tpublic static BaseGeomNode getGeomByType(String sType)\n");
                fWriter.write("\t{\n");

                // Null children are skipped, and every other child is cast to BaseGeometry, so the
                // handler must return only geometry nodes here.
                Iterator<TreeNode> it = geomRoot.children.iterator();
                boolean isFirstGeom = true;
                while (it.hasNext()) {
                    TreeNode node = it.next();
                    if (node == null)
                        continue;
                    BaseGeometry geomNode = (BaseGeometry) node;
                    logstr = "autoCreatePresetShapeFile Geom:" + geomNode.name;

                    String codeLine = "";

                    // The first geometry opens the if chain and each later one adds an else-if.
                    // For geometries "rect" then "ellipse" the output is
                    // if(sType.equalsIgnoreCase("rect")) followed by else
                    // if(sType.equalsIgnoreCase("ellipse")), and a type that matches nothing
                    // reaches the generated return null.
                    if (isFirstGeom) {
                        codeLine = "\t\tif(sType.equalsIgnoreCase(\"" + geomNode.name + "\"))\n";
                        isFirstGeom = false;
                    } else {
                        codeLine = "\t\telse if(sType.equalsIgnoreCase(\"" + geomNode.name + "\"))\n";
                    }
                    fWriter.write(codeLine);
                    fWriter.write("\t\t{\n");
                    fWriter.write("\t\t\tBaseGeomNode node = new BaseGeomNode();\n");

                    // Adjust values become addAv calls; a guide that lacks either name or fmla is
                    // left out, not written with a null.
                    TreeNode defs = geomNode.getAvList();
                    if (defs != null && defs.children != null) {
                        for (TreeNode defNode : defs.children) {
                            if (defNode == null)
                                continue;
                            DefaultGuide def = (DefaultGuide) defNode;
                            String name = def.getAttribute("name");
                            String fmla = def.getAttribute("fmla");
                            if (name != null && fmla != null) {
                                codeLine = "\t\t\tnode.addAv(\"" + name + "\",\"" + fmla + "\");\n";
                                fWriter.write(codeLine);
                            }
                        }
                    }

                    // Shape guides become addGd calls under the same rule: both name and fmla must
                    // be present.
                    defs = geomNode.getGdList();
                    if (defs != null && defs.children != null) {
                        for (TreeNode defNode : defs.children) {
                            if (defNode == null)
                                continue;
                            DefaultGuide def = (DefaultGuide) defNode;
                            String name = def.getAttribute("name");
                            String fmla = def.getAttribute("fmla");
                            if (name != null && fmla != null) {
                                codeLine = "\t\t\tnode.addGd(\"" + name + "\",\"" + fmla + "\");\n";
                                fWriter.write(codeLine);
                            }
                        }
                    }

                    // The attributes are read as l, t, b, r but written in the order l, t, r, b;
                    // all four must be present, or no addRect call is written.
                    defs = geomNode.getRect();
                    if (defs != null) {
                        String l = defs.getAttribute("l");
                        String t = defs.getAttribute("t");
                        String b = defs.getAttribute("b");
                        String r = defs.getAttribute("r");

                        if (l != null && t != null && b != null && r != null) {
                            codeLine = "\t\t\tnode.addRect(\"" + l + "\",\"" + t + "\",\"" + r + "\",\"" + b + "\");\n";
                            fWriter.write(codeLine);
                        }
                    }

                    // Each path is wrapped in its own if(true) block so that the generated local
                    // variable path can be declared again for the next path; two declarations in
                    // one scope would not compile.
                    defs = geomNode.getPathList();
                    if (defs != null && defs.children != null) {
                        for (TreeNode defNode : defs.children) {
                            if (defNode == null)
                                continue;

                            ShapePathList pathList = (ShapePathList) defNode;

                            String w = pathList.getAttribute("w");
                            String h = pathList.getAttribute("h");
                            String fill = pathList.getAttribute("fill");
                            String stroke = pathList.getAttribute("stroke");
                            // Absent attributes become the Java null literal and present ones
                            // become quoted strings, so w="21600" is written as "21600" and a
                            // missing fill is written as null.
                            w = w == null ? "null" : "\"" + w + "\"";
                            h = h == null ? "null" : "\"" + h + "\"";
                            fill = fill == null ? "null" : "\"" + fill + "\"";
                            stroke = stroke == null ? "null" : "\"" + stroke + "\"";

                            fWriter.write("\t\t\tif(true)\n");
                            fWriter.write("\t\t\t{\n");

                            codeLine = "\t\t\t\tPathNode path = node.addPathReturn(" + w + "," + h + "," + fill
                                    + "," + stroke + ");\n";
                            fWriter.write(codeLine);

                            // Only close, lnTo, moveTo, arcTo, cubicBezTo and quadBezTo produce
                            // output; other command names, unnamed nodes and commands that lack
                            // any needed coordinate are skipped silently.
                            if (pathList.children != null) {
                                for (TreeNode cmdNode : pathList.children) {
                                    if (cmdNode == null)
                                        continue;
                                    if (cmdNode.name == null)
                                        continue;
                                    String cmdName = cmdNode.name;
                                    if (cmdName.equalsIgnoreCase("close")) {
                                        codeLine = "\t\t\t\tpath.addClose();\n";
                                        fWriter.write(codeLine);
                                        continue;
                                    }
                                    // lnTo and moveTo take x and y from the command's first child
                                    // point, not from the command itself.
                                    if (cmdName.equalsIgnoreCase("lnTo")) {
                                        TreeNode pt = cmdNode.getChildAt(0);
                                        if (pt != null) {
                                            String x = pt.getAttribute("x");
                                            String y = pt.getAttribute("y");

                                            if (x != null && y != null) {
                                                codeLine = "\t\t\t\tpath.addLnTo(\"" + x + "\",\"" + y + "\");\n";
                                                fWriter.write(codeLine);
                                                continue;
                                            }
                                        }
                                        continue;
                                    }

                                    if (cmdName.equalsIgnoreCase("moveTo")) {
                                        TreeNode pt = cmdNode.getChildAt(0);
                                        if (pt != null) {
                                            String x = pt.getAttribute("x");
                                            String y = pt.getAttribute("y");
                                            if (x != null && y != null) {
                                                codeLine = "\t\t\t\tpath.addMoveTo(\"" + x + "\",\"" + y + "\");\n";
                                                fWriter.write(codeLine);
                                                continue;
                                            }
                                        }
                                        continue;
                                    }

                                    // arcTo carries its radii and angles as attributes on the
                                    // command node, so no child point is read.
                                    if (cmdName.equalsIgnoreCase("arcTo")) {
                                        String wR = cmdNode.getAttribute("wR");
                                        String hR = cmdNode.getAttribute("hR");
                                        String stAng = cmdNode.getAttribute("stAng");
                                        String swAng = cmdNode.getAttribute("swAng");
                                        if (wR != null && hR != null && stAng != null && swAng != null) {
                                            codeLine = "\t\t\t\tpath.addArcTo(\"" + wR + "\",\"" + hR + "\",\"" + stAng
                                                    + "\",\"" + swAng + "\");\n";
                                            fWriter.write(codeLine);
                                            continue;
                                        }
                                        continue;
                                    }
                                    // Cubic curves read three child points and quadratic curves
                                    // read two; missing any one coordinate drops the whole
                                    // command.
                                    if (cmdName.equalsIgnoreCase("cubicBezTo")) {
                                        TreeNode pt1 = cmdNode.getChildAt(0);
                                        TreeNode pt2 = cmdNode.getChildAt(1);
                                        TreeNode pt3 = cmdNode.getChildAt(2);
                                        if (pt1 != null && pt2 != null && pt3 != null) {
                                            String x0 = pt1.getAttribute("x");
                                            String y0 = pt1.getAttribute("y");

                                            String x1 = pt2.getAttribute("x");
                                            String y1 = pt2.getAttribute("y");

                                            String x2 = pt3.getAttribute("x");
                                            String y2 = pt3.getAttribute("y");

                                            if (x0 != null && y0 != null && x1 != null && y1 != null && x2 != null
                                                    && y2 != null) {
                                                codeLine = "\t\t\t\tpath.addCubicBezTo(\"" + x0 + "\",\"" + y0 + "\",\""
                                                        + x1 + "\",\"" + y1 + "\",\"" + x2 + "\",\"" + y2 + "\");\n";
                                                fWriter.write(codeLine);
                                                continue;
                                            }
                                        }
                                        continue;
                                    }

                                    if (cmdName.equalsIgnoreCase("quadBezTo")) {
                                        TreeNode pt1 = cmdNode.getChildAt(0);
                                        TreeNode pt2 = cmdNode.getChildAt(1);
                                        if (pt1 != null && pt2 != null) {
                                            String x0 = pt1.getAttribute("x");
                                            String y0 = pt1.getAttribute("y");
                                            String x1 = pt2.getAttribute("x");
                                            String y1 = pt2.getAttribute("y");
                                            if (x0 != null && y0 != null && x1 != null && y1 != null) {
                                                codeLine = "\t\t\t\tpath.addQuadBezTo(\"" + x0 + "\",\"" + y0 + "\",\""
                                                        + x1 + "\",\"" + y1 + "\");\n";
                                                fWriter.write(codeLine);
                                                continue;
                                            }
                                        }
                                        continue;
                                    }
                                }
                            }
                            fWriter.write("\t\t\t}\n");
                        }

                        fWriter.write("\t\t\treturn node;\n");
                    }
                    fWriter.write("\t\t}\n");
                }
                // Closes the generated method with a fallback for type names that matched no
                // branch.
                fWriter.write("\t\treturn null;\n");
                fWriter.write("\t}\n");
                fWriter.write("}\n");

                fWriter.flush();
                fWriter.close();
            }
        } catch (IOException e) {
            String logStr1 = "autoCreatePresetShapeFile Exception:" + e.toString();
            e.printStackTrace();
        } catch (Exception e) {
            String logStr1 = "autoCreatePresetShapeFile Exception:" + e.toString();
            e.printStackTrace();
        }
    }

    /**
     * Opens a zip entry as a stream after stripping one leading slash, so "/ppt/slides/slide1.xml"
     * and "ppt/slides/slide1.xml" find the same entry. It returns null when the path is null, when
     * no entry has that name, or when openStream throws; callers must allow for a null stream.
     */
    private InputStream openPart(String path) {
        if (path != null) {
            if (path.charAt(0) == '/') {
                path = path.substring(1);
            }
        }
        String logstr = "path=" + path;

        PptxZipEntry entry = entryMap.get(path);
        InputStream stream = null;

        if (entry != null) {
            try {
                stream = entry.openStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stream;
    }

    /**
     * Returns the presentation relations node, but only when the presentation info node exists as
     * well; otherwise it returns null.
     */
    private PresentationPart getPresentationPart() {
        PresentationInfo presentationInfo;
        TreeNode info = partManager.getPresentationInfo();
        if (info == null) {
            return null;
        }
        presentationInfo = (PresentationInfo) info;
        String sTemp = presentationInfo.getRootPath();

        TreeNode relationsInfo = partManager.getPresentationPart();
        if (relationsInfo == null) {
            return null;
        }
        return (PresentationPart) relationsInfo;
    }

    /**
     * Throws ERROR_FILE_MISSING before any zip work when the file does not exist, and turns any
     * Throwable from opening or loading into ERROR_OPEN_FILE. zipFile is reset to null first, so a
     * failed open leaves no older archive in place.
     */
    private void openPackage(String filePath) throws DocException {
        File file;
        file = new File(filePath);
        zipFile = null;
        if (file.exists() == false) {
            throw new DocException(DocError.ERROR_FILE_MISSING);
        }

        try {
            zipFile = PptxZipFile.open(filePath);

            int iResult = zipFile.load();
            entryMap = new HashMap<String, PptxZipEntry>();
            // The entry map is filled only when load returns 8; for any other result the map stays
            // empty, so later lookups find nothing.
            if (iResult == 8) {
                for (PptxZipEntry entry : zipFile.getEntries()) {
                    entryMap.put(entry.getName(), entry);
                }
            }
        } catch (Throwable e1) {
            e1.printStackTrace();
            throw new DocException(DocError.ERROR_OPEN_FILE);
        }
    }

    /**
     * The order matters because each step reads what earlier ones stored in partManager:
     * presentation relations and the presentation part need the presentation info, theme and table
     * styles read the relations node that parsePresentationRelations stores, and the masters read
     * the presentation relations. Only parsePresentationRelations turns its parse errors into a
     * DocException that fails load.
     */
    private void parseAllParts() throws DocException {
        partManager = new PartManager(this);

        parseRootRelations();           // 解析 _rels/.rels
        // Presentation relations come before the presentation part, theme, table styles and
        // masters, which all read what this step stores.
        parsePresentationRelations();
        parsePresentationPart();
        parseThemePart();
        parseTableStyles();
        // Loaded after the document's own table styles and kept apart through
        // setDefaultTableStyles.
        loadDefaultTableStyles();
        parseSlideMasters();
        parseNotesMasters();
    }

    /**
     * Resolves a master's relations path and base folder from its relationship id, parses those
     * relations, and registers a SlideRelationMap under the id. The map holds the master part path
     * in its "sldMaster" attribute and the relationships as its "Relationship" child. The master
     * XML itself is parsed later by loadSlideMasterPart from this map. Errors of any kind are
     * printed and swallowed.
     */
    private void loadSlideMaster(String relaID) {
        try {
            String rootPath;
            InputStream in;
            String relsBasePath;
            SlideRelationMap slideRels;
            TreeNode info = partManager.getPresentationInfo();
            if (info == null) {
                return;
            }
            PresentationInfo presentationInfo = (PresentationInfo) info;
            rootPath = presentationInfo.getRootPath();
            TreeNode partNode = partManager.getPresentationPart();
            if (partNode == null) {
                return;
            }
            PresentationPart presentationPart = (PresentationPart) partNode;
            String relsPath = presentationPart.getRelsPath(relaID, rootPath);
            relsBasePath = presentationPart.getBasePath(relaID, rootPath);
            if (relsPath == null) {
                return;
            }
            in = openPart(relsPath);
            SlideMasterRelsParser slideRelationsParser = new SlideMasterRelsParser(parseContext);
            slideRelationsParser.setRootPath(relsBasePath);
            xmlParser.setHandler(slideRelationsParser);
            xmlParser.parse(in);
            xmlParser.finish(slideRelationsParser);
            TreeNode relationshipsNode = slideRelationsParser.getResult();
            in.close();

            // Nothing is registered when the relationships or the master part path are missing.
            if (relationshipsNode == null) {
                return;
            }

            String sMasterName = presentationPart.getPartPath(relaID, rootPath);
            if (sMasterName == null) {
                return;
            }

            slideRels = new SlideRelationMap();
            partManager.addSlideMaster(relaID, slideRels);
            slideRels.setAttribute("sldMaster", sMasterName);
            slideRels.setChild("Relationship", relationshipsNode);
        } catch (Throwable e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Parses the presentation part named by the presentation info and stores the result through
     * setPresentation. Only IOException and XmlException are caught here, so other exceptions
     * reach load.
     */
    private void parsePresentationPart() {
        try {
            String filePath;
            TreeNode info = partManager.getPresentationInfo();
            if (info == null) {
                return;
            }
            PresentationInfo presentationInfoPart = (PresentationInfo) info;
            filePath = presentationInfoPart.getPartName();
            String logstr = "parser: processPresentationPart partName:" + filePath;

            InputStream in = openPart(filePath);
            DocumentHandler presentationParser = new PresentationPartParser(parseContext);
            xmlParser.setHandler(presentationParser);
            xmlParser.parse(in);
            xmlParser.finish(presentationParser);
            in.close();

            partManager.setPresentation(presentationParser.getResult());

        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the presentation's relationships, rooted at the presentation's root path, and stores
     * them with setPresentationPart. Unlike its sibling steps, a read or XML error here fails the
     * whole load with ERROR_PRESENTATION_RELS, while missing presentation info just returns.
     */
    private void parsePresentationRelations() throws DocException {
        try {
            String filePath;
            String path;
            TreeNode info = partManager.getPresentationInfo();
            if (info == null) {
                return;
            }
            PresentationInfo presentationInfoPart = (PresentationInfo) info;
            filePath = presentationInfoPart.getRelsPartName();
            path = presentationInfoPart.getRootPath();

            String logstr = "parser: processPresentationRelationShipPart partName:" + filePath;
            logstr = "parser: processPresentationRelationShipPart path:" + path;

            InputStream in = openPart(filePath);
            RelationshipsParser presentationRelationsParser = new RelationshipsParser(parseContext);
            presentationRelationsParser.setRootPath(path);
            xmlParser.setHandler(presentationRelationsParser);
            xmlParser.parse(in);
            xmlParser.finish(presentationRelationsParser);
            in.close();

            partManager.setPresentationPart(presentationRelationsParser.getResult());

        } catch (IOException e) {
            e.printStackTrace();
            throw new DocException(DocError.ERROR_PRESENTATION_RELS);

        } catch (XmlException e) {
            e.printStackTrace();
            throw new DocException(DocError.ERROR_PRESENTATION_RELS);
        }
    }

    /**
     * Reads the package-level relationships at the fixed path _rels/.rels and hands the result to
     * partManager; every exception is printed and swallowed, so load continues even when this step
     * fails.
     */
    private void parseRootRelations() {
        try {
            String filePath = "_rels/.rels";
            InputStream in = openPart(filePath);
            DocumentHandler relationsParser = new RootRelationsParser(parseContext);
            xmlParser.setHandler(relationsParser);
            xmlParser.parse(in);
            xmlParser.finish(relationsParser);
            in.close();
            partManager.setRootRelations(relationsParser.getResult());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers every slide master listed in the presentation relations under its relationship id;
     * entries that are null or have no id are skipped.
     */
    private void parseSlideMasters() {
        clearNodeList();
        PresentationRelations relations = partManager.getPresentationRelations();
        if (relations == null) {
            return;
        }
        TreeNode node = relations.getSlideMasterList();
        if (node != null) {
            List<TreeNode> children = node.children;
            if (children != null) {
                for (TreeNode childNode : children) {
                    if (childNode != null) {
                        SlideRelation rel = (SlideRelation) childNode;
                        String ptID = rel.getRelationId();
                        if (ptID != null) {
                            loadSlideMaster(ptID);
                            // Resets the master scope after each master so that a later image
                            // lookup does not resolve through a previous master's relations.
                            currentSlideRels = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses the table styles part named in the presentation relations after normalizing its path.
     * A missing or empty path, or a part that is not in the zip, leaves the table styles unset
     * without an error.
     */
    private void parseTableStyles() {
        try {
            String filePath;
            TreeNode info = partManager.getPresentationPart();
            if (info == null) {
                return;
            }
            PresentationPart presentationPart = (PresentationPart) info;
            filePath = presentationPart.getTableStylesPath();
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            filePath = OoxmlConstants.normalizePath(filePath);
            String logstr = "parser: processTableStylesPart sName=" + filePath;
            InputStream in = openPart(filePath);
            if (in == null) {
                return;
            }
            DocumentHandler tableStylesParser = new TableStylesParser(parseContext);
            xmlParser.setHandler(tableStylesParser);
            xmlParser.parse(in);
            xmlParser.finish(tableStylesParser);
            partManager.setTableStyles(tableStylesParser.getResult());
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            String logstr = "parser: processTableStylesPart Exception:" + e.toString();

        } catch (XmlException e) {
            e.printStackTrace();
            String logstr = "parser: processTableStylesPart Exception:" + e.toString();

        }
    }

    /**
     * Parses the presentation's theme and stores it both as the current theme and under its
     * normalized path. The theme's relations are optional and parsed in their own try block, so a
     * theme without a .rels file still loads. They are held in themeRels while the theme parses so
     * images in the theme can be resolved, and cleared afterwards.
     */
    private void parseThemePart() {
        try {
            String filePath;
            String filePathRels;
            TreeNode node = partManager.getPresentationPart();
            if (node == null) {
                return;
            }
            PresentationPart presentationPart = (PresentationPart) node;
            filePath = presentationPart.getThemePath();

            if (filePath == null) {
                return;
            }

            filePath = OoxmlConstants.normalizePath(filePath);
            String logstr = "parser: processThemePart sName=" + filePath;

            try {
                filePathRels = OoxmlConstants.getRelsPath(filePath);
                InputStream in = openPart(filePathRels);
                if (in != null) {
                    RelationshipsParser rootRelationsParser = new RelationshipsParser(parseContext);
                    // Theme relation targets are resolved against the fixed folder ppt/theme
                    // rather than the theme's own parent folder.
                    rootRelationsParser.setRootPath("ppt/theme");
                    xmlParser.setHandler(rootRelationsParser);
                    xmlParser.parse(in);
                    xmlParser.finish(rootRelationsParser);
                    in.close();
                    themeRels = (PresentationPart) rootRelationsParser.getResult();
                }
            } catch (Throwable e1) {
                e1.printStackTrace();
            }

            // A theme path that names no entry ends the method without a theme.
            InputStream in = openPart(filePath);
            if (in == null) {
                return;
            }

            DocumentHandler themeParser = new ThemeRootHandler(parseContext);
            xmlParser.setHandler(themeParser);
            xmlParser.parse(in);
            xmlParser.finish(themeParser);
            partManager.setTheme(themeParser.getResult());
            partManager.addTheme(filePath, themeParser.getResult());

            in.close();

            themeRels = null;

        } catch (IOException e) {
            e.printStackTrace();
            String logstr = "parser: processThemePart Exception:" + e.toString();
        } catch (XmlException e) {
            e.printStackTrace();
            String logstr = "parser: processThemePart Exception:" + e.toString();
        }
    }

    public void setParseContext(PptxContext parseContext) {
        this.parseContext = parseContext;
    }

    public void clearNodeList() {
        TreeNode node = null;
        if (clearCache && node != null && node.children != null) {
            node.children.clear();
        }
    }

    /**
     * Parses one slide XML part and returns the handler's result, or null when reading or parsing
     * fails.
     */
    public TreeNode parseSlidePart(String pathName) {
        String logstr = "handleSlidePart Begin, pathName=" + pathName;
        try {
            InputStream in = openPart(pathName);
            DocumentHandler slideParser = new SlideParser(parseContext);
            xmlParser.setHandler(slideParser);
            xmlParser.parse(in);
            xmlParser.finish(slideParser);
            in.close();

            logstr = "handleSlidePart 2, pathName=" + pathName;

            return slideParser.getResult();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Entry point that must succeed before any other method that reads parts; the package must be
     * open before the parser exists and both must exist before parts are parsed.
     */
    public void load(String filePath) throws DocException {
        openPackage(filePath);
        createXmlParser();
        parseAllParts();
    }

    public boolean isClearCache() {
        return clearCache;
    }

    /**
     * Parses the table styles bundled with the app at style/default_tableStyles.xml from the
     * host's assets. It does nothing when there is no host or no asset manager, and swallows every
     * exception.
     */
    public void loadDefaultTableStyles() {
        try {
            AssetManager mgr = null;
            if (hostContext != null) {
                mgr = hostContext.getAssets();
            }
            if (mgr != null) {
                InputStream in = mgr.open("style/default_tableStyles.xml");
                DocumentHandler mTableStylesParser = new TableStylesParser(parseContext);
                xmlParser.setHandler(mTableStylesParser);
                xmlParser.parse(in);
                xmlParser.finish(mTableStylesParser);
                partManager.setDefaultTableStyles(mTableStylesParser.getResult());
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases a cached zip entry after stripping one leading slash; the name must be in the entry
     * map, because an unknown name makes get return null and the release call throw
     * NullPointerException.
     */
    public void releaseEntry(String pathName) {
        if (pathName != null) {
            if (pathName.charAt(0) == '/') {
                pathName = pathName.substring(1);
            }
        }

        entryMap.get(pathName).release();
    }

    public void setWorkDir(String workDir) {
        this.workDir = workDir;
    }

    /**
     * Writes PresetShapeHelper.java in a map form instead of an if chain. The generated getShapes
     * builds every geometry once into the static g_shapes map and returns the same map on later
     * calls. The generated getGeomByType looks the type up by exact key, so unlike
     * exportPresetShapesBasic the match is case-sensitive. Any exception is printed and swallowed.
     */
    private void exportPresetShapesMap() {
        try {
            String cmdPath = "file://" + workDir + "/" + "presetShapeDefinitions.xml";

            DocumentHandler presetShapeParser = new PresetShapeParser(parseContext);
            xmlParser.setHandler(presetShapeParser);
            xmlParser.finish(presetShapeParser);
            TreeNode geomRoot = presetShapeParser.getResult();

            if (geomRoot != null && geomRoot.children != null) {
                String logstr = "autoCreatePresetShapeFile node size:" + geomRoot.children.size();
                File file = new File(workDir, "PresetShapeHelper.java");
                FileWriter fWriter = new FileWriter(file, false);
                fWriter.write("package com.PPTXReader.Model.Geom; \n");
                fWriter.write(" \n");
                fWriter.write("//Note:\n");
                fWriter.write("//This File is auto generated. Please do not modify it.\n");
                fWriter.write("//Author:jdoe \n");
                fWriter.write("//End Note. \n");
                fWriter.write("\n");
                fWriter.write("import java.util.HashMap; \n");
                fWriter.write("import java.util.Map; \n");
                fWriter.write("\n");

                fWriter.write("public class PresetShapeHelper \n");
                fWriter.write("{\n");
                fWriter.write("\tpublic static Map<String,BaseGeomNode> g_shapes = null;\n");
                fWriter.write("\t\n");
                fWriter.write("\tpublic static Map<String,BaseGeomNode> getShapes()\n");

                fWriter.write("\t{\n");
                fWriter.write("\t\tif(g_shapes!=null)return g_shapes;\n");
                fWriter.write("\t\tg_shapes= new HashMap<String,BaseGeomNode>();\n");

                Iterator<TreeNode> it = geomRoot.children.iterator();
                while (it.hasNext()) {
                    TreeNode node = it.next();
                    if (node == null)
                        continue;
                    BaseGeometry geomNode = (BaseGeometry) node;
                    logstr = "autoCreatePresetShapeFile Geom:" + geomNode.name;

                    String codeLine = "";

                    // Each geometry sits in its own if(true) block so that the generated local
                    // variable node can be declared again for each shape in the same method.
                    codeLine = "\t\tif(true)\n";
                    fWriter.write(codeLine);
                    fWriter.write("\t\t{\n");
                    fWriter.write("\t\t\tBaseGeomNode node = new BaseGeomNode();\n");

                    TreeNode defs = geomNode.getAvList();
                    if (defs != null && defs.children != null) {
                        for (TreeNode defNode : defs.children) {
                            if (defNode == null)
                                continue;
                            DefaultGuide def = (DefaultGuide) defNode;
                            String name = def.getAttribute("name");
                            String fmla = def.getAttribute("fmla");
                            if (name != null && fmla != null) {
                                codeLine = "\t\t\tnode.addAv(\"" + name + "\",\"" + fmla + "\");\n";
                                fWriter.write(codeLine);
                            }
                        }
                    }

                    defs = geomNode.getGdList();
                    if (defs != null && defs.children != null) {
                        for (TreeNode defNode : defs.children) {
                            if (defNode == null)
                                continue;
                            DefaultGuide def = (DefaultGuide) defNode;
                            String name = def.getAttribute("name");
                            String fmla = def.getAttribute("fmla");
                            if (name != null && fmla != null) {
                                codeLine = "\t\t\tnode.addGd(\"" + name + "\",\"" + fmla + "\");\n";
                                fWriter.write(codeLine);
                            }
                        }
                    }

                    defs = geomNode.getRect();
                    if (defs != null) {
                        String l = defs.getAttribute("l");
                        String t = defs.getAttribute("t");
                        String b = defs.getAttribute("b");
                        String r = defs.getAttribute("r");

                        if (l != null && t != null && b != null && r != null) {
                            codeLine = "\t\t\tnode.addRect(\"" + l + "\",\"" + t + "\",\"" + r + "\",\"" + b + "\");\n";
                            fWriter.write(codeLine);
                        }
                    }

                    // Paths follow the same rules as exportPresetShapesBasic: absent w, h, fill or
                    // stroke attributes become null literals, and incomplete or unknown commands
                    // are dropped.
                    defs = geomNode.getPathList();
                    if (defs != null && defs.children != null) {
                        for (TreeNode defNode : defs.children) {
                            if (defNode == null)
                                continue;

                            ShapePathList pathList = (ShapePathList) defNode;

                            String w = pathList.getAttribute("w");
                            String h = pathList.getAttribute("h");
                            String fill = pathList.getAttribute("fill");
                            String stroke = pathList.getAttribute("stroke");
                            w = w == null ? "null" : "\"" + w + "\"";
                            h = h == null ? "null" : "\"" + h + "\"";
                            fill = fill == null ? "null" : "\"" + fill + "\"";
                            stroke = stroke == null ? "null" : "\"" + stroke + "\"";

                            fWriter.write("\t\t\tif(true)\n");
                            fWriter.write("\t\t\t{\n");

                            codeLine = "\t\t\t\tPathNode path = node.addPathReturn(" + w + "," + h + "," + fill + ","
                                    + stroke + ");\n";
                            fWriter.write(codeLine);

                            if (pathList.children != null) {
                                for (TreeNode cmdNode : pathList.children) {
                                    if (cmdNode == null)
                                        continue;
                                    if (cmdNode.name == null)
                                        continue;
                                    String cmdName = cmdNode.name;
                                    if (cmdName.equalsIgnoreCase("close")) {
                                        codeLine = "\t\t\t\tpath.addClose();\n";
                                        fWriter.write(codeLine);
                                        continue;
                                    }
                                    if (cmdName.equalsIgnoreCase("lnTo")) {
                                        TreeNode pt = cmdNode.getChildAt(0);
                                        if (pt != null) {
                                            String x = pt.getAttribute("x");
                                            String y = pt.getAttribute("y");

                                            if (x != null && y != null) {
                                                codeLine = "\t\t\t\tpath.addLnTo(\"" + x + "\",\"" + y + "\");\n";
                                                fWriter.write(codeLine);
                                                continue;
                                            }
                                        }
                                        continue;
                                    }

                                    if (cmdName.equalsIgnoreCase("moveTo")) {
                                        TreeNode pt = cmdNode.getChildAt(0);
                                        if (pt != null) {
                                            String x = pt.getAttribute("x");
                                            String y = pt.getAttribute("y");
                                            if (x != null && y != null) {
                                                codeLine = "\t\t\t\tpath.addMoveTo(\"" + x + "\",\"" + y + "\");\n";
                                                fWriter.write(codeLine);
                                                continue;
                                            }
                                        }
                                        continue;
                                    }

                                    if (cmdName.equalsIgnoreCase("arcTo")) {
                                        String wR = cmdNode.getAttribute("wR");
                                        String hR = cmdNode.getAttribute("hR");
                                        String stAng = cmdNode.getAttribute("stAng");
                                        String swAng = cmdNode.getAttribute("swAng");
                                        if (wR != null && hR != null && stAng != null && swAng != null) {
                                            codeLine = "\t\t\t\tpath.addArcTo(\"" + wR + "\",\"" + hR + "\",\"" + stAng
                                                    + "\",\"" + swAng + "\");\n";
                                            fWriter.write(codeLine);
                                            continue;
                                        }
                                        continue;
                                    }
                                    if (cmdName.equalsIgnoreCase("cubicBezTo")) {
                                        TreeNode pt1 = cmdNode.getChildAt(0);
                                        TreeNode pt2 = cmdNode.getChildAt(1);
                                        TreeNode pt3 = cmdNode.getChildAt(2);
                                        if (pt1 != null && pt2 != null && pt3 != null) {
                                            String x0 = pt1.getAttribute("x");
                                            String y0 = pt1.getAttribute("y");

                                            String x1 = pt2.getAttribute("x");
                                            String y1 = pt2.getAttribute("y");

                                            String x2 = pt3.getAttribute("x");
                                            String y2 = pt3.getAttribute("y");

                                            if (x0 != null && y0 != null && x1 != null && y1 != null && x2 != null
                                                    && y2 != null) {
                                                codeLine = "\t\t\t\tpath.addCubicBezTo(\"" + x0 + "\",\"" + y0 + "\",\""
                                                        + x1 + "\",\"" + y1 + "\",\"" + x2 + "\",\"" + y2 + "\");\n";
                                                fWriter.write(codeLine);
                                                continue;
                                            }
                                        }
                                        continue;
                                    }

                                    if (cmdName.equalsIgnoreCase("quadBezTo")) {
                                        TreeNode pt1 = cmdNode.getChildAt(0);
                                        TreeNode pt2 = cmdNode.getChildAt(1);
                                        if (pt1 != null && pt2 != null) {
                                            String x0 = pt1.getAttribute("x");
                                            String y0 = pt1.getAttribute("y");
                                            String x1 = pt2.getAttribute("x");
                                            String y1 = pt2.getAttribute("y");
                                            if (x0 != null && y0 != null && x1 != null && y1 != null) {
                                                codeLine = "\t\t\t\tpath.addQuadBezTo(\"" + x0 + "\",\"" + y0 + "\",\""
                                                        + x1 + "\",\"" + y1 + "\");\n";
                                                fWriter.write(codeLine);
                                                continue;
                                            }
                                        }
                                        continue;
                                    }
                                }
                            }
                            fWriter.write("\t\t\t}\n");
                        }
                    }

                    // Each geometry is stored under its name as parsed; if two geometries share a
                    // name, the later put replaces the earlier one in the generated map.
                    fWriter.write("\t\t\tg_shapes.put(\"" + geomNode.name + "\",node);\n");
                    fWriter.write("\t\t}\n");
                }
                fWriter.write("\t\treturn g_shapes;\n");
                fWriter.write("\t}\n");

                fWriter.write("\t\n");
                fWriter.write("\tpublic static BaseGeomNode getGeomByType(String sType)\n");
                fWriter.write("\t{\n");
                fWriter.write("\t\tMap<String,BaseGeomNode> shapes = getShapes();\n");

                // containsKey guards the lookup so an unknown type returns null.
                fWriter.write("\t\tif(shapes!=null && shapes.containsKey(sType))\n");
                fWriter.write("\t\t{\n");
                fWriter.write("\t\t\treturn shapes.get(sType);\n");
                fWriter.write("\t\t}\n");
                fWriter.write("\t\treturn null;\n");

                fWriter.write("\t}\n");

                fWriter.write("}\n");

                fWriter.flush();
                fWriter.close();
            }
        } catch (IOException e) {
            String logStr1 = "autoCreatePresetShapeFile Exception:" + e.toString();
            e.printStackTrace();
        } catch (Exception e) {
            String logStr1 = "autoCreatePresetShapeFile Exception:" + e.toString();
            e.printStackTrace();
        }
    }

    public void setClearCache(boolean clearCache) {
        this.clearCache = clearCache;
    }

    /**
     * Builds a SlidePart for one relationship id. It reads the slide's relations, extracts images
     * that VML drawings reference, makes sure the slide's layout is parsed and cached, and then
     * parses the slide XML and its optional info part. It returns null when the relations, the
     * layout path, the slide path or the slide XML are missing. currentSlide stays set when this
     * returns, and generateSlide resets it.
     */
    public SlidePart parseSlide(String relaID) {
        String logstr = "parse:processSlide Begin :id=" + relaID;
        clearNodeList();

        SlidePart slide = new SlidePart(hostContext);

        currentSlide = slide;

        PresentationPart presentationPart = getPresentationPart();

        // The presentation relations map the id to the slide's part path, and the slide's
        // relations path and parent folder are derived from that path.
        String sSlideFileName = presentationPart.getTarget(relaID);

        // 获取ppt/slides/_rels/slide1.xml.rels
        SlideRels slideRels = parseSlideRelations(OoxmlConstants.getRelsPath(sSlideFileName),
                OoxmlConstants.getParentPath(sSlideFileName));

        if (slideRels == null)
            return null;
        slide.setRelations(slideRels);

        Map<String, TreeNode> map = slideRels.relations;

        if (map != null) {
            Iterator<Map.Entry<String, TreeNode>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, TreeNode> entry = iter.next();
                TreeNode info = entry.getValue();
                String id = entry.getKey();
                // Only relationships typed as VML drawings get extra work here; every other type
                // is left for later stages to read from the relations.
                String sType = info.getAttribute("Type");
                if (sType != null) {
                    if (sType.equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/vmlDrawing")) {
                        // 处理vml文件

                        String path = info.getAttribute("path");
                        if (path != null) {
                            // 先处理vml文件

                            TreeNode vmlNode = null;

                            try {
                                InputStream in = openPart(path);
                                DocumentHandler vmlParser = new VmlDrawingParser(parseContext);
                                xmlParser.setHandler(vmlParser);
                                xmlParser.parse(in);
                                xmlParser.finish(vmlParser);
                                vmlNode = vmlParser.getResult();
                                in.close();
                            } catch (Throwable e1) {
                                e1.printStackTrace();
                            }

                            if (vmlNode != null) {
                                List<TreeNode> childList = vmlNode.children;
                                if (childList != null && childList.size() > 0) {

                                    Iterator<TreeNode> it = vmlNode.children.iterator();

                                    while (it.hasNext()) {
                                        TreeNode node = it.next();

                                        String sKey = null;

                                        // A VML shape is keyed by its spid attribute, falling back
                                        // to id; shapes with neither are skipped.
                                        sKey = node.getAttribute("spid");
                                        if (sKey == null) {
                                            sKey = node.getAttribute("id");
                                        }

                                        if (sKey != null) {
                                            // Only shapes with an imagedata child that carries a
                                            // relid produce an image; the relid is resolved
                                            // through the VML part's own relations, not the
                                            // slide's.
                                            TreeNode child = node.getChild("imagedata");
                                            if (child != null) {
                                                String relId = child.getAttribute("relid");
                                                if (relId != null) {
                                                    // 获得关系文件

                                                    String vmlRelPath = OoxmlConstants.getRelsPath(path);
                                                    String vmlRootPath = OoxmlConstants.getParentPath(path);

                                                    // 获得vml图片path

                                                    SlideRels vmlRels = parseSlideRelations(vmlRelPath, vmlRootPath);
                                                    if (vmlRels != null) {
                                                        String imagePath = vmlRels.getTarget(relId);
                                                        if (imagePath != null) {
                                                            // 抽取图片
                                                            String realPath = extractImage(imagePath, true);

                                                            // 存入关系列表里
                                                            slideRels.setAttribute(sKey, realPath);
                                                        }
                                                    }

                                                }
                                            }
                                        }

                                    }

                                }
                            }
                        }

                    }
                }
            }
        }

        String slideLayoutName = slideRels.getLayoutPath();

        logstr = "parse:processSlide slideLayoutName=" + slideLayoutName;

        if (slideLayoutName == null)
            return null;

        slide.setAttribute("Key_SlideLayout", slideLayoutName);

        // Each layout path is parsed only once and then served from partManager; a layout that
        // fails to parse is not cached, so it is parsed again for the next slide that uses it.
        if (partManager.getSlideLayout(slideLayoutName) == null) {
            // 未找到相应版式，立即进行解析
            TreeNode info = parseSlideLayoutPart(slideLayoutName);
            // Ends the layout scope opened by parseSlideLayoutPart so that later image lookups for
            // the slide skip the layout's relations.
            layoutPart = null;
            if (info != null) {
                logstr = "parse:processSlide addSldLayoutMgr slideLayoutName="
                        + slideLayoutName;
                partManager.addSlideLayout(slideLayoutName, info);
            }
        }

        logstr = "parse:processSlide slideName=" + sSlideFileName;

        if (sSlideFileName == null)
            return null;

        // The slide XML is parsed after its layout, so the layout is already in partManager when
        // the slide content is attached.
        TreeNode slidePart = parseSlidePart(sSlideFileName);
        if (slidePart != null) {
            slidePart.setAttribute("slideName", sSlideFileName);
            slide.setContent(slidePart);
            slide.slideInfo = loadSlideInfo(slideRels);
        } else {
            slide = null;
        }

        logstr = "parse: processSlide End :id=" + relaID;

        return slide;
    }

    /**
     * Closes the archive and drops the entry map and the shared parser; after this, methods that
     * open or parse parts need another load. A failed close still clears zipFile.
     */
    public void closeResources() {
        try {
            if (zipFile != null) {
                zipFile.closeFile();
                zipFile = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            zipFile = null;
        }
        entryMap = null;
        xmlParser = null;
    }

    /**
     * Extracts an entry to targetFile after deleting any old file there, and reports success only
     * when extractTo returns 0. Any exception, including one from a name missing in the map, gives
     * false.
     */
    private boolean isEntryValid(String pathName, String targetFile) {
        if (pathName != null) {
            if (pathName.charAt(0) == '/') {
                pathName = pathName.substring(1);
            }
        }

        PptxZipEntry entry = entryMap.get(pathName);
        boolean isValid = false;
        try {
            FileUtils2.deleteFile(targetFile);

            if (entry.extractTo(targetFile) == 0) {
                isValid = true;
            }
        } catch (Exception e) {
        }

        return isValid;
    }

    /**
     * Reads 48 bitmaps named by index from workDir/testPattern and writes each as Java array text
     * into PatternFillType.log. For each bitmap an 8 by 8 block at a fixed offset is sampled,
     * giving 64 comma-separated digits: 1 for a pixel of exactly that color value and 0 for any
     * other pixel. Every exception is swallowed.
     */
    private void dumpPatternBitmaps() {
        try {
            String dir = workDir + "/testPattern";

            File file = new File(dir, "PatternFillType.log");
            FileWriter fWriter = new FileWriter(file, false);

            fWriter.write("This file is auto created \n");

            int index = 0;

            while (true) {
                int x = 278;
                int y = 123;

                // index runs from 1 to 48 and the loop stops when it reaches 49.
                index++;
                if (index > 48)
                    break;

                String fn = "幻灯片" + index + ".bmp";
                int unit = 8;
                int bitmapWidth = unit;
                int bitmapHeight = unit;

                String sLabel = index + ".bmp";
                String sFile = dir + "/" + fn;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = false; // 避免缩放，防止获得的绘制颜色（像素颜色），与文件像素颜色不一致
                Bitmap bitmap = BitmapFactory.decodeFile(sFile, options);

                String sInfo = sLabel + "\n";
                fWriter.write(sInfo);
                String sBytes = "byte data[] = {";
                fWriter.write(sBytes);
                for (int i = y; i < y + bitmapHeight; i++) {
                    for (int j = x; j < x + bitmapWidth; j++) {
                        // A comma is written before every value except the first pixel of the
                        // block.
                        if (!(j == x && i == y))
                            fWriter.write(",");

                        int c = bitmap.getPixel(j, i);
                        if (c == 0xffff0000) {
                            fWriter.write("1");
                        } else {
                            fWriter.write("0");
                        }
                    }
                }
                fWriter.write("};\n");
                fWriter.write("return data;\n");
                fWriter.write("\n");
            }
            fWriter.flush();
            fWriter.close();
        } catch (Exception e) {
        }
    }

    /**
     * Mirrors loadSlideMaster for notes masters: it parses the master's relations and registers a
     * NotesPartRelations under the id, with the master part path in the "notesMaster" attribute
     * and the relationships as its child. Errors are printed and swallowed, and missing
     * relationships or path register nothing.
     */
    private void loadNotesMaster(String relaID) {
        try {
            String rootPath;
            InputStream in;
            String relsBasePath;
            NotesPartRelations slideRels;
            TreeNode info = partManager.getPresentationInfo();
            if (info == null) {
                return;
            }
            PresentationInfo presentationInfo = (PresentationInfo) info;
            rootPath = presentationInfo.getRootPath();
            TreeNode partNode = partManager.getPresentationPart();
            if (partNode == null) {
                return;
            }
            PresentationPart presentationPart = (PresentationPart) partNode;
            String relsPath = presentationPart.getRelsPath(relaID, rootPath);
            relsBasePath = presentationPart.getBasePath(relaID, rootPath);
            if (relsPath == null) {
                return;
            }
            in = openPart(relsPath);
            NotesMasterRelsParser slideRelationsParser = new NotesMasterRelsParser(parseContext);
            slideRelationsParser.setRootPath(relsBasePath);
            xmlParser.setHandler(slideRelationsParser);
            xmlParser.parse(in);
            xmlParser.finish(slideRelationsParser);
            TreeNode relationsInfo = slideRelationsParser.getResult();
            in.close();
            if (relationsInfo == null) {
                return;
            }
            String masterPath = presentationPart.getPartPath(relaID, rootPath);
            if (masterPath == null) {
                return;
            }
            slideRels = new NotesPartRelations();
            partManager.addNotesMaster(relaID, slideRels);
            slideRels.setAttribute("notesMaster", masterPath);
            slideRels.setChild("Relationship", relationsInfo);
        } catch (Throwable e2) {
            e2.printStackTrace();
        }
    }

    public int getEntryCount() {
        return zipFile.getCount(0);
    }

    /**
     * Maps a zero-based position in the presentation's slide list to that slide's relationship id,
     * so with three slides index 2 is the last slide and index 3 gives null; negative indexes and
     * a missing list give null too.
     */
    private String getSlideIdByIndex(int index) {
        if (index < 0) {
            return null;
        }
        PresentationRelations relations = partManager.getPresentationRelations();
        if (relations == null) {
            return null;
        }
        TreeNode node = relations.getSlideList();
        if (node != null) {
            List<TreeNode> children = node.children;
            if (children != null) {
                if (index < children.size()) {
                    SlideRelationItem item = (SlideRelationItem) node.getChildAt(index);
                    if (item != null) {
                        return item.getRelationId();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Parses any part with the generic handler; loadSlideInfo uses it for a slide's info part. It
     * returns null on a read or XML error.
     */
    private TreeNode parseGenericPart(String pathName) {
        try {
            InputStream in = openPart(pathName);
            DocumentHandler layoutParser = new GenericPartParser(parseContext);
            xmlParser.setHandler(layoutParser);
            xmlParser.parse(in);
            xmlParser.finish(layoutParser);
            in.close();
            return layoutParser.getResult();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the master XML recorded in a map built by loadSlideMaster. On success it attaches the
     * master's relationships to the parsed node as "Relationship" and stores the node on the map
     * as the "sldMaster" child, while the "sldMaster" attribute still holds the path.
     * currentSlideRels is set to the map while the part parses so images in the master resolve
     * through its relationships.
     */
    public TreeNode loadSlideMasterPart(SlideRelationMap rels) {
        TreeNode xmlNode = null;
        currentSlideRels = rels;
        try {
            String sPathName = rels.getAttribute("sldMaster");
            if (sPathName == null) {
                return null;
            }
            InputStream in = openPart(sPathName);
            DocumentHandler slideMasterParser = new SlideMasterParser(parseContext);
            xmlParser.setHandler(slideMasterParser);
            xmlParser.parse(in);
            xmlParser.finish(slideMasterParser);
            in.close();
            xmlNode = slideMasterParser.getResult();
            if (xmlNode != null) {
                TreeNode relations = rels.getChild("Relationship");
                xmlNode.setChild("Relationship", relations);
                rels.setChild("sldMaster", xmlNode);
            } else {
                return null;
            }
        } catch (Throwable e2) {
            e2.printStackTrace();
        }
        currentSlideRels = null;

        return xmlNode;

    }

    /**
     * Returns the presentation's root path, or null when the presentation info has not been
     * stored.
     */
    private String getPresentationPath() {
        PresentationInfo presentationInfo;
        TreeNode info = partManager.getPresentationInfo();
        if (info == null) {
            return null;
        }
        presentationInfo = (PresentationInfo) info;
        return presentationInfo.getRootPath();
    }

    /**
     * Deletes every ".org" file extracted by renderSlidePart; the map keeps its keys, so a later
     * render finds the key, sees the file is gone and reads from the zip instead.
     */
    public void releaseCheckedPaths() {
        for (String path : checkedPaths.keySet()) {
            FileUtils2.deleteFile(path);
        }
    }

    /**
     * Loads an arbitrary theme part by path, the way parseThemePart does for the presentation's
     * theme, and makes it the current theme as well as caching it under its normalized path. A
     * null path, or a path that names no entry, leaves the current theme unchanged; errors are
     * swallowed without printing.
     */
    public void loadThemeByPath(String sThemePath) {
        if (sThemePath == null) {
            return;
        }
        try {
            String sName = sThemePath;
            sName = OoxmlConstants.normalizePath(sName);
            String filePathRels;

            try {
                filePathRels = OoxmlConstants.getRelsPath(sName);
                InputStream in = openPart(filePathRels);
                RelationshipsParser rootRelationsParser = new RelationshipsParser(parseContext);
                rootRelationsParser.setRootPath("ppt/theme");
                xmlParser.setHandler(rootRelationsParser);
                xmlParser.parse(in);
                xmlParser.finish(rootRelationsParser);
                in.close();
                themeRels = (PresentationPart) rootRelationsParser.getResult();
            } catch (Throwable e1) {
                String logstr = "parser: processThemeRelationShipPath Exception:" + e1;
            }

            InputStream in = openPart(sName);
            if (in == null) {
                return;
            }
            DocumentHandler themeParser = new ThemeRootHandler(parseContext);
            xmlParser.setHandler(themeParser);
            xmlParser.parse(in);
            xmlParser.finish(themeParser);
            partManager.setTheme(themeParser.getResult());
            partManager.addTheme(sName, themeParser.getResult());
            in.close();

            themeRels = null;
        } catch (IOException e) {
            String logstr = "parser: processThemePart Exception:" + e.toString();
        } catch (XmlException e) {
            String logstr = "parser: processThemePart Exception:" + e.toString();
        }
    }

    /**
     * Parses a pre-rendered diagram drawing into a GroupShape. The second argument is looked up as
     * a relationship id of the slide, filtered by the diagramDrawing relationship type. The
     * drawing's relations are held in diagramPart while the drawing parses so its images resolve.
     * The method uses a fresh XmlParser rather than the shared one, and diagramPart is reset to
     * null on every exit, including after a swallowed exception.
     */
    GroupShape parseDiagramDrawing(SlidePart slidePage, String drawingId) {
        try {
            String drawingPath = slidePage.getTargetByType(drawingId,
                    "http://schemas.microsoft.com/office/2007/relationships/diagramDrawing");
            XmlParser partParser = new XmlParser(false, Charset.defaultCharset());
            if (drawingPath != null) {
                InputStream in = openPart(OoxmlConstants.getRelsPath(drawingPath));
                if (in != null) {
                    DiagramDataHandler diagramDataHandler = new DiagramDataHandler(parseContext);
                    diagramDataHandler.setRootPath(OoxmlConstants.getParentPath(drawingPath));
                    partParser.setHandler(diagramDataHandler);
                    partParser.parse(in);
                    partParser.finish(diagramDataHandler);
                    in.close();
                    TreeNode relsNode = diagramDataHandler.getResult();
                    if (relsNode != null) {
                        diagramPart = (DiagramRelations) relsNode;
                    }
                }
                // The drawing is parsed even when it has no relations file; the lookups then fall
                // through to the other scope fields.
                InputStream in1 = openPart(drawingPath);
                DocumentHandler drawingHandler = new DiagramDrawingHandler(parseContext);
                partParser.setHandler(drawingHandler);
                partParser.parse(in1);
                partParser.finish(drawingHandler);
                in1.close();
                TreeNode drawingNode = drawingHandler.getResult();
                if (drawingNode != null) {
                    diagramPart = null;
                    return (GroupShape) drawingNode;
                }
            }
        } catch (Exception e) {
        }
        diagramPart = null;
        return null;
    }

    /**
     * Parses the chart that a relationship id of currentSlide points to, so it returns null unless
     * a slide is being built. The chart's relations go into backgroundPart, which extractImage
     * checks first, for the length of the chart parse. They are cleared on every exit, and the
     * relations step may fail without stopping the chart parse. A fresh XmlParser is used for both
     * steps.
     */
    private ChartModel parseChartPart(String relationId) {
        SlidePart slide = currentSlide;
        if (slide == null) {
            return null;
        }
        String chartPath = slide.getTarget(relationId);
        if (chartPath == null) {
            return null;
        }
        XmlParser partParser = new XmlParser(false, Charset.defaultCharset());
        try {
            InputStream in = openPart(OoxmlConstants.getRelsPath(chartPath));
            TreeNode rels;
            if (in != null) {
                PartRelsParser relsParser = new PartRelsParser(parseContext);
                relsParser.setRootPath(OoxmlConstants.getParentPath(chartPath));
                partParser.setHandler(relsParser);
                partParser.parse(in);
                partParser.finish(relsParser);
                in.close();
                rels = relsParser.getResult();
            } else {
                rels = null;
            }
            if (rels != null) {
                backgroundPart = (BackgroundPart) rels;
            }
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
        try {
            InputStream in = openPart(chartPath);
            DocumentHandler chartHandler = new ChartPartHandler(parseContext);
            partParser.setHandler(chartHandler);
            partParser.parse(in);
            partParser.finish(chartHandler);
            in.close();
            TreeNode chartNode = chartHandler.getResult();
            if (chartNode != null) {
                backgroundPart = null;
                return (ChartModel) chartNode;
            }
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
        backgroundPart = null;
        return null;
    }

    /**
     * The shared parser uses the platform's default charset.
     */
    private void createXmlParser() throws DocException {
        xmlParser = new XmlParser(false, Charset.defaultCharset());
    }

    /**
     * Parses the notes master XML recorded by loadNotesMaster and caches the parsed node on the
     * map as the "notesMaster" child, with the master's relationships attached. Unlike
     * loadSlideMasterPart, it sets no image scope while parsing.
     */
    public TreeNode loadNotesMasterPart(NotesPartRelations rels) {
        TreeNode xmlNode = null;
        try {
            String sPathName = rels.getAttribute("notesMaster");
            if (sPathName == null) {
                return null;
            }
            InputStream in = openPart(sPathName);
            DocumentHandler slideMasterParser = new NotesMasterParser(parseContext);
            xmlParser.setHandler(slideMasterParser);
            xmlParser.parse(in);
            xmlParser.finish(slideMasterParser);
            in.close();
            xmlNode = slideMasterParser.getResult();
            if (xmlNode != null) {
                TreeNode relations = rels.getChild("Relationship");
                xmlNode.setChild("Relationship", relations);
                rels.setChild("notesMaster", xmlNode);
            } else {
                return null;
            }
        } catch (Throwable e2) {
            e2.printStackTrace();
        }
        return xmlNode;
    }

    /**
     * Registers every notes master listed in the presentation relations by its relationship id,
     * skipping null entries and entries without an id.
     */
    private void parseNotesMasters() {
        clearNodeList();
        PresentationRelations relations = partManager.getPresentationRelations();
        if (relations == null) {
            return;
        }
        TreeNode node = relations.getNotesMasterList();
        if (node != null) {
            List<TreeNode> children = node.children;
            if (children != null) {
                for (TreeNode childNode : children) {
                    if (childNode != null) {
                        String path = ((NotesRelation) childNode).getRelationId();
                        if (path != null) {
                            loadNotesMaster(path);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the result for one slide position. It maps the zero-based index to an id, parses the
     * slide and stamps the index on the slide and its info. The result comes from parseContext,
     * which receives a null slide when the index is out of range or parsing failed. currentSlide
     * stays set while createSlide runs, so getSlideContent can resolve chart ids for this slide,
     * and is cleared before returning.
     */
    public SlideResult generateSlide(int pageIndex) {
        String logstr = "genLocalSlide pageId:" + pageIndex;

        String slideId = getSlideIdByIndex(pageIndex);

        SlidePart slidePart = null;

        if (slideId != null) {
            slidePart = parseSlide(slideId);

            if (slidePart != null) {
                slidePart.setIndex(pageIndex);

                SlideInfo slideInfo = slidePart.slideInfo;
                if (slideInfo != null) {
                    slideInfo.setIndex(pageIndex);
                }
            }
        }
        PptxContext pptxContext = parseContext;
        SlideResult result = null;
        if (pptxContext != null) {
            result = pptxContext.createSlide(pageIndex, slidePart);
        }
        currentSlide = null;
        return result;
    }

    /**
     * Parses a slide layout and its optional relations into a SlideLayoutPart. layoutPart is set
     * before parsing so images in the layout resolve through its relations; parseSlide clears it.
     * The part is returned even when the layout XML produced no content, and null is returned only
     * when an exception was thrown.
     */
    public TreeNode parseSlideLayoutPart(String pathName) {
        String logstr = "handleSlideLayoutPart Begin, pathName=" + pathName;
        try {
            SlideLayoutPart slideLayoutPart = new SlideLayoutPart();
            layoutPart = slideLayoutPart;
            String relationShipPath = OoxmlConstants.getRelsPath(pathName);
            InputStream in = openPart(relationShipPath);
            TreeNode rels = null;
            if (in != null) {
                PartRelsParser slideRelsParser = new PartRelsParser(parseContext);
                slideRelsParser.setRootPath(OoxmlConstants.getParentPath(pathName));
                xmlParser.setHandler(slideRelsParser);
                xmlParser.parse(in);
                xmlParser.finish(slideRelsParser);
                in.close();
                rels = slideRelsParser.getResult();
            }
            if (rels != null) {
                slideLayoutPart.setRelations(rels);
            }
            in = openPart(pathName);
            DocumentHandler layoutParser = new SlideLayoutParser(parseContext);
            xmlParser.setHandler(layoutParser);
            xmlParser.parse(in);
            xmlParser.finish(layoutParser);
            in.close();
            TreeNode layoutNode = layoutParser.getResult();
            // Relationships are attached to the layout node only when both were parsed.
            if (!(layoutNode == null || rels == null)) {
                layoutNode.setChild("Relationship", rels);
            }
            if (layoutNode != null) {
                slideLayoutPart.setContent(layoutNode);
            }
            return slideLayoutPart;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the shapes for a SmartArt-style diagram on a slide. If the data part names a
     * pre-rendered drawing that parses with children, that drawing is used. Otherwise the layout,
     * style and color definition parts are parsed and handed with the data part to DiagramBuilder.
     * Either way the data part's "bg" and "whole" children are copied onto the result. It returns
     * null when the data part is missing or the builder throws.
     */
    public GroupShape buildSlideDrawing(SlidePart slidePage, TreeNode node, String diagramRID, String layoutRID, String styleRID, String colorRID) {
        TreeNode drawingPart = loadDrawingPart(slidePage, diagramRID);
        if (drawingPart != null) {
            DiagramPart dataPart = (DiagramPart) drawingPart;
            String diagramPartPath = dataPart.getDrawingPath();
            if (diagramPartPath != null) {
                GroupShape drawing = parseDiagramDrawing(slidePage, diagramPartPath);
                if (drawing != null && drawing.children != null) {
                    if (drawingPart.getChild("bg") != null) {
                        drawing.setChild("bg", drawingPart.getChild("bg"));
                    }
                    if (drawingPart.getChild("whole") != null) {
                        drawing.setChild("whole", drawingPart.getChild("whole"));
                    }
                    return drawing;
                }
            }
            try {
                // The numbers 2, 3 and 4 are passed to DrawingIndexHandler to tell the layout,
                // style and color parts apart.
                TreeNode layoutPart = loadDrawingPartIndexed(slidePage, layoutRID, 2);
                TreeNode styleDef = loadDrawingPartIndexed(slidePage, styleRID, 3);
                TreeNode colorsDef = loadDrawingPartIndexed(slidePage, colorRID, 4);
                GroupShape group = new DiagramBuilder(dataPart, layoutPart).build(node, styleDef, colorsDef);
                if (drawingPart.getChild("bg") != null) {
                    group.setChild("bg", drawingPart.getChild("bg"));
                }
                if (drawingPart.getChild("whole") != null) {
                    group.setChild("whole", drawingPart.getChild("whole"));
                }
                return group;
            } catch (Exception e) {
                String logStr = e.getMessage();
            }
        }
        return null;
    }

    /**
     * Resolves a relationship id of the page to a part path, parses that part's relations into
     * diagramPart for the length of the parse, and returns what DiagramColorHandler makes of the
     * part. Any exception yields null, and diagramPart is always reset before returning.
     */
    TreeNode loadDrawingPart(SlidePart page, String sRootID) {
        TreeNode node = null;
        try {
            sRootID = page.getTarget(sRootID);
            XmlParser partParser = new XmlParser(false, Charset.defaultCharset());
            if (sRootID != null) {
                String relationShipPath = OoxmlConstants.getRelsPath(sRootID);
                InputStream in = openPart(relationShipPath);
                if (in != null) {
                    DiagramDataHandler diagramDataHandler = new DiagramDataHandler(parseContext);
                    diagramDataHandler.setRootPath(OoxmlConstants.getParentPath(sRootID));
                    partParser.setHandler(diagramDataHandler);
                    partParser.parse(in);
                    partParser.finish(diagramDataHandler);
                    in.close();
                    if (diagramDataHandler.getResult() != null) {
                        diagramPart = (DiagramRelations) diagramDataHandler.getResult();
                    }
                }
                InputStream in1 = openPart(sRootID);
                DocumentHandler diagramColorHandler = new DiagramColorHandler(parseContext);
                partParser.setHandler(diagramColorHandler);
                partParser.parse(in1);
                partParser.finish(diagramColorHandler);
                in1.close();
                node = diagramColorHandler.getResult();
            }
        } catch (Exception e) {
        }
        this.diagramPart = null;
        return node;
    }

    /**
     * Parses the part that a relationship id points to with DrawingIndexHandler and a fresh
     * XmlParser, passing index through to the handler; a missing target or any exception gives
     * null.
     */
    TreeNode loadDrawingPartIndexed(SlidePart page, String relationId, int index) {
        try {
            String relationshipPath = page.getTarget(relationId);
            XmlParser partXmlParser = new XmlParser(false, Charset.defaultCharset());
            if (relationshipPath != null) {
                InputStream in = openPart(relationshipPath);
                DocumentHandler partParser = new DrawingIndexHandler(parseContext, index);
                partXmlParser.setHandler(partParser);
                partXmlParser.parse(in);
                partXmlParser.finish(partParser);
                in.close();
                return partParser.getResult();
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses a relations part with the given root folder for its targets and returns it as
     * SlideRels, or null on a read or XML error; parseSlide uses it for both slide and VML
     * relations.
     */
    public SlideRels parseSlideRelations(String pathName, String rootPath) {
        String logstr = "parse: handleSlideRelationShip Begin. PathName=" + pathName + ",slidePath=" + rootPath;
        try {
            InputStream in = openPart(pathName);
            SlideRelsParser relationShipParser = new SlideRelsParser(parseContext);
            relationShipParser.setRootPath(rootPath);
            xmlParser.setHandler(relationShipParser);
            xmlParser.parse(in);
            xmlParser.finish(relationShipParser);
            in.close();

            return (SlideRels) relationShipParser.getResult();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies an image part out of the zip into workDir and returns its local file URI. With
     * imagePathHasChecked false, imageId is a relationship id resolved against only the first
     * non-null scope field, in the order of the checks below; with true, it is already a part
     * path. Results are cached in partManager by part path, so the same image is extracted once.
     */
    public String extractImage(String imageId, boolean imagePathHasChecked) {
        String imageFileName;
        String strResult = null;
        FileOutputStream fout = null;
        InputStream in = null;
        String imagePath;
        if (!imagePathHasChecked) {

            if (backgroundPart != null) {
                imagePath = backgroundPart.getTarget(imageId);
            } else if (diagramPart != null) {
                imagePath = diagramPart.getTarget(imageId);
            } else if (currentSlideRels != null) {
                imagePath = currentSlideRels.getTarget(imageId);
            } else if (layoutPart != null) {
                imagePath = layoutPart.getTarget(imageId);
            } else if (themeRels != null) {
                imagePath = themeRels.getTarget(imageId);
            } else if (currentSlide != null) {
                imagePath = currentSlide.getTarget(imageId);
            } else {
                imagePath = null;
            }

        } else {
            imagePath = imageId;
        }
        if (imagePath == null)
            return null;

        // The cache key is the part path, not the id, so two relationship ids that point at the
        // same image share the first file name written.
        strResult = partManager.getImagePath(imagePath);

        if (strResult != null) {
            return strResult;
        }

        if (workDir != "") {
            File file = new File(workDir + "/");
            if (!file.exists()) {
                file.mkdirs();
            }
            file.exists();
        }

        in = openPart(imagePath);

        // The file name is "PPTXImage", then the relationship id when one was given, then the last
        // path segment: id "rId3" with path "ppt/media/image2.png" gives
        // "PPTXImagerId3image2.png", and a checked path gives "PPTXImageimage2.png".
        int iPos = imagePath.lastIndexOf("/");
        if (iPos >= 0) {
            imageFileName = imagePath.substring(iPos + 1, imagePath.length());
        } else {
            imageFileName = imagePath;
        }

        if (!imagePathHasChecked) {
            imageFileName = "PPTXImage" + imageId + imageFileName;
        } else {
            imageFileName = "PPTXImage" + imageFileName;
        }
        File file = new File(workDir, imageFileName);

        file.exists();

        try {
            fout = new FileOutputStream(file);
            // Copies in 1024-byte chunks until read returns 0 or less.
            byte[] data = new byte[1024];
            int i = in.read(data);
            while (i > 0) {
                fout.write(data, 0, i);
                i = in.read(data);
            }

            if (workDir != "") {
                strResult = workDir + "/" + imageFileName;
                imageFileName = "file://" + strResult;
            }
        } catch (Throwable ex) {
            String logStr1 = "processImage Exception:" + ex.toString();
            ex.printStackTrace();
            // a failed copy yields no usable image path
            imageFileName = strResult;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (fout != null) {
                    fout.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Only a non-null name is cached, so a failed copy is retried the next time the same image
        // is asked for.
        if (imageFileName != null) {
            partManager.putImagePath(imagePath, imageFileName);
        }

        return imageFileName;
    }

    /**
     * Checks with canonical paths, so ".." segments and symbolic links are resolved before
     * comparing. The separator appended to the base keeps a sibling such as "work2/x" from passing
     * as inside "work".
     */
    private static boolean isInsideDir(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return target.getCanonicalPath().startsWith(base);
    }

    public int getEntryIndex(String pathName) throws IOException {
        return zipFile.getEntryIndex(pathName);
    }

    /**
     * Returns the slide's info part named in its relations, tagged with its path under
     * SlideInfo.KEY_SLIDE_NAME, or null when the relations name none or it fails to parse.
     */
    private SlideInfo loadSlideInfo(SlideRels rels) {
        SlideInfo sif;
        String pathName = rels.getInfoPath();
        if (TextUtils.isEmpty(pathName)) {
            return null;
        }
        TreeNode node = parseGenericPart(pathName);
        if (node != null) {
            node.setAttribute(SlideInfo.KEY_SLIDE_NAME, pathName);
            sif = new SlideInfo();
            sif.setContent(node);
            return sif;
        }
        return null;
    }

    /**
     * Chart ids resolve against currentSlide, so this gives null unless it is called while a slide
     * is being built.
     */
    public ChartModel getSlideContent(String rID) {
        return parseChartPart(rID);
    }

    /**
     * Renders one slide XML part into workDir/pathName and returns true on success. The zip entry
     * is first copied to a ".org" file next to that output, and the copy is remembered in
     * checkedPaths and read on later calls while it still exists. When the copy cannot be made,
     * the part is streamed from the zip. Any exception, including a path outside workDir, is
     * reported through the listener as ERROR_SLIDE_RENDER when one is given, and the method
     * returns false.
     */
    public boolean renderSlidePart(String pathName, RenderContext rc, int slideIndex, String workDir, ProgressListener pl) {
        boolean isOk = false;
        InputStream in = null;
        try {
            String logstr = "handleSlidePart Begin, pathName=" + pathName;

            if (pathName != null) {
                if (pathName.charAt(0) == '/') {
                    pathName = pathName.substring(1);
                }
            }

            logstr = "path=" + pathName;

            File baseDir = new File(workDir + File.separator);
            // A path such as "../x" resolves outside the base folder and is rejected before any
            // file is written.
            if (pathName == null || !isInsideDir(baseDir, new File(workDir + File.separator + pathName))) {
                throw new IOException("Slide part path outside work directory: " + pathName);
            }

            // The parameter shadows the field: from here workDir means the slide's output base, so
            // with workDir "out" and pathName "ppt/slides/slide2.xml" the renderer gets
            // "out/ppt/slides/slide2.xml" and the copy is "out/ppt/slides/slide2.xml.org".
            workDir = workDir + File.separator + pathName;

            String orgFileName = workDir + ".org";

            // A remembered copy whose file was deleted, for example by releaseCheckedPaths, is not
            // extracted again; the part is then streamed from the zip.
            if (checkedPaths.containsKey(orgFileName) == true) {
                File file = new File(orgFileName);
                if (file.exists()) {
                    in = new FileInputStream(file);
                } else {
                    in = openPart(pathName);
                }
            } else {
                if (isEntryValid(pathName, orgFileName) == true) {
                    checkedPaths.put(orgFileName, true);
                    File file = new File(orgFileName);
                    in = new FileInputStream(file);
                } else {
                    in = openPart(pathName);
                }
            }

            SlideRenderer renderer = new SlideRenderer(workDir, rc, slideIndex);
            isOk = renderer.render(in);

            if (isOk == true) {
                // After a successful render the entry records the output path as its cache path.
                entryMap.get(pathName).setCachePath(workDir);
            }
        } catch (Exception e) {
            if (pl != null) {
                String str = "doSlide error:" + DocException.stackTraceToString(e);
                pl.onError(DocError.ERROR_SLIDE_RENDER, str);
            }
            isOk = false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isOk;
    }

}
