package app.drawing.shape;

import android.graphics.Shader;

/**
 * How a picture fill repeats its image: scale of the tile, repeat modes and offset of the tile
 * grid.
 */
public class TileInfo {
    public float scaleX = 1f;
    public float scaleY = 1f;
    /**
     * Repeats in both directions unless set otherwise.
     */
    public Shader.TileMode tileModeX = Shader.TileMode.REPEAT;
    public Shader.TileMode tileModeY = Shader.TileMode.REPEAT;
    public float offsetX = 0f;
    public float offsetY = 0f;
}
