/*
 * Lists the other users of the driver's company so the driver can pick one to contact. When the
 * view is created, one request fetches all users of the driver's company key. When it answers
 * successfully, the driver is removed from the list and an adapter is built over what remains.
 * Tapping a row opens a communication options dialog for that user. The list stays empty if the
 * request fails.
 */
package com.velnonia.td_driver.controllers.Navigation.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnonia.td_driver.R;
import com.velnonia.td_driver.config.App;
import com.velnonia.td_driver.controllers.Adapters.UserAdapter;
import com.velnonia.td_driver.controllers.dialogs.CommunicationOptionsDialog;
import com.velnonia.td_driver.interfaces.WebServiceResponse;
import com.velnonia.td_driver.models.ObjectContainer;
import com.velnonia.td_driver.models.User;
import com.velnonia.td_driver.utils.Utilities;
import com.velnonia.td_driver.webServices.UserFacadeService;

import java.util.ArrayList;

public class ComunicationsFragment extends Fragment implements View.OnClickListener {

    Context context;
    App app;

    /**
     * Holds the company users minus the driver, in the order the adapter shows them, so a row's
     * adapter position indexes straight into it.
     */
    private ArrayList<User> userList;

    private RecyclerView comunicationsUserRecycler;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter userAdapter;

    public ComunicationsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comunications, container, false);
        this.context = view.getContext();
        this.app = (App)context.getApplicationContext();

        comunicationsUserRecycler = (RecyclerView)view.findViewById(R.id.comunicationsUserRecycler);
        layoutManager = new LinearLayoutManager(view.getContext());
        comunicationsUserRecycler.setLayoutManager(layoutManager);
        comunicationsUserRecycler.setHasFixedSize(true);
        // The request goes out on every view creation, so coming back to this screen fetches the
        // list again.
        getUsers();

        return view;
    }

    @Override
    public void onClick(View view) {
    }

    private void getUsers(){
        UserFacadeService userService = new UserFacadeService(context, new WebServiceResponse() {
            @Override
            public void webServiceResponseFinished(ObjectContainer objectContainer) {
                if (objectContainer.getDidWebServiceWorked()) {
                    userList = objectContainer.getUserList();
                    // The driver is removed by user key before the adapter is built, so rows and
                    // userList indexes stay aligned.
                    userList = Utilities.removeUserFromList(userList, app.getDriver().getUser_key());
                    userAdapter = new UserAdapter(context, userList, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row's adapter position selects the user from the same list the
                            // adapter was built from.
                            User selectedUser = userList.get(comunicationsUserRecycler.getChildAdapterPosition(v));
                            CommunicationOptionsDialog dialogCommunicationOptions = new CommunicationOptionsDialog(v.getContext(), selectedUser);
                            dialogCommunicationOptions.show(getActivity().getFragmentManager(), "Comunication Options");
                        }
                    });
                    comunicationsUserRecycler.setAdapter(userAdapter);
                }
            }
        });
        String company_key = app.getDriver().getCompany_key();
        userService.getUsersByCommpany(company_key);
    }
}
