/*
 * Models a drawable shape node whose geometry lives in a ShapeBounds record. That record is either
 * the base one or the one in the top snapshot of a state stack, and getCurrentBounds decides which
 * one every bounds query, setter and clip step reads and writes. getBounds turns those bounds into
 * a rect through computeRect, applying rotation, scale and the effect renderer's draw bounds.
 * getBoundsInSlide and getRectInPage then add the draw position set by setDrawPosition. Drawing
 * goes through the host found on the page canvas, which calls back into the shape, and clipped
 * geometry is drawn through geom. Many hooks here return fixed defaults or do nothing, for
 * subclasses to replace.
 */
package app.drawing.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;

import app.node.BaseNode;
import app.graphics.PageCanvas;
import app.state.StateStack;
import app.editor.state.style.StyleState;
import app.text.style.ShapeRenderer;
import app.text.style.TextRun;
import app.xml.writer.XmlWriter;

public abstract class Shape2 extends BaseNode {
    /**
     * The alignment values are distinct bits, so they can be combined with OR.
     */
    public static final int ALIGN_LEFT   = 0x01;
    public static final int ALIGN_CENTER = 0x02;
    public static final int ALIGN_RIGHT  = 0x04;
    /**
     * getTypes returns this one array for every shape, so a change to its contents shows for all
     * shapes.
     */
    static String[] WILDCARD_TYPES = new String[]{"*"};
    /**
     * Used when no state is pushed; shift, mergeBounds and setBaseBounds write here directly,
     * whatever is on the stack.
     */
    protected ShapeBounds baseBounds = new ShapeBounds();
    /**
     * In this class it is read by getLevel, by getBoundsInSlide for its transform and by
     * getFlipFlags; null marks a shape with no parent.
     */
    protected Shape2 parent = null;
    protected TextRun hyperlink = null;
    protected ShapeCanvas geom = null;
    protected PointF offset = null;
    /**
     * A value of exactly 1f means unscaled: computeRect skips scaling then, and computeAnchor
     * takes its scale-free branch.
     */
    protected float scale = 1f;
    public float rotation=0f;
    protected boolean selected=false;
    protected boolean hidden=false;
    /**
     * getLevel ignores this value whenever parent is set.
     */
    protected int level=-1;
    protected int flags=0;
    /**
     * Page position that getBoundsInSlide and getRectInPage add to the bounds; setDrawPosition
     * writes both coordinates at once.
     */
    protected float drawX=0f;
    protected float drawY=0f;
    protected PictureFactory master=null;
    protected int layerId=-1;
    private ShapeRenderer effectLst;
    /**
     * Set by markDirty and cleared only by setDrawPosition.
     */
    private boolean dirty;
    private StateStack stateStack=new StateStack();
    /**
     * Maps the rect by the direct parent's transform only, not any higher ancestor's, then offsets
     * it by this shape's draw position. Since the base getTransform returns null, only the offset
     * applies unless the parent overrides getTransform. Unlike getRectInPage, it ignores offset.
     */
    public RectF getBoundsInSlide() {
        RectF rect=this.getBounds();
        Shape2 current = parent;
        if( current!=null){
            Matrix layoutTransform=current.getTransform();
            if(layoutTransform!=null)
                layoutTransform.mapRect(rect);
        }
        rect.offset(drawX,drawY);
        return rect;
    }
    public ShapeRenderer getEffectLst(){
        return effectLst;
    }
    public float getScale(){
        return scale;
    }
    public ShapeCanvas getGeom(){
        return geom;
    }
    public float getHeight(){
        return this.getBounds().height();
    }
    /**
     * Example: left 10, top 20, width 100, height 50, rotation 90 and scale 2 give (10,20,110,70).
     * Rotating about (60,45) makes that (35,-5,85,95), and scaling about the point (0,0) makes it
     * (70,-10,170,190).
     */
    public RectF getBounds(){
        ShapeBounds bounds=this.getCurrentBounds();
        return computeRect(bounds.left,bounds.top);
    }
    public float getWidth(){
        return this.getBounds().width();
    }
    /**
     * Both raw getters read baseBounds, so unlike getWidth and getHeight they skip pushed states,
     * rotation, scale and effects.
     */
    public float getRawHeight(){
        return this.baseBounds.height;
    }
    public float getRawWidth(){
        return this.baseBounds.width;
    }
    /** The parent's level wins over this shape's own. */
    public int getLevel(){
        // Follows the parent chain to the top, so the result is the top ancestor's level.
        if(this.parent!=null){
            return this.parent.getLevel();
}
        return this.level;
    }
    public TextRun getHyperlink() {
        return this.hyperlink;
    }
    /** The run that anchors the shape in the text (the run it is linked to), or null. */
    public TextRun getAnchor() {
        return this.hyperlink;
    }
    /** Places and sizes the shape at bounds (left, top, width and height), in layout units. */
    public void setBounds(RectF bounds) {
        // Writes into the current bounds object, so with a state pushed only that snapshot
        // changes, unless it shares the base object (see pushState). Rotation and flips keep their
        // values.
        ShapeBounds b = this.getCurrentBounds();
        b.left = bounds.left;
        b.top = bounds.top;
        b.width = bounds.width();
        b.height = bounds.height();
    }
    /** The id of the layer the shape is placed on. */
    public void setLayerId(int id) {
        this.layerId = id;
    }
    public int getFlags(){
        return this.flags;
    }
    public float getDrawX(){
        return this.drawX;
    }
    public float getDrawY(){
        return this.drawY;
    }
    /**
     * Works like getBounds moved by the draw position, plus offset when one is set; no parent
     * transform is applied.
     */
    public RectF getRectInPage(){
        RectF r0=this.getBounds();
        r0.left+=this.getDrawX();
        r0.top += this.getDrawY();
        r0.right+=this.getDrawX();
        r0.bottom+=this.getDrawY();
        String msg="getRectInPage robin:drawingY="+this.getDrawY();
        if(offset!=null){
            r0.offset(offset.x, offset.y);
        }
        return r0;
    }
    public void setPictureFactory(PictureFactory shapeMaster){
        this.master=shapeMaster;
    }
    public void draw(PageCanvas canvas){
        if (canvas==null)
            return;
        ShapeHost c = canvas.host;
        if (c == null)
            return;
        c.drawChild(canvas, this);
    }
    /**
     * True when the top snapshot came from pushState, false for one pushed by pushBounds, and
     * false when peek yields null.
     */
    public boolean isStateActive(){
        StyleState state=this.stateStack.peek();
        return state!=null?((Snapshot)state).active:false;
    }
    /**
     * Moves baseBounds even while a state is pushed, so getBounds does not show the change until
     * no state is on the stack.
     */
    public void shift(float dx,float dy){  // in-place 偏移
        ShapeBounds b = baseBounds;
        b.left += dx;
        b.top  += dy;
    }
    public boolean hasState(){
        return this.stateStack.hasState();
    }
    public void setOffset(PointF offset){
        this.offset=offset;
    }
    public void setLevel(int density){
        this.level=density;
    }
    public void setFlags(int f){
        this.flags=f;
    }
    public boolean isGeomNull(){
        return this.geom==null;
    }
    public boolean isDirty(){
        return this.dirty;
    }
    public boolean isSelected(){
        return this.selected;

    }
    public boolean hasStateBounds(){
        return this.stateStack.peekAny()!=null;
    }
    public void markDirty(){
        this.dirty=true;
    }
    /** Bounds of the topmost pushed state, or the base bounds when none is pushed. */
    public ShapeBounds getCurrentBounds(){
        if(this.stateStack.hasState()){
            return ((Snapshot)(this.stateStack.peek())).getBounds();
        }else{
            return this.baseBounds;
        }
    }
    public final void setHidden(boolean hidden){
        this.hidden=hidden;
    }
    public void setSelected(boolean selected){
        this.selected=selected;
    }
    public void setHyperlink(TextRun hyperlink){
        this.hyperlink=hyperlink;
    }
    public void setDrawPosition(float x,float y){
        this.drawX=x;
        this.drawY=y;
        this.dirty=false;
    }
    public void setEffectLst(ShapeRenderer effectLst){
        this.effectLst=effectLst;
    }
    /**
     * With a delta, pushes a copy of the current bounds with x and y moved; left and top, which
     * getBounds reads, are not moved. With null, pushes the current bounds object itself, so the
     * new snapshot shares it with the state beneath and an edit through either shows in both.
     */
    public void pushState( PointF pointF){
        if (pointF != null) {
            ShapeBounds bounds = new ShapeBounds();
            bounds.copyFrom(this.getCurrentBounds());
            bounds.x += pointF.x;
            bounds.y += pointF.y;

            this.stateStack.push(new Snapshot(bounds, true));
        }else{
            this.stateStack.push(new Snapshot(this.getCurrentBounds(),true));
        }
    }

