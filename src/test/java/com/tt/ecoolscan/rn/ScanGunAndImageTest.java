/*
 * Robolectric tests for a barcode module's two inputs: a hardware scan gun that types into a text
 * field, and QR decoding of an image given by URI. Key events go to the field in down/up pairs,
 * and the test expects one result event per Enter and a separate event for Back. Image tests draw
 * a real QR code with ZXing, write it to a temporary PNG, and pass it in as a file URI and as a
 * URI served by a small content provider. Every failure, whether a blank image, a missing file, an
 * empty string or a provider with no row, must yield an empty string.
 */
package com.tt.ecoolscan.rn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.example.host.HostContext;
import com.facebook.react.bridge.JavaOnlyMap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tt.ecoolscan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ScanGunAndImageTest {
    private final HostContext host = new HostContext();

    private static void key(View field, int action, int keyCode) {
        field.dispatchKeyEvent(new KeyEvent(action, keyCode));
    }

    /**
     * Each key is pressed and released, as a scan gun's keystrokes arrive.
     */
    private static void type(View field, int... keyCodes) {
        for (int keyCode : keyCodes) {
            key(field, KeyEvent.ACTION_DOWN, keyCode);
            key(field, KeyEvent.ACTION_UP, keyCode);
        }
    }

    @Test
    public void scannerKeysArriveAsOneCodeEachAndBackIsReported() {
        View view = host.viewManager(new ScanPackage(), "RNScanGunView").createView(1, host.themed(), null, null, null);
        View field = view.findViewById(R.id.etScanGun);
        type(field, KeyEvent.KEYCODE_A);
        // Holding shift across B turns it into an upper-case "B", so Enter sends "aB3".
        key(field, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT);
        type(field, KeyEvent.KEYCODE_B);
        key(field, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT);
        type(field, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_ENTER);
        // Only "x9" is reported, so each Enter clears the codes typed before it.
        type(field, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_ENTER);
        type(field, KeyEvent.KEYCODE_BACK);

        assertEquals(3, host.events.size());
        assertArrayEquals(new Object[]{"scanGunResult", JavaOnlyMap.of("result", "aB3")}, host.events.get(0));
        assertArrayEquals(new Object[]{"scanGunResult", JavaOnlyMap.of("result", "x9")}, host.events.get(1));
        // Back adds a third event of its own and not a scan result.
        assertEquals("onBackClick", host.events.get(2)[0]);
    }

    /** A gallery whose images' DATA column is their URI's path; "/empty" finds no image. */
    public static class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor.addRow throws unless the row has one value per column, so this provider
            // only works for a query that asks for one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (!uri.getPath().equals("/empty")) {
                cursor.addRow(new Object[]{uri.getPath()});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private String convert(String uri) {
        // A fresh module is made on each call through the same host, so the calls keep
        // accumulating.
        ScanModule module = host.module(new ScanPackage(), "DLReactNativeQRScanner");
        // The callback's call will be the next one recorded, so its 1-based index is the current
        // size plus one.
        int count = host.calls.size() + 1;
        module.convertImageToQRCode(uri, host.callback());
        return (String) host.call(count)[0];
    }

    @Test
    public void imageGivesItsQrTextOrNothing() throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode("ecool-42", BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // Set matrix cells become black pixels and the rest white, so the 300×300 image is
                // a plain QR code.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File code = File.createTempFile("code", ".png");
        ImageIO.write(image, "png", code);
        File blank = File.createTempFile("blank", ".png");
        // A new TYPE_INT_RGB image is all black and holds no code.
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", blank);

        assertEquals("ecool-42", convert("file://" + code.getPath()));
        assertEquals("", convert("file://" + blank.getPath()));
        assertEquals("", convert("file:///no/such.png"));
        assertEquals("", convert(""));
        // The provider answers for the authority "gallery", so the URIs below resolve to the
        // temporary file's path.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        assertEquals("ecool-42", convert("content://gallery" + code.getPath()));
        assertEquals("", convert("content://gallery/empty"));
    }
}
