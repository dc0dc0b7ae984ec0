/*
 * Robolectric tests of how DatabaseManager stores readings in table SC_BloodSuger and meter
 * authorization rows in SC_AuthInfo, checked by raw SQL counts on the "Dortano" database that the
 * test opens itself. Before each test, setUp builds an SN_MainHandler, makes METER the current
 * device, clears the static protocol, login type, upload URL and upload-busy flag, starts a fresh
 * ReadingsServer on a free local port, and only then calls initDatabase. tearDown stops that
 * server. Uploads stay off until a test sets the server's URL, and their outcome is awaited by
 * polling rather than asserted at once.
 */
package com.dortano.storage;

import static org.junit.Assert.*;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dortano.common.AppConfig;
import com.dortano.common.DeviceHolder;
import com.dortano.domain.BloodSugarData;
import com.dortano.handler.SN_MainHandler;
import com.dortano.protocols.ProtocolVersion;
import com.dortano.server.ReadingsServer;
import com.dortano.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    /**
     * The current device's address in setUp, and the address of every AuthInfo that authInfo
     * builds, so stored tokens belong to the connected meter.
     */
    private static final String METER = "00:11:22:33:44:55";
    /**
     * T0 is floored to a whole minute: 1700000000000 / 60000 = 28333333 by integer division, times
     * 60000 gives 1699999980000, so T0 + 42 s still falls in T0's minute.
     */
    private static final long MINUTE = 60 * 1000, T0 = 1700000000000L / MINUTE * MINUTE;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Opened in a field initializer, so it runs before setUp and initDatabase; the counts below
     * read the tables DatabaseManager is expected to write in this same file.
     */
    private final SQLiteDatabase database = context.openOrCreateDatabase("Dortano", 0, null);
    private ReadingsServer server;

    @Before
    public void setUp() throws Exception {
        // The instance is discarded and built only for its side effects; its message callback
        // handles everything by returning true.
        new SN_MainHandler(context, message -> true);
        DeviceHolder.setDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(METER));
        // These are static, so values left by an earlier test are reset here; a null upload URL
        // keeps saves from sending anything.
        AppConfig.protocolVersion = null;
        AppConfig.setLoginType(0);
        AppConfig.setUploadUrl(null);
        SN_MainHandler.isUploadBusy = false;
        server = new ReadingsServer();
        DatabaseManager.initDatabase(context);
    }

    @After
    public void tearDown() {
        // In failedUploadLeavesRowsPendingAndResendMarksThem this stops the second server, because
        // the first one is stopped inside the test.
        server.stop();
    }

    @Test
    public void initDatabaseCreatesReadingsTable() {
        // COUNT on a table that doesn't exist would throw, so a result of 0 shows initDatabase
        // made the table empty.
        assertEquals(0, count("SELECT COUNT(*) FROM SC_BloodSuger"));
    }

    @Test
    public void saveRecordStoresReadingOnceAsLiveOrHistoryAndUploadsIt() throws Exception {
        // With no upload URL yet, a history save with a date is still expected to end with
        // isCommitServer 1; isHistory is compared as the text '1', not as a number.
        DatabaseManager.saveRecord(reading(T0, 5.5f), true, new Date(T0));
        assertEquals(1, rows("isHistory = '1' AND isCommitServer = 1"));
        AppConfig.setUploadUrl(server.getUrl());
        DatabaseManager.saveRecord(reading(T0 + MINUTE, 6.1f), false, null);
        DatabaseManager.saveRecord(reading(T0 + MINUTE, 6.1f), false, null);
        // uploadTime > 0 together with isCommitServer 1 marks the row that the server accepted.
        awaitTrue(() -> rows("isHistory = '-1' AND isCommitServer = 1 AND uploadTime > 0") == 1);
        // Only the live row reaches the server: value and temperature go as strings, time as epoch
        // milliseconds, and macAddress is the current device's.
        assertEquals("[{\"value\":\"6.1\",\"temperature\":\"36.5\",\"time\":" + (T0 + MINUTE)
                + ",\"macAddress\":\"" + METER + "\"}]", server.getRecords().toString());
    }

    @Test
    public void saveRecordsStoresOnlyNewMinutesAsHistoryAndUploadsThem() throws Exception {
        DatabaseManager.saveRecord(reading(T0, 5.5f), false, null);
        AppConfig.setUploadUrl(server.getUrl());
        // T0 + 42 s lies in the minute already stored at T0, so only the reading at T0 + 5 min
        // should be kept, as the single history row, and uploaded.
        DatabaseManager.saveRecords(new ArrayList<>(Arrays.asList(
                reading(T0 + 42 * 1000, 7.0f), reading(T0 + 5 * MINUTE, 8.0f))), false, null);
        awaitTrue(() -> server.getRecords().size() == 1);
        assertEquals("8.0", server.getRecords().get(0).optString("value"));
        assertEquals(1, rows("isHistory = '1'"));
    }

    @Test
    public void failedUploadLeavesRowsPendingAndResendMarksThem() throws Exception {
        // /missing has no handler on the server, so this upload fails and both rows stay pending.
        AppConfig.setUploadUrl(server.getUrl().replace("records", "missing"));
        DatabaseManager.saveRecord(reading(T0, 5.5f), false, null);
        // The busy flag dropping marks the end of the failed attempt before the server is stopped.
        awaitTrue(() -> !SN_MainHandler.isUploadBusy);
        server.stop();
        // With the server stopped, this upload cannot connect either.
        DatabaseManager.saveRecord(reading(T0 + MINUTE, 6.0f), false, null);
        awaitTrue(() -> !SN_MainHandler.isUploadBusy);
        assertEquals(2, DatabaseManager.getPendingUploads().size());
        // T0 - MINUTE was never stored, so only the T0 row can be marked, leaving the T0 + MINUTE
        // row pending.
        DatabaseManager.markUploaded(new ArrayList<>(Arrays.asList(reading(T0 - MINUTE, 5.0f), reading(T0, 5.5f))));
        assertEquals(1, DatabaseManager.getPendingUploads().size());

        // The stored tokens are expected back as the accessToken and sessionKey request headers.
        DatabaseManager.saveAuthInfo(authInfo("token-1", "key-1", 0));
        // A new server gets a new free port, so the URL has to be set again.
        server = new ReadingsServer();
        AppConfig.setUploadUrl(server.getUrl());
        RecordUploader.uploadRecords(DatabaseManager.getPendingUploads());
        awaitTrue(() -> DatabaseManager.getPendingUploads().isEmpty());
        assertEquals(1, server.getRecords().size());
        assertEquals("token-1", server.getLastHeaders().getFirst("accessToken"));
        assertEquals("key-1", server.getLastHeaders().getFirst("sessionKey"));
    }

    @Test
    public void getPendingUploadsAnswersAtMostHundredRows() {
        ArrayList<BloodSugarData> readings = new ArrayList<>();
        for (int i = 0; i < 101; i++) {
            readings.add(reading(T0 + i * MINUTE, 5.0f));
        }
        // All 101 readings are saved with no URL set, so none has been committed when the pending
        // list is read.
        DatabaseManager.saveRecords(readings, true, null);
        assertEquals(101, rows("isCommitServer = 0"));
        assertEquals(100, DatabaseManager.getPendingUploads().size());
    }

    @Test
    public void saveRecordTrimsTheOldestRowsPastTenThousand() {
        // One transaction keeps 10001 inserts fast; only creatTime is set, and the ids run from 1
        // to 10001.
        database.beginTransaction();
        for (int i = 0; i < 10001; i++) {
            database.execSQL("INSERT INTO SC_BloodSuger (creatTime) VALUES (?)", new Object[]{T0 + i * MINUTE});
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        // The new row gets id 10002 and the oldest time of all. 1002 rows, all with id > 9000,
        // means ids 1 to 9000 were dropped, so trimming goes by id, not by creatTime.
        DatabaseManager.saveRecord(reading(T0 - MINUTE, 5.0f), false, null);
        assertEquals(1002, rows("id > 9000"));
        assertEquals(1002, count("SELECT COUNT(*) FROM SC_BloodSuger"));
    }

    @Test
    public void saveAuthInfoReplacesTheMetersRowAndKeepsItsTokens() {
        DatabaseManager.saveAuthInfo(authInfo("token-1", "key-1", 0));
        DatabaseManager.saveAuthInfo(authInfo("token-2", "key-2", 0));
        assertEquals(1, count("SELECT COUNT(*) FROM SC_AuthInfo WHERE accessToken = 'token-2'"));
        assertEquals(1, count("SELECT COUNT(*) FROM SC_AuthInfo"));
        // Besides the table row, the session key is expected in preferences under "sessionKey".
        assertEquals("key-2", PreferenceUtil.getValue(context, "sessionKey", null));
    }

    @Test
    public void isAuthorizedFollowsProtocolLoginTypeAndExpiry() {
        // This protocol counts as authorized with no stored auth row.
        AppConfig.protocolVersion = ProtocolVersion.TRUE_METRIX_AIR;
        assertTrue(DatabaseManager.isAuthorized());
        AppConfig.protocolVersion = null;
        AppConfig.setLoginType(1);
        assertTrue(DatabaseManager.isAuthorized());
        // Login type 3 needs a stored row for the meter.
        AppConfig.setLoginType(3);
        assertFalse(DatabaseManager.isAuthorized());
        long now = System.currentTimeMillis() / 1000;
        // expireTime is in epoch seconds; under login type 3 a row that expired a minute ago still
        // counts.
        DatabaseManager.saveAuthInfo(authInfo("token", "key", now - 60));
        assertTrue(DatabaseManager.isAuthorized());
        AppConfig.setLoginType(2);
        // Login type 2 also checks expiry, so the same expired row now fails, and the row saved
        // next, valid for an hour, passes.
        assertFalse(DatabaseManager.isAuthorized());
        DatabaseManager.saveAuthInfo(authInfo("token", "key", now + 3600));
        assertTrue(DatabaseManager.isAuthorized());
    }

    @Test
    public void getStoredTokensNeedsMeterAndItsAuthorization() {
        assertNull(DatabaseManager.getStoredTokens());
        DatabaseManager.saveAuthInfo(authInfo("token", "key", 0));
        // The answer is {accessToken, sessionKey}.
        assertArrayEquals(new String[]{"token", "key"}, DatabaseManager.getStoredTokens());
        DeviceHolder.setDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB"));
        // The row is tied to METER, so another current device gets null, and so does no device at
        // all.
        assertNull(DatabaseManager.getStoredTokens());
        DeviceHolder.setDevice(null);
        assertNull(DatabaseManager.getStoredTokens());
    }

    private static BloodSugarData reading(long time, float value) {
        return new BloodSugarData(new Date(time), value, 36.5f);
    }

    private static AuthInfo authInfo(String accessToken, String sessionKey, long expireTime) {
        AuthInfo authInfo = new AuthInfo();
        authInfo.setMacAddress(METER);
        authInfo.setAccessToken(accessToken);
        authInfo.setSessionKey(sessionKey);
        // 0 is passed where a test does not depend on expiry.
        authInfo.setExpireTime(String.valueOf(expireTime));
        return authInfo;
    }

    private long rows(String where) {
        // The where clause is pasted into the SQL; only the literals in this test reach it.
        return count("SELECT COUNT(*) FROM SC_BloodSuger WHERE " + where);
    }

    private long count(String sql) {
        try (Cursor cursor = database.rawQuery(sql, null)) {
            // COUNT(*) always returns exactly one row, so moveToFirst needs no check.
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    private static void awaitTrue(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 20 ms, about 10 s; the last check then turns a timeout into an
        // assertion failure.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
