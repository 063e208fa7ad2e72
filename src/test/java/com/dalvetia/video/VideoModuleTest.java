/*
 * Robolectric tests of VideoModule's static entry points against the plain Activity of a
 * HostContext. A VideoResultListener records successes as {sign, videoPath, coverPath} and errors
 * as {sign, message} in results. The tests cover play, which either starts a viewer intent or adds
 * an overlay depending on the manufacturer, the start sheet with its record and select paths, the
 * toast after a refused permission, passing a picked video to the trimmer, and a full trim whose
 * output length is measured by an ffprobe process.
 */
package com.dalvetia.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dalvetia.video.features.compress.VideoCompressorTest;
import com.dalvetia.video.features.trim.VideoTrimmerActivity;
import com.dalvetia.video.features.trim.VideoTrimmerUtil;
import com.dalvetia.video.interfaces.VideoResultListener;
import com.example.host.HostContext;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class VideoModuleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Activity activity = new HostContext().activity;
    /**
     * HostContext.await polls this list and locks on it while it reads the list.
     */
    private final List<Object[]> results = new ArrayList<>();
    private final VideoResultListener listener = new VideoResultListener() {
        @Override
        public void onSuccess(String videoSign, String videoPath, String coverPath) {
            results.add(new Object[]{videoSign, videoPath, coverPath});
        }

        @Override
        public void onError(String videoSign, String message) {
            results.add(new Object[]{videoSign, message});
        }
    };

    @Test
    public void playStartsAPlayerOrShowsTheOverlayOnHonor() {
        // With the default manufacturer, play starts an ACTION_VIEW intent typed video/mp4.
        VideoModule.play("file:///sdcard/a.mp4", activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/mp4", intent.getType());

        // Changes the manufacturer for the rest of this test; with this value play adds an overlay
        // to the content view instead of starting an activity.
        ShadowBuild.setManufacturer("HONOR");
        ViewGroup content = activity.findViewById(android.R.id.content);
        VideoModule.play("file:///sdcard/a.mp4", activity);
        assertEquals(1, content.getChildCount());
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void sheetRecordsOrSelectsAndThePickOpensTheTrimmer() {
        VideoModule.start("", 10, 0, listener, activity);
        // An empty sign is expected to open no sheet.
        assertNull(ShadowDialog.getLatestDialog());
        VideoModule.record("sign", 10, 0, listener, activity);
        // Every requested permission is refused, which must end in the toast below.
        HostContext.answerPermissions(activity, false);
        assertEquals("未授予存储权限,功能不可用", ShadowToast.getTextOfLatestToast());

        // Granted directly, so the next start goes on to the sheet without a request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        VideoModule.start("sign", 10, 0, listener, activity);
        GridView sheet = ShadowDialog.getLatestDialog().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        // Item 0 is the record entry; the capture intent carries the 10 passed to start as its
        // duration limit.
        sheet.performItemClick(sheet.getChildAt(0), 0, sheet.getItemIdAtPosition(0));
        ShadowLooper.idleMainLooper();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        assertEquals(10, capture.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));

        // Advances the main looper clock by one second and runs whatever comes due before select
        // is called.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        VideoModule.select("sign", 10, 0, listener, activity);
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().endsWith("PictureSelectorSupporterActivity"));
        // No picker screen runs here, so the test calls the selector config's result listener with
        // one picked video.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener
            .onResult(new ArrayList<>(Arrays.asList(LocalMedia.generateLocalMedia("/sdcard/picked.mp4", "video/mp4"))));
        Intent trimmer = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoTrimmerActivity.class.getName(), trimmer.getComponent().getClassName());
        // The picked path reaches the trimmer under the "video_path" extra.
        assertEquals("/sdcard/picked.mp4", trimmer.getStringExtra("video_path"));

        VideoModule.start("sign-F", 10, 1, listener, activity);
        sheet = ShadowDialog.getLatestDialog().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        sheet.performItemClick(sheet.getChildAt(1), 1, sheet.getItemIdAtPosition(1));
        ShadowLooper.idleMainLooper();
        // The 1 passed as start's fourth argument is expected to become the trimmer's compress
        // level once item 1 is chosen.
        assertEquals(1, VideoTrimmerUtil.getCompressLevel());
    }

    @Test
    public void confirmedTrimmerHandsOnTheCutCompressedVideoAndItsCover() throws Exception {
        VideoModule.init(activity, "com.example.app");
        // Sets the sign, 3 and compress level 1 that the trimmer started below is expected to use.
        VideoModule.select("sign-7", 3, 1, listener, activity);
        // The clip lasts four seconds, longer than the 3 passed to select.
        String clip = VideoCompressorTest.clip(folder.getRoot(), "clip.mp4", "320x240");
        Intent intent = new Intent(activity, VideoTrimmerActivity.class).putExtra("video_path", clip);
        Activity trimmer = Robolectric.buildActivity(VideoTrimmerActivity.class, intent).setup().get();
        trimmer.findViewById(R.id.btn_confirm).performClick();

        // Runs the main looper until the first result arrives; index 1 is the video path, index 2
        // the cover path.
        Object[] result = HostContext.await(results, 1);
        assertEquals("sign-7", result[0]);
        assertTrue(new File((String) result[2]).isFile());
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
            "-of", "csv=p=0", (String) result[1]).start();
        // Only the duration is printed, as a bare number; 0.05 s of slack above 3 is allowed.
        assertTrue(Double.parseDouble(new Scanner(probe.getInputStream()).next()) <= 3.05);
        assertTrue(trimmer.isFinishing());
    }
}
