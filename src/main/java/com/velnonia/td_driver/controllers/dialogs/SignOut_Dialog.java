/*
 * Asks the driver to confirm signing out, reports the choice to the caller through a
 * DialogResponse callback, then closes itself. The dialog signs nothing out by itself; the caller
 * acts on the code it receives.
 */
package com.velnonia.td_driver.controllers.dialogs;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velnonia.td_driver.R;
import com.velnonia.td_driver.config.App;
import com.velnonia.td_driver.interfaces.DialogResponse;

public class SignOut_Dialog extends DialogFragment implements View.OnClickListener {
    Button cancel_btn, ok_btn;

    private Context context;
    DialogResponse dialogResponse;

    App app;

    /**
     * dialogResponse must be non-null, since each button press calls it.
     */
    public SignOut_Dialog(Context context, DialogResponse dialogResponse){
        this.context = context;
        this.dialogResponse = dialogResponse;

        app = (App) context.getApplicationContext();
    }

    /**
     * Leaves dialogResponse null; the system uses it to rebuild the fragment.
     */
    public SignOut_Dialog() {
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
        View v = inflater.inflate(R.layout.dialog_sign_out, container, false);

        cancel_btn = (Button) v.findViewById(R.id.dialog_signOut_cancel_btn);
        ok_btn = (Button) v.findViewById(R.id.dialog_signOut_ok_btn);

        // Only these two buttons call onClick, so every click yields exactly one response.
        cancel_btn.setOnClickListener(this);
        ok_btn.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_signOut_cancel_btn:
                // The caller tells cancel and sign out apart by these codes.
                dialogResponse.response(DialogResponse.CANCEL);
                break;
            case R.id.dialog_signOut_ok_btn:
                dialogResponse.response(DialogResponse.SIGN_OUT);
                break;
        }

        // Runs after the callback for every registered button, so the caller's handler runs before
        // the dialog closes.
        dismiss();
    }
}
