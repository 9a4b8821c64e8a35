/*
 * Wraps pixel data returned by PDFium.getImage and converts it into an ARGB_8888 Bitmap. toBitmap
 * handles one-component data itself and passes every other layout to decodePixels, which checks
 * the buffer length and packs each pixel into an int.
 */
package com.tencent.pdfium;

import android.graphics.Bitmap;

public class RawImage {
    public int width;
    public int height;
    public int components;
    public byte[] data;

    public RawImage(int _width, int _height, int _components, byte[] _data) {
        width = _width;
        height = _height;
        components = _components;
        data = _data;
    }

    /**
     * @return 0->255
     */
    private int decodeByte(byte low) {
        // Splitting into nibbles and recombining gives the unsigned value (low & 0xFF): for
        // example, byte -1 gives 15*16+15 = 255.
        int i_low = 0x0000000F & low;
        int i_high = ((0x000000F0 & low) >> 4);
        return i_high * 0x10 + i_low;
    }

    // 对数据进行解码并还原成int数组
    private int[] decodePixels() {
        // Three- and four-component data both use 4 bytes per pixel, and any other count uses 3.
        // The length must then equal width*height*bytesPerPixel exactly, so 2x2 RGB needs 16
        // bytes, or null is returned.
        int bytesPerPixel = 3;
        if (components == 3 || components == 4) {
            bytesPerPixel = 4;
        }
        if (data.length == 0 || data.length != width * height * bytesPerPixel) {
            return null;
        }
        int[] rawData = new int[width * height];
        for (int i = 0; i < rawData.length; i++) {
            int r = decodeByte(data[i * bytesPerPixel]);
            int g = decodeByte(data[i * bytesPerPixel + 1]);
            int b = decodeByte(data[i * bytesPerPixel + 2]);
            int a = 0xFF000000;
            if (components == 4) {
                // Only four-component data supplies alpha; all other pixels stay fully opaque.
                a = (decodeByte(data[i * bytesPerPixel + 3]) << 24) & 0xFF000000;
            }
            // Red goes in the low byte, green in bits 8-15 and blue in bits 16-23.
            rawData[i] = a | r | (g << 8) | (b << 16);
        }
        return rawData;
    }


    // 对原始数据进行解码，并根据解码后的数据新建并返回一个 Bitmap 对象
    public Bitmap toBitmap() {
        if (data == null || data.length == 0) {
            return null;
        }
        Bitmap bitmap;
        // In the greyscale path each byte is repeated into three channels, and 16777216 is
        // subtracted to form the alpha byte.
        if (components == 1) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            int[] rawData = new int[width * height];
            for (int i = 0; i < data.length; i++) {
                rawData[i] = data[i] * 256 * 256 + data[i] * 256 + data[i] - 16777216;
            }
            bitmap.setPixels(rawData, 0, width, 0, 0, width, height);
        } else {
            int[] rawData = decodePixels();
            if (rawData == null) {
                return null;
            }
            bitmap = Bitmap.createBitmap(rawData, 0, width, width, height, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }
}
