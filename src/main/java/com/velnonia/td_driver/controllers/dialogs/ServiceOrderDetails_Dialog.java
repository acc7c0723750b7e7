/*
 * Shows a read-only summary of one service order: its icon, assets, state, asset size, purpose,
 * service date and setting instructions, filled in once when the view is built. Codes stored on
 * the order are turned into display text through the dictionaries held by App, and the icon comes
 * from Constants keyed by the purpose of service. The only button closes the dialog.
 */
package com.velnonia.td_driver.controllers.dialogs;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velnonia.td_driver.R;
import com.velnonia.td_driver.config.App;
import com.velnonia.td_driver.config.Constants;
import com.velnonia.td_driver.models.ServiceOrder;
import com.velnonia.td_driver.utils.Utilities;

import javax.annotation.Nullable;

public class ServiceOrderDetails_Dialog extends DialogFragment implements View.OnClickListener {
    ImageButton image_btn;
    TextView orderAsset_tv, state_tv, size_tv, servicePurpose_tv, dateTime_tv, settingInstructions_tv;
    Button back_btn;

    Context context;
    ServiceOrder serviceOrder;

    App app;

    //CONSTRUCTOR
    public ServiceOrderDetails_Dialog(Context context, ServiceOrder serviceOrder){
        this.context = context;
        this.serviceOrder = serviceOrder;

        app = (App) context.getApplicationContext();
    }

    /**
     * Leaves serviceOrder and app null; onCreateView reads both, so only the two-argument
     * constructor yields a working dialog.
     */
    public ServiceOrderDetails_Dialog() {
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

    //LIFE CYCLE
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_service_order_details, container, false);

        image_btn = (ImageButton) v.findViewById(R.id.dialogServiceOrderDetails_image_btn);
        orderAsset_tv = (TextView) v.findViewById(R.id.dialogServiceOrderDetails_orderAsset_tv);
        state_tv = (TextView) v.findViewById(R.id.dialogServiceOrderDetails_state_tv);
        size_tv = (TextView) v.findViewById(R.id.dialogServiceOrderDetails_size_tv);
        servicePurpose_tv = (TextView) v.findViewById(R.id.dialogServiceOrderDetails_servicePurpose_tv);
        dateTime_tv = (TextView) v.findViewById(R.id.dialogServiceOrderDetails_dateTime_tv);
        settingInstructions_tv = (TextView) v.findViewById(R.id.dialogServiceOrderDetails_settingInstructions_tv);

        back_btn = (Button) v.findViewById(R.id.dialogServiceOrderDetails_back_btn);

        back_btn.setOnClickListener(this);

        // The same purpose code picks both the icon here and the purpose text below; the lookup
        // result is used as a drawable resource id.
        int iconId = Constants.ASSIGNED_SERVICE_ORDER_ICON_DICT.get(serviceOrder.getPurpose_of_service());
        image_btn.setImageResource(iconId);
        orderAsset_tv.setText(serviceOrder.getAssets());
        // State, size and purpose are stored as codes on the order; each is shown as the name
        // App's dictionary gives for it.
        state_tv.setText(app.getServiceOrderState_dict().get(serviceOrder.getState()));
        size_tv.setText(app.getAssetSize_dict().get(serviceOrder.getAsset_size()));
        servicePurpose_tv.setText(app.getPurposeOfService_dict().get(serviceOrder.getPurpose_of_service()));

        // The stored service date is reformatted by Utilities.toDateUS before display.
        dateTime_tv.setText(Utilities.toDateUS(serviceOrder.getService_date()));

        // Instructions are shown as stored, with no formatting.
        settingInstructions_tv.setText(serviceOrder.getInstructions());

        return v;
    }

    //EVENT HANDLER
    @Override
    public void onClick(View v) {
        // Only back_btn is registered with this listener.
        switch (v.getId()){
            //BUTTONS
            case  R.id.dialogServiceOrderDetails_back_btn:
                dismiss();
                break;
        }
    }
}
