/*
 * Measures, positions and draws the tick labels and tick marks of one chart axis, for both a value
 * axis (when valueAxis is set) and a category axis. measureAxis runs first: it works out how many
 * labels to show, how far apart they are and what each says, decides whether all of them rotate,
 * and sets the measured height. layoutTicks then places each label from the final view width, and
 * drawTicks paints the labels inside the padding. drawOverlay draws the axis line and its marks
 * using the offset that layoutTicks stored.
 */
package com.quaviza.cchart.component;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.StaticLayout;
import android.text.TextUtils;

import app.office.chart.model.AxisScale;
import app.drawing.format.LabelFormatter;
import app.drawing.view.SizeUtils;

public class AxisView extends BaseChartView {

	private TextLabel[] ticks;
	private StaticLayout[] tickLayouts;
	private int paddingLeft = 0;
	private int paddingRight = 0;
	/**
	 * Smallest pixel slot wanted per label; narrower slots make measureAxis raise tickStep.
	 */
	private static int minLabelSpacing = 40;
	private int paddingTop = 10;
	private int paddingBottom = 10;
	private float textSize2 = 16;
	private float tickSpacing = 0;
	/**
	 * How many data points each shown label advances; 1 shows every label.
	 */
	private int tickStep = 1;
	@Override
	protected void layoutTicks(boolean changed, int left, int top, int right,
			int bottom) {
		// position the tick labels
		if (tickCount == 0) {
			return;
		}
		// Pixels per tick label. Each label takes one slot of this width.
		offset = (getWidth()) / (tickCount * 1.0);
		int step = this.tickStep;
		for (int i = 0, tick = 0; i < ticks.length; i++, tick+=step) {
			if (valueAxis != null){
				// Value labels sit on slot boundaries (0, 40, 80...) and category labels at slot
				// centres (20, 60, 100...); both are centred vertically.
				ticks[i].setPosition(new Point((int)(i * offset), getHeight() / 2));
			}else {
				ticks[i].setPosition(new Point((int)((i + 0.5)* offset), getHeight() / 2));
			}
		}
	}

