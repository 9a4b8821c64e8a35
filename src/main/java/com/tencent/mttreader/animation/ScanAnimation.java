/*
 * Reveals topBitmap over bottomBitmap from the top down along a horizontal line at offset pixels,
 * with a soft shadow just below it. onDraw advances offset by the time since the previous frame
 * unless paused or finished, draws each bitmap on its side of the line, and sets finished once the
 * line passes the bottom. setBitmaps must come before onDraw or moveBy, which read topBitmap's
 * size. reset restarts at the top with a fresh frame clock.
 */
package com.tencent.mttreader.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.animation.AnimationUtils;

import com.tencent.mttreader.ReaderBridge;

public class ScanAnimation
{
  private static final String TAG = "AnimationScan";
  private Bitmap bottomBitmap = null;
  private ReaderBridge host;
  private LinearGradient gradient;
  private Matrix matrix;
  private long lastFrameTime = 0L;
  private boolean paused;
  private Paint paint;
  private Path path;
  private Rect bottomRect;
  private boolean finished;
  private float offset = 0.0F;
  private int speed = 1;
  private Bitmap topBitmap = null;
  private Rect topRect;
  
  public ScanAnimation(ReaderBridge host)
  {
    this.host = host;
    this.topRect = new Rect();
    this.bottomRect = new Rect();
    this.path = new Path();
    this.matrix = new Matrix();
    // The shadow gradient runs vertically over 7 dp from the given colour to 0, and CLAMP keeps
    // the end colour beyond that.
    this.gradient = new LinearGradient(0.0F, 0.0F, 0.0F, host.dpToPx(7), 805306368, 0, Shader.TileMode.CLAMP);
    this.paint = new Paint();
    this.paint.setAntiAlias(true);
    this.paint.setShader(this.gradient);
  }
  
  private void log(String tag, String message)
  {
    this.host.notifyLog(tag, message);
  }
  
  public int getSpeed()
  {
    return this.speed;
  }
  
  public boolean isFinished()
  {
    return this.finished;
  }
  
  public void moveBy(int distance)
  {
    if (this.finished) {
      return;
    }
    // A manual move is kept between 0 and the top bitmap's height, and it is ignored after
    // finishing: with height 2000 and offset 1990, moveBy(50) gives 2000.
    this.offset = Math.min(this.topBitmap.getHeight(), Math.max(0.0F, this.offset + distance));
  }
  
  public void onDraw(Canvas canvas)
  {
    // The frame interval is measured before lastFrameTime is updated. The clock keeps moving while
    // paused, so resume does not jump ahead.
    long l = AnimationUtils.currentAnimationTimeMillis() - this.lastFrameTime;
    this.lastFrameTime = AnimationUtils.currentAnimationTimeMillis();
    if (!this.paused && !this.finished) {
      // The rate grows with speed twice, once as a factor and once through dpToPx: if dpToPx(1) is
      // 3 px, a 16 ms frame moves 0.48 px at speed 1.
      this.offset += (float)l / 100.0F * this.speed * this.host.dpToPx(this.speed);
    }
    if (this.offset > this.topBitmap.getHeight())
    {
      this.offset = this.topBitmap.getHeight();
      this.finished = true;
    }
    // Source and destination rects are equal, so both bitmaps are drawn unscaled in place, sized
    // from topBitmap.
    this.topRect.set(0, 0, this.topBitmap.getWidth(), (int)this.offset);
    this.bottomRect.set(0, (int)this.offset, this.topBitmap.getWidth(), this.topBitmap.getHeight());
    canvas.drawBitmap(this.topBitmap, this.topRect, this.topRect, null);
    canvas.drawBitmap(this.bottomBitmap, this.bottomRect, this.bottomRect, null);
    // shadow strip below the scan line
    this.path.rewind();
    this.path.moveTo(0.0F, this.offset);
    this.path.lineTo(this.topBitmap.getWidth(), this.offset);
    this.path.lineTo(this.topBitmap.getWidth(), this.host.dpToPx(15) + this.offset);
    this.path.lineTo(0.0F, this.host.dpToPx(15) + this.offset);
    this.path.close();
    this.matrix.reset();
    // Translating the gradient with offset makes its fade start at the scan line, at the top of
    // the 15 dp strip.
    this.matrix.postTranslate(0.0F, this.offset);
    this.gradient.setLocalMatrix(this.matrix);
    canvas.drawPath(this.path, this.paint);
  }
  
  public void pause()
  {
    log("AnimationScan", "Animation scan pause");
    this.paused = true;
  }
  
  public void reset()
  {
    this.offset = 0.0F;
    this.finished = false;
    this.lastFrameTime = AnimationUtils.currentAnimationTimeMillis();
  }
  
  public void resume()
  {
    log("AnimationScan", "Animation scan resume");
    this.paused = false;
  }
  
  public void setBitmaps(Bitmap bottomBitmap, Bitmap topBitmap)
  {
    this.bottomBitmap = bottomBitmap;
    this.topBitmap = topBitmap;
  }
  
  public void setSpeed(int speed)
  {
    this.speed = speed;
  }
  
  public void finish()
  {
    this.finished = true;
    // With offset 0 the top rect is empty, so later frames show only bottomBitmap.
    this.offset = 0.0F;
  }
}
