/*
 * Robolectric tests for a Bluetooth barcode-scanner bridge module, driven through a shared
 * HostContext that records promise results and callbacks in host.calls and emitted events in
 * host.events. Helpers grant permissions and bond a fake scanner, push bytes into the shadow
 * RFCOMM socket's input stream, and broadcast adapter state changes. The tests then check the
 * device list that a promise returns and the exact order of connection, message and
 * Bluetooth-state events. host.call(n) and host.event(n) count from one: devices() reads the
 * newest call with host.call(host.calls.size()).
 */
package com.galletix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.example.host.HostContext;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ReactNativeScannerModuleTest {
    private static final String MAC = "00:11:22:33:44:55";
    private static final String OTHER = "00:11:22:33:44:66";
    private final HostContext host = new HostContext();
    private final ReactNativeScannerModule module = host.module(new ReactNativeScannerPackage(), "ReactNativeScanner");

    private Object devices() {
        // The promise records its value as a new call, so the last call's first argument is the
        // device list this request resolved with.
        module.devices(host.promise());
        return host.call(host.calls.size())[0];
    }

    /** Data the scanner sends over its serial-port link. */
    private static void feed(BluetoothDevice device, String data) throws Exception {
        // The UUID is arbitrary because the shadow returns the socket the module already reads, so
        // bytes written to its feeder arrive as scanner input.
        shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder()
            .write(data.getBytes(StandardCharsets.UTF_8));
    }

    private void bluetoothState(int state) {
        // This is the same intent the system sends when the adapter switches, so the module's
        // state receiver handles it as it would on a phone.
        host.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
    }

    /** Grants the scan's permissions; the bonded scanner is found by a scan. */
    private BluetoothDevice pairedScanner() {
        // These are all the permissions the scan needs; the first test grants none and expects
        // nothing to happen.
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice scanner = ShadowBluetoothDevice.newInstance(MAC);
        shadowOf(scanner).setName("Scanner-1");
        // The bonded set is the only source of devices here, so a scan reports exactly Scanner-1
        // at MAC.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(scanner));
        return scanner;
    }

    /** As on a phone: enable() only asks for Bluetooth, and an adapter that is off has no devices. */
    @Implements(BluetoothAdapter.class)
    public static class PhoneAdapter extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean enable() {
            // The adapter's state does not change, so a test has to turn it on itself, as
            // aScanStartsOnceBluetoothIsOn does.
            return true;
        }

        @Implementation
        protected Set<BluetoothDevice> getBondedDevices() {
            // While the adapter is off the scan finds nothing, which makes the test depend on the
            // STATE_ON broadcast.
            return isEnabled() ? super.getBondedDevices() : Collections.emptySet();
        }
    }

    @Test
    public void withoutPermissionsNothingIsScannedOrLinked() {
        module.startScanDevice();
        // Without permissions the scan adds nothing, and the connect and disconnect calls that
        // follow emit no events.
        assertEquals(new JavaOnlyArray(), devices());
        module.connetWithDeviceId(MAC);
        module.disConnectDeviceId(MAC);
        module.stopScanDevice(host.promise());
        // Call 1 was the devices() promise, so the stop promise is call 2 and resolves with null.
        assertNull(host.call(2)[0]);
        assertTrue(host.events.isEmpty());
    }

    @Test
    @Config(shadows = PhoneAdapter.class)
    public void aScanStartsOnceBluetoothIsOn() {
        pairedScanner();
        module.startScanDevice();
        // The shadow must report on before the broadcast, otherwise PhoneAdapter still hides the
        // bonded scanner when the module scans.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        bluetoothState(BluetoothAdapter.STATE_ON);
        host.event(1);
        assertEquals(JavaOnlyArray.of(JavaOnlyMap.of("mac", MAC, "name", "Scanner-1")), devices());
    }

    @Test
    public void scanConnectReceiveAndBluetoothState() throws Exception {
        BluetoothDevice scanner = pairedScanner();
        // With the adapter on from the start the scan reports at once, with no state broadcast
        // needed.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        module.startScanDevice();
        assertEquals(JavaOnlyArray.of(JavaOnlyMap.of("mac", MAC, "name", "Scanner-1")), devices());

        module.connetWithDeviceId(MAC);
        // State 1 marks a link as up, tagged with the scanner's MAC.
        assertArrayEquals(new Object[]{"scanerConnState", JavaOnlyMap.of("state", 1, "mac", MAC)}, host.event(1));
        feed(scanner, "6901234567892");
        assertArrayEquals(new Object[]{"scanerReceiveMessage", JavaOnlyMap.of("message", "6901234567892")}, host.event(2));

        // The second scanner's link replaces the first one's. Robolectric hands every device one
        // shared socket; the second scanner gets its own, as on a phone.
        BluetoothSocket first = scanner.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // Clearing the shared static socket makes the next createRfcommSocketToServiceRecord build
        // a new one for OTHER.
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        module.connetWithDeviceId(OTHER);
        // The old link is reported down (state 0) before the new one is reported up.
        assertArrayEquals(new Object[]{"scanerConnState", JavaOnlyMap.of("state", 0, "mac", MAC)}, host.event(3));
        assertArrayEquals(new Object[]{"scanerConnState", JavaOnlyMap.of("state", 1, "mac", OTHER)}, host.event(4));
        // Bytes on the replaced link produce no event: the next message event carries OTHER's
        // data.
        shadowOf(first).getInputStreamFeeder().write("lost".getBytes(StandardCharsets.UTF_8));
        feed(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(OTHER), "b-7");
        assertArrayEquals(new Object[]{"scanerReceiveMessage", JavaOnlyMap.of("message", "b-7")}, host.event(5));
        module.disConnectDeviceId(OTHER);
        assertArrayEquals(new Object[]{"scanerConnState", JavaOnlyMap.of("state", 0, "mac", OTHER)}, host.event(6));

        bluetoothState(BluetoothAdapter.STATE_ON);
        assertArrayEquals(new Object[]{"bleState", JavaOnlyMap.of("state", 1)}, host.event(7));
        bluetoothState(BluetoothAdapter.STATE_TURNING_OFF);
        assertArrayEquals(new Object[]{"bleState", JavaOnlyMap.of("state", 0)}, host.event(8));
        // The adapter's bonded set still holds the scanner, yet the list is empty after the
        // turning-off broadcast.
        assertEquals(new JavaOnlyArray(), devices());
    }
}