	@Override
	public void measureAxis(int widthSpec, int maxSizeX) {
		int spaceX = SizeUtils.getSize(widthSpec);
		int maxSizeY = SizeUtils.getSize(maxSizeX);
		int numberOfTicks = labelStyle.getLabelCount();
		boolean useIndexLabels = false;
		// With no explicit label count, the axis labels points by their 1-based index.
		if (numberOfTicks == 0) {
			useIndexLabels = true;
			numberOfTicks = labelStyle.getPointCount();
		}
		AxisScale os = valueAxis;
		if(os != null){
			// A value axis shows one label per major unit below and above the origin plus the
			// origin itself, replacing any count found above.
			numberOfTicks = os.getLowerTickCount() + os.getUpperTickCount() + 1;
		}

		// measure the tick labels
		tickCount = 0;
		float innerWidth = spaceX - paddingLeft - paddingRight;
		if (os == null) {
			// Category axis: width 400 over 20 ticks gives 20 px, rounded up to whole pixels.
			tickSpacing = innerWidth / numberOfTicks;
			tickSpacing = (float) Math.ceil(tickSpacing);

		} else {
			float min = os.getMin();
			float max = os.getMax();
			// Value axis: pixels per data unit times the major unit, so width 400 over 0..100 with
			// a unit of 20 gives 80 px.
			double ratio = innerWidth / (max - min);
			tickSpacing = (float) (os.getMajorUnit() * ratio);
		}

		tickStep = style.getTickSkip();

		// Only a skip of 1 is widened automatically: 20 px slots against the 40 px minimum give a
		// step of 2. A spacing of 0 makes the quotient infinite, which the int cast turns into
		// Integer.MAX_VALUE.
		if(tickStep == 1 && tickSpacing <  minLabelSpacing){
			tickStep = (int)(minLabelSpacing / tickSpacing);
		}

		int queryLabelIndex = 0;
		float minLabelNumber = 0;
		// Counts the indexes 0, step, 2*step... below numberOfTicks, so 20 ticks with step 2 give
		// 10 labels; a value axis then replaces this with its full count.
		for (int i = 0; i < numberOfTicks; i += tickStep) {
			++tickCount;
		}
		if (os != null){
			minLabelNumber = os.getMin();
			tickCount = numberOfTicks;
		}
		// This local offset shadows the inherited field and only caps each label's width at one
		// stepped slot.
		float offset = tickSpacing * tickStep;
		ticks = new TextLabel[tickCount];
		boolean crossing = false;
		for (int i = 0; i < ticks.length; i++) {
			if(i == ticks.length - 1){
				// Forces the final category label onto the last point even when the step would
				// pass it.
				queryLabelIndex = numberOfTicks - 1;
			}
			ticks[i] = new TextLabel();
			ticks[i].setMaxWidth(offset);

			ticks[i].setMaxHeight(getNode().getHeight() * 0.25f);
			ticks[i].textColor = style.getTextColor();
			if (!TextUtils.isEmpty(style.getFontSize())) {
				try {
					// The size is read as hundredths: "1200" sets 12. Values of 100 or less keep
					// the default size, and non-numeric text is logged and ignored.
					int textSize24 = Integer.parseInt(style.getFontSize());
					if (textSize24 > 100) {
						ticks[i].setTextSize(textSize24 / 100);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			String label = "";
			if (os != null) {//value axis
				if (i == 0){
					label = formatValue(minLabelNumber, os.numberFormat);
				}else{
					// Value labels run min, min+unit, min+2*unit..., whatever tickStep is.
					label = formatValue(minLabelNumber + os.getMajorUnit() * i, os.numberFormat);
				}
			} else {
				if (useIndexLabels) {
					label = String.valueOf(queryLabelIndex + 1);
				} else {
					//category axis
					label = LabelFormatter.format(labelStyle.getLabel(queryLabelIndex), style.getNumberFormat());
				}
			}

			ticks[i].setText(label);
			// Once any label is truncated, crossing stays true for the rest of the loop.
			if(crossing || ticks[i].isTruncated()){
				crossing = true;
			}
			queryLabelIndex += tickStep;
		}
		// A separate pass is needed because the rotation choice depends on every label, so no
		// label can be prepared until all texts are set.
		for (int i = 0; i < tickCount; i++) {

			if (crossing) {//one truncated label rotates all labels
				ticks[i].setMode(TextLabel.MODE_ROTATED);
			}else{
				ticks[i].setMode(TextLabel.MODE_DEFAULT);
			}
			ticks[i].prepare();

		}
		float maxSizeXtemp = 0;
		for (int i = 0; i < tickCount; i++) {
			if (ticks[i].getLayoutHeight() > maxSizeXtemp) {
				maxSizeXtemp = (int) ticks[i].getLayoutHeight();
			}
		}

		// The height argument is overwritten: the axis is as tall as its tallest prepared label
		// plus the top and bottom padding.
		maxSizeX = (int) (maxSizeXtemp + paddingTop + paddingBottom) ;

		setMeasuredDimension(spaceX, maxSizeX);
	}

	@Override
	protected void drawTicks(Canvas canvas) {
		super.drawTicks(canvas);
		if (this.ticks == null) {
			return;
		}
		canvas.save();
		canvas.translate(this.paddingLeft, this.paddingTop);
		for (TextLabel label : ticks) {
			label.draw(canvas);
		}
		canvas.restore();
	}

	@Override
	public void drawOverlay(Canvas gc) {
		gc.save();
		gc.translate(0, getHeight());
		// Flips y so 0 is the bottom edge and the tick marks rise from the axis line.
		gc.scale(1, -1);
		Paint paint = this.createPaint();
		gc.drawLine(0, 0, getWidth(), 0, paint);
		final double drawOffset = offset;
		// The inclusive bound draws tickCount+1 marks, so both ends of the axis get one; each mark
		// is textSize long.
		for (int i = 0; i <= tickCount; i++) {
			float x = (float) (drawOffset * i);
			gc.drawLine(x, 0, x, textSize, paint);
		}
		gc.restore();
	}
	@Override
	public void prepare() {
	}

}
