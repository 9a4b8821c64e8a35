/*
 * Serves the rows of one sheet from a list of row blocks kept in row order, each covering a
 * contiguous range of row ids. Block start ids are queued with addPendingRow and
 * setLastPendingRow, and appendRowBlock turns the head of that queue into a new block, parses it
 * and links it after the last one. Lookups by row id or by y position binary-search the list. On a
 * miss they queue a block parse task, unless a parse is already marked as running, and callers
 * fill in placeholder rows at the default height. maxRow and contentBottom record how far parsing
 * has reached, for estimating positions beyond it. Edited blocks go on a modification stack, and
 * their XML is written out when flushed.
 */
package a.f.sheet;

import android.os.Bundle;

import com.ximpleware.XPathParseException;
import com.ximpleware.TranscodeException;
import com.ximpleware.NavException;
import com.ximpleware.XPathEvalException;
import com.ximpleware.ModifyException;
import app.document.log.Log2;
import a.f.sheet.AdapterState.SheetMode;
import a.f.sheet.RowBlock.BlockState;
import a.f.sheet.TextSearchRecorder.SearchState;
import app.sheet.cell.CellListener;
import app.sheet.cell.RecordCellSink;
import app.sheet.cell.RowQuery;
import app.document.sheet.core.ParseTask;
import app.sheet.core.event.ParseEvent;
import app.sheet.formula.CellStyle2;
import app.document.util.DocError;
import app.document.util.DocException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class SheetRowProvider implements RecordCellSink, RowProvider {

    /**
     * Used only as the log tag.
     */
    private final String tag = "SheetRowPrvd";
    
	/**
	 * Searches assume these blocks stay sorted by row and by y and do not overlap; blocks are only
	 * appended at the end or cleared.
	 */
	private Vector<RowBlock> rowBlocks = new Vector<RowBlock>();
	//the last row id in the stream.
	public int maxRow = 0;
	/**
	 * The highest row that row walks may reach; updateBounds raises it together with maxRow, and
	 * handleModification raises it for edited rows.
	 */
	public int lastModifiedRow = 0;
	//the last row's bottom position
	public float contentBottom = 0;
	
	/**
	 * The opening and closing text of a SpreadsheetML worksheet around its sheetData element.
	 */
	public static String worksheetHeader = 
    "<worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" " +
    "xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\" " +
    "xmlns:mc=\"http://schemas.openxmlformats.org/markup-compatibility/2006\" " +
    "xmlns:x14ac=\"http://schemas.microsoft.com/office/spreadsheetml/2009/9/ac\" " +
    "mc:Ignorable=\"x14ac\"><sheetData>";
    public static String worksheetFooter ="</sheetData></worksheet>";
	
	protected SheetContext context = null;
	
	/**
	 * Set while a block is parsed on this object's own path, so lookups that miss do not queue a
	 * second parse task meanwhile.
	 */
	private AtomicBoolean parsing = new AtomicBoolean(false);
	private AdapterState dataSource = null;
	public boolean dirty = false;
	
    /**
     * Start row ids of blocks not built yet, in order; each id minus one ends the block before it.
     */
    ConcurrentLinkedQueue<Integer>	pendingRowIds = new ConcurrentLinkedQueue<Integer>();
    /**
     * The last row id of the stream, or -1 while unknown; without it the final pending id cannot
     * become a block.
     */
    private volatile int lastPendingRow = -1;
	
	/** The default row height of the provider's sheet (AdapterState.getRowHeight), else the workbook's. */
	float getDefaultRowHeight() {
		// A height of zero or below from the state falls back to the workbook default.
		float height = dataSource != null ? dataSource.getRowHeight() : 0;
		return height > 0 ? height : context.getDefaultRowHeight();
	}

	public SheetRowProvider(SheetContext context, AdapterState source){
		this.context = context;
		dataSource = source;
	}


	
	/**
	 * Binary search over the ordered blocks by row id, checking for cancellation on each step. On
	 * a miss it returns null and, unless a parse is marked as running, queues one block parse
	 * task.
	 */
	private RowBlock findRowBlock(int rowId)throws DocException{
	    int begin = 0;
        int end = rowBlocks.size() -1;
        
        while(begin <= end){
            
            context.checkCancelled();
            
            int mid = begin +  (end -begin)/2;
            RowBlock block = rowBlocks.get(mid);
            
            if(block.coversRowId(rowId)){
                return block;
            } else if (block.isRowAbove(rowId)){
                end = mid -1;
            } else{
                //rowId is after current block, search from next one.
                begin = mid + 1;
            }
        }
        
        if(parsing.get()){
            Log2.info(tag, "Already has block in parsing, won't add block parse task ...");
            
        } else {
            ParseTask task = new ParseTask(dataSource, ParseEvent.BLOCK);
            context.enqueue(task);
        }
	    return null;
	}
	
	private RowBlock findOrLoadRowBlock(int rowId)throws DocException{
	    return findRowBlock(rowId);
	}
	
	
	
	private CellContext createPlaceholderRow(int rowId){
		float height = getDefaultRowHeight();
		
		CellContext row = null;
		
		// Ids of 0 or below get an empty row at the top.
		if(rowId <= 0 ){
		    row = new CellContext(context, rowId, 0, 0, 0, null, false, null, -1);
		    row.setPlaceholder(true);
		    
		} else {
		    
		    float top = 0;
	        // Rows past the parsed content stack below it: with maxRow 10, contentBottom 300 and
	        // height 20, row 13 starts at 300 + 2 × 20 = 340. Rows within it use (id − 1) ×
	        // height, so row 5 starts at 80.
	        if(rowId > maxRow){
	            top = contentBottom + (rowId - maxRow - 1)* height;
	        } else {
	            top =  (rowId  -1) * height;
	        }
	        
	        //FIXME: how to process row if height less than zero ?
	        row = new CellContext(context, rowId, top, top + height, height, null, false, null, -1);
	        row.setPlaceholder(true);
		}
		
		return row;
		
	}
	
	/**
	 * Makes a block from the head of the pending queue. It needs either a second id to end the
	 * range or a known last row; otherwise it returns null and leaves the queue as it is.
	 */
	private RowBlock generateRowBlock(){
	    if(pendingRowIds.isEmpty()){
	        return null;
	    } else if (pendingRowIds.size() == 1 && lastPendingRow == -1){
	        return null;
	    }
	    
	    // With pending ids 1 and 101, this block covers rows 1 to 100 and 101 stays queued. With
	    // only 101 left and a last row of 150, the block covers 101 to 150.
	    int firstId = pendingRowIds.poll();
	    int lastId = -1;
	    
	    if (pendingRowIds.isEmpty()){
	        lastId = lastPendingRow;
	    }else {
	        lastId = pendingRowIds.peek();
	        lastId --;
	    }
	    
	    RowBlock ret = null;
		try {
			RowBlock previous = getLastRowBlock();
			// A new block continues the numbering of the last block and is linked after it; the
			// first block gets index 0 and no predecessor.
			if(previous != null ){
			    ret = new RowBlock(context, previous.blockIndex + 1, this, previous);
			    ret.setOffsets(firstId, lastId);
				previous.linkNext(ret);
			} else {
				ret = new RowBlock(context,0,this , null);
				ret.setOffsets(firstId, lastId);
			}
			
			// Draining the queue means this is the final block of the sheet.
			if(pendingRowIds.isEmpty()){
			    ret.markBottom();
			}
			
			ret.parse();
			ret.addFilter(((SheetAdapter) dataSource).w);
			
			Log2.info(tag, "genRowBlock, rowBlock:" + ret.blockIndex + " rowId:" + ret.firstRowId + ", " + ret.lastRowId);
			
		}catch(DocException doe){
			doe.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Recycles every block lying wholly outside the range from view_top to view_bottom; blocks
	 * that overlap it at all are kept.
	 */
	public void recycleBlocks(float view_top, float view_bottom){
		for(RowBlock block : rowBlocks){
			if (block.bottomY < view_top || block.topY > view_bottom){
			    Log2.info(tag, "recycleBlocks, Block:" + block.blockIndex + " recycled.");
				block.recycle();
			}
		}
	}
	
	public void addPendingRow(int id){
	    pendingRowIds.offer(id);
	}
	
	public void setLastPendingRow(int id){
	    lastPendingRow = id;
	}
	
	/**
	 * Adds the new block and reports its y span to the context. Once no ids are pending, the
	 * provider is marked dirty.
	 */
	public RowBlock appendRowBlock()throws DocException{
	    RowBlock blk = generateRowBlock();
	    if(blk == null){
	        return blk;
	    }
    	this.rowBlocks.add(blk);
    	
    	if(pendingRowIds.isEmpty()){
    	    dirty = true;
    	}
    	
        context.onBlockLoaded(dataSource, blk.topY, blk.bottomY);
    	
		return blk;
	}
	
	public void addRowBlock(RowBlock block){
	    Log2.info(tag, "addRowBlock ...id:"+block.blockIndex);
	    this.rowBlocks.add(block);
	    dirty = true;
	}
	
	public RowBlock getLastRowBlock(){
		if(rowBlocks.isEmpty()){
			return null;
		}
		
		return rowBlocks.get(rowBlocks.size() -1);
	}
	
	public int getRowBlockCount(){
		return this.rowBlocks.size();
	}
	
	

	public boolean hasModifications(){
        return !modificationStack.isEmpty();
    }
    
    /**
     * Estimates the row id at a y position from the default height, the inverse of the placeholder
     * layout. With maxRow 10, contentBottom 300 and height 20, y 345 gives 10 + ceil(45/20) = 13;
     * y 85 within the content gives ceil(4.25) = 5.
     */
    private int rowAtPosition(float yPos){
    	if(yPos > this.contentBottom){
    		return (int)(maxRow + Math.ceil((yPos - this.contentBottom) / getDefaultRowHeight()));
    	} else {
    		return (int)(Math.ceil(yPos / getDefaultRowHeight()));
    	}
    }
    
    public void clearRowBlocks(){
        this.rowBlocks.clear();
    }

    
	/**
	 * Registers the merged regions with each block and returns true only when at least one block
	 * exists.
	 */
	public boolean applyToBlocks(MergeRegions regions){
		boolean applied = false;
		for(RowBlock block : rowBlocks){
			block.registerListener(regions);
			applied = true;
		}
		
		return applied;
	}
	
	private RowBlock findRowBlockAt(float yAxis) throws DocException{
	    RowBlock block = searchRowBlockByPos(yAxis);
        return block;
	}
	
	/**
	 * Same binary search as findRowBlock, but by y position.
	 */
	private RowBlock searchRowBlockByPos(float pos)throws DocException{
	     
      int begin = 0;
      int end = rowBlocks.size() -1;
      RowBlock block = null;
      
      while(begin <= end){
          
          context.checkCancelled();
          
          int mid = begin +  (end -begin)/2;
          block = rowBlocks.get(mid);
          
          if(block.coversY(pos)){
              break;
          } else if (block.isAboveY(pos)){
              end = mid -1;
          } else{
              //pos is after current block, search from next one.
              begin = mid + 1;
          }
          
          // Cleared after each non-matching step, so a search that exhausts the range returns null
          // instead of the last block it probed.
          block = null;
          
      }
      
      if(null == block){
          if(parsing.get()){
              Log2.info(tag, "Already has block in parsing, won't add block parse task ...");
              
          } else {
              ParseTask task = new ParseTask(dataSource, ParseEvent.BLOCK);
              context.enqueue(task);
          }
      }
      
      return block;
    }
	
	/**
	 * Walks from the row at top through the first block only, skipping placeholders. It stops
	 * after lastModifiedRow, at a missing row, or after adding the first row whose top reaches
	 * bottom.
	 */
	public ArrayList<RowItem> getVisibleRows(float top, float bottom) throws DocException{
	
	    if(rowBlocks == null || rowBlocks.isEmpty()){
	        return null;
	    }
	    
	    RowBlock firstBlock = rowBlocks.get(0);
	    int firstRow = firstBlock.getRowByYAxis(top);
	    int rowId = firstRow;
	    
	    ArrayList<RowItem> items = new ArrayList<RowItem> ();
	    
	    while(rowId <= this.lastModifiedRow){
	        CellContext row = firstBlock.getRowByRowId(rowId);
	        if(null == row){
	            break;
	        }
	        
	        rowId ++;
	        if (row.placeholder)
	            continue;
	        items.add(row);
	        
	        if(Float.compare(row.top, bottom) >= 0){
	            break;
	        }
	    }
	    
	    return items;
	}
	
	/**
	 * Both limits are -1, so any block with a top at or below zero in y, in practice every
	 * laid-out block, falls outside and is recycled.
	 */
	public void refreshRows(){
	    recycleBlocks(-1.0f, -1.0f);
	}
	
	public InputStream openSheetStream(){
		if(dataSource instanceof SheetAdapter)
			return ((SheetAdapter) dataSource).openStream();
		return null;
	}
	
	@Override
	public Bundle getRowBundle(int rowId)throws DocException{
		
		RowBlock block = findOrLoadRowBlock(rowId);
	    if(null != block){
	    	return block.getRowBounds(rowId);
	    }
	    return null;
	}
	
	/**
	 * Collects rows from top until a row whose top reaches bottom has been added. Where no block
	 * is loaded it uses placeholders, and it stops early at a row its block cannot find.
	 */
	public ArrayList<RowItem> getRowsByPosition(float top, float bottom, boolean withHidden)throws DocException{
        Log2.debug(tag, "getRowsByPos top:" + top + " bottom:" + bottom);
        RowBlock block = findRowBlockAt(top);
        if (null == block){
            Log2.error(tag, "getRowBlockByPos failed, pos, top:" + top);
            return null;
        }else{
            int pos = block.getRowByYAxis(top);
            ArrayList<RowItem> rows = new ArrayList<RowItem>();
            while (true){
            	
            	 // In HUGE mode the walk can leave the current block, so the block is looked up
            	 // again for each row it does not cover.
            	 if (dataSource.getMode() == SheetMode.HUGE && null != block && !block.coversRowId(pos)) {
                     block = findOrLoadRowBlock(pos);
                 }
                 
                if(null == block){
                    Log2.debug(tag, "getRowBlockByRowId not ready, rowIdx:" + pos);
                    CellContext row = createPlaceholderRow(pos);
                    pos ++;
                    rows.add(row);
                    if(Float.compare(row.top, bottom) < 0){
                        continue;
                    }
                } else {
                
                    CellContext cell = block.getRowById(pos);
                    if (null == cell){
                        Log2.debug(tag, "Error getRowBlockByRowId not found, rowIdx:" + pos + " rowBlock:" + block.blockIndex +
                                    " bottom:" + block.isBottomBlock + " max:" +block.latestRowId);
                        break;
                    } else {
                    	
                    	pos ++;
                    	// When withHidden is true every placeholder is skipped; otherwise only
                    	// placeholders that are not filled are skipped.
                    	if (cell.placeholder && (withHidden || !cell.isFilled())){
                            continue;
                        }
                        rows.add(cell);
                        
                        if(Float.compare(cell.top, bottom) < 0){
                            continue;
                        }
                    }
                }
            	break;
            }
            
            return rows;
        }
	}


	/**
	 * Blocks with edits, most recent on top; a non-empty stack is what hasModifications reports.
	 */
	private ArrayDeque<RowBlock> modificationStack = new ArrayDeque<RowBlock>();
    
    public void pushModification(RowBlock block){
        modificationStack.push(block);
    }
    
    public void clearModifications(){
        modificationStack.clear();
    }
    
    /**
     * Writes the one block directly. It is allowed only in NORMAL mode with exactly one block;
     * otherwise it reports error 90033 and returns false.
     */
    public boolean flushSingleBlock(OutputStream stream, CellListener listener) throws  ModifyException, XPathParseException, 
    		XPathEvalException, NavException, TranscodeException, IOException{
        
    	Log2.info(tag, "SheetRowBlock flushModification ... mRowBlockList:"+ this.rowBlocks.size());
    	if(dataSource.getMode() != SheetMode.NORMAL){
    		context.reportError(DocError.ERROR_CODE_90033, "Unexpected mode:" + dataSource.getMode()  );
    		return false;
    	}
    	
    	if(this.rowBlocks.size() != 1){
    		context.reportError(DocError.ERROR_CODE_90033, "Unexpected block size:" + this.rowBlocks.size()  );
    		return false;
    	}
    	
    	RowBlock block = this.rowBlocks.get(0);
    	block.writeBlock(stream, listener);
    	
    	// The stack is emptied only when the context asks for a flush, so the edits stay pending
    	// otherwise.
    	if(context.shouldFlush()){
    		clearModifications();
    	}
    	
    	return true;
    }
    
    //Use yAxis to locate rows, and then visit rows.
    public boolean visitRowsByPos(float top, float bottom, boolean withHidden, RowVisitor visitor)throws DocException{
        // Like getRowsByPosition, but it hands each row's id, top and height to the visitor. Rows
        // that have no block or were not found are visited at their estimated default position.
        Log2.debug(tag, "visitRowsByPos top:" + top + " bottom:" + bottom);
        
        RowBlock block = findRowBlockAt(top);
        if (null == block){
            Log2.error(tag, "visitRowsByPos failed, pos, top:" + top);
            return false;
        }
            
        int pos = block.getRowByYAxis(top);
        // Stepped back so the pre-increment at the top of the loop starts on the row found at top.
        pos--;
        float realBottom = 0;
        
        float defaultHeight = getDefaultRowHeight();
        
        CellContext row = null;
        do {
        	pos ++;
            if (dataSource.getMode() == SheetMode.HUGE && null != block && !block.coversRowId(pos)) {
	             block = findOrLoadRowBlock(pos);
	        }
	         
	        if(null == block){
	            float yAxis = 0;
	            if(pos > this.maxRow){
	                yAxis = contentBottom + (pos - maxRow -1)* defaultHeight;
	            }else{
	                yAxis = (pos -1) * defaultHeight; 
	                
	            }
	            
	            visitor.visit(pos, yAxis, defaultHeight);
	            realBottom = yAxis + defaultHeight;
	            continue;
	        } 
	            row = block.getRowByRowId(pos);
	            if (null == row){
	            	float yAxis = 0;
	                if(pos > this.maxRow){
	                    yAxis = contentBottom + (pos - maxRow -1)* defaultHeight;
	                }else{
	                    yAxis = (pos -1) * defaultHeight; 
	                    
	                }
	                
	                visitor.visit(pos, yAxis, defaultHeight);
	                realBottom = yAxis + defaultHeight;
	            } else{
	            
		        	// A skipped placeholder leaves realBottom unchanged, and continue goes to the
		        	// loop test, so the walk moves on to the next row.
		        	if (row.placeholder && (withHidden || !row.isFilled() )){
		                continue;
		            }
		        	
		        	visitor.visit(row.rowId, row.getTop(), row.getHeight());
		            
		            //for empty but hidden rows.
		            realBottom = row.getBottom();
	            }
        } while (Float.compare(realBottom, bottom) < 0);
        
        return true;
    }
    
    /**
     * Falls back to the default-height estimate when no block is loaded or the block returns -1.
     */
    public int getRowIndexAt(float yAxis)throws DocException{
        
    	RowBlock block = findRowBlockAt(yAxis);
    	if(null != block){
    		int rowId = block.getRowByYAxis(yAxis);
    		if( -1 != rowId){
    			return rowId;
    		}
    	} 
    	return rowAtPosition(yAxis);
    }
    
    
    @Override
    public CellContext getRow(int rowId) throws DocException{
        
        Log2.info(tag, "get:" + rowId);
        
        // A row whose block is not loaded yet comes back as a placeholder; the miss has already
        // queued a parse.
        RowBlock block = findOrLoadRowBlock(rowId);
        if(null == block){
            return createPlaceholderRow(rowId);
        }
            
        return block.getRowById(rowId);
    }
    
    /**
     * Resumes a search from the index stored in state, treated here as a block index, with -1
     * meaning the start. Each call runs through blocks until one does not hold all rows, or until
     * the last block.
     */
    @Override
	public void searchRows(SearchState state, CellFormatter formater){
        
        int firstRow = state.getLastMatch();
        if (rowBlocks.isEmpty()){
            state.markFinished();
            return;
        }
    
        if ( -1 == firstRow){
            firstRow = 0;
        }
    	
        for(int blockId = firstRow; blockId < rowBlocks.size(); blockId ++){
            RowBlock block = rowBlocks.get(blockId);
            // Blocks not parsed yet are parsed here, with the flag held so lookups do not queue a
            // duplicate parse.
            if (block.state == BlockState.INIT){
                try {
                    parsing.set(true);
                    block.parse();
                } catch (DocException e) {
                    e.printStackTrace();
                } finally{
                parsing.set(false);}
            }
            
            long start = System.currentTimeMillis();
            block.collectMatches(state, formater);
            long cost = System.currentTimeMillis() - start;
            Log2.info(tag, "Search block:" + blockId + " cost:" + cost);
            
            // The search finishes only at the last block, once that block holds all rows and no
            // rows wait to become a block; otherwise it resumes on a later call.
            if(blockId == rowBlocks.size() -1 ){
                if(block.hasAllRows(state)){
                    try {
                        // When another block can still be made, the search returns so a later call
                        // continues into it; it is marked finished only when none remains.
                        if (appendRowBlock() != null) return;
                    } catch (DocException e) {
                        e.printStackTrace();
                    }
                    state.markFinished();
                    Log2.info(tag, "Search block:" + blockId + " completed!");
                }
                return;
            }
            
            if(!block.hasAllRows(state)){
               return;
            }
        }
    }

    @Override
	public boolean handleModification(RowQuery query){
        try{
            // Loops appendRowBlock until the row's block exists or no more blocks can be
            // generated.
            RowBlock block = findRowBlock(query.row);
            // A row in a block not read yet: the blocks up to it are read now, in order.
            parsing.set(true);
            try {
                while (null == block && appendRowBlock() != null) {
                    block = findRowBlock(query.row);
                }
            } finally {
                parsing.set(false);
            }
            if(null != block){
                
                if(query.row > lastModifiedRow){
                    lastModifiedRow = query.row;
                }
                
                // The block may extend itself to hold the requested row; whether the query is
                // complete decides the result.
                query.setResult(block.getRowByIdExtend(query.row));
                return query.isComplete();
            }
            
            Log2.debug(tag, "handleModification failed for search row block failed.");
            context.reportError(DocError.ERROR_CODE_90030, "handleModification search row block failed. total blocks:" + 
            		rowBlocks.size() + " search row:" + query.row + " max row:" + maxRow);
            return false;
        
        } catch(DocException doce){
            doce.printStackTrace();
        }
        
        return false;
    }
    
    /**
     * Pops edited blocks in last-in order and applies the filter to each. With layoutChecked false
     * only the most recent one is handled and the rest stay on the stack.
     */
    public void applyPendingModifications(boolean layoutChecked, FormatApplier filter){
        try{
            while(!modificationStack.isEmpty()){
                RowBlock block = modificationStack.pop();
                
                block.addFilter(filter);
                
                // only the latest modification is applied unless all are requested.
                if(!layoutChecked){
                    return;
                }
            }
        }catch(NoSuchElementException se){
            
        }
    }
    
    /**
     * Writes the XML of each block that has any to the stream, in block order; blocks returning
     * null add nothing.
     */
    public boolean flushModifications(OutputStream stream, CellListener listener)throws  ModifyException, XPathParseException, XPathEvalException, NavException, TranscodeException, IOException{
        
    	Log2.info(tag, "SheetRowBlock flushModification ... mRowBlockList:" + this.rowBlocks.size());
        for(RowBlock block : rowBlocks){
        	
        	 String xmlString = block.toXmlString(listener);
        	 if (null != xmlString){
        		 
        		 Log2.info(tag, "SheetRowBlock flushModification ... modifiedXML:" + xmlString);
        		 // getBytes uses the platform's default charset for the encoding.
        		 stream.write(xmlString.getBytes());
        	 }
        }
        
        if(context.shouldFlush()){
        	modificationStack.clear();
        }
        
        return true;
    }


	/**
	 * Called as rows are parsed. maxRow and lastModifiedRow only grow, and the two change
	 * together, so a later edit past maxRow can move lastModifiedRow ahead until maxRow passes it
	 * again.
	 */
	public void updateBounds(int row, float bottom) {
		
		if(row > this.maxRow){
			maxRow = row;
			lastModifiedRow = maxRow;
		}
		
		if(Float.compare(bottom, contentBottom) > 0){
			contentBottom = bottom;
		}
	}



	/** The sheet's links, which the rows of every block answer from. */
	public void applyHyperlinks(UrlCache links) {
		// Volatile, so a set from one thread is seen by readers on another.
		hyperlinks = links;
	}

	public String getHyperlink(int row, int column) {
		// Read into a local so the null check and the lookup use the same cache.
		UrlCache links = hyperlinks;
		return links != null ? links.getUrl(row, column) : null;
	}

	private volatile UrlCache hyperlinks;

	/** A formula cell read from one of the rows: the sheet gives a shared formula's cell its text (SheetAdapter.share). */
	public void shareFormula(SheetCell cell) throws DocException {
		// Does nothing unless the data source is a SheetAdapter; the same holds for addSheetItem.
		if (dataSource instanceof SheetAdapter) {
			((SheetAdapter) dataSource).share(cell);
		}
	}

	public void addSheetItem(int row, CellStyle2 style) {
		if(dataSource instanceof SheetAdapter){
			((SheetAdapter)dataSource).addStyle(row, style);
		}
	}
	
	/**
	 * Visits each block's rows from its first row onwards, in block order; blocks not made yet are
	 * not visited.
	 */
	public void visitAllRows(RowVisitor visitor)throws DocException{
	    for(RowBlock block : this.rowBlocks){
	        block.forEachRow(0, visitor);
	    }
	}
}
