package com.rentetra.airdata.pojo;

import java.util.Objects;

/**
 * A sensor the user follows: its sensor.community id and the user's description. Two selections
 * are equal when their ids are.
 */
public class SelectedSensor {

    private Integer id;
    private String desc;

    public SelectedSensor() {
    }

    public SelectedSensor(Integer id, String desc) {
        this.id = id;
        this.desc = desc;
    }

    public Integer getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SelectedSensor && Objects.equals(id, ((SelectedSensor) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
