/*
 * Offers directions to one route item, or closes. The directions button turns the route item's
 * coordinates into a maps link, hands it to the system to open, and then closes the dialog.
 */
package com.velnonia.td_driver.controllers.dialogs;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velnonia.td_driver.R;
import com.velnonia.td_driver.config.App;
import com.velnonia.td_driver.models.RouteItem;
import com.google.android.gms.maps.model.LatLng;

import javax.annotation.Nullable;

public class YardFacilitiesOptions_Dialog extends DialogFragment implements View.OnClickListener{

    Context context;
    RouteItem routeItem;
    Button directions_btn, cancel_btn;
    App app;

    //CONSTRUCTOR
    public YardFacilitiesOptions_Dialog(Context context, RouteItem routeItem){
        this.context = context;
        this.routeItem = routeItem;
    }

    /**
     * Leaves routeItem null; the system uses it to rebuild the fragment.
     */
    public YardFacilitiesOptions_Dialog() {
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

    //LIFECYCLE
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_yards_facilities_options, container, false);
        directions_btn = (Button) v.findViewById(R.id.dialogYardsFacilitiesOptions_directions_btn);
        cancel_btn = (Button) v.findViewById(R.id.dialogYardsFacilitiesOptions_cancel_btn);

        directions_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);

        return v;
    }

    //EVENT HANDLERS
    @Override
    public void onClick(View v) {
        // Only the two buttons set in onCreateView reach here.
        switch (v.getId()){
            //BUTTONS
            case R.id.dialogYardsFacilitiesOptions_directions_btn:
                showDirections();
                break;
            case R.id.dialogYardsFacilitiesOptions_cancel_btn:
                dismiss();
                break;
        }
    }

    private void showDirections() {

        // Coordinates go into the link as Java prints doubles, e.g. latitude 29.75 and longitude
        // -95.36 give daddr=29.75,-95.36.
        LatLng destination = new LatLng(routeItem.getLatitude(), routeItem.getLongitude());

        // The link names only a destination, so the viewing app chooses the start point.
        String url = "http://maps.google.com/maps?daddr=" + destination.latitude +"," + destination.longitude;
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        // The system picks an app that can view the link; the dialog closes only after the
        // hand-off.
        startActivity(intent);

        dismiss();
    }

}
