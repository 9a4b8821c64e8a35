/*
 * Recursively turns a tree of math model nodes into layout nodes and keeps no state of its own.
 * convertNode reads each node's kind code, casts the node to the matching model type and hands it
 * to a per-type converter. Those converters reach their child blocks through convertBox or
 * convertNodeRef, which call convertNode again for each child, so the recursion alternates between
 * blocks and nodes. A block with one child yields that child's layout directly, a block with
 * several yields a BubbleItem holding them in order, and a null or empty block yields EmptyNode.
 * Every layout node is created with the host's processor.
 */
package app.math.convert;

import app.document.math.layout.MatrixSpec;
import app.document.math.box.node.AccentNode;
import app.document.math.box.node.BinomialLayout;
import app.document.math.box.node.BracketsLayout;
import app.document.math.box.node.BubbleItem;
import app.document.math.box.node.FractionLayout;
import app.document.math.box.node.LayoutNode;
import app.document.math.box.node.MatrixLayout;
import app.document.math.box.node.OverlineNode;
import app.document.math.box.node.Scroller;
import app.document.math.box.node.ScriptPairNode;
import app.document.math.box.node.basic.EmptyNode;
import app.document.math.box.node.basic.ResultCallback;
import app.document.math.box.node.wrap.BoxNode;
import app.document.math.box.node.wrap.BoxWrapper;
import app.document.math.box.node.wrap.ColorNode;
import app.document.math.box.node.wrap.PaddedNode;
import app.document.math.box.node.wrap.ScaleNode;
import app.document.math.box.node.symbol.CharNode;
import app.document.math.box.node.symbol.SymbolNode;
import app.document.math.model.BigOperatorNode;
import app.document.math.model.BinomialNode;
import app.document.math.model.BracketNode;
import app.document.math.model.ContainerNode;
import app.document.math.model.FractionNode;
import app.document.math.model.GroupNode;
import app.document.math.model.Glue;
import app.document.math.model.LowerLimit;
import app.document.math.model.MathBlock;
import app.document.math.model.MatrixNode;
import app.document.math.model.MatrixRow;
import app.document.math.model.MotionState;
import app.document.math.model.NamespaceConstants;
import app.document.math.model.NodeRef;
import app.document.math.model.OverlayRenderer;
import app.document.math.model.RadicalNode;
import app.document.math.model.ScrollHandler;
import app.document.math.model.SpaceNode;
import app.document.math.model.SubScripts;
import app.document.math.model.SubSupScripts;
import app.document.math.model.SupScripts;
import app.document.math.model.SupSubNode;
import app.document.math.model.TextRun;
import app.document.math.model.TopTextNode;
import app.document.math.model.UnderOverNode;
import app.document.math.model.UpperLimit;
import app.document.util.AndroidHost;
import app.document.util.ColorFormat;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/** Converts model nodes into layout nodes. */

public class NodeConverter {

