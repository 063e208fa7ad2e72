/*
 * Links React Native to a Bluetooth SPP device: JS calls start a permission-gated scan, list the
 * devices found, and connect or disconnect, while native callbacks push events back to JS. Found
 * devices collect in mDevices, keyed by MAC address; the scan callbacks fill it, devices() reads
 * it and the adapter-state receiver clears it. startScanDevice must run and be granted before
 * connect or disconnect do anything, because it is what creates fscSppApi. If Bluetooth is off,
 * the scan waits on scanOnBluetoothOn until the receiver sees STATE_ON. Connection changes,
 * received data and adapter state reach JS as "scanerConnState", "scanerReceiveMessage" and
 * "bleState" events.
 */
package com.galletix;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.feasycom.bean.BluetoothDeviceWrapper;
import com.feasycom.controler.FscBleCentralApi;
import com.feasycom.controler.FscBleCentralCallbacksImp;
import com.feasycom.controler.FscSppApiImp;
import com.feasycom.controler.FscSppCallbacksImp;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.HashMap;
import java.util.List;

@ReactModule(name = ReactNativeScannerModule.NAME)
public class ReactNativeScannerModule extends ReactContextBaseJavaModule {
    public static final String NAME = "ReactNativeScanner";
    private final int ENABLE_BT_REQUEST_ID = 2;
    FscBleCentralApi fscBleCentralApi;
    FscSppApiImp fscSppApi;
    private ReactContext mReactContext;
    private BluetoothAdapter mBlueAdapter = BluetoothAdapter.getDefaultAdapter();
    private final boolean isSpp = true;
    /**
     * Keyed by MAC address, so a device found again replaces its earlier entry instead of adding a
     * second one. Entries are removed only when the adapter starts turning off, so devices from
     * earlier scans stay listed until then.
     */
    private HashMap<String, BluetoothDeviceWrapper> mDevices = new HashMap<>();
    private BluetoothMonitorReceiver bleListenerReceiver;
    /**
     * Set when a scan had to switch Bluetooth on; the receiver reads it on STATE_ON to resume that
     * scan.
     */
    private boolean scanOnBluetoothOn;

