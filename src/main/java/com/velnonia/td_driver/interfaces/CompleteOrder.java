/*
 * Single-method callback that passes a String result to its implementer.
 */
package com.velnonia.td_driver.interfaces;

public interface CompleteOrder {

    void response(String response);
}
