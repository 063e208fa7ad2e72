package com.mylhyl.acp;

import java.util.List;

/**
 * Stand-in for Acp's AcpListener (not served).
 */
public interface AcpListener {
    void onGranted();

    void onDenied(List<String> permissions);
}
