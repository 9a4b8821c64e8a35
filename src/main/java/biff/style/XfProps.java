/*
 * Reads a counted list of style properties and sorts them by propertyType into fill, gradient,
 * border, alignment, font, number-format and extra groups. It then writes those groups as XML,
 * either into a DOM tree or as SAX events, emitting font, numFmt, fill, alignment and border in
 * that order. Each of those is written only when its group has content, and the fill logic exists
 * in a DOM and a SAX variant with the same rules. Types 23, 45 and above, and negative types reach
 * only allProps.
 */
package biff.style;

import java.util.Vector;

import javax.xml.transform.sax.TransformerHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import app.document.log.Log2;
import app.office.excel.io.RecordInput;
import app.office.xls.xml.XmlAttributes;

public class XfProps extends Record
{
   /**
    * Keeps the four side borders in fixed slots and any other border type in extraBorders;
    * hasBorder is set once any border type was read.
    */
   public static class BorderSet
   {
      StyleProperty leftBorder;
      StyleProperty rightBorder;
      StyleProperty topBorder;
      StyleProperty bottomBorder;
      boolean hasBorder;
      Vector<StyleProperty> extraBorders = new Vector<StyleProperty>();

      {
         this.hasBorder = false;
      }
   }

   /**
    * Count read from the input; when a property fails to read, fewer than this many end up in
    * allProps.
    */
   public int propCount;
   public boolean modified;
   /**
    * Every property read successfully, in input order, including types that no group takes.
    */
   public Vector<StyleProperty> allProps;
   private Vector<StyleProperty> fillProps;
   private Vector<StyleProperty> gradientProps;
   BorderSet                     borders;
   private Vector<StyleProperty> alignProps;
   private Vector<StyleProperty> fontProps;
   private Vector<StyleProperty> styleExtras;
   private Vector<StyleProperty> numFmtProps;

   {
      this.allProps = new Vector<StyleProperty>();
      this.fillProps = new Vector<StyleProperty>();
      this.gradientProps = new Vector<StyleProperty>();
      this.borders = new BorderSet();
      this.alignProps = new Vector<StyleProperty>();
      this.fontProps = new Vector<StyleProperty>();
      this.styleExtras = new Vector<StyleProperty>();
      this.numFmtProps = new Vector<StyleProperty>();
   }


   /**
    * Writes nothing, not even a fill element, when fillProps is empty, so gradientProps alone
    * never produce output. Otherwise a type 3 property with a PropertyBlock value, or any gradient
    * property, selects gradientFill, and the pattern and colors are then left out.
    */
   private void appendFillXml(final Document doc, final Element xf)
   {
      if (this.fillProps.isEmpty())
      {
         return;
      }
      final Vector<StyleProperty> fillDesc = this.fillProps;

      StyleProperty pattern = null;
      PropertyBlock gradient = null;
      // Scans the fill group once to pick the pattern property and the gradient block before any
      // element is created; when several type 0 or type 3 entries exist, the last one wins.
      for (int i = 0; i < fillDesc.size(); ++i)
      {
         switch (fillDesc.get(i).propertyType)
         {
         case 0:
            pattern = fillDesc.get(i);
            break;
         case 3:
            if (fillDesc.get(i).value instanceof PropertyBlock)
            {
               gradient = (PropertyBlock)fillDesc.get(i).value;
            }
            break;
         }
      }
      final Element fill = doc.createElement("fill");
      xf.appendChild(fill);
      if (gradient != null || this.gradientProps.size() > 0)
      {
         final Element grad = doc.createElement("gradientFill");
         fill.appendChild(grad);
         if (gradient != null)
         {
            gradient.writeDomAttributes(grad);
         }
         for (int i = 0; i < this.gradientProps.size(); ++i)
         {
            // Gradient properties with a null value are skipped.
            if (this.gradientProps.get(i).value != null)
            {
               this.gradientProps.get(i).value.writeXml(doc, grad);
            }
         }
      }
      else
      {
         final Element patternElem = doc.createElement("patternFill");
         fill.appendChild(patternElem);
         if (pattern != null)
         {
            pattern.writeDomAttributes(patternElem);
         }
         // Each Color2-valued fill property becomes a child: type 1 gives fgColor, type 2 gives
         // bgColor, and a Color2 on type 0 or 3 gives a plain color element.
         for (int i = 0; i < fillDesc.size(); ++i)
         {
            if (fillDesc.get(i).value instanceof Color2)
            {
               final Color2 c = (Color2)fillDesc.get(i).value;
               String tag = "color";
               switch (fillDesc.get(i).propertyType)
               {
               case 1:
                  tag = "fgColor";
                  break;
               case 2:
                  tag = "bgColor";
                  break;
               }
               c.appendColor(doc, patternElem, tag);
            }
         }
      }
   }

