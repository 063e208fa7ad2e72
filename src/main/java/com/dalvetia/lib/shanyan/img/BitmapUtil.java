package com.dalvetia.lib.shanyan.img;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.File;

public class BitmapUtil {

    /**
     * The image JavaScript names: an image file's path, or a drawable resource's name (React
     * Native's release builds bundle images as drawables); null when neither loads.
     */
    public static Drawable loadImage(Activity activity, String image) {
        if (activity == null || TextUtils.isEmpty(image)) {
            return null;
        }
        String path = image.startsWith("file://") ? image.substring(7) : image;
        if (new File(path).isFile()) {
            return Drawable.createFromPath(path);
        }
        // Looks up the name as given, not the stripped path; 0 means there is no such drawable.
        int id = activity.getResources().getIdentifier(image, "drawable", activity.getPackageName());
        return id == 0 ? null : activity.getResources().getDrawable(id);
    }
}
