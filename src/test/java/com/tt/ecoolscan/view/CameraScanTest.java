/*
 * Robolectric tests for camera scanning views and screens. Each test feeds one synthetic preview
 * frame that holds a ZXing-drawn QR code, and checks the result as a React event or a toast. A
 * back camera is registered before each test. A view is created by its React view manager with
 * props applied, shown in an activity, and told it is visible, because windows here never become
 * visible on their own. scan() builds an NV21-sized frame from the camera's preview size and hands
 * it to the shadow camera's preview callback. Results that arrive off the main thread are awaited
 * by idling the main looper or sleeping.
 */
package com.tt.ecoolscan.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.example.host.HostContext;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ViewManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tt.ecoolscan.R;
import com.tt.ecoolscan.rn.ScanPackage;
import com.tt.ecoolscan.zbar.BarCodeActivity;
import com.tt.ecoolscan.zxing.QrCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraScanTest {
    private final HostContext host = new HostContext();

    @Before
    public void backCamera() {
        // Registering camera 0 as back-facing gives the code under test a camera to open.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    private static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Robolectric's windows never turn visible by themselves: the host tells the view. */
    private static void show(Activity activity, View view) {
        activity.setContentView(view);
        // Runs the work that setContentView posted before the view hears it is visible.
        ShadowLooper.idleMainLooper();
        view.dispatchWindowVisibilityChanged(View.VISIBLE);
    }

    /** Shows the view, then hands its camera a preview frame holding the QR code of text. */
    private static QRCodeView scan(Activity activity, View view, int scanViewId, String text) throws Exception {
        if (view != null) {
            show(activity, view);
        }
        // A null view means the activity already shows the layout, so the scan view is looked up
        // in its window.
        QRCodeView scanView = (view != null ? view : activity.getWindow().getDecorView()).findViewById(scanViewId);
        Camera.Size size = scanView.mCamera.getParameters().getPreviewSize();
        // The code is a square of the preview height, so it fits inside the frame.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        // NV21 takes width×height bytes of luminance plus half that for chroma; a 640×480 preview
        // gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luminance plane is filled: dark where the code has a module, white
                // elsewhere, including the columns right of the square.
                frame[y * size.width + x] = x < matrix.getWidth() && matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(scanView.mCamera).invokePreviewCallback(frame);
        return scanView;
    }

    private View view(String name, JavaOnlyMap props) {
        ViewManager manager = host.viewManager(new ScanPackage(), name);
        View view = manager.createView(1, host.themed(), null, null, null);
        // ReactStylesDiffMap routes each prop to the manager's property setters, as React Native
        // does.
        manager.updateProperties(view, new ReactStylesDiffMap(props));
        return view;
    }

    @Test
    public void barCodeViewReportsTheCodeAndSwitchesTheTorch() throws Exception {
        grantCamera();
        View view = view("RNBarCodeView", JavaOnlyMap.of("vibrator", true, "desc", "请扫码"));
        scan(host.activity, view, R.id.zxingview, "lost");
        // Hidden while the frame's answer waits on the main thread, then shown again.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        view.dispatchWindowVisibilityChanged(View.GONE);
        view.dispatchWindowVisibilityChanged(View.VISIBLE);
        QRCodeView scanView = scan(host.activity, null, R.id.zxingview, "bar-1");
        assertEquals("scanResult", host.event(1)[0]);
        // The first and only event is bar-1, so the pending "lost" result was not emitted after
        // the view was hidden.
        assertEquals(JavaOnlyMap.of("result", "bar-1"), host.events.get(0)[1]);

        view.findViewById(R.id.iv_light).performClick();
        // One click turns the torch on and a second click turns the flash off.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, scanView.mCamera.getParameters().getFlashMode());
        view.findViewById(R.id.iv_light).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, scanView.mCamera.getParameters().getFlashMode());
    }

    @Test
    public void qrCodeViewReportsQrCodesUnlessScanningBarcodesOnly() throws Exception {
        grantCamera();
        scan(host.activity, view("RNQRCodeView", JavaOnlyMap.of("desc", "请扫码")), R.id.surface_view_scan, "qr-2");
        assertEquals(JavaOnlyMap.of("result", "qr-2"), host.event(1)[1]);

        // With scanType 1 the QR code is decoded from the frame but produces no event.
        scan(host.activity, view("RNQRCodeView", JavaOnlyMap.of("scanType", 1)), R.id.surface_view_scan, "qr-3");
        // The sleep gives decoding time to finish, so a missing event means none was sent and not
        // that it was late.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(1, host.events.size());
    }

    @Test
    public void cameraOpensOnceTheUserAllowsAndARefusalToasts() throws Exception {
        Activity screen = Robolectric.buildActivity(QrCodeActivity.class).setup().get();
        assertNull(ShadowToast.getTextOfLatestToast());
        // Only the refusal brings the toast, and the scan view is left with no camera.
        HostContext.answerPermissions(screen, false);
        assertEquals("没有照相机权限", ShadowToast.getTextOfLatestToast());
        assertNull(((QRCodeView) screen.findViewById(R.id.zxingview)).mCamera);

        show(host.activity, view("RNBarCodeView", new JavaOnlyMap()));
        // The view asked for exactly the camera permission, and granting it opens the camera for
        // the scan below.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, HostContext.answerPermissions(host.activity, true));
        scan(host.activity, null, R.id.zxingview, "bar-6");
        assertEquals(JavaOnlyMap.of("result", "bar-6"), host.event(1)[1]);
    }

    private static String screenToast(Class<? extends Activity> screen, int scanViewId, String text) throws Exception {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        scan(activity, null, scanViewId, text);
        long end = System.currentTimeMillis() + 10000;
        // The decoded text reaches the toast on the main looper, so the loop idles it for up to
        // ten seconds until a toast appears.
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void screensToastTheResult() throws Exception {
        grantCamera();
        assertEquals("到的内容:zbar-4", screenToast(BarCodeActivity.class, R.id.zbarview, "zbar-4"));
        // Resetting clears the last toast, so the next wait stops only on the new screen's toast.
        ShadowToast.reset();
        assertEquals("扫码结果:zxing-5", screenToast(QrCodeActivity.class, R.id.zxingview, "zxing-5"));
        ShadowToast.reset();
        // A frame holding only a space gives the failure toast and not a result.
        assertEquals("扫码失败", screenToast(QrCodeActivity.class, R.id.zxingview, " "));
    }
}
