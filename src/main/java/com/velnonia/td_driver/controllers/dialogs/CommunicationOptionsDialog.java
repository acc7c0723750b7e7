/*
 * Shows a dialog with a user's name and offers four ways to reach them: dial their mobile number,
 * email them, text them, or open the Hangouts web address. Only the two-argument constructor
 * supplies the user. An instance rebuilt from saved state closes in onCreate, so its null user is
 * never read. onCreateView inflates the layout, routes every button to onClick and shows the name.
 * onClick cleans the mobile number once, then picks a private helper by the clicked view's id. It
 * closes the dialog after call, mail and SMS.
 */
package com.velnonia.td_driver.controllers.dialogs;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.velnonia.td_driver.models.User;
import com.velnonia.td_driver.utils.Utilities;

public class CommunicationOptionsDialog extends DialogFragment implements View.OnClickListener{

    //CONTEXT
    private Context context;

    //MODELS
    private User user;

    //CONTROLS
    TextView dialogCommunicationOptions_userName_tv;

    Button dialogCommunicationOptions_phoneCall_btn;
    Button dialogCommunicationOptions_mail_btn;
    Button dialogCommunicationOptions_SMSText_btn;
    Button dialogCommunicationOptions_hangouts_btn;
    Button dialogCommunicationOptions_cancel_btn;

    // Global objects
    App app;


    //==========================================================================
    //                                 CONSTRUCTOR
    //==========================================================================
    public CommunicationOptionsDialog(){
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

    /**
     * The context must be one whose application context is the App class, or the cast throws
     * ClassCastException while the dialog is being built.
     */
    public CommunicationOptionsDialog(Context context, User user){
        this.context = context;
        this.user = user;
        app = (App) context.getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment places the returned view in its own
        // window.
        View v = inflater.inflate(R.layout.dialog_communication_options,container, false);

        //============   GETTING CONTROL REFERENCES ============
        dialogCommunicationOptions_userName_tv = (TextView) v.findViewById(R.id.dialogCommunicationOptions_userName_tv);
        dialogCommunicationOptions_phoneCall_btn = (Button) v.findViewById(R.id.dialogCommunicationOptions_phoneCall_btn);
        dialogCommunicationOptions_mail_btn = (Button) v.findViewById(R.id.dialogCommunicationOptions_mail_btn);
        dialogCommunicationOptions_SMSText_btn = (Button) v.findViewById(R.id.dialogCommunicationOptions_SMSText_btn);
        dialogCommunicationOptions_hangouts_btn = (Button) v.findViewById(R.id.dialogCommunicationOptions_hangouts_btn);
        dialogCommunicationOptions_cancel_btn = (Button) v.findViewById(R.id.dialogCommunicationOptions_cancel_btn);

        //============   ASIGNING ONCLICKLISTENERS ============
        dialogCommunicationOptions_phoneCall_btn.setOnClickListener(this);
        dialogCommunicationOptions_mail_btn.setOnClickListener(this);
        dialogCommunicationOptions_SMSText_btn.setOnClickListener(this);
        dialogCommunicationOptions_hangouts_btn.setOnClickListener(this);
        dialogCommunicationOptions_cancel_btn.setOnClickListener(this);

        //============   POPULATING DATA ============
        dialogCommunicationOptions_userName_tv.setText(" " + user.getFirst_name() + " " + user.getLast_name() + " ");


        return v;

    }


    @Override
    public void onClick(View v) {
        // The number is cleaned before the switch, so it is computed on every click, even for
        // mail, Hangouts or cancel, which never use it.
        String phoneNumber =  Utilities.removeInvalidCharactersFromPhone(user.getContact_phone_mobile());
        switch (v.getId()) {
            case R.id.dialogCommunicationOptions_phoneCall_btn:
                    callTo(phoneNumber);
                    dismiss();
                break;
            case R.id.dialogCommunicationOptions_mail_btn:
                    sendEmail(context, user.getEmail());
                    dismiss();
                break;
            case R.id.dialogCommunicationOptions_SMSText_btn:
                    sendSMSTo(context,phoneNumber);
                    dismiss();
                break;
            case R.id.dialogCommunicationOptions_hangouts_btn:
                    // Unlike the other actions, this one does not dismiss, so the dialog is still
                    // open when the user comes back.
                    openHangoutsWith();
                break;
            case R.id.dialogCommunicationOptions_cancel_btn:
                    dismiss();
                break;
            // Only the five buttons have this listener, so other ids do not reach onClick.
            default:
                break;
        }
    }



    private void callTo(String phoneNumber){

        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }



    private void sendEmail(Context context, String  email) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that handle email, and EXTRA_EMAIL
        // takes an array of recipients, here one.
        emailIntent.setType("message/rfc822");
        emailIntent
                .putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });

        try {
            // createChooser asks the user to pick an app on every send. If no app matches,
            // startActivity throws ActivityNotFoundException, and the toast below reports it.
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));

        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context.getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }



    private void sendSMSTo(Context context, String phoneNumber)
    {
        try{
            // fromParts builds a URI with the sms scheme and the number as its scheme-specific
            // part, for example 5551234567 gives sms:5551234567. The catch takes any exception,
            // not only a missing app.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phoneNumber, null)));
        }catch (Exception e){
            Toast.makeText(context.getApplicationContext(),"Sending SMS app is not installed", Toast.LENGTH_SHORT).show();
        }

    }


    private void openHangoutsWith(){

        // This is a plain https link, so a browser can open it. The toast shows only if
        // startActivity throws, for example when no app handles the link.
        String url = "https://hangouts.google.com/";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        try {
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(context.getApplicationContext(), "Hangouts is not installed.",
                    Toast.LENGTH_SHORT).show();
        }
    }



}
