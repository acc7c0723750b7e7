/*
 * Callback that reports a dialog's result as one int; the constants define the codes, with the two
 * source values at 0 and 1.
 */
package com.velnonia.td_driver.interfaces;

public interface DialogResponse {


    public static final int SIGN_OUT = 10;
    public static final int CANCEL = 11;
    public static final int REFRESH = 20;
    public static final int CLOSE_SESSION = 30;
    public static final int CAMERA_SOURCE = 0;
    public static final int GALERY_SOURCE = 1;


    public void response(int response);
}