  /**
   * Null input and unknown kind codes both give EmptyNode, and each shown branch returns a
   * constructed node, so callers get no null back.
   */
  public static LayoutNode convertNode(NamespaceConstants node, AndroidHost context) {
    if (node == null) {
      return new EmptyNode(context.getProcessor());
    }

    LayoutNode box;

    // The kind code alone selects the cast, so a node whose class does not match its code throws
    // ClassCastException.
    switch (node.getKind()) {
    // The color is applied twice: convertAccent already passes it to the overline or accent node,
    // and the result is then wrapped again in a ColorNode.
    case 2:
      MotionState accentNode = (MotionState) node;
      box = convertAccent(accentNode, context);
      int accentColor = accentNode.color;
      box = new ColorNode(context.getProcessor(), box, accentColor, null);
      break;

    case 3:
      box = convertRadical((RadicalNode) node, context);
      break;

    case 8:
      box = convertBinomial((BinomialNode) node, context);
      break;

    // Only the container's base accent is converted, and the wrapper takes the base's color.
    case 4:
      ContainerNode accent = (ContainerNode) node;
      box = convertAccent(accent.base, context);
      int color = accent.base.color;
      box = new ColorNode(context.getProcessor(), box, color, null);
      break;

    case 15:
      box = new EmptyNode(context.getProcessor());
      break;

    // Wrappers nest in a fixed order: ColorNode first, then PaddedNode, BoxNode and BoxWrapper as
    // each flag is set. With all three flags set, BoxWrapper is the outermost node.
    case 21:
      TextRun text = (TextRun) node;

      BubbleItem bubbleItem = convertText(text, context);
      int color1 = text.color;

       ColorNode box1 = new ColorNode(context.getProcessor(), bubbleItem, color1,null);
        if(text.hasPadding())
        box = new PaddedNode(context.getProcessor(), box1);
      else
        box=box1;
       if(text.hasBox())
        box = new BoxNode(context.getProcessor(), box);

        if(text.hasWrapper())
        box= new BoxWrapper(context.getProcessor(), box);
      break;

    // Kinds 17 and 19 pass the same base and limits and differ only in the outOfLine flag.
    case 17:
      SubSupScripts pair = (SubSupScripts) node;
      box = convertScripts(pair.base, pair.upper, pair.lower, context, true);
      break;

    case 19:
      SubScripts subscript = (SubScripts) node;
      box = convertScripts(subscript.base, subscript.upper, subscript.lower, context, false);
      break;

    // The upper limit is passed as null, which convertScripts turns into an EmptyNode.
    case 18:
      SupScripts superscript = (SupScripts) node;
      box = convertScripts(superscript.base, null, superscript.lower, context, false);
      break;

    case 11:
      box = convertSupSub((SupSubNode) node, context);
      break;

    case 12:
      box = convertSubSup((OverlayRenderer) node, context);
      break;

    case 16:
      box = convertFraction((FractionNode) node, context);
      break;

    case 9:
      box = convertGroup((GroupNode) node, context);
      break;

    case 13:
      box = convertMatrix((MatrixNode) node, context);
      break;

    case 6:
      box = convertBrackets((BracketNode) node, context);
      break;

    case 5:
      box = convertSpace((SpaceNode) node, context);
      break;

    case 23:
      box = convertNodeRef((NodeRef) node, context);
      break;

    case 10:
      box = convertTopText((TopTextNode) node, context);
      break;

    // Here the lower limit is null and becomes an EmptyNode.
    case 20:
      UnderOverNode under = (UnderOverNode) node;
      box = convertScripts(under.base, under.upper, null, context, false);
      break;

    case 7:
      box = convertSequence((ScrollHandler) node, context);
      break;

    case 14:
      box = convertBigOperator((BigOperatorNode) node, context);
      break;

    default:
      box = new EmptyNode(context.getProcessor());
    }
    return box;
  }

  /**
   * @param superSubNode the model node to convert
   * @return the equivalent layout node
   */

  public static LayoutNode convertSubSup(OverlayRenderer superSubNode, AndroidHost context) {
    LayoutNode base;

    if (superSubNode.base != null)
      base = convertBox(superSubNode.base, context);
    else
      base = new EmptyNode(context.getProcessor());

    LayoutNode superscript;
    if (superSubNode.script != null)
      superscript = convertNodeRef(superSubNode.script, context);
    else
      superscript = new EmptyNode(context.getProcessor());
    base.indent = 0;

    LayoutNode pair;
    pair = new ScriptPairNode(context.getProcessor(), base,
        new EmptyNode(context.getProcessor()), superscript);
    return pair;
  }

  /**
   * The script fills the second slot of ScriptPairNode and the third slot is empty; a missing base
   * or script becomes EmptyNode.
   */
  public static LayoutNode convertSupSub(SupSubNode superSubNode, AndroidHost context) {
    LayoutNode base;

    if (superSubNode.base != null)
      base = convertBox(superSubNode.base, context);
    else
      base = new EmptyNode(context.getProcessor());

    LayoutNode superscript;
    if (superSubNode.script != null)
      superscript = convertNodeRef(superSubNode.script, context);
    else
      superscript = new EmptyNode(context.getProcessor());
    base.indent = 0;

    LayoutNode pair;
    pair = new ScriptPairNode(context.getProcessor(), base, superscript,
        new EmptyNode(context.getProcessor()));
    return pair;
  }

