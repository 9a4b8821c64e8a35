/*
 * Holds the drawing state of one shape (type code, label, style names, fill and stroke flags, line
 * join, text body, path names and named adjustments) and turns integer codes into string names
 * through three static lookups. The constructor gives defaults: filled and stroked true, join
 * miter, both lists empty, and every other field the Java default. The lookups are independent
 * switches that read only their argument, not any instance field; each returns an empty string for
 * a code it does not list. Callers must treat that empty string as meaning no mapping.
 */
package app.drawing.shape2;

import app.drawing.text.TextBody;

import java.util.ArrayList;

/**
 * Properties of a drawing shape, together with the shape type codes
 * and their mapping to preset geometry, shape and text warp names.
 */
public class ShapeProperties {
    /**
     * Each SHAPE_n constant equals n, and together they cover every integer from 0 to 202 exactly
     * once. Declaration order is interleaved (11, 63, 115, 167, 12, ...), so find a constant by
     * its name, not by its position in the list.
     */
    public static final int SHAPE_11 = 11,
    SHAPE_63 = 63,
    SHAPE_115 = 115,
    SHAPE_167 = 167,
    SHAPE_12 = 12,
    SHAPE_64 = 64,
    SHAPE_116 = 116,
    SHAPE_168 = 168,
    SHAPE_13 = 13,
    SHAPE_65 = 65,
    SHAPE_117 = 117,
    SHAPE_169 = 169,
    SHAPE_14 = 14,
    SHAPE_66 = 66,
    SHAPE_118 = 118,
    SHAPE_170 = 170,
    SHAPE_15 = 15,
    SHAPE_67 = 67,
    SHAPE_119 = 119,
    SHAPE_171 = 171,
    SHAPE_16 = 16,
    SHAPE_68 = 68,
    SHAPE_120 = 120,
    SHAPE_172 = 172,
    SHAPE_17 = 17,
    SHAPE_69 = 69,
    SHAPE_121 = 121,
    SHAPE_173 = 173,
    SHAPE_18 = 18,
    SHAPE_70 = 70,
    SHAPE_122 = 122,
    SHAPE_174 = 174,
    SHAPE_19 = 19,
    SHAPE_71 = 71,
    SHAPE_123 = 123,
    SHAPE_175 = 175,
    SHAPE_20 = 20,
    SHAPE_72 = 72,
    SHAPE_124 = 124,
    SHAPE_176 = 176,
    SHAPE_21 = 21,
    SHAPE_73 = 73,
    SHAPE_125 = 125,
    SHAPE_177 = 177,
    SHAPE_22 = 22,
    SHAPE_74 = 74,
    SHAPE_126 = 126,
    SHAPE_178 = 178,
    SHAPE_23 = 23,
    SHAPE_75 = 75,
    SHAPE_127 = 127,
    SHAPE_179 = 179,
    SHAPE_24 = 24,
    SHAPE_76 = 76,
    SHAPE_128 = 128,
    SHAPE_180 = 180,
    SHAPE_25 = 25,
    SHAPE_77 = 77,
    SHAPE_129 = 129,
    SHAPE_181 = 181,
    SHAPE_26 = 26,
    SHAPE_78 = 78,
    SHAPE_130 = 130,
    SHAPE_182 = 182,
    SHAPE_27 = 27,
    SHAPE_79 = 79,
    SHAPE_131 = 131,
    SHAPE_183 = 183,
    SHAPE_28 = 28,
    SHAPE_80 = 80,
    SHAPE_132 = 132,
    SHAPE_184 = 184,
    SHAPE_29 = 29,
    SHAPE_81 = 81,
    SHAPE_133 = 133,
    SHAPE_185 = 185,
    SHAPE_30 = 30,
    SHAPE_82 = 82,
    SHAPE_134 = 134,
    SHAPE_186 = 186,
    SHAPE_31 = 31,
    SHAPE_83 = 83,
    SHAPE_135 = 135,
    SHAPE_187 = 187,
    SHAPE_32 = 32,
    SHAPE_84 = 84,
    SHAPE_136 = 136,
    SHAPE_188 = 188,
    SHAPE_33 = 33,
    SHAPE_85 = 85,
    SHAPE_137 = 137,
    SHAPE_189 = 189,
    SHAPE_34 = 34,
    SHAPE_86 = 86,
    SHAPE_138 = 138,
    SHAPE_190 = 190,
    SHAPE_35 = 35,
    SHAPE_87 = 87,
    SHAPE_139 = 139,
    SHAPE_191 = 191,
    SHAPE_36 = 36,
    SHAPE_88 = 88,
    SHAPE_140 = 140,
    SHAPE_192 = 192,
    SHAPE_37 = 37,
    SHAPE_89 = 89,
    SHAPE_141 = 141,
    SHAPE_193 = 193,
    SHAPE_38 = 38,
    SHAPE_90 = 90,
    SHAPE_142 = 142,
    SHAPE_194 = 194,
    SHAPE_39 = 39,
    SHAPE_91 = 91,
    SHAPE_143 = 143,
    SHAPE_195 = 195,
    SHAPE_40 = 40,
    SHAPE_92 = 92,
    SHAPE_144 = 144,
    SHAPE_196 = 196,
    SHAPE_41 = 41,
    SHAPE_93 = 93,
    SHAPE_145 = 145,
    SHAPE_197 = 197,
    SHAPE_42 = 42,
    SHAPE_94 = 94,
    SHAPE_146 = 146,
    SHAPE_198 = 198,
    SHAPE_43 = 43,
    SHAPE_95 = 95,
    SHAPE_147 = 147,
    SHAPE_199 = 199,
    SHAPE_44 = 44,
    SHAPE_96 = 96,
    SHAPE_148 = 148,
    SHAPE_200 = 200,
    SHAPE_45 = 45,
    SHAPE_97 = 97,
    SHAPE_149 = 149,
    SHAPE_201 = 201,
    SHAPE_46 = 46,
    SHAPE_98 = 98,
    SHAPE_150 = 150,
    SHAPE_202 = 202,
    SHAPE_47 = 47,
    SHAPE_99 = 99,
    SHAPE_151 = 151,
    SHAPE_48 = 48,
    SHAPE_100 = 100,
    SHAPE_152 = 152,
    SHAPE_49 = 49,
    SHAPE_101 = 101,
    SHAPE_153 = 153,
    SHAPE_50 = 50,
    SHAPE_102 = 102,
    SHAPE_154 = 154,
    SHAPE_51 = 51,
    SHAPE_103 = 103,
    SHAPE_155 = 155,
    SHAPE_0 = 0,
    SHAPE_52 = 52,
    SHAPE_104 = 104,
    SHAPE_156 = 156,
    SHAPE_1 = 1,
    SHAPE_53 = 53,
    SHAPE_105 = 105,
    SHAPE_157 = 157,
    SHAPE_2 = 2,
    SHAPE_54 = 54,
    SHAPE_106 = 106,
    SHAPE_158 = 158,
    SHAPE_3 = 3,
    SHAPE_55 = 55,
    SHAPE_107 = 107,
    SHAPE_159 = 159,
    SHAPE_4 = 4,
    SHAPE_56 = 56,
    SHAPE_108 = 108,
    SHAPE_160 = 160,
    SHAPE_5 = 5,
    SHAPE_57 = 57,
    SHAPE_109 = 109,
    SHAPE_161 = 161,
    SHAPE_6 = 6,
    SHAPE_58 = 58,
    SHAPE_110 = 110,
    SHAPE_162 = 162,
    SHAPE_7 = 7,
    SHAPE_59 = 59,
    SHAPE_111 = 111,
    SHAPE_163 = 163,
    SHAPE_8 = 8,
    SHAPE_60 = 60,
    SHAPE_112 = 112,
    SHAPE_164 = 164,
    SHAPE_9 = 9,
    SHAPE_61 = 61,
    SHAPE_113 = 113,
    SHAPE_165 = 165,
    SHAPE_10 = 10,
    SHAPE_62 = 62,
    SHAPE_114 = 114,
    SHAPE_166 = 166;


