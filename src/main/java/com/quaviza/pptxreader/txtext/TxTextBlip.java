package com.quaviza.pptxreader.txtext;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class TxTextBlip {
	public String path = null;
	public Bitmap bitmap = null; // 図形のビットマップ
	
	public void releaseBitmap() {
		bitmap = null;
	}
	
	// ビットマップを読み込む
	public void loadBitmap() {

		try { // ファイルからビットマップを読み込む
			// If decoding throws or runs out of memory, the bitmap keeps its previous value.
			bitmap = BitmapFactory.decodeFile(path.replace("file://", ""));
		} catch (Exception ex) {

		} catch (OutOfMemoryError ex) {
			String error = "TxTextBlip layout OutOfMemoryError:"+ex.toString();
		}

	}


}
