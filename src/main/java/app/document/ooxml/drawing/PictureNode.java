package app.document.ooxml.drawing;

/**
 * A picture of a drawing part (xdr:pic); attribute "target" names the image part its blip embeds.
 */
public class PictureNode extends ShapeNode {
}
