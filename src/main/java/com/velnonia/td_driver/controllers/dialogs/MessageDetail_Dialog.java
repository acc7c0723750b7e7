/*
 * Shows one message's sender, subject and body in a dialog and, when the caller allows it, lets
 * the driver type and send a reply. The constructor supplies the message and the reply flag;
 * onCreateView binds the views, shows or hides the reply area and fills the texts through
 * populate. The reply button goes through replyMessage, which checks the body with isValid and
 * posts a new message back to the original sender through MessagesFacadeService. The dialog closes
 * only when the service reports success.
 */
package com.velnonia.td_driver.controllers.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnonia.td_driver.R;
import com.velnonia.td_driver.config.App;
import com.velnonia.td_driver.interfaces.WebServiceResponse;
import com.velnonia.td_driver.models.Message;
import com.velnonia.td_driver.models.ObjectContainer;
import com.velnonia.td_driver.webServices.MessagesFacadeService;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageDetail_Dialog extends DialogFragment implements View.OnClickListener {
    private Context context;
    boolean allowReply=false;
    TextView dialogMessageDetail_userFrom_tv,dialogMessageDetail_subject_tv,dialogMessageDetail_body_tv;
    Button dialogMessageDetail_cancel_btn,dialogMessageDetail_reply_btn;
    LinearLayout dialogMessageDetail_reply_lay;
    EditText dialogMessageDetail_reply_ev;
    MessagesFacadeService messagesService;
    private Message message;
    ArrayList<Message> childMessageList=new ArrayList<>();
    App app;
    /**
     * The context's application object must be App; the dialog keeps the context for toasts and
     * the web service, and reads the driver's keys from app when replying.
     */
    public MessageDetail_Dialog(Context context,Message message,boolean allowReply){
        this.context=context;
        this.message=message;
        this.app=(App) context.getApplicationContext();
        this.childMessageList=message.getChilds();
        this.allowReply=allowReply;

    }

    /**
     * Android re-creates fragments through a public no-argument constructor; this one leaves
     * message, context and app null, so such an instance has nothing to show.
     */
    public MessageDetail_Dialog() {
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
        View v=inflater.inflate(R.layout.dialog_message_detail,container,false);
        dialogMessageDetail_userFrom_tv=(TextView)v.findViewById(R.id.dialogMessageDetail_userFrom_tv);
        dialogMessageDetail_subject_tv=(TextView)v.findViewById(R.id.dialogMessageDetail_subject_tv);
        dialogMessageDetail_body_tv=(TextView)v.findViewById(R.id.dialogMessageDetail_body_tv);
        dialogMessageDetail_cancel_btn=(Button)v.findViewById(R.id.dialogMessageDetail_cancel_btn);
        dialogMessageDetail_reply_btn=(Button)v.findViewById(R.id.dialogMessageDetail_reply_btn);
        dialogMessageDetail_reply_lay=(LinearLayout)v.findViewById(R.id.dialogMessageDetail_reply_lay);
        dialogMessageDetail_reply_ev=(EditText)v.findViewById(R.id.dialogMessageDetail_reply_ev);
        dialogMessageDetail_cancel_btn.setOnClickListener(this);
        dialogMessageDetail_reply_btn.setOnClickListener(this);

        // INVISIBLE rather than GONE keeps the space of the reply area and button, so the layout
        // is the same whether or not replying is allowed.
        if(allowReply){
            dialogMessageDetail_reply_lay.setVisibility(View.VISIBLE);
            dialogMessageDetail_reply_btn.setVisibility(View.VISIBLE);
        }else{
            dialogMessageDetail_reply_lay.setVisibility(View.INVISIBLE);
            dialogMessageDetail_reply_btn.setVisibility(View.INVISIBLE);
        }


        populate();
        return v;
    }

    private void populate(){
            // The sender line joins first and last name with one space, so first name A and last
            // name B read as A B.
            dialogMessageDetail_userFrom_tv.setText(message.getSender_user().getFirst_name()+" "+message.getSender_user().getLast_name());
            dialogMessageDetail_subject_tv.setText(message.getMessage_title());
            dialogMessageDetail_body_tv.setText(message.getMessage_body());
    }

    @Override
    public void onClick(View v) {
            // Only the two buttons are registered with this listener, so no other id reaches this
            // switch.
            switch(v.getId()){
                case R.id.dialogMessageDetail_cancel_btn:
                    dismiss();
                    break;
                case R.id.dialogMessageDetail_reply_btn:
                    replyMessage();
                    break;
            }
    }

    private void replyMessage() {
            if(isValid()){
                // The reply goes from the logged-in driver to the original sender within the
                // driver's company, titled with the original subject after Re:, so a subject of
                // Delay becomes Re: Delay.
                HashMap<String,String> replyMessage=new HashMap<>();
                replyMessage.put("company_key",app.getDriver().getCompany_key());
                replyMessage.put("sender_user_key",app.getDriver().getUser_key());
                replyMessage.put("receiver_user_key",message.getSender_user_key());
                replyMessage.put("message_type","INTERNAL");
                replyMessage.put("message_title","Re: "+message.getMessage_title());
                replyMessage.put("message_body",dialogMessageDetail_reply_ev.getText().toString());
                replyMessage.put("message_status","ACTIVE");

                // On failure the service's error text is shown and the dialog stays open with the
                // typed reply, so the driver can send again; a new service object is made on each
                // attempt.
                messagesService=new MessagesFacadeService(context, new WebServiceResponse() {
                    @Override
                    public void webServiceResponseFinished(ObjectContainer objectContainer) {
                        if(objectContainer.getDidWebServiceWorked()){
                            Toast.makeText(context, "Message sucessfully replied", Toast.LENGTH_SHORT).show();
                            dismiss();
                        }else{
                            Toast.makeText(context, objectContainer.getResponseError(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                messagesService.createMessage(replyMessage);
            }else{
                // Shown through the activity's fragment manager rather than this fragment's own
                // manager.
                Information_DialogFragment information_dialogFragment=new Information_DialogFragment(context,"You should fill message body");
                information_dialogFragment.show(getActivity().getFragmentManager(),"Alert");
            }




    }

    private boolean isValid() {
        // Only an exactly empty body fails; a body of spaces alone counts as valid.
        if(dialogMessageDetail_reply_ev.getText().toString().equals("")){
            return false;
        }else{
            return true;
        }
    }
}
