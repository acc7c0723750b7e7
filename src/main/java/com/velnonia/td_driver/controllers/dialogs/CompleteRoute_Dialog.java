package com.velnonia.td_driver.controllers.dialogs;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velnonia.td_driver.R;
import com.velnonia.td_driver.config.App;
import com.velnonia.td_driver.interfaces.DialogResponse;
import com.velnonia.td_driver.interfaces.WebServiceResponse;
import com.velnonia.td_driver.models.ObjectContainer;
import com.velnonia.td_driver.models.Route;
import com.velnonia.td_driver.models.RouteItem;
import com.velnonia.td_driver.models.ServiceOrder;
import com.velnonia.td_driver.webServices.RouteFacadeService;

/**
 * Confirmation dialog for completing a route. It warns when service orders are still pending, and
 * on a successful completion it clears the active route and reports REFRESH back through
 * dialogResponse.
 */
public class CompleteRoute_Dialog extends DialogFragment implements View.OnClickListener {

    //CONTEXT
    private Context context;

    //MODELS
    private Route route;

    //CONTROLS
    TextView dialogCompleteRoute_alertText_tv;
    Button cancel_btn;
    Button ok_btn;

    DialogResponse dialogResponse;

    //GLOBAL OBJECTS
    App app;

    /**
     * The context is cast to App here, so it must come from an App application. dialogResponse is
     * called only after a successful completion.
     */
    public CompleteRoute_Dialog(Context context, Route route,DialogResponse dialogResponse) {
        this.context = context;
        this.route = route;
        this.app = (App) context.getApplicationContext();
        this.dialogResponse = dialogResponse;
    }

    public CompleteRoute_Dialog() {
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
        View v = inflater.inflate(R.layout.dialog_complete_route, container, false);

        //============   GETTING CONTROL REFERENCES ============
        dialogCompleteRoute_alertText_tv = (TextView) v.findViewById(R.id.dialogCompleteRoute_alertText_tv);
        cancel_btn = (Button) v.findViewById(R.id.dialogCompleteRoute_cancel_btn);
        ok_btn = (Button) v.findViewById(R.id.dialogCompleteRoute_ok_btn);

        //============   ASIGNING ONCLICKLISTENERS ============
        cancel_btn.setOnClickListener(this);
        ok_btn.setOnClickListener(this);

        //============   POPULATING DATA ============
        populate();

        return v;
    }


    private void populate(){

        String alertText = "Do you want to complete the route?";

        // if the route has pending service orders
        if (hasPendingOrders()){
            alertText = "This route has pending service orders. Are you sure you want to complete it?";
        }

        dialogCompleteRoute_alertText_tv.setText(alertText);
    }


    //==========================================================================
    //                           CHECK FOR PENDING ORDERS
    //==========================================================================

    private boolean hasPendingOrders(){

        // Only route items whose entity type is "serviceorder" are checked. Any other item type
        // never counts as pending.
        for (int i = 0; i < route.getRoute_items().size(); i++) {

            RouteItem routeItem = route.getRoute_items().get(i);

            // The entity type must not be null, since equals is called on it.
            if (routeItem.getEntity_type().equals("serviceorder")) {

                // Cast to serviceOrder
                ServiceOrder serviceOrder = (ServiceOrder) routeItem.getEntity();

                // get status of the service order
                String orderStatus =  app.getServiceOrderState_dict().get(serviceOrder.getState());

                // Any order whose label is neither "Failed" nor "Completed" counts as pending, so
                // the first such order is enough to return true.
                if (!(orderStatus.equals("Failed") || orderStatus.equals("Completed"))){
                    return true;
                }
            }
        }


        return false;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialogCompleteRoute_cancel_btn:
                dismiss();
                break;
            case R.id.dialogCompleteRoute_ok_btn:
                // The request is sent without waiting for it to finish; the dialog is dismissed
                // right after, before the response arrives.
                completeRoute();
                break;
            default:
                break;
        }
        // This runs after every button, including cancel, which has already called dismiss.
        dismiss();
    }



    //==========================================================================
    //                                COMPLETE ROUTE WEB SERVICE
    //==========================================================================

    private void completeRoute(){
        // Taken now, because the dialog is dismissed before the answer comes.
        final FragmentManager fragmentManager = getActivity().getFragmentManager();
        RouteFacadeService routeService = new RouteFacadeService(context, new WebServiceResponse() {
            @Override
            public void webServiceResponseFinished(ObjectContainer objectContainer) {
                if (objectContainer.getResponseError() == null){
                    // sets the active route to null

                    Toast.makeText(context.getApplicationContext(),"Route completed sucessfully", Toast.LENGTH_LONG).show();
                    // The active route is cleared only on success; after an error it stays set.
                    app.setActiveRoute(null);
                    dialogResponse.response(DialogResponse.REFRESH);

                }else{
                    // It means that an error has ocurred and must be shown as an alert to the user
                    String message = objectContainer.getResponseError();
                    Information_DialogFragment  informationDialogFragment = new Information_DialogFragment(context.getApplicationContext(), message);

                    informationDialogFragment.show(fragmentManager,"Information");
                }
            }
        });

        routeService.changeRouteStatusToCompleted(route.getId());
    }
}
