package com.feasycom.bean;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for Feasycom's BluetoothDeviceWrapper (a device SDK, not served).
 */
public class BluetoothDeviceWrapper {
    private final BluetoothDevice device;

    public BluetoothDeviceWrapper(BluetoothDevice device) {
        this.device = device;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public String getName() {
        return device.getName();
    }
}
