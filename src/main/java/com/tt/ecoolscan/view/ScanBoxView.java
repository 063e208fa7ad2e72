package com.tt.ecoolscan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * The scan box over the camera preview: the preview outside the box is dimmed and the box gets a
 * border. A square box for QR codes, a flat one for barcodes.
 */
public class ScanBoxView extends View {
    /**
     * Box in view pixels; it is recomputed on every size change and barcode switch, and stays all
     * zero until the first layout.
     */
    protected final Rect mFramingRect = new Rect();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mOnlyDecodeScanBoxArea;
    private boolean mIsBarcode;

    public ScanBoxView(Context context) {
        super(context);
    }

    /** Whether only the part of the frame inside the box is decoded. */
    public void setOnlyDecodeScanBoxArea(boolean onlyDecodeScanBoxArea) {
        mOnlyDecodeScanBoxArea = onlyDecodeScanBoxArea;
    }

    public void setIsBarcode(boolean isBarcode) {
        mIsBarcode = isBarcode;
        calculateFramingRect();
        invalidate();
    }

    /**
     * The box in the pixels of a width x height frame shown over this view, or null when the whole
     * frame is to be decoded.
     */
    public Rect getScanBoxAreaRect(int width, int height) {
        // Null before the first layout as well, because the scales below need a nonzero view size.
        if (!mOnlyDecodeScanBoxArea || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        // For example, a 1080x1920 view over a 1920x1080 frame gives scaleX of about 1.78 and
        // scaleY 0.5625.
        float scaleX = (float) width / getWidth();
        float scaleY = (float) height / getHeight();
        Rect rect = new Rect((int) (mFramingRect.left * scaleX), (int) (mFramingRect.top * scaleY),
            (int) (mFramingRect.right * scaleX), (int) (mFramingRect.bottom * scaleY));
        // Clips the box to the frame; a box wholly outside it yields null rather than an empty
        // rect.
        return rect.intersect(0, 0, width, height) ? rect : null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateFramingRect();
    }

    protected void calculateFramingRect() {
        // For example, a 1080x1920 view gives a 720-wide box: 720x720 at top 600 for QR, 720x360
        // at top 780 for barcodes, left 180 either way.
        int width = Math.min(getWidth(), getHeight()) * 2 / 3;
        int height = mIsBarcode ? width / 2 : width;
        int left = (getWidth() - width) / 2;
        int top = (getHeight() - height) / 2;
        mFramingRect.set(left, top, left + width, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        // Black at 0x99 alpha, about 60% opacity.
        mPaint.setColor(0x99000000);
        // Four bands around the box; only the top and bottom ones span the full width, so no area
        // is dimmed twice and the box itself stays clear.
        canvas.drawRect(0, 0, getWidth(), mFramingRect.top, mPaint);
        canvas.drawRect(0, mFramingRect.top, mFramingRect.left, mFramingRect.bottom, mPaint);
        canvas.drawRect(mFramingRect.right, mFramingRect.top, getWidth(), mFramingRect.bottom, mPaint);
        canvas.drawRect(0, mFramingRect.bottom, getWidth(), getHeight(), mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(Color.GREEN);
        canvas.drawRect(mFramingRect, mPaint);
    }
}
