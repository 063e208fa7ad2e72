/*
 * Robolectric tests of VideoCompressor's compress, cover extraction and cover embedding. They work
 * on clips written by an external ffmpeg process and inspect the output with FFprobe. Every
 * VideoProcessListener callback appends a tagged array to results, and result runs one step and
 * waits until a new entry arrives. ffmpeg and clip are public static, and VideoModuleTest uses
 * clip.
 */
package com.dalvetia.video.features.compress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.StreamInformation;
import com.dalvetia.video.interfaces.VideoProcessListener;
import com.example.host.HostContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoCompressorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final List<Object[]> results = new ArrayList<>();
    private final VideoProcessListener listener = new VideoProcessListener() {
        @Override
        public void finish(String path) {
            results.add(new Object[]{"finish", path});
        }

        @Override
        public void cancel() {
            results.add(new Object[]{"cancel"});
        }

        @Override
        public void error(String message) {
            results.add(new Object[]{"error", message});
        }
    };

    /** Runs Debian's ffmpeg with the arguments; the path of the file it writes last. */
    public static String ffmpeg(String... arguments) throws Exception {
        // -v error limits output to errors, and -y overwrites, so a file name can be written
        // twice, as wide.mp4 is below.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(arguments));
        // inheritIO sends ffmpeg's output to the test console; any non-zero exit fails the test.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        // Every call here ends with the output path; an empty argument list would throw here.
        return arguments[arguments.length - 1];
    }

    /** A four-second test clip of the size. */
    public static String clip(File folder, String name, String size) throws Exception {
        // testsrc at 5 frames per second for 4 seconds gives 20 frames, encoded as H.264 in
        // yuv420p.
        return ffmpeg("-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=5", "-t", "4", "-c:v", "libx264",
            "-preset", "ultrafast", "-pix_fmt", "yuv420p", new File(folder, name).getPath());
    }

    private Object[] result(Runnable step) {
        // The count is taken before the step runs, so the entry returned is the first one the step
        // adds.
        int count = results.size() + 1;
        step.run();
        return HostContext.await(results, count);
    }

    private long[] compressedSize(String path) {
        String out = path + ".out.mp4";
        // The output goes next to the input with ".out.mp4" appended, and finish must report
        // exactly that path.
        assertArrayEquals(new Object[]{"finish", out}, result(() -> VideoCompressor.compress(path, out, listener)));
        StreamInformation stream = FFprobe.getMediaInformation(out).getStreams().get(0);
        return new long[]{stream.getWidth(), stream.getHeight()};
    }

    @Test
    public void compressScalesTheShortSideTo720() throws Exception {
        File dir = folder.getRoot();
        // Short side 1080 goes to 720, and the long side scales with it: 1920 * 720 / 1080 = 1280.
        assertArrayEquals(new long[]{1280, 720}, compressedSize(clip(dir, "wide.mp4", "1920x1080")));
        // Rotation metadata is copied in without re-encoding; the expected size is the 1280x720
        // result with width and height swapped.
        assertArrayEquals(new long[]{720, 1280},
            compressedSize(ffmpeg("-i", clip(dir, "wide.mp4", "1920x1080"), "-metadata:s:v:0", "rotate=90", "-c", "copy",
                new File(dir, "turned.mp4").getPath())));
        // A short side of 360 is below 720, so the size stays as it is.
        assertArrayEquals(new long[]{640, 360}, compressedSize(clip(dir, "small.mp4", "640x360")));
    }

    @Test
    public void coverIsTakenAndSetIntoANewFile() throws Exception {
        String video = clip(folder.getRoot(), "video.mp4", "640x360");
        String cover = new File(folder.getRoot(), "cover.jpg").getPath();
        String withCover = new File(folder.getRoot(), "with-cover.mp4").getPath();
        assertArrayEquals(new Object[]{"finish", cover}, result(() -> VideoCompressor.getVideoCover(video, cover, listener)));
        byte[] jpeg = Files.readAllBytes(new File(cover).toPath());
        // FF D8 is the JPEG start-of-image marker.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));
        assertArrayEquals(new Object[]{"finish", withCover},
            result(() -> VideoCompressor.setVideoCover(video, cover, withCover, listener)));
        // The clip has only a video stream, so two streams means the cover was added as a second
        // one.
        assertEquals(2, FFprobe.getMediaInformation(withCover).getStreams().size());

        assertArrayEquals(new Object[]{"error", "提取封面失败"},
            result(() -> VideoCompressor.getVideoCover(video + ".missing", cover, listener)));
    }
}
