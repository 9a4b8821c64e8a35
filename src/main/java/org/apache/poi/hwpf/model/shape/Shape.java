/*
 * Reads one drawing shape from a Word binary document out of its Escher container, FSPA anchor and
 * owning HWPFDocument, and turns its raw Escher properties into the values a converter uses:
 * colors, fill, line, crop, rotation, shadow, text insets, wrap distances and mode, and position
 * strings. Most getters take the first EscherOptRecord child of the container and look up a
 * property number in it. The two-argument getEscherProperty also falls back to the default option
 * record taken from the drawing-group container given to the constructor, and then to the caller's
 * default. Bounds come from the FSPA, giving zeros or an empty rectangle when it is absent. Fill
 * and inline pictures resolve through ShapeFactory to a blip record and are returned as bytes or a
 * stream only when the data matches a known PictureType.
 */
package org.apache.poi.hwpf.model.shape;

import app.drawing.shape.ColorFill;
import app.drawing.shape.Fill;
import app.office.ooxml.Guide;
import office.core.tree.geometry.BaseGeometry;
import app.office.model.geom.DefaultGuide;
import office.core.tree.geometry.GuideList;
import app.reader.Layouts;
import app.reader.ReaderView;
import app.docx.layout.ConvertContext;
import app.drawing.shape.BlipFill;
import word.convert.handler.BlockSpec;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.ddf.AbstractEscherOptRecord;
import org.apache.poi.ddf.EscherBlipRecord;
import org.apache.poi.ddf.EscherChildAnchorRecord;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherOptRecord;
import org.apache.poi.ddf.EscherProperty;
import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.ddf.EscherSimpleProperty;
import org.apache.poi.ddf.EscherSpRecord;
import org.apache.poi.ddf.EscherSpgrRecord;
import org.apache.poi.ddf.EscherTertiaryOptRecord;
import org.apache.poi.ddf.EscherTextboxRecord;
import org.apache.poi.external.and.awt.Color;
import org.apache.poi.external.and.awt.geom.Rectangle2D;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.shape.FSPA;
import org.apache.poi.hwpf.model.TextBoxDescripter;
import org.apache.poi.hwpf.model.types.FSPAAbstractType;
import org.apache.poi.hwpf.usermodel.OfficeDrawingsImpl;
import org.apache.poi.hwpf.usermodel.PictureType;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.poifs.filesystem.NDocumentInputStream;

public abstract class Shape
{
	
	/**
	 * Tests bit 14 (0x4000) of the low 16 bits of a flags word: 0x4000 and 0xC001 give true,
	 * 0x3FFF gives false.
	 */
	public static boolean hasGtext(int pgeoboolean) {
		short GEOTEXTBOOLEAN_PRESENT = 0;
		GEOTEXTBOOLEAN_PRESENT = 1 << 14;

		// Masking with 0xFFFF first drops any sign extension, so a flags value of -1 is read as
		// 0xFFFF and still tests true.
		int case36 = (0xFFFF & pgeoboolean)/*ignore sign*/ & GEOTEXTBOOLEAN_PRESENT;
		boolean isGtext = case36 != 0;
		
		return isGtext;
		
		
	}
	
	
    static final String DOC_READER_SHAPE_NAME = "DOCReaderShape";
    
    /**
     * 914400 EMU per inch is 72 points times 12700 EMU per point; most getters below divide raw
     * EMU values by EMU_PER_POINT to get points.
     */
    public static final int EMU_PER_INCH = 914400;
    public static final int EMU_PER_POINT = 12700;
    public static final int EMU_PER_CENTIMETER = 360000;

    /**
     * Default left and right wrap distance in EMU.
     */
    public static final int DEFAULT_SHAPE_WRAP_X_DIST_VALUE = 114935;
    /**
     * Used as the fallback for getWrapDistTop; getWrapDistBottom passes 0 directly.
     */
    public static final int DEFAULT_SHAPE_WRAP_Y_DIST_VALUE = 0;

    /**
     * The line width of the bounding frame is 0.75pt by default.
     */
    public static final double DEFAULT_LINE_WIDTH = 0.75;

    /**
     * The default text offset for top and bottom is 3.6pt.
     */
    public static final double DEFAULT_TEXT_TOP_BOTTOM_POINT = 3.6;

    /**
     * The default text offset for left and right is 7.2pt.
     */
    public static final double DEFAULT_TEXT_LEFT_RIGHT_POINT  = 7.2;

    
    /** the escher container record of this shape */
    protected EscherContainerRecord     _escherContainer = null;

    //登记Word里MSODRAWING文件下DGGContainer文件中的MSO默认值
    protected EscherContainerRecord mDggContainer;
    //DGG容器中的默认属性，形状缺少属性时使用
    protected EscherOptRecord mDefaultArtOptRecord;

    /** The fspa record this anchor is based on */
    protected FSPA                     _fspa = null;

    /**  
     * A ref to the HWPFDocument that contains this Picture, so that it can
     *  do things like load the data, scale, etc.
     * Currently optional, may not be set!  
     */
    protected org.apache.poi.hwpf.HWPFDocument    _doc = null;

    /**
     * Set from outside; nothing in this class reads it.
     */
    public boolean isChild = false;
    /**
     * Paragraph blocks attached to the shape through addParagraph, which drops null entries.
     */
    public List<BlockSpec> mParagraphs = new ArrayList<BlockSpec>();

    /* ****************** constructors ******************** */
    protected Shape(EscherContainerRecord dggContainer,  EscherContainerRecord escherContainer, FSPA fspa, org.apache.poi.hwpf.HWPFDocument doc)
    {
        // The drawing-group container may be null; mDefaultArtOptRecord then stays null and
        // property lookups skip the default layer, because the static getEscherProperty returns
        // null for a null record.
        mDggContainer = dggContainer;
        if (mDggContainer != null) {
            mDefaultArtOptRecord =  dggContainer.getChildById(EscherOptRecord.RECORD_ID);
        }

        this._escherContainer = escherContainer;
        this._fspa = fspa;
        this._doc = doc;
    }

    /**
     * Reads the picture stream of the referenced BLIP record
     */
    private  NDocumentInputStream loadPictureStream(int aType, org.apache.poi.ddf.EscherSimpleProperty property)
    {
        // Shares its steps with loadPictureData but returns a stream rather than bytes; a null
        // result covers an absent property, a complex property, a missing blip record and an
        // unrecognized header.
        if (property == null)
            return null;

        // pictureIndex is an index into this file's collection of Bitmaps
        int pictureIndex = property.getPropertyValue();
        // Only a simple property holds a bitmap index; a complex property holds inline bytes and
        // yields null here.
        boolean isBitmapRef = !property.isComplex();

        if (!isBitmapRef)
            return null;

        // Find the correct drawing group.
        OfficeDrawingsImpl drawings;
        if(aType == 1 || aType == 2)
            drawings = (OfficeDrawingsImpl) _doc.getOfficeDrawingsHeaders();
        else
            drawings = (OfficeDrawingsImpl) _doc.getOfficeDrawingsMain();

        // Get the blip record. This could return null.
        EscherBlipRecord blip =  ShapeFactory.getBitmapRecord(_doc, pictureIndex);
        // ShapeFactory finds the blip by the index read from the property, looked up against the
        // whole document.
        if (blip == null)
            return null;

        // Read the data.
        NDocumentInputStream stream = ShapeFactory.getPictureStream(blip);
        // The stream's header must match a known PictureType, so a stream of unrecognized data is
        // not returned.
        if (stream != null && !PictureType.findMatchingType(ShapeFactory.getHeader(stream)).equals(PictureType.UNKNOWN)) {
            return stream;
        }
        return null;
    }