   /**
    * Groups are not cleared, so reading twice into one object appends to them. On a failed
    * property the error is logged and reading stops; properties before it stay in allProps and
    * their groups, and the remaining ones are not read.
    */
   @Override
   public void readFrom(final RecordInput in)
   {
      // Reset first so hasBorder reflects only this read; the side slots themselves keep any
      // earlier values.
      this.borders.hasBorder = false;
      in.advance(2);
      this.propCount = in.readUShort();
      for (int i = 0; i < this.propCount; ++i)
      {
         final StyleProperty prop = new StyleProperty();
         try
         {
            prop.read(in);
            // Added only after read returns, so a failing property never lands in allProps.
            this.allProps.add(prop);
         }
         catch (Exception e)
         {
            Log2.error("XFProps", "read XFProp failed!");
            e.printStackTrace();
            return;
         }
         // sort each property into its group by type
         if (prop.propertyType >= 0 && prop.propertyType <= 3)
         {
            this.fillProps.add(prop);
         }
         else if (prop.propertyType == 4)
         {
            this.gradientProps.add(prop);
         }
         else if (prop.propertyType >= 6 && prop.propertyType <= 14)
         {
            this.borders.hasBorder = true;
            // A later property for the same side replaces the earlier one in its slot, though both
            // stay in allProps; types 10 to 14, for example type 12, go to extraBorders.
            switch (prop.propertyType)
            {
            case 8:
               this.borders.leftBorder = prop;
               break;
            case 9:
               this.borders.rightBorder = prop;
               break;
            case 6:
               this.borders.topBorder = prop;
               break;
            case 7:
               this.borders.bottomBorder = prop;
               break;
            default:
               this.borders.extraBorders.add(prop);
               break;
            }
         }
         else if (prop.propertyType >= 15 && prop.propertyType <= 22 || prop.propertyType == 42)
         {
            this.alignProps.add(prop);
         }
         else if (prop.propertyType >= 24 && prop.propertyType <= 37 || prop.propertyType == 5)
         {
            this.fontProps.add(prop);
         }
         else if (prop.propertyType >= 38 && prop.propertyType <= 41)
         {
            // type 41 holding a BIFF word string of length 30 is left out
            boolean isSqref = false;
            // The check looks at the value's string kind and length, not its text.
            if (prop.propertyType == 41 && prop.value instanceof ByteString)
            {
               final ByteString str = (ByteString)prop.value;
               if (str.kind == ByteString.StringKind.BIFF_WORD && str.length == 30L)
               {
                  isSqref = true;
               }
            }
            // An excluded property still remains in allProps.
            if (!isSqref)
            {
               this.numFmtProps.add(prop);
            }
         }
         else if (prop.propertyType >= 43 && prop.propertyType <= 44)
         {
            this.styleExtras.add(prop);
         }
      }
   }

   @Override
   public int writeXml(final Document doc, final Element root)
   {
      // Non-inline form, so number formats are written as child nodes.
      return this.writeXmlBody(doc, root, false);
   }

   /**
    * Returns 0 in every case. With inline true each number-format property writes attributes onto
    * one shared numFmt element; otherwise each appends child nodes to it. The border element lists
    * left, right, top and bottom before extra borders, whatever order they were read in.
    */
   public int writeXmlBody(final Document doc, final Element root, final boolean inline)
   {
      final int idx = 0;
      if (this.fontProps.size() > 0)
      {
         final Element font = doc.createElement("font");
         root.appendChild(font);
         for (int i = 0; i < this.fontProps.size(); ++i)
         {
            this.fontProps.get(i).appendDom(doc, font);
         }
      }
      if (this.numFmtProps.size() > 0)
      {
         final Element numFmt = doc.createElement("numFmt");
         root.appendChild(numFmt);
         for (int i = 0; i < this.numFmtProps.size(); ++i)
         {
            if (inline)
            {
               this.numFmtProps.get(i).writeDomAttributes(numFmt);
            }
            else
            {
               this.numFmtProps.get(i).appendDom(doc, numFmt);
            }
         }
      }
      // Fill goes between numFmt and alignment; appendFillXml decides for itself whether to write
      // anything.
      this.appendFillXml(doc, root);
      if (this.alignProps.size() > 0)
      {
         final Element alignment = doc.createElement("alignment");
         root.appendChild(alignment);
         for (int i = 0; i < this.alignProps.size(); ++i)
         {
            this.alignProps.get(i).appendDom(doc, alignment);
         }
      }
      if (this.borders.hasBorder)
      {
         final Element border = doc.createElement("border");
         root.appendChild(border);
         if (this.borders.leftBorder != null)
         {
            this.borders.leftBorder.appendDom(doc, border);
         }
         if (this.borders.rightBorder != null)
         {
            this.borders.rightBorder.appendDom(doc, border);
         }
         if (this.borders.topBorder != null)
         {
            this.borders.topBorder.appendDom(doc, border);
         }
         if (this.borders.bottomBorder != null)
         {
            this.borders.bottomBorder.appendDom(doc, border);
         }
         for (int i = 0; i < this.borders.extraBorders.size(); ++i)
         {
            this.borders.extraBorders.get(i).appendDom(doc, border);
         }
      }
      return idx;
   }

