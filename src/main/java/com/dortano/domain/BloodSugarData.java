package com.dortano.domain;

import java.util.Date;

/**
 * One reading of the meter: when it was measured, the blood sugar value and the temperature.
 */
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
