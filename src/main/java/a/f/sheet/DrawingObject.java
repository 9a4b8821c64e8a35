/*
 * Represents one drawing on a sheet (a picture, shape, group or chart). It turns the drawing's
 * cell anchor into pixel bounds, builds a renderable drawable for it, and paints it with the
 * current zoom and scroll. The anchor fields and the node are filled in before use. onSheet or
 * layoutAnchor then computes left, top, right and bottom from the adapter state. loadDrawable uses
 * the width and height of those bounds to build the drawable through ShapeLoader, and draw paints
 * it. The object also owns an optional thumbnail bitmap, which recycleBitmap frees.
 */
package a.f.sheet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Pair;

import org.apache.poi.hslf.model.Shape;

import app.document.common.io.DataSource;
import app.drawing.shape.PictureShape;
import app.drawing.shape.Shape2;
import app.document.log.Log2;
import app.ooxml.names.TreeNode;
import app.chart.series.ChartModel;
import app.document.ooxml.drawing.ChartFrameNode;
import app.document.ooxml.drawing.GroupNode;
import app.document.ooxml.drawing.PictureNode;
import app.document.ooxml.drawing.ShapeNode;
import app.graphics.PageCanvas;
import app.document.sheet.DrawingProvider.AnchorType;
import app.document.sheet.core.RenderContext;
import app.document.sheet.drawing.shape.ShapeLoader;
import app.document.util.DocException;

public class DrawingObject implements SheetCallback{
    
	private static final String TAG = "DrawingObj";
    
	/**
	 * Selects the layout path in layoutAnchor; with NONE or ABSOLUTE the pixel bounds are left as
	 * they are.
	 */
	public AnchorType anchorType = AnchorType.NONE;
	
	DataSource imageData = null;
	/**
	 * The parsed node this drawing comes from; its runtime type picks the ShapeLoader overload in
	 * loadDrawable and also decides releaseDrawable.
	 */
	TreeNode shapeNode = null;
	
	public Shape shape = null;
    
	String imageName;
	/**
	 * Stays null until loadDrawable succeeds; draw and createThumbnail do nothing without it.
	 */
	Shape2 drawable = null;
	/**
	 * The pixel bounds of the drawing; they stay zero until a layout runs, so getWidth, getHeight
	 * and isValid mean nothing before that.
	 */
	float leftPos = 0; 
	float rightPos = 0; 
	float topPos = 0; 
	float bottomPos = 0; 
	
	//drawing thumbnail
	Bitmap bitmap = null;
	
	public DrawingObject(SheetContext context){
	    this.context = context;
	}
	
	// from column of two cell anchor.
	int     fromCol = -1;
	/**
	 * The anchor indices use -1 for an unset cell, which the position helpers treat like any index
	 * of 0 or below, starting from 0; the offsets are in EMUs, converted at 9525 per pixel.
	 */
	float   colOffset = 0;
	
	// to column.
	int     toCol   = -1;
	float   toColOffset = 0;// colOffet in EMU;
	
	// from row;
	int fromRow = -1;
	float rowOffset = 0; // in EMU;
	
	// to row.
	int toRow = -1;
	float   toRowOffset = 0;
	
	//in EMUs.
	float widthEmu = 0;
	float heightEmu = 0; 
	
	/**
	 * False until loadDrawable copies the flag from a picture, shape, group or chart-frame node.
	 */
	boolean visible = false;
	
    protected SheetContext context = null;
    
	protected void setVisible(boolean visible){
	    this.visible = visible;
	}
	
	public float getWidth(){
	    return this.rightPos - this.leftPos;
	}
	
	public float getHeight(){
	    return this.bottomPos - this.topPos;
	}
	
	public boolean isVisible(){
	    return visible;
	}
	
	/**
	 * True only when the loaded drawable is a PictureShape; false while nothing is loaded.
	 */
	public boolean isShapeBased(){
	    return (drawable instanceof PictureShape) ? true : false;
	}
	
