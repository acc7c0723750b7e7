/*
 * Drives the sign-in and sign-out screens under Robolectric and checks where each path ends: which
 * activity starts next, what a dialog says, what is left in the email field, and which driver the
 * app holds. Each sign-in test begins with signIn, then waits on the activity or a dialog before
 * asserting. The click, waitFor, dialog, text and signedIn helpers and the shared app and standIn
 * fields come from AppTestSupport.
 */
package com.velnonia.td_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.velnonia.td_driver.controllers.LoginActivity;
import com.velnonia.td_driver.controllers.Navigation.NavigationActivity;
import com.velnonia.td_driver.controllers.dialogs.Information_DialogFragment;
import com.velnonia.td_driver.controllers.dialogs.LoginInformation_Dialog;
import com.velnonia.td_driver.controllers.dialogs.SignOut_Dialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
public class SignInTest extends AppTestSupport {

    /**
     * Builds and sets up a new LoginActivity on each call, so no test reuses another's screen. The
     * email goes in exactly as given, with nothing trimmed here.
     */
    private LoginActivity signIn(String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email_et)).setText(email);
        click(login.getWindow().getDecorView(), R.id.login_signIn_btn);
        return login;
    }

    @Test
    public void driverSignsInToTheNavigationScreen() throws Exception {
        // The capital letter and trailing space are deliberate: the test expects sign-in to
        // succeed anyway.
        final LoginActivity login = signIn("Driver@Hauling.example ");
        // The sign-in result arrives after the click returns, so the started intent is read only
        // once the login screen is finishing.
        waitFor(login::isFinishing);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u1", app.getDriver().getUser_key());
    }

    @Test
    public void userWhoIsNotADriverIsToldSoAndTheSessionCloses() throws Exception {
        LoginActivity login = signIn("dispatch@hauling.example");
        LoginInformation_Dialog dialog = dialog(login, "Login information");
        assertEquals("User is not a driver", text(dialog.getView(), R.id.dialogLoginInformation_message_tv));

        click(dialog.getView(), R.id.dialogLoginInformation_ok_btn);
        // The dialog counts as closed once it is gone or no longer showing.
        waitFor(() -> dialog.getDialog() == null || !dialog.getDialog().isShowing());

        // After OK, the email field is emptied, no driver is kept, and the login screen stays open
        // without starting another activity.
        assertEquals("", text(login.getWindow().getDecorView(), R.id.login_email_et));
        assertNull(app.getDriver());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void unknownEmailShowsTheServersError() throws Exception {
        LoginActivity login = signIn("nobody@hauling.example");
        Information_DialogFragment dialog = dialog(login, "Information");

        assertEquals("There is no user with the email nobody@hauling.example", text(dialog.getView(), R.id.dialogInformation_text));
        assertNull(app.getDriver());
    }

    @Test
    public void serverOutOfReachIsSaid() throws Exception {
        standIn.stop();
        LoginActivity login = signIn("driver@hauling.example");
        assertEquals("Response error", text(dialog(login, "Information").getView(), R.id.dialogInformation_text));
        assertNull(app.getDriver());
    }

    @Test
    public void signOutReturnsToTheLoginOnlyWhenConfirmed() throws Exception {
        NavigationActivity navigation = signedIn();

        // Calls the menu handler directly with a fake item, without opening the options menu.
        navigation.onOptionsItemSelected(new RoboMenuItem(R.id.nav_signOut));
        SignOut_Dialog cancel = dialog(navigation, "Sign out");
        click(cancel.getView(), R.id.dialog_signOut_cancel_btn);
        // Cancelling must leave the screen open and the same driver signed in.
        waitFor(() -> cancel.getDialog() == null);
        assertFalse(navigation.isFinishing());
        assertEquals("u1", app.getDriver().getUser_key());

        navigation.onOptionsItemSelected(new RoboMenuItem(R.id.nav_signOut));
        SignOut_Dialog ok = dialog(navigation, "Sign out");
        click(ok.getView(), R.id.dialog_signOut_ok_btn);

        // These checks run straight after the OK click with no waitFor, so sign-out completes
        // within the click.
        assertTrue(navigation.isFinishing());
        assertNull(app.getDriver());
        assertEquals(LoginActivity.class.getName(), shadowOf(navigation).getNextStartedActivity().getComponent().getClassName());
    }
}
