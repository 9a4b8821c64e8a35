/*
 * Wraps an HSLFSlideShow so that legacy shapes can reach its document record and its pictures, and
 * can look up shape containers by shape id. getRecordById walks the drawing group container depth
 * first through find. It returns the container that directly holds the matching shape record.
 */
package org.apache.poi.hslf.model;

import java.util.Iterator;
import java.util.List;

import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.ddf.EscherSpRecord;
import org.apache.poi.hslf.record.Document;
import org.apache.poi.hslf.usermodel.HSLFPictureData;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.PictureData;

/** The document a legacy presentation's shapes belong to: its records and its pictures. */
public class SlideShow {
	private final HSLFSlideShow show;

	public SlideShow(HSLFSlideShow show) {
		this.show = show;
	}

	public Document getDocumentRecord() {
		return show.getDocumentRecord();
	}

	public PictureData[] getPictureData() {
		List<HSLFPictureData> list = show.getPictureData();
		// The result has one new PictureData wrapper per stored picture, in list order, so an
		// index here matches the stored list's index.
		PictureData[] pictures = new PictureData[list.size()];
		for (int i = 0; i < pictures.length; i++) {
			pictures[i] = new PictureData(list.get(i));
		}
		return pictures;
	}

	/** The shape container of the drawing group whose shape id is id, or null. */
	public EscherContainerRecord getRecordById(int id) {
		return find(getDocumentRecord().getPPDrawingGroup().getDggContainer(), id);
	}

	private static EscherContainerRecord find(EscherContainerRecord container, int id) {
		if (container == null)
			return null;
		for (Iterator<EscherRecord> it = container.getChildIterator(); it.hasNext(); ) {
			EscherRecord r = it.next();
			// The first match in child order wins, and nested containers are searched before later
			// siblings.
			if (r instanceof EscherSpRecord && ((EscherSpRecord) r).getShapeId() == id)
				return container;
			if (r instanceof EscherContainerRecord) {
				EscherContainerRecord found = find((EscherContainerRecord) r, id);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