	/**
	 * Needs a strictly positive extent on both axes, so a drawing that has not been laid out (all
	 * zeros) is invalid.
	 */
	public boolean isValid(){
	    return bottomPos > topPos && rightPos > leftPos;
	}
	
	public void recycleBitmap(){
	    
	    if (null != bitmap){
	        bitmap.recycle();
	        bitmap = null;
	    }
	    
	}
	
    /**
     * Drops the drawable only for chart-model nodes, so the next loadDrawable builds those again;
     * the other kinds keep theirs.
     */
    public void releaseDrawable(){
        if(shapeNode instanceof ChartModel){
            this.drawable = null;
        }
    }
	
	/**
	 * Converts an anchor index plus an EMU offset to a pixel coordinate. The start comes from the
	 * row item one past the index, and is 0 for an index of 0 or below or when no item exists.
	 */
	private float computeColumnPos(AdapterState ss, int colId, float colOffsetEMU )throws DocException
    {
        
	    float colStart = 0;
        RowItem row = null;
        if(colId > 0){
            row = ss.getRowItem(colId +1);
            if(null != row){
                colStart = row.getTop();
                
                // When that item still needs layout, this drawing is registered with the state
                // under the same index.
                if(row.needsLayout()){
                    ss.addDrawing(colId+1, this);
                }
            }
        }
        
        // The offset is rounded to whole pixels, e.g. 19050 EMU gives round(2.0) = 2, so an item
        // starting at 100 gives 102.
        float colPos = colStart + Math.round( colOffsetEMU/9525.0f ); 
        
        // A position falling inside a hidden item's span, edges included, snaps back to that
        // item's start, so the drawing collapses with it instead of pointing into hidden space.
        if (null != row && row.isHidden() && Float.compare( colPos,  row.getTop()) >=0 
        		&& Float.compare( colPos,  row.getTop() + row.getHeight()) <=0){
        	
        	return row.getTop();
        }else{ 
        	return colPos;
        }
    }
	
	/**
	 * Axis-aligned overlap test in which touching edges count. With bounds 10..20 on both axes, a
	 * box starting at 20 still intersects, and one starting at 21 does not.
	 */
	public boolean intersects(float top, float left, float bottom, float right){
	    
	    return  !((leftPos > right ) || (rightPos < left)
	    		|| (topPos  > bottom) || (bottomPos < top)); 
	}
	
	/**
	 * Called from onSheet, so a layout happens each time the sheet callback fires; any other
	 * anchor type leaves the bounds as they were.
	 */
	public void layoutAnchor(AdapterState ss)throws DocException{
		 if( anchorType == AnchorType.TWO_CELL_ANCHOR ){
			
			layoutTwoCellAnchor(ss);
		} else if ( anchorType == AnchorType.ONE_CELL_ANCHOR ){
			
			layoutOneCellAnchor(ss);
		}else if (anchorType == AnchorType.ABSOLUTE){
			// absolute anchors are not laid out
		}
	
	}
	
	/**
	 * Only the start cell is anchored; the far edges come from the stored EMU extents divided by
	 * 9525, without rounding.
	 */
	public void layoutOneCellAnchor(AdapterState ss)throws DocException{
	    
	    this.leftPos = computeColumnPos(ss, this.fromCol, this.colOffset);
        
	    this.topPos = computeRowPos(ss, this.fromRow, this.rowOffset);
	    
	    this.bottomPos = this.topPos + this.widthEmu / 9525.0f;
        this.rightPos = this.leftPos + this.heightEmu / 9525.0f;
    }
 
	
	/**
	 * Both corners come from cells, so the size follows the row and column sizes, and each edge
	 * gets its own hidden-span check and deferred registration.
	 */
	public void layoutTwoCellAnchor(AdapterState ss)throws DocException{
		
	    this.leftPos = computeColumnPos(ss, this.fromCol, this.colOffset);
        this.rightPos = computeColumnPos(ss, this.toCol, this.toColOffset);
        this.topPos = computeRowPos(ss, this.fromRow, this.rowOffset);
        this.bottomPos = computeRowPos(ss, this.toRow, this.toRowOffset);
	}
	
    
	private  int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width  = options.outWidth;
		int inSampleSize = 1;