    /**
     * Return the first direct child of the escher container with the given recordId.
     * 
     * @param container -- parent escher container to search
     * @param recordId -- which escher record you want to search
     * @return -- the matching record if it exists, otherwise null
     */
    public static org.apache.poi.ddf.EscherRecord getEscherChild(org.apache.poi.ddf.EscherContainerRecord container, int recordId)
    {
        // Searches only the direct children, in container order, and returns the first match;
        // records nested in child containers are not found. The container must be non-null.
        Iterator<org.apache.poi.ddf.EscherRecord> iterator = container.getChildIterator();
        while (iterator.hasNext())
        {
            org.apache.poi.ddf.EscherRecord rec = iterator.next();
            if (rec.getRecordId() == recordId)
            {
                return rec;
            }
        }
        return null;
    }

    /**
     * Find out attributes by property number in the properties of the escher optRecord.
     * 
     * @param opt -- optrecord to search
     * @param propId -- which property you want to search
     * @return -- if the property exist, return it, otherwise return null
     */
    public static org.apache.poi.ddf.EscherProperty getEscherProperty(EscherOptRecord opt, int propId) {
        // A null record is allowed and yields null, which lets callers pass the result of
        // getEscherChild or a missing default record straight in. With duplicate property numbers
        // the first one wins.
        if (opt != null) {
            Iterator<org.apache.poi.ddf.EscherProperty> optIter = opt.getEscherProperties().iterator();
            while (optIter.hasNext()) {
                org.apache.poi.ddf.EscherProperty prop = optIter.next();
                if (prop.getPropertyNumber() == propId) {
                    return prop;
                }
            }
        }
        return null;
    }


    /**
     * Builds a color from the given color property and opacity property.
     *
     * @param pbrgb color property
     * @param pbrgbbool opacity property (16.16 fixed point)
     * @param argbDefault color used when the color property is missing
     * @return the color
     */
    Color getEscherColor(short pbrgb, short pbrgbbool, int argbDefault)
    {
        // The property value is laid out as 0x00BBGGRR, red in the low byte, so 0x0000FF00 decodes
        // to pure green. A missing color property uses argbDefault, read with the same layout.
        int rgb=1;

        org.apache.poi.ddf.EscherOptRecord optRecord = (org.apache.poi.ddf.EscherOptRecord) getEscherChild(_escherContainer, EscherOptRecord.RECORD_ID);

        org.apache.poi.ddf.EscherSimpleProperty property = (org.apache.poi.ddf.EscherSimpleProperty) getEscherProperty(optRecord, pbrgb);
        if (property != null) {
            rgb = property.getPropertyValue();
        } else {
            rgb = argbDefault;
        }
        // Bits above 24 are dropped by the masks, so a default of 0xffffffff gives red, green and
        // blue 255.
        int blue = (rgb >> 16) & 0xff;
        int green = (rgb >> 8) & 0xff;
        int red = (rgb >> 0) & 0xff;

        org.apache.poi.ddf.EscherSimpleProperty pro = (org.apache.poi.ddf.EscherSimpleProperty) getEscherProperty(optRecord, pbrgbbool);

        // 65536 is 1.0 in 16.16 fixed point, so a missing opacity property means fully opaque.
        int alphaFixedValue = 65536;
        if (pro != null) {
            alphaFixedValue = pro.getPropertyValue();
        }

        // Alpha is the integer part plus the fraction over 65536, times 255: 65536 gives 255,
        // 32768 gives 0.5 × 255 = 127.5, cast to 127.
        return new Color(red, green, blue, (int)((((double)(alphaFixedValue >> 16)) + ((double)(alphaFixedValue >> 0 & 0xffff)) / 65536d ) * 255));

    }

    public void addParagraph(BlockSpec p)
    {
        // Null paragraphs are ignored, so mParagraphs never holds null.
        if (p!= null)
        {
            mParagraphs.add(p);
        }
    }

    public Fill generateTxFill(ConvertContext content, int aType, ReaderView view)
    {
        // With no fill color, which getFillColor reports for an unfilled shape, there is no fill
        // at all, whatever the fill type.
        Color color = this.getFillColor();

        if (null == color)
        {
            return null;
        }

        int fillType = this.getFillType();

        // Fill types 2 and 3 load a picture; 0 and every other value fall back to a solid color
        // from the fill color.
        switch (fillType)
        {
            case 0:// solid
            {
                return new ColorFill(color.getRGB());
            }
            case 3:// picture
            case 2:// texture
            {
                // In-memory blip bytes are preferred; the stream path is only tried when the bytes
                // are missing or unrecognized.
                byte[] imageData = getFillPictureData(aType);
                BlipFill fill = new BlipFill(view);
                if (imageData != null)
                {
                    fill.imageData = imageData;
                     fill.pictureType = PictureType.findMatchingType(imageData);
                }
                else
                {


                    // The stream is stored through the context's picture store under a name from
                    // getSuggestName, and the fill keeps the stored path instead of bytes.
                    NDocumentInputStream is = getFillPictureStream(aType);
                    if (is!= null)
                    {
                        PictureType type  = PictureType.findMatchingType(ShapeFactory.getHeader(is));
                        String suggestedName = getSuggestName(aType, type);
                        String filePath = content.getPictureStore().savePicture(is, type, suggestedName);
                        fill.pictureType = type;
                        fill.imagePath = filePath;
                    }
                }
                // If neither bytes nor stream are found, the BlipFill is still returned, with no
                // image data and no path.
                return fill;
            }
            default:
            {
                return new ColorFill(color.getRGB());
            }
        }
    }

    public ArrayList<org.apache.poi.ddf.AbstractEscherOptRecord> getAbstractEscherOptRecordList()
    {
        // Collects both the primary and the tertiary option records, in the order they appear in
        // the container.
        ArrayList<org.apache.poi.ddf.AbstractEscherOptRecord> recordList = new ArrayList<org.apache.poi.ddf.AbstractEscherOptRecord>();
        Iterator<org.apache.poi.ddf.EscherRecord> iterator = _escherContainer.getChildIterator();
        while (iterator.hasNext()) {
            org.apache.poi.ddf.EscherRecord record = iterator.next();
            if (record.getRecordId() == EscherTertiaryOptRecord.RECORD_ID) {
                recordList.add((org.apache.poi.ddf.AbstractEscherOptRecord) record);
            } else if (record.getRecordId() == EscherOptRecord.RECORD_ID) {
                recordList.add((org.apache.poi.ddf.AbstractEscherOptRecord) record);
            }
        }
        return recordList;
    }

