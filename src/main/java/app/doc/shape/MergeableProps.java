/*
 * Fills the unset paragraph and character properties of this object from another one, leaving
 * every value already present as it is.
 */
package app.doc.shape;

import app.office.drawing.CharFormat;
import app.drawing.shape.ParagraphProps;

public class MergeableProps
{
    public ParagraphProps paragraphFormat = null;

    public CharFormat charFormat = null;

    public void mergeFrom(
            MergeableProps toMerge
    )
    {
        // A null source changes nothing.
        if (toMerge == null) return;

        // merge paragraph props
        if (paragraphFormat == null)
        {
            // With no paragraph props of its own, it takes the other's object itself, so later
            // merges into it also change the source's.
            paragraphFormat = toMerge.paragraphFormat;
        }
        else if (toMerge.paragraphFormat != null)
        {
            // Null marks a property as unset, and each one is copied only when it is missing here;
            // tabStops and bullet come over whole rather than item by item.
            if (paragraphFormat.alignment == null)
            {
                paragraphFormat.alignment =
                        toMerge.paragraphFormat.alignment;
            }

            if (paragraphFormat.spaceBefore == null)
            {
                paragraphFormat.spaceBefore =
                        toMerge.paragraphFormat.spaceBefore;
            }

            if (paragraphFormat.spaceAfter == null)
            {
                paragraphFormat.spaceAfter =
                        toMerge.paragraphFormat.spaceAfter;
            }

            if (paragraphFormat.indent == null)
            {
                paragraphFormat.indent =
                        toMerge.paragraphFormat.indent;
            }

            if (paragraphFormat.lineSpacing == null)
            {
                paragraphFormat.lineSpacing =
                        toMerge.paragraphFormat.lineSpacing;
            }

            if (paragraphFormat.tabStops == null)
            {
                paragraphFormat.tabStops =
                        toMerge.paragraphFormat.tabStops;
            }

            if (paragraphFormat.bullet == null)
            {
                paragraphFormat.bullet =
                        toMerge.paragraphFormat.bullet;
            }

        } // merge character props
        if (charFormat == null)
        {
            charFormat = toMerge.charFormat;
        }
        else if (toMerge.charFormat != null)
        {
            // Flags are taken as a whole only when none are set here; e.g. own 0 and other 0x5
            // give 0x5, while own 0x2 stays 0x2 whatever the other holds.
            if (charFormat.flags == 0)
            {
                charFormat.flags =
                        toMerge.charFormat.flags;
            }

            // UNSET marks a missing spacing or kerning; any other value here is kept.
            if (charFormat.spacing == CharFormat.UNSET)
            {
                charFormat.spacing =
                        toMerge.charFormat.spacing;
            }

            if (charFormat.kerning == CharFormat.UNSET)
            {
                charFormat.kerning =
                        toMerge.charFormat.kerning;
            }
        }
    }
}
