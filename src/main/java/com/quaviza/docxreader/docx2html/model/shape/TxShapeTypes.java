package com.quaviza.docxreader.docx2html.model.shape;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Primitive shape types.
 */
public final class TxShapeTypes
{
    /**
     * The value 0 marks a shape with no primitive geometry. typeName(0) returns "notPrimitive".
     */
    public final static int notPrimitive = 0;
	
    /**
     * The values run from 0 to 202 with no gaps. The lookup map is keyed by value, so a new
     * constant must take an unused number.
     */
    public final static int rect = 1;
	
    public final static int roundRect = 2;
	
    public final static int ellipse = 3;
	
    public final static int diamond = 4;
	
    public final static int triangle = 5;
	
    public final static int rtTriangle = 6;
	
    public final static int parallelogram = 7;
	
    public final static int trapezoid = 8;
	
    public final static int hexagon = 9;
	
    public final static int octagon = 10;
	
    public final static int plus = 11;
	
    public final static int star5 = 12;
	// arrows
    public final static int rightArrow = 13;
	// reserved
    public final static int reserved1 = 14;
	
    public final static int homePlate = 15;
	
    public final static int cube = 16;
	
    public final static int balloon = 17;
	
    public final static int seal = 18;
	
    public final static int arc = 19;
	
    public final static int line = 20;
	
    public final static int plaque = 21;
	
    public final static int can = 22;
	
    public final static int donut = 23;
	// wordART
    public final static int textSimple = 24;
	
    public final static int textOctagon = 25;
	
    public final static int textHexagon = 26;
	
    public final static int textCurve = 27;
	
    public final static int textWave = 28;
	
    public final static int textRing = 29;
	
    public final static int textOnCurve = 30;
	
    public final static int textOnRing = 31;
	// Connectors
    public final static int straightConnector1 = 32;
	
    public final static int bentConnector2 = 33;
	
    public final static int bentConnector3 = 34;
	
    public final static int bentConnector4 = 35;
	
    public final static int bentConnector5 = 36;
	
    public final static int curvedConnector2 = 37;
	
    public final static int curvedConnector3 = 38;
	
    public final static int curvedConnector4 = 39;
	
    public final static int curvedConnector5 = 40;
	// Callouts
    public final static int callout1 = 41;
	
    public final static int callout2 = 42;
	
    public final static int callout3 = 43;
	
    public final static int accentCallout1 = 44;
	
    public final static int accentCallout2 = 45;
	
    public final static int accentCallout3 = 46;
	
    public final static int borderCallout1 = 47;
	
    public final static int borderCallout2 = 48;
	
    public final static int borderCallout3 = 49;
	
    public final static int accentBorderCallout1 = 50;
	
    public final static int accentBorderCallout2 = 51;
	
    public final static int accentBorderCallout3 = 52;
	// Ribbons
    public final static int ribbon = 53;
	
    public final static int ribbon2 = 54;
	
    public final static int chevron = 55;
	// pentagon
    public final static int pentagon = 56;
	
    public final static int noSmoking = 57;
	// Stars
    public final static int star8 = 58;
	
    public final static int star16 = 59;
	
    public final static int star32 = 60;
	// Rectangular callout.
    public final static int wedgeRectCallout = 61;
	//Rounded rectangular callout
    public final static int wedgeRoundRectCallout = 62;
	// Oval callout.
    public final static int wedgeEllipseCallout = 63;
	// Wave
    public final static int wave = 64;
	// FoldedCorner
    public final static int foldedCorner = 65;
	//	Left arrow.
    public final static int leftArrow = 66;
	// Down arrow.
    public final static int downArrow = 67;
	// Up arrow.
    public final static int upArrow = 68;
	
    public final static int leftRightArrow = 69;
	
    public final static int upDownArrow = 70;
	// Irregular seal 1.
    public final static int irregularSeal1 = 71;
	// Irregular seal 2.
    public final static int irregularSeal2 = 72;
	// Lightning bolt.
    public final static int lightningBolt = 73;
	// Heart.
    public final static int heart = 74;
	// Frame.
    public final static int pictureFrame = 75;
	// Quad-arrow.
    public final static int quadArrow = 76;
	// Left arrow callout.
    public final static int leftArrowCallout = 77;
	// Right arrow callout.
    public final static int rightArrowCallout = 78;
	// Up arrow callout.
    public final static int upArrowCallout = 79;
	// Down arrow callout.
    public final static int downArrowCallout = 80;
	//  Left-right arrow callout.
    public final static int leftRightArrowCallout = 81;
	//  Up-down arrow callout.
    public final static int upDownArrowCallout = 82;
	//  Quad-arrow callout.
    public final static int quadArrowCallout = 83;
	// Bevel.
    public final static int bevel = 84;
	//  Left bracket.
    public final static int leftBracket = 85;
	//  Right bracket.
    public final static int rightBracket = 86;
	//  Left brace.
    public final static int leftBrace = 87;
	//  Right brace.
    public final static int rightBrace = 88;
	//  Left up arrow.
    public final static int leftUpArrow = 89;
	//  Bent up arrow.
    public final static int bentUpArrow = 90;
	//  Bent arrow.
    public final static int bentArrow = 91;
	//  Seal 24-point star.
    public final static int star24 = 92;
	//  Striped right arrow.
    public final static int stripedRightArrow = 93;
	//  Notched right arrow.
    public final static int notchedRightArrow = 94;
	//  Block arc.
    public final static int blockArc = 95;
	//  Smiley face.
    public final static int smileyFace = 96;
	//  Vertical scroll.
    public final static int verticalScroll = 97;
	//  Horizontal scroll.
    public final static int horizontalScroll = 98;
	//  Circular arrow.
    public final static int circularArrow = 99;
	
