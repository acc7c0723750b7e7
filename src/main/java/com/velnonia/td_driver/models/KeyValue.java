package com.velnonia.td_driver.models;

/**
 * A code and its label; spinners show the label.
 */
public class KeyValue {
    private int key;
    private String value;

    public KeyValue(int key, String value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * Spinners show toString(), so this returns the label and not the code.
     */
    @Override
    public String toString() {
        return value;
    }
}