    public ReactNativeScannerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mReactContext = reactContext;
        // The receiver is registered for the module's whole life and unregistered in invalidate(),
        // so bleState events arrive even before any scan.
        registerBroadcast();
    }

    private void registerBroadcast() {
        // This guard keeps it to one registration per module instance.
        if (bleListenerReceiver == null) {
            bleListenerReceiver = new BluetoothMonitorReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            mReactContext.registerReceiver(bleListenerReceiver, intentFilter);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void invalidate() {
        // The constructor always sets bleListenerReceiver, so this unregisters the same receiver
        // that was registered there.
        mReactContext.unregisterReceiver(bleListenerReceiver);
        super.invalidate();
    }

    // 开始扫描设备
    @ReactMethod
    public void startScanDevice() {
        // The request is asynchronous, so this method returns before scanning begins; the native
        // scan starts only from onGranted, once the listed permissions are granted.
        Acp.getInstance(mReactContext).request(new AcpOptions.Builder()
                .setPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .build(), new AcpListener() {
            @Override
            public void onGranted() {
                nativeStartScanDevice();
            }

            @Override
            public void onDenied(List<String> permissions) {
                // On denial only a log line is written: fscSppApi stays unset, so connect and
                // disconnect calls keep doing nothing, and JS gets no event.
                Log.e("TAG", "onGranted: 同意授权");
            }
        });

    }

    // 停止扫描设备
    @ReactMethod
    public void stopScanDevice(Promise promise) {
        // Resolves with null once the scan is stopped, also when none was started.
        if (fscSppApi != null) {
            fscSppApi.stopScan();
        }
        promise.resolve(null);
    }

    // 设备列表
    @ReactMethod
    public void devices(Promise promise) {
        // Each entry becomes a map with mac and name; names are non-null because the found
        // callbacks store only named devices. For example, a device reported three times during a
        // scan still yields one map.
        WritableArray array = Arguments.createArray();
        for (String item : mDevices.keySet()) {
            BluetoothDeviceWrapper device = mDevices.get(item);
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("mac", device.getAddress());
            writableMap.putString("name", device.getName());
            array.pushMap(writableMap);
        }
        promise.resolve(array);
    }

    // 连接设备
    @ReactMethod
    public void connetWithDeviceId(String deviceId) {
        // A connect is started only when the device is not already connected, so repeated calls
        // with the same MAC address do not reconnect. Before a granted scan there is no SPP API,
        // and nothing is done.
        if (fscSppApi == null) {
            return;
        }
        boolean isConnected = fscSppApi.isConnected(deviceId);
        if (!isConnected) {
            fscSppApi.connect(deviceId);
        }
    }

    // 断开链接
    @ReactMethod
    public void disConnectDeviceId(String deviceId) {
        // Without a prior granted scan, fscSppApi is null and the call does nothing.
        if (fscSppApi != null) {
            fscSppApi.disconnect();
        }
    }

    public void nativeStartScanDevice() {
        //初始化SPP服务
        fscSppApi = FscSppApiImp.getInstance(mReactContext);
        fscSppApi.initialize();
        setSppCallBacks();//设置SPP连接状态

        // Bluetooth is switched on only after initialize and the callbacks are set. enable() is
        // asynchronous, so the scan starts when the STATE_ON broadcast comes.
        if (!mBlueAdapter.isEnabled()) {
            scanOnBluetoothOn = true;
            mBlueAdapter.enable();
            return;
        }

        // The duration is given as 30 * 1000 = 30000, the 30-second scan expressed in
        // milliseconds.
        fscSppApi.startScan(30 * 1000);//SPP扫描30秒
    }

    /**
     * 设置SPP连接状态
     */
    public void setSppCallBacks() {
        // Both connection callbacks send the same event, with state 1 for connected and 0 for
        // disconnected plus the device MAC; null devices are dropped, so the event always carries
        // a mac.
        fscSppApi.setCallbacks(new FscSppCallbacksImp() {
            @Override
            public void sppDeviceFound(BluetoothDeviceWrapper device, int rssi) {
                super.sppDeviceFound(device, rssi);
                //扫描到设备，显示到列表
                if (device != null && device.getName() != null) {
                    mDevices.put(device.getAddress(), device);
                }
            }

            @Override
            public void sppConnected(BluetoothDevice device) {
                super.sppConnected(device);
                if (device == null) {
                    return;
                }

                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("state", 1);
                writableMap.putString("mac", device.getAddress());
                sendEventToJs("scanerConnState", writableMap);
            }


            @Override
            public void sppDisconnected(BluetoothDevice device) {
                super.sppDisconnected(device);

                if (device == null) {
                    return;
                }
                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("state", 0);
                writableMap.putString("mac", device.getAddress());
                sendEventToJs("scanerConnState", writableMap);
            }

            @Override
            public void packetReceived(byte[] dataByte, String dataString, String dataHexString) {
                super.packetReceived(dataByte, dataString, dataHexString);
                WritableMap writableMap = Arguments.createMap();
                // Only the text form is forwarded; the raw bytes and the hex string are dropped.
                writableMap.putString("message", dataString);
                sendEventToJs("scanerReceiveMessage", writableMap);
            }
        });
    }


    /**
     * 设置BLE连接状态
     */
    public void setCallBacks() {
        // Mirrors setSppCallBacks for BLE peripherals. It writes to the same mDevices map and
        // sends the same event names and payloads, so JS receives identical events from either
        // transport.
        fscBleCentralApi.setCallbacks(new FscBleCentralCallbacksImp() {
            @Override
            public void blePeripheralFound(BluetoothDeviceWrapper device, int rssi, byte[] scanRecord) {
                super.blePeripheralFound(device, rssi, scanRecord);
                //扫描到设备，显示到列表
                if (device != null && device.getName() != null) {
                    mDevices.put(device.getAddress(), device);
                }
            }

            @Override
            public void blePeripheralConnected(BluetoothGatt gatt, BluetoothDevice device) {
                super.blePeripheralConnected(gatt, device);
                if (device == null) {
                    return;
                }
                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("state", 1);
                writableMap.putString("mac", device.getAddress());
                sendEventToJs("scanerConnState", writableMap);
            }

            @Override
            public void blePeripheralDisonnected(BluetoothGatt gatt, BluetoothDevice device) {
                super.blePeripheralDisonnected(gatt, device);

                if (device == null) {
                    return;
                }
                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("state", 0);
                writableMap.putString("mac", device.getAddress());
                sendEventToJs("scanerConnState", writableMap);
            }

            @Override
            public void packetReceived(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic, String data, String type, byte[] deviceId, String returnType) {
                super.packetReceived(gatt, device, service, characteristic, data, type, deviceId, returnType);
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("message", data);
                sendEventToJs("scanerReceiveMessage", writableMap);
            }
        });
    }

    /**
     * Every caller passes a WritableMap; the event goes to the JS listeners subscribed to that
     * name through the device event emitter.
     */
    private void sendEventToJs(String eventName, Object params) {
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }


    /**
     * A non-static inner class, so the receiver can reach the module's mDevices, scanOnBluetoothOn
     * and sendEventToJs.
     */
    public class BluetoothMonitorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra defaults to 0, which matches neither handled state, so
                    // nothing is sent; STATE_TURNING_ON and STATE_OFF are ignored the same way.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    WritableMap writableMap = Arguments.createMap();
                    switch (state) {
                        case BluetoothAdapter.STATE_ON:
                            writableMap.putInt("state", 1);
                            sendEventToJs("bleState", writableMap);
                            // The flag is cleared before rescanning so that later STATE_ON
                            // broadcasts, such as the user toggling Bluetooth, do not start scans
                            // on their own. nativeStartScanDevice now finds the adapter enabled
                            // and goes straight to startScan.
                            if (scanOnBluetoothOn) {
                                scanOnBluetoothOn = false;
                                nativeStartScanDevice();
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            // Clearing on TURNING_OFF rather than OFF means devices() stops
                            // returning stale devices as soon as the radio begins shutting down.
                            mDevices.clear();
                            writableMap.putInt("state", 0);
                            sendEventToJs("bleState", writableMap);
                            break;
                    }
                    break;
            }
        }
    }
}
