package app.editor.view.hit.result;

/**
 * What a hit test at a point of the page finds (InteractionHandler/TouchHandler.hitTest,
 * CaretLocator.findShapeAt); null where nothing is hit.
 */
public class HitResult {
}
