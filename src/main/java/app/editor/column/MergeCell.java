/*
 * Wraps a TouchHandler for one layout host and links this cell to another MergeCell through a
 * MergeState kept in accessNode. Editing, hit-testing and geometry calls go to the handler, and
 * most return a fallback (false, 0, null, "" or true) when there is no handler or the cell is
 * locked. tryMerge records the partner together with the node's column span and row and line
 * indices. isMergedAt and cancelMerge follow the chain of partners, and getMergePartner reads the
 * partner back. Content edits run between host.beginBatch and host.endBatch for the node's row and
 * then touch the state, creating it if it is missing.
 */
package app.editor.column;

import app.doc.shape.AbstractLayoutNode;
import app.doc.shape.Layer;
import app.doc.shape.LoopPage;
import app.drawing.shape.Shape2;
import app.docx.elements.ElementTree;
import app.editor.state.style.StyleState;
import app.editor.view.hit.result.HitResult;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;

public class MergeCell extends InteractionHandler {
	// Range of the merged cell and the cell it was merged into
	public class MergeState extends StyleState {
		/**
		 * Every field starts at -1, meaning nothing has been recorded yet; isMergedAt treats
		 * endPos == -1 as not merged. tryMerge stores the node's start column in beginPos, its end
		 * column in endPos, its rowIndex in beginIndex and its lineIndex in endIndex.
		 */
		public int beginPos = -1;
		public int endPos = -1;
		public int beginIndex = -1;
		public int endIndex = -1;
		/**
		 * The next cell in a merge chain; null when this cell is the end of the chain.
		 */
		public MergeCell partner = null;
	}
	
	/**
	 * May be null, in which case the delegating methods below return their fallback values.
	 */
	private TouchHandler handler = null;
	
	public MergeCell(AbstractLayoutNode source, TouchHandler handler){
		this.handler = handler;
		this.host = source;
	}
	
	@Override
	public boolean tryMerge(ActionQueue action, InteractionHandler callback, LayoutNode node){
		// A cell is never merged with itself.
		if (callback == this)
			return false;
		
		if (callback instanceof MergeCell){
			// Every assignment to accessNode in this class stores a MergeState, so the casts here
			// and in getMergePartner, isMergedAt and cancelMerge hold for any state created by
			// this class.
			if (this.accessNode == null){
				MergeState state = new MergeState();
				this.accessNode = state;
				state.partner = (MergeCell)callback;
				state.beginPos = node.getStartColumn();
				state.endPos = node.getEndColumn();
				state.beginIndex = node.rowIndex;
				state.endIndex = node.lineIndex;
			}else{
				MergeState state = (MergeState)this.accessNode;
				if (state.partner != null){
					// Asking again with the existing partner changes nothing and reports false.
					if (state.partner == callback)
						return false;
					
					if(!this.accessNode.isResolved()){
						this.accessNode.touch();
					}
					// Already merged: pass the request on to the partner
					state.partner.tryMerge(action, callback, node);
					return true;
				}else{
					// The state exists but has no partner, for example after cancelMerge cleared
					// it, so the new partner and span are recorded here.
					state.partner = (MergeCell)callback;
					state.beginPos = node.getStartColumn();
					state.endPos = node.getEndColumn();
					state.beginIndex = node.rowIndex;
					state.endIndex = node.lineIndex;
				}
			}
			
			if(!this.accessNode.isResolved()){
				this.accessNode.touch();
			}

			InteractionHandler partner = ((MergeState)this.accessNode).partner;
			TouchHandler touchHandler = partner.getHandler();
			// The merge reports true only when the partner's handler is a MergedHandler and this
			// cell has a handler that takes over its callbacks. Otherwise the partner and span
			// stay recorded, but the call returns false.
			if (touchHandler instanceof MergedHandler){
				TouchHandler current = handler;
				if (current != null){
					current.handleCallbacks(touchHandler.getCallbacks());
					return true;
				}
			}
			
			return false;
		}
		return false;
	}
	
	@Override
	public InteractionHandler getMergePartner(){
		if (accessNode != null)
			return ((MergeState)accessNode).partner;
		return null;
	}
	
	@Override
	public TouchHandler getHandler(){
		return handler;
	}