    public GuideList getAvLst(String prstGeom) {
        GuideList guideList = new GuideList();
        // For roundRect a single guide adj0 is built from property 0x0147, defaulting to 0.167
        // when absent.
        if ((prstGeom != null) && prstGeom.equalsIgnoreCase("roundRect")) {
            float adjValue = 0.167f;
            org.apache.poi.ddf.EscherOptRecord opt = (org.apache.poi.ddf.EscherOptRecord) getEscherChild(_escherContainer, org.apache.poi.ddf.EscherOptRecord.RECORD_ID);
            org.apache.poi.ddf.EscherSimpleProperty property = (org.apache.poi.ddf.EscherSimpleProperty) Shape.getEscherProperty(opt, 0x0147);
            if (property != null) {
                // Values above 1 are scaled by 1/21600: 3600 becomes 0.1667 and the formula reads
                // "val 0.16666667"; a value of 0 or 1 is used as is.
                adjValue = property.getPropertyValue();
                // values above 1 are in 1/21600 units
                if(adjValue > 1) {
                    adjValue = adjValue / 21600f;
                }
            }
            Guide gd = new DefaultGuide();
            gd.putAttribute("name", "adj0");
            gd.putAttribute("fmla", "val " + adjValue);
            guideList.addChild(gd);
        } else {
            // Other presets check the ten property numbers 0x0147 to 0x0150 and add a guide only
            // for those present, named by offset, so the names can skip, as in adj0 then adj2.
            for (int index = 0; index < 10; index++) {
                org.apache.poi.ddf.EscherOptRecord opt = (org.apache.poi.ddf.EscherOptRecord) getEscherChild(_escherContainer, org.apache.poi.ddf.EscherOptRecord.RECORD_ID);
                org.apache.poi.ddf.EscherSimpleProperty property = (org.apache.poi.ddf.EscherSimpleProperty) Shape.getEscherProperty(opt, 0x0147 + index);
                if (property != null) {
                    Guide gd = new DefaultGuide();
                    gd.putAttribute("name", "adj" + index);
                    gd.putAttribute("fmla", "val " + property.getPropertyValue());
                    guideList.addChild(gd);
                }
            }
        }
        return guideList;
    }

    public int getBlipFlag()
    {
        org.apache.poi.ddf.EscherOptRecord opt = (org.apache.poi.ddf.EscherOptRecord) getEscherChild(_escherContainer, org.apache.poi.ddf.EscherOptRecord.RECORD_ID);
        org.apache.poi.ddf.EscherSimpleProperty property = (EscherSimpleProperty) getEscherProperty(opt, 0x013F);
        // Reads property 0x013F of the shape's own option record, 0 when absent.
        return property != null ? property.getPropertyValue() : 0;
    }

    public float getBrightness()
    {
        org.apache.poi.ddf.EscherOptRecord opt = (org.apache.poi.ddf.EscherOptRecord) getEscherChild(_escherContainer, org.apache.poi.ddf.EscherOptRecord.RECORD_ID);
        org.apache.poi.ddf.EscherSimpleProperty property = (EscherSimpleProperty) getEscherProperty(opt, 265);
        int value = property != null ? property.getPropertyValue() : 0;
        // Absent means 0; 16350 gives 0.5 and 32700 gives 1.0.
        return value / 32700f;
    }

    public String getCapStyle() {
        // Uses the lookup with the drawing-group default; when neither level has property 471, -1
        // falls through to null, as does any value outside 0 to 2.
        int value = getEscherProperty((short) 471, -1);
        switch(value) {
            case 0:
                return "rnd";
            case 1:
                return "sq";
            case 2:
                return "flat";
        }
        return null;
    }

    public float getContrast()
    {
        org.apache.poi.ddf.EscherOptRecord opt = (org.apache.poi.ddf.EscherOptRecord) getEscherChild(_escherContainer, org.apache.poi.ddf.EscherOptRecord.RECORD_ID);
        org.apache.poi.ddf.EscherSimpleProperty property = (EscherSimpleProperty) getEscherProperty(opt, 264);
        // A missing property reads as 65536, which is 1.0 in 16.16 fixed point and maps to 0.
        int value = property != null ? property.getPropertyValue() : 65536;
        int propertyFixedValue = value;
        if (propertyFixedValue > 65536) {// >1
            // Above 1.0 the result rises toward 100: 131072 (2.0) gives 1/(2/51) = 25.5, cast to
            // 25, then -(25 - 100) - 50 = 25, doubled to 50, returned as 0.5.
            int percent = -((int)(1.0/((propertyFixedValue/65536d)/51d)) - 100) - 50;
            propertyFixedValue = 2*percent;
        } else if (propertyFixedValue == 65536) {// =1
            propertyFixedValue = 0;
        } else {// [0,0.98]
            // At or below 1.0 the mapping is linear toward -100: 32768 gives 101 × 32768 / 65536 =
            // 50 with integer division, minus 100 = -50, returned as -0.5.
            propertyFixedValue = 101 * propertyFixedValue / 65536 - 100;
        }
        return propertyFixedValue / 100f;
    }

    /**
     * Get the left crop.
     * @return the left crop.
     */
    public int getDxaCropLeft()
    {
        // The crop getters use the single-argument lookup, which returns 0 when absent and does
        // not consult the drawing-group defaults.
        return getEscherProperty((short) 258);
    }

    /**
     * Get the right crop.
     * @return the right crop.
     */
    public int getDxaCropRight()
    {
        return getEscherProperty((short) 259);
    }

    /**
     * Get the bottom crop.
     * @return the bottom crop.
     */
    public int getDyaCropBottom()
    {
        return getEscherProperty((short) 257);
    }

    /**
     * Get the top crop.
     * @return the top crop.
     */
    public int getDyaCropTop()
    {
        return getEscherProperty((short) 256);
    }

    public String getEndArrowType() {
        String type = "none";
        // The lookup uses the drawing-group default, and -1, 0 and any value above 5 all leave the
        // result at "none".
        switch (getEscherProperty((short) 465, -1)) {
            case 0:// none
                break;
            case 1:// block
                type = "block";
                break;
            case 2:// classic
                type = "classic";
                break;
            case 3:// diamond
                type = "diamond";
                break;
            case 4:// oval
                type = "oval";
                break;
            case 5:// open
                type = "open";
                break;
        }
        return type;
    }

    public EscherChildAnchorRecord getEscherChildAnchorRecord()
    {
        // Null when the container holds no child anchor record.
        return (EscherChildAnchorRecord)_escherContainer.getChildById(EscherChildAnchorRecord.RECORD_ID);
    }

    /**
     * Get the EscherTextBoxRecord for this shape.
     * @return  the EscherTextBoxRecord for this shape.
     */
    public EscherTextboxRecord getEscherTextboxRecord()
    {
        return (EscherTextboxRecord)_escherContainer.getChildById(EscherTextboxRecord.RECORD_ID);
    }

    public FSPA getFSPA()
    {
        return _fspa;
    }

    public Color getFillColor() {
        // Each of the two flag properties counts only when its "use" bit is set; the low bit then
        // says filled or not, and an unfilled answer ends with null.
        org.apache.poi.ddf.EscherOptRecord optRecord = (org.apache.poi.ddf.EscherOptRecord) getEscherChild(_escherContainer, org.apache.poi.ddf.EscherOptRecord.RECORD_ID);
        org.apache.poi.ddf.EscherSimpleProperty ldfprop = (org.apache.poi.ddf.EscherSimpleProperty) getEscherProperty(optRecord, 447);
        if (ldfprop != null) {
            int ldfFlags = ldfprop.getPropertyValue();
            // Property 447 pairs use bit 0x00100000 with filled bit 0x10, so 0x00100000 alone
            // means no fill, while 0x00100010 keeps the fill.
            boolean isBitSet = (ldfFlags & 0x00100000) != 0;//FIXME use the right constant
            if (isBitSet) {
                boolean fFilled = (ldfFlags & 0x00000010) != 0;
                if (fFilled) {
                    //use shape fill
                } else {
                    //no fill, return null
                    return null;
                }
            }
        }
        // Property 383 is checked after 447 with use bit 0x00010000 and filled bit 0x1, so either
        // property can turn the fill off.
        org.apache.poi.ddf.EscherSimpleProperty gdfprop = (org.apache.poi.ddf.EscherSimpleProperty) getEscherProperty(optRecord, 383);
        if (gdfprop != null) {
            int gdfFlags = gdfprop.getPropertyValue();
            boolean isBitSet = (gdfFlags & 0x00010000) != 0;//FIXME use the right constant
            if (isBitSet) {
                boolean fFilled = (gdfFlags & 0x00000001) != 0;
                if (fFilled) {
                    //use shape fill
                } else {
                    //no fill, return null
                    return null;
                }
            }
        }

        // Color from property 385 with opacity from 386; a missing 385 gives opaque white.
        return this.getEscherColor((short) 385, (short) 386, 0xffffffff);
    }

