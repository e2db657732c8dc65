package com.garrenor.amazontracker;

import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.preference.PreferenceFragmentCompat;

/**
 * The settings screen: the shop country, the monthly income and the hours worked in a month, and
 * the backup of all products to a CSV file and its restore.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        findPreference("export_db").setOnPreferenceClickListener(preference -> {
            boolean exported = new DbHelper(getContext()).exportDB();
            Toast.makeText(getContext(), exported ? R.string.export_done : R.string.export_failed, Toast.LENGTH_SHORT).show();
            return true;
        });
        findPreference("import_db").setOnPreferenceClickListener(preference -> {
            // The file exportDB writes.
            String backup = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/AmazonTrackerBackup/Time2BuyBackup";
            boolean imported = new DbHelper(getContext()).importCSV(backup, getContext());
            Toast.makeText(getContext(), imported ? R.string.import_done : R.string.import_failed, Toast.LENGTH_SHORT).show();
            return true;
        });
    }
}
