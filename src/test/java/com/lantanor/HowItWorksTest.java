/*
 * Checks the how-it-works tab: its star image alternates between filled and not as the main looper
 * advances, the share button starts a plain-text send, and the contact button starts an email send
 * with a fixed recipient and subject.
 */
package com.lantanor;

import android.content.Intent;
import android.view.View;

import com.lantanor.Main.MainActivity;
import com.lantanor.StandIn.PhoneStandIn;
import com.lantanor.Works.WorkFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HowItWorksTest {

    @Test
    public void theStarBlinksShareSendsTheDownloadTextAndContactUsAnEmail() throws Exception {
        PhoneStandIn.setUp();
        MainActivity main = PhoneStandIn.launch();
        View work = Screen.tab(main, WorkFragment.class).getView();

        // The test does not fix which state comes first, only that each further 1500 ms flips the
        // star, so two steps bring it back to where it was.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        boolean filled = Screen.shows(work, R.id.img_star, R.drawable.ic_star_black_24dp);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertNotEquals(filled, Screen.shows(work, R.id.img_star, R.drawable.ic_star_black_24dp));
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(filled, Screen.shows(work, R.id.img_star, R.drawable.ic_star_black_24dp));

        work.findViewById(R.id.img_share).performClick();
        // Each click is read as the next started activity, so the share intent must be taken
        // before the contact click starts another.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Please download Star Ring From https://play.google.com/store/apps/details?id=com.lantanor",
                share.getStringExtra(Intent.EXTRA_TEXT));

        work.findViewById(R.id.img_contact_us).performClick();
        Intent email = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"support@helpdesk.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Need Help", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