    public int getFillColorRGB() {
        Color color = getFillColor();
        if (color == null) {
            // No fill maps to 0xffffffff, the same ARGB value as opaque white.
            return 0xffffffff;
        } else {
            return color.getRGB();
        }
    }

    public byte[]getFillPictureData(int aType) {
        // Property 390 is the fill's picture reference, as opposed to 260, the one used for inline
        // pictures.
        org.apache.poi.ddf.EscherOptRecord opt = (org.apache.poi.ddf.EscherOptRecord) getEscherChild(getSpContainer(), org.apache.poi.ddf.EscherOptRecord.RECORD_ID);
        org.apache.poi.ddf.EscherSimpleProperty property = (org.apache.poi.ddf.EscherSimpleProperty) getEscherProperty(opt, 390);
        if(property == null)
            return null;

        return loadPictureData(aType, property);
    }

    public NDocumentInputStream getFillPictureStream(int aType) {
        org.apache.poi.ddf.EscherOptRecord opt = (org.apache.poi.ddf.EscherOptRecord) getEscherChild(getSpContainer(), org.apache.poi.ddf.EscherOptRecord.RECORD_ID);
        org.apache.poi.ddf.EscherSimpleProperty property = (org.apache.poi.ddf.EscherSimpleProperty) getEscherProperty(opt, 390);
        if(property == null)
            return null;

        return loadPictureStream(aType, property);
    }


    public int getFillType()
    {
        org.apache.poi.ddf.EscherOptRecord optRecord = (EscherOptRecord) Shape
                .getEscherChild(getSpContainer(), EscherOptRecord.RECORD_ID);
        org.apache.poi.ddf.EscherSimpleProperty property = (EscherSimpleProperty) Shape
                .getEscherProperty(optRecord, 384);
        // Absent means 0, which generateTxFill treats as a solid fill.
        return property == null ? 0 : property.getPropertyValue();
    }


    public boolean getFlipHorizontal()
    {
        org.apache.poi.ddf.EscherSpRecord spRecord = (org.apache.poi.ddf.EscherSpRecord) _escherContainer.getChildById(EscherSpRecord.RECORD_ID);
        int flags = spRecord.getFlags();
        // The container must hold an EscherSpRecord, since it is used without a null check;
        // getFlipVertical has the same precondition.
        return (flags & EscherSpRecord.FLAG_FLIPHORIZ) != 0;
    }

    public boolean getFlipVertical()
    {
        org.apache.poi.ddf.EscherSpRecord spRecord = (org.apache.poi.ddf.EscherSpRecord) _escherContainer.getChildById(EscherSpRecord.RECORD_ID);
        int flags = spRecord.getFlags();
        return (flags & EscherSpRecord.FLAG_FLIPVERT) != 0;
    }

    public int getGeoTextFlags(){
        org.apache.poi.ddf.EscherOptRecord opt = (org.apache.poi.ddf.EscherOptRecord) getEscherChild(_escherContainer, org.apache.poi.ddf.EscherOptRecord.RECORD_ID);
        // Returns the whole flags word of property 0xFF, or 0 when absent.
        org.apache.poi.ddf.EscherSimpleProperty property = (org.apache.poi.ddf.EscherSimpleProperty) getEscherProperty(opt, 0xFF);
        int prop= 0;
        if(property != null)
            prop = property.getPropertyValue();
        return prop;
    }

    public boolean getHaveShadowType() {
        org.apache.poi.ddf.EscherOptRecord opt = (org.apache.poi.ddf.EscherOptRecord) getEscherChild(_escherContainer, org.apache.poi.ddf.EscherOptRecord.RECORD_ID);
        org.apache.poi.ddf.EscherProperty prop = getEscherProperty(opt, 512);
        // Only the presence of property 512 is tested, not its value.
        return prop != null;
    }

    /**
     * Returns the height of the image in points.
     *
     * @return the height in points.
     */
    public float getHeight() {
        // FSPA bottom minus top, converted by Layouts.toPoints; with no FSPA both are 0 and so is
        // the height.
        int height = getRectangleBottom() - getRectangleTop();
        return Layouts.toPoints(height);
    }

    public String getJoinstyle() {
        // Same pattern as getCapStyle for property 470: -1 or an unknown value gives null.
        int value = getEscherProperty((short) 470, -1);
        switch(value) {
            case 0:
                return "bevel";
            case 1:
                return "miter";
            case 2:
                return "round";
        }
        return null;
    }


    public Color getLineColor() {
        org.apache.poi.ddf.EscherOptRecord optRecord = (org.apache.poi.ddf.EscherOptRecord) getEscherChild(_escherContainer, org.apache.poi.ddf.EscherOptRecord.RECORD_ID);
        // Same two-level check as getFillColor, but both properties pair use bit 0x00080000 with
        // line bit 0x8, and a set use bit with a clear line bit means no line.
        org.apache.poi.ddf.EscherSimpleProperty ldfprop = (org.apache.poi.ddf.EscherSimpleProperty) getEscherProperty(optRecord, 511);
        if (ldfprop != null) {
            int ldfFlags = ldfprop.getPropertyValue();
            boolean isBitSet = (ldfFlags & 0x00080000) != 0;//FIXME use the right constant
            if (isBitSet) {
                boolean fLine = (ldfFlags & 0x00000008) != 0;
                if (fLine) {
                    //use line
                } else {
                    //no line, return null
                    return null;
                }
            }
        }
        org.apache.poi.ddf.EscherSimpleProperty gdfprop = (org.apache.poi.ddf.EscherSimpleProperty) getEscherProperty(optRecord, 383);
        if (gdfprop != null) {
            int gdfFlags = gdfprop.getPropertyValue();
            boolean isBitSet = (gdfFlags & 0x00080000) != 0;//FIXME use the right constant
            if (isBitSet) {
                boolean fLine = (gdfFlags & 0x00000008) != 0;
                if (fLine) {
                    //use line
                } else {
                    //no line, return null
                    return null;
                }
            }
        }

        // picture frame
        if (getShapeType() == 75) {
            // Shape type 75 never gets a line color, even when the flags allow one.
            return null;
        }

        // Color from 448 with opacity 449; a missing 448 defaults to 0, which decodes as opaque
        // black.
        Color lineColor = this.getEscherColor((short) 448, (short) 449, 0);



        String strMsg = "shape getLineColor, LINESTYLE__COLOR = " + lineColor;
        if (lineColor == null)
        {
            return Color.black;
        }

        return lineColor;
    }

    public int getLineDashing() {
        org.apache.poi.ddf.EscherOptRecord opt = (org.apache.poi.ddf.EscherOptRecord) getEscherChild(_escherContainer, org.apache.poi.ddf.EscherOptRecord.RECORD_ID);
        org.apache.poi.ddf.EscherSimpleProperty property = (org.apache.poi.ddf.EscherSimpleProperty) getEscherProperty(opt, 462);
        // Property 462 of the shape's own option record, 0 when absent; getLineStyle reads 461 the
        // same way.
        return property != null ? property.getPropertyValue() : 0;
    }

