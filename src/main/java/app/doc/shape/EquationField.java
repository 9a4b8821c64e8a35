/*
 * Replaces an equation field's runs with a picture of the formula. renderEquation joins the
 * field's instruction pieces into formula text and converts it with MathConverter. It then wraps
 * the image in the invert, tint and recolor effects the run style asks for. FormulaRenderer draws
 * the result into a bitmap, and that bitmap's PNG bytes, together with the renderer, back a
 * PictureShape set on the field's run. Once an image exists every run passed in is hidden, and the
 * picture goes onto the parent shape's RequestBatch, which is created on first use.
 */
package app.doc.shape;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import app.drawing.shape.PictureShape;
import app.drawing.shape.BlipFill;
import app.math.convert.FormulaRenderer;
import app.office.graphics.image.source.ImageSource;
import app.office.graphics.image.source.effect.Invert;
import app.office.graphics.image.source.effect.Recolor;
import app.office.graphics.image.source.effect.Tint;
import app.office.graphics.render.RenderPipeline;
import app.document.util.AndroidHost;
import app.office.math.convert.MathConverter;
import app.office.run.FieldRun;
import app.office.run.RenderItem;
import app.text.style.MeasureContext;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class EquationField extends FieldInstruction
{
    @Override
    public void render(
            AndroidHost platform,
            TextBlock parentShape, ArrayList<RenderItem> rendered)

    {
        // Passes the field's stored instruction and run, so the runs list is the only input that
        // differs between calls.
        renderEquation(platform, parentShape, instruction, field, rendered);
    }

    private void renderEquation(
            AndroidHost platform,
            TextBlock parentShape,
            String fldString,
            FieldRun drawRun,
            ArrayList<RenderItem> rendered
    )
    {
        try
        {
            FieldRun fldRun = null;

            String latex = "";
            String tmp = "";
            // Builds the formula text from the runs: markers add their instruction, and two
            // particular code points in plain runs become parentheses. Any other plain run (the
            // field's result) adds nothing.
            for (int i = 0; i < rendered.size(); i++)
            {
                if (rendered.get(i) instanceof FieldRun)
                {
                    fldRun = (FieldRun) rendered.get(i);

                    tmp = (fldRun).getInstruction();
                }
                else if (rendered.get(i) instanceof RenderItem)
                {
                    RenderItem rItem = rendered.get(i);
                    tmp = "";
                    // A run with empty text makes charAt(0) throw; the outer catch absorbs it, so
                    // nothing is rendered and no run is hidden.
                    if (rItem.getText().charAt(0) == 61480)
                    {
                        tmp = "(";
                    }
                    else if (rItem.getText().charAt(0) == 61481)
                    {
                        tmp = ")";
                    }
                }
                latex += tmp;

            }
            // Both the raw instruction and the built text must be non-empty; runs that carry no
            // instruction and neither code point build nothing and end here with every run
            // untouched.
            if (TextUtils.isEmpty(fldString) ||
                    TextUtils.isEmpty(latex)) return;

            RequestBatch currPage = parentShape.getPage();
            MeasureContext pageInfo = parentShape.getDocumentState();

            // The page lives on parentShape, so it is created once and then reused by later fields
            // drawn into the same block.
            if (currPage == null)
            {
                currPage =
                        new RequestBatch(
                                platform, pageInfo, 0);

                parentShape.setPage(currPage);
            }

            ImageSource image = null;

            // A conversion failure leaves image null, and the next check then returns before any
            // run is hidden.
            try
            {
                MathConverter converter = new MathConverter();
                image = converter.convert(platform.getContext(), latex);
            }
            catch (Exception e)
            {
                String msg = "" + e;
            }

            if (image == null || field.props.style == null) return;

            // Hides every collected run, the field runs included; the target run is made visible
            // again further down.
            Iterator<RenderItem> itr = rendered.iterator();
            while (itr.hasNext())
            {
                RenderItem i = itr.next();
                i.hidden = true;
            }

            boolean invert = false,
                    tint = false
            ;

            int backgroundColor = Color.TRANSPARENT;
            int fontColor = Color.BLACK;

            if (field.props.style != null)
            {
                invert = field.props.style.invert;
                tint = field.props.style.tint;
                backgroundColor =
                        field.props.style.backgroundColor != null ?
                                field.props.style.backgroundColor : 0;

                if (field.props.style.color != null)
                    fontColor = field.props.style.color;
            }
            // When both are set, Tint wraps the already inverted image, so the order of these two
            // steps decides the result.
            if (invert)
            {
                image =
                        new Invert(
                                platform.getContext(), image);
            }
            if (tint)
            {
                image =
                        new Tint(
                                platform.getContext(), image);
            }

            RenderPipeline pipeline =
                    new RenderPipeline(
                            platform.getContext());

            // Recolor paints the formula in the style's color, or black when the style has none;
            // FormulaRenderer draws from this pipeline.
            pipeline.add(
                    new Recolor(
                            platform.getContext(), image,
                            Integer.valueOf(fontColor), null));

            FormulaRenderer formulaRenderer =
                    new FormulaRenderer(
                            pipeline);

            // A style is set here; a field without one returned above with its runs still visible.
            float scaledFontSize =
                    field.props.style.fontSize * 72f / 96f;   // the run's pixels (96 dpi) as the points renderBitmap takes

            // setFontSize gets the size truncated to whole points while renderBitmap gets the
            // exact value; e.g. 15 px gives 11.25, so 11 and 11.25.
            formulaRenderer.setFontSize((int) scaledFontSize);

            formulaRenderer.setBackgroundColor(backgroundColor);
            formulaRenderer.renderBitmap(scaledFontSize);

            Bitmap bitmap = formulaRenderer.getImage();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // PNG is lossless, so the quality argument has no effect; the bytes become the fill's
            // image data.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] bitmapData = bos.toByteArray();

            PictureShape pictureShape = new PictureShape();

            // The picture is sized to the bitmap, one unit per pixel.
            pictureShape.getCurrentBounds().width = bitmap.getWidth();
            pictureShape.getCurrentBounds().height = bitmap.getHeight();

            pictureShape.picFill =
                    new BlipFill(platform);

            pictureShape.picFill.fillProvider = formulaRenderer;
            pictureShape.picFill.tileInfo = null;
            pictureShape.picFill.imageData = bitmapData;

            FieldRun target;
            if (drawRun == null)
                target = new FieldRun();
            else
                target = drawRun;
            // Undoes the hiding above for the target, so the picture shows on the field's own run
            // when one is given.
            target.hidden = false;
            target.setShape(pictureShape);

            // a newly created run has to be added to the page
            if (drawRun == null)
                currPage.add(target);
        } catch (Throwable t)
        {
            String msg = "" + t;
        }
    }

}