	@Override
	public boolean isMergedAt(LayoutNode node){
		if (accessNode != null){
			MergeState state = ((MergeState)accessNode);
			MergeCell partner = state.partner;
			if (partner != null){
				return partner.isMergedAt(node);
			}
			
			if (state.endPos == -1)
				return false;
			
			if (node.getEndColumn() == state.endPos && node.getStartColumn() == state.beginPos && node.rowIndex == state.beginIndex && node.lineIndex == state.endIndex){
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public boolean isEditable(LayoutNode type){
		if (handler != null)
			return handler.isEditable(type);
		return false;
	}
	
	@Override
	public void markMerged(){
		// Creates a MergeState if there is none, then calls clear() on it whether it was new or
		// existing.
		if (accessNode == null){
			accessNode = new MergeState();
		}
		accessNode.clear();
	}
	
	@Override
	public boolean canSplit(LayoutNode node){
		if (handler != null){
			return handler.canSplit(node);
		}
		
		return false;
	}
	
	@Override
	public AbstractLayoutNode splitCell(ActionQueue action, LayoutNode node){
		if (handler != null){
			host.beginBatch(node.rowIndex);
			app.doc.shape.LayoutNode dividedTarget = null;
			try {
				dividedTarget = handler.splitCell(action, node);
			}catch(Throwable ex){
				Log.e(MergeCell.class.getName(), "splitPageCell failed ", ex);
			}
			host.endBatch(node.rowIndex); 
			if (dividedTarget != null){
				AbstractLayoutNode div = new LoopPage(dividedTarget);
				div.setOrder(host.getOrder());
				return div;
			}
		}
		
		return null;
	}
	
	@Override
	public boolean isEnabled(){
		// Without a handler the cell counts as enabled, and isTouchable follows this value.
		if (this.handler != null){
			return this.handler.isEnabled();
		}
		
		return true;
	}
	
	@Override
	public boolean isTouchable(){
		return isEnabled();
	}
	
	@Override
	public int getCellCount(LayoutNode node){
		if (this.handler != null){
			return this.handler.getCellCount(node);
		}
		
		return 0;
	}
	
	@Override
	public boolean checkRange(LayoutNode begin, LayoutNode end, TextStyle style){
		// With no handler, or when locked, both checkRange and checkEdit return true rather than
		// false.
		if (handler != null && !isLocked()){
			return handler.checkRange(begin, end, style);
		}
		
		return true;
	}
	
	@Override
	public float getWidth(int index){
		if (handler != null){
			// The width is read inside a host batch for the given index; 0 without a handler.
			host.beginBatch(index);
			float width = handler.getWidth();
			host.endBatch(index);
			return width;
		}
		return 0;
	}
	
	@Override
	public boolean cancelMerge(int index, InteractionHandler anchor){
		// All three of handler, state and anchor must be non-null, otherwise the result is false.
		// A cell that has no partner also returns false.
		if (handler != null && accessNode != null && anchor != null){
			MergeState state = (MergeState)accessNode;
			host.beginBatch(index);
			try {
				if (state.partner != null){
					// Unlinks the anchor and removes the anchor handler's callbacks from this
					// handler, undoing what tryMerge added. Any other anchor is passed down the
					// chain, so each cell on the way opens its own batch for the same index.
					if (state.partner == anchor){
						state.partner = null;
						handler.removeCallbacks(anchor.getHandler().getCallbacks());
						return true;
					}else{
						return state.partner.cancelMerge(index, anchor);
					}
				}
			}catch(Throwable ex){
				Log.e(MergeCell.class.getName(), "cancelMerge failed", ex);
			}finally{
				host.endBatch(index);
			}
		}
		
		return false;
	}

	@Override
	public boolean handleTouch(LayoutNode node, float x, float y, Layer type, boolean focus, int index){
		if (handler != null && !isLocked()){
			// Touches reach the handler only while the host exists and is not detached; findCellAt
			// applies the same rule.
			if (host != null && !host.isDetached())
				return handler.handleTouch(node, x, y, type, focus, index);
		}
		return false;
	}
	
	@Override
	public HitResult findCellAt(PointF relPoint, Layer touchType, int index){
		if (handler != null && !isLocked()){
			if (host != null && !host.isDetached())
				return handler.findCellAt(relPoint, touchType, index);
		}
		return null;
	}
	
	@Override
	public void collectRects(LayoutNode begin, LayoutNode end, ArrayList<RectF> bounds, int index){
		if (handler != null && !isLocked()){
			handler.collectRects(begin, end, bounds, index, null);
		}
	}
	
	@Override
	public String getText(LayoutNode begin, LayoutNode end, int index){
		if (handler != null && !isLocked()){
			return handler.getText(begin, end, index);
		}
		
		return "";
	}
	
	@Override
	public void appendRects(LayoutNode begin, LayoutNode end, ArrayList<RectF> bounds, int index, StringBuilder sb){
		if (handler != null && !isLocked()){
			handler.appendRects(begin, end, bounds, index, null, sb);
		}
	}
	
	@Override
	public Boolean getFlag(LayoutNode node, Layer type){
		if (handler != null && !isLocked()){
			return handler.getFlag(node, type);
		}
		
		return null;
	}
	
	@Override
	public void addCommit(ActionQueue action, String script, TextStyle style, LayoutNode node, boolean atEndOfLine){
		// The batch opens before the handler and lock check, so it runs even when nothing is
		// forwarded. The state is touched only after the handler returns normally; an exception
		// skips the touch and is logged.
		host.beginBatch(node.rowIndex);
		try {
			if (handler != null && !isLocked()){
				handler.addCommit(action, script, style, node, atEndOfLine);
				if (this.accessNode == null){
					this.accessNode = new MergeState();
				}
				this.accessNode.touch();
			}
		}catch(Throwable ex){
			Log.e(MergeCell.class.getName(), "addCommit failed " , ex);
		}
		host.endBatch(node.rowIndex);
	}
	
	@Override
	public void replaceText(ActionQueue action, Shape2 text, LayoutNode node){
		host.beginBatch(node.rowIndex);
		
		if (handler != null && !isLocked()){
			handler.replaceText(action, text, node);
			if (this.accessNode == null){
				this.accessNode = new MergeState();
			}
			this.accessNode.touch();
		}
		host.endBatch(node.rowIndex);
	}
	
	@Override
	public void insertText(ActionQueue action, LayoutNode node, Shape2 text){
		host.beginBatch(node.rowIndex);
		
		if (handler != null && !isLocked()){
			handler.insertText(action, node, text);
			if (this.accessNode == null){
				this.accessNode = new MergeState();
			}
			this.accessNode.touch();
		}
		
		host.endBatch(node.rowIndex);
	}
	
	@Override
	public void applyStyle(Shape2 text, LayoutNode node){
		host.beginBatch(node.rowIndex);
		
		if (handler != null && !isLocked()){
			handler.applyStyle(text, node);
		}
		host.endBatch(node.rowIndex);
	}
	
	@Override
	public boolean deleteText(ActionQueue action, LayoutNode node){
		if (handler != null && !isLocked()){
			host.beginBatch(node.rowIndex);
			
			// changed starts as true, so if the handler throws, the exception is logged and the
			// method still returns true without touching the state.
			boolean changed = true;
			try{
				changed = handler.deleteText(action, node);
				if (changed){
					if (this.accessNode == null){
						this.accessNode = new MergeState();
					}
					this.accessNode.touch();
				}
			}catch(Throwable ex){
				Log.e(MergeCell.class.getName(), "deleteText failed ", ex);
			}
			
			host.endBatch(node.rowIndex);
			return changed;
		}
		
		return false;
	}
	
	
	@Override
	public void applyElement(ElementTree f, int index){
		if (handler != null){
			// The handler is called only when a state exists and reports isPending; it receives an
			// empty string and the state's isResolved() value.
			if (accessNode != null && accessNode.isPending()){
				handler.applyElement(f, index, "", (accessNode.isResolved()));
			}
		}
	}
	
	@Override
	public int getIndexAt(int index, LayoutNode node){
		
		if (handler != null)
			return handler.getIndexAt(index, node);
		return 0;
	}
	
	@Override
	public void onClear(){
		if (handler != null ){
			// clearAll runs only for a pending state, but notifyChanged(1) runs in every case.
			if(this.accessNode != null && this.accessNode.isPending()){
				handler.clearAll();
			}
			
		}
		
		this.notifyChanged(1);
	}
	
	@Override
	public void setVisible(boolean visible){
		if (handler != null)
			handler.setVisible(visible);
	}
	
	@Override
	public int getCount(LayoutNode node){
		if (handler != null)
			return handler.getCount(node);
		return super.getCount(node);
	}
	
	@Override
	public boolean setFlag(LayoutNode node, boolean checked){
		if (handler != null){
			return handler.setFlag(node, checked);
		}
		
		return false;
	}
	
	@Override
	public boolean checkEdit(LayoutNode begin, LayoutNode end, TextStyle style){
		if (handler != null && !isLocked()){
			return handler.checkEdit(begin, end, style);
		}
		
		return true;
	}
	
	@Override
	public void applyRange(ActionQueue action, LayoutNode begin, LayoutNode end, LayoutNode callback, TextStyle style){
		if (handler != null && !isLocked()){
			// Only the handler call is batched; the state is touched after endBatch.
			host.beginBatch(begin.rowIndex);
			handler.applyRange(action, begin, end, callback, style);
			host.endBatch(begin.rowIndex);
			
			if (this.accessNode == null)
				accessNode = new MergeState();
			accessNode.touch();
		}
	}
}