    public int getLineStyle() {
        org.apache.poi.ddf.EscherOptRecord opt = (org.apache.poi.ddf.EscherOptRecord) getEscherChild(_escherContainer, org.apache.poi.ddf.EscherOptRecord.RECORD_ID);
        org.apache.poi.ddf.EscherSimpleProperty property = (org.apache.poi.ddf.EscherSimpleProperty) getEscherProperty(opt, 461);
        return property != null ? property.getPropertyValue() : 0;
    }


    public double getLineWidth() {
        org.apache.poi.ddf.EscherOptRecord opt = (org.apache.poi.ddf.EscherOptRecord) getEscherChild(_escherContainer, org.apache.poi.ddf.EscherOptRecord.RECORD_ID);
        // The width is stored in EMU and divided by 12700 to give points: 9525 gives 0.75, the
        // same as the default used when absent.
        org.apache.poi.ddf.EscherSimpleProperty pro = (org.apache.poi.ddf.EscherSimpleProperty) getEscherProperty(opt, 459);

        String strMsg = "shape getLineWidth, prop = " + pro;
        /**默认0.75磅*/
        return pro == null ? DEFAULT_LINE_WIDTH : pro.getPropertyValue() / 12700.0;
    }

    public float getMiterLimit() {
        int miterLimitFixedValue = getEscherProperty((short) 460, -1);
        // 16.16 fixed point: 0x00080000 gives 8.0 and 0x00018000 gives 1.5.
        return (miterLimitFixedValue >> 16) + ((miterLimitFixedValue >> 0 & 0xffff) / 65536f);
    }

    /**
     * Returns the outline of the shape, built from the FSPA bounds.
     *
     * @return the outline of the shape
     */
    public org.apache.poi.external.and.awt.Shape getOutline()
    {
        Rectangle2D.Float anchor;
        // Built from the FSPA's left, top, width and height in the FSPA's own units; with no FSPA
        // it is an empty rectangle at the origin.
        if (_fspa == null)
        {
            anchor = new Rectangle2D.Float();
        }
        else
        {
            anchor = new Rectangle2D.Float(_fspa.getXaLeft(),
                    _fspa.getYaTop(), _fspa.getWidth(), _fspa
                    .getHeight());
             String strMsg = "and.awt.Shape getOutline _fspa left-top-w-h" + _fspa.getXaLeft() + _fspa.getYaTop() + _fspa.getWidth() + _fspa.getHeight();
             strMsg = "and.awt.Shape getOutline anchor x-y-w-h" + anchor.getX() + anchor.getY() + anchor.getWidth() + anchor.getHeight();

        }
        return anchor;
    }

    /**
     * Return the raw picture data of inline shape.
     */
    public byte[] getPictureData(int aType)
    {
        org.apache.poi.ddf.EscherOptRecord opt = (org.apache.poi.ddf.EscherOptRecord) getEscherChild(_escherContainer, org.apache.poi.ddf.EscherOptRecord.RECORD_ID);

        // Inline pictures use property 260; a missing option record or property gives null, as do
        // the cases rejected in loadPictureData.
        if (opt == null)
            return null;

        org.apache.poi.ddf.EscherSimpleProperty property = (org.apache.poi.ddf.EscherSimpleProperty) getEscherProperty(opt, 260);
        if(property == null)
            return null;

        return loadPictureData(aType, property);
    }

    /**
     * Return the raw picture stream of inline shape.
     */
    public NDocumentInputStream getPictureStream(int aType)
    {
        org.apache.poi.ddf.EscherOptRecord opt = (org.apache.poi.ddf.EscherOptRecord) getEscherChild(_escherContainer, org.apache.poi.ddf.EscherOptRecord.RECORD_ID);

        if (opt == null)
            return null;

        // Same property as getPictureData, resolved to a stream instead of bytes.
        org.apache.poi.ddf.EscherSimpleProperty property = (org.apache.poi.ddf.EscherSimpleProperty) getEscherProperty(opt, 260);
        if(property == null)
            return null;

        return  loadPictureStream(aType, property);
    }

    public int getPrint()
    {
        org.apache.poi.ddf.EscherOptRecord opt = (org.apache.poi.ddf.EscherOptRecord) getEscherChild(_escherContainer, org.apache.poi.ddf.EscherOptRecord.RECORD_ID);
        org.apache.poi.ddf.EscherSimpleProperty property = (org.apache.poi.ddf.EscherSimpleProperty) getEscherProperty(opt, 959);
        // Property 959 of the shape's own record, 0 when absent; getWrapTextType tests bit 0x20 of
        // it.
        return property != null ? property.getPropertyValue() : 0;
    }

    public int getRectangleBottom()
    {
        // The four rectangle getters return raw FSPA coordinates, and 0 each when there is no
        // FSPA.
        return _fspa != null ? _fspa.getYaBottom() : 0;
    }

    public int getRectangleLeft()
    {
        return _fspa != null ? _fspa.getXaLeft() : 0;
    }

    public int getRectangleRight()
    {

        return _fspa != null ? _fspa.getXaRight() : 0;

    }

    public int getRectangleTop() {
        return _fspa != null ? _fspa.getYaTop() : 0;
    }

    public int getRotation() {
        // Property 4 is 16.16 fixed-point degrees; the shift keeps the integer part, so 0x005A0000
        // gives 90. Java's % keeps the sign, so -90 stays -90 and 450 becomes 90.
        return (getEscherProperty((short)4) >> 16) % 360;
    }

    public float getRotationPos() {
        // 16.16 fixed-point degrees to 60000ths of a degree
        float baseVar = 65536f * 90f;
        // Multiplying by 5.4e6 / (65536 × 90) is the same as × 60000 / 65536, so 90 degrees
        // (5898240) becomes 5,400,000.
        float rot = getEscherProperty((short)4) * 5.4E06F / baseVar;
        // Negative angles are shifted by 21,600,000, one full turn: -90 degrees becomes
        // 16,200,000, which is 270 degrees.
        rot = (rot < 0.0f) ? rot + 2.16E07F : rot;
        return rot;
    }

    /**
     * The angle to offset the shadow. Expressed in degrees.
     *
     * @return the angle, or zero for default.
     */
    public double getShadowAngle() {
        org.apache.poi.ddf.EscherOptRecord opt = (org.apache.poi.ddf.EscherOptRecord) getEscherChild(_escherContainer, org.apache.poi.ddf.EscherOptRecord.RECORD_ID);
        org.apache.poi.ddf.EscherSimpleProperty shadowOffsetXprop = (org.apache.poi.ddf.EscherSimpleProperty) getEscherProperty(opt, 517);
        int shadowOffsetX = shadowOffsetXprop==null?0:shadowOffsetXprop.getPropertyValue();
        org.apache.poi.ddf.EscherSimpleProperty shadowOffsetYprop = (org.apache.poi.ddf.EscherSimpleProperty) getEscherProperty(opt, 518);
        int shadowOffsetY = shadowOffsetYprop==null?0:shadowOffsetYprop.getPropertyValue();
        // Offsets 517 (x) and 518 (y) default to 0; with both absent atan2(0, 0) gives 0. An
        // offset of (0, 12700) gives 90.
        return Math.toDegrees(Math.atan2(shadowOffsetY, shadowOffsetX));
    }