    /**
     * Resets scale to 1 before notifying the host, so bounds the host reads during the callback
     * are unscaled.
     */
    public void moveTo(ShapeHost context, int x, int y) {
        scale=1.0f;
        context.onChildMoved(this, x, y);
    }

    /**
     * Overwrites level with the host's kind as a side effect, then asks the host whether the shape
     * shows at index i.
     */
    public boolean isVisibleIn(ShapeHost slideCanvas, int i, int mode) {
        this.level=slideCanvas.getKind();
        return slideCanvas.isVisibleAt(this,i);
    }

    /**
     * After the geometry clip is set, zeroes left and top of the current bounds, which may be a
     * snapshot or baseBounds; width, height and rotation stay.
     */
    public void applyClip(ShapeHost canvas, boolean need) {
        if(geom!=null)
            geom.setClip(canvas, need);
        ShapeBounds shapeBounds=this.getCurrentBounds();
        this.getCurrentBounds().top=0f;
        shapeBounds.left=0f;
    }

    public void setBaseBounds(ShapeBounds b){
        this.baseBounds=b;
    }
    public boolean isClippedFor(ShapeHost canvas)
    {
        return !canvas.isSelected()&& this.geom!=null&&this.geom.isClipped();
    }

    /**
     * toBounds scales the given rect in place, so the caller's RectF changes too; the pushed
     * snapshot is inactive.
     */
    public void pushBounds(RectF b){
        this.stateStack.push(new Snapshot(toBounds(b), false));
    }

