/*
 * Hands a picked image's Uri back to the dialog that asked for it.
 */
package com.velnonia.td_driver.controllers.dialogs;

import android.net.Uri;

 interface PictureSelection_callback {
    void response(Uri file);
}
