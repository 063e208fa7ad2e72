package com.arthenica.mobileffmpeg;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for mobile-ffmpeg 4.3's MediaInformation (not served), over ffprobe's JSON.
 */
public class MediaInformation {
    private final JSONObject format;
    private final List<StreamInformation> streams = new ArrayList<>();

    MediaInformation(JSONObject json) {
        format = json.optJSONObject("format");
        JSONArray array = json.optJSONArray("streams");
        for (int i = 0; array != null && i < array.length(); i++) {
            streams.add(new StreamInformation(array.optJSONObject(i)));
        }
    }

    /** The overall bitrate in kb/s, or null when unknown. */
    public Long getBitrate() {
        String bitrate = format == null ? "" : format.optString("bit_rate");
        return bitrate.isEmpty() ? null : Long.parseLong(bitrate) / 1000;
    }

    public List<StreamInformation> getStreams() {
        return streams;
    }
}
