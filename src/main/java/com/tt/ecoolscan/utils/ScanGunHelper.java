package com.tt.ecoolscan.utils;

import android.view.KeyEvent;

/**
 * Builds the codes a hardware scanner types: one key-down per character (Shift held for capitals
 * and symbols), then Enter, which hands the code over and starts the next one.
 */
public class ScanGunHelper {

    private final StringBuilder mCode = new StringBuilder();
    private final OnScanSuccessListener mListener;
    private boolean mShift;

    public ScanGunHelper(OnScanSuccessListener listener) {
        mListener = listener;
    }

    public void analysisKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
            // Shift is tracked from its own down and up events and added to the meta state of
            // later keys below.
            mShift = event.getAction() == KeyEvent.ACTION_DOWN;
            return;
        }
        // Only key-downs count, so each character is taken once.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            // An Enter with nothing typed before it is ignored, so an empty code is never sent.
            if (mCode.length() > 0) {
                String code = mCode.toString();
                // Cleared before the listener runs, so a call back in from the listener starts a
                // fresh code.
                mCode.setLength(0);
                mListener.onScanSuccess(code);
            }
            return;
        }
        int c = event.getUnicodeChar(event.getMetaState() | (mShift ? KeyEvent.META_SHIFT_ON : 0));
        // 0 means the key produces no character, e.g. a function key, and it is skipped.
        if (c != 0) {
            mCode.append((char) c);
        }
    }

    public interface OnScanSuccessListener {
        void onScanSuccess(String barcode);
    }
}
