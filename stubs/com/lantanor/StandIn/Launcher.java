package com.lantanor.StandIn;

/*
 * The start: runs the app in Robolectric on the phone stand-in, as the launcher icon does, prints
 * what each tab shows and saves a screenshot of the Contacts tab as target/contacts-tab.png.
 * Run it with: mvn -q test -Dtest=Launcher (add -Dphone=<file> for another phone file).
 */

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lantanor.ContactList.ContactListFragment;
import com.lantanor.Main.MainActivity;
import com.lantanor.R;
import com.lantanor.StaredContact.StaredContactFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        PhoneStandIn.setUp();
        MainActivity main = PhoneStandIn.launch();

        TabLayout tabs = main.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab " + (i + 1) + ": " + tabs.getTabAt(i).getText());
        }
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ContactListFragment) {
                printRows("Contacts", ((ContactListFragment) fragment)._list_contact);
            } else if (fragment instanceof StaredContactFragment) {
                printRows("Favorite", ((StaredContactFragment) fragment)._list_contact);
            } else if (fragment.getView() != null) {
                for (int id : new int[]{R.id.toggle_app_status, R.id.toggle_ringing, R.id.toggle_flashing, R.id.toggle_vibrate}) {
                    ToggleButton toggle = fragment.getView().findViewById(id);
                    if (toggle != null) {
                        System.out.println("Settings: " + toggle.getText() + (toggle.isEnabled() ? "" : " (disabled)"));
                    }
                }
            }
        }

        View screen = main.getWindow().getDecorView();
        int width = main.getResources().getDisplayMetrics().widthPixels;
        int height = main.getResources().getDisplayMetrics().heightPixels;
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/contacts-tab.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the Contacts tab: " + png.getAbsolutePath());
    }

    private static void printRows(String tab, ListView list) {
        ListAdapter adapter = list.getAdapter();
        System.out.println(tab + ": " + (adapter == null ? 0 : adapter.getCount()) + " contacts");
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            ImageView star = row.findViewById(R.id.img_star);
            boolean starred = star.getDrawable().getConstantState()
                    == row.getResources().getDrawable(R.drawable.ic_star_black_24dp).getConstantState();
            System.out.println("  " + ((TextView) row.findViewById(R.id.txt_contact_name)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.txt_contact_number)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.txt_contact_ringtone)).getText()
                    + " | " + (starred ? "starred" : "not starred"));
        }
    }
}
