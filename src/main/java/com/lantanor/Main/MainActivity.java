/*
 * Hosts the app's main screen: a ViewPager of four tabs whose fragments come from an inline
 * FragmentPagerAdapter, plus a refresh menu item that opens SplashScreen and finishes this
 * activity. It also drives a blinking camera flash. flashLight stores the wanted state in
 * flashStep under the activity's monitor and starts a loop, through the torch API in
 * flashMarshMallow on Android M and later, otherwise through the legacy Camera in normalFlash.
 * Each loop tick runs on its own new thread, and a tick that sees -1 turns the light off and ends
 * the loop. getCustomRingTone looks up a contact by phone number and logs its custom ringtone.
 */
package com.lantanor.Main;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.lantanor.App;
import com.lantanor.ContactList.ContactListFragment;
import com.lantanor.R;
import com.lantanor.Setting.SettingFragment;
import com.lantanor.Splash.SplashScreen;
import com.lantanor.StaredContact.StaredContactFragment;
import com.lantanor.Works.WorkFragment;

public class MainActivity extends AppCompatActivity {

    private TabLayout _tab_layout;
    private ViewPager _view_pager;
    private App app;
    /**
     * The array length also sets the page count, the offscreen limit and the tab mode, so each
     * title needs a matching case in getItem.
     */
    private String[] String_Tabs = {"Contacts", "Favorite", "Settings", "How it works"};
    private CameraManager camManager;
    // 1 = turn on next, 0 = turn off next, -1 = stop flashing
    private int flashStep = 1;
    private Camera camera;
    private Camera.Parameters cameraParameters;
    private String cameraId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, and the icon setup is
        // then skipped.
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.mipmap.ic_launcher);
            actionBar.setIcon(R.mipmap.ic_launcher);
        }
        // inIt must run first because setViewPagerAdapter uses the pager and tab layout that it
        // looks up.
        inIt();
        setViewPagerAdapter();
    }

    private void inIt() {
        app = (App) getApplicationContext();
        _tab_layout = findViewById(R.id.tab_layout);
        _view_pager = findViewById(R.id.view_pager);
        // With four tabs the limit is 4, which covers the three other pages, so every fragment
        // stays alive while the user swipes instead of being rebuilt.
        _view_pager.setOffscreenPageLimit(String_Tabs.length);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so App.checkForPermission is called again each time the user
        // comes back to this screen.
        app.checkForPermission(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    private void setViewPagerAdapter() {
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;

                // Positions map one to one onto String_Tabs. getCount keeps the pager to positions
                // 0 to 3, so the null default is not reached while the two stay in step.
                switch (position) {
                    case 0:
                        fragment = new ContactListFragment();

                        break;
                    case 1:
                        fragment = new StaredContactFragment();

                        break;
                    case 2:
                        fragment = new SettingFragment();

                        break;
                    case 3:
                        fragment = new WorkFragment();

                        break;
                }

                return fragment;
            }

            @Override
            public int getCount() {
                return String_Tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return String_Tabs[position];
            }
        };
        _view_pager.setAdapter(fragmentPagerAdapter);

        // With the current four titles, 4 > 3 picks MODE_SCROLLABLE; three or fewer tabs would
        // share the width in MODE_FIXED.
        if (String_Tabs.length > 3) {
            _tab_layout.setTabMode(TabLayout.MODE_SCROLLABLE);

        } else {
            _tab_layout.setTabMode(TabLayout.MODE_FIXED);
        }
        // setupWithViewPager builds the tabs from getPageTitle and keeps the selected tab and the
        // page position linked.
        _tab_layout.setupWithViewPager(_view_pager);
        _view_pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(_tab_layout));
        _tab_layout.setTabsFromPagerAdapter(fragmentPagerAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.default_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_refresh) {
            // The splash reads the phone's contacts again and opens a new main screen.
            startActivity(new Intent(this, SplashScreen.class));
            // finish drops this instance, so after the refresh only the main screen that the
            // splash opens remains.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void flashMarshMallow() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the first camera id is used. An empty list throws here, the exception
                    // is caught below, and the loop ends.
                    cameraId = camManager.getCameraIdList()[0];
                    // Read and written under the lock that flashLight takes, so a stop request is
                    // never overwritten by a tick.
                    synchronized (MainActivity.this) {
                        if (flashStep == 1) {
                            camManager.setTorchMode(cameraId, true);
                            flashStep = 0;
                            // The next tick starts on a new thread while this one still holds the
                            // lock, so it waits until this state change is complete.
                            flashMarshMallow();
                        } else if (flashStep == 0) {
                            camManager.setTorchMode(cameraId, false);
                            flashStep = 1;
                            flashMarshMallow();
                        } else {
                            camManager.setTorchMode(cameraId, false);
                            flashStep = -1;
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }


    /**
     * Legacy Camera loop with the same flashStep states as flashMarshMallow. The light goes on
     * through FLASH_MODE_TORCH plus startPreview, and off through FLASH_MODE_OFF plus stopPreview.
     */
    public void normalFlash() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The camera is opened once for the loop and released when it stops.
                    if (camera == null)
                        camera = Camera.open();
                    synchronized (MainActivity.this) {
                        if (flashStep == 1) {
                            // Parameters are read only in the turn-on branch. The off and stop
                            // branches reuse the object kept in cameraParameters from that tick.
                            cameraParameters = camera.getParameters();
                            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            camera.setParameters(cameraParameters);
                            camera.startPreview();
                            flashStep = 0;
                            normalFlash();
                        } else if (flashStep == 0) {
                            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            camera.setParameters(cameraParameters);
                            camera.stopPreview();
                            flashStep = 1;
                            normalFlash();

                        } else {
                            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            camera.setParameters(cameraParameters);
                            camera.stopPreview();
                            // Releasing and nulling the camera frees it for other apps and makes
                            // the next loop open it afresh.
                            camera.release();
                            camera = null;
                            flashStep = -1;

                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Passing true sets flashStep to 1 and starts a loop. Passing false stores -1, so the running
     * loop stops at its next tick. On devices without FEATURE_CAMERA_FLASH the call does nothing.
     */
    public void flashLight(boolean flash) {
        final boolean hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (hasFlash) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                    // The value is set before the first tick's thread is started, so that tick
                    // reads the new state.
                    synchronized (this) {
                        if (flash) {
                            flashStep = 1;
                        } else {
                            flashStep = -1;
                        }
                    }

                    flashMarshMallow();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                    synchronized (this) {
                        if (flash) {
                            flashStep = 1;
                        } else {
                            flashStep = -1;
                        }
                    }
                    normalFlash();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Looks a phone number up in the contacts provider and logs the matched contact's custom
     * ringtone. Nothing is returned and no setting is changed.
     */
    public void getCustomRingTone(Context context ,String num){
        // Uri.encode escapes characters such as + and spaces, so the number becomes a single path
        // segment of the filter URI.
        Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(num));
        final String[] projection = { PhoneLookup._ID, PhoneLookup.LOOKUP_KEY, PhoneLookup.CUSTOM_RINGTONE };
        Cursor cursor = context.getContentResolver().query(lookupUri, projection, null, null, null);
        // A number that matches no contact returns at once. A null cursor from query fails in the
        // finally block as well.
        try {
            if (!cursor.moveToFirst()) {
                return;
            }
            // Columns 0 and 1 follow the projection order, _ID and then LOOKUP_KEY.
            final long contactId = cursor.getLong(0);
            final String lookupKey = cursor.getString(1);
            final String customRingtone = cursor.getString(cursor.getColumnIndex(PhoneLookup.CUSTOM_RINGTONE));
            if (null != customRingtone) {
                // Resolves the stored ringtone URI to its display title, which is logged together
                // with the raw URI.
                Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(customRingtone));
                String title = ringtone.getTitle(context);
                Log.d("uri 1",customRingtone +" "+ title);
            }

            // Prefixed with "", since a contact without a custom ringtone gives null.
            Log.d("uri 2",""+customRingtone);
            // The lookup URI is built from the id and key. A null result returns early, and the
            // finally block closes the cursor on every path after the query.
            final Uri uri = Contacts.getLookupUri(contactId, lookupKey);
            if (null == uri) {
                return;
            }
        } finally {
            cursor.close();
        }
    }
}
