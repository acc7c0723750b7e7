/*
 * Lets the driver write a message to a colleague. When the view is created, getUsers asks the user
 * service for the users of the driver's company and fills the receiver spinner. The spinner
 * listener keeps the chosen user's key in selected_receiver_key. The send button runs saveMessage,
 * which checks the fields through isValid and then posts the message. Company and sender keys both
 * come from the logged-in driver held by the App, and the success path needs the caller's
 * DialogResponse, so the dialog has to be built with the two-argument constructor.
 */
package com.velnonia.td_driver.controllers.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velnonia.td_driver.R;
import com.velnonia.td_driver.config.App;
import com.velnonia.td_driver.interfaces.DialogResponse;
import com.velnonia.td_driver.interfaces.WebServiceResponse;
import com.velnonia.td_driver.models.ObjectContainer;
import com.velnonia.td_driver.models.StringString;
import com.velnonia.td_driver.models.User;
import com.velnonia.td_driver.webServices.MessagesFacadeService;
import com.velnonia.td_driver.webServices.UserFacadeService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Dialog for writing an internal message to another user of the driver's company. It is sent only
 * when subject, body and a receiver are all set, and the caller gets REFRESH after a successful
 * send.
 */
public class CreateMessage_Dialog extends DialogFragment implements View.OnClickListener{

    /**
     * These views are found in onCreateView and exist only after that call, so the user-list
     * callback and isValid both depend on it having run.
     */
    TextView dialogCreateMessage_header_tv;
    Spinner dialogCreateMessage_to_sp;
    EditText dialogCreateMessage_subject_et;
    EditText dialogCreateMessage_body_et;
    Button dialogCreateMessage_cancel_btn;
    Button dialogCreateMessage_send_btn;

    private Context context;
    App app;
    DialogResponse dialogResponse;
    /**
     * Replaced as a whole by the list from the web service; the spinner shows a parallel list
     * built from it in the same order.
     */
    ArrayList<User> userList = new ArrayList<>();
    /**
     * Key of the chosen receiver, or empty while none is chosen. isValid treats empty as missing,
     * so sending is refused until the user list has loaded and an entry is selected.
     */
    String selected_receiver_key = "";

    MessagesFacadeService messagesService;

    /**
     * The context is kept for toasts, the adapter and the web service classes; the App is taken
     * from its application context to reach the logged-in driver.
     */
    public CreateMessage_Dialog(Context context, DialogResponse dialogResponse){
        this.context = context;
        app = (App) context.getApplicationContext();
        this.dialogResponse = dialogResponse;
    }

    /**
     * The system recreates fragments through this constructor, which leaves context, app and
     * dialogResponse null.
     */
    public CreateMessage_Dialog() {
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
        View v = inflater.inflate(R.layout.dialog_create_message, container, false);
        dialogCreateMessage_header_tv = (TextView) v.findViewById(R.id.dialogCreateMessage_header_tv);
        dialogCreateMessage_to_sp = (Spinner) v.findViewById(R.id.dialogCreateMessage_to_sp);
        dialogCreateMessage_subject_et = (EditText) v.findViewById(R.id.dialogCreateMessage_subject_et);
        dialogCreateMessage_body_et = (EditText) v.findViewById(R.id.dialogCreateMessage_body_et);
        dialogCreateMessage_cancel_btn = (Button) v.findViewById(R.id.dialogCreateMessage_cancel_btn);
        dialogCreateMessage_send_btn = (Button) v.findViewById(R.id.dialogCreateMessage_send_btn);

        dialogCreateMessage_cancel_btn.setOnClickListener(this);
        dialogCreateMessage_send_btn.setOnClickListener(this);

        dialogCreateMessage_header_tv.setText("New message to: ");

        // The request starts only after the views are bound, because its callback fills the
        // spinner found above.
        getUsers();
        return v;
    }