  /**
   * The radicand is converted as a block. The degree is passed to AccentNode as the model holds
   * it, ahead of the radicand and a bar symbol built with argument 10.
   */
  public static LayoutNode convertRadical(RadicalNode radicalNode, AndroidHost context) {
    LayoutNode boxRadicand = convertBox(radicalNode.base, context);

     SymbolNode symbol = new SymbolNode(context.getProcessor(), "bar",
        10, false);



    return new AccentNode(context.getProcessor(), radicalNode.degree, boxRadicand, symbol);

  }

  /**
   * @param accentNode the model node to convert
   * @return the equivalent layout node
   */

  public static LayoutNode convertAccent(MotionState accentNode, AndroidHost context) {
    LayoutNode boxBase = convertBox(accentNode.base, context);
    String accent;

    // Only the first character of the accent string is read, and a null or empty string falls back
    // to HAT.
    if(!TextUtils.isEmpty(accentNode.accent)) {
      char accentChar = accentNode.accent.charAt(0);
      accent = Accent.accentName(accentChar);
    }else{
      accent=Accent.HAT;
    }

    LayoutNode box;
    // BAR and OVERLINE give a single OverlineNode, DOUBLE_OVERLINE sets its flag to true, and
    // every other name becomes an AccentNode. Because accentName returns OVERLINE for unlisted
    // characters, an unrecognized accent character is drawn as a single overline.
    switch (accent) {

    case Accent.BAR:

      box = new OverlineNode(context.getProcessor(), boxBase, accentNode.color, false);
      break;

    case Accent.OVERLINE:

      box = new OverlineNode(context.getProcessor(), boxBase, accentNode.color, false);
      break;

    case Accent.DOUBLE_OVERLINE:

      box = new OverlineNode(context.getProcessor(), boxBase, accentNode.color, true);
      break;

    default:
      box = new AccentNode(context.getProcessor(), boxBase, accent, accentNode.color);
    }
      return  box;
  }

  /**
   * @param topTextNode the model node to convert
   * @return the equivalent layout node
   */

  public static LayoutNode convertTopText(TopTextNode topTextNode, AndroidHost context) {
    LayoutNode base = convertBox(topTextNode.base, context);
    String symbolName = topTextNode.getPlacement();
    String string = topTextNode.getText();

    LayoutNode box = base;
    // Only placement "top" adds an accent, named from the text's first character; any other
    // placement returns the converted base alone and the text is not drawn. With "top", an empty
    // text throws StringIndexOutOfBoundsException, and a null placement throws
    // NullPointerException.
    if (symbolName.equals("top")){
      String accent = Accent.accentName(string.charAt(0));
      box = new AccentNode(context.getProcessor(), base, accent, topTextNode.color);
    }
    return  box;
  }

  /**
   * @param sequenceNode the model node to convert
   * @return the equivalent layout node
   */

  public static LayoutNode convertBigOperator(BigOperatorNode sequenceNode, AndroidHost context) {
    LayoutNode bottom;
    LayoutNode top;

    BubbleItem renderer = new BubbleItem(context.getProcessor());
    String operator = sequenceNode.getOperator();
    // The lower limit is converted into the variable named top and the upper limit into bottom.
    if (sequenceNode.lower != null)
      top = convertNodeRef(sequenceNode.lower, context);
    else
      top = new EmptyNode(context.getProcessor());
    if (sequenceNode.upper != null)
      bottom = convertNodeRef(sequenceNode.upper, context);
    else
      bottom = new EmptyNode(context.getProcessor());

    LayoutNode body = null;
    if (sequenceNode.body != null)
      body = convertNode(sequenceNode.body, context);

    // The operator is drawn with the model's own symbol ("sum", "prod", "int" ...).
    SymbolNode opBox = new SymbolNode(context.getProcessor(), operator,
           1 , false, sequenceNode.operatorColor);

    // ScriptPairNode receives the operator, top and bottom in that order. The operator and its
    // limits come first in the bubble, and the body follows when present.
    LayoutNode scripts = new ScriptPairNode(context.getProcessor(), opBox, top, bottom);
    renderer.add(scripts);

    if (body != null)
      renderer.add(body);
    return renderer;
  }

