/*
 * Single-method callback that reports a yes-or-no answer as a boolean.
 */
package com.velnonia.td_driver.interfaces;

public interface DialogCallback {

    void response(boolean is_yes);
}
