/*
 * Turns a string into a square barcode image. The constructor resolves the format name.
 * encodeAsBitmap encodes the contents with zxing's MultiFormatWriter, copies the resulting
 * BitMatrix into an ARGB pixel array, and copies that array into a new Bitmap.
 */
package com.fenvarex.appdetox.dinnertime.common.phone;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws text as a square barcode bitmap with zxing: black modules on white.
 */
public final class QrCodeWriter {

  private static final int WHITE = 0xFFFFFFFF;
  private static final int BLACK = 0xFF000000;

  private final String contents;
  private final BarcodeFormat format;
  private final int dimension;

  /**
   * @param type the kind of contents; only "TEXT_TYPE" is used, encoded as it is
   * @param format a BarcodeFormat name, e.g. "QR_CODE"
   * @param dimension the bitmap's side in pixels
   */
  public QrCodeWriter(String contents, String type, String format, int dimension){
    this.contents = contents;
    // valueOf throws IllegalArgumentException for an unknown name, so a bad format fails here
    // rather than at encoding.
    this.format = BarcodeFormat.valueOf(format);
    this.dimension = dimension;
  }

  public Bitmap encodeAsBitmap() throws WriterException {
    Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
    // Plain ASCII fits the default encoding; anything else is encoded as UTF-8.
    for (int i = 0; i < contents.length(); i++) {
      if (contents.charAt(i) > 0x7F) {
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        break;
      }
    }
    // The requested size is only a hint, so the matrix width and height are read back below rather
    // than assumed to equal dimension.
    BitMatrix matrix = new MultiFormatWriter().encode(contents, format, dimension, dimension, hints);
    int width = matrix.getWidth();
    int height = matrix.getHeight();
    int[] pixels = new int[width * height];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        // Row-major layout: module (x, y) goes to index y * width + x. For example, x=2, y=1 in a
        // width of 100 lands at index 102.
        pixels[y * width + x] = matrix.get(x, y) ? BLACK : WHITE;
      }
    }
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    return bitmap;
  }
}
