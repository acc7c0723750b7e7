package com.velnonia.td_driver.models;

/**
 * A text key and its label; spinners show the label.
 */
public class StringString {
    private String key;
    private String value;

    public StringString(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * Spinners show toString(), so this returns the label and not the key.
     */
    @Override
    public String toString() {
        return value;
    }
}
