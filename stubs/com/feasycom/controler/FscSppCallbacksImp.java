package com.feasycom.controler;

import android.bluetooth.BluetoothDevice;

import com.feasycom.bean.BluetoothDeviceWrapper;

/**
 * Stand-in for Feasycom's SPP callbacks (a device SDK, not served): a base whose methods do
 * nothing.
 */
public class FscSppCallbacksImp {
    public void sppDeviceFound(BluetoothDeviceWrapper device, int rssi) {
    }

    public void sppConnected(BluetoothDevice device) {
    }

    public void sppDisconnected(BluetoothDevice device) {
    }

    public void packetReceived(byte[] dataByte, String dataString, String dataHexString) {
    }
}
