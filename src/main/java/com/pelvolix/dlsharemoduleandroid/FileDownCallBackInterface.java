/*
 * Outcomes a file download reports: progress ratio, the saved file, or the failure.
 */
package com.pelvolix.dlsharemoduleandroid;

import java.io.File;

public interface FileDownCallBackInterface {
    void onProress(float ratio);

    void onSuccess(File file);

    void onFail(Exception ex);
}
