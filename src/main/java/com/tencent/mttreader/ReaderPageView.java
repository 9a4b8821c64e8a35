/*
 * Displays the reader's page and turns touches into reading actions. onTouchEvent sees each event
 * first: it moves a selection anchored in selectFrom, and otherwise passes the event to a
 * GestureDetector. The detector's callbacks start, follow and end a drag turn through
 * reader.beginDrag, dragTo and endDrag, turn pages on flings and side taps, and select a word on a
 * long press. onDraw draws one of three things in order of priority: a running page animation, the
 * auto-turn scan while autoTurn is on, or the laid-out page bitmap with its overlay and notes.
 */
package com.tencent.mttreader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mttreader.animation.AnimationBase;
import com.tencent.mttreader.animation.ScanAnimation;

import java.util.ArrayList;

/**
 * The book reader's View: it shows the page that LoadState laid out and drew, plays the page-turn
 * and auto-scroll animations, and turns touches into page turns, taps and selections.
 */
public class ReaderPageView extends View implements ReaderView {
	private final LoadState reader;
	private final GestureDetector gestures;
	/**
	 * Drawn over the page in insertion order at each note's pageTop, skipping notes that are
	 * hidden or have no bitmap yet.
	 */
	private final ArrayList<PageSurface> notes = new ArrayList<PageSurface>();
	private boolean autoTurn;
	private int autoTurnSpeed;
	private boolean paused;
	/**
	 * Stored by setPageIndex and read only by jumpToPage, which passes it to gotoPage plus one.
	 */
	private int targetPage;
	/**
	 * The fixed end of a selection being dragged, from a handle hit or a long press; null
	 * otherwise, and reset on every up or cancel.
	 */
	private CharPosition selectFrom;
	/**
	 * True from a beginDrag that returned true until endDrag is called, from a fling or from a
	 * plain release.
	 */
	private boolean dragging;

	public ReaderPageView(Context context, LoadState reader) {
		super(context);
		this.reader = reader;
		this.gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				ReaderPageView.this.reader.bridge.notifyTouchDown();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onTap((int) e.getX(), (int) e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				LoadState reader = ReaderPageView.this.reader;
				// A drag starts only if none is running, no selection is anchored, and the motion
				// is more horizontal than vertical. A finger moving left, say from x 300 to 200,
				// passes 1; moving right passes -1. If beginDrag returns false, the scroll goes
				// unhandled.
				if (!dragging && selectFrom == null && e1 != null
						&& Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())) {
					dragging = reader.beginDrag(e2.getX() < e1.getX() ? 1 : -1, (int) e1.getX(), (int) e1.getY());
				}
				if (dragging) {
					reader.dragTo((int) e2.getX(), (int) e2.getY());
					invalidate();
				}
				return dragging;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// A fling that ends a drag passes its x velocity to endDrag. Otherwise the larger
				// axis decides: vy -900 with vx 100 is vertical, v < 0, so turnPage(1).
				if (dragging) {
					dragging = false;
					ReaderPageView.this.reader.endDrag((int) e2.getX(), (int) e2.getY(), (int) vx);
					invalidate();
					return true;
				}
				boolean vertical = Math.abs(vy) > Math.abs(vx);
				float v = vertical ? vy : vx;
				ReaderPageView.this.reader.bridge.notifyPageSwipe();
				ReaderPageView.this.reader.turnPage(v < 0 ? 1 : -1);
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				onHold((int) e.getX(), (int) e.getY());
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reader.setViewSize(w, h);
	}

