/*
 * Contract for an incoming-call handler: starred numbers, ringing, and flashlight control.
 */
package com.lantanor.Extra;

import java.util.ArrayList;

public interface BackgroundCallBack {

    ArrayList<String> staredContact();

    void ringPhone(boolean ring);

    void flashLight(boolean flash);
}
