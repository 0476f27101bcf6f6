package com.fenvolia.deampify.activity;

import android.app.Activity;
import android.os.Bundle;

import com.fenvolia.deampify.util.UrlDeampifier;

/**
 * Receives the AMP links that are viewed or shared and opens them as the real page; the launcher's
 * deAMPify switch turns it on and off.
 */
public class ActivityAmp extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UrlDeampifier.deampifyActivity(this);
    }
}