	@Override
	public void onDraw(Canvas canvas) {
		AnimationBase animation = reader.animation();
		// While the animation runs, this draw schedules the next frame and returns. In the frame
		// where it stops, animationEnded runs and the same frame falls through to the scan or the
		// still page.
		if (animation != null && animation.getState() == AnimationBase.AnimationState.Animating) {
			animation.draw(canvas);
			if (animation.getState() == AnimationBase.AnimationState.Animating) {
				postInvalidateOnAnimation();
				return;
			}
			reader.animationEnded();
		}
		ScanAnimation scan = reader.scan();
		// Scan frames keep being scheduled unless paused; onResume invalidates to start them
		// again.
		if (autoTurn && scan != null && reader.prepareScan()) {
			scan.onDraw(canvas);
			if (scan.isFinished()) {
				reader.autoTurnDone();
			}
			if (!paused) {
				postInvalidateOnAnimation();
			}
			return;
		}
		PageSurface page = reader.shownSurface();
		// Nothing is drawn until the page has both a layout and a bitmap.
		if (page.getLayout() == null || page.getBitmap() == null) {
			return;
		}
		canvas.drawBitmap(page.getBitmap(), 0, 0, null);
		reader.overlay.draw(canvas, page);
		for (PageSurface note : notes) {
			if (note.visible && note.getBitmap() != null) {
				canvas.drawBitmap(note.getBitmap(), 0, note.pageTop, null);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A handle is tested only on a press while a selection exists. The anchor is the opposite
		// end, so the dragged end follows the finger.
		if (event.getAction() == MotionEvent.ACTION_DOWN && reader.selStart.isValid()) {
			// dragging a selection handle moves that end; the other stays
			if (reader.startHandle.hitTest((int) event.getX(), (int) event.getY())) {
				selectFrom = new CharPosition(reader.selEnd);
				return true;
			} else if (reader.endHandle.hitTest((int) event.getX(), (int) event.getY())) {
				selectFrom = new CharPosition(reader.selStart);
				return true;
			}
		}
		// Moves with an anchor skip the gesture detector, so no scroll or drag turn can start
		// mid-selection. This also covers moves after a long press.
		if (selectFrom != null && event.getAction() == MotionEvent.ACTION_MOVE) {
			reader.select(selectFrom, reader.positionAtPoint((int) event.getX(), (int) event.getY()));
			return true;
		}
		boolean handled = gestures.onTouchEvent(event);
		// A fling seen by the detector above has already cleared dragging, so endDrag runs once
		// per drag.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			selectFrom = null;
			if (dragging) {
				// let go without a fling
				dragging = false;
				reader.endDrag((int) event.getX(), (int) event.getY(), 0);
				invalidate();
			}
			reader.bridge.notifyTouchUp();
		}
		return handled;
	}

	/** A tap ends a selection or opens hot-note points; on a page's left or right third it turns the page; else the host hears it. */
	private void onTap(int x, int y) {
		// Checks run in order. With a width of 900, x below 300 goes back and x above 600 goes
		// forward when gestures are allowed; any other tap goes to notifySingleTap.
		if (reader.selStart.isValid()) {
			reader.clearSelection();
		} else if (reader.tapHotNotes(x, y)) {
			return;
		} else if (x < getWidth() / 3 && reader.bridge.isGestureAllowed()) {
			reader.turnPage(-1);
		} else if (x > getWidth() * 2 / 3 && reader.bridge.isGestureAllowed()) {
			reader.turnPage(1);
		} else {
			reader.bridge.notifySingleTap(x, y);
		}
	}

	/** A long press selects the word (the text between two break opportunities) under the finger. */
	private void onHold(int x, int y) {
		CharPosition at = reader.positionAtPoint(x, y);
		if (!reader.canSelect() || !at.isValid()) {
			return;
		}
		ReaderParagraph paragraph = reader.getChapter(at.charOffset).getSegment(at.paragraphIndex);
		byte[] breaks = paragraph.getBreaks();
		CharPosition from = new CharPosition(at);
		CharPosition to = new CharPosition(at);
		// Both ends spread outward while the breaks entry exceeds 1, stopping at index 0 or the
		// paragraph's last character. From charIndex 5, with breaks[4] and breaks[3] above 1 and
		// breaks[2] not, from ends at 3.
		while (from.charIndex > 0 && breaks[from.charIndex - 1] > 1) {
			from.charIndex--;
		}
		while (to.charIndex < paragraph.getLength() - 1 && breaks[to.charIndex] > 1) {
			to.charIndex++;
		}
		// Anchoring at the word's start lets the following moves extend the selection.
		selectFrom = from;
		reader.select(from, to);
	}

	@Override
	public void setAutoTurn(boolean isAutoTurn) {
		autoTurn = isAutoTurn;
		invalidate();
	}

	@Override
	public void setFullScreen(boolean isFullScreen) {
		setSystemUiVisibility(isFullScreen ? View.SYSTEM_UI_FLAG_FULLSCREEN : View.SYSTEM_UI_FLAG_VISIBLE);
	}

	@Override
	public void addNote(PageSurface readerNote) {
		notes.add(readerNote);
		invalidate();
	}

	@Override
	public boolean removeNote(PageSurface readerNote) {
		boolean removed = notes.remove(readerNote);
		invalidate();
		return removed;
	}

	@Override
	public void setAutoTurnPageSpeed(int step) {
		autoTurnSpeed = step;
	}

	@Override
	public void setPageIndex(int pageIndex) {
		targetPage = pageIndex;
	}

	@Override
	public void jumpToPage() {
		reader.gotoPage(targetPage + 1);
	}

	@Override
	public int getBottomChapterId() {
		// The charOffset of the shown page's content range, or -1 with no current page; onHold
		// also uses charOffset to pick the chapter.
		TextPosition at = getCurrPos();
		return at == null ? -1 : at.charOffset;
	}

	@Override
	public int getTopChapterId() {
		return getBottomChapterId();
	}

	@Override
	public TextPosition getCurrPos() {
		ReaderPage page = reader.currentPage();
		return page == null ? null : page.getContentRange();
	}

	@Override
	public boolean hasPrevPage() {
		return reader.hasPreviousPage();
	}

	@Override
	public boolean hasNextPage() {
		return reader.hasNextPage();
	}

	@Override
	public void postEvent(int type, int arg1, int arg2, Object obj) {
		// Queued on the reader's handler, so it runs later on that handler's thread, not in this
		// call.
		reader.handler.obtainMessage(type, arg1, arg2, obj).sendToTarget();
	}

	/** Shows the page on which the position's paragraph begins. */
	@Override
	public void selectPos(TextPosition textPosition) {
		reader.gotoParagraph(textPosition.charOffset, textPosition.paragraphIndex);
	}

	@Override
	public void onRefresh() {
		invalidate();
	}

	@Override
	public void onClick() {
		performClick();
	}

	@Override
	public void nextPage() {
		reader.turnPage(1);
	}

	@Override
	public void prevPage() {
		reader.turnPage(-1);
	}

	@Override
	public void onDestroy() {
		notes.clear();
		selectFrom = null;
	}

	@Override
	public void onResume() {
		paused = false;
		invalidate();
	}

	@Override
	public void onPause() {
		// A paused view stops requesting scan frames.
		paused = true;
	}

	@Override
	public void onStop() {
		paused = true;
	}

	@Override
	public void onStart() {
		onResume();
	}

	/** The rect of a character of the page shown. */
	@Override
	public boolean hitTest(CharPosition position, Rect rect) {
		return reader.charRect(reader.currentPage(), position, rect);
	}
}
