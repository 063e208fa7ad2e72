package com.arthenica.mobileffmpeg;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Stand-in for mobile-ffmpeg 4.3's FFprobe (not served): the media information comes from the
 * JSON of Debian's ffprobe.
 */
public class FFprobe {

    /** The file's media information, or null when ffprobe can't read it. */
    public static MediaInformation getMediaInformation(String path) {
        synchronized (Config.class) {
            int returnCode = Config.run(Arrays.asList("ffprobe", "-v", "quiet", "-print_format", "json",
                "-show_format", "-show_streams", path));
            try {
                return returnCode == 0 ? new MediaInformation(new JSONObject(Config.getLastCommandOutput())) : null;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
