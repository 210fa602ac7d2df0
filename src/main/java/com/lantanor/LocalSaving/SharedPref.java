/*
 * Stores four on/off settings as booleans in a private SharedPreferences file and reads them back
 * as a map keyed by the KEY_ constants. saveData seeds defaults, getData reads all four, and
 * updateData writes one key. Each call fetches the preferences again from the held Context, so the
 * class keeps no setting values of its own.
 */
package com.lantanor.LocalSaving;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SharedPref {

    public static  String KEY_App_Running ="allow_running";
    public static  String KEY_FlashLight ="flash_light";
    public static  String KEY_Ringing ="ringing";
    public static  String KEY_Vibrate="vibrate";
   private   SharedPreferences sharedPref;
    private String Shared_Pref="local_pref";
    private Context context;
    public SharedPref(Context con){
        this.context=con;
    }


    public void saveData(){
        sharedPref = context.getSharedPreferences(Shared_Pref,Context.MODE_PRIVATE);
        // The presence of KEY_App_Running marks the file as seeded, so all four defaults of true
        // are written only on the first call and later calls keep the user's choices.
        if (!sharedPref.contains(KEY_App_Running)) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(KEY_App_Running,true);
            editor.putBoolean(KEY_FlashLight,true);
            editor.putBoolean(KEY_Ringing,true);
            editor.putBoolean(KEY_Vibrate,true);
            // commit writes to disk before returning.
            editor.commit();
        }
    }

    public HashMap<String ,Boolean> getData(){

        sharedPref = context.getSharedPreferences(Shared_Pref,Context.MODE_PRIVATE);
        HashMap <String ,Boolean>integerHashMap =new HashMap<>();
        // A key that was never written reads as false, so before saveData has run all four entries
        // are false.
        integerHashMap.put(KEY_App_Running,sharedPref.getBoolean(KEY_App_Running,false));
        integerHashMap.put(KEY_FlashLight,sharedPref.getBoolean(KEY_FlashLight,false));
        integerHashMap.put(KEY_Ringing,sharedPref.getBoolean(KEY_Ringing,false));
        integerHashMap.put(KEY_Vibrate,sharedPref.getBoolean(KEY_Vibrate,false));
        return integerHashMap;
    }
    public void updateData(String key ,boolean value){
        sharedPref = context.getSharedPreferences(Shared_Pref,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key,value);
        editor.commit();
    }

}
