/*
 * Shows an info screen with share and contact icons and a star icon that blinks while the fragment
 * is resumed. onCreateView inflates the layout, looks up the views and registers this fragment as
 * the click listener for the two icons. onResume creates a handler and starts the blink loop, and
 * onPause cancels the pending step and clears runnable so the next resume starts it again. Clicks
 * on either icon launch an ACTION_SEND intent.
 */
package com.lantanor.Works;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantanor.R;

public class WorkFragment extends Fragment implements View.OnClickListener {
    private View _main_view;
    private ImageView _img_share, _img_contact_us, _img_star;
    private TextView _txt_how_it_works;
    private Handler handler;
    private Runnable runnable;
    /**
     * Takes only the values 0 and 1 and selects which star image the next animation step shows.
     */
    private int Img_i = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _main_view = inflater.inflate(R.layout.work_fragment, container, false);
        inIt();
        setDataOnViews();
        setListenerOnView();
        return _main_view;
    }

    private void inIt() {
        _img_share = _main_view.findViewById(R.id.img_share);
        _img_contact_us = _main_view.findViewById(R.id.img_contact_us);
        _txt_how_it_works = _main_view.findViewById(R.id.txt_how_it_works);
        _img_star = _main_view.findViewById(R.id.img_star);

    }

    private void setDataOnViews() {
    }

    private void setListenerOnView() {
        _img_contact_us.setOnClickListener(this);
        _img_share.setOnClickListener(this);

    }

    // Toggles the star icon every 1.5 seconds
    private void startAnim() {
        synchronized (this) {
            // Each step swaps the icon and calls startAnim again, which posts a fresh runnable;
            // the field always holds the latest pending step, so onPause removes the right
            // callback.
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (Img_i == 0) {
                        _img_star.setImageResource(R.drawable.ic_star_black_24dp);
                        Img_i = 1;
                    } else {
                        _img_star.setImageResource(R.drawable.ic_star_border_black_24dp);
                        Img_i = 0;
                    }
                    startAnim();
                }
            };

            handler.postDelayed(runnable, 1500);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A Handler created here binds to the main looper because onResume runs on the UI
            // thread, so each step can touch the ImageView.
            handler = new Handler();
            // Because runnable is null after onPause, the loop starts again on every resume, and
            // it is never started twice while a step is pending.
            if (runnable == null)
                startAnim();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null && runnable != null)
            handler.removeCallbacks(runnable);
        // Clearing the field is what lets onResume restart the animation.
        runnable = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_share:
                // The shared text is built from the app name and the package name of the hosting
                // activity.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "Please download " + getResources().getString(R.string.app_name) + " From https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                startActivity(sharingIntent);
                break;
            case R.id.img_contact_us:
                // This is a plain-text send with the support address in EXTRA_EMAIL, a fixed
                // subject and an empty body.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String email = "support@helpdesk.example";
                String subject = "Need Help";
                String body = "";
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(intent);
                break;

        }
    }
}
