package com.velnonia.td_driver.controllers.dialogs;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnonia.td_driver.R;
import com.velnonia.td_driver.config.App;
import com.velnonia.td_driver.interfaces.DialogResponse;
import com.velnonia.td_driver.interfaces.WebServiceResponse;
import com.velnonia.td_driver.models.ObjectContainer;
import com.velnonia.td_driver.models.RouteIncident;
import com.velnonia.td_driver.webServices.RouteFacadeService;
import com.velnonia.td_driver.webServices.RouteIncidentFacadeService;

/**
 * Dialog shown while a route incident is in progress. It offers to resolve the incident or fail
 * the whole active route, and reports REFRESH to the caller either way.
 */
public class IncidentInProgress_Dialog extends DialogFragment implements View.OnClickListener{
    TextView dialogIncidentInProgress_incidentType_tv;
    EditText dialogIncidentInProgress_notes_et;
    Button dialogIncidentInProgress_resolve_btn;
    Button  dialogIncidentInProgress_failRoute_btn;

    private Context context;
    private RouteIncident routeIncident_inProgress;
    App app;
    DialogResponse dialogResponse;

    public IncidentInProgress_Dialog(Context context, RouteIncident routeIncident_inProgress, DialogResponse dialogResponse){
        this.context = context;
        this.routeIncident_inProgress = routeIncident_inProgress;
        app = (App) context.getApplicationContext();
        this.dialogResponse = dialogResponse;
    }

    public IncidentInProgress_Dialog() {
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
        View v = inflater.inflate(R.layout.dialog_incident_in_progress, container, false);
        dialogIncidentInProgress_incidentType_tv = (TextView) v.findViewById(R.id.dialogIncidentInProgress_incidentType_tv);
        dialogIncidentInProgress_notes_et = (EditText) v.findViewById(R.id.dialogIncidentInProgress_notes_et);
        dialogIncidentInProgress_resolve_btn = (Button) v.findViewById(R.id.dialogIncidentInProgress_resolve_btn);
        dialogIncidentInProgress_failRoute_btn = (Button) v.findViewById(R.id.dialogIncidentInProgress_failRoute_btn);

        dialogIncidentInProgress_resolve_btn.setOnClickListener(this);
        dialogIncidentInProgress_failRoute_btn.setOnClickListener(this);

        // The label comes from looking up the incident's type in the incident type dictionary.
        // If the type has no entry, the label is set to null text.
        dialogIncidentInProgress_incidentType_tv.setText(app.getRouteIncidentTypes_dict().get(routeIncident_inProgress.getIncident_type()));

        return  v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialogIncidentInProgress_resolve_btn:
                resolve();
                break;
            case R.id.dialogIncidentInProgress_failRoute_btn:
                failRoute();
                break;
        }
    }

    private void resolve(){
        RouteIncidentFacadeService routeIncidentService = new RouteIncidentFacadeService(context, new WebServiceResponse() {
            // On a failure the error is shown and the dialog stays open, to try again.
            @Override
            public void webServiceResponseFinished(ObjectContainer objectContainer) {
                if (!objectContainer.getDidWebServiceWorked()) {
                    Toast.makeText(context, objectContainer.getResponseError(), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(context, "Route incident solved", Toast.LENGTH_SHORT).show();
                dialogResponse.response(DialogResponse.REFRESH);
                dismiss();
            }
        });
        routeIncidentService.changeRouteIncidentStatusToCompleted(routeIncident_inProgress.getKey());
    }

    private void failRoute(){
        RouteFacadeService routeService = new RouteFacadeService(context, new WebServiceResponse() {
            // As with resolve, a failure is shown and the dialog stays open.
            @Override
            public void webServiceResponseFinished(ObjectContainer objectContainer) {
                if (!objectContainer.getDidWebServiceWorked()) {
                    Toast.makeText(context, objectContainer.getResponseError(), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(context, "Route failed", Toast.LENGTH_SHORT).show();
                dialogResponse.response(DialogResponse.REFRESH);
                dismiss();
            }
        });
        // This fails the App's active route by id, not the route of the given incident.
        routeService.changeRouteStatusToFailed(app.getActiveRoute().getId());
    }
}
