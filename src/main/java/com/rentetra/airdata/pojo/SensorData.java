package com.rentetra.airdata.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One reading of the sensor.community API: its UTC timestamp ("yyyy-MM-dd HH:mm:ss") and values.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SensorData {

    private String timestamp;

    @JsonProperty("sensordatavalues")
    private List<SensorDataValue> sensorDataValues;

    public String getTimestamp() {
        return timestamp;
    }

    public List<SensorDataValue> getSensorDataValues() {
        return sensorDataValues;
    }
}
