/*
 * Shows a line of text given to the constructor, with an OK button that closes the dialog; the
 * message dialog uses it to report missing fields.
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
import android.widget.TextView;

import com.velnonia.td_driver.R;

public class Information_DialogFragment extends DialogFragment implements View.OnClickListener{
    Button ok_btn;
    TextView informationText_tv;
    Context context;
    /**
     * Text put on the TextView in onCreateView; it is null when the empty constructor was used.
     */
    String messagge;

    public Information_DialogFragment(Context context, String message){
        this.context = context;
        messagge = message;
    }

    public Information_DialogFragment() {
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
        View v = inflater.inflate(R.layout.dialog_fragment_information, container, false);
        ok_btn = (Button) v.findViewById(R.id.dialogInformation_btn_ok);

        ok_btn.setOnClickListener(this);

        informationText_tv = (TextView) v.findViewById(R.id.dialogInformation_text);
        informationText_tv.setText(messagge);
        return v;
    }

    @Override
    public void onClick(View v) {
        // The OK button is the only view registered with this listener, so any click here closes
        // the dialog.
        dismiss();
    }
}
