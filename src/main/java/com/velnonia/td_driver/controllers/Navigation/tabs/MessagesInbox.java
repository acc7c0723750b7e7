/*
 * Loads the driver's messages through getMessagesSentToUser, lists them with a count, and lets the
 * driver open one or write a new one. onCreateView binds the views and calls getMessages. Its
 * callback stores the returned list and hands it to populateMessages, which builds the adapter and
 * shows the total; a failure only shows the error text in a toast. The new-message button opens a
 * compose dialog, whose REFRESH response swaps in a new MessagesFragment.
 */
package com.velnonia.td_driver.controllers.Navigation.tabs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velnonia.td_driver.R;
import com.velnonia.td_driver.config.App;
import com.velnonia.td_driver.controllers.Adapters.MessageAdapter;
import com.velnonia.td_driver.controllers.Navigation.fragments.MessagesFragment;
import com.velnonia.td_driver.controllers.dialogs.CreateMessage_Dialog;
import com.velnonia.td_driver.controllers.dialogs.MessageDetail_Dialog;
import com.velnonia.td_driver.interfaces.DialogResponse;
import com.velnonia.td_driver.interfaces.WebServiceResponse;
import com.velnonia.td_driver.models.Message;
import com.velnonia.td_driver.models.ObjectContainer;
import com.velnonia.td_driver.webServices.MessagesFacadeService;

import java.util.ArrayList;

public class MessagesInbox extends Fragment implements View.OnClickListener {
    private TextView fragmentMessages_inboxTotal_tv;
    private Button fragmentMessages_newMessage_btn;
    private RecyclerView fragmentMessages_messagesRecycler;
    private RecyclerView.LayoutManager layoutManager;

    private MessageAdapter messageAdapter;
    /**
     * Null until the first successful response. populateMessages runs only after it is set, and
     * row clicks index into it.
     */
    private ArrayList<Message> messageList;

    App app;
    Context context;

    private MessagesFacadeService messagesService;

    public MessagesInbox() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.tab_messages_ibox, container, false);

        fragmentMessages_inboxTotal_tv = (TextView) view.findViewById(R.id.fragmentMessages_inboxTotal_tv);
        fragmentMessages_newMessage_btn = (Button) view.findViewById(R.id.fragmentMessages_newMessage_btn);
        fragmentMessages_messagesRecycler = (RecyclerView) view.findViewById(R.id.fragmentMessages_messagesRecycler);

        layoutManager = new LinearLayoutManager(view.getContext());
        fragmentMessages_messagesRecycler.setLayoutManager(layoutManager);
        fragmentMessages_messagesRecycler.setHasFixedSize(true);

        fragmentMessages_newMessage_btn.setOnClickListener(this);

        // context and app must be set before getMessages, which reads both of them.
        context = view.getContext();
        app = (App) getActivity().getApplicationContext();
        getMessages();
        return view;
    }

    public void getMessages() {
        // Each call creates a new service and callback. The result is handled in the callback, so
        // the list appears only once the response arrives.
        messagesService = new MessagesFacadeService(context, new WebServiceResponse() {
            @Override
            public void webServiceResponseFinished(ObjectContainer objectContainer) {
                if (objectContainer.getDidWebServiceWorked()) {
                    messageList = objectContainer.getMessageList();
                    populateMessages();
                } else {
                    Toast.makeText(context, objectContainer.getResponseError(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        messagesService.getMessagesSentToUser(app.getDriver().getUser_key());
    }

    private void populateMessages() {
        // Each response gets a new adapter. The listener maps the tapped row back into messageList
        // by its adapter position.
        messageAdapter = new MessageAdapter(context, messageList, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message selectedMessage = messageList.get(fragmentMessages_messagesRecycler.getChildAdapterPosition(v));

                // Passes true here; the sent tab passes false to the same dialog.
                MessageDetail_Dialog messageDetail_dialog = new MessageDetail_Dialog(context, selectedMessage, true);
                messageDetail_dialog.show(getFragmentManager(), "MessageDetail");
            }
        });
        fragmentMessages_messagesRecycler.setAdapter(messageAdapter);

        // Concatenating with an empty string turns the size into text. A bare int passed to
        // setText would be read as a resource id.
        fragmentMessages_inboxTotal_tv.setText(messageList.size() + "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.fragmentMessages_newMessage_btn):
                CreateMessage_Dialog createMessage_dialog = new CreateMessage_Dialog(context, new DialogResponse() {
                    @Override
                    public void response(int selection) {
                        // REFRESH from the dialog reloads the messages screen
                        if (selection == DialogResponse.REFRESH) {
                            // Instead of calling getMessages here, the whole container gets a new
                            // MessagesFragment. Any other selection leaves the screen as it is.
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            fragmentManager.beginTransaction().replace(R.id.fragment_container, new MessagesFragment()).commit();
                        }
                    }
                });

                // Shown through getFragmentManager, the same manager the message detail dialog
                // uses.
                createMessage_dialog.show(getFragmentManager(), "Activate route");

                break;
            default:
                break;
        }
    }
}
