/*
 * Callback that receives an ObjectContainer once a web service call finishes.
 */
package com.velnonia.td_driver.interfaces;

import com.velnonia.td_driver.models.ObjectContainer;

public interface WebServiceResponse {
    void webServiceResponseFinished(ObjectContainer objectContainer);
}