    /**
     * This is a second placeholder slot. It keeps the values after it in step.
     */
    public final static int reserved2 = 100;
	//  U-turn arrow.
    public final static int uturnArrow = 101;
	//  Curved right arrow.
    public final static int curvedRightArrow = 102;
	//  Curved left arrow.
    public final static int curvedLeftArrow = 103;
	//  Curved up arrow.
    public final static int curvedUpArrow = 104;
	//  Curved down arrow.
    public final static int curvedDownArrow = 105;
	//  Cloud callout.
    public final static int cloudCallout = 106;
	//  Ellipse ribbon.
    public final static int ellipseRibbon = 107;
	//  Ellipse ribbon 2.
    public final static int ellipseRibbon2 = 108;
	//  Flow chart process.
    public final static int flowChartProcess = 109;
	//  Flow chart decision.
    public final static int flowChartDecision = 110;
	//  Flow chart input-output.
    public final static int flowChartInputOutput = 111;
	//  Flow chart predefined process.
    public final static int flowChartPredefinedProcess = 112;
	//  Flow chart internal storage.
    public final static int flowChartInternalStorage = 113;
	//  Flow chart document.
    public final static int flowChartDocument = 114;
	//  Flow chart multidocument.
    public final static int flowChartMultidocument = 115;
	//  Flow chart terminator.
    public final static int flowChartTerminator = 116;
	//  Flow chart preparation.
    public final static int flowChartPreparation = 117;
	//  Flow chart manual input.
    public final static int flowChartManualInput = 118;
	//  Flow chart manual operation.
    public final static int flowChartManualOperation = 119;
	//  Flow chart connector.
    public final static int flowChartConnector = 120;
	//  Flow chart punched card.
    public final static int flowChartPunchedCard = 121;
	//  Flow chart punched tape.
    public final static int flowChartPunchedTape = 122;
	//  Flow chart summing junction.
    public final static int flowChartSummingJunction = 123;
	//  Flow chart or.
    public final static int flowChartOr = 124;
	//  Flow chart collate.
    public final static int flowChartCollate = 125;
	//  Flow chart sort.
    public final static int flowChartSort = 126;
	//  Flow chart extract.
    public final static int flowChartExtract = 127;
	//  Flow chart merge.
    public final static int flowChartMerge = 128;
	//  Flow chart offline storage.
    public final static int flowChartOfflineStorage = 129;
	//  Flow chart online storage.
    public final static int flowChartOnlineStorage = 130;
	//  Flow chart magnetic tape.
    public final static int flowChartMagneticTape = 131;
	//  Flow chart magnetic disk.
    public final static int flowChartMagneticDisk = 132;
	//  Flow chart magnetic drum.
    public final static int flowChartMagneticDrum = 133;
	//  Flow chart display.
    public final static int flowChartDisplay = 134;
	//  Flow chart delay.
    public final static int flowChartDelay = 135;
	//  Text plain text.
    public final static int textPlainText = 136;
	//  Text stop.
    public final static int textStop = 137;
	//  Text triangle.
    public final static int textTriangle = 138;
	//  Text triangle inverted.
    public final static int textTriangleInverted = 139;
	//  Text chevron.
    public final static int textChevron = 140;
	//  Text chevron inverted.
    public final static int textChevronInverted = 141;
	//  Text ring inside.
    public final static int textRingInside = 142;
	//  Text ring outside.
    public final static int textRingOutside = 143;
	//  Text arch up.
    public final static int textArchUpCurve = 144;
	//  Text arch down.
    public final static int textArchDownCurve = 145;
	//  Text circle.
    public final static int textCircleCurve = 146;
	//  Text button.
    public final static int textButtonCurve = 147;
	//  Text arch up.
    public final static int textArchUpPour = 148;
	//  Text arch down.
    public final static int textArchDownPour = 149;
	//  Text circle.
    public final static int textCirclePour = 150;
	//  Text button.
    public final static int textButtonPour = 151;
	//  Text curve up.
    public final static int textCurveUp = 152;
	//  Text curve down.
    public final static int textCurveDown = 153;
	//  Text cascade up.
    public final static int textCascadeUp = 154;
	//  Text cascade down.
    public final static int textCascadeDown = 155;
	//  Text wave 1.
    public final static int textWave1 = 156;
	//  Text wave 2.
    public final static int textWave2 = 157;
	//  Text wave 3.
    public final static int textWave3 = 158;
	//  Text wave 4.
    public final static int textWave4 = 159;
	//  Text inflate.
    public final static int textInflate = 160;
	//  Text deflate.
    public final static int textDeflate = 161;
	//  Text inflate bottom.
    public final static int textInflateBottom = 162;
	//  Text deflate bottom.
    public final static int textDeflateBottom = 163;
	//  Text inflate top.
    public final static int textInflateTop = 164;
	//  Text deflate top.
    public final static int textDeflateTop = 165;
	//  Text deflate inflate.
    public final static int textDeflateInflate = 166;
	//  Text deflate inflate deflate.
    public final static int textDeflateInflateDeflate = 167;
	//  Text fade right.
    public final static int textFadeRight = 168;
	//  Text fade left.
    public final static int textFadeLeft = 169;
	//  Text fade up.
    public final static int textFadeUp = 170;
	//  Text fade down.
    public final static int textFadeDown = 171;
	//  Text slant up.
    public final static int textSlantUp = 172;
	//  Text slant down.
    public final static int textSlantDown = 173;
	//  Text can up.
    public final static int textCanUp = 174;
	//  Text can down.
    public final static int textCanDown = 175;
	//  Flow chart alternate process.
    public final static int flowChartAlternateProcess = 176;
	//  Flow chart off-page connector.
    public final static int flowChartOffpageConnector = 177;
	//  Callout 90.
    public final static int callout90 = 178;
	//  Accent callout 90.
    public final static int accentCallout90 = 179;
	//  Border callout 90.
    public final static int borderCallout90 = 180;
	//  Accent border callout 90.
    public final static int accentBorderCallout90 = 181;
	//  Left right up arrow.
    public final static int leftRightUpArrow = 182;
	//  Sun.
    public final static int sun = 183;
	//  Moon.
    public final static int moon = 184;
	//  Bracket pair.
    public final static int bracketPair = 185;
	//  Brace pair.
    public final static int bracePair = 186;
	//  Four-point star.
    public final static int star4 = 187;
	//  Double wave.
    public final static int doubleWave = 188;
	//  Blank button.
    public final static int actionButtonBlank = 189;
	//  Home button.
    public final static int actionButtonHome = 190;
	//  Help button.
    public final static int actionButtonHelp = 191;
	//  Information button.
    public final static int actionButtonInformation = 192;
	//  Forward or next button.
    public final static int actionButtonForwardNext = 193;
	//  Back or previous button.
    public final static int actionButtonBackPrevious = 194;
	//  End button.
    public final static int actionButtonEnd = 195;
	//  Beginning button.
    public final static int actionButtonBeginning = 196;
	//  Return button.
    public final static int actionButtonReturn = 197;
	//  Document button.
    public final static int actionButtonDocument = 198;
	//  Sound button.
    public final static int actionButtonSound = 199;
	//  Movie button.
    public final static int actionButtonMovie = 200;
	//  Host control.
    public final static int hostControl = 201;
	//  Text box.
    public final static int textBox = 202;

    /**
     * Maps each constant's boxed Integer value to its field name. This declaration must stay above
     * the static block, because static initializers run in text order and the block writes into
     * this map.
     */
    public final static HashMap<Object, String> types = new HashMap<>();

    static {
        try {
            // getFields returns only public fields. The map field itself is one of them but is not
            // an Integer, so the check below skips it.
            Field[] fields = TxShapeTypes.class.getFields();

			for (int i = 0; i < fields.length; i++) {
                // A null receiver works here because every field read is static. An int field
                // comes back boxed as an Integer.
                Object fieldValue = fields[i].get(null);

				// If two constants ever shared a value, the later put would replace the earlier
				// name. getFields gives no set order, so which name survives would not be fixed.
				if (fieldValue instanceof Integer) {
                    types.put(fieldValue, fields[i].getName());
                }
            }
        } catch (IllegalAccessException e) {
            // An access failure is only printed and not rethrown. The map may then be partly
            // filled and lookups return null.
            e.printStackTrace();
        }
    }

    /**
     * Returns the constant's field name, for example typeName(3) gives "ellipse". Any value with
     * no constant returns null.
     */
    public static String typeName(int type) {
        // The int is autoboxed to Integer so it matches the keys stored by the static block.
        return types.get(type);
    }
}
