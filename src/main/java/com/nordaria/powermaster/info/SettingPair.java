package com.nordaria.powermaster.info;

/**
 * One key/value row of the settings table; id is the row's _id, 0 for a pair not read from it.
 */
public class SettingPair {
    private int id;
    private String key;
    private String value;

    /**
     * Empty pair to fill from a row; id stays 0 and key and value stay null until set.
     */
    public SettingPair() {
    }

    public SettingPair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Setters return this so a pair can be built in one chained expression.
     */
    public SettingPair setId(int id) {
        this.id = id;
        return this;
    }

    public SettingPair setKey(String key) {
        this.key = key;
        return this;
    }

    public String getKey() {
        return key;
    }

    public SettingPair setValue(String value) {
        this.value = value;
        return this;
    }

    public String getValue() {
        return value;
    }
}
