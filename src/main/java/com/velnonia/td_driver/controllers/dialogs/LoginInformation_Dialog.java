/*
 * Tells the user about a login problem chosen by an option code and reports back when the dialog
 * closes. onCreateView picks the message text from the option, the OK button only dismisses, and
 * onDismiss sends CLOSE_SESSION to the caller when the option is USER_IS_NOT_A_DRIVER.
 */
package com.velnonia.td_driver.controllers.dialogs;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velnonia.td_driver.R;
import com.velnonia.td_driver.interfaces.DialogResponse;

public class LoginInformation_Dialog extends DialogFragment implements View.OnClickListener{

    /**
     * Option code 0. Any other value keeps the layout's own text and sends nothing to the caller
     * on dismiss.
     */
    public static int USER_IS_NOT_A_DRIVER = 0;

    private TextView dialogLoginInformation_message_tv;
    private Button dialogLoginInformation_ok_btn;

    private Context context;
    private int option;
    private DialogResponse dialogResponse;

    /**
     * The caller's response is called from onDismiss, so it has to be supplied here whenever the
     * option is USER_IS_NOT_A_DRIVER.
     */
    public LoginInformation_Dialog(Context context, int option, DialogResponse dialogResponse){
        this.context = context;
        this.option = option;
        this.dialogResponse = dialogResponse;
    }

    public LoginInformation_Dialog() {
    }

    /**
     * Rebuilt by the system, after a rotation or a restart, the dialog has lost what its caller gave
     * it, so it closes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_login_information, container, false);

        dialogLoginInformation_message_tv = (TextView) v.findViewById(R.id.dialogLoginInformation_message_tv);
        if(option == USER_IS_NOT_A_DRIVER){
            dialogLoginInformation_message_tv.setText("User is not a driver");
        }

        dialogLoginInformation_ok_btn = (Button) v.findViewById(R.id.dialogLoginInformation_ok_btn);
        dialogLoginInformation_ok_btn.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * Runs when the dialog closes through the OK button and also through other ways such as the
     * back key, so the caller is told either way.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(option == USER_IS_NOT_A_DRIVER){
            // CLOSE_SESSION tells the caller that the user is not a driver.
            dialogResponse.response(DialogResponse.CLOSE_SESSION);
        }
    }
}
