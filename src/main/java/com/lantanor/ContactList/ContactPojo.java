package com.lantanor.ContactList;

import android.net.Uri;

/**
 * One phone contact as the lists show it: filled by SplashScreen, read by the adapters and
 * RingDialog. Stared holds "1" or "0" as the provider gives it.
 */
public class ContactPojo {

    /**
     * A plain holder with no checks. Each field stays null until its setter runs, and each setter
     * stores exactly what it is given, so a null or empty value passes through unchanged.
     */
    private String ID, First_Name, Number, Stared, Ring_Name, Ring_Uri;
    private Uri Img_Uri;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getFirst_Name() {
        return First_Name;
    }

    public void setFirst_Name(String first_Name) {
        First_Name = first_Name;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String number) {
        Number = number;
    }

    public String getStared() {
        return Stared;
    }

    public void setStared(String stared) {
        Stared = stared;
    }

    public String getRing_Name() {
        return Ring_Name;
    }

    public void setRing_Name(String ring_Name) {
        Ring_Name = ring_Name;
    }

    public String getRing_Uri() {
        return Ring_Uri;
    }

    public void setRing_Uri(String ring_Uri) {
        Ring_Uri = ring_Uri;
    }

    public Uri getImg_Uri() {
        return Img_Uri;
    }

    public void setImg_Uri(Uri img_Uri) {
        Img_Uri = img_Uri;
    }
}