  /**
   * @param sequenceNode the model node to convert
   * @return the equivalent layout node
   */

  public static LayoutNode convertSequence(ScrollHandler sequenceNode, AndroidHost context) {
    // Each item is cast to MathBlock and converted as a block, and the results keep the items'
    // order.
    ResultCallback renderer = new ResultCallback(context.getProcessor());
    for (NodeRef node : sequenceNode.items) {

      LayoutNode box = convertBox((MathBlock) node, context);
      renderer.add(box);

    }
    return renderer;
  }

  /**
   * @param spaceNode the model node to convert
   * @return the equivalent layout node
   */

  public static ScaleNode  convertSpace(SpaceNode spaceNode, AndroidHost context) {
    LayoutNode base = convertBox(spaceNode.base, context);
    // The base is converted as a block and scaled by the model's scale factor.
    return new ScaleNode(context.getProcessor(), base, spaceNode.scale);
  }

  /**
   * @param bracketNode the model node to convert
   * @return the equivalent layout node
   */

  public static BracketsLayout convertBrackets(BracketNode bracketNode, AndroidHost context) {
    // The bracket node itself is converted as the content block, so its children become the
    // bracketed body.
    LayoutNode base = convertBox(bracketNode, context);

    SymbolNode leftBracket = null;
    // Symbols are looked up by name in the processor's fonts; an empty name skips the lookup and
    // leaves null.
    if(!TextUtils.isEmpty(bracketNode.open))
        leftBracket = context.getProcessor().getFonts().findSymbol(bracketNode.open);

    SymbolNode rightBracket = null;
     if(!TextUtils.isEmpty(bracketNode.close))
        rightBracket = context.getProcessor().getFonts().findSymbol(bracketNode.close);

    // Defaults are used only when both sides are missing. If just one symbol resolves, the other
    // side stays null and BracketsLayout receives null for it.
    if (leftBracket == null && rightBracket == null) {
      leftBracket = new SymbolNode(context.getProcessor(), "lbrack", 4, true);
      rightBracket = new SymbolNode(context.getProcessor(), "rbrack", 5, true);
    }
    return new BracketsLayout(context.getProcessor(), base, leftBracket, rightBracket, bracketNode.bracketColor);

  }

  /**
   * @param matrix the model node to convert
   * @return the equivalent layout node
   */

  public static MatrixLayout convertMatrix(MatrixNode matrix, AndroidHost context) {
    LinkedList<LinkedList<LayoutNode>> cells = new LinkedList<LinkedList<LayoutNode>>();
    MatrixSpec grid = new MatrixSpec(context.getProcessor());
    // Each row becomes a list of cell layouts, keeping row and cell order.
    for (MatrixRow row : matrix.rows)

        {
      LinkedList<LayoutNode> rowBoxes = new LinkedList<LayoutNode>();
      cells.add(rowBoxes);
      for (NodeRef node : row.cells) {
        LayoutNode cell = convertBox((MathBlock) node, context);
        rowBoxes.add(cell);
      }
    }
    grid.cells = cells;
    // The column count comes from the first row only, so rows of other lengths are not checked. A
    // matrix with no rows throws IndexOutOfBoundsException at get(0).
    grid.rowCount = grid.cells.size();
    grid.columnCount = grid.cells.get(0).size();

    return new MatrixLayout(context.getProcessor(), true,
        grid, 1, matrix.getAlignment());
  }

  /**
   * @param group the model node to convert
   * @return the equivalent layout node
   */

