/*
 * Runs the whole back end once under Robolectric and prints each step. It enables the shadow
 * adapter, binds a real SN_BluetoothLeService, registers a fake meter with one service holding a
 * write and a notify characteristic, and points uploads at a local ReadingsServer. It then
 * connects, enables notifications, starts the com threads, writes bytes that must reach the write
 * characteristic, sends a notification that must come back as message 4106, saves a reading and
 * waits for its upload, and finally disconnects. idle drains the main looper, where broadcasts,
 * service connections and handler messages are delivered.
 */
package com.dortano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.os.Looper;

import com.dortano.bluetoothle.GattService;
import com.dortano.bluetoothle.SN_BluetoothLeConnection;
import com.dortano.bluetoothle.SN_BluetoothLeService;
import com.dortano.common.AppConfig;
import com.dortano.communication.ComManager;
import com.dortano.domain.BloodSugarData;
import com.dortano.handler.SN_MainHandler;
import com.dortano.server.ReadingsServer;
import com.dortano.storage.DatabaseManager;
import com.samsung.android.sdk.bt.gatt.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** The back end as an app uses it. This class plays Android, the meter and the server. */
@RunWith(RobolectricTestRunner.class)
public class BackEndExample {

    private static final String METER = "00:11:22:33:44:55";
    /**
     * New random UUIDs on each run; every lookup uses these same constants, so only their identity
     * matters.
     */
    private static final UUID SERVICE = UUID.randomUUID(), WRITE = UUID.randomUUID(), NOTIFY = UUID.randomUUID();
    /**
     * Set by the handler callback when message 4106 arrives and read by an await condition; both
     * run on the test thread, because idle drives the main looper.
     */
    private boolean answered;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Makes bindService return this service's binder, so binding goes through
        // BleServiceConnection within the test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SN_BluetoothLeService.class),
                Robolectric.setupService(SN_BluetoothLeService.class).onBind(null));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY);
        // The notify characteristic gets a CCC descriptor so that enabling notifications has one
        // to read and write.
        notify.addDescriptor(new BluetoothGattDescriptor(SN_BluetoothLeService.DESC_CCC));
        BluetoothGattService meterService = new BluetoothGattService(SERVICE);
        meterService.addCharacteristic(write);
        meterService.addCharacteristic(notify);
        // Registers meterService for METER with the test's BluetoothGatt, so the connect below
        // finds it.
        BluetoothGatt.addRemoteDevice(METER, meterService);
        ReadingsServer server = new ReadingsServer();
        AppConfig.setUploadUrl(server.getUrl());

        // The handler must exist before anything dispatches; the callback prints every message and
        // notes whether 4106 arrived.
        new SN_MainHandler(app, message -> {
            answered |= message.what == 4106;
            System.out.println("message " + message.what
                    + (message.obj instanceof byte[] ? " " + Arrays.toString((byte[]) message.obj) : ""));
            return true;
        });
        DatabaseManager.initDatabase(app);
        SN_BluetoothLeConnection connection = SN_BluetoothLeConnection.getBlueToothBleConnection(app);
        // Delivers the service connection, so getIBle has a driver before connect is called.
        idle();
        System.out.println("connect: " + connection.connect(METER));
        // Runs the queued callbacks and broadcasts, so the services have been discovered before
        // getServices is called.
        idle();
        GattService service = connection.getIBle().getServices(METER).get(0);
        System.out.println("service: " + service.getUuid());
        connection.setWriteCharacteristic(service.getCharacteristic(WRITE));
        System.out.println("enqueueNotification: "
                + connection.getIBle().enqueueNotification(METER, service.getCharacteristic(NOTIFY)));
        // The com threads start only after the write characteristic and the notification have been
        // set up.
        connection.startCom();
        System.out.println("com running: " + connection.isComRunning());
        ComManager.write(new byte[]{0x11, 0x01});
        // Waits for WriteThread to hand the bytes over, for up to 500 tries of 10 ms, about five
        // seconds.
        await(() -> !write.getWrittenValues().isEmpty());
        System.out.println("meter got: " + Arrays.toString(write.getWrittenValues().get(0)));
        BluetoothGatt.sendNotification(METER, notify, new byte[]{0x11, 0x01, 0x00});
        // The notification passes through GattCallbackHandler, the broadcast, ComManager and
        // ReadThread before answered turns true.
        await(() -> answered);

        DatabaseManager.saveRecord(new BloodSugarData(new Date(), 5.6f, 36.5f), false, null);
        // Polls until the upload thread has had the saved reading marked as uploaded.
        await(() -> DatabaseManager.getPendingUploads().isEmpty());
        System.out.println("server got: " + server.getRecords());
        System.out.println("pending uploads: " + DatabaseManager.getPendingUploads().size());
        System.out.println("authorized: " + DatabaseManager.isAuthorized());
        connection.disconnect();
        // Delivers the disconnect callbacks before the com state is printed.
        idle();
        System.out.println("disconnected, com running: " + connection.isComRunning());
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives up without failing after 500 tries, so the prints that follow show whatever did
     * arrive.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // Each round lets main-looper broadcasts and messages run while the background threads
            // work.
            idle();
            Thread.sleep(10);
        }
    }
}
