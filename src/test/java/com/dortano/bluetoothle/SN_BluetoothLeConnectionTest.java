/*
 * Tests SN_BluetoothLeConnection against a bound SN_BluetoothLeService and a fake meter whose
 * service holds a notifying characteristic with a CCC descriptor and a writing one. Each test
 * starts from a fresh singleton, reset by reflection, and a handler that copies every message into
 * messages; tearDown disconnects so that com threads and receivers do not carry into the next
 * test. Many steps are asynchronous, so tests drain the main looper with idle or poll with short
 * sleeps while WriteThread and ReadThread run.
 */
package com.dortano.bluetoothle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.dortano.common.DeviceHolder;
import com.dortano.communication.ComManager;
import com.dortano.handler.SN_MainHandler;
import com.samsung.android.sdk.bt.gatt.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SN_BluetoothLeConnectionTest {

    private static final String METER = "00:11:22:33:44:55";
    private static final UUID SERVICE = UUID.randomUUID(), NOTIFY = UUID.randomUUID(), WRITE = UUID.randomUUID();

    /**
     * Holds copies made by Message.obtain, because the looper recycles the original once it has
     * been handled.
     */
    private final List<Message> messages = new ArrayList<>();
    private final BluetoothGattCharacteristic notifying = new BluetoothGattCharacteristic(NOTIFY);
    private final BluetoothGattCharacteristic writing = new BluetoothGattCharacteristic(WRITE);
    private final BluetoothGattDescriptor ccc = new BluetoothGattDescriptor(SN_BluetoothLeService.DESC_CCC);
    private final Application app = RuntimeEnvironment.getApplication();
    private SN_BluetoothLeConnection connection;

    @Before
    public void setUp() throws Exception {
        // Clears the static singleton so that getBlueToothBleConnection builds a new connection
        // bound to this test's service.
        Field instance = SN_BluetoothLeConnection.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SN_BluetoothLeService service = Robolectric.setupService(SN_BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SN_BluetoothLeService.class), service.onBind(null));
        new SN_MainHandler(app, message -> messages.add(Message.obtain(message)));
        // The same descriptor object is checked by the assertions, which read the value the
        // callbacks wrote into it.
        notifying.addDescriptor(ccc);
        BluetoothGattService meterService = new BluetoothGattService(SERVICE);
        meterService.addCharacteristic(notifying);
        meterService.addCharacteristic(writing);
        BluetoothGatt.addRemoteDevice(METER, meterService);
        connection = SN_BluetoothLeConnection.getBlueToothBleConnection(app);
        // Delivers onServiceConnected, so getIBle is non-null in every test.
        idle();
    }

    @After
    public void tearDown() {
        // Stops the com threads and unregisters receivers even when a test fails.
        connection.disconnect();
    }

    @Test
    public void bindingHandsOutDriverThatFollowsAdapter() {
        // The driver reads the adapter state on each call, so toggling the shadow shows at once.
        assertTrue(connection.getIBle().isAdapterEnabled());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertFalse(connection.getIBle().isAdapterEnabled());
    }

    @Test
    public void connectBringsLinkUpAndDiscoversServices() {
        connect();
        // Set by GattBroadcastReceiver when the connected broadcast is delivered during idle.
        assertTrue(connection.connected);
        assertEquals(METER, DeviceHolder.getDevice().getAddress());
        // Discovery is started from the connection callback, so a services-discovered broadcast
        // shows that it ran.
        assertNotNull(broadcast(SN_BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED));
    }

    @Test
    public void servicesListCharacteristicsByUuid() {
        connect();
        List<GattService> services = connection.getIBle().getServices(METER);
        assertEquals(SERVICE, services.get(0).getUuid());
        assertNotNull(services.get(0).getCharacteristic(WRITE));
        // A service UUID is not one of its own characteristics, so the lookup yields null.
        assertNull(services.get(0).getCharacteristic(SERVICE));
    }

    @Test
    public void notificationIndicationAndReadGoThroughTheQueue() {
        connect();
        GattCharacteristicWrapper characteristic = wrapper(NOTIFY);
        connection.getIBle().enqueueNotification(METER, characteristic);
        // The CCC read and write happen in callbacks, so idle runs them before the value is
        // checked.
        idle();
        assertArrayEquals(android.bluetooth.BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, ccc.getValue());
        // The indication and the read are queued back to back, and the read starts only after the
        // descriptor write has freed the queue.
        connection.getIBle().enqueueIndication(METER, characteristic);
        notifying.setValue(new byte[]{7, 8});
        connection.getIBle().enqueueRead(METER, characteristic);
        idle();
        // The indication ran after the notification, so the descriptor now holds the indication
        // value.
        assertArrayEquals(android.bluetooth.BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, ccc.getValue());
        Intent data = broadcast(SN_BluetoothLeService.ACTION_DATA_AVAILABLE);
        // The read returns the value set just before it was queued.
        assertArrayEquals(new byte[]{7, 8}, data.getByteArrayExtra(SN_BluetoothLeService.EXTRA_DATA));
    }

    @Test
    public void startComRunsOnce() {
        connection.startCom();
        // A second startCom must not start another pair of threads or send message 4105 again.
        connection.startCom();
        idle();
        assertTrue(connection.isComRunning());
        assertEquals(1, messages.stream().filter(message -> message.what == 4105).count());
    }

    @Test
    public void writtenBytesReachTheMetersWriteCharacteristic() throws Exception {
        connect();
        connection.setWriteCharacteristic(wrapper(WRITE));
        connection.startCom();
        ComManager.write(new byte[]{1, 2, 3});
        // WriteThread runs off the main thread, so the test polls for up to about five seconds.
        for (int i = 0; i < 500 && writing.getWrittenValues().isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertArrayEquals(new byte[]{1, 2, 3}, writing.getWrittenValues().get(0));
        // Two sends queue two writes; the second waits until the first write's callback frees the
        // queue.
        connection.sendBytes(new byte[]{4});
        connection.sendBytes(new byte[]{5});
        idle();
        // Index 1 holds {4}, not {5}, which shows that each queued write keeps the value it was
        // given.
        assertArrayEquals(new byte[]{4}, writing.getWrittenValues().get(1));
        connection.setWriteCharacteristic(null);
        // With no write characteristic set, sendBytes reports failure.
        assertFalse(connection.sendBytes(new byte[]{4}));
    }

    @Test
    public void notificationReachesTheAppAsMessage4106() throws Exception {
        connect();
        connection.startCom();
        BluetoothGatt.sendNotification(METER, notifying, new byte[]{9, 9});
        // Both are needed: idle delivers the data broadcast to GattBroadcastReceiver, ReadThread
        // then dispatches 4106, and a later idle delivers that message.
        for (int i = 0; i < 500 && messages.stream().noneMatch(message -> message.what == 4106); i++) {
            idle();
            Thread.sleep(10);
        }
        Message message = messages.stream().filter(m -> m.what == 4106).findFirst().get();
        assertArrayEquals(new byte[]{9, 9}, (byte[]) message.obj);
    }

    @Test
    public void disconnectClosesComAndLink() {
        connect();
        connection.startCom();
        connection.disconnect();
        // Delivers the disconnect callback and its broadcast before the checks.
        idle();
        assertFalse(ComManager.isComOpen());
        assertFalse(connection.isComRunning());
        assertFalse(connection.connected);
        // An empty list shows that the GattBroadcastReceiver was unregistered.
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        assertNotNull(broadcast(SN_BluetoothLeService.ACTION_GATT_DISCONNECTED));
    }

    private void connect() {
        connection.connect(METER);
        idle();
    }

    private GattCharacteristicWrapper wrapper(UUID uuid) {
        // Looks up through the driver, so tests use the same wrappers an app would get.
        return connection.getIBle().getServices(METER).get(0).getCharacteristic(uuid);
    }

    private Intent broadcast(String action) {
        // Returns the first matching broadcast sent so far in the test, or null.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> action.equals(intent.getAction())).findFirst().orElse(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