    public double getShadowDistance() {
        org.apache.poi.ddf.EscherOptRecord opt = (org.apache.poi.ddf.EscherOptRecord) getEscherChild(_escherContainer, org.apache.poi.ddf.EscherOptRecord.RECORD_ID);
        org.apache.poi.ddf.EscherSimpleProperty shadowOffsetXprop = (org.apache.poi.ddf.EscherSimpleProperty) getEscherProperty(opt, 517);
        int shadowOffsetX = shadowOffsetXprop==null?0:shadowOffsetXprop.getPropertyValue();
        org.apache.poi.ddf.EscherSimpleProperty shadowOffsetYprop = (org.apache.poi.ddf.EscherSimpleProperty) getEscherProperty(opt, 518);
        int shadowOffsetY = shadowOffsetYprop==null?0:shadowOffsetYprop.getPropertyValue();
        // The hypotenuse is cut to a whole number before the integer division, so offsets of 25400
        // each give 35921 / 12700 = 2, returned as 2.0, not 2.83.
        return (long) Math.hypot(shadowOffsetX, shadowOffsetY) / EMU_PER_POINT;
    }

    public float getShadowOffsetX() {
        org.apache.poi.ddf.EscherOptRecord opt = (org.apache.poi.ddf.EscherOptRecord) getEscherChild(_escherContainer, org.apache.poi.ddf.EscherOptRecord.RECORD_ID);
        org.apache.poi.ddf.EscherSimpleProperty prop = (org.apache.poi.ddf.EscherSimpleProperty) getEscherProperty(opt, 517);
        // The division is between ints, so the fraction is lost before the float conversion: 19050
        // gives 1.0, not 1.5. getShadowOffsetY does the same with 518.
        return prop==null?0:prop.getPropertyValue()/ EMU_PER_POINT;
    }

    public float getShadowOffsetY() {
        org.apache.poi.ddf.EscherOptRecord opt = (org.apache.poi.ddf.EscherOptRecord) getEscherChild(_escherContainer, org.apache.poi.ddf.EscherOptRecord.RECORD_ID);
        org.apache.poi.ddf.EscherSimpleProperty prop = (org.apache.poi.ddf.EscherSimpleProperty) getEscherProperty(opt, 518);
        return prop==null?0:prop.getPropertyValue()/ EMU_PER_POINT;
    }

    public float getShadowOpacity() {
        org.apache.poi.ddf.EscherOptRecord opt = (org.apache.poi.ddf.EscherOptRecord) getEscherChild(_escherContainer, org.apache.poi.ddf.EscherOptRecord.RECORD_ID);
        org.apache.poi.ddf.EscherSimpleProperty prop = (org.apache.poi.ddf.EscherSimpleProperty) getEscherProperty(opt, 516);
        // When property 516 is absent the result is 0.15.
        if(prop!=null) {
            return Layouts.toPoints(prop.getPropertyValue());
        } else {
            return 0.15f;
        }
    }


    public int getShapeId()
    {
        org.apache.poi.ddf.EscherSpRecord spRecord = (org.apache.poi.ddf.EscherSpRecord) _escherContainer.getChildById(EscherSpRecord.RECORD_ID);
        // Unlike getShapeType, a missing sp record is tolerated and gives 0.
        return spRecord == null ? 0 : spRecord.getShapeId();
    }

    public String getShapeName() {
        return ShapeTypes.typeName(getShapeType());
    }

    public int getShapeType()
    {
        org.apache.poi.ddf.EscherSpRecord spRecord = (org.apache.poi.ddf.EscherSpRecord) _escherContainer.getChildById(EscherSpRecord.RECORD_ID);
        // Requires an EscherSpRecord child, which is used without a null check; getShapeName,
        // getLineColor and getWrapTextType reach this too.
        return spRecord.getShapeType();

    }

    public int getShapeZIndex() {
        // The z-order is computed by ShapeFactory from the document and this container; with no
        // container it is 0.
        return _escherContainer != null ? ShapeFactory.getZIndex(_doc, _escherContainer) : 0;
    }

    public EscherContainerRecord getSpContainer()
    {
        return _escherContainer;
    }

    public android.graphics.Rect getSpRect() {
        // Raw FSPA coordinates, not converted to points; all zeros when there is no FSPA.
        android.graphics.Rect rect = new android.graphics.Rect();
        rect.left = getRectangleLeft();
        rect.top = getRectangleTop();
        rect.right  = getRectangleRight();
        rect.bottom = getRectangleBottom();
        return rect;

    }

    public android.graphics.Rect getSpgrRect() {
        android.graphics.Rect rect = null;
        EscherSpgrRecord spgrRecord = (EscherSpgrRecord) _escherContainer.getChildById(EscherSpgrRecord.RECORD_ID);
        // Null when the container has no group-shape record, so callers must check before use.
        if(spgrRecord != null) {
            rect = new android.graphics.Rect();
            rect.left = spgrRecord.getRectX1();
            rect.top = spgrRecord.getRectY1();
            rect.right  = spgrRecord.getRectX2();
            rect.bottom = spgrRecord.getRectY2();
        }
        return rect;
    }

    public String getStartArrowType() {
        String type = "none";
        // Same mapping as getEndArrowType, but for property 464.
        switch (getEscherProperty((short) 464, -1)) {
            case 0:// none
                break;
            case 1:// block
                type = "block";
                break;
            case 2:// classic
                type = "classic";
                break;
            case 3:// diamond
                type = "diamond";
                break;
            case 4:// oval
                type = "oval";
                break;
            case 5:// open
                type = "open";
                break;
        }
        return type;
    }


    public String getStrHorizontalPosition() {
        String strHorMetrch = null;

        // Tertiary property 911 with default -1, so an absent value, like any value outside 1 to
        // 3, gives null.
        int dxPosition = getTertiaryPropertyValue(911, -1);
        switch(dxPosition) {
            case 1:
                strHorMetrch = "left";
                break;
            case 2:
                strHorMetrch = "center";
                break;
            case 3:
                strHorMetrch = "right";
                break;
        }
        String strMsg = "getHorizontalPositioning value = " + strHorMetrch;
        return strHorMetrch;
    }

    public String getStrHorizontalRelative() {
        String strHorRelation = null;

        // Default 2 lands in the default branch, so an absent property, 2, and any unlisted value
        // all give "text".
        int dxRelative = getTertiaryPropertyValue(912, 2);
        switch(dxRelative) {
            case 0:
                strHorRelation = "margin";
                break;
            case 1:
                strHorRelation = "page";
                break;
            case 3:
                strHorRelation = "character";
                break;
            default:
                strHorRelation = "text";
                break;
        }
        String strMsg = "getHorizontalRelative value = " + strHorRelation;
        return strHorRelation;
    }


    public String getStrVerticalPosition() {
        String strVertAlign = null;
        // Tertiary property 913; absent or unlisted values give null.
        int dyPosfixed = getTertiaryPropertyValue(913, -1);
        switch(dyPosfixed) {
            case 1:
                strVertAlign = "top";
                break;
            case 2:
                strVertAlign = "center";
                break;
            case 3:
                strVertAlign = "bottom";
                break;
            case 4:
                strVertAlign = "inside";
                break;
            case 5:
                strVertAlign = "outside";
                break;
        }

        String strMsg = "getVerticalPositioning value = " + strVertAlign;
        return strVertAlign;
    }