    /**
     * Unlike applyClip, this leaves the position of the bounds alone.
     */
    public void applyClipAt(ShapeHost canvas, boolean need, int z) {
        if(geom!=null)
            geom.setClip(canvas, need);
    }

    public void setIndex(int order) {}

    public void setScale(float scale) {
        this.scale=scale;
    }

    public void setGeom(ShapeCanvas geom) {
        this.geom=geom;
    }

    public void onEnter(){}
    public void onExit(){}
    public boolean hasBackground() {
        return false;
    }

    /**
     * Copies into the existing baseBounds object, whereas setBaseBounds swaps the reference. After
     * a swap, a snapshot that shares the old object keeps the old values.
     */
    public void mergeBounds(ShapeBounds b1){
        this.baseBounds.copyFrom(b1);
    }
    /** Rect at the given origin with the current size, rotated around its center and scaled from the origin. */
    public RectF computeRect(float baseX, float baseY) {
        ShapeBounds bounds = this.getCurrentBounds();

        float w = bounds.width;
        float h = bounds.height;
        RectF rect = new RectF(baseX, baseY, baseX + w, baseY + h);

        if (bounds.rotation != 0f) {
            Matrix m = new Matrix();
            m.setRotate(bounds.rotation, baseX + w/2, baseY + h/2);
            m.mapRect(rect);
        }

        if (scale != 1f) {
            Matrix s = new Matrix();
            s.setScale(scale, scale);
            s.mapRect(rect);
        }
        if (effectLst != null) {
            rect = effectLst.getDrawBounds(rect);
        }

        return rect;
    }

    public void drawBackground(Canvas canvas) {
        // empty
    }

    /**
     * createFill and resolveFill both forward to getFill, so a subclass that overrides getFill
     * changes all three.
     */
    public Fill createFill(ShapeHost context) { return getFill(context); }
    public void setFill(Fill fill) {
        // empty
    }
    /** Scales the given rect in place and returns a copy of the current bounds moved and sized to it. */
    public ShapeBounds toBounds(RectF r) {
        ShapeBounds b=new ShapeBounds();
        b.copyFrom(this.getCurrentBounds());
        Matrix s = new Matrix();
        float z=scale/1.0f;
        s.setScale(z, z);
        s.mapRect(r);
        b.left=r.left;
        b.top=r.top;
        b.width=r.right-b.left;
        b.height=r.bottom-b.top;
        return b;
    }

