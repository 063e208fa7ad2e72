package com.pelvolix.dlsharemoduleandroid;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;

import java.io.File;

/**
 * File downloads through OkGo, which must have been initialised.
 */
public class FileDownUpLoad {

    /**
     * Downloads url to destDir/fileName: progress as it goes, then onSuccess or onFail, on the main
     * thread.
     */
    public static void downLoadFile(Object tag, String url, String destDir, String fileName,
                                    final FileDownCallBackInterface callBack) {
        // The tag groups requests, so OkGo can cancel them all together through that tag.
        OkGo.get(url).tag(tag).execute(new FileCallback(destDir, fileName) {
            @Override
            public void onSuccess(File file) {
                callBack.onSuccess(file);
            }

            @Override
            public void downloadProgress(float fraction) {
                // fraction runs from 0 to 1.
                callBack.onProress(fraction);
            }

            @Override
            public void onError(Exception e) {
                // Any failure ends here, and onSuccess is not called for it.
                callBack.onFail(e);
            }
        });
    }
}
