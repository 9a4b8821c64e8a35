/*
 * Base page-turn animation that does no movement itself. It holds the current and next page
 * bitmaps and surfaces given by setParameter, a state that goes from Created to Animating to
 * Stoped, and scroll coordinates used by gesture-driven subclasses. setParameter must run before
 * startAnimation, because missing bitmaps make isStopped true and the animation terminates at
 * once. Each frame then calls draw until getState reports Stoped. The base draw paints the next
 * bitmap, covers it with the current one at the origin, and terminates after that single frame.
 */
package com.tencent.mttreader.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.AnimationUtils;

import com.tencent.mttreader.LoadState;
import com.tencent.mttreader.PageSurface;
import com.tencent.mttreader.ReaderBridge;

public class AnimationBase
{
  private static final String TAG = "AnimationBase";
  /**
   * Starts at 1 and is set to 255 when an animation starts.
   */
  public int alpha = 1;
  protected float mOffset = 0.0F;
  protected Bitmap mCurrentBitmap = null;
  protected PageSurface mCurrentPage = null;
  protected Direction mDirection = Direction.NONE;
  protected boolean mIsAutoAnimation = false;
  public int mLastScrollX = 0;
  protected int mLastScrollY = 0;
  protected Bitmap mNextBitmap = null;
  protected PageSurface mNextPage = null;
  protected int mScrollX = 0;
  protected int mScrollY = 0;
  public ReaderBridge mReaderBridge = null;
  public LoadState mReaderContext = null;
  protected ScrollState mScrollState = ScrollState.NoScrolling;
  private AnimationState mState;
  protected final float mStep = 15.0F;
  protected long mStartTime = 0L;
  /**
   * Equals the 2000 ms divisor written directly in updateOffset.
   */
  protected final float mSysTime = 2000.0F;
  protected int mTargetPageIndex = -1;
  /**
   * While true, scrollTo moves only the current scroll point and leaves the last one fixed;
   * startScrolling clears it.
   */
  protected boolean mFixedStart = false;
  public int nWidth = 0;
  protected Paint paint = null;
  /**
   * Starts at 0, so updateOffset yields an offset of 0 until a subclass sets it.
   */
  protected int scale = 0;

  public AnimationBase(LoadState readerContext)
  {
    this.mState = AnimationState.Created;
    this.mReaderContext = readerContext;
    this.mReaderBridge = readerContext.bridge;
    this.paint = new Paint();
    this.paint.setColor(Color.rgb(127, 127, 127));
  }

  public Direction getDirection()
  {
    return this.mDirection;
  }

  public ScrollState getScrollState()
  {
    return this.mScrollState;
  }

  public int getLastScrollX()
  {
    return this.mLastScrollX;
  }

  public int getLastScrollY()
  {
    return this.mLastScrollY;
  }

  public AnimationState getState()
  {
    return this.mState;
  }

  public AnimationType getType()
  {
    return AnimationType.NONE;
  }

  /**
   * A missing bitmap counts as stopped, so draw paints nothing.
   */
  protected boolean isStopped()
  {
    return (this.mNextBitmap == null) || (this.mCurrentBitmap == null) || (this.mState == AnimationState.Stoped);
  }

  protected void log(String tag, String message)
  {
    this.mReaderBridge.notifyLog(tag, message);
  }

  public void startScrolling(int x, int y)
  {
    log("AnimationBase", "startScrolling x:" + x + ", y:" + y);
    this.mLastScrollX = x;
    this.mScrollX = x;
    this.mLastScrollY = y;
    this.mScrollY = y;
    this.mFixedStart = false;
  }

  public void scrollTo(int x, int y)
  {
    log("AnimationBase", "ScrollTo x:" + x + ", y:" + y);
    this.mScrollX = x;
    this.mScrollY = y;
    if (!this.mFixedStart)
    {
      this.mLastScrollX = x;
      this.mLastScrollY = y;
    }
  }

  public void setState(AnimationState state)
  {
    log("AnimationBase", "setState s:" + state);
    this.mState = state;
  }

  /**
   * nWidth is taken from the next bitmap only for auto animations that have one. Otherwise it
   * keeps its old value, which is 0 after terminate.
   */
  public void setParameter(PageSurface currentPage, PageSurface nextPage, Direction direction, boolean auto)
  {
    log("AnimationBase", "setParameter auto:" + auto + ", dir:" + direction);
    this.mCurrentBitmap = currentPage.getBitmap();
    this.mNextBitmap = nextPage.getBitmap();
    this.mCurrentPage = currentPage;
    this.mNextPage = nextPage;
    this.mDirection = direction;
    this.mIsAutoAnimation = auto;
    if (this.mIsAutoAnimation)
    {
      Bitmap bitmap = this.mNextBitmap;
      if (bitmap != null)
        this.nWidth = bitmap.getWidth();
    }
  }

  // offset grows with the time elapsed since the animation started
  protected void updateOffset()
  {
    // Example: with nWidth 720 and scale 1, 500 ms elapsed gives progress 0.25 and an offset of
    // 180.
    float progress = (AnimationUtils.currentAnimationTimeMillis() - this.mStartTime) / 2000.0F;
    this.mOffset = this.nWidth * progress * this.scale;
  }

  public void setTargetPageIndex(int pageIndex)
  {
    this.mTargetPageIndex = pageIndex;
  }

  /**
   * Only the start time is reset; x, y and velocity are ignored here.
   */
  public void resetStartTime(int x, int y, int velocity)
  {
    this.mStartTime = AnimationUtils.currentAnimationTimeMillis();
  }

  public void startAnimation()
  {
    log("AnimationBase", "startAnimation");
    this.mStartTime = AnimationUtils.currentAnimationTimeMillis();
    this.mState = AnimationState.Animating;
    this.alpha = 255;
    this.mScrollState = ScrollState.AnimatedScrollingForward;
    if (isStopped())
      terminate();
  }

  public void draw(Canvas canvas)
  {
    if (isStopped())
      return;
    canvas.drawBitmap(this.mNextBitmap, 0.0F, 0.0F, null);
    canvas.drawBitmap(this.mCurrentBitmap, 0.0F, 0.0F, null);
    terminate();
  }

  public void enableAutoAnimation()
  {
    this.mIsAutoAnimation = true;
  }

  /**
   * Bitmaps and pages stay referenced; only the offset, state and width are reset.
   */
  public void terminate()
  {
    log("AnimationBase", "terminate");
    this.mOffset = 0.0F;
    this.mState = AnimationState.Stoped;
    this.nWidth = 0;
  }

  public void updateScroll(int x, int y)
  {
    // Shifts the last scroll X so that its gap to the new x equals the old gap between mScrollX
    // and mLastScrollX. For example, with mScrollX 300, mLastScrollX 100 and x 250, the result is
    // 50. It also ends auto mode.
    this.mLastScrollX = (x - (this.mScrollX - this.mLastScrollX));
    this.mIsAutoAnimation = false;
  }

  public static enum AnimationState
  {
    Created,
    Inited,
    Animating,
    Stoped
  }

  public static enum AnimationType
  {
    NONE,
    SLIDE,
    GESTURE,
    MOVEGESTURE,
    ALPHA,
    SCAN
  }

  public static enum Direction
  {
    NONE,
    LTOR,
    RTOL
  }

  public static enum ScrollState
  {
    NoScrolling,
    AnimatedScrollingForward,
    AnimatedScrollingBackward
  }
}
