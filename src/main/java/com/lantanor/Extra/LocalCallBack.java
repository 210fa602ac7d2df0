/*
 * Callback contract for contact photo URIs and loading system contacts.
 */
package com.lantanor.Extra;

import android.net.Uri;

public interface LocalCallBack {

    Uri photoUri(Long contact_Id);

    void systemContact();


}
