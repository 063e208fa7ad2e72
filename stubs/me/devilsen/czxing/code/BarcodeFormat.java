package me.devilsen.czxing.code;

/**
 * Stand-in for czxing's BarcodeFormat (czxing is native and not served): the formats the project
 * names, spelt as zxing's.
 */
public enum BarcodeFormat {
    QR_CODE, CODABAR, CODE_39, CODE_93, CODE_128, EAN_8, EAN_13, UPC_A, UPC_E, UPC_EAN_EXTENSION
}