    /**
     * Set only by the constructor; the static name lookups take a code as a parameter, so they do
     * not read this field unless a caller passes it in.
     */
    public int shapeTypeCode;
    /**
     * The constructor leaves this null; nothing here derives it from shapeTypeCode.
     */
    public String shapeType;
    public String label;
    public String altText;
    public String styleName;
    /**
     * Not set by the constructor, so a new shape starts with visible false, unlike filled and
     * stroked, which start true.
     */
    public boolean visible;
    public String colorName;
    public String strokeName;
    public String fillName;
    /**
     * Starts true from the constructor, so a shape is filled unless a caller clears this.
     */
    public boolean filled;
    /**
     * Null until assigned; code reading the text must allow for a shape without text.
     */
    public TextBody textBody;

    /**
     * A named value attached to a shape; every field other than the ones a constructor sets stays
     * null until assigned.
     */
    public static class Adjustment {
        public String name;
        public String value;
        public String text;
        public String tag;
        public String label;
        public String hint;
        /**
         * Sets only name and value; text, tag, label and hint stay null. The no-argument form
         * leaves all six null.
         */
        public Adjustment(String n, String v) {name = n; value = v;}
        public Adjustment() {}}
    /**
     * Created empty by the constructor, so it is never null after construction; list order is kept
     * as entries are added.
     */
    public ArrayList<String> pathNames;
    public ArrayList<Adjustment> adjustments;

    public enum LineJoin {
        miter, round, bevel}
    /**
     * Starts as miter from the constructor.
     */
    public LineJoin join;
    /**
     * Entries line up with LineJoin ordinals, so JOIN_NAMES[join.ordinal()] equals join.name();
     * for example, round has ordinal 1 and maps to "round". Changing the enum order without
     * changing this array would break that match.
     */
    public static final String JOIN_NAMES[] = {"miter", "round", "bevel"};
    public boolean stroked;

