/*
 * Reads a whole TIFF file into memory and parses its header and first image file directory. It
 * then converts uncompressed 8-bit grey or RGB strips into an ARGB bitmap, which the public method
 * may rescale. The public decode handles file access and scaling. The private decode parses the
 * bytes and calls read for every multi-byte integer, in the file's byte order. Input that makes
 * the parser index past the array throws, and the public method's catch turns that into null.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Decodes baseline TIFF images that Android's decoder does not read: uncompressed, 8 bits per
 * sample, grey (with or without alpha) or RGB(A), in strips, byte order II or MM. Other kinds give
 * null.
 */
public final class TiffDecoder {
    private TiffDecoder() {
    }

    /** The first image of the file at path, scaled by sx and sy; null when it cannot be read. */
    public static Bitmap decode(Context context, String path, float sx, float sy) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] data = new byte[(int) file.length()];
            file.readFully(data);
            Bitmap bitmap = decode(data);
            // Scaling is skipped when both factors are 1 or either factor is not positive; in
            // those cases the unscaled bitmap is returned.
            if (bitmap == null || (sx == 1f && sy == 1f) || sx <= 0 || sy <= 0)
                return bitmap;
            // Example: a width of 100 with sx 0.5 gives 50; max(1, …) keeps a tiny factor from
            // giving a zero size.
            int w = Math.max(1, Math.round(bitmap.getWidth() * sx));
            int h = Math.max(1, Math.round(bitmap.getHeight() * sy));
            return Bitmap.createScaledBitmap(bitmap, w, h, true);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static Bitmap decode(byte[] d) {
        boolean little;
        if (d.length < 8)
            return null;
        if (d[0] == 'I' && d[1] == 'I')
            little = true;
        else if (d[0] == 'M' && d[1] == 'M')
            little = false;
        else
            return null;
        // After the II or MM mark, bytes 2 and 3 must hold 42 in that byte order.
        if (read(d, 2, 2, little) != 42)
            return null;
        int ifd = read(d, 4, 4, little);
        int count = read(d, ifd, 2, little);
        int width = 0, height = 0, compression = 1, photometric = 1, samples = 1, rowsPerStrip = 0;
        int bits = 8;
        int[] offsets = null;
        for (int i = 0; i < count; i++) {
            int entry = ifd + 2 + i * 12;
            int tag = read(d, entry, 2, little);
            int type = read(d, entry + 2, 2, little);
            int n = read(d, entry + 4, 4, little);
            // Type 3 values take 2 bytes and every other type is read as 4 bytes; values that fit
            // in 4 bytes sit inline at entry + 8, and larger ones are found at the offset stored
            // there.
            int size = type == 3 ? 2 : 4;
            int at = n * size > 4 ? read(d, entry + 8, 4, little) : entry + 8;
            // Only each tag's first value is kept, so the first sample's depth stands for
            // BitsPerSample.
            int value = read(d, at, size, little);
            switch (tag) {
                case 256: width = value; break;
                case 257: height = value; break;
                case 258: bits = value; break;
                case 259: compression = value; break;
                case 262: photometric = value; break;
                case 277: samples = value; break;
                case 278: rowsPerStrip = value; break;
                case 273:
                    offsets = new int[n];
                    for (int k = 0; k < n; k++)
                        offsets[k] = read(d, at + k * size, size, little);
                    break;
                default:
                    break;
            }
        }
        if (width <= 0 || height <= 0 || offsets == null || compression != 1 || bits != 8
                || (photometric != 1 && photometric != 2))
            return null;
        // Without RowsPerStrip, the whole image is treated as one strip.
        if (rowsPerStrip <= 0)
            rowsPerStrip = height;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int strip = y / rowsPerStrip;
            // Example: with rowsPerStrip 16, y 20, width 10 and 3 samples, strip is 1, the row
            // within it is 4, and pos is offsets[1] + 120.
            int pos = offsets[strip] + (y % rowsPerStrip) * width * samples;
            for (int x = 0; x < width; x++, pos += samples) {
                int r, g, b, a = 255;
                if (photometric == 2) {
                    r = d[pos] & 0xFF;
                    g = d[pos + 1] & 0xFF;
                    b = d[pos + 2] & 0xFF;
                    if (samples > 3)
                        a = d[pos + 3] & 0xFF;
                } else {
                    r = g = b = d[pos] & 0xFF;
                    if (samples > 1)
                        a = d[pos + 1] & 0xFF;
                }
                pixels[y * width + x] = a << 24 | r << 16 | g << 8 | b;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int read(byte[] d, int at, int size, boolean little) {
        int v = 0;
        for (int i = 0; i < size; i++) {
            int b = d[at + i] & 0xFF;
            // Little-endian shifts each later byte higher, and big-endian shifts the running value
            // up; bytes 2A 00 read as 42 little-endian.
            v = little ? v | b << (8 * i) : v << 8 | b;
        }
        return v;
    }
}