    /** Position corrected for rotation, or null when the shape is not rotated. */
    public Pair<Float,Float> computeAnchor(Float baseX, float baseY) {
        ShapeBounds b=this.getCurrentBounds();
        if(b.rotation!=0f){
            if(this.scale==1f){
                RectF br=getBounds();
                baseY+=-(b.y+b.height-br.bottom);
                if(baseX!=null)
                    baseX+=-(br.left-b.x);
            }else if(baseX!=null){
                baseX=b.x;
                if(geom!=null)
                    baseX=Math.max(baseX,geom.getAlphaLevel());
            }
            return Pair.create(baseX,baseY);
        }else{
            return null;
        }
    }
    public boolean hitTest(Path path, float targetX, float targetY) {
        return false;
    }

    public void applyPath(Path path) {

    }
    public void applyPathBounds(Path path, float right, float bottom, float centerX, float centerY) {

    }
    public void applyPoint(PointF point) {

    }
    public void onAttach(Object obj) {

    }

    public void applyText(String title, boolean align) {

    }

    public float getSkew() {
        return 0f;
    }

    public Shape2 hitTest(float x, float y) {
        return null;
    }

    public float getExtraWidth() {
        return 0;
    }
    
    public float getMinHeight() {
        return -1;
    }

    public float getMinWidth() {
        return -1;
    }

    public Matrix getTransform() {
        return null;
    }

    public String getText() {
        return "";
    }

    /**
     * isClippedFor also makes sure geom is not null; nothing is drawn while the host is selected.
     */
    public void draw(ShapeHost canvas, Object root, ShapeSpan context){
        if(this.isClippedFor(canvas))
            geom.drawShape(canvas,root,context,getBounds());
    }
    public void onDetach() {

    }
    public Bitmap renderBitmap(RectF rect) {
        return null;
    }
    public void clipPath(Path path) {

    }
    /**
     * flags needs at least two slots; index 0 receives the XOR of flipY and index 1 that of
     * flipX over this shape and every parent.
     */
    public void getFlipFlags(boolean[] flags){
        boolean flipH=false;
        boolean flipV=false;
        Shape2 current=this;
        do{
            flipH^=current.getCurrentBounds().flipY;
            flipV^=current.getCurrentBounds().flipX;
            current=current.parent;
        }while(current!=null);
        flags[0]=flipH;
        flags[1]=flipV;
    };
    public void applyOffset(PointF offset) {

    }

    @Override
    public String[] getTypes(){
        return WILDCARD_TYPES;
    }
    public String getLabel(int sizeFlag) {
        return "";
    }

    public void drawOn(PageCanvas draw) { draw(draw); }

    public boolean canRotate() {
        return false;
    }
    public boolean canMove() {
        return false;
    }
    public boolean canEdit() {
        return false;
    }
    public boolean canResize() {
        return false;
    }

    public void onResize(float coordX, float coordY) {

    }
    /** Document node this shape was read from; null for a shape not written yet. */
    public BaseNode node = null;

    /** Takes the shape's place in its host: its level and its index there. */
    public void init(ShapeHost host, int order, int index) {
        this.level = order;
        setIndex(index);
    }

    /** Registers the shape with its host. */
    public void attach(ShapeHost host, boolean init) {
        // Hands host to onAttach, which does nothing in this class.
        onAttach(host);
    }

    /** Moves the shape to host; true when it changed. The base shape keeps no host. */
    public boolean updateHost(ShapeHost host, int order, int index) {
        return false;
    }

    /** The fill the shape is drawn with; the base shape has none of its own. */
    public Fill getFill(ShapeHost host) {
        return null;
    }

    public Fill resolveFill(ShapeHost host) {
        return getFill(host);
    }

    /** The shape's picture at bounds, or null when it shows none. */
    public Bitmap getPicture(RectF bounds) {
        return null;
    }

    /** Writes the shape's XML; a shape with no document form writes nothing. */
    public void writeTo(XmlWriter writer) {
    }

    /** Bounds saved on the state stack. */
    public class Snapshot extends StyleState {
        ShapeBounds bounds=null;
        boolean active;
        public ShapeBounds getBounds() {
            return this.bounds;
        }


        public Snapshot(ShapeBounds bounds,boolean active){
            this.bounds=bounds;
            this.active=active;
        }
    }

}
