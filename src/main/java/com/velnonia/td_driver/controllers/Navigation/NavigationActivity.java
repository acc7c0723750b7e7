/*
 * Hosts the driver's sections in one fragment container. The first start shows
 * ActiveRouteFragment, each menu item swaps in a new instance of its section, and the sign-out
 * item opens a confirmation dialog. Confirming clears the driver and active route in App, returns
 * to LoginActivity and closes this activity.
 */
package com.velnonia.td_driver.controllers.Navigation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.velnonia.td_driver.R;
import com.velnonia.td_driver.config.App;
import com.velnonia.td_driver.controllers.LoginActivity;
import com.velnonia.td_driver.controllers.Navigation.fragments.ActiveRouteFragment;
import com.velnonia.td_driver.controllers.Navigation.fragments.ComunicationsFragment;
import com.velnonia.td_driver.controllers.Navigation.fragments.MessagesFragment;
import com.velnonia.td_driver.controllers.Navigation.fragments.MyRoutesFragment;
import com.velnonia.td_driver.controllers.dialogs.SignOut_Dialog;
import com.velnonia.td_driver.interfaces.DialogResponse;

/**
 * The signed-in driver's screen. It opens on the active route; the menu moves between the sections
 * and signs out.
 */
public class NavigationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        // After a rotation the fragment manager restores the section that was shown. Without this
        // check the screen would jump back to the active route.
        if (savedInstanceState == null) {
            showFragment(new ActiveRouteFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.navigation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_activeRoute:
                showFragment(new ActiveRouteFragment());
                return true;
            case R.id.nav_myRoutes:
                showFragment(new MyRoutesFragment());
                return true;
            case R.id.nav_messages:
                showFragment(new MessagesFragment());
                return true;
            case R.id.nav_communications:
                showFragment(new ComunicationsFragment());
                return true;
            case R.id.nav_signOut:
                openSignOutDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showFragment(Fragment fragment) {
        // The fragment is replaced without addToBackStack, so Back leaves the activity instead of
        // stepping through earlier sections. Each choice builds a fresh fragment, so a section
        // reloads even when it is already shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    private void openSignOutDialog() {
        SignOut_Dialog signOut_dialog = new SignOut_Dialog(this, new DialogResponse() {
            @Override
            public void response(int response) {
                // Only the sign-out answer acts; any other answer keeps the driver signed in.
                if (response == DialogResponse.SIGN_OUT) {
                    signOut();
                }
            }
        });
        signOut_dialog.show(getFragmentManager(), "Sign out");
    }

    private void signOut() {
        App app = (App) getApplicationContext();
        app.setDriver(null);
        app.setActiveRoute(null);
        // Clearing comes first so LoginActivity starts with no driver or route left in App.
        // finish() keeps Back from reopening this screen.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
