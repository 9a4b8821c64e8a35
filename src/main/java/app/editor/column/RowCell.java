/*
 * Adapts InteractionHandler calls to a CellDelegate for one host node, forwarding each call and
 * returning a fallback (false, 0, null, "" or the superclass result) when there is no delegate.
 * Apart from findCellAt, it neither checks isLocked nor batches on the host. It keeps a plain
 * StyleState in accessNode, which is touched after edits that the delegate performs or reports as
 * applied. tryMerge ignores the callback cell and leaves the decision to the delegate, using only
 * the action and node.
 */
package app.editor.column;

import app.doc.shape.AbstractLayoutNode;
import app.doc.shape.Layer;
import app.drawing.shape.Shape2;
import app.docx.elements.ElementTree;
import app.editor.state.style.StyleState;
import app.editor.view.hit.result.HitResult;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

public class RowCell extends InteractionHandler{
	/**
	 * May be null; every forwarding method checks it first.
	 */
	private CellDelegate handler = null;
	
	public RowCell(AbstractLayoutNode source, CellDelegate handler){
		this.handler = handler;
		this.host = source;
	}

	@Override
	public boolean isEnabled(){
		// Always enabled regardless of delegate, so isTouchable is always true.
		return true;
	}
	@Override
	public boolean isTouchable(){
		return isEnabled();
	}
	@Override
	public boolean checkEdit(LayoutNode begin, LayoutNode end, TextStyle style){
		if (handler != null)
			return handler.checkEdit(begin, end, style);
		return super.checkEdit(begin, end, style);
	}
	@Override
	public boolean setFlag(LayoutNode node, boolean checked){
		if (handler != null){
			return handler.setFlag(node, checked);
		}
		return false;
	}
	
	@Override
	public boolean tryMerge(ActionQueue action, InteractionHandler callback, LayoutNode node){
		if (handler != null){
			// The callback cell is not passed on; the delegate decides from the action and node
			// alone.
			return handler.tryMerge(action, node);
		}
		return false;
	}
	
	@Override
	public void applyRange(ActionQueue action, LayoutNode begin, LayoutNode end, LayoutNode callback, TextStyle style){
		if (handler == null)
			return;
		// Nothing more to apply once the state is resolved
		if (this.accessNode != null && this.accessNode.isResolved())
			return;
		// The state is touched only when the delegate reports that the range was applied.
		if (handler.applyRange(action, begin, end, callback, style)){
			if (this.accessNode == null)
				this.accessNode = new StyleState();
			this.accessNode.touch();
		}
	}
	
	@Override
	public AbstractLayoutNode splitCell(ActionQueue action, LayoutNode node){
		if (handler != null){
			app.doc.shape.LayoutNode div = handler.splitCell(action, node);
			if (div != null){
				if (this.accessNode == null)
					this.accessNode = new StyleState();
				this.accessNode.touch();
				// On a successful split this returns the host itself, not the node that the
				// delegate returned; a null result from the delegate yields null.
				return this.host;
			}
		}
		
		return null;
	}
	
	@Override
	public boolean canSplit(LayoutNode node){
		if (handler != null)
			return handler.canSplit(node);
		return false;
	}
	
	@Override
	public boolean isEditable(LayoutNode node){
		if (handler != null){
			return handler.isEditable(node);
		}
		return false;
	}
	
	public void removeCell(LayoutNode node){
		if (handler != null){
			handler.removeCell(node);
		}
	}
	@Override
	public void collectRects(LayoutNode begin, LayoutNode end, ArrayList<RectF> bounds, int index){
		if (handler != null){
			handler.collectRects(begin, end, bounds, index, null);
		}
	}
	
	@Override
	public HitResult findCellAt(PointF relPoint, Layer touchType, int index){
		// The only method here that checks isLocked or whether the host is detached.
		if (handler != null && !isLocked()){
			if (this.host != null && !this.host.isDetached()){
				return handler.findCellAt(relPoint, touchType, index);
			}
		}
		
		return null;
	}

	@Override
	public void appendRects(LayoutNode begin, LayoutNode end, ArrayList<RectF> bounds, int index, StringBuilder sb){
		if (handler != null){
			// The delegate's collectRects receives the StringBuilder here, while collectRects
			// above passes null in that slot.
			handler.collectRects(begin, end, bounds, index, sb);
		}
	}
	
	@Override
	public Boolean getFlag(LayoutNode node, Layer type){
		if (handler != null){
			return handler.getFlag(node, type);
		}
		return null;
	}
	
	@Override
	public void addCommit(ActionQueue action, String script, TextStyle style, LayoutNode node, boolean atEndOfLine){
		if (handler != null){
			handler.addCommit(action, script, style, node, atEndOfLine);
			if (this.accessNode == null)
				this.accessNode = new StyleState();
			this.accessNode.touch();
		}
	}
	
	@Override
	public int getCellCount(LayoutNode node){
		if (handler != null)
			return handler.getCellCount(node);
		return 0;
	}
	
	@Override
	public void replaceText(ActionQueue action, Shape2 text, LayoutNode node){
		if (handler == null)
			return;
		handler.replaceText(action, text, node);
		// The state is touched after every forwarded replace or insert, because the delegate gives
		// no result to check.
		if (this.accessNode == null)
			this.accessNode = new StyleState();
		this.accessNode.touch();
	}
	
	@Override
	public void insertText(ActionQueue action, LayoutNode node, Shape2 text){
		if (handler == null)
			return;
		
		handler.insertText(action, node, text);
		if (this.accessNode == null)
			this.accessNode = new StyleState();
		this.accessNode.touch();
	}
	
	@Override
	public void applyStyle(Shape2 text, LayoutNode node){
		if (handler == null)
			return;
		handler.applyStyle(text, node);
	}
	
	@Override
	public boolean handleTouch(LayoutNode node, float x, float y, Layer type, boolean focus, int index){
		if (handler != null)
			return handler.handleTouch(node, x, y, type, focus, index);

		return false;
	}
	
	@Override
	public boolean deleteText(ActionQueue action, LayoutNode node){
		if (handler != null)
		{
			// The state is touched only when the delegate reports that text was deleted.
			boolean result = handler.deleteText(action, node);
			if (result)
			{
				if (this.accessNode == null)
					this.accessNode = new StyleState();
				this.accessNode.touch();
			}
			return result;
		}
		return false;
	}
	
	@Override
	public void applyElement(ElementTree f, int index){
		if (handler != null){
			// Same rule as in MergeCell: the delegate is called only for a pending state, with an
			// empty string and the state's isResolved() value.
			if (accessNode != null && accessNode.isPending()){
				handler.applyElement(f, index, "", (accessNode.isResolved()));
			}
		}
	}
	
	@Override
	public int getCount(LayoutNode node){
		if (handler != null)
			return handler.getCount(node);
		return super.getCount(node);
	}
	
	@Override
	public void onClear(){
		// clearAll needs both a delegate and a pending state, but notifyChanged(1) always runs.
		if (handler != null && accessNode != null && accessNode.isPending())
			handler.clearAll();
		
		this.notifyChanged(1);
	}
	
	@Override
	public String getText(LayoutNode begin, LayoutNode end, int index){
		if (handler != null){
			return handler.getText(begin, end, index);
		}
		
		return "";
	}
	
	@Override
	public int getIndexAt(int index, LayoutNode node){
		if (handler != null)
			return handler.getIndexAt(index, node);
		return 0;
	}
	
}
