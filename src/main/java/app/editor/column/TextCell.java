/*
 * Forwards TouchHandler calls to a CellDelegate and holds a ShapeRecordElement. When the delegate
 * splits successfully, splitCell returns that element instead of the delegate's node, and
 * findShapeNode simply reuses splitCell. A SpanState in accessNode is touched after addCommit,
 * after a successful split, and after applyRangeOrSkip or deleteText report a change. applyRange
 * passes on only edits whose style bundle has "edit_action_type" equal to "edit_set_style".
 * getWidth is always 0 and insertText ignores its input.
 */
package app.editor.column;

import app.doc.shape.Layer;
import app.doc.shape.ShapeRecordElement;
import app.drawing.shape.Shape2;
import app.docx.elements.ElementTree;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

public class TextCell extends TouchHandler {
	/**
	 * May be null; every forwarding method checks it before use.
	 */
	private CellDelegate delegate = null;
	/**
	 * Returned by splitCell and findShapeNode in place of the delegate's split result.
	 */
	private ShapeRecordElement element = null;
	
	public TextCell(CellDelegate handler, ShapeRecordElement element){
		delegate = handler;
		this.element = element;
	}
	
	@Override
	public float getWidth(){
		return 0;
	}
	
	@Override
	public boolean handleTouch(LayoutNode node, float x, float y, Layer type, boolean focus, int index){
		if (this.delegate != null){
			return delegate.handleTouch(node, x, y, type, focus, index);
		}
		
		return false;
	}
	
	@Override
	public app.doc.shape.LayoutNode splitCell(ActionQueue action, LayoutNode node){
		if (delegate != null){
			app.doc.shape.LayoutNode div = delegate.splitCell(action, node);
			// A null result from the delegate means nothing was split, so the state is left
			// untouched and the method returns null.
			if (div != null){
				if (this.accessNode == null)
					this.accessNode = new SpanState();
				this.accessNode.touch();
				
				return element;
			}
		}
		
		return null;
	}
	
	@Override
	public app.doc.shape.LayoutNode findShapeNode(ActionQueue action, LayoutNode node){
		// Calls splitCell, so it also touches the state and returns the element on success.
		return splitCell(action, node);
	}
	
	// Inserting is not handled by this cell
	@Override
	public void insertText(ActionQueue action, LayoutNode node, Shape2 text){
		
	}
	
	@Override
	public int getCellCount(LayoutNode node){
		if (delegate != null)
			return delegate.getCellCount(node);
		
		return 0;
	}
	
	@Override
	public boolean canSplit(LayoutNode node){
		if (delegate != null){
			return delegate.canSplit(node);
		}
		
		return false;
	}
	
	@Override
	public boolean isEditable(LayoutNode node){
		if (delegate != null){
			return delegate.isEditable(node);
		}
		return false;
	}
	
	@Override
	public void collectRects(LayoutNode begin, LayoutNode end, ArrayList<RectF> bounds, int index, PointF offset){
		if (delegate != null){
			// The offset argument is not used; the delegate always receives null in that slot.
			delegate.collectRects(begin, end, bounds, index, null);
		}
	}
	
	@Override
	public String getText(LayoutNode begin, LayoutNode end, int index){
		if (delegate != null){
			return delegate.getText(begin, end, index);
		}
		
		return "";
	}
	
	@Override
	public void appendRects(LayoutNode begin, LayoutNode end, ArrayList<RectF> bounds, int index, PointF offset, StringBuilder sb){
		if (delegate != null){
			// The offset is dropped here as well, and the StringBuilder goes into the slot that
			// collectRects fills with null.
			delegate.collectRects(begin, end, bounds, index, sb);
		}
	}
	
	@Override
	public Boolean getFlag(LayoutNode node, Layer type){
		if (delegate != null)
			return delegate.getFlag(node, type);
		return null;
	}
	
	@Override
	public int getCount(LayoutNode node){
		if (delegate != null)
			return delegate.getCount(node);
		
		return super.getCount(node);
	}
	
	@Override
	public void addCommit(ActionQueue action, String script, TextStyle style, LayoutNode node, boolean atEndOfLine){
		if (delegate != null){
			delegate.addCommit(action, script, style, node, atEndOfLine);
		}
		
		// The state is touched even when there is no delegate, unlike the other editing methods in
		// this class.
		if (this.accessNode == null)
			this.accessNode = new SpanState();
		this.accessNode.touch();
	}
	
	
	@Override
	public boolean applyRangeOrSkip(ActionQueue action, LayoutNode begin, LayoutNode end, LayoutNode node, TextStyle style){
		if (delegate != null){
			// Returns the delegate's real result, so callers that need to know whether a style was
			// applied use this method rather than applyRange.
			boolean applied = delegate.applyRange(action, begin, end, node, style);
			if (applied){
				if (this.accessNode == null)
					this.accessNode = new SpanState();
				this.accessNode.touch();
			}
			return applied;
		}
		
		return false;
	}
	
	@Override
	public boolean deleteText(ActionQueue action, LayoutNode node){
		if (delegate != null){
			boolean applied = delegate.deleteText(action, node);
			if (applied){
				if (this.accessNode == null)
					this.accessNode = new SpanState();
				this.accessNode.touch();
			}
			
			return applied;
		}
		
		return false;
	}
	
	@Override
	public int getIndexAt(int index, LayoutNode node){
		if (delegate != null)
			return delegate.getIndexAt(index, node);
		return 0;
	}
	
	@Override
	public void applyElement(ElementTree f, int index, String text, boolean pending){
		if (delegate != null)
			delegate.applyElement(f, index, text, pending);
	}
	
	@Override
	public void removeCell(LayoutNode node){
		// A null node is not passed to the delegate.
		if (delegate != null && node != null){
			delegate.removeCell(node);
		}
	}
	
	@Override
	public boolean setFlag(LayoutNode node, boolean checked){
		if (delegate != null){
			return delegate.setFlag(node, checked);
		}
		return false;
	}
	
	@Override
	public boolean tryMerge(ActionQueue action, TouchHandler callback, LayoutNode node){
		if (delegate != null)
		{
			// The callback is ignored; only the action and node reach the delegate.
			return delegate.tryMerge(action, node);
		}
		return false;
	}
	
	// Only "set style" edits are passed on; the result is always reported as false
	@Override
	public boolean applyRange(ActionQueue action, LayoutNode begin, LayoutNode end, LayoutNode node, TextStyle style){
		// Each step of the chain is null-checked, so a missing style or bundle simply skips the
		// edit.
		if (style != null && style.getBundle() != null && "edit_set_style".equals(style.getBundle().getString("edit_action_type"))){
			applyRangeOrSkip(action, begin, end, node, style);
		}
		
		return false;
	}
	
	@Override
	public boolean checkEdit(LayoutNode begin, LayoutNode end, TextStyle style){
		if (delegate != null)
			return delegate.checkEdit(begin, end, style);
		
		return super.checkEdit(begin, end, style);
	}

}