		Log2.info("DrawingPrvd", "calculateInSampleSize, reqWidth:"+ reqWidth + " reqHeight:" + reqHeight 
				+ " pic width:" +  width + " height:" + height);
		
		if (height > reqHeight || width > reqWidth) {
			
			if (width > height) {
				inSampleSize = (int)Math.floor((float)height/(float)reqHeight);
			} else {
				inSampleSize = (int)Math.floor((float)width /(float)reqWidth);
			}
			
			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into memory, so this is an
			// additional safeguard against out of memory errors.
			final float totalPixels = width * height;

			// Anything more than 2x the requested pixels we'll sample down
			// further
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;

			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap
				   && inSampleSize <= 100) {
			     inSampleSize++;
			}
		}
		
		if (height >= 700 || width >= 700 ){
			return inSampleSize;
		}
		
		if (inSampleSize < 3){
			return 1;
		}
		
		return inSampleSize;
	}
    /**
     * Each call rebuilds the transform: render scale first, then a translation by the drawing's
     * position less the render offsets, times the zoom.
     */
    public void draw(PageCanvas canvas, RenderContext renderContext){
        
        Log2.info(TAG, "draw begin ...");
        // Nothing is drawn when loadDrawable has not produced a drawable.
        if (drawable == null ){
            Log2.info(TAG, "invalid drawing !");
            return;
        }
        
        Log2.info(TAG, "draw convert finished ...");
        Matrix m = new Matrix();
        m.preScale(renderContext.scale, renderContext.scale);
        
        float top = topPos - renderContext.getOffsetX();
        float left = leftPos - renderContext.getOffsetY();
        m.postTranslate(top*renderContext.getZoom(), left*renderContext.getZoom());
        // save is paired with restore at the end, so the matrix, scale and translate set here do
        // not leak into later drawing on the same canvas.
        canvas.save();
        canvas.setMatrix(m);
        
        // The drawable's own anchor offset, if any, shifts it within the drawing's box; a null
        // result means no shift.
        Pair<Float,Float> offset = drawable.computeAnchor(0f,0f);
        float dltX = 0;
        float dltY = 0;
        if (null != offset){
            dltX = offset.first;
            dltY = offset.second;
        }
        
        RectF bounds = drawable.getBounds();
        // The stretch applies only when the drawable's bounds are non-empty, which avoids dividing
        // by zero, and when they differ from the laid-out size; equal sizes leave the canvas
        // unscaled.
        if (Float.compare(bounds.width(), 0.0f) > 0 && Float.compare(bounds.height(), 0) > 0 &&
                (Float.compare(getHeight(), bounds.width()) != 0 || Float.compare(getWidth(), bounds.height())!= 0) ){
        	 
        	canvas.scale(getHeight()/bounds.width(), getWidth()/bounds.height());
        }
        
        canvas.translate(dltX, dltY);
        
        drawable.draw(canvas);
        
        canvas.restore();
    }
	
	/**
	 * Returns null without a drawable; otherwise it renders into a rectangle at the origin whose
	 * sides are half of the two given values.
	 */
	public Bitmap createThumbnail(float offsetX, float offsetY, float scale){
		if (null == drawable){
			return null;
		}
		
		RectF bounds = new RectF(0,0, offsetX/2.0f, offsetY/2.0f);
		return drawable.renderBitmap(bounds);
	}
	
	 
	/**
	 * Builds the drawable from the node and returns whether one exists afterwards. Any exception
	 * is printed and swallowed, so callers see only the boolean.
	 */
	public boolean loadDrawable(){
	    
	    try{
	        ShapeLoader loader = new ShapeLoader(context);
	        // The size is read from the current bounds, so a layout should run first or the loader
	        // gets zero width and height.
	        final float imgH = this.getHeight();
	        final float imgW = getWidth();
	        
	        // Shape sheets hand their own shape context to the loader.
	        if(context.getSheet() instanceof ShapeSheet){
	            loader.setSheetContext(((ShapeSheet)context.getSheet()).getShapeContext());
	        }
	        
	        // Without a node, only an absolute anchor with a non-empty image name can load, by
	        // name; any other case leaves the drawable untouched.
	        if(null == this.shapeNode){
	            Log2.info(TAG, "Drawing node is null");
	            if (this.anchorType == AnchorType.ABSOLUTE && !TextUtils.isEmpty(this.imageName)){
	                 
	            	 this.drawable = loader.load(imgH, imgW, this.imageName, null);
	            }
	            
	        } else if(this.shapeNode instanceof ShapeNode){
	        	
	        	// PictureNode is tested inside the ShapeNode branch, so pictures get the picture
	        	// overload rather than the general shape one.
	        	if(this.shapeNode instanceof PictureNode ){
	        	    setVisible(((PictureNode)shapeNode).isVisible());
	        		this.drawable = loader.load(imgH, imgW, (PictureNode)this.shapeNode, null);
	        	} else {
	        	    setVisible(((ShapeNode)shapeNode).isVisible());
	        		this.drawable = loader.load( (ShapeNode) this.shapeNode, imgH, imgW, null);
	        	}
	        } else if (this.shapeNode instanceof GroupNode){
	            setVisible(((GroupNode)shapeNode).isVisible());
	            this.drawable = loader.load( (GroupNode) this.shapeNode, imgH, imgW, null);
	        } else if (this.shapeNode instanceof ChartFrameNode){
	            setVisible(((ChartFrameNode)shapeNode).isVisible());
	            this.drawable = loader.load( (ChartFrameNode) shapeNode, null );
	        } else if (this.shapeNode instanceof ChartModel){
	            // Chart models carry no visibility flag here, so visible keeps whatever value it
	            // had.
	            this.drawable = loader.load(null, (ChartModel)shapeNode, imgH, imgW, null);
	        	
	        }
	    } catch (Exception ex){
	        ex.printStackTrace();
	    }

	    return (drawable != null);
	}

	/**
	 * Same conversion as computeColumnPos, with the start read from the column info one past the
	 * index. It has neither the hidden-span snap nor the deferred registration.
	 */
	private float computeRowPos(AdapterState ss,int rowId,
			float rowOffset2) {
	    
	    float rowStart = 0;
	    if (rowId > 0){
	        
	        ColumnLayout.ColumnInfo col = ss.getColumnInfo(rowId +1);
	        if(null != col){
	            rowStart = col.left;
	        }
	    }
	    
        // Rounded to whole pixels; for example 28575 EMU adds 3 pixels to the start.
        float rowPos = rowStart + Math.round( rowOffset2/9525.0f );
        return rowPos;
	}


	private boolean hasEnoughMemory(int optW, int optH){
		
		Runtime rt = Runtime.getRuntime();
		long optMem = optW * optH * 4;
		if(optMem < 0){
			return false;
		}
		
		long usedMem = rt.totalMemory() - rt.freeMemory();
		long freeMem = rt.maxMemory() - usedMem;
		
		Log2.info(TAG, "width:" + optW + " height:" + optH +  " total free:" + freeMem/(1024*1024) + 
				"M require:" + optMem /(1024*1024));

		if (optMem > (freeMem/3*2)){
			
			return false;
		}
		return true;
	}


	/**
	 * Layout errors are printed, not thrown, because the callback signature allows no checked
	 * exception; the bounds then keep the values they had before the failing step.
	 */
	@Override
	public void onSheet(AdapterState ss) {
		try {
		    layoutAnchor(ss);
		} catch (DocException e) {
			e.printStackTrace();
		}
	}

    public void onLayoutChanged(AdapterState ss)throws DocException{
        //empty implementation.
    }
	
}
