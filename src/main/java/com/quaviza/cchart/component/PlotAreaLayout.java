/*
 * Builds the chart's plot area and up to four axis views, plus a column of series-name labels, as
 * children of one view group. layout() reads the ChartLayoutModel and configures each AxisScale
 * from the axis minimum, maximum, units and point count. It then creates and adds the child views,
 * and finally creates the ChartPlotView and hands it the axis views and labels. onMeasure sizes
 * the children, and onLayout gives them their places: the primary category axis on the left, the
 * secondary value axis on the right, the value axis at the bottom and the secondary category axis
 * at the top, with the plot area in between. The model (set in the constructor) and the theme must
 * be in place before layout(), and layout() must run before the measure and layout passes.
 */
package com.quaviza.cchart.component;

import android.graphics.Canvas;
import android.view.View;

import app.drawing.plot.model.Axis;
import app.office.chart.model.AxisScale;
import app.drawing.chart.model.ChartData;
import app.drawing.plot.model.ChartLayoutModel;
import app.drawing.chart.model.ChartTheme;
import app.drawing.view.ChartView;
import app.drawing.view.ChartViewGroup;
import app.drawing.view.SizeUtils;

public class PlotAreaLayout extends ChartViewGroup implements ChartComponent {
    private ChartLayoutModel model = null;
    private ChartTheme theme = null;

    /**
     * Each axis view stays null when its axis is not shown, and onMeasure and onLayout skip the
     * null ones.
     */
    private BaseChartView categoryAxis;
    private BaseChartView valueAxis;
    private BaseChartView valueAxis2;
    private BaseChartView categoryAxis2;

    private LabelAxis categoryLabels;
    private ChartPlotView plotArea = null;
    /** Whether a chart title stands above the plot. */
    public boolean belowTitle;

    public PlotAreaLayout(ChartLayoutModel model) {
        setModel(model);
    }

    /**
     * Used for the bottom value axis: a "valAx" axis gets an XAxisComponent, and any other type
     * gets an AxisView with category data.
     */
    private BaseChartView createBaseChartView(Axis axis, ChartData chart_data,
                                  AxisScale valueAxis) {
        BaseChartView axisComponent;
        // Only a "valAx" type takes the XAxisComponent branch; any other type gets an AxisView
        // fed with the category data.
        if ("valAx".equals(axis.getType())) {
            axisComponent = new XAxisComponent();
        }else {
            AxisView axisView = new AxisView();
            axisView.setCategoryData(chart_data.getCategoryData());
            axisComponent = axisView;
        }
        axisComponent.setTitle("b");
        axisComponent.setStyle(axis);
        axisComponent.setValueAxis(valueAxis);
        axisComponent.setLayoutParams(new ChartViewGroup.LayoutParams(-1, -2));
        return axisComponent;
    }

    /**
     * Same as createBaseChartView except that labels are forced on; used for the top axis.
     */
    private BaseChartView createFlippedBaseChartView(Axis axis, ChartData chart_data,
                                         AxisScale valueAxis) {
        BaseChartView axisComponent;
        if ("valAx".equals(axis.getType())) {
            axisComponent = new XAxisComponent();
        }else {
            AxisView axisView = new AxisView();
            axisView.setCategoryData(chart_data.getCategoryData());
            axisComponent = axisView;
        }
        axisComponent.setTitle("b");
        axisComponent.setStyle(axis);
        axisComponent.setValueAxis(valueAxis);
        axisComponent.setShowLabels(true);
        axisComponent.setLayoutParams(new ChartViewGroup.LayoutParams(-1, -2));
        return axisComponent;
    }

    public void setModel(ChartLayoutModel pModel) {
        this.model = pModel;
    }

    public void setTheme(ChartTheme theme) {
        this.theme = theme;
    }

