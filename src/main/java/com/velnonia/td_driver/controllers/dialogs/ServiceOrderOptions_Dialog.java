/*
 * Offers the actions for one service order on the active route: view details, complete, fail,
 * report a problem, get directions, or close. Complete, fail and report each open their own dialog
 * with the same order and then close this one, while details opens on top and leaves this one
 * open. Directions hand the order's coordinates to the system as a maps link. For orders whose
 * state name is Failed or Completed, the activeRouteDialog_hideButtons container is emptied when
 * the view is built.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnonia.td_driver.R;
import com.velnonia.td_driver.config.App;
import com.velnonia.td_driver.models.ServiceOrder;
import com.google.android.gms.maps.model.LatLng;

import javax.annotation.Nullable;

public class ServiceOrderOptions_Dialog extends DialogFragment implements View.OnClickListener {
    Context context;
    ServiceOrder serviceOrder;
    App app;
    /**
     * Only passed on to CompleteServiceOrder_Dialog, which decides what it means.
     */
    boolean forceTakePictureBeforeComplete;

    TextView title_tv;
    Button viewDetails_btn,completeOrder_btn, failOrder_btn, reportProblem_btn, directions_btn, cancel_btn;
    LinearLayout activeRouteDialog_hideButtons;

    public ServiceOrderOptions_Dialog(Context context,ServiceOrder serviceOrder, boolean forceTakePictureBeforeComplete){
        this.context = context;
        app = (App) context.getApplicationContext();

        this.serviceOrder = serviceOrder;
        this.forceTakePictureBeforeComplete = forceTakePictureBeforeComplete;
    }

    /**
     * Leaves every field null; the system uses it to rebuild the fragment.
     */
    public ServiceOrderOptions_Dialog() {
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
        View v = inflater.inflate(R.layout.dialog_service_order_options, container, false);
        title_tv = (TextView) v.findViewById(R.id.activeRouteDialog_title);
        viewDetails_btn = (Button) v.findViewById(R.id.activeRouteDialog_viewDetails);
        completeOrder_btn = (Button) v.findViewById(R.id.activeRouteDialog_completeOrder);
        failOrder_btn = (Button) v.findViewById(R.id.activeRouteDialog_failOrder);
        reportProblem_btn = (Button) v.findViewById(R.id.activeRouteDialog_reportProblem);
        directions_btn = (Button) v.findViewById(R.id.activeRouteDialog_directions);
        cancel_btn = (Button) v.findViewById(R.id.activeRouteDialog_cancel);

        activeRouteDialog_hideButtons = (LinearLayout) v.findViewById(R.id.activeRouteDialog_hideButtons);

        viewDetails_btn.setOnClickListener(this);
        completeOrder_btn.setOnClickListener(this);
        failOrder_btn.setOnClickListener(this);
        reportProblem_btn.setOnClickListener(this);
        directions_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);

        // Runs after the listeners are set, so any views it removes are dropped together with
        // their listeners.
        evaluateButtonsVisibility();

        return v;
    }

    private void evaluateButtonsVisibility(){
        // The state code is turned into its display name; the order's state must have an entry,
        // since equals is called on the result.
        String serviceOrderState = app.getServiceOrderState_dict().get(serviceOrder.getState());

        // Display names are compared exactly and case-sensitively, so any other spelling leaves
        // the container's views in place.
        if(serviceOrderState.equals("Failed") || serviceOrderState.equals("Completed"))
            activeRouteDialog_hideButtons.removeAllViews();
    }

    //EVENT HANDLER
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activeRouteDialog_viewDetails:
                openDetails(v);
                break;
            case R.id.activeRouteDialog_completeOrder:
                completeServiceOrder(v);
                break;
            case R.id.activeRouteDialog_failOrder:
                failOrder(v);
                break;
            case R.id.activeRouteDialog_reportProblem:
                reportProblem(v);
                break;
            case R.id.activeRouteDialog_directions:
                openDirections();
                break;
            case R.id.activeRouteDialog_cancel:
                dismiss();
                break;
        }
    }

    /**
     * v.getContext() is the context of the pressed button; this dialog stays open beneath the
     * details.
     */
    private void openDetails(View v) {
        ServiceOrderDetails_Dialog serviceOrderDetails_dialog = new ServiceOrderDetails_Dialog(v.getContext(), serviceOrder);
        serviceOrderDetails_dialog.show(getActivity().getFragmentManager(), "Details");
    }

    private void completeServiceOrder(View v){
        CompleteServiceOrder_Dialog completeServiceOrder_dialog = new CompleteServiceOrder_Dialog(v.getContext(), serviceOrder, forceTakePictureBeforeComplete);
        completeServiceOrder_dialog.show(getActivity().getFragmentManager(), "Complete service order");

        // Closed only after the next dialog is shown, so getActivity() is still available to
        // show().
        dismiss();
    }

    private void failOrder(View v){
        FailServiceOrder_Dialog failServiceOrder_dialog = new FailServiceOrder_Dialog(v.getContext(), serviceOrder);
        failServiceOrder_dialog.show(getActivity().getFragmentManager(), "Fail order");

        dismiss();
    }

    private void reportProblem(View v) {
        ReportProblem_Dialog reportProblem_dialog = new ReportProblem_Dialog(v.getContext(), serviceOrder);
        reportProblem_dialog.show(getActivity().getFragmentManager(), "Report problem");

        dismiss();
    }

    private void openDirections() {
        // Latitude and longitude go into the link as Java prints doubles, e.g. 40.5 and -73.25
        // give daddr=40.5,-73.25.
        LatLng destination = new LatLng(serviceOrder.getLatitude(), serviceOrder.getLongitude());

        String url = "http://maps.google.com/maps?daddr=" + destination.latitude +"," + destination.longitude;
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        // The system resolves the link to an app that can view it; this dialog closes after the
        // hand-off.
        startActivity(intent);

        dismiss();
    }
}
