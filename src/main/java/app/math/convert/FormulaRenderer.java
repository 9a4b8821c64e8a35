/*
 * Turns a math model into a bitmap for display. buildLayout wraps a BubbleItem in a ColorNode
 * tinted with the first child's color and registers that wrapper with the shared Layout. It then
 * fills the bubble with each model child converted by NodeConverter and calls renderBitmap.
 * renderBitmap asks a LayoutBuilder to build an EditContext from the Layout, sizes an ARGB bitmap
 * to it and draws into it. getBitmap and getImage return null until a render has succeeded.
 */
package app.math.convert;

import app.document.math.EditContext;
import app.document.math.LayoutBuilder;
import app.document.math.Padding;
import app.document.math.Units;
import app.document.math.layout.Layout;
import app.document.math.box.node.BubbleItem;
import app.document.math.box.node.LayoutNode;
import app.document.math.box.node.wrap.ColorNode;
import app.document.math.model.MathBox;
import app.document.math.model.NamespaceConstants;
import app.document.util.AndroidHost;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

public class FormulaRenderer  {
   /**
    * renderBitmap overwrites this with each build, replacing any value given earlier through
    * setResult.
    */
   private EditContext result;

    private AndroidHost context;
    private Canvas canvas;
    private int backgroundColor = 0;
    private Bitmap     bitmap;
    private Layout    layoutContext;
    private MathBox mathBox;
    private int fontSize;

    public FormulaRenderer(MathBox  mathBox, AndroidHost context){
             this.context= context;
       this.layoutContext= new Layout(context.getProcessor());
             this.mathBox= mathBox;
        // Starts at 22 and keeps that value until buildLayout replaces it with the first child's
        // size.
        fontSize =20+2;
       }

       public void setResult(EditContext result){
            this.result=result;
       }
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }
    public Layout getLayoutContext(){
        return layoutContext;
    }
    public Bitmap getBitmap(){
        return bitmap;
    }

    public EditContext getResult(){
              return  result;
    }
    /**
     * Only the first child's color counts. Opaque black is the default when there is no model or
     * the child list is missing or empty.
     */
    public int getColor(){

        if(mathBox!=null && mathBox.getChildren()!=null && !mathBox.getChildren().isEmpty())
                     return  mathBox.getChildren().get(0).color;
        return 0xFF000000;
    }

   public int getFontSize(){
        return   fontSize;
   }
       public void setBackgroundColor(int color){
               this.backgroundColor=color;
       }

    public Bitmap getImage(){
 if(bitmap!=null) return bitmap;
  return null;
    }
  /**
   * The ColorNode is registered with the layout before the children are added to the bubble it
   * wraps, and its color is taken from the first model child.
   */
  public void buildLayout(){

        BubbleItem    renderer = new BubbleItem(layoutContext.getContext());
        ColorNode box = new ColorNode(layoutContext.getContext(), renderer, getColor(),null);
        layoutContext.addNode(box);

        if(mathBox!=null && mathBox.getChildren()!=null) {

            for(NamespaceConstants item: mathBox.getChildren()){
               LayoutNode sym= NodeConverter.convertNode(item,context);
                renderer.add(sym);
            }
            // The size is read only after all children are converted and only from the first
            // child; an empty child list keeps the previous font size.
            if(!mathBox.getChildren().isEmpty())
                fontSize=mathBox.getChildren().get(0).getSize();
        }
       // The builder scale is half the font size plus two, with integer division, so 22 gives 13
       // and 25 gives 14.
       renderBitmap(fontSize/2+2);
  }

      /**
       * Leaves the host, model and font size unset, so getColor returns opaque black, and
       * buildLayout adds an empty bubble and renders at scale 2 (0/2+2).
       */
      public FormulaRenderer(Layout context ){
                this.layoutContext =context;
        }
     /**
      * Any exception is printed and swallowed. The bitmap then keeps its previous value, while
      * result may already hold the new build if the failure came after it.
      */
     public void renderBitmap(float fontSize){
            try{
                    LayoutBuilder builder= new LayoutBuilder(layoutContext);
                   // The spacing is a third of the scale converted to pixels, for example 4.33
                   // units at scale 13.
                   result= builder
                           .setMode(0)
                           .setScale(fontSize)
                           .setLimits(3,1080,0)
                           .setAutoWrap(true)
                           .setSpacing(3,Units.toPixels(fontSize / 3f))
                           .build();
                   result.setPadding(new Padding(1, 1,5,1));

                    // The bitmap takes the built result's width and height, read after the padding
                    // has been set.
                    bitmap = Bitmap.createBitmap( result.getWidth(),
                            result.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    bitmap.setHasAlpha(true);
                    canvas=new Canvas(bitmap);
                    // The canvas is cleared with CLEAR mode before the result is drawn at its
                    // top-left corner.
                    canvas.drawColor(backgroundColor, PorterDuff.Mode.CLEAR);
                   result.draw(canvas,0,0);
                    String ab=""+bitmap;

            } catch (Exception e) {
                e.printStackTrace();
                String ab=""+e;
            }

        }
          /**
           * Height comes before width in the parameters. The source is drawn unscaled at the
           * origin, so a larger source is cropped and a smaller one leaves transparent space. The
           * source is then recycled, so the caller must not use it again.
           */
          public  static  Bitmap redrawBitmap(Bitmap bitmap,int height,int width){

              Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
              Canvas canvas = new Canvas(output);

              canvas.drawBitmap(bitmap, 0f, 0f, null);
        bitmap.recycle();
        return  output;
              }
}
