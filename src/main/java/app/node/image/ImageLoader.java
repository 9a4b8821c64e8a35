package app.node.image;

/**
 * Loads the image of a picture fill (the field type BlipFill keeps for it).
 */
public interface ImageLoader {
}