    public String getStrVerticalRelative() {
        String strVertRelation = null;

        // Default 2 again gives "text"; only 0, 1 and 3 map to other strings.
        int dyRelative = getTertiaryPropertyValue(914, 2);
        switch(dyRelative) {
            case 0:
                strVertRelation = "margin";
                break;
            case 1:
                strVertRelation = "page";
                break;
            case 3:
                strVertRelation = "line";
                break;
            default:
                strVertRelation = "text";
                break;
        }

        String strMsg = "getVerticalRelative value = " + strVertRelation;
        return strVertRelation;
    }

    /**
     * Auto-generate a picture name based on the given document part type, picture property and picture type.
     *
     * @param aType The document part type.
     * @param aPictureType The type of the picture.
     * @return The suggested file name to be used for exporting this picture into a file.
     */
    public String getSuggestName(int aType, PictureType aPictureType)
    {
        // Joins "p", the part type, the picture property value and the type's extension: part type
        // 0 with property 260 set to 5 gives "p05." followed by the extension. Without either
        // picture property the middle part is "de".
        return "p" + aType + getPictureNameSuffix() + "." + aPictureType.getExtension();
    }

    public int getTextBottom() {
        // The EMU value is turned into points, then scaled by 4/3 and truncated: 45720 EMU is 3.6
        // pt, times 1.3333 = 4.8, returned as 4. The default 4.8 also truncates to 4.
        int prop= getEscherProperty((short) 132, -1);
        float fPoint;
        if(prop == -1) //default
            fPoint = 4.8f;
        else
            fPoint = prop / (float) EMU_PER_POINT *1.3333334f;
        return (int)fPoint;
    }

    public Range getTextBoxRange(int aType)
    {
        // Needs the document; the text box is found by this shape's id among the descriptors of
        // the given part type.
        if (_doc == null)
            return null;

        Range r = TextBoxDescripter.range(_doc, aType);
        // When no descriptor matches the shape id the result is null, even though the base range
        // was found.
        TextBoxDescripter tbd = TextBoxDescripter.find(_doc, aType, getShapeId());
        if (tbd != null)
        {
            int startOffset=tbd.getStart();
            int endOffset=tbd.getEnd();

            // Clamps the end so the absolute end stays at the last character: with a base start of
            // 1000, a descriptor of 10 to 50 and a text length of 1040, the end becomes 39.
            if (r.getStartOffset() + endOffset > _doc.getText().length()- 1)
                endOffset = _doc.getText().length()- 1 - r.getStartOffset();

            // Offsets are relative to the part's range r, which also becomes the parent; in the
            // example the range runs from 1010 to 1039.
            return new Range(r.getStartOffset()+startOffset, r.getStartOffset()+endOffset, r){};
        }
        else
            return null;
    }

    public int getTextLeft() {
        // Same conversion as getTextBottom for property 129; the default 9.6 truncates to 9, and
        // 91440 EMU (7.2 pt) also gives 9.
        int prop= getEscherProperty((short) 129, -1);
        float fPoint;
        if(prop == -1) //default
            fPoint = 9.6f;
        else
            fPoint = prop / (float) EMU_PER_POINT *1.3333334f;
        return (int)fPoint;
    }

    /**
     * Returns the outline of the text rectangle, built from the FSPA bounds.
     *
     * @return the outline of the text rectangle
     */
    public org.apache.poi.external.and.awt.Shape getTextRectOutline()
    {
        Rectangle2D.Float anchor;
        // Uses the same FSPA bounds as getOutline; no text inset is applied.
        if (_fspa == null)
        {
            anchor = new Rectangle2D.Float();
        }
        else
        {
            anchor = new Rectangle2D.Float(_fspa.getXaLeft(),
                    _fspa.getYaTop(), _fspa.getWidth(), _fspa.getHeight());

            String strMsg = "and.awt.Shape getTextRectOutline _fspa left-top-w-h" + _fspa.getXaLeft() + _fspa.getYaTop() + _fspa.getWidth() + _fspa.getHeight();
            strMsg = "and.awt.Shape getTextRectOutline anchor x-y-w-h" + anchor.getX() + anchor.getY() + anchor.getWidth() + anchor.getHeight();
        }
        return anchor;
    }

    public int getTextRight() {
        // Same conversion as getTextLeft, for property 131.
        int prop= getEscherProperty((short) 131, -1);
        float fPoint;
        if(prop == -1) //default
            fPoint = 9.6f;
        else
            fPoint = prop / (float) EMU_PER_POINT *1.3333334f;
        return (int)fPoint;
    }

    public int getTextTop() {
        // Same conversion as getTextBottom, for property 130.
        int prop= getEscherProperty((short) 130, -1);
        float fPoint;
        if(prop == -1) //default
            fPoint = 4.8f;
        else
            fPoint = prop / (float) EMU_PER_POINT *1.3333334f;
        return (int)fPoint;
    }


    public int getTransparentColor() {

        // Property 0 is given as the opacity id, so the alpha is taken from property 0 if present
        // and is otherwise fully opaque; a missing property 263 gives white.
        return getEscherColor((short) 263, (short) 0, 0xffffffff).getRGB();
    }

    /**
     * Returns the width of the image in points.
     *
     * @return the width in points
     */
    public float getWidth() {
        // FSPA right minus left, converted by Layouts.toPoints; 0 without an FSPA.
        int width = getRectangleRight() - getRectangleLeft();
        return Layouts.toPoints(width);
    }

    public float getWrapDistBottom() {
        // EMU to points, then times 4/3 without truncation; absent means 0.
        int prop= getEscherProperty((short) 903, 0);
        return (prop / (float) EMU_PER_POINT *1.3333334f);
    }

    public float getWrapDistLeft() {
        // The default 114935 EMU is about 9.05 pt, which becomes about 12.07; getWrapDistRight
        // uses the same default with property 902.
        int prop= getEscherProperty((short) 900, DEFAULT_SHAPE_WRAP_X_DIST_VALUE);
        return (prop / (float) EMU_PER_POINT *1.3333334f);
    }

    public float getWrapDistRight() {
        int prop= getEscherProperty((short) 902, DEFAULT_SHAPE_WRAP_X_DIST_VALUE);
        return (prop / (float) EMU_PER_POINT *1.3333334f);
    }

    public float getWrapDistTop() {
        int prop= getEscherProperty((short) 901, DEFAULT_SHAPE_WRAP_Y_DIST_VALUE);
        return (prop / (float) EMU_PER_POINT *1.3333334f);
    }

    public int getWrapTextMode() {
        // The raw value of property 133, including the drawing-group default, or -1 when neither
        // has it.
        return getEscherProperty((short) 133, -1);
    }

