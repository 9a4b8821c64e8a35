/*
 * Groups the levels of one list by index and keeps the ordered paragraphs that use it, so a
 * paragraph's predecessor can be found for numbering. Every method locks on the table instance,
 * and both collections are created on first write.
 */
package app.text.style;

import android.util.SparseArray;

import java.util.ArrayList;

public class NumberingTable {
	private String tableId;
	private SparseArray<NumberingLevel> levels = null;
	private ArrayList<TextParagraph> paragraphs;

	public NumberingTable(String tableId) {
		this.tableId = tableId;
	}

	public NumberingLevel getLevel(int index) {
		synchronized (this) {
			return levels != null ? levels.get(index) : null;
		}
	}

	public void addParagraph(TextParagraph paragraph) {
		synchronized (this) {
			if (null == paragraphs) {
				paragraphs = new ArrayList<>();
			}
			paragraphs.add(paragraph);
		}
	}

	public void removeParagraph(TextParagraph paragraph) {
		synchronized (this) {
			if (null != paragraphs) {
				int contains = paragraphs.indexOf(paragraph);
				if (contains >= 0) {
					paragraphs.remove(contains);
				}
			}
		}
	}

	public void setLevel(int lvl, NumberingLevel listNumber) {
		synchronized (this) {
			if (levels == null) {
				levels = new SparseArray<NumberingLevel>();
			}
			levels.put(lvl, listNumber);
			//连接
			listNumber.setTable(this);
		}
	}

	public void insertParagraphBefore(TextParagraph paragraph, TextParagraph next) {
		synchronized (this) {
			// Inserting a paragraph before itself is ignored.
			if (next != paragraph) {
				if (null == paragraphs) {
					paragraphs = new ArrayList<TextParagraph>();
				}
				// If next is not in the list, indexOf gives -1 and the paragraph goes to the
				// front.
				int indexOf = Math.max(paragraphs.indexOf(next), 0);
				paragraphs.add(indexOf, paragraph);
			}
		}
	}

	public TextParagraph getPreviousParagraph(TextParagraph paragraph) {
		synchronized (this) {
			if (null != paragraphs) {
				int indexOf = paragraphs.indexOf(paragraph);
				// The first paragraph, or one not in the list, has no predecessor.
				if (indexOf > 0) {
					return paragraphs.get(indexOf - 1);
				}
			}
			return null;
		}
	}
}
