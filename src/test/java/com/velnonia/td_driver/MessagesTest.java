/*
 * Covers the messages screen of a signed-in driver: the inbox and sent tabs, the detail dialog
 * with its reply, and the new-message dialog. The helpers find the current MessagesFragment, the
 * tab fragment inside its child fragment manager, and the dialogs added to that tab's manager. The
 * length of the messages array in standIn.data() shows whether a message was stored. It starts at
 * three, two in the inbox and one sent, and lastSaved reads the newest entry from its end.
 */
package com.velnonia.td_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.velnonia.td_driver.controllers.Navigation.NavigationActivity;
import com.velnonia.td_driver.controllers.Navigation.fragments.MessagesFragment;
import com.velnonia.td_driver.controllers.Navigation.tabs.MessagesInbox;
import com.velnonia.td_driver.controllers.Navigation.tabs.MessagesSent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class MessagesTest extends AppTestSupport {

    private NavigationActivity navigation;

    /**
     * Signs in and opens the messages screen only on the first call in a test, because navigation
     * stays set afterwards. Every call still waits for and returns the fragment now in the
     * container, because sending a new message replaces the messages screen with a fresh one.
     */
    private MessagesFragment messages() throws Exception {
        if (navigation == null) {
            navigation = signedIn();
            ActiveRouteTest.loadedRoute(this, navigation);
            navigation.onOptionsItemSelected(new RoboMenuItem(R.id.nav_messages));
        }
        waitFor(() -> navigation.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MessagesFragment);
        return (MessagesFragment) navigation.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The tab's view once its list has loaded with that many messages. */
    private View tab(Class<? extends Fragment> type, int totalId, int count) throws Exception {
        MessagesFragment messages = messages();
        // A one-element array lets the condition lambda hand the found fragment back out, since a
        // lambda cannot assign a local variable.
        Fragment[] tab = new Fragment[1];
        waitFor(() -> {
            // The loop does not stop at the first match, so the last fragment of that type that
            // has a view is the one kept.
            for (Fragment fragment : messages.getChildFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getView() != null) {
                    tab[0] = fragment;
                }
            }
            // The total label holds the count as text, for example "2" for two inbox messages, so
            // the condition fails until the list has loaded that many.
            return tab[0] != null && text(tab[0].getView(), totalId).equals("" + count);
        });
        return tab[0].getView();
    }

    /**
     * Waits for both the dialog and its view, because the tag can be found before the view exists;
     * the lookup uses the manager the tab belongs to, not the activity's.
     */
    private DialogFragment shown(Fragment tab, String tag) throws Exception {
        waitFor(() -> tab.getFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) tab.getFragmentManager().findFragmentByTag(tag)).getView() != null);
        return (DialogFragment) tab.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Maps a tab's root view back to its fragment by identity, and throws if no child of the
     * current messages screen owns that view.
     */
    private Fragment owner(View tabView) throws Exception {
        for (Fragment fragment : messages().getChildFragmentManager().getFragments()) {
            if (fragment.getView() == tabView) {
                return fragment;
            }
        }
        throw new AssertionError("no tab");
    }

    private JSONObject lastSaved() throws Exception {
        JSONArray all = standIn.data().getJSONArray("messages");
        return all.getJSONObject(all.length() - 1);
    }

    @Test
    public void inboxAndSentTabsListTheirMessages() throws Exception {
        // Two inbox messages and one sent, three in all, which is the length the other tests check
        // before a send.
        View inbox = tab(MessagesInbox.class, R.id.fragmentMessages_inboxTotal_tv, 2);
        View sent = tab(MessagesSent.class, R.id.tabMessagesSent_total_tv, 1);
        TabLayout tabs = (TabLayout) messages().getView().findViewById(R.id.messages_tabLayout);
        assertEquals("Inbox", tabs.getTabAt(0).getText().toString());
        assertEquals("Sent", tabs.getTabAt(1).getText().toString());

        View first = row((RecyclerView) inbox.findViewById(R.id.fragmentMessages_messagesRecycler), 0);
        assertEquals("From Dora Banks to Dan Rivers", text(first, R.id.rowMessage_users_tv));
        assertEquals("Load at yard", text(first, R.id.rowMessage_title_tv));
        assertEquals("12/10/2026", text(first, R.id.rowMessage_date_tv));
        View mine = row((RecyclerView) sent.findViewById(R.id.tabMessagesSent_messagesRecycler), 0);
        assertEquals("From Dan Rivers to Dora Banks", text(mine, R.id.rowMessage_users_tv));
    }

    @Test
    public void inboxMessageIsReadAndRepliedToButNotWithAnEmptyBody() throws Exception {
        View inbox = tab(MessagesInbox.class, R.id.fragmentMessages_inboxTotal_tv, 2);
        row((RecyclerView) inbox.findViewById(R.id.fragmentMessages_messagesRecycler), 0).performClick();
        DialogFragment detail = shown(owner(inbox), "MessageDetail");
        View view = detail.getView();
        assertEquals("Dora Banks", text(view, R.id.dialogMessageDetail_userFrom_tv));
        assertEquals("Load at yard", text(view, R.id.dialogMessageDetail_subject_tv));
        assertEquals("Pick up the 40 yd at the main yard first.", text(view, R.id.dialogMessageDetail_body_tv));

        // With an empty reply body the alert appears and nothing is stored, so the count stays at
        // three.
        click(view, R.id.dialogMessageDetail_reply_btn);
        assertEquals("You should fill message body", text(dialog(navigation, "Alert").getView(), R.id.dialogInformation_text));
        assertEquals(3, standIn.data().getJSONArray("messages").length());

        ((EditText) view.findViewById(R.id.dialogMessageDetail_reply_ev)).setText("Done, it is loaded.");
        click(view, R.id.dialogMessageDetail_reply_btn);
        // Four messages together with a null getDialog mean the reply was stored and the detail
        // dialog was dismissed.
        waitFor(() -> standIn.data().getJSONArray("messages").length() == 4 && detail.getDialog() == null);
        JSONObject reply = lastSaved();
        // The reply prefixes the subject with "Re: " and goes from u1 back to u2, the reverse of
        // the inbox message's direction.
        assertEquals("Re: Load at yard", reply.getString("message_title"));
        assertEquals("Done, it is loaded.", reply.getString("message_body"));
        assertEquals("u1", reply.getString("sender_user_key"));
        assertEquals("u2", reply.getString("receiver_user_key"));
    }

    @Test
    public void sentMessageOffersNoReply() throws Exception {
        View sent = tab(MessagesSent.class, R.id.tabMessagesSent_total_tv, 1);
        row((RecyclerView) sent.findViewById(R.id.tabMessagesSent_messagesRecycler), 0).performClick();
        View view = shown(owner(sent), "MessageDetail").getView();
        assertEquals("Re: Load at yard", text(view, R.id.dialogMessageDetail_subject_tv));
        // The reply button is INVISIBLE, which keeps its space in the layout, not GONE.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.dialogMessageDetail_reply_btn).getVisibility());
    }

    @Test
    public void newMessageCancelledBeforeItsReceiversCameClosesQuietly() throws Exception {
        View inbox = tab(MessagesInbox.class, R.id.fragmentMessages_inboxTotal_tv, 2);
        FragmentManager fragmentManager = owner(inbox).getFragmentManager();
        click(inbox, R.id.fragmentMessages_newMessage_btn);
        // The dialog asks for the receivers as it opens, and is cancelled before they come.
        fragmentManager.executePendingTransactions();
        click(fragmentManager.findFragmentByTag("Activate route").getView(), R.id.dialogCreateMessage_cancel_btn);
        fragmentManager.executePendingTransactions();
        // The pause and the main looper idle make the check run only after any late answer for the
        // receivers has been handled on the main thread.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragmentManager.findFragmentByTag("Activate route"));
    }

    @Test
    public void newMessageNeedsEveryFieldThenShowsInSent() throws Exception {
        View inbox = tab(MessagesInbox.class, R.id.fragmentMessages_inboxTotal_tv, 2);
        click(inbox, R.id.fragmentMessages_newMessage_btn);
        DialogFragment create = shown(owner(inbox), "Activate route");
        View view = create.getView();
        Spinner receivers = (Spinner) view.findViewById(R.id.dialogCreateMessage_to_sp);
        // The receiver spinner has three entries; index 2 is the one stored below as receiver u3.
        waitFor(() -> receivers.getCount() == 3);
        receivers.setSelection(2);
        ((EditText) view.findViewById(R.id.dialogCreateMessage_body_et)).setText("Where is the fuel card?");

        // With the subject left empty, the alert asks for all fields and the count stays at three.
        click(view, R.id.dialogCreateMessage_send_btn);
        assertEquals("You should fill all fields", text(dialog(navigation, "Alert").getView(), R.id.dialogInformation_text));
        assertEquals(3, standIn.data().getJSONArray("messages").length());

        ((EditText) view.findViewById(R.id.dialogCreateMessage_subject_et)).setText("Fuel card");
        click(view, R.id.dialogCreateMessage_send_btn);
        // Once the dialog has closed, the messages screen has been replaced by a fresh one.
        waitFor(() -> standIn.data().getJSONArray("messages").length() == 4 && create.getDialog() == null);
        JSONObject message = lastSaved();
        assertEquals("Fuel card", message.getString("message_title"));
        assertEquals("u3", message.getString("receiver_user_key"));
        assertEquals("u1", message.getString("sender_user_key"));

        // The sent tab of the new messages screen now totals 2: the message sent before plus this
        // one.
        tab(MessagesSent.class, R.id.tabMessagesSent_total_tv, 2);
    }
}
