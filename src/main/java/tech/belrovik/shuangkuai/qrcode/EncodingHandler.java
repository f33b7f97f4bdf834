/*
 * Turns text into a QR code bitmap. zxing's QRCodeWriter builds a module matrix, which is then
 * copied pixel by pixel into an ARGB bitmap.
 */
package tech.belrovik.shuangkuai.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws QR codes.
 */
public class EncodingHandler {
    private static final int BLACK = 0xff000000;
    private static final int WHITE = 0xffffffff;

    /**
     * 生成二维码: a square bitmap of sizePx × sizePx, black modules on white. The text is encoded
     * as UTF-8.
     */
    public static Bitmap createQRCode(String content, int sizePx) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, sizePx, sizePx, hints);
        // The size is read back from the matrix rather than taken from sizePx, so the pixel array
        // always matches what the writer produced.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixel (x, y) lands at y * width + x. With width 200, for example, point (3, 2)
                // is entry 403. Set modules become opaque black and the rest opaque white.
                pixels[y * width + x] = matrix.get(x, y) ? BLACK : WHITE;
            }
        }
        // ARGB_8888 keeps the full 32-bit colors written above. setPixels uses width as the row
        // stride to match the array layout.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
