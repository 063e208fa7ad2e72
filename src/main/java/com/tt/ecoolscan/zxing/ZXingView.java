/*
 * Turns each camera frame's luminance plane into text with one shared MultiFormatReader.
 * processData calls decode, which crops the frame to the scan box when the box view returns a
 * rectangle, wraps that crop in a planar YUV luminance source and decodes it with a hybrid
 * binarizer. setType and decode are synchronized on the view, so hints can't change in the middle
 * of a decode. The reader is reset after every attempt.
 */
package com.tt.ecoolscan.zxing;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.tt.ecoolscan.view.BarcodeType;
import com.tt.ecoolscan.view.QRCodeView;

import java.util.Map;

/**
 * Camera scan view that decodes with zxing; until setType, every format zxing knows.
 */
public class ZXingView extends QRCodeView {
    private final MultiFormatReader mMultiFormatReader = new MultiFormatReader();

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With null hints, decodeWithState falls back to the reader's default format set.
        mMultiFormatReader.setHints(null);
    }

    public synchronized void setType(BarcodeType barcodeType, Map<DecodeHintType, Object> hints) {
        // Only CUSTOM passes the caller's hints on; any other type returns to the null hints the
        // constructor set.
        mMultiFormatReader.setHints(barcodeType == BarcodeType.CUSTOM ? hints : null);
    }

    /** The zxing result for one frame's luminance plane, or null. */
    protected synchronized Result decode(byte[] data, int width, int height) {
        Rect rect = mScanBoxView.getScanBoxAreaRect(width, height);
        if (rect == null) {
            // A null area stands for the whole frame, so the source then covers every pixel.
            rect = new Rect(0, 0, width, height);
        }
        // The data must begin with a width x height luminance plane; the final false keeps rows
        // unmirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
            rect.left, rect.top, rect.width(), rect.height(), false);
        try {
            // decodeWithState reuses the hints set earlier instead of setting them again on every
            // frame.
            return mMultiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            // The reset sits in finally, so it runs after a hit as well as a miss and no state
            // carries over to the next frame.
            mMultiFormatReader.reset();
        }
    }

    @Override
    protected String processData(byte[] data, int width, int height) {
        Result result = decode(data, width, height);
        return result == null ? null : result.getText();
    }
}
