/*
 * Lets several click listeners share one Android Preference by replacing its single listener with
 * a dispatcher that calls every collected listener in the order they were added. The preference's
 * existing listener, if it has one, runs first, then the one passed in, then any added later
 * through addListener.
 */
package com.fenvolia.common;

import android.preference.Preference;

import java.util.ArrayList;

public class PreferenceClickChain {
    private ArrayList<Preference.OnPreferenceClickListener> listeners = new ArrayList<>();

    public ArrayList<Preference.OnPreferenceClickListener> getListeners() {
        return listeners;
    }

    public Preference getPreference() {
        return preference;
    }

    private Preference preference;

    public static PreferenceClickChain wrap(Preference preference, Preference.OnPreferenceClickListener listener) {
        return new PreferenceClickChain(preference,listener);
    }

    public PreferenceClickChain(Preference preference, Preference.OnPreferenceClickListener listener) {
        addListener(preference.getOnPreferenceClickListener());
        addListener(listener);
        this.preference = preference;
        // Each click calls every listener with the wrapped preference and ignores their return
        // values, so the click is always reported as handled.
        this.preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                for (Preference.OnPreferenceClickListener listener : getListeners()) {
                    if (listener!=null)
                        listener.onPreferenceClick(PreferenceClickChain.this.getPreference());
                }
                return true;
            }
        });
    }

    public void addListener(Preference.OnPreferenceClickListener listener) {
        if (listener!=null)
            listeners.add(listener);
    }
}
