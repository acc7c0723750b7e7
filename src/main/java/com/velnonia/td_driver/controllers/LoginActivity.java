/*
 * Signs a user in by email alone. The button calls signIn, which asks UserFacadeService for the
 * user with that email and decides in the callback what happens next. A failed call shows the
 * server's error text. A user whose role is driver is stored in App before NavigationActivity
 * starts. Any other user gets a dialog whose close-session answer clears App and the email field.
 */
package com.velnonia.td_driver.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velnonia.td_driver.R;
import com.velnonia.td_driver.config.App;
import com.velnonia.td_driver.controllers.Navigation.NavigationActivity;
import com.velnonia.td_driver.controllers.dialogs.Information_DialogFragment;
import com.velnonia.td_driver.controllers.dialogs.LoginInformation_Dialog;
import com.velnonia.td_driver.interfaces.DialogResponse;
import com.velnonia.td_driver.interfaces.WebServiceResponse;
import com.velnonia.td_driver.models.ObjectContainer;
import com.velnonia.td_driver.models.User;
import com.velnonia.td_driver.webServices.UserFacadeService;

/**
 * The app's start: the driver signs in with an email. Drivers go on to the navigation screen; any
 * other user is told so and the session is closed.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    EditText email_et;
    Button signIn_btn;

    App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        app = (App) getApplicationContext();

        email_et = (EditText) findViewById(R.id.login_email_et);
        signIn_btn = (Button) findViewById(R.id.login_signIn_btn);
        signIn_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The sign-in button is the only view with this listener, so any click signs in.
        signIn();
    }

    private void signIn() {
        UserFacadeService userService = new UserFacadeService(this, new WebServiceResponse() {
            @Override
            public void webServiceResponseFinished(ObjectContainer objectContainer) {
                if (!objectContainer.getDidWebServiceWorked()) {
                    // e.g. an unknown email: the server's text is shown.
                    Information_DialogFragment information_dialogFragment = new Information_DialogFragment(LoginActivity.this, objectContainer.getResponseError());
                    information_dialogFragment.show(getFragmentManager(), "Information");
                } else if (objectContainer.getUser().isDriver()) {
                    // Stored in App so it outlives this activity, which finish() then closes so
                    // that Back does not return to sign-in.
                    app.setDriver(objectContainer.getUser());
                    startActivity(new Intent(LoginActivity.this, NavigationActivity.class));
                    finish();
                } else {
                    LoginInformation_Dialog loginInformation_dialog = new LoginInformation_Dialog(LoginActivity.this,
                            LoginInformation_Dialog.USER_IS_NOT_A_DRIVER, new DialogResponse() {
                        @Override
                        public void response(int response) {
                            // Any other answer leaves App and the email field as they are.
                            if (response == DialogResponse.CLOSE_SESSION) {
                                closeSession();
                            }
                        }
                    });
                    loginInformation_dialog.show(getFragmentManager(), "Login information");
                }
            }
        });
        userService.getUserByEmail(email_et.getText().toString().trim());
    }

    /**
     * Clears both shared values and the field so the next sign-in starts from nothing. The
     * activity stays open for another try.
     */
    private void closeSession() {
        app.setDriver(null);
        app.setActiveRoute(null);
        email_et.setText("");
    }
}
