/*
 * Checks that the main screen has its four tabs in order and that the Refresh menu item finishes
 * it and, through the next two started activities, brings back a main screen whose contacts
 * include one added to the phone after launch.
 */
package com.lantanor;

import android.support.design.widget.TabLayout;

import com.lantanor.ContactList.ContactListFragment;
import com.lantanor.Main.MainActivity;
import com.lantanor.StandIn.PhoneStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void fourTabsAndRefreshShowsAContactAddedToThePhone() throws Exception {
        PhoneStandIn.setUp();
        MainActivity main = PhoneStandIn.launch();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(asList("Contacts", "Favorite", "Settings", "How it works"), titles);

        // Bea Lund is added after the lists were loaded, so she can only appear through the
        // refresh.
        PhoneStandIn.contacts.addContact("Bea Lund", "+15550109", false, null, null);
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertEquals("Refresh", menu.findItem(R.id.action_refresh).getTitle());
        main.onOptionsItemSelected(menu.findItem(R.id.action_refresh));
        assertTrue(main.isFinishing());

        // Refresh starts one activity, which starts MainActivity again; following both reaches the
        // new screen, where Bea sorts between Anna and bruno.
        MainActivity again = (MainActivity) PhoneStandIn.next(PhoneStandIn.next(main));
        assertEquals(asList("Anna Berg", "Bea Lund", "bruno Diaz", "Carla Mendes", "Elena Ruiz"),
                Screen.names(Screen.tab(again, ContactListFragment.class)._list_contact));
    }
}
