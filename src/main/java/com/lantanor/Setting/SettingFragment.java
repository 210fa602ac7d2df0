/*
 * Settings tab with four toggle buttons bound to the SharedPref keys that App holds. onCreateView
 * finds the views, loads each toggle's stored state and colour, and only then attaches this
 * fragment as the change listener, so loading does not write back. Each later change writes its
 * key through updateData and recolours the button: red when off and the primary colour when on.
 */
package com.lantanor.Setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.lantanor.App;
import com.lantanor.LocalSaving.SharedPref;
import com.lantanor.R;

import java.util.HashMap;

public class SettingFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
    private View _main_view;
    private App app ;
    private ToggleButton _toggle_app_status,_toggle_ringing,_toggle_flashing,_toggle_vibrate;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _main_view = inflater.inflate(R.layout.setting_fragment, container,false);
        inIt();
        setDefaultValues();
        setListenerOnViews();
        return _main_view;
    }
    /**
     * Needs the inflated view, so it must run after inflate in onCreateView.
     */
    private void inIt(){
        _toggle_app_status = _main_view.findViewById(R.id.toggle_app_status);
        _toggle_ringing = _main_view.findViewById(R.id.toggle_ringing);
        _toggle_flashing = _main_view.findViewById(R.id.toggle_flashing);
        _toggle_vibrate = _main_view.findViewById(R.id.toggle_vibrate);
        // The App instance supplies the shared SharedPref through its sharedPref field.
        app = (App) getActivity().getApplicationContext();


    }

    private void setListenerOnViews(){
        _toggle_app_status.setOnCheckedChangeListener(this);
        _toggle_ringing.setOnCheckedChangeListener(this);
        _toggle_flashing.setOnCheckedChangeListener(this);
        _toggle_vibrate.setOnCheckedChangeListener(this);
    }
    private void setDefaultValues(){
        // getData always puts all four keys, so the Boolean lookups below never return null and
        // unbox safely.
        HashMap<String ,Boolean> booleanHashMap = app.sharedPref.getData();
        _toggle_app_status.setChecked(booleanHashMap.get(SharedPref.KEY_App_Running));
        _toggle_flashing.setChecked(booleanHashMap.get(SharedPref.KEY_FlashLight));
        _toggle_ringing.setChecked(booleanHashMap.get(SharedPref.KEY_Ringing));
        _toggle_vibrate.setChecked(booleanHashMap.get(SharedPref.KEY_Vibrate));
        // Red marks an off setting and colorPrimary an on one; onCheckedChanged applies the same
        // rule after each change.
        if (!booleanHashMap.get(SharedPref.KEY_App_Running)) {
            _toggle_app_status.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
        } else {
            _toggle_app_status.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        if (!booleanHashMap.get(SharedPref.KEY_FlashLight)) {
            _toggle_flashing.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
        } else {
            _toggle_flashing.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        if (!booleanHashMap.get(SharedPref.KEY_Ringing)) {
            _toggle_ringing.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
        } else {
            _toggle_ringing.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        if (!booleanHashMap.get(SharedPref.KEY_Vibrate)) {
            _toggle_vibrate.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
        } else {
            _toggle_vibrate.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        // On a device without a camera flash, the flashing toggle shows as on but is disabled. The
        // listener is not attached yet, so that true is not saved to preferences, and the
        // background colour set above stays as stored.
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            _toggle_flashing.setEnabled(true);
        } else {
            _toggle_flashing.setChecked(true);
            _toggle_flashing.setEnabled(false);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The button id picks which key to write. An id that is not listed writes nothing but is
        // still recoloured below.
        switch (buttonView.getId()){
            case R.id.toggle_app_status:
                app.sharedPref.updateData(SharedPref.KEY_App_Running,isChecked);
                break;
            case R.id.toggle_ringing:
                app.sharedPref.updateData(SharedPref.KEY_Ringing,isChecked);
                break;
            case R.id.toggle_flashing:
                app.sharedPref.updateData(SharedPref.KEY_FlashLight,isChecked);
                break;
            case R.id.toggle_vibrate:
                app.sharedPref.updateData(SharedPref.KEY_Vibrate,isChecked);
                break;
        }
        if (!isChecked) {
            buttonView.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
        } else {
            buttonView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }
}