    /**
     * Retrieves the wrap text type from the wrapping mode of the FSPA record.
     *
     * @return The wrap text type
     */
    public FSPA.WrapTextTypesetting getWrapTextType()
    {
        if (_fspa == null)
        {
            return FSPA.WrapTextTypesetting.EMBED;
        }

        FSPA.WrapTextTypesetting wrapTextType = FSPA.WrapTextTypesetting.EMBED;

        // Wrap codes 0 and any value above 5 keep the EMBED default.
        switch (_fspa.getWr())
        {
            case 1:
                wrapTextType = FSPA.WrapTextTypesetting.TOPANDBOT;
                break;
            case 2:
                wrapTextType = FSPA.WrapTextTypesetting.SQUARE;
                break;
            case 3:
                // A shape locked to its anchor and placed at 0,0 is treated as inline instead of
                // floating.
                if(_fspa.isFAnchorLock()
                        && _fspa.getXaLeft() == 0
                        && _fspa.getYaTop() == 0)
                    wrapTextType = FSPA.WrapTextTypesetting.EMBED;
                else {
                    // bit 0x20 of the print flags also places the shape below the text
                    boolean printFrontObject = (getPrint() & 0x20) > 0;
                    // Either the FSPA's below-text flag or bit 0x20 of getPrint puts the shape
                    // behind the text; otherwise it floats in front.
                    if (_fspa.isFBelowText() || printFrontObject)
                        wrapTextType = FSPA.WrapTextTypesetting.FLOAT_BELOW;
                    else
                        wrapTextType = FSPA.WrapTextTypesetting.FLOAT_ABOVE;
                }
                break;
            case 4:
                wrapTextType = FSPA.WrapTextTypesetting.TIGHTLY;
                break;
            case 5:
                wrapTextType = FSPA.WrapTextTypesetting.THROUGH;
                break;
        }

        String strMsg = "getWrapTextType = " + wrapTextType;
        return wrapTextType;
    }
    
    public boolean hasTextBoxFitShapeText() {
        org.apache.poi.ddf.EscherOptRecord opt = (org.apache.poi.ddf.EscherOptRecord) getEscherChild(_escherContainer, org.apache.poi.ddf.EscherOptRecord.RECORD_ID);
        // Bit 0x00020000 marks the value bit 0x2 as in use; with the use bit clear, or no property
        // 191, the answer is false.
        org.apache.poi.ddf.EscherSimpleProperty property = (org.apache.poi.ddf.EscherSimpleProperty) getEscherProperty(opt, 191);
        if (property != null) {
            int flags = property.getPropertyValue();
            boolean isBitSet = (flags & 0x00020000) != 0;//FIXME use the right constant
            if (isBitSet) {
                return (flags & 0x00000002) != 0;//FIXME use the right constant
            }
        }
        return false;
    }

    public boolean hasTransparentColor() {
        org.apache.poi.ddf.EscherOptRecord opt = (org.apache.poi.ddf.EscherOptRecord) getEscherChild(_escherContainer, org.apache.poi.ddf.EscherOptRecord.RECORD_ID);
        org.apache.poi.ddf.EscherSimpleProperty property = (org.apache.poi.ddf.EscherSimpleProperty) getEscherProperty(opt, 263);
        // Only presence is checked; getTransparentColor reads the value.
        return property != null;
    }

    public BaseGeometry generateBaseGeom() {
        // The base class builds no geometry and returns null.
        return null;
    }

    public boolean isGroupShape()
    {
        org.apache.poi.ddf.EscherSpRecord sp = (org.apache.poi.ddf.EscherSpRecord) _escherContainer.getChildById(EscherSpRecord.RECORD_ID);
        int flags = sp.getFlags();
        // Requires an sp record child; the group bit of its flags decides.
        return (flags & EscherSpRecord.FLAG_GROUP) != 0;
    }

    /**
     * Find out attributes by property number in the escher optRecord tree.
     *
     * @param propId
     * @return -- if the property exist, return it's int value, otherwise return 0
     */
    public int getEscherProperty(short propId)
    {
        // Looks only in the shape's own option record, returns 0 when absent, and does not consult
        // the drawing-group defaults, unlike the two-argument version.
        org.apache.poi.ddf.EscherSimpleProperty escherProperty = (org.apache.poi.ddf.EscherSimpleProperty) getEscherProperty(
                (org.apache.poi.ddf.EscherOptRecord) getEscherChild(_escherContainer,
                        org.apache.poi.ddf.EscherOptRecord.RECORD_ID), propId);

        return escherProperty == null ? 0 : escherProperty.getPropertyValue();
    }

    /**
     * Find out attributes by property number in the escher optRecord tree.
     *
     * @param propertyId
     * @return -- if the property exist, return it's int value, otherwise return default
     */
    public int getEscherProperty(short propertyId, int defaultVal)
    {
        org.apache.poi.ddf.EscherSimpleProperty escherProperty = (org.apache.poi.ddf.EscherSimpleProperty)getEscherProperty(
                (org.apache.poi.ddf.EscherOptRecord) getEscherChild(_escherContainer,
                        org.apache.poi.ddf.EscherOptRecord.RECORD_ID), propertyId);

        //与sp缺少属性时取MSO默认值
        if(escherProperty == null)
        {
            // mDefaultArtOptRecord may be null; the static lookup then returns null and defaultVal
            // is used.
            escherProperty = (EscherSimpleProperty) getEscherProperty(mDefaultArtOptRecord, propertyId);
        }

        return escherProperty != null ? escherProperty.getPropertyValue() : defaultVal;

    }

    private int getTertiaryPropertyValue(int propertyId, int defaultValue) {
        // Reads the tertiary option record, whose lookup finds the property by number; a missing
        // record or property gives the default.
        org.apache.poi.ddf.EscherTertiaryOptRecord opt = (org.apache.poi.ddf.EscherTertiaryOptRecord) getEscherChild(_escherContainer,
                org.apache.poi.ddf.EscherTertiaryOptRecord.RECORD_ID);
        if(opt == null)
            return defaultValue;
        org.apache.poi.ddf.EscherSimpleProperty escherProperty = (org.apache.poi.ddf.EscherSimpleProperty)opt.lookup(propertyId);
        if(escherProperty==null)
            return defaultValue;
        return escherProperty.getPropertyValue();
    }

    private byte[] loadPictureData( int aType,org.apache.poi.ddf.EscherSimpleProperty property)
    {
        // Same rules as loadPictureStream but returns the blip's bytes; null for an absent or
        // complex property, a missing blip or unrecognized data.
        if(property == null)
            return null;

        // pictureIndex is an index into this file's collection of Bitmaps
        int pictureIndex = property.getPropertyValue();
        boolean isBitmapRef = !property.isComplex();

        if (!isBitmapRef)
            return null;

        // Find the correct drawing group.
        OfficeDrawingsImpl drawings;
        if(aType == 1 || aType == 2)
            drawings = (OfficeDrawingsImpl) _doc.getOfficeDrawingsHeaders();
        else
            drawings = (OfficeDrawingsImpl) _doc.getOfficeDrawingsMain();

        // Get the blip record. This could return null.
        EscherBlipRecord blip =  ShapeFactory.getBitmapRecord(_doc, pictureIndex);
        if (blip == null)
            return null;

        // Read the data.
        byte[] data = blip.getPicturedata();
        // The bytes must match a known PictureType; otherwise the caller gets null and
        // generateTxFill tries the stream.
        if (data != null && !PictureType.findMatchingType(data).equals(PictureType.UNKNOWN)) {
            return data;
        }
        return null;
    }

    private String getPictureNameSuffix() {
        // The inline picture property 260 is preferred, then the fill picture property 390; "de"
        // is used when neither, or no option record, exists.
        org.apache.poi.ddf.EscherOptRecord opt = (org.apache.poi.ddf.EscherOptRecord) getEscherChild(_escherContainer, org.apache.poi.ddf.EscherOptRecord.RECORD_ID);
        if (opt == null)
            return "de";

        org.apache.poi.ddf.EscherSimpleProperty property = (org.apache.poi.ddf.EscherSimpleProperty) getEscherProperty(opt, 260);
        if(property == null) {
            property = (org.apache.poi.ddf.EscherSimpleProperty) getEscherProperty(opt, 390);
            if(property == null)
                return "de";
            else
                return String.valueOf(property.getPropertyValue());
        } else
            return String.valueOf(property.getPropertyValue());
    }
}
