package com.fenvolia.deampify.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v7.app.AppCompatActivity;

import com.fenvolia.common.Util;
import com.fenvolia.common.billing.LiteChecker;
import com.fenvolia.common.billing.Purchase;
import com.fenvolia.deampify.R;
import com.fenvolia.deampify.util.DeampifySettings;
import com.fenvolia.reactive.rx.billing.BillingRx;

import io.reactivex.functions.Consumer;

/**
 * The launcher: the settings that decide which links are deAMPified, and the ways to the exceptions,
 * the logs and unlocking pro.
 */
public class ActivityMain extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            findPreference(getString(R.string.setting_deampify_enabled)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object enabled) {
                    DeampifySettings.setEnabledSetting(getActivity(), (Boolean) enabled);
                    return true;
                }
            });
            SwitchPreference whiteList = (SwitchPreference) findPreference("white_list");
            whiteList.setChecked(DeampifySettings.isWhiteListed());
            whiteList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object isWhiteList) {
                    DeampifySettings.setWhiteListed((Boolean) isWhiteList);
                    return true;
                }
            });
            // the log viewer shows its banner while lite
            findPreference("view_logs").getIntent().putExtra("EXTRA_IS_LITE", LiteChecker.isLite(getActivity()));
            findPreference("unlock_pro").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    unlockPro();
                    return true;
                }
            });
        }

        private void unlockPro() {
            DeampifySettings.unlockPro(getActivity(), new BillingRx()).subscribe(new Consumer<Purchase>() {
                @Override
                public void accept(Purchase purchase) throws Exception {
                    Util.showToast(getActivity(), "Pro unlocked");
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    DeampifySettings.logInfo("Pro not unlocked: " + throwable);
                }
            });
        }
    }
}
