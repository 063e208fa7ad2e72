/*
 * Builds FFmpeg command lines as strings, runs them on a background task, and reports the result
 * through a `VideoProcessListener`. `compress` re-encodes a video with H.264, capping the bitrate
 * and shrinking large frames. `getVideoCover` extracts one frame as an image, and `setVideoCover`
 * embeds such an image as the video's attached picture. Each callback maps FFmpeg's return code to
 * finish (with the output path), cancel, or error, and dumps FFmpeg's last output on error.
 */
package com.dalvetia.video.features.compress;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

import android.util.Log;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.arthenica.mobileffmpeg.StreamInformation;
import com.arthenica.mobileffmpeg.util.AsyncSingleFFmpegExecuteTask;
import com.arthenica.mobileffmpeg.util.SingleExecuteCallback;
import com.dalvetia.video.interfaces.VideoProcessListener;
import com.dalvetia.video.utils.TLog;

public class VideoCompressor {

    /**
     * Probes the input synchronously before queuing the encode, so this call blocks the calling
     * thread for the probe.
     */
    public static void compress(String videoPath, String outputPath, VideoProcessListener callback) {
        // 获取视频信息
        MediaInformation information = FFprobe.getMediaInformation(videoPath);
        TLog.e("压缩之前视频信息:");
        TLog.logVideoInfo(information);
        TLog.e("视频码率=" + information.getBitrate());
        // `-y` overwrites an existing output file, and `-threads 4` caps FFmpeg's worker threads.
        // Paths are inserted unquoted.
        String cmd = "-threads 4 -y -i " + videoPath + " -vcodec libx264 -preset superfast ";
        //码率大于1024继续压缩
        if (information.getBitrate() > 1024L) {
            cmd += "-b:v 1024k -bufsize 1024k ";
        }
        // Takes the first stream if it is video, otherwise the second one.
        StreamInformation streamInformation = information.getStreams().get(0);
        if (!streamInformation.getType().equals("video")) {
            streamInformation = information.getStreams().get(1);
        }
        float width = streamInformation.getWidth();
        float height = streamInformation.getHeight();
        try {
            // A missing or non-numeric rotate tag throws, is swallowed, and leaves the dimensions
            // as probed.
            int rotate = Integer.parseInt(information.getStreams().get(0).getMetadata("rotate"));
            // For example, a 1920x1080 stream tagged 90 becomes width 1080 and height 1920, so it
            // is treated as portrait below.
            if (rotate == 90 || rotate == 270) {
                float temp = width;
                width = height;
                height = temp;
            }
        }catch (Exception ignored){

        }
        /**
         * 长宽都大于 720 时，短边缩放到 720
         */
        if (height > 720 && width > 720) {
            if (width > height) {
                //横向视频
                cmd += "-vf scale=-2:720 ";
            } else {
                //竖向视频
                cmd += "-vf scale=720:-2 ";
            }
        }
        cmd += outputPath;
        new AsyncSingleFFmpegExecuteTask(cmd, new SingleExecuteCallback() {
            @Override
            public void apply(int returnCode, String output) {
                if (returnCode == RETURN_CODE_SUCCESS) {
                    TLog.e("处理完成");
                    // The listener is told first, and the output is probed and logged afterwards.
                    callback.finish(outputPath);
                    MediaInformation information = FFprobe.getMediaInformation(outputPath);
                    TLog.e("压缩之后视频信息:");
                    TLog.logVideoInfo(information);
                } else if (returnCode == RETURN_CODE_CANCEL) {
                    TLog.e("取消处理");
                    callback.cancel();
                } else {
                    TLog.e("处理失败");
                    callback.error("视频压缩失败");
                    Config.printLastCommandOutput(Log.ERROR);
                }
            }
        }).execute();
    }

    public static void getVideoCover(String path, String coverPath, VideoProcessListener callback) {
        // Seeks to the one-second mark and writes one frame. `-q:v 2` asks for near-best
        // JPEG-style quality, and `-y` overwrites an existing cover file.
        String cmd = "-ss 00:00:01 -i " + path + " -vframes 1 -y -q:v 2 " + coverPath;
        new AsyncSingleFFmpegExecuteTask(cmd, new SingleExecuteCallback() {
            @Override
            public void apply(int returnCode, String output) {
                if (returnCode == RETURN_CODE_SUCCESS) {
                    TLog.e("提取封面处理完成");
                    TLog.e("提取封面处理完成: " + output);
                    callback.finish(coverPath);
                } else if (returnCode == RETURN_CODE_CANCEL) {
                    TLog.e("提取封面取消处理");
                    callback.cancel();
                } else {
                    TLog.e("提取封面处理失败");
                    callback.error("提取封面失败");
                    Config.printLastCommandOutput(Log.ERROR);
                }
            }
        }).execute();
    }

    public static void setVideoCover(String path, String coverPath, String newPath, VideoProcessListener callback) {
        // The cover (input 1) is mapped first so it becomes output stream 0, which the
        // `attached_pic` disposition marks as the thumbnail. The video is followed by all its
        // streams copied without re-encoding.
        String cmd = "-i " + path + " -i " + coverPath + " -map 1 -map 0 -c copy -disposition:0 attached_pic -y " + newPath;
        new AsyncSingleFFmpegExecuteTask(cmd, new SingleExecuteCallback() {
            @Override
            public void apply(int returnCode, String output) {
                if (returnCode == RETURN_CODE_SUCCESS) {
                    TLog.e("设置封面处理完成");
                    TLog.e("设置封面处理完成: " + output);
                    callback.finish(newPath);
                } else if (returnCode == RETURN_CODE_CANCEL) {
                    TLog.e("设置封面取消处理");
                    callback.cancel();
                } else {
                    TLog.e("设置封面处理失败");
                    callback.error("设置封面失败");
                    Config.printLastCommandOutput(Log.ERROR);
                }
            }
        }).execute();

    }
}