    /**
     * Get user list
     */
    private void getUsers(){

        // On success each User becomes a key and label pair: the key is the user key, and the
        // label is the email, first name and last name joined by single spaces.
        UserFacadeService userService = new UserFacadeService(context, new WebServiceResponse() {
            @Override
            public void webServiceResponseFinished(ObjectContainer objectContainer) {
                if(objectContainer.getDidWebServiceWorked()){
                    userList = objectContainer.getUserList();// save user list

                    ArrayList<StringString> simplifiedUserList = new ArrayList<StringString>();

                    for (int i=0; i < userList.size(); i++){
                        User user = userList.get(i);
                        StringString simplifiedUser = new StringString(user.getUser_key(), user.getEmail() + " " + user.getFirst_name() + " " + user.getLast_name());
                        simplifiedUserList.add(simplifiedUser);
                    }

                    // The context, not getActivity(), which is null once the dialog was cancelled.
                    ArrayAdapter<StringString> spinnerAdapter = new ArrayAdapter<>(context,
                            android.R.layout.simple_spinner_item ,simplifiedUserList);

                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // ArrayAdapter shows each item through its toString, so what the spinner lists
                    // depends on StringString.toString.
                    dialogCreateMessage_to_sp.setAdapter(spinnerAdapter);

                    // Once a non-empty adapter is set, the Spinner selects its first entry and
                    // reports it here, so the first user becomes the receiver unless the driver
                    // picks another.
                    dialogCreateMessage_to_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            StringString selected_simplified_user = (StringString) parent.getItemAtPosition(position);// simplifiedUser of dropdownlist
                            selected_receiver_key = selected_simplified_user.getKey();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            // Clearing the key makes isValid refuse the send.
                            selected_receiver_key = "";
                        }
                    });
                }
                else{
                    // Without the list no receiver can be chosen, so the driver is told why.
                    Toast.makeText(context, objectContainer.getResponseError(), Toast.LENGTH_LONG).show();
                }
            }
        });
        // The request carries the company key of the logged-in driver.
        userService.getUsersByCommpany(app.getDriver().getCompany_key());
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons are registered with this listener; any other id falls through and
        // does nothing.
        switch (v.getId()) {
            case R.id.dialogCreateMessage_cancel_btn:
                dismiss();
                break;
            case R.id.dialogCreateMessage_send_btn:
                saveMessage();
                break;
        }
    }

    /**
     * Save message through the web service
     */
    private void saveMessage(){
        // The map keys are the field names the message service receives. Sender and company come
        // from the logged-in driver, the type is always INTERNAL and the status is always ACTIVE.
        if(isValid()){
            HashMap<String, String> message = new HashMap<String, String>();
            message.put("company_key", app.getDriver().getCompany_key());
            message.put("sender_user_key", app.getDriver().getUser_key());
            message.put("receiver_user_key", selected_receiver_key);
            message.put("message_type", "INTERNAL");
            message.put("message_title", dialogCreateMessage_subject_et.getText().toString());
            message.put("message_body", dialogCreateMessage_body_et.getText().toString());
            message.put("message_status", "ACTIVE");

            messagesService = new MessagesFacadeService(context, new WebServiceResponse() {
                @Override
                public void webServiceResponseFinished(ObjectContainer objectContainer) {
                    if(objectContainer.getDidWebServiceWorked()){
                        Toast.makeText(context, "Message sucessfully send", Toast.LENGTH_SHORT).show();
                        // REFRESH tells the caller that the message was sent. The dialog stays open
                        // on failure so the user can retry.
                        dialogResponse.response(DialogResponse.REFRESH);
                        dismiss();
                    }
                    else{
                        Toast.makeText(context, objectContainer.getResponseError(), Toast.LENGTH_LONG).show();
                    }
                }
            });
            messagesService.createMessage(message);// send web service to create message
        }
        else{
            // A separate information dialog reports the missing fields, and this dialog stays open
            // with what was typed.
            Information_DialogFragment information_dialogFragment = new Information_DialogFragment(context, "You should fill all fields");
            information_dialogFragment.show(getActivity().getFragmentManager(), "Alert");
        }
    }

    /**
     * Validate fields
     * @return valid
     */
    private boolean isValid(){
        // Both texts are compared with the empty string exactly, so a subject of a single space
        // counts as filled while an untouched field does not.
        String subject = dialogCreateMessage_subject_et.getText().toString();
        String body = dialogCreateMessage_body_et.getText().toString();

        boolean result = !(subject.equals("") ||
                body.equals("") ||
                selected_receiver_key.equals(""));
        return result;
    }
}