    /**
     * Returns false for a missing or deleted axis, for tick labels set to "none", for missing
     * data, or for data without axes.
     */
    private boolean shouldShowAxis(Axis axis, ChartData data){
        if(axis==null) return false;

        if(axis.isDeleted()) return false;

        if("none".equals(axis.getTickLabelPosition())){
            return false;
        }

        if(data==null) return false;

        //无坐标轴数据
        if(!data.hasAxes()) return false;

        return true;
    }


    /**
     * Makes the same checks as shouldShowAxis, except that the data must have series rather than
     * axes.
     */
    private boolean shouldShowSeries(Axis axis, ChartData data){
        if(axis==null) return false;

        if(axis.isDeleted()) return false;

        if("none".equals(axis.getTickLabelPosition())){
            return false;
        }

        if(data==null) return false;

        if(!data.hasSeries()) return false;

        return true;
    }

    @Override
    public void layout() {
        Axis categoryAxis = this.model.getCategoryAxis();
        Axis valueAxis = this.model.getValueAxis();
        Axis valueAxis2 = this.model.getSecondaryValueAxis();
        Axis categoryAxis2 = this.model.getSecondaryCategoryAxis();
        Axis seriesAxis = this.model.getSeriesAxis();
        ChartData data = this.model.getChartData();
        // This flag follows the secondary value axis: true when getSecondaryValueAxis() is
        // non-null.
        boolean hasSecondaryAxes = false;
        if (this.model.getSecondaryValueAxis() != null) {
            hasSecondaryAxes = true;
        }

        String chartGrouping = this.model.getChartGrouping();
        String orientation = this.model.getOrientation();
        // In this mode the axes swap the scales they use
        boolean flipped = chartGrouping.equals("l") && orientation.equals("b");


        // A hidden value axis (deleted, or tick labels none) still scales its groups by its bounds and units.
        for (Axis axis : new Axis[] {categoryAxis, valueAxis, valueAxis2}) {
            // Only axes that exist but are hidden are configured here, from their value scale with
            // no fallback; shown axes are configured in the branches below.
            AxisScale scale = axis != null && data != null && !shouldShowAxis(axis, data) ? data.getValueScale(axis.getAxisId()) : null;
            if (scale != null) {
                scale.configure(axis.getMinimum(), axis.getMaximum(), axis.getMajorUnit(), data.getPointCount(axis.getAxisId()),
                        axis.getMinorUnit(), axis);
            }
        }

        if(shouldShowAxis(categoryAxis, data)){
            AxisScale axisScale;
            float v0 = categoryAxis.getMinimum(), v1 = categoryAxis.getMaximum();

            if (flipped) {
                // A missing scale is left null here, so configure is skipped and the view gets a
                // null scale.
                axisScale = data.getCategoryScale(categoryAxis.getAxisId());
            } else {
                axisScale = data.getValueScale(categoryAxis.getAxisId());
                if (axisScale == null) {
                    axisScale = data.getScaleAt(0);
                }
            }

            int count = data.getPointCount(categoryAxis.getAxisId());
            if (axisScale != null) {
                // Configures the scale from the axis range, its major and minor units and the
                // number of points on that axis, then marks whether a secondary value axis exists.
                axisScale.configure(v0, v1, categoryAxis.getMajorUnit(), count, categoryAxis.getMinorUnit(), categoryAxis);
                axisScale.hasSecondaryAxes = hasSecondaryAxes;
            }

            // A "catAx" axis becomes a VerticalAxisView, and any other type becomes a
            // YAxisComponent.
            this.categoryAxis = createCategoryComponent(categoryAxis,data,axisScale);
            this.categoryAxis.prepare();
            addView(this.categoryAxis);

        }

        if(shouldShowAxis(valueAxis, data)
                && (data.getCategoryData().getColumnCount() > 0 || data.getCategoryData().getRowCount() > 0)){
            AxisScale axisScale;
            float v0 = valueAxis.getMinimum(), v1 = valueAxis.getMaximum();
            if (flipped) {
                axisScale = data.getValueScale(valueAxis.getAxisId());
                if (axisScale == null) {
                    axisScale = data.getScaleAt(0);
                }
            } else {
                axisScale = data.getCategoryScale(valueAxis.getAxisId());
            }

            int count = data.getPointCount(valueAxis.getAxisId());
            if (axisScale != null) {
                axisScale.configure(v0, v1, valueAxis.getMajorUnit(), count, valueAxis.getMinorUnit(), valueAxis);
                axisScale.hasSecondaryAxes = hasSecondaryAxes;
            }


            this.valueAxis = createBaseChartView(valueAxis, data, axisScale);
            this.valueAxis.prepare();
            addView(this.valueAxis);
        }


        //Secondary value axis
        if(shouldShowAxis(valueAxis2, data)){
            AxisScale axisScale = data.getValueScale(valueAxis2.getAxisId());
            float v2 = valueAxis2.getMinimum(), v3 = valueAxis2.getMaximum();
            int count2 = data.getPointCount(valueAxis2.getAxisId());
            if (axisScale == null) {
                // The secondary value axis falls back to the scale at index 1, where the others
                // use index 0.
                axisScale = data.getScaleAt(1);
            }
            if (axisScale != null) {
                axisScale.configure(v2, v3, valueAxis2.getMajorUnit(), count2, valueAxis2.getMinorUnit(), valueAxis2);
                axisScale.hasSecondaryAxes = hasSecondaryAxes;
            }
            // The secondary value axis is always a YAxisComponent with labels shown, and it sits
            // on the right.
            this.valueAxis2 = new YAxisComponent();
            this.valueAxis2.setStyle(valueAxis2);
            this.valueAxis2.setShowLabels(true);
            this.valueAxis2.setValueAxis(axisScale);
            this.valueAxis2.setLayoutParams(new ChartViewGroup.LayoutParams(-2, -1));
            this.valueAxis2.prepare();
            addView(this.valueAxis2);
        }

        if(shouldShowAxis(categoryAxis2, data)){
            AxisScale axisScale;
            float v0 = categoryAxis2.getMinimum(), v1 = categoryAxis2.getMaximum();
            if (flipped) {
                axisScale = data.getValueScale(categoryAxis2.getAxisId());
                if (axisScale == null) {
                    axisScale = data.getScaleAt(0);
                }
            } else {
                axisScale = data.getCategoryScale(categoryAxis2.getAxisId());
            }
            int count = data.getPointCount(categoryAxis2.getAxisId());
            if (axisScale != null) {
                axisScale.configure(v0, v1, categoryAxis2.getMajorUnit(), count, categoryAxis2.getMinorUnit(), categoryAxis2);
                axisScale.hasSecondaryAxes = hasSecondaryAxes;
            }

            // The top axis is built with its labels forced on.
            this.categoryAxis2 = createFlippedBaseChartView(categoryAxis2, data, axisScale);
            this.categoryAxis2.prepare();
            addView(this.categoryAxis2);

        }

        if (shouldShowSeries(seriesAxis, data)) {
            this.categoryLabels = createLabels(seriesAxis, data);
            // The labels are laid out here because LabelAxis needs its label array before it is
            // measured.
            this.categoryLabels.layout();
            addView(this.categoryLabels);
        }


        // The plot area is created last so that it can receive the axis views that exist by now,
        // which may be null.
        ChartPlotView plotArea = new ChartPlotView();
        this.plotArea = plotArea;
        this.plotArea.setLayoutParams(new ChartViewGroup.LayoutParams(-1, -1));
        this.plotArea.setChartData(data);
        this.plotArea.backgroundImage = this.model.backgroundImage;
        this.plotArea.foregroundImage = this.model.foregroundImage;

        this.plotArea.categoryAxis = this.categoryAxis;
        this.plotArea.valueAxis = this.valueAxis;
        // These arguments are the Axis models held in local variables, not the axis views stored
        // in the fields of the same names.
        this.plotArea.setGridAxes(categoryAxis, valueAxis);

        this.plotArea.annotations = this.categoryLabels;
        this.plotArea.setChartStyle(this.theme);

        this.plotArea.prepare();

        addView(this.plotArea);
    }

