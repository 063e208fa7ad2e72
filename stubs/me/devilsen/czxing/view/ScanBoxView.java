package me.devilsen.czxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Stand-in for czxing's ScanBoxView (czxing is native and not served): the project's own scan box,
 * moved by a top offset, with a notice under it.
 */
public class ScanBoxView extends com.tt.ecoolscan.view.ScanBoxView {
    private int mBoxTopOffset;
    private String mScanNoticeText = "";

    public ScanBoxView(Context context) {
        super(context);
    }

    public void setBoxTopOffset(int offset) {
        mBoxTopOffset = offset;
        calculateFramingRect();
        invalidate();
    }

    public void setScanNoticeText(String text) {
        mScanNoticeText = text;
        invalidate();
    }

    @Override
    protected void calculateFramingRect() {
        super.calculateFramingRect();
        mFramingRect.offset(0, mBoxTopOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mScanNoticeText, mFramingRect.centerX(), mFramingRect.bottom + mPaint.getTextSize() * 2, mPaint);
    }
}
