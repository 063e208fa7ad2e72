/*
 * Robolectric tests for a share module: images downloaded from a loopback HTTP server, then text,
 * links, single images and WeChat targets. Download tests start a share, idle the main looper
 * until the progress dialog closes, and then read the chooser intent the activity started. The
 * images in that intent are compared by content, read through the content resolver. The HTTP
 * server is created lazily by serve() and stopped after each test. FileProvider's static cache is
 * cleared before each test, so each test resolves fresh folders.
 */
package com.pelvolix.dlsharemoduleandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.example.host.HostContext;
import com.facebook.react.bridge.JavaOnlyArray;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;

import javax.imageio.ImageIO;

/** Native graphics: the legacy BitmapFactory takes any file for an image. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class AndroidShareTest {
    private final HostContext host = new HostContext();
    private final AndroidShare module = host.module(new AndroidSharePackage(), "DLShareModule");
    /**
     * This stays null until the first serve() call, so stopServer can skip tests that never
     * download.
     */
    private HttpServer server;

    /** FileProvider keeps each authority's folders for the process; each test has new folders. */
    @Before
    public void newFolders() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void stopServer() {
        if (server != null) {
            // A zero delay closes the server at once, without waiting for exchanges in progress.
            server.stop(0);
        }
    }

    private String serve(String path, byte[] body) throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port; the URLs that serve() builds read it back
            // from getAddress().
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // HttpServer handles exchanges on its dispatcher thread by default; the pool lets the
            // other downloads finish while a late-404 handler is parked.
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        server.createContext(path, exchange -> {
            if (body == null) {
                // A late 404: the batch's other downloads have arrived before it.
                LockSupport.parkNanos(500_000_000L);
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static byte[] png(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        // Only pixel (0,0) takes the colour and the rest stay black, which is enough to make the
        // PNG bytes of different colours differ.
        image.setRGB(0, 0, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** The contents of the images shared, in Base64, as the chosen app reads them. */
    private Set<String> sharedContents(Intent send) throws Exception {
        Set<String> contents = new HashSet<>();
        // Each stream must be a content URI, so the files are shared through a provider and not as
        // raw paths.
        for (Uri uri : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            assertEquals("content", uri.getScheme());
            // Arrays compare by identity, so each file's bytes become a Base64 string that a set
            // can compare by value.
            contents.add(Base64.getEncoder().encodeToString(host.getContentResolver().openInputStream(uri).readAllBytes()));
        }
        return contents;
    }

    /** The Intent inside the chooser the module started last. */
    private Intent chosen() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next
        // activity started.
        Intent chooser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private Dialog waitForDialogToClose() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        long end = System.currentTimeMillis() + 10000;
        // Idling the main looper lets work posted there run, so the dialog can close; the
        // ten-second limit keeps a stuck share from hanging the test.
        while (dialog.isShowing() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
        return dialog;
    }

    @Test
    public void downloadsShareOnlyTheImagesInOneChooser() throws Exception {
        byte[] png = png(0);
        module.shareImageURLs(JavaOnlyArray.of(serve("/a.png", png),
            serve("/b.txt", "not an image".getBytes())), host.callback());
        assertFalse(waitForDialogToClose().isShowing());
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The text file is dropped and the one PNG is still sent as ACTION_SEND_MULTIPLE.
        assertEquals(Collections.singleton(Base64.getEncoder().encodeToString(png)), sharedContents(send));

        // No context is registered for "/none", so HttpServer answers 404 and no chooser is
        // started.
        module.shareImageURL(JavaOnlyArray.of("http://127.0.0.1:" + server.getAddress().getPort() + "/none"), host.callback());
        assertFalse(waitForDialogToClose().isShowing());
        assertNull(shadowOf(host.activity).getNextStartedActivity());
    }

    @Test
    public void eachImageOfABatchHasItsOwnFileAndAFailedBatchLeavesNone() throws Exception {
        JavaOnlyArray urls = new JavaOnlyArray();
        Set<String> served = new HashSet<>();
        for (int i = 0; i < 12; i++) {
            // The colours step by 0x151515, from 0x000000 up to 0xE7E7E7 for i = 11, so all twelve
            // images differ; the set matches only if no file is overwritten by another.
            byte[] image = png(i * 0x151515);
            served.add(Base64.getEncoder().encodeToString(image));
            urls.pushString(serve("/" + i + ".png", image));
        }
        module.shareImageURLs(urls, host.callback());
        waitForDialogToClose();
        assertEquals(served, sharedContents(chosen()));

        // The 404 arrives half a second after red has downloaded, and the whole batch still starts
        // no chooser.
        module.shareImageURLs(JavaOnlyArray.of(serve("/red.png", png(0xff0000)), serve("/gone.png", null)), host.callback());
        waitForDialogToClose();
        assertNull(shadowOf(host.activity).getNextStartedActivity());
        byte[] blue = png(0x0000ff);
        byte[] green = png(0x00ff00);
        module.shareImageURLs(JavaOnlyArray.of(serve("/blue.jpg", blue), serve("/green.png", green)), host.callback());
        waitForDialogToClose();
        // The result is exactly blue and green, so red's file from the failed batch is not shared;
        // blue is served under .jpg with PNG bytes.
        assertEquals(new HashSet<>(Arrays.asList(Base64.getEncoder().encodeToString(blue),
            Base64.getEncoder().encodeToString(green))), sharedContents(chosen()));
    }

    @Test
    public void textLinkAndSingleImageChoosers() {
        module.shareText("你好", host.callback());
        assertEquals("你好", chosen().getStringExtra(Intent.EXTRA_TEXT));
        module.shareLinkURL("https://e.example/x", "标题", "内容", host.callback());
        Intent link = chosen();
        assertArrayEquals(new String[]{"https://e.example/x", "标题", "内容"}, new String[]{
            link.getStringExtra(Intent.EXTRA_TEXT), link.getStringExtra(Intent.EXTRA_TITLE), link.getStringExtra(Intent.EXTRA_SUBJECT)});
        module.ShareSingleImage("file:///sdcard/a.png", host.callback());
        assertEquals(Uri.parse("file:///sdcard/a.png"), chosen().getParcelableExtra(Intent.EXTRA_STREAM));
        module.ShareSingleImage("", host.callback());
        // This is the first recorded call, so the three shares above invoked no callback.
        assertArrayEquals(new Object[]{false, "路径不存在"}, host.call(1));
    }

    @Test
    public void wechatSharesOnlyWhenInstalled() {
        module.shareLocalImageToWechatWithFriend(true, "", host.callback());
        assertArrayEquals(new Object[]{false, "图片路径不能为空"}, host.call(1));
        module.shareLocalImageToWechatWithFriend(true, "file:///sdcard/a.png", host.callback());
        assertArrayEquals(new Object[]{false, "请先安装微信"}, host.call(2));
        // Without WeChat installed this returns without adding a call, so the next share's result
        // is call 3.
        module.openMiniApp("gh_123", "pages/index", 0);

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing a package with WeChat's package name is all it takes for the module to find
        // it.
        shadowOf(host.getPackageManager()).installPackage(wechat);
        module.shareLocalImageToWechatWithFriend(true, "file:///sdcard/a.png", host.callback());
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
        module.shareLocalImageToWechatWithFriend(false, "file:///sdcard/a.png", host.callback());
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
        // Both shares to the installed app call back, and the timeline share's success is call 4.
        assertArrayEquals(new Object[]{true, "分享成功"}, host.call(4));
    }
}
