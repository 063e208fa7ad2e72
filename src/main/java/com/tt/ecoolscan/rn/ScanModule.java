package com.tt.ecoolscan.rn;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.tt.ecoolscan.zxing.QRCodeDecoder;

import me.devilsen.czxing.util.BitmapUtil;

public class ScanModule extends ReactContextBaseJavaModule
{
    private ReactApplicationContext reactContext;

    public ScanModule(ReactApplicationContext reactContext)
    {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void convertImageToQRCode(final String uriStr, final Callback callback) {
        // Null or empty input is answered at once on the calling thread, without starting a
        // thread.
        if (TextUtils.isEmpty(uriStr)) {
            callback.invoke("");
            return;
        }

        // Resolution and decoding run on a new thread, so the calling method returns before the
        // callback fires.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse(uriStr);
                String[] proj = { MediaStore.Images.Media.DATA };
                ContentResolver resolver = reactContext.getContentResolver();
                Cursor cursor = resolver.query(uri, proj, null, null, null);

                if (null == cursor) {
                    // No content provider entry: fall back to a plain file:// path
                    if (!uriStr.startsWith("file://")) {
                        callback.invoke("");
                        return;
                    }
                    BitmapUtil.getDecodeAbleBitmap(uriStr.substring(7));
                    try {
                        String decodeResult = QRCodeDecoder.syncDecodeQRCode(uriStr.substring(7));
                        if (decodeResult == null) {
                            callback.invoke("");
                        } else {
                            callback.invoke(decodeResult);
                        }
                    } catch (Exception e) {
                        callback.invoke("");
                    }
                } else {
                    // An empty cursor, a missing column or a failed decoding gives ""; the cursor
                    // is closed either way.
                    try {
                        cursor.moveToFirst();
                        String imagePath = cursor.getString(cursor.getColumnIndex(proj[0]));
                        String decodeResult = QRCodeDecoder.syncDecodeQRCode(imagePath);
                        if (decodeResult == null) {
                            callback.invoke("");
                        } else {
                            callback.invoke(decodeResult);
                        }
                    } catch (Exception e) {
                        callback.invoke("");
                    } finally {
                        cursor.close();
                    }
                }
            }
        }).start();
    }

    @Override
    public String getName()
    {
        // JavaScript reaches this module under this name in NativeModules.
        return "DLReactNativeQRScanner";
    }
}
