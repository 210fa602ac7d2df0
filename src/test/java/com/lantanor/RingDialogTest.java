/*
 * Opens the ringtone dialog from a row of the contacts or favourites tab and checks its tones, the
 * tone checked for the contact, the preview a tap plays, and what OK and Cancel write to the
 * phone. open and tap act on the dialog last shown, so each test opens a dialog before tapping in
 * it. The preview Ringtone is read by reflection from a static field of RingDialog.
 */
package com.lantanor;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.lantanor.ContactList.ContactListFragment;
import com.lantanor.DialogPkg.RingDialog;
import com.lantanor.Main.MainActivity;
import com.lantanor.StaredContact.StaredContactFragment;
import com.lantanor.StandIn.PhoneStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static com.lantanor.Screen.phone;
import static com.lantanor.Screen.rows;
import static com.lantanor.Screen.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RingDialogTest {

    private MainActivity main;
    private Dialog dialog;
    private ListView tones;

    @Before
    public void setUp() throws Exception {
        PhoneStandIn.setUp();
        main = PhoneStandIn.launch();
        // a preview sounds only with the ringer on
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
    }

    /** Taps the row as the user does and reads the dialog's tones, which checks the contact's own. */
    private List<String> open(ListView list, int position) {
        // The view, position and id passed to performItemClick are all the row's index.
        list.performItemClick(rows(list).get(position), position, position);
        // Taking the latest dialog means a dialog opened earlier in the same test is not read.
        dialog = ShadowDialog.getLatestDialog();
        tones = dialog.findViewById(R.id.list_view_ringtone);
        List<String> titles = new ArrayList<>();
        for (View row : rows(tones)) {
            titles.add(text(row, android.R.id.text1));
        }
        return titles;
    }

    private void tap(int position) {
        tones.performItemClick(rows(tones).get(position), position, position);
    }

    private static Ringtone preview() throws Exception {
        return (Ringtone) Screen.field(RingDialog.class, "ringtone");
    }

    @Test
    public void fromTheContactsTabATapPlaysAndOkWritesTheToneToThePhone() throws Exception {
        ListView list = Screen.tab(main, ContactListFragment.class)._list_contact;
        // Default comes first, then the phone's tones; Anna's Old Bell sits at 3, so 3 is checked.
        assertEquals(asList("Default", "Bright Morning", "Calm Harbour", "Old Bell"), open(list, 0));
        assertEquals(3, tones.getCheckedItemPosition());

        // Dialog position 1 matches ring_Uri entry 1, which OK must write as Anna's
        // CUSTOM_RINGTONE after closing the dialog and stopping the preview.
        tap(1);
        Ringtone preview = preview();
        assertTrue(preview.isPlaying());
        dialog.findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(preview.isPlaying());
        assertEquals(((App) main.getApplication()).ring_Uri.get(1), phone("Anna Berg", ContactsContract.Contacts.CUSTOM_RINGTONE));
        assertEquals("Bright Morning", text(rows(list).get(0), R.id.txt_contact_ringtone));
    }

    @Test
    public void fromTheFavoriteTabCancelChangesNothingAndStopsThePreview() throws Exception {
        ListView list = Screen.tab(main, StaredContactFragment.class)._list_contact;
        // Favourite row 1 is Carla, who has no tone, so Default at 0 is checked.
        open(list, 1);
        assertEquals(0, tones.getCheckedItemPosition());

        tap(3);
        Ringtone preview = preview();
        // Cancel after a tap stops the preview and leaves Carla's CUSTOM_RINGTONE null.
        dialog.findViewById(R.id.btn_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(preview.isPlaying());
        assertNull(phone("Carla Mendes", ContactsContract.Contacts.CUSTOM_RINGTONE));
        assertEquals("Default", text(rows(list).get(1), R.id.txt_contact_ringtone));
    }

    @Test
    public void okWithoutATapKeepsTheContactsCheckedToneAndANumberNotOnThePhoneIsLeftAlone() throws Exception {
        ListView list = Screen.tab(main, ContactListFragment.class)._list_contact;
        open(list, 0);
        // A tap cancelled in Anna's dialog must not carry over into the next dialog.
        tap(1);
        dialog.findViewById(R.id.btn_cancel).performClick();

        open(list, 3);
        // Elena's Calm Harbour is checked at 2, and OK without a tap writes that same tone,
        // ring_Uri entry 2, to her.
        assertEquals(2, tones.getCheckedItemPosition());
        dialog.findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(((App) main.getApplication()).ring_Uri.get(2), phone("Elena Ruiz", ContactsContract.Contacts.CUSTOM_RINGTONE));
        assertEquals("Calm Harbour", text(rows(list).get(3), R.id.txt_contact_ringtone));

        // +15559999 belongs to no contact; these calls only have to return without throwing.
        RingDialog.setCurrentTone("+15559999", "content://media/internal/audio/media/1", main);
        main.getCustomRingTone(main, "+15559999");
    }
}
