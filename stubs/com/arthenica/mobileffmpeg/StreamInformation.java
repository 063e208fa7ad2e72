package com.arthenica.mobileffmpeg;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for mobile-ffmpeg 4.3's StreamInformation (not served), over one stream of ffprobe's
 * JSON.
 */
public class StreamInformation {
    private final JSONObject stream;

    StreamInformation(JSONObject stream) {
        this.stream = stream;
    }

    public String getType() {
        return stream.optString("codec_type");
    }

    public Long getWidth() {
        return stream.has("width") ? stream.optLong("width") : null;
    }

    public Long getHeight() {
        return stream.has("height") ? stream.optLong("height") : null;
    }

    /**
     * The stream's tag. ffmpeg 4.3 gave a rotated stream's angle as the "rotate" tag; newer ffprobe
     * gives it as display-matrix side data, which stands in for it here.
     */
    public String getMetadata(String key) {
        JSONObject tags = stream.optJSONObject("tags");
        if (tags != null && tags.has(key)) {
            return tags.optString(key);
        }
        JSONArray sideData = stream.optJSONArray("side_data_list");
        for (int i = 0; "rotate".equals(key) && sideData != null && i < sideData.length(); i++) {
            if (sideData.optJSONObject(i).has("rotation")) {
                return String.valueOf((sideData.optJSONObject(i).optInt("rotation") % 360 + 360) % 360);
            }
        }
        return null;
    }
}
