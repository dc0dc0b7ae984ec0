/*
 * Stores blood sugar readings and authorization info through one static DbUtils handle, which
 * initDatabase must create before any other method is called. A save first trims the table, then
 * skips readings already stored for the current device, writes the new rows and hands them to
 * RecordUploader. After upload, markUploaded flags the rows and clears
 * SN_MainHandler.isUploadBusy, and getPendingUploads returns up to 100 rows not yet flagged. Auth
 * info is written both to the database and to preferences, and is read back by the current
 * device's address from DeviceHolder. Each DbException is printed and swallowed, so a failure
 * shows only as a skipped write or a null or false return.
 */
package com.dortano.storage;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.lidroid.sn.DbUtils;
import com.lidroid.sn.db.sqlite.Selector;
import com.lidroid.sn.db.sqlite.WhereBuilder;
import com.lidroid.sn.exception.DbException;
import com.dortano.common.AppConfig;
import com.dortano.common.DeviceHolder;
import com.dortano.domain.BloodSugarData;
import com.dortano.handler.SN_MainHandler;
import com.dortano.protocols.ProtocolVersion;
import com.dortano.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DatabaseManager {

    /**
     * Null until initDatabase runs. Every other method uses it without a null check.
     */
    private static DbUtils dbUtils = null;


    /**
     * Initialize database, tables are created if not exist.
     *
     * @param context to use for locating paths to the the database
     */
    public static void initDatabase(Context context) {
        // Opens or creates the database named "Dortano". Calling this again replaces the shared
        // handle.
        dbUtils = DbUtils.create(context, "Dortano");
        if (AppConfig.isDebug()) {
            DatabaseManager.dbUtils.configDebug(true);
        } else {
            DatabaseManager.dbUtils.configDebug(false);
        }
        try {
            // Only the reading table is created here. saveAuthInfo creates the AuthInfo table on
            // its first call.
            DatabaseManager.dbUtils.createTableIfNotExist(BloodSugarRecord.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存一条血糖数据记录到数据库，并提交上传。
     *
     * @param data 测量到的血糖数据。
     * @param isHistory 是否为历史数据
     * @param uploadTime 上传时间，不为null时该记录标记为已上传。
     */
    public static void saveRecord(BloodSugarData data, boolean isHistory, Date uploadTime) {
        // Runs before the duplicate check, so the table is trimmed even when this reading is
        // already stored and nothing new is saved.
        trimOldRecords();
        BloodSugarRecord record;
        try {
            /* 先检查是否已记录过该条测量值 */
            dbUtils.configAllowTransaction(true);
            Selector bloodSugarSelector = Selector.from(BloodSugarRecord.class)
                    .where("creatTime", "=", data.getCreatTime())
                    .and("macAddress", "=", DeviceHolder.getDevice().getAddress());
            record = dbUtils.findFirst(bloodSugarSelector);
            // An existing row ends the method, so there is no second insert and no second upload.
            // If the lookup throws, the exception is printed and saving goes on.
            if(record != null) return;
        } catch (DbException e) {
            e.printStackTrace();
        }

        record = new BloodSugarRecord();
        record.setMacAddress(DeviceHolder.getDevice().getAddress());
        record.setBloodSugarValue(String.valueOf(data.getBloodSugarValue()));
        record.setCreatTime(data.getCreatTime());
        record.setTemperature(String.valueOf(data.getTemperature()));

        /* 是否为历史数据 */
        if (isHistory) {
            // insertRecord writes the same "1" and "-1" values.
            record.setIsHistory("1");
        } else {
            record.setIsHistory("-1");
        }

        record.setAddTime(new Date(System.currentTimeMillis()));

        /* 如果已有上传时间，说明已上传成功，记录上传时间。 */
        if (uploadTime != null) {
            record.setUploadTime(uploadTime);
            record.setIsCommitServer(true);
        } else {
            record.setIsCommitServer(false);
        }

        dbUtils.configAllowTransaction(true);
        try {
            dbUtils.save(record);
        } catch (DbException e) {
            e.printStackTrace();
        }

        /* 上传 */
        ArrayList<BloodSugarData> data_list = new ArrayList<BloodSugarData>();
        data_list.add(data);
        // Upload is requested for every reading saved by this method, whether or not uploadTime
        // was given.
        RecordUploader.uploadRecords(data_list);
    }

    /**
     * 保存多条血糖数据记录到数据库（同一分钟内已有记录的跳过），并提交上传。保存的记录均标记为历史数据。
     *
     * @param bloodSugarList  历史血糖数据。
     * @param isHistory 暂无用处。
     * @param uploadTimeStamp 暂无用处，可直接传递null。
     */
    public static void saveRecords(ArrayList<BloodSugarData> bloodSugarList, boolean isHistory, Date uploadTimeStamp) {
        trimOldRecords();
        ArrayList<BloodSugarData> data_list = new ArrayList<BloodSugarData>();
        for(int i=0; i<bloodSugarList.size(); i++) {
            try {
                dbUtils.configAllowTransaction(true);
                // The reading's own Date is copied so that setSeconds does not change it. For
                // example, creatTime 10:15:42.000 gives startTime 10:15:00.000 and endTime
                // 10:16:00.000. Any stored row for this device in [10:15:00, 10:16:00) then causes
                // this reading to be left out.
                Date startTime = new Date(bloodSugarList.get(i).getCreatTime().getTime());
                startTime.setSeconds(0);
                Date endTime = new Date(startTime.getTime() + 60 * 1000);
                Selector recordSelector = Selector.from(BloodSugarRecord.class)
                        .where(WhereBuilder.b("creatTime", ">=", startTime)
                                .and("creatTime", "<", endTime))
                        .and("macAddress", "=", DeviceHolder.getDevice().getAddress());
                if (dbUtils.findFirst(recordSelector) == null) {
                    // Every lookup runs before any insert, so two readings in the same minute
                    // within one batch are both kept.
                    data_list.add(bloodSugarList.get(i));
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        /* 保存 */
        for(int i=0; i<data_list.size(); i++) {
            // Each row is marked as history, whatever isHistory says.
            insertRecord(data_list.get(i), true);
        }

        /* 上传 */
        if(data_list.size()>0) {
            // Only readings that were actually new get uploaded. An all-duplicate batch triggers
            // no upload.
            RecordUploader.uploadRecords(data_list);
        }
    }


    /**
     * Builds and saves a row the way saveRecord does, but with no duplicate check and no upload.
     * The row is always marked not committed and has no uploadTime.
     */
    private static void insertRecord(BloodSugarData bloodSugarData, boolean isHistory) {
        BloodSugarRecord bloodSugarRecord = new BloodSugarRecord();
        bloodSugarRecord.setMacAddress(DeviceHolder.getDevice().getAddress());
        bloodSugarRecord.setBloodSugarValue(String.valueOf(bloodSugarData.getBloodSugarValue()));
        bloodSugarRecord.setCreatTime(bloodSugarData.getCreatTime());
        bloodSugarRecord.setTemperature(String.valueOf(bloodSugarData.getTemperature()));

        if(isHistory == true) {
            bloodSugarRecord.setIsHistory("1");
        } else {
            bloodSugarRecord.setIsHistory("-1");
        }
        bloodSugarRecord.setIsCommitServer(false);
        bloodSugarRecord.setAddTime(new Date(System.currentTimeMillis()));
        try {
            dbUtils.save(bloodSugarRecord);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新本地数据库中的记录为已上传。用于上传成功后的数据库更新
     *
     * @param list 已成功上传的数据列表
     */
    public static <T> void markUploaded(ArrayList<T> list) {
        BloodSugarRecord record;
        for(int i=0; i<list.size(); i++) {
            // The branch depends on the type of the first element, so the list should hold only
            // BloodSugarData or only BloodSugarRecord. A mixed list makes one of the casts throw
            // ClassCastException. An empty list leaves SN_MainHandler.isUploadBusy unchanged,
            // because the finally blocks run only inside the loop.
            if(list.get(0) instanceof BloodSugarData) {
                try {
                    dbUtils.configAllowTransaction(true);
                    BloodSugarData data = (BloodSugarData) list.get(i);
                    Selector recordSelector = Selector.from(BloodSugarRecord.class)
                            .where("creatTime", "=", data.getCreatTime())
                            .and("macAddress", "=", DeviceHolder.getDevice().getAddress());
                    record = dbUtils.findFirst(recordSelector);
                    // A reading with no row matching its exact creatTime for the current device is
                    // skipped. The finally block still clears the busy flag.
                    if (record == null) continue;
                    record.setIsCommitServer(true);
                    record.setUploadTime(new Date(System.currentTimeMillis()));
                    // Only the commit flag and upload time are written. Other columns keep their
                    // stored values.
                    dbUtils.update(record, "isCommitServer", "uploadTime");
                } catch (DbException e) {
                    e.printStackTrace();
                } finally {
                    /* 开启下次上传 */
                    SN_MainHandler.isUploadBusy = false;
                }
            } else {
                // No lookup happens in this branch. The record objects are updated as given, as
                // with the rows returned by getPendingUploads.
                record = (BloodSugarRecord) list.get(i);
                try {
                    dbUtils.configAllowTransaction(true);
                    record.setUploadTime(new Date(System.currentTimeMillis()));
                    record.setIsCommitServer(true);
                    dbUtils.update(record, "isCommitServer", "uploadTime");
                } catch (DbException e) {
                    e.printStackTrace();
                } finally {
                    /* 开启下次上传 */
                    SN_MainHandler.isUploadBusy = false;
                }
            }
        }
    }

    /**
     * 从数据库中查询未上传的记录，最多返回100条。
     */
    public static ArrayList<BloodSugarRecord> getPendingUploads() {
		/* Query bloodsugar from database which commit to server is false. */
        dbUtils.configAllowTransaction(true);
        Selector bloodSugarSelector = Selector.from(BloodSugarRecord.class).
                where("isCommitServer", "!=", true);
        try {
            List<BloodSugarRecord> list = dbUtils.findAll(bloodSugarSelector);
            /* 按指定条数，从已取得的结果中筛选出血糖信息 */
            int size = list.size() > 100 ? 100 : list.size();
            ArrayList<BloodSugarRecord> filteredList = new ArrayList<BloodSugarRecord>();
            for(int i=0; i<size; i++) {
                filteredList.add(list.get(i));
            }
            return filteredList;
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Reached only when the query throws, so callers can tell an error (null) from no pending
        // rows (empty list).
        return null;
    }

    private static void trimOldRecords() {
        /* 记录数超过10000时，删除id小于首条记录id加9000的记录。 */
        try {
            dbUtils.configAllowTransaction(true);
            // Both the count and the first row are read before the threshold test. An empty table
            // returns at the null check.
            long rowCount = dbUtils.count(BloodSugarRecord.class);
            BloodSugarRecord earliestRecord = dbUtils.findFirst(BloodSugarRecord.class);
            if(earliestRecord == null) return;
            int startRecordId = earliestRecord.getId();
            if (rowCount > 10000) {
                // For example, 10050 rows with a first id of 1 deletes every row with id below
                // 9001. With contiguous ids, the 1050 newest rows are left.
                dbUtils.delete(BloodSugarRecord.class, WhereBuilder.b("id", "<",
                        startRecordId + 9000));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存鉴权获取到的授权信息。
     *
     * @param authInfo 已获取到的授权信息
     */
    public static void saveAuthInfo(AuthInfo authInfo) {
        if (AppConfig.isDebug()) {
            DatabaseManager.dbUtils.configDebug(true);
        } else {
            DatabaseManager.dbUtils.configDebug(false);
        }
        try {
            DatabaseManager.dbUtils.createTableIfNotExist(AuthInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        try {
            // The tokens go to preferences before the database save. If the save throws,
            // preferences still hold the new tokens.
            PreferenceUtil.putValue(SN_MainHandler.getmContext(), "accessToken", authInfo.getAccessToken());
            PreferenceUtil.putValue(SN_MainHandler.getmContext(), "sessionKey", authInfo.getSessionKey());
            dbUtils.saveOrUpdate(authInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断当前是否为已授权状态。
     *
     * @return true / false
     */
    public static boolean isAuthorized() {
        // Checked in this order: the TRUE_METRIX_AIR protocol and login type 1 both return true
        // without any database read. Login type 3 returns true once any auth row exists for the
        // device, whatever its expiry.
        if (AppConfig.protocolVersion == ProtocolVersion.TRUE_METRIX_AIR) return true;
        dbUtils.configAllowTransaction(true);
        if (AppConfig.getLoginType() == 1) return true;
        try {
            Selector authSelector = Selector.from(AuthInfo.class)
                    .where("macAddress", "=", DeviceHolder.getDevice().getAddress());
            List<AuthInfo> list = dbUtils.findAll(authSelector);
            AuthInfo authInfo;
            if (list != null && list.size() > 0) {
                authInfo = list.get(0);
            } else {
                return false;
            }
            if (authInfo == null) {
                return false;
            }
            if (AppConfig.getLoginType() == 3) {
                return true;
            }
            /* 授权信息过期时间（秒）早于当前时间则视为未授权 */
            long expireTime = Long.valueOf(authInfo.getExpireTime());
            // expireTime is compared in seconds. For example, expireTime 1000 with a current time
            // of 1001 seconds returns false. A non-numeric expire time throws
            // NumberFormatException, which is not caught here.
            if (expireTime < System.currentTimeMillis() / 1000)
                return false;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 从数据库中查询当前设备的授权信息，并读取已保存的accessToken及sessionKey。
     *
     * @return [0] = accessToken, [1] = sessionKey；无设备或无授权信息时返回null
     */
    public static String[] getStoredTokens() {
        dbUtils.configAllowTransaction(true);
        String[] tokens = new String[2];
        try {
            BluetoothDevice device = DeviceHolder.getDevice();
            // The result is null when there is no device, the address is empty, no auth row exists
            // or the query throws. A non-null array is returned only when an auth row was found.
            if (device == null) {
                return null;
            }
            if (TextUtils.isEmpty(device.getAddress())) {
                return null;
            }
            Selector authSelector = Selector.from(AuthInfo.class)
                    .where("macAddress", "=", device.getAddress());
            List<AuthInfo> list = dbUtils.findAll(authSelector);
            AuthInfo authInfo;
            if (list != null && list.size() > 0) {
                authInfo = list.get(0);
            } else {
                return null;
            }
            if (authInfo == null) {
                return null;
            }

            // The values come from the preference keys that saveAuthInfo writes, with the auth
            // row's own values passed as the third argument.
            tokens[0] = PreferenceUtil.getValue(
                    SN_MainHandler.getmContext(), "accessToken", authInfo.getAccessToken());
            tokens[1] = PreferenceUtil.getValue(
                    SN_MainHandler.getmContext(), "sessionKey", authInfo.getSessionKey());
            return tokens;
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }
}
