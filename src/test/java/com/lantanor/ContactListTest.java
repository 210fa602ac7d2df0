/*
 * Drives the contacts tab of the launched main screen through Robolectric, checking its rows,
 * search box, letter index, star and add button against the phone contacts that PhoneStandIn.setUp
 * prepares. Each test starts from setUp, which prepares the phone, launches MainActivity and keeps
 * the contacts fragment and its list. Rows are read through the Screen helpers, which build each
 * row from the adapter rather than from the views on screen. Writes the app makes are read back
 * from the contacts provider with Screen.phone, and the shared lists are read straight from App's
 * static fields.
 */
package com.lantanor;

import android.app.Activity;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantanor.ContactList.ContactListFragment;
import com.lantanor.Main.MainActivity;
import com.lantanor.StaredContact.StaredContactFragment;
import com.lantanor.StandIn.PhoneStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.lantanor.Screen.names;
import static com.lantanor.Screen.phone;
import static com.lantanor.Screen.rows;
import static com.lantanor.Screen.shows;
import static com.lantanor.Screen.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactListTest {

    private MainActivity main;
    private ContactListFragment contacts;
    private ListView list;

    /**
     * The order matters: the phone is prepared before launch so that the app loads those contacts,
     * and the tab can only be looked up once MainActivity exists.
     */
    @Before
    public void setUp() throws Exception {
        PhoneStandIn.setUp();
        main = PhoneStandIn.launch();
        contacts = Screen.tab(main, ContactListFragment.class);
        list = contacts._list_contact;
    }

    @Test
    public void rowsShowNameNumberRingtoneStarAndPhotoOrPlaceholder() {
        // Rows follow the adapter's order, so 0 is Anna Berg and 1 is bruno Diaz; the lowercase b
        // name sits second, not after the uppercase names.
        List<View> rows = rows(list);
        View anna = rows.get(0), bruno = rows.get(1);
        assertEquals("Anna Berg", text(anna, R.id.txt_contact_name));
        assertEquals("+15550101", text(anna, R.id.txt_contact_number));
        assertEquals("Old Bell", text(anna, R.id.txt_contact_ringtone));
        assertTrue(shows(anna, R.id.img_star, R.drawable.ic_star_black_24dp));
        // Anna has a photo: the view holds a drawable and it is not the placeholder, which bruno
        // shows instead.
        assertNotNull(((ImageView) anna.findViewById(R.id.img_contact_photo)).getDrawable());
        assertFalse(shows(anna, R.id.img_contact_photo, R.drawable.ic_assignment_ind_black_24dp));

        assertEquals("bruno Diaz", text(bruno, R.id.txt_contact_name));
        // A contact with no custom tone is labelled Default.
        assertEquals("Default", text(bruno, R.id.txt_contact_ringtone));
        assertTrue(shows(bruno, R.id.img_star, R.drawable.ic_star_border_black_24dp));
        assertTrue(shows(bruno, R.id.img_contact_photo, R.drawable.ic_assignment_ind_black_24dp));
    }

    @Test
    public void searchFiltersByPrefixWithoutRegardToCaseAndDeleteWindsItBack() throws Exception {
        TextView search = contacts.getView().findViewById(R.id.auto_complete_view);
        View delete = contacts.getView().findViewById(R.id.btn_delete);
        // Matching ignores case, so CAR keeps only Carla Mendes.
        search.setText("CAR");
        // The filtered list is read only after the main looper has run its queued work.
        ShadowLooper.idleMainLooper();
        assertEquals(asList("Carla Mendes"), names(list));
        Spanned name = (Spanned) ((TextView) rows(list).get(0).findViewById(R.id.txt_contact_name)).getText();
        // The first foreground span carries 0xffff8800 and ends at 3, the length of CAR, so
        // exactly the typed prefix is coloured.
        ForegroundColorSpan prefix = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
        assertEquals(0xffff8800, prefix.getForegroundColor());
        assertEquals(3, name.getSpanEnd(prefix));

        // Delete removes one character from the end: CAR becomes CA.
        delete.performClick();
        assertEquals("CA", search.getText().toString());
        search.setText("x");
        ShadowLooper.idleMainLooper();
        // A text that no name starts with leaves an empty adapter, not a null one.
        assertEquals(0, list.getAdapter().getCount());

        // Deleting the single x empties the box, and after settle all four contacts are back in
        // their order.
        delete.performClick();
        PhoneStandIn.settle();
        assertEquals(asList("Anna Berg", "bruno Diaz", "Carla Mendes", "Elena Ruiz"), names(list));
    }

    @Test
    @Config(qualifiers = "h300dp")
    public void theLetterIndexEnablesTheLettersThatBeginANameAndATapSelectsTheFirst() {
        // Run on a 300dp-high screen so that selecting a row can change the first visible
        // position.
        ListView letters = contacts.getView().findViewById(R.id.list_alpha);
        // Index positions follow the alphabet, so 1 is B and 5 is F; B is enabled because bruno
        // begins with b, while no name begins with F, so F is disabled and drawn grey.
        View b = letters.getAdapter().getView(1, null, letters);
        View f = letters.getAdapter().getView(5, null, letters);
        assertEquals("B", text(b, R.id.txt1));
        assertTrue(b.isEnabled());
        assertFalse(f.isEnabled());
        assertEquals(Color.GRAY, ((TextView) f.findViewById(R.id.txt1)).getCurrentTextColor());

        // Tapping B selects the first contact that starts with it, bruno at position 1; the 100 ms
        // idle lets the posted selection reach the list.
        letters.performItemClick(b, 1, 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1, list.getFirstVisiblePosition());
    }

    @Test
    public void theStarWritesThePhoneAndTheFavoritesInNameOrder() throws Exception {
        // The favourites list is taken before the tap, so the later checks show that this same
        // list view receives the new rows.
        ListView favorites = Screen.tab(main, StaredContactFragment.class)._list_contact;
        // Row 3 is Elena Ruiz, who starts unstarred; the tap must write STARRED 1 to the provider.
        rows(list).get(3).findViewById(R.id.img_star).performClick();
        PhoneStandIn.settle();
        assertEquals("1", phone("Elena Ruiz", ContactsContract.Contacts.STARRED));
        // The favourite lists stay in name order: Elena joins after Anna and Carla, and the
        // initials gain E.
        assertEquals(asList("Anna Berg", "Carla Mendes", "Elena Ruiz"), App.stared_contact_Name);
        assertEquals("Elena Ruiz", App.stared_contactPojos.get(2).getFirst_Name());
        assertEquals(asList("A", "C", "E"), App.stared_contact_Initial);
        assertEquals(App.stared_contact_Name, names(favorites));
        assertTrue(shows(rows(list).get(3), R.id.img_star, R.drawable.ic_star_black_24dp));

        // A second tap undoes the first: STARRED returns to 0 and Elena leaves the favourites and
        // their initials.
        rows(list).get(3).findViewById(R.id.img_star).performClick();
        PhoneStandIn.settle();
        assertEquals("0", phone("Elena Ruiz", ContactsContract.Contacts.STARRED));
        assertEquals(asList("Anna Berg", "Carla Mendes"), names(favorites));
        assertEquals(asList("A", "C"), App.stared_contact_Initial);
        assertEquals(2, App.stared_contactPojos.size());
    }

    @Test
    public void addOpensThePhonesNewContactScreenAndBuildsTheListAgainOnReturn() throws Exception {
        // The adapter is kept so the test can show that returning from the new-contact screen
        // replaces it.
        Object before = list.getAdapter();
        contacts.getView().findViewById(R.id.btn_add_contact).performClick();
        // The add button starts an insert activity for a result, typed as a raw contact.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ContactsContract.Intents.Insert.ACTION, request.intent.getAction());
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, request.intent.getType());

        // A RESULT_OK return with no data is enough to rebuild the list; the count stays 4 because
        // nothing was added to the phone.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        PhoneStandIn.settle();
        assertNotSame(before, list.getAdapter());
        assertEquals(4, list.getAdapter().getCount());
    }
}
