/*
 * Row type for one blood sugar reading, mapped by the DbUtils annotations to table SC_BloodSuger.
 * Several stored column names differ from the field names (bloodSugarValue is stored as
 * bloodSuger, temperature as tempreture), so queries must use the column strings. The reading
 * value and temperature are kept as strings. isHistory holds the "1" or "-1" that DatabaseManager
 * writes. addTime, uploadTime and isCommitServer have setters only; DatabaseManager reads and
 * filters them through column names.
 */
package com.dortano.storage;

import com.lidroid.sn.db.annotation.Column;
import com.lidroid.sn.db.annotation.Id;
import com.lidroid.sn.db.annotation.NotNull;
import com.lidroid.sn.db.annotation.Table;

import java.util.Date;

@Table(name = "SC_BloodSuger")
public class BloodSugarRecord {

    /**
     * Primary key of the row. getId returns it.
     */
    @Id
    @NotNull
    private int recordId;

    @Column(column = "macAddress")
    private String macAddress;

    @Column(column = "bloodSuger")
    private String bloodSugarValue;

    @Column(column = "creatTime")
    private Date creatTime;

    @Column(column = "tempreture")
    private String temperature;

    @Column(column = "isHistory")
    private String isHistory;

    @Column(column = "addTime")
    private Date addTime;

    @Column(column = "uploadTime")
    private Date uploadTime;

    /**
     * Starts false, so a new record counts as not uploaded until it is marked. getPendingUploads
     * selects rows where this is not true.
     */
    @Column(column = "isCommitServer")
    private boolean isCommitServer = false;

    public int getId() {
        return recordId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getBloodSugarValue() {
        return bloodSugarValue;
    }

    public void setBloodSugarValue(String bloodSugarValue) {
        this.bloodSugarValue = bloodSugarValue;
    }

    public Date getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(Date creatTime) {
        this.creatTime = creatTime;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getIsHistory() {
        return isHistory;
    }

    public void setIsHistory(String isHistory) {
        this.isHistory = isHistory;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

    public void setUploadTime(Date uploadTime) {
        this.uploadTime = uploadTime;
    }


    public void setIsCommitServer(boolean isCommitServer) {
        this.isCommitServer = isCommitServer;
    }

}