  public static LayoutNode convertGroup(GroupNode group, AndroidHost context) {
    BubbleItem renderer = new BubbleItem(context.getProcessor());
    // The glue comes first, then the group content.

    Glue glue = group.glue;
    if (glue != null) {
      LayoutNode box = convertNodeRef(glue, context);
      renderer.add(box);
    }

    // With neither glue nor content, the result is an empty BubbleItem rather than an EmptyNode.
    if (group.content != null) {
      LayoutNode box = convertBox((MathBlock) group.content, context);
      renderer.add(box);
    }

    return renderer;

  }

  /**
   * Converts a base node and its scripts into a layout node.
   *
   * @param node the base of the scripts
   * @return the equivalent layout node
   */

  public static Scroller convertScripts( NodeRef node, UpperLimit superscript, LowerLimit subscript, AndroidHost context, Boolean outOfLine) {

    // Null limits reach convertBox as null and become EmptyNode.
    LayoutNode box = convertNodeRef(node, context);

    // The upper limit goes into the variable named bottom and the lower limit into top; Scroller
    // receives them as box, top, bottom.
    LayoutNode bottom=convertNodeRef(superscript, context);
    LayoutNode top=convertNodeRef(subscript,context);
    return new Scroller(context.getProcessor(), outOfLine, box,  top, bottom);

  }

  /**
   * @param node the model node to convert
   * @return the equivalent layout node
   */

  public static LayoutNode convertNodeRef(NodeRef node, AndroidHost context) {
    // A null reference casts to null and yields EmptyNode; a non-null reference that is not a
    // MathBlock throws ClassCastException.
    return convertBox((MathBlock) node, context);
  }

  /**
   * @param box the model node to convert
   * @return the equivalent layout node
   */

  public static LayoutNode convertBox(MathBlock box, AndroidHost context) {
    LayoutNode layoutBox;
    if (box == null || box.getChildren() == null || (box.getChildren().isEmpty())) {
      layoutBox = new EmptyNode(context.getProcessor());
    } else
    {
      ArrayList<NamespaceConstants> children = box.getChildren();

      // A single child is returned unwrapped, and the field-marker filtering below runs only for
      // two or more children.
      if (children.size() == 1) {
        layoutBox = convertNode(children.get(0), context);

      } else {
        BubbleItem renderer = new BubbleItem(context.getProcessor());
        layoutBox = renderer;
        int index=0;
        int beginIndex=-1;
        int separateIndex=-1;
        int endIndex=-1;
         // The scan keeps the last index of each marker, so a repeated begin, separate or end
         // marker overrides earlier ones; the match ignores case.
         for(int i=0; i<children.size();i++){
                 NamespaceConstants node= children.get(i);
                 if(node instanceof TextRun){
                    String fieldType= ((TextRun) node).getFieldType();
                     if(!TextUtils.isEmpty(fieldType)){
                         if(fieldType.equalsIgnoreCase("begin")) beginIndex=i;
                         if(fieldType.equalsIgnoreCase("separate")) separateIndex=i;
                         if(fieldType.equalsIgnoreCase("end")) endIndex=i;

                     }

                 }


         }
         //remove non-blank text runs between begin and separate
           if(beginIndex>=0 && separateIndex>0 && endIndex>0){
               // This runs only when all three markers are found. index counts original positions,
               // because it rises on every next() even after a removal. Each TextRun from
               // beginIndex up to separateIndex whose trimmed text is non-blank is removed, while
               // blank runs and non-text nodes stay. The first TextRun at or past separateIndex
               // ends the loop. For runs 0 begin, 1 " a ", 2 " ", 3 separate, 4 "5", 5 end: run 0
               // goes only if its own text is non-blank, 1 is removed, 2 stays, 3 stops the loop,
               // and "5" is kept.
               index=-1;
              Iterator<NamespaceConstants>  it= children.iterator();
                 while(it.hasNext()){
                     index++;
                     NamespaceConstants node=it.next();

                     if (node instanceof TextRun){
                         TextRun res = (TextRun) node;

                         if(index<separateIndex){
                             if(index>=beginIndex) {
                                 String text = res.getText().trim() ;
                                 if(!TextUtils.isEmpty(text))
                                      it.remove();
                                }

                         }
                         else break;
                     }
                 }

           }
          // Conversion runs over the list after the removals, in order.
          for (NamespaceConstants child : children) {
          LayoutNode node = convertNode(child,context);
           renderer.add(node);
        }
      }
    }
    return layoutBox;
  }

