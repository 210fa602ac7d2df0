/*
 * Checks the favourites tab: that it lists only starred contacts, filters and clears by search,
 * enables only the index letters of starred names, and that its star removes a row while the
 * contacts tab follows. A second test adds namesakes to the phone to show that each star changes
 * the contact it was drawn for, checked by number and contact id rather than by name. Rows are
 * found through the Screen helpers and the phone is read back with Screen.phone.
 */
package com.lantanor;

import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lantanor.ContactList.ContactListFragment;
import com.lantanor.Main.MainActivity;
import com.lantanor.StaredContact.StaredContactFragment;
import com.lantanor.StandIn.PhoneStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;
import org.robolectric.RobolectricTestRunner;

import static com.lantanor.Screen.names;
import static com.lantanor.Screen.rows;
import static com.lantanor.Screen.shows;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Test
    public void favoritesSearchIndexAndTheStarThatRemovesARow() throws Exception {
        PhoneStandIn.setUp();
        MainActivity main = PhoneStandIn.launch();
        StaredContactFragment favorites = Screen.tab(main, StaredContactFragment.class);
        ListView list = favorites._list_contact;
        assertEquals(asList("Anna Berg", "Carla Mendes"), names(list));

        TextView search = favorites.getView().findViewById(R.id.auto_complete_view);
        // Unlike the contacts tab, the result is read straight after setText, with no looper idle.
        search.setText("c");
        assertEquals(asList("Carla Mendes"), names(favorites._list_contact));
        // One delete of the single c empties the box and brings both favourites back.
        favorites.getView().findViewById(R.id.btn_delete).performClick();
        PhoneStandIn.settle();
        assertEquals(asList("Anna Berg", "Carla Mendes"), names(list));

        ListView letters = favorites.getView().findViewById(R.id.list_alpha);
        // Index 0, A, is enabled by Anna, while 1, B, is not, since bruno is not starred.
        assertTrue(letters.getAdapter().getView(0, null, letters).isEnabled());
        assertFalse(letters.getAdapter().getView(1, null, letters).isEnabled());

        // Unstarring Carla, row 1 here, removes her from this tab, drops C from the initials and
        // turns her star to an outline on the contacts tab, where she is row 2.
        rows(list).get(1).findViewById(R.id.img_star).performClick();
        PhoneStandIn.settle();
        assertEquals("0", Screen.phone("Carla Mendes", ContactsContract.Contacts.STARRED));
        assertEquals(asList("Anna Berg"), names(list));
        assertEquals(asList("A"), App.stared_contact_Initial);
        View carla = rows(Screen.tab(main, ContactListFragment.class)._list_contact).get(2);
        assertTrue(shows(carla, R.id.img_star, R.drawable.ic_star_border_black_24dp));
    }

    /**
     * Finds a row by its shown number, since the names in the second test repeat; fails the test
     * if no row has it.
     */
    private static View row(ListView list, String number) {
        for (View row : rows(list)) {
            if (Screen.text(row, R.id.txt_contact_number).equals(number)) {
                return row;
            }
        }
        throw new AssertionError("no row for " + number);
    }

    @Test
    public void eachStarChangesItsOwnContactAndNotANamesakeEvenWhenTappedInTurn() throws Exception {
        PhoneStandIn.setUp();
        // An unstarred second bruno Diaz and a starred second Carla Mendes are added; their ids
        // let the checks read exactly these contacts.
        long bruno = PhoneStandIn.contacts.addContact("bruno Diaz", "+15550108", false, null, null);
        long carla = PhoneStandIn.contacts.addContact("Carla Mendes", "+15550107", true, null, null);
        MainActivity main = PhoneStandIn.launch();
        // Starring the first bruno, +15550102, must leave the added namesake's STARRED at 0.
        row(Screen.tab(main, ContactListFragment.class)._list_contact, "+15550102").findViewById(R.id.img_star).performClick();
        PhoneStandIn.settle();
        assertEquals("0", Screen.phone(ContactsContract.Contacts._ID, bruno, ContactsContract.Contacts.STARRED));

        ListView list = Screen.tab(main, StaredContactFragment.class)._list_contact;
        View anna = row(list, "+15550101"), firstCarla = row(list, "+15550103");
        // Anna and the first Carla are unstarred in turn, with pauses between the taps; the added
        // Carla must stay starred.
        anna.findViewById(R.id.img_star).performClick();
        Thread.sleep(300);
        firstCarla.findViewById(R.id.img_star).performClick();
        Thread.sleep(300);
        PhoneStandIn.settle();
        assertEquals("1", Screen.phone(ContactsContract.Contacts._ID, carla, ContactsContract.Contacts.STARRED));
        List<String> numbers = new ArrayList<>();
        for (View row : rows(list)) {
            numbers.add(Screen.text(row, R.id.txt_contact_number));
        }
        // The favourites left are the added Carla and the first bruno, checked by number since
        // their names repeat.
        assertEquals(asList("+15550107", "+15550102"), numbers);
    }
}
