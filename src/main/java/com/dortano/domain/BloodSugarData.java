/*
 * An immutable reading of blood sugar value and temperature with its time; RecordUploader sends
 * the value and temperature as strings and the time as epoch milliseconds.
 */
package com.dortano.domain;

import java.util.Date;

public class BloodSugarData {

    private final Date creatTime;
    private final float bloodSugarValue;
    private final float temperature;

    public BloodSugarData(Date creatTime, float bloodSugarValue, float temperature) {
        this.creatTime = creatTime;
        this.bloodSugarValue = bloodSugarValue;
        this.temperature = temperature;
    }

    public Date getCreatTime() {
        return creatTime;
    }

    public float getBloodSugarValue() {
        return bloodSugarValue;
    }

    public float getTemperature() {
        return temperature;
    }
}