  /**
   * @param text the model node to convert
   * @return the equivalent layout node
   */

  public static BubbleItem convertText(TextRun text, AndroidHost context) {
    String string = text.getText();

    BubbleItem renderer = new BubbleItem(context.getProcessor());

    char[] chars = string.toCharArray();

    // A high surrogate followed by a low one becomes a single CharNode, and both chars are
    // consumed. A lone or final high surrogate falls through to the glyph lookup like any other
    // char. For example, "a" plus a surrogate pair is three chars but two nodes.
    for (int n = 0; n < chars.length; n++) {
      char ch1 = chars[n];
      if (ColorFormat.isHighSurrogate(ch1) && n + 1 < chars.length) {
        char ch2 = chars[n + 1];
        if (ColorFormat.isLowSurrogate(ch2)) {
          renderer.add(new CharNode(context.getProcessor(), ch1, ch2, null) );
          n += 1;
          continue;
        }
      }
      // The style is read for each character. "normal" uses the plain glyph lookup, any other
      // value uses the styled one, and a null style throws NullPointerException.
      String style = text.getStyle();

      if(style.equals("normal")){
         renderer.add(  context.getProcessor().getFonts().getGlyph(ch1) ); }
      else
      {  renderer.add(  context.getProcessor().getFonts().getGlyph(ch1,style) ); }
    }
    return renderer;
  }

  /**
   * @param fraction model node to convert
   * @return the equivalent layout node
   */

  public static FractionLayout convertFraction(FractionNode fraction,AndroidHost context) {
    LayoutNode numerator;

    // Unlike convertBox, a numerator or denominator whose child list is null throws
    // NullPointerException here, and no field-marker filtering is done.
    if (fraction.numerator == null || fraction.numerator.getChildren().isEmpty()) {
      numerator = new EmptyNode(context.getProcessor());
    } else {
      ArrayList<NamespaceConstants> children = fraction.numerator.getChildren();
      if(children.size()==1)
       {
        numerator= convertNode(children.get(0), context );
       }
      else {
        BubbleItem renderer=new BubbleItem(context.getProcessor());
        for (NamespaceConstants child : children) {
          LayoutNode node = convertNode(child, context);
          renderer.add(node);

        }
        numerator=renderer;
      }
    }

    LayoutNode denominator;
    if (fraction.denominator == null || fraction.denominator.getChildren().isEmpty()) {
      denominator = new EmptyNode(context.getProcessor());
    } else {
      ArrayList<NamespaceConstants> children = fraction.denominator.getChildren();
      if(children.size()==1)
      {
        denominator= convertNode(children.get(0), context );
      }
      else {
        BubbleItem renderer=new BubbleItem(context.getProcessor());
        denominator=renderer;
        for (NamespaceConstants child : children) {
          LayoutNode node = convertNode(child, context);
          renderer.add(node);
        }
      }
    }

       // FractionLayout receives the denominator before the numerator.
       return new FractionLayout(context.getProcessor(), denominator,numerator,
           fraction.fractionColor);
  }

  public static BinomialLayout convertBinomial(BinomialNode matrix, AndroidHost context) {
    // Both parts go through convertBox, so a missing part becomes EmptyNode.
    LayoutNode top = convertBox(matrix.top, context);
    LayoutNode bottom = convertBox(matrix.bottom, context);
    return new BinomialLayout(context.getProcessor(), top,bottom, matrix.binomialColor);
  }
}
