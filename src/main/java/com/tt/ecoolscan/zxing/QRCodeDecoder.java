/*
 * Loads the image at the path as a bitmap, copies its pixels into a zxing luminance source, and
 * decodes it with the TRY_HARDER and UTF-8 hints and no format restriction. At most two attempts
 * run over the same source, first with a hybrid binarizer and then, only if that throws, with a
 * global histogram binarizer. The text of the first success is returned, and null when both
 * attempts throw.
 */
package com.tt.ecoolscan.zxing;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

import me.devilsen.czxing.util.BitmapUtil;

/**
 * Decodes a code from an image file with zxing.
 */
public class QRCodeDecoder {

    /**
     * The text of the code in the image, or null when the file can't be read or holds none.
     */
    public static String syncDecodeQRCode(String picturePath) {
        Bitmap bitmap = BitmapUtil.getDecodeAbleBitmap(picturePath);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel with stride width, so rows sit back to back; a 1000x1000 image takes
        // 1,000,000 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        try {
            // A new reader for each attempt, with the hints given to this decode call.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (Exception e) {
            // 光线不均时换一种二值化再试一次
            try {
                return new MultiFormatReader().decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints).getText();
            } catch (Exception ignored) {
                // The second failure and an unreadable file both end in null, so callers can't
                // tell them apart.
                return null;
            }
        }
    }
}
