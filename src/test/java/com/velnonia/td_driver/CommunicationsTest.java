/*
 * Drives the communications screen of a signed-in driver whose route is loaded. It opens the
 * co-worker list from the options menu and checks the rows. It then taps a row and each contact
 * button in the options dialog, and inspects the intent the activity started. The navigation and
 * users fields are set by openCommunications and read by reach, so a test must call
 * openCommunications first.
 */
package com.velnonia.td_driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velnonia.td_driver.controllers.Navigation.NavigationActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class CommunicationsTest extends AppTestSupport {

    private NavigationActivity navigation;
    private RecyclerView users;

    /**
     * The users field is assigned inside the condition each time it is checked, so once the
     * condition holds the field points at a recycler that already has an adapter; the fragment's
     * view can still be null while it is being created, hence the null check.
     */
    private void openCommunications() throws Exception {
        navigation = signedIn();
        ActiveRouteTest.loadedRoute(this, navigation);
        navigation.onOptionsItemSelected(new RoboMenuItem(R.id.nav_communications));
        waitFor(() -> {
            View screen = navigation.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
            users = screen == null ? null : (RecyclerView) screen.findViewById(R.id.comunicationsUserRecycler);
            return users != null && users.getAdapter() != null;
        });
    }

    /** Taps the co-worker's row and one of the ways to reach them; returns what was started. */
    private Intent reach(int position, int buttonId) throws Exception {
        row(users, position).performClick();
        View options = dialog(navigation, "Comunication Options").getView();
        assertEquals(" Dora Banks ", text(options, R.id.dialogCommunicationOptions_userName_tv));
        click(options, buttonId);
        // getNextStartedActivity takes the next started intent off the shadow's queue, so each
        // reach call in one test returns the intent from its own click.
        return shadowOf(navigation).getNextStartedActivity();
    }

    @Test
    public void coWorkersAreListedWithoutTheDriver() throws Exception {
        openCommunications();
        assertEquals(2, users.getAdapter().getItemCount());
        View first = row(users, 0);
        assertEquals("Dora Banks", text(first, R.id.rowUser_name_tv));
        assertEquals("dispatch@hauling.example", text(first, R.id.rowUser_email_tv));
        assertEquals("Carl Stone", text(row(users, 1), R.id.rowUser_name_tv));
    }

    @Test
    public void callMailAndTextUseTheCleanedNumberAndTheEmail() throws Exception {
        openCommunications();

        // The dial intent carries the number as a tel: URI, and the SMS intent below carries the
        // same digits as an sms: URI.
        Intent call = reach(0, R.id.dialogCommunicationOptions_phoneCall_btn);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+15550104050", call.getDataString());

        // The mail button starts a chooser, so the ACTION_SEND intent with the recipient and the
        // message/rfc822 type is read out of its EXTRA_INTENT.
        Intent chooser = reach(0, R.id.dialogCommunicationOptions_mail_btn);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"dispatch@hauling.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        Intent sms = reach(0, R.id.dialogCommunicationOptions_SMSText_btn);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms", sms.getData().getScheme());
        assertEquals("+15550104050", sms.getData().getSchemeSpecificPart());
    }
}
