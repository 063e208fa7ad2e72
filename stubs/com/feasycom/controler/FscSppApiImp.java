package com.feasycom.controler;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.feasycom.bean.BluetoothDeviceWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for Feasycom's SPP API (a device SDK, not served), over Android's own Bluetooth API:
 * the scan reports the bonded devices and those discovery finds; connect opens an RFCOMM socket to
 * the serial-port service and reports every packet read from it. Callbacks come on the main
 * thread.
 */
public class FscSppApiImp {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static FscSppApiImp instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable stopScan = this::stopScan;
    private BluetoothAdapter adapter;
    private FscSppCallbacksImp callbacks = new FscSppCallbacksImp();
    private BluetoothSocket socket;
    private BluetoothDevice connectedDevice;
    private boolean receiverRegistered;

    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                callbacks.sppDeviceFound(new BluetoothDeviceWrapper(device),
                    intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE));
            }
        }
    };

    private FscSppApiImp(Context context) {
        this.context = context;
    }

    public static synchronized FscSppApiImp getInstance(Context context) {
        if (instance == null) {
            instance = new FscSppApiImp(context.getApplicationContext());
        }
        return instance;
    }

    public void initialize() {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void setCallbacks(FscSppCallbacksImp callbacks) {
        this.callbacks = callbacks;
    }

    /** Scans for scanMillis milliseconds. */
    public void startScan(int scanMillis) {
        if (!receiverRegistered) {
            context.registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            receiverRegistered = true;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            callbacks.sppDeviceFound(new BluetoothDeviceWrapper(device), 0);
        }
        adapter.startDiscovery();
        handler.removeCallbacks(stopScan);
        handler.postDelayed(stopScan, scanMillis);
    }

    public void stopScan() {
        handler.removeCallbacks(stopScan);
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
    }

    public synchronized boolean isConnected(String mac) {
        return socket != null && connectedDevice.getAddress().equalsIgnoreCase(mac);
    }

    /** The API holds one link: a link to another device is closed and reported first. */
    public void connect(String mac) {
        if (!isConnected(mac)) {
            disconnect();
        }
        final BluetoothDevice device = adapter.getRemoteDevice(mac);
        new Thread(() -> {
            final BluetoothSocket opened;
            try {
                adapter.cancelDiscovery();
                opened = device.createRfcommSocketToServiceRecord(SPP_UUID);
                opened.connect();
            } catch (IOException e) {
                // 连接失败
                handler.post(() -> callbacks.sppDisconnected(device));
                return;
            }
            synchronized (this) {
                socket = opened;
                connectedDevice = device;
            }
            handler.post(() -> callbacks.sppConnected(device));
            try {
                read(opened);
            } catch (IOException e) {
                // 连接断开
            }
            synchronized (this) {
                if (socket != opened) {
                    // disconnect() has closed it and told the callbacks
                    return;
                }
                socket = null;
            }
            close(opened);
            handler.post(() -> callbacks.sppDisconnected(device));
        }, "spp-" + mac).start();
    }

    private void read(BluetoothSocket opened) throws IOException {
        InputStream in = opened.getInputStream();
        byte[] buffer = new byte[1024];
        int count;
        while ((count = in.read(buffer)) > 0) {
            synchronized (this) {
                if (socket != opened) {
                    // closed by disconnect() or by a link to another device
                    return;
                }
            }
            final byte[] packet = Arrays.copyOf(buffer, count);
            StringBuilder hex = new StringBuilder();
            for (byte b : packet) {
                hex.append(String.format("%02X", b));
            }
            final String text = new String(packet, StandardCharsets.UTF_8);
            handler.post(() -> callbacks.packetReceived(packet, text, hex.toString()));
        }
    }

    public void disconnect() {
        final BluetoothSocket closing;
        final BluetoothDevice device;
        synchronized (this) {
            closing = socket;
            device = connectedDevice;
            socket = null;
        }
        if (closing != null) {
            close(closing);
            handler.post(() -> callbacks.sppDisconnected(device));
        }
    }

    private static void close(BluetoothSocket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
