/*
 * Single-method callback that passes a String response to its implementer.
 */
package com.velnonia.td_driver.interfaces;

public interface ReportIncident {

    void response(String response);
}
