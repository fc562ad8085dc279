package com.rentetra.airdata.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One value of a reading; the value type is "P1" for PM10 and "P2" for PM2.5.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SensorDataValue {

    @JsonProperty("value_type")
    private String valueType;

    private String value;

    public String getValueType() {
        return valueType;
    }

    public String getValue() {
        return value;
    }
}
