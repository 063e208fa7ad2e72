/*
 * Works in milliseconds throughout: the trimmer's limits in seconds become mMinMs and a cap on the
 * length, and both seek bars count STEP_MS steps. Zero on the length bar means mMinMs. Whenever
 * either bar moves, updateRange re-derives the start bar's max, so start plus length stays inside
 * the video. Confirm chains asynchronous steps (trim, optional compress, cover), each started from
 * the previous step's finish. All files go under StorageUtil.getVideoDir, named by one shared
 * timestamp.
 */
package com.dalvetia.video.features.trim;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalvetia.video.R;
import com.dalvetia.video.VideoModule;
import com.dalvetia.video.features.compress.VideoCompressor;
import com.dalvetia.video.interfaces.VideoProcessListener;
import com.dalvetia.video.utils.StorageUtil;

import java.io.File;
import java.util.Locale;

/**
 * Plays the video and lets the user keep a part of it between the trimmer's min and max time.
 * Confirming cuts that part, compresses it when the compress level asks for it and takes its cover,
 * then hands videoSign with both paths to VideoModule.listener; errors go there too.
 */
public class VideoTrimmerActivity extends Activity {
    private static final String VIDEO_PATH = "video_path";
    /** The seek bars move in steps of this many milliseconds. */
    private static final int STEP_MS = 100;

    private VideoView mVideoView;
    private TextView mTvRange;
    private SeekBar mSbStart;
    private SeekBar mSbLength;
    private Button mBtnConfirm;
    private String mPath;
    private long mDurationMs;
    private long mMinMs;

    public static void call(Activity from, String videoPath) {
        from.startActivity(new Intent(from, VideoTrimmerActivity.class).putExtra(VIDEO_PATH, videoPath));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trimmer);
        mVideoView = findViewById(R.id.video_view);
        mTvRange = findViewById(R.id.tv_range);
        mSbStart = findViewById(R.id.sb_start);
        mSbLength = findViewById(R.id.sb_length);
        mBtnConfirm = findViewById(R.id.btn_confirm);
        mPath = getIntent().getStringExtra(VIDEO_PATH);

        // Example with the default limits of 15 and 3 seconds and a 10 s video: maxMs is 15000,
        // mMinMs is 3000 and mDurationMs is 10000.
        long maxMs = VideoTrimmerUtil.getVideoMaxTime() * 1000L;
        mMinMs = VideoTrimmerUtil.getVideoMinTime() * 1000L;
        mDurationMs = readDuration(mPath);
        // 时长未知时按最长时长截取
        if (mDurationMs <= 0) {
            mDurationMs = maxMs;
        }
        // The longest part that can be kept: the video's length, capped at maxMs and raised to
        // mMinMs. In the example this is 10000, so the length bar gets 70 steps and starts at its
        // end, which gives a 10 s length with the start fixed at 0.
        long longest = Math.max(mMinMs, Math.min(maxMs, mDurationMs));
        mSbLength.setMax((int) ((longest - mMinMs) / STEP_MS));
        mSbLength.setProgress(mSbLength.getMax());
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateRange();
                if (seekBar == mSbStart) {
                    // Only the start bar moves the playback, so the user sees the new first frame.
                    mVideoView.seekTo((int) getStartMs());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        mSbStart.setOnSeekBarChangeListener(listener);
        mSbLength.setOnSeekBarChangeListener(listener);
        updateRange();

        findViewById(R.id.btn_cancel).setOnClickListener(v -> finish());
        mBtnConfirm.setOnClickListener(v -> confirm());
        mVideoView.setVideoPath(mPath);
        mVideoView.start();
    }

    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Any failure, including a missing duration key that makes parseLong throw, gives 0
            // and so falls back to maxMs.
            retriever.setDataSource(path);
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0;
        } finally {
            // Release has its own catch so that a failure there cannot replace the returned
            // duration.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private long getStartMs() {
        return mSbStart.getProgress() * (long) STEP_MS;
    }

    private long getLengthMs() {
        return mMinMs + mSbLength.getProgress() * (long) STEP_MS;
    }

    /** The start can go as far as the chosen length still fits into the video. */
    private void updateRange() {
        // Example: a 6000 ms length in a 10000 ms video makes the start bar's max 40, a latest
        // start of 4000 ms. A video shorter than mMinMs gets a max of 0.
        mSbStart.setMax((int) (Math.max(0, mDurationMs - getLengthMs()) / STEP_MS));
        mTvRange.setText(String.format(Locale.CHINA, "起点 %.1f秒  时长 %.1f秒", getStartMs() / 1000f, getLengthMs() / 1000f));
    }

    private void confirm() {
        // Disabling the button keeps a second tap from starting a second processing chain.
        mBtnConfirm.setEnabled(false);
        mBtnConfirm.setText("处理中...");
        mVideoView.pause();
        final String dir = StorageUtil.getVideoDir();
        // One stamp names the trim, compress and cover files of this run alike.
        final long stamp = System.currentTimeMillis();
        VideoTrimmerUtil.trim(mPath, new File(dir, "trim_" + stamp + ".mp4").getPath(), getStartMs(),
            getStartMs() + getLengthMs(), new Step() {
                @Override
                public void finish(String trimmed) {
                    if (VideoTrimmerUtil.getCompressLevel() > 0) {
                        VideoCompressor.compress(trimmed, new File(dir, "compress_" + stamp + ".mp4").getPath(), new Step() {
                            @Override
                            public void finish(String compressed) {
                                // With compression on, the cover comes from the compressed file,
                                // and the listener gets that file's path.
                                takeCover(compressed, new File(dir, "cover_" + stamp + ".jpg").getPath());
                            }
                        });
                    } else {
                        takeCover(trimmed, new File(dir, "cover_" + stamp + ".jpg").getPath());
                    }
                }
            });
    }

    private void takeCover(final String video, String coverPath) {
        VideoCompressor.getVideoCover(video, coverPath, new Step() {
            @Override
            public void finish(String cover) {
                if (VideoModule.listener != null) {
                    VideoModule.listener.onSuccess(VideoModule.videoSign, video, cover);
                }
                // The screen closes after success even when no listener is set.
                VideoTrimmerActivity.this.finish();
            }
        });
    }

    /** One processing step: a cancel closes the screen, an error also goes to the listener. */
    private abstract class Step implements VideoProcessListener {
        @Override
        public void cancel() {
            VideoTrimmerActivity.this.finish();
        }

        @Override
        public void error(String message) {
            if (VideoModule.listener != null) {
                VideoModule.listener.onError(VideoModule.videoSign, message);
            }
            VideoTrimmerActivity.this.finish();
        }
    }
}
