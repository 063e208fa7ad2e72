package com.tt.ecoolscan.view;

/**
 * What ZXingView decodes: CUSTOM takes the formats and the other decode hints given with it.
 */
public enum BarcodeType {
    /**
     * The only value; the formats come from the hints given with it.
     */
    CUSTOM
}