    /**
     * The shape code is stored as given, with no range check, so codes outside 0 to 202 are
     * accepted.
     */
    public ShapeProperties(int shapeTypeCode) {
        pathNames = new ArrayList<>();
        adjustments = new ArrayList<>();
        filled = true;
        join = LineJoin.miter;
        stroked = true;
        this.shapeTypeCode = shapeTypeCode;
    }

    /**
     * Gives the preset geometry name for a shape code. Four codes share "rect": 75, for example,
     * gives "rect" here but "" from shapeTypeName. Any code not listed, such as 4, returns "".
     */
    public static String presetGeometryName(int shapeTypeCode) {
        switch (shapeTypeCode) {
            // These cases fall through to one return, so all four codes give the same result.
            case 202: // Rectangle
            case 201: // Rectangle
            case 75: // Rectangle
            case 1: // Rectangle
                return "rect";
            case 84:
                return "bevel";
        case 3: // Ellipse
            return "ellipse";
        case 2: // RoundRectangle
            return "roundRect";
        case 20: // Line
            return "line";
        case 5:
            return "triangle";
        }
        return "";
    }

    /**
     * Gives the shape type name for a code, and its table differs from presetGeometryName's. Codes
     * 1, 202, 3 and 20 give the same string from both; code 2 gives "" here but "roundRect" there.
     * Callers wanting a name for a code may have to try both methods. Codes 189 to 200 map to the
     * action button names, and 66 maps to "leftArrow".
     */
    public static String shapeTypeName(int shapeTypeCode) {
        switch (shapeTypeCode) {
        case 1: // Rectangle
        case 202: // Rectangle
            return "rect";
        case 3: // Ellipse
            return "ellipse";
        case 20: // Line
            return "line";
        case 66: // LeftArrow
            return "leftArrow";
        case 193: //ActionButtonForwardNext
            return "actionButtonForwardNext";
        case 194: // ActionButtonBackPrevious
            return "actionButtonBackPrevious";
        case 195: // ActionButtonEnd
            return "actionButtonEnd";
        case 196 : // ActionButtonBeginning
            return "actionButtonBeginning";
        case 197 : // ActionButtonReturn
            return "actionButtonReturn";
        case 198 : // ActionButtonDocument
            return "actionButtonDocument";
        case 199 : // ActionButtonSound
            return "actionButtonSound";
        case 200 : // ActionButtonMovie
            return "actionButtonMovie";
        case 189: // ActionButtonBlank
            return "actionButtonBlank";
        case 190: // ActionButtonHome
            return "actionButtonHome";
        case 191: // ActionButtonHelp
            return "actionButtonHelp";
        case 192: // ActionButtonInformation
            return "actionButtonInformation";
        }
        return "";
    }

    /**
     * Gives the text warp name for a code, using a numbering that overlaps the shape codes. For
     * example, 24 returns "textSimple" here while shapeTypeName(24) returns "", so the caller must
     * know which table a code belongs to. The mapped codes run from 24 to 31 and from 136 to 175.
     */
    public static String textWarpName(int warpCode) {
        switch (warpCode) {
        case 24:
            return "textSimple";
        case 25:
            return "textOctagon";
        case 26:
            return "textHexagon";
        case 27:
            return "textCurve";
        case 28:
            return "textWave";
        case 29:
            return "textRing";
        case 30:
            return "textOnCurve";
        case 31:
            return "textOnRing";
        case 136:
            return "textPlain";
        case 137:
            return "textStop";
        case 138:
            return "textTriangle";
        case 139:
            return "textTriangleInverted";
        case 140:
            return "textChevron";
        case 141:
            return "textChevronInverted";
        case 142:
            return "textRingInside";
        case 143:
            return "textRingOutside";
        case 144:
            return "textArchUp";
        case 145:
            return "textArchDown";
        case 146:
            return "textCircle";
        case 147:
            return "textButton";
        case 148:
            return "textArchUpPour";
        case 149:
            return "textArchDownPour";
        case 150:
            return "textCirclePour";
        case 151:
            return "textButtonPour";
        case 152:
            return "textCurveUp";
        case 153:
            return "textCurveDown";
        case 154:
            return "textCascadeUp";
        case 155:
            return "textCascadeDown";
        case 156:
            return "textWave1";
        case 157:
            return "textWave2";
        case 159:
            return "textWave4";
        case 160:
            return "textInflate";
        case 161:
            return "textDeflate";
        case 162:
            return "textInflateBottom";
        case 163:
            return "textDeflateBottom";
        case 164:
            return "textInflateTop";
        case 165:
            return "textDeflateTop";
        case 166:
            return "textDeflateInflate";
        case 167:
            return "textDeflateInflateDeflat";
        case 168:
            return "textFadeRight";
        case 169:
            return "textFadeLeft";
        case 170:
            return "textFadeUp";
        case 171:
            return "textFadeDown";
        case 172:
            return "textSlantUp";
        case 173:
            return "textSlantDown";
        case 174:
            return "textCanUp";
        case 175:
            return "textCanDown";
        }
        // Shared fallback for any unlisted code, such as 0, 32 or 176; an empty string means no
        // name, and no exception is thrown.
        return "";
    }
}