    @Override
    protected void onMeasure(int width, int height) {
        int widthMode = View.MeasureSpec.EXACTLY;
        int specWidth = ChartView.resolveSizeAndState(SizeUtils.getSize(width), width, widthMode);
        int specHeight = SizeUtils.getSize(height);
        int usedHeight = 0;
        // This view's own size comes from the specs alone; the children are measured afterwards.
        setMeasuredDimension(specWidth,
                ChartView.resolveSizeAndState(specHeight, height, 0));


        int sideWidth = 0;

        if(this.categoryAxis!=null){
            // Children are measured in order, each told how much space is already used. With a
            // category axis 60 wide and a secondary value axis 50 wide, the bottom axis is
            // measured with 110 px of width taken. The top axis and the labels also see the
            // heights used above them.
            measureChildWithMargins(this.categoryAxis, width, 0, height, 0);
            sideWidth+=this.categoryAxis.getMeasuredWidth();
        }

        if(this.valueAxis2!=null){
            measureChildWithMargins(this.valueAxis2, width, sideWidth, height, 0);
            sideWidth += this.valueAxis2.getMeasuredWidth();
        }

        if(this.valueAxis!=null){
            measureChildWithMargins(this.valueAxis, width, sideWidth, height, 0);
            usedHeight+=this.valueAxis.getMeasuredHeight();
        }

        if(this.categoryAxis2!=null){
            measureChildWithMargins(this.categoryAxis2, width, sideWidth, height, usedHeight);
            usedHeight+=this.categoryAxis2.getMeasuredHeight();
        }

        if(this.categoryLabels!=null){
            measureChildWithMargins(this.categoryLabels, width, sideWidth, height, usedHeight);
            sideWidth+=this.categoryLabels.getMeasuredWidth();
        }


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void destroy() {
    }

    private LabelAxis createLabels(Axis axis,ChartData data){
        LabelAxis labels = new LabelAxis();
        labels.setAxis(axis);
        labels.setTexts(data.getSeriesNames());
        labels.setLayoutParams(new ChartViewGroup.LayoutParams(-2, -2));
        return labels;
    }

    private BaseChartView createCategoryComponent(Axis categoryAxis, ChartData data,AxisScale categoryAxisScale){
        BaseChartView axisComponent;
        if ("catAx".equals(categoryAxis.getType())) {
            VerticalAxisView axisView = new VerticalAxisView();
            axisView.setCategoryData(data.getCategoryData());
            axisComponent = axisView;
        }else {
            axisComponent = new YAxisComponent();
        }

        axisComponent.setTitle("l");
        axisComponent.setStyle(categoryAxis);
        axisComponent.setValueAxis(categoryAxisScale);
        axisComponent.setLayoutParams(new ChartViewGroup.LayoutParams(-2, -1));
        return axisComponent;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right padding is fixed at 10, and the top padding at 20 or 0.
        paddingRight = 10;
        // Beside axes the top leaves room above the plot for the top tick label and the label of a point at the axis
        // maximum; below a title, the gap between them.
        paddingTop = this.categoryAxis != null || this.valueAxis2 != null || belowTitle ? 20 : 0;
        int left = paddingLeft;
        int right = r - l - paddingRight;
        int top = paddingTop;
        int bottom = b - t - paddingBottom;

        //Intrinsic height of the bottom axis
        int bottomHeight;
        if(this.valueAxis == null){
            bottomHeight = 0;
        }else{
            bottomHeight = this.valueAxis.getMeasuredHeight();
        }

        //Intrinsic height of the top axis
        int topHeight;
        if(this.categoryAxis2 == null){
            topHeight = 0;
        }else{
            topHeight = this.categoryAxis2.getMeasuredHeight();
        }

        int leading;
        // A highlighted category axis reserves no width because it is drawn over the plot instead
        // of beside it.
        if(this.categoryAxis != null && !this.categoryAxis.highlighted){
            leading = this.categoryAxis.getMeasuredWidth();
        }else{
            leading = 0;
        }

        //Intrinsic width of the right axis
        int trailing;
        if(this.valueAxis2 == null){
            trailing = 0;
        }else{
            trailing = this.valueAxis2.getMeasuredWidth();
        }

        int annotationTrailing = 0;
        if(this.categoryLabels != null){
            annotationTrailing = this.categoryLabels.getMeasuredWidth();
        }

        // The plot area is placed first because the axis branches below read
        // its offsets.
        if(this.plotArea!=null && this.plotArea.getVisibility()==View.VISIBLE)
            this.plotArea.arrange(left+leading, top+topHeight, right-trailing-annotationTrailing, bottom-bottomHeight);

        if(this.categoryAxis!=null && this.categoryAxis.getVisibility()==View.VISIBLE){
            if (this.categoryAxis.enabled) {
                // A VerticalAxisView is shortened at the bottom by the plot's bottom offset, while
                // other category components are pushed down by it at the top.
                if (this.categoryAxis instanceof VerticalAxisView) {
                    this.categoryAxis.arrange(left, top + topHeight, left + leading, bottom - bottomHeight - this.plotArea.getBottomOffset());
                } else {
                    this.categoryAxis.arrange(left, top + topHeight + this.plotArea.getBottomOffset(), left + leading, bottom - bottomHeight);
                }
            }else if(this.categoryAxis.highlighted){
                // Centered horizontally, upper half of the plot height
                int localX = left + right;
                // localX is left + right, so x centres the axis between left and right. With left
                // 0, right 490 and width 60, the axis runs from 215 to 275. Its bottom is half the
                // plot height below y: 195 when y is 20 and the plot's bottom edge is at 370.
                int x = (localX - this.categoryAxis.getMeasuredWidth()) / 2;
                int y = top + topHeight;
                this.categoryAxis.arrange(x, y, (localX + this.categoryAxis.getMeasuredWidth()) / 2, (bottom - bottomHeight - top - topHeight) / 2 + y);
            }
            else {
                this.categoryAxis.arrange(left, top + topHeight, left + leading, bottom - bottomHeight);
            }

        }

        if(this.valueAxis2 !=null && this.valueAxis2.getVisibility()==View.VISIBLE){
            this.valueAxis2.arrange(right - trailing, top+topHeight, right, bottom-bottomHeight);
        }

        if(this.valueAxis!=null&&this.valueAxis.getVisibility()==View.VISIBLE){
            if(this.valueAxis.enabled) {
                // An enabled bottom axis stops short of the plot's top offset and of the label
                // column.
                this.valueAxis.arrange(left + leading, bottom - bottomHeight, right - trailing - this.plotArea.getTopOffset() - annotationTrailing, bottom);
            }else{
                this.valueAxis.arrange(left+leading, bottom - bottomHeight, right - trailing, bottom);
            }

        }

        if(this.categoryAxis2!=null && this.categoryAxis2.getVisibility()==View.VISIBLE){
            // The top axis fills the strip from the top padding down to the top axis height,
            // across the plot's width.
            this.categoryAxis2.arrange(left+leading, top, right-trailing, topHeight+top);
        }

        if(this.categoryLabels!=null && this.categoryLabels.getVisibility()==View.VISIBLE){
            int w4 = right-trailing;
            int w2 = w4-this.plotArea.getTopOffset()-annotationTrailing;
            int h3 = bottom-bottomHeight;
            // The label box is as wide as the plot's top offset and as tall as its bottom offset,
            // and it ends at the label column's left edge and at the plot's bottom. For example,
            // with w4 440, annotationTrailing 40, a top offset of 10, a bottom offset of 15 and h3
            // 370, it gets (390, 355, 400, 370).
            this.categoryLabels.arrange(w2, h3-this.plotArea.getBottomOffset(), w4-annotationTrailing, h3);
        }

    }

}
