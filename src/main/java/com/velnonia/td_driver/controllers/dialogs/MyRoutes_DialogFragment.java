/*
 * Shows a two-button confirmation and reports the choice to the caller's DialogCallback: true for
 * the ok button, false for cancel. Either button closes the dialog after the callback has run, so
 * the caller gets one answer per click before the dialog goes away.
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
import com.velnonia.td_driver.interfaces.DialogCallback;

public class MyRoutes_DialogFragment extends DialogFragment implements View.OnClickListener{
    Button cancel_btn,ok_btn;
    String idRoute;
    Context context;
    DialogCallback dialogCallback;
    /**
     * The callback must be non-null, because onClick calls it without a check.
     */
    public MyRoutes_DialogFragment(Context context,String idRoute,DialogCallback diaCallback){
        super();
        this.context=context;
        this.idRoute=idRoute;
        this.dialogCallback=diaCallback;
    }

    /**
     * Used when Android re-creates the fragment; it leaves the callback null, and onCreate closes
     * such an instance.
     */
    public MyRoutes_DialogFragment() {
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
        View v=inflater.inflate(R.layout.dialog_fragment_my_routes,container,false);
        ok_btn=(Button)v.findViewById(R.id.dialog_fragment_my_routes_ok);
        cancel_btn=(Button)v.findViewById(R.id.dialog_fragment_my_routes_cancel);
        ok_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.dialog_fragment_my_routes_cancel:
                dialogCallback.response(false);
                break;
            case R.id.dialog_fragment_my_routes_ok:
                dialogCallback.response(true);
                break;

        }
        // Runs for either button, after the answer has been delivered.
        dismiss();

    }
}
