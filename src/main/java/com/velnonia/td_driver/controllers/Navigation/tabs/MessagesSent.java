/*
 * Loads the driver's messages through getMessagesUserSentTo and lists them with a count.
 * onCreateView binds the views and calls getMessages. A successful response replaces messageList,
 * and populateMessages builds a new adapter over it; a failure shows the error in a toast. Tapping
 * a row opens the message detail dialog.
 */
package com.velnonia.td_driver.controllers.Navigation.tabs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velnonia.td_driver.R;
import com.velnonia.td_driver.config.App;
import com.velnonia.td_driver.controllers.Adapters.MessageAdapter;
import com.velnonia.td_driver.controllers.dialogs.MessageDetail_Dialog;
import com.velnonia.td_driver.interfaces.WebServiceResponse;
import com.velnonia.td_driver.models.Message;
import com.velnonia.td_driver.models.ObjectContainer;
import com.velnonia.td_driver.webServices.MessagesFacadeService;

import java.util.ArrayList;

public class MessagesSent extends Fragment {
    private TextView tabMessagesSent_total_tv;
    private RecyclerView tabMessagesSent_messagesRecycler;

    private RecyclerView.LayoutManager layoutManager;
    private MessageAdapter messageAdapter ;
    /**
     * Starts empty, but each response replaces it rather than filling it. The adapter and row
     * clicks use whichever list was assigned last.
     */
    private ArrayList<Message> messageList  = new ArrayList<Message>();

    private Context context;
    private App app;

    private MessagesFacadeService messagesService;

    public MessagesSent() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.tab_messages_sent, container, false);

        tabMessagesSent_total_tv = (TextView) view.findViewById(R.id.tabMessagesSent_total_tv);
        tabMessagesSent_messagesRecycler = (RecyclerView) view.findViewById(R.id.tabMessagesSent_messagesRecycler);

        layoutManager = new LinearLayoutManager(view.getContext());
        tabMessagesSent_messagesRecycler.setLayoutManager(layoutManager);
        tabMessagesSent_messagesRecycler.setHasFixedSize(true);

        context = view.getContext();
        // Gets App from the view's context; the cast requires the application class to be App.
        app = (App) context.getApplicationContext();

        getMessages();

        return view;
    }

    public void getMessages() {
        // Each call creates a new service and callback, and the list shows only once the response
        // arrives.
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

        messagesService.getMessagesUserSentTo(app.getDriver().getUser_key());
    }

    private void populateMessages() {
        messageAdapter = new MessageAdapter(context, messageList, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter position of the tapped row indexes the same list the adapter was
                // built from.
                Message selectedMessage = messageList.get(tabMessagesSent_messagesRecycler.getChildAdapterPosition(v));

                // Passes false where the inbox passes true.
                MessageDetail_Dialog messageDetail_dialog = new MessageDetail_Dialog(context, selectedMessage, false);
                messageDetail_dialog.show(getFragmentManager(), "MessageDetail");
            }
        });
        tabMessagesSent_messagesRecycler.setAdapter(messageAdapter);

        // The empty-string concatenation makes the size text; a bare int passed to setText would
        // be read as a resource id.
        tabMessagesSent_total_tv.setText(messageList.size() + "");
    }
}