   /**
    * SAX twin of appendFillXml with the same selection rules; one XmlAttributes object is reused
    * and cleared before each element. A SAXException is printed and ends the fill part.
    */
   private void appendFillSax(final TransformerHandler hd)
   {
      if (this.fillProps.isEmpty())
      {
         return;
      }
      final Vector<StyleProperty> fillDesc = this.fillProps;

      StyleProperty pattern = null;
      PropertyBlock gradient = null;
      for (int i = 0; i < fillDesc.size(); ++i)
      {
         switch (fillDesc.get(i).propertyType)
         {
         case 0:
            pattern = fillDesc.get(i);
            break;
         case 3:
            if (fillDesc.get(i).value instanceof PropertyBlock)
            {
               gradient = (PropertyBlock)fillDesc.get(i).value;
            }
            break;
         }
      }
      final XmlAttributes attr = new XmlAttributes();
      try
      {
         hd.startElement("", "", "fill", null);

         if (gradient != null || this.gradientProps.size() > 0)
         {
            attr.clear();
            if (gradient != null)
            {
               gradient.writeXmlAttributes(attr);
            }
            hd.startElement("", "", "gradientFill", attr);
            for (int i = 0; i < this.gradientProps.size(); ++i)
            {
               if (this.gradientProps.get(i).value != null)
               {
                  this.gradientProps.get(i).value.writeSax(hd);
               }
            }
            hd.endElement("", "", "gradientFill");
         }
         else
         {
            attr.clear();
            if (pattern != null)
            {
               pattern.writeXmlAttributes(attr);
            }
            hd.startElement("", "", "patternFill", attr);
            for (int i = 0; i < fillDesc.size(); ++i)
            {
               if (fillDesc.get(i).value instanceof Color2)
               {
                  final Color2 c = (Color2)fillDesc.get(i).value;
                  String tag = "color";
                  switch (fillDesc.get(i).propertyType)
                  {
                  case 1:
                     tag = "fgColor";
                     break;
                  case 2:
                     tag = "bgColor";
                     break;
                  }
                  c.writeColor(hd, tag);
               }
            }
            hd.endElement("", "", "patternFill");
         }

         hd.endElement("", "", "fill");
      }
      catch (SAXException e)
      {
         e.printStackTrace();
      }
   }

   @Override
   public void writeSax(final TransformerHandler hd)
   {
      this.writeSaxBody(hd, false);
   }

   /**
    * Returns 0 in every case and follows writeXmlBody's order. Unlike the DOM path, each
    * number-format property gets its own numFmt element, with attributes when inline is true and
    * nested events otherwise. A SAXException is printed and stops the remaining groups.
    */
   public int writeSaxBody(final TransformerHandler hd, final boolean inline)
   {
      int idx = 0;
      try
      {
         if (this.fontProps.size() > 0)
         {
            hd.startElement("", "", "font", null);
            for (int i = 0; i < this.fontProps.size(); ++i)
            {
               this.fontProps.get(i).writeSax(hd);
            }
            hd.endElement("", "", "font");
         }
         if (this.numFmtProps.size() > 0)
         {
            final XmlAttributes attr = new XmlAttributes();
            for (int i = 0; i < this.numFmtProps.size(); ++i)
            {
               if (inline)
               {
                  attr.clear();
                  this.numFmtProps.get(i).writeXmlAttributes(attr);
                  hd.startElement("", "", "numFmt", attr);
                  hd.endElement("", "", "numFmt");
               }
               else
               {
                  hd.startElement("", "", "numFmt", null);
                  this.numFmtProps.get(i).writeSax(hd);
                  hd.endElement("", "", "numFmt");
               }
            }
         }
         this.appendFillSax(hd);
         if (this.alignProps.size() > 0)
         {
            hd.startElement("", "", "alignment", null);
            for (int i = 0; i < this.alignProps.size(); ++i)
            {
               this.alignProps.get(i).writeSax(hd);
            }
            hd.endElement("", "", "alignment");
         }
         // Border events keep the fixed left, right, top, bottom, then extras order.
         if (this.borders.hasBorder)
         {
            hd.startElement("", "", "border", null);
            if (this.borders.leftBorder != null)
            {
               this.borders.leftBorder.writeSax(hd);
            }
            if (this.borders.rightBorder != null)
            {
               this.borders.rightBorder.writeSax(hd);
            }
            if (this.borders.topBorder != null)
            {
               this.borders.topBorder.writeSax(hd);
            }
            if (this.borders.bottomBorder != null)
            {
               this.borders.bottomBorder.writeSax(hd);
            }
            for (int i = 0; i < this.borders.extraBorders.size(); ++i)
            {
               this.borders.extraBorders.get(i).writeSax(hd);
            }
            hd.endElement("", "", "border");
         }
      }
      catch (SAXException e)
      {
         e.printStackTrace();
      }
      return idx;
   }
}
