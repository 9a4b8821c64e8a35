/*
 * Stores extra height per row number and applies it to a row context, growing that row and pushing
 * rows below it down.
 */
package a.f.sheet;

import android.graphics.RectF;

import java.util.HashMap;
import java.util.Map;

public class RowOffsets {
	HashMap<Integer, Float> rowOffsets = new HashMap<Integer, Float>();
	void putOffset(int row, float offset) {
		rowOffsets.put(row, offset);
	}
	
	void applyOffsets(CellContext ctx){
		// For offsets {3: 10, 5: 4}, row 5 gains 10 on its top and 14 on both bottoms.
		for(Map.Entry<Integer, Float> os : rowOffsets.entrySet()){
			if(ctx.rowId == os.getKey()){
				ctx.contentBottom += os.getValue();
				ctx.bottom += os.getValue();
			}else if (ctx.rowId > os.getKey()) {
				ctx.top += os.getValue();
				ctx.contentBottom += os.getValue();
				ctx.bottom += os.getValue();
			}
		}
	}
	
	public RectF getRowRect(CellContext ctx, ColumnLayout.ColumnInfo info){
		RectF rect = null;
		return rect;
	}
}
